/*
 * Declares the local EJB home for projects, which creates projects, finds them by id, status,
 * check-in time, workspace, snapshot or deployment target, and counts them. Most finders that
 * return a Collection take a startIndex and endIndex pair to select a page of results, and several
 * counts share names with those finders so the two can be used together. The createProject and
 * initialize methods set a project up with a workflow, with a global workflow or with none, and
 * createProjectForImport ties a new project to a named workspace.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public abstract interface ProjectHome
  extends EJBLocalHome
{
  public abstract Project create()
    throws CreateException, EJBException;
  
  public abstract Project create(String id)
    throws CreateException, EJBException;
  
  public abstract Project findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException;
  
  /**
   * The startIndex and endIndex bounds used throughout the home select a range of the result; this
   * interface does not say whether the end index is inclusive.
   */
  public abstract Collection findActiveAndLocked(int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Collection findAllProjects(int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Project findById(String id)
    throws FinderException, EJBException;
  
  public abstract Collection findCheckedInPriorToInclusive(Timestamp time, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Collection findCheckedInProjects(int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  /**
   * The sort property is passed as a plain String naming the property to sort on; the editable
   * flag selects which projects match.
   */
  public abstract Collection findEditableProjectsSort(boolean editable, int startIndex, int endIndex, String sortProperty)
    throws FinderException, EJBException;
  
  /**
   * Counts return an int total rather than a Collection, for example countProjectsByStatus
   * alongside findProjectsByStatus.
   */
  public abstract int countOfAllCompletedProjects()
    throws FinderException, EJBException;
  
  public abstract int countOfAllProjects()
    throws FinderException, EJBException;
  
  public abstract int countOfCheckedInProjects()
    throws FinderException, EJBException;
  
  /**
   * This finder matches on the snapshot alone, while findByDeploymentSnapshot below also takes a
   * target id.
   */
  public abstract Project findProjectByDeploymentSnapshot(String snapshot)
    throws FinderException, EJBException;
  
  public abstract Project findProjectByWorkspaceName(String workspaceName)
    throws FinderException, EJBException;
  
  public abstract Collection findProjectsByStatus(String status, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract int countProjectsByStatus(String status)
    throws FinderException, EJBException;
  
  public abstract Collection findProjectsByStatusSort(String status, int startIndex, int endIndex, String sortProperty)
    throws FinderException, EJBException;
  
  public abstract Collection findProjectsCheckedInLaterThan(Timestamp time, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  /**
   * The two wrap methods declare no checked exceptions, unlike the finders, and turn repository
   * items into Project views, one at a time or as a Collection.
   */
  public abstract Collection wrapRepositoryItems(Collection items);
  
  public abstract Project wrapRepositoryItem(RepositoryItem item);
  
  public abstract Collection findDeployedToTarget(String targetId, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  /**
   * Although named like finders, these three return an int count of projects for the given target
   * id.
   */
  public abstract int findCountOfDeployedToTarget(String targetId)
    throws EJBException, FinderException;
  
  public abstract int findCountOfActiveDeployedToTarget(String targetId)
    throws EJBException, FinderException;
  
  public abstract int findCountOfCheckedinDeployedToTarget(String targetId)
    throws EJBException, FinderException;
  
  public abstract Collection findCheckedInDeployedToTarget(String targetId, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Project findLatestCheckedInDeployedToTarget(String targetId)
    throws FinderException, EJBException;
  
  public abstract Project findByDeploymentSnapshot(String targetId, String snapshot)
    throws FinderException, EJBException;
  
  public abstract Collection findActiveDeployedToTarget(String targetId, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Collection findActive(int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Collection findOrphanedForTarget(String targetId, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Collection findCheckedInNotDeployedToTarget(String targetId, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  /**
   * The status here is an Integer, the same type that Project.updateDeploymentStatuses takes.
   */
  public abstract Collection findByDeploymentStatus(String targetId, Integer status, int startIndex, int endIndex)
    throws FinderException, EJBException;
  
  public abstract Project findLastestCheckedIn()
    throws FinderException, EJBException;
  
  /**
   * Unlike the name-based findProjectByWorkspaceName, this lookup by workspace id can also fail
   * with VersionException.
   */
  public abstract Project findProjectByWorkspaceId(String workspaceId)
    throws FinderException, VersionException, EJBException;
  
  /**
   * createProject builds a new project, while the initialize methods take an existing Project and
   * return it; only the forms that take a workflow name declare WorkflowException and
   * ActionException.
   */
  public abstract Project createProject(Process process, String displayName, String workflowName)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  
  /**
   * The import form takes a workspace name and a description, and it declares RemoveException and
   * FinderException but no workflow or version errors.
   */
  public abstract Project createProjectForImport(Process process, String displayName, String description, String workspaceName)
    throws CreateException, RemoveException, FinderException, EJBException;
  
  public abstract Project initializeProject(Process process, Project project, String workflowName)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  
  public abstract Project initializeProjectWithoutWorkflow(Process process, Project project)
    throws CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  
  public abstract Project initializeProjectWithGlobalWorkflow(Process process, Project project, String workflowName)
    throws ActionException, WorkflowException, CreateException, InvalidStateException, VersionException, TransactionDemarcationException, EJBException;
  
  /**
   * Works on arrays rather than Collections like the finders, and also takes whether the deployment is full.
   */
  public abstract Project[] findDeploymentPrerequisites(String targetId, Project[] projects, boolean fullDeployment)
    throws EJBException, FinderException;
}
