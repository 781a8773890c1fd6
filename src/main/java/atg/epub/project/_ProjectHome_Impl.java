package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.pv.ProjectHome_PV;
import atg.process.action.ActionException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJSupport;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 * Abstract home whose finder and creation methods each forward to one shared ProjectHomeMethods
 * instance. Each call passes this home, cast to ProjectHome_PV, as an argument. Any services the
 * forwarded method needs are looked up by component path during that call and passed as extra
 * arguments.
 */
abstract class _ProjectHome_Impl implements ProjectHome_PV, Serializable
{
  /**
   * Returns null at this level, and _ProjectHome_ReposImpl overrides it to wrap each item. A
   * caller holding only this type cannot count on a non-null result.
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems)
  { return null; }

  /**
   * Single-item counterpart of wrapRepositoryItems. It returns null here and is overridden in
   * _ProjectHome_ReposImpl.
   */
  public Project wrapRepositoryItem(RepositoryItem pRepositoryItem)
  { return null; }

//-------------------------------------
  /** Local access to our projectMethodsImpl object **/
  //-------------------------------------
  static ProjectHomeMethods _sprojectMethodsImpl
      = new ProjectHomeMethods();


//-------------------------------------
  /**
   * Fetches all projects deployed to a target.
   **/
  //-------------------------------------
  public java.util.Collection findDeployedToTarget(java.lang.String pTargetID, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // _sprojectMethodsImpl is static, so every home of this class shares one instance, and each
    // call tells it which home to work against. pStartIndex and pCount pass through unchanged as
    // the page start and page size.
    return _sprojectMethodsImpl.findDeployedToTarget(pTargetID, 
					  pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns a count of all projects deployed to a target.
   **/
  //-------------------------------------
  public int findCountOfDeployedToTarget(java.lang.String pTargetID)
    throws EJBException, FinderException
  {
    // Count counterpart of findDeployedToTarget. Unlike the paged finders, it takes no start index
    // or count.
    return _sprojectMethodsImpl.findCountOfDeployedToTarget(pTargetID, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns a count of all Active projects deployed to a target.
   **/
  //-------------------------------------
  public int findCountOfActiveDeployedToTarget(java.lang.String pTargetID)
    throws EJBException, FinderException
  {
    return _sprojectMethodsImpl.findCountOfActiveDeployedToTarget(pTargetID, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns a count of all checked in projects deployed to a target.
   **/
  //-------------------------------------
  public int findCountOfCheckedinDeployedToTarget(java.lang.String pTargetID)
    throws EJBException, FinderException
  {
    return _sprojectMethodsImpl.findCountOfCheckedinDeployedToTarget(pTargetID, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Fetches all checked in projects deployed to a target.
   **/
  //-------------------------------------
  public java.util.Collection findCheckedInDeployedToTarget(java.lang.String pTargetID, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findCheckedInDeployedToTarget(pTargetID, 
					  pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns the most recently checked in project deployed to a target.
   **/
  //-------------------------------------
  public Project findLatestCheckedInDeployedToTarget(java.lang.String pTargetID)
    throws FinderException, EJBException
  {
    // Returns a single Project rather than a collection, unlike the other target finders.
    return _sprojectMethodsImpl.findLatestCheckedInDeployedToTarget(pTargetID, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns the project, if there is one, that has a deployment snapshot that 
   * matches a specific id.
   **/
  //-------------------------------------
  public Project findByDeploymentSnapshot(java.lang.String pTargetID, java.lang.String pSnapshotID)
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findByDeploymentSnapshot(pTargetID, 
					  pSnapshotID, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Fetches all Active projects deployed to a target.
   **/
  //-------------------------------------
  public java.util.Collection findActiveDeployedToTarget(java.lang.String pTargetID, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findActiveDeployedToTarget(pTargetID, 
					  pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns the collection of active projects.
   **/
  //-------------------------------------
  public java.util.Collection findActive(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findActive(pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Fetches the orphaned projects for a target.
   **/
  //-------------------------------------
  public java.util.Collection findOrphanedForTarget(java.lang.String pTargetID, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findOrphanedForTarget(pTargetID, 
					  pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Fetches all checked in projects not deployed to a target.
   **/
  //-------------------------------------
  public java.util.Collection findCheckedInNotDeployedToTarget(java.lang.String pTargetID, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findCheckedInNotDeployedToTarget(pTargetID, 
					  pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns a collection of project beans with the appropriate deployment status 
   * to a target.
   **/
  //-------------------------------------
  public java.util.Collection findByDeploymentStatus(java.lang.String pTargetID, java.lang.Integer pDeploymentStatus, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // pDeploymentStatus is a boxed Integer, so a caller can pass null. The shared method decides
    // what that means.
    return _sprojectMethodsImpl.findByDeploymentStatus(pTargetID, 
					  pDeploymentStatus, 
					  pStartIndex, 
					  pCount, 
					  (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns the project with the most recent checkin.
   **/
  //-------------------------------------
  public Project findLastestCheckedIn()
    throws FinderException, EJBException
  {
    return _sprojectMethodsImpl.findLastestCheckedIn(
      (ProjectHome_PV) this);
  }

//-------------------------------------
  /**
   * Returns the Project that belongs to a workspace object.
   **/
  //-------------------------------------
  public Project findProjectByWorkspaceId(java.lang.String pWorkspaceId)
    throws FinderException, VersionException, EJBException
  {
    // The version manager and project services are resolved from their component paths on every
    // call. Nothing is kept in a field, so each call sees whatever component the path names at
    // that moment.
    return _sprojectMethodsImpl.findProjectByWorkspaceId(pWorkspaceId,
                 (ProjectHome_PV) this,
          (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class,
                                                     true, "pVersionManager", "findProjectByWorkspaceId", "atg.epub.project.Project"),
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pServices", "findProjectByWorkspaceId", "atg.epub.project.Project"));
  }

//-------------------------------------
  /**
   * Creates a new project
   **/
  //-------------------------------------
  public Project createProject(Process pProcess, java.lang.String pProjectName, java.lang.String pWorkflowName)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException
  {
    // Only the project services component is resolved here. The workflow, version, transaction and
    // date services that initializeProject takes are not passed by this method.
    return _sprojectMethodsImpl.createProject(pProcess, pProjectName, pWorkflowName,
                 (ProjectHome_PV) this,
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pServices", "createProject", "atg.epub.project.Project"));
  }

  //-------------------------------------
  /**
   * This method is similar to {@link #createProject(Process, String, String)} but is specialized
   * for creating projects from an import, on behalf of the given user.
   */
  //-------------------------------------
  public Project createProjectForImport(Process pProcess, java.lang.String pProjectName, java.lang.String pWorkflowName, java.lang.String pUser)
    throws CreateException, RemoveException, FinderException, EJBException
  {
    // Import creation also resolves the internal profile repository, which goes to the shared
    // method together with pUser.
    return _sprojectMethodsImpl.createProjectForImport(pProcess, pProjectName, pWorkflowName, pUser,
                 (ProjectHome_PV) this,
          (Repository) RJSupport.resolveImplicitInput("dynamo:/atg/userprofiling/InternalProfileRepository", Repository.class,
                                                     true, "pProfileRepository", "createProjectForImport", "atg.epub.project.Project"),
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pServices", "createProjectForImport", "atg.epub.project.Project"));
  }

  //-------------------------------------
  /**
   * Initializes a pBeanProject based on the project creation parameters.
   *
   * @param pProcess a newly created project process
   * @param pBeanProject a project bean properly populated 
   * @param pWorkflowName the workflow definition project name
   * @return created project bean
   */
  //-------------------------------------
  public Project initializeProject(Process pProcess, Project pBeanProject, java.lang.String pWorkflowName)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException
  {
    // Six components are resolved per call and passed in this order: workflow view, workflow
    // manager, version manager, transaction manager, current date, project services. The order
    // must match the shared method's parameter list.
    return _sprojectMethodsImpl.initializeProject(pProcess, pBeanProject, pWorkflowName,
                 (ProjectHome_PV) this,
          (WorkflowView) RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowView", WorkflowView.class,
                                                     true, "pWorkflowView", "initializeProject", "atg.epub.project.Project"),
          (WorkflowManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager", WorkflowManager.class,
                                                     true, "pWorkflowManager", "initializeProject", "atg.epub.project.Project"),
          (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class,
                                                     true, "pVersionManager", "initializeProject", "atg.epub.project.Project"),
          (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class,
                                                     true, "pTransactionManager", "initializeProject", "atg.epub.project.Project"),
          (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class,
                                                     true, "pCurrentDate", "initializeProject", "atg.epub.project.Project"),
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pServices", "initializeProject", "atg.epub.project.Project"));
  }

  //-------------------------------------
  /**
   * Initializes a pBeanProject, based on the project creation parameters, without invoking a workflow.
   *
   * @param pProcess a newly created project process
   * @param pBeanProject a project bean properly populated 
   * @return created project bean
   */
  //-------------------------------------
  public Project initializeProjectWithoutWorkflow(Process pProcess, Project pBeanProject)
    throws CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException
  {
    // Same components as initializeProject minus the workflow view and workflow manager. Its
    // throws clause accordingly omits ActionException and WorkflowException.
    return _sprojectMethodsImpl.initializeProjectWithoutWorkflow(pProcess, pBeanProject,
                 (ProjectHome_PV) this,
          (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class,
                                                     true, "pVersionManager", "initializeProjectWithoutWorkflow", "atg.epub.project.Project"),
          (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class,
                                                     true, "pTransactionManager", "initializeProjectWithoutWorkflow", "atg.epub.project.Project"),
          (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class,
                                                     true, "pCurrentDate", "initializeProjectWithoutWorkflow", "atg.epub.project.Project"),
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pServices", "initializeProjectWithoutWorkflow", "atg.epub.project.Project"));
  }

  //-------------------------------------
  /**
   * Initializes a pBeanProject based on the project creation parameters, and the global workflow to run.
   *
   * @param pProcess a newly created project process
   * @param pBeanProject a project bean properly populated 
   * @param pWorkflowName the workflow definition project name
   * @return created project bean
   */
  //-------------------------------------
  public Project initializeProjectWithGlobalWorkflow(Process pProcess, Project pBeanProject, java.lang.String pWorkflowName)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException
  {
    // Takes the workflow manager but not the workflow view, unlike initializeProject. Otherwise it
    // resolves the same version, transaction, date and project services.
    return _sprojectMethodsImpl.initializeProjectWithGlobalWorkflow(pProcess, pBeanProject, pWorkflowName,
                 (ProjectHome_PV) this,
          (WorkflowManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager", WorkflowManager.class,
                                                     true, "pWorkflowManager", "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),
          (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class,
                                                     true, "pVersionManager", "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),
          (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class,
                                                     true, "pTransactionManager", "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),
          (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class,
                                                     true, "pCurrentDate", "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"),
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pServices", "initializeProjectWithGlobalWorkflow", "atg.epub.project.Project"));
  }

  //-------------------------------------
  /**
   * Returns an array of projects that are the deployment prerequisites
   * for the deploymentProjects parameter.
   * 
   * @param pTargetID the target these projects deploy to
   * @param pDeploymentProjects an array of projects we need deployment prereqs for 
   * @param pFullDeployment indicates whether this is for a full or incremental deployment
   * @return Project[] a list of project deployment prerequisites 
   */
  //-------------------------------------
  public Project[] findDeploymentPrerequisites(java.lang.String pTargetID, Project[] pDeploymentProjects, boolean pFullDeployment)
    throws EJBException, FinderException
  {
    // The target, the input array and the full-deployment flag are forwarded as given. Only the
    // project services component is resolved, and the result is an array rather than a Collection.
    return _sprojectMethodsImpl.findDeploymentPrerequisites(pTargetID, pDeploymentProjects, pFullDeployment, 
                 (ProjectHome_PV) this,
          (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class,
                                                     true, "pService", "findDeploymentPrerequisites", "atg.epub.project.Project"));
  }

}
