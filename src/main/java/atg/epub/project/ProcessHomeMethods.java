package atg.epub.project;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.servlet.VersioningLayerTools;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.LockManagerException;
import atg.service.util.CurrentDate;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;
import atg.workflow.process.action.VersionConflictException;

import java.util.Collections;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * Implementation methods of the process homes: a process is created with its first project and
 * that project's workspace, then its workflow is started with the process as subject; the
 * workflow instance becomes the workflow of both. Import tools create processes without a user and
 * deploy them directly.
 **/
public class ProcessHomeMethods {

  /** The segment of a workflow that a new process starts in. */
  static final String MAIN_SEGMENT = "main";

  //-------------------------------------
  /**
   * Creates a process of the given name, with its project and workspace, running the named
   * workflow in the current user's workflow view.
   */
  public Process createProcess(String pName, String pFlowName,
                               _ProcessHome_Impl pHome, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    return pHome.initializeProcess(beanProcess(pName), pFlowName);
  }

  //-------------------------------------
  /**
   * Creates a process for an import, running the named workflow in the global workflow view.
   */
  public Process createProcessForImport(String pName, String pFlowName, _ProcessHome_Impl pHome,
                                        TransactionManager pTransactionManager,
                                        EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    return createProcessForImport(pName, pFlowName, false, pHome, pTransactionManager, pServices);
  }

  //-------------------------------------
  /**
   * Creates a process for an import. With pAutoDeploy the import tool deploys the process itself
   * (deployProcessForImport), so no workflow is started; otherwise the named workflow starts in the
   * global workflow view.
   */
  public Process createProcessForImport(String pName, String pFlowName, boolean pAutoDeploy,
                                        _ProcessHome_Impl pHome,
                                        TransactionManager pTransactionManager,
                                        EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      Process process =
        pHome.initializeProcessWithGlobalWorkflow(beanProcess(pName), pAutoDeploy ? null : pFlowName);
      rollback = false;
      return process;
    }
    finally {
      td.end(rollback);
    }
  }

  //-------------------------------------
  /**
   * Checks the project of an imported process in (when it is not yet), approves it for the given
   * targets (ids or names; all targets when none are given) and deploys it to each of them.
   */
  public void deployProcessForImport(String pProcessId, String pUserId, String pDeploymentMessage,
                                     String[] pDeploymentTargets, _ProcessHome_Impl pHome,
                                     DeploymentServer pDeploymentServer,
                                     TransactionManager pTransactionManager,
                                     EPubService pServices)
    throws FinderException, JMSException, WorkflowException, VersionException,
           VersionConflictException, AssetLockException, LockManagerException,
           PublishingException, TransactionDemarcationException
  {
    Process process = pHome.findById(pProcessId);
    Project project = process.getProject();
    if (project == null)
      throw new ObjectNotFoundException(pServices.getResource("NoProjectForProcess",
        new String[] { process.getDisplayName(), pProcessId }));

    Target[] targets;
    if (pDeploymentTargets == null || pDeploymentTargets.length == 0) {
      targets = pDeploymentServer.getTargets();
    }
    else {
      targets = new Target[pDeploymentTargets.length];
      for (int i = 0; i < targets.length; i++) {
        targets[i] = pDeploymentServer.getTargetByID(pDeploymentTargets[i]);
        if (targets[i] == null)
          targets[i] = pDeploymentServer.getTargetByName(pDeploymentTargets[i]);
        if (targets[i] == null)
          throw new PublishingException(pServices.getResource(), "UnknownDeploymentTarget",
                                        new String[] { pDeploymentTargets[i] });
      }
    }

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      if (!project.isCheckedIn())
        project.checkin(pUserId, pDeploymentMessage);
      for (int i = 0; targets != null && i < targets.length; i++)
        project.approveDeployment(targets[i]);
      rollback = false;
    }
    finally {
      td.end(rollback);
    }

    for (int i = 0; targets != null && i < targets.length; i++) {
      try {
        targets[i].deployProjects(new String[] { project.getId() }, false, null, pUserId);
      }
      catch (DeploymentException e) {
        throw new PublishingException(e);
      }
    }
  }

  //-------------------------------------
  /**
   * Stores a new process built from the bean process (display name, description, activity), with
   * its project and workspace, and starts the named workflow in the given workflow view. The
   * caller enters the project context if it wants to (the creation form, the publishing service).
   */
  public Process initializeProcess(Process pProcess, String pFlowName, _ProcessHome_Impl pHome,
                                   WorkflowView pWorkflowView, WorkflowManager pWorkflowManager,
                                   VersionManager pVersionManager,
                                   VersioningLayerTools pVersioningLayerTools,
                                   TransactionManager pTransactionManager,
                                   CurrentDate pCurrentDate, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    return initialize(pProcess, pFlowName, pHome, pWorkflowView, pVersioningLayerTools,
                      pTransactionManager, pCurrentDate, pServices);
  }

  //-------------------------------------
  /**
   * Same as initializeProcess, with the workflow started in the global workflow view.
   */
  public Process initializeProcessWithGlobalWorkflow(Process pProcess, String pFlowName,
                                                     _ProcessHome_Impl pHome,
                                                     WorkflowManager pWorkflowManager,
                                                     VersionManager pVersionManager,
                                                     VersioningLayerTools pVersioningLayerTools,
                                                     TransactionManager pTransactionManager,
                                                     CurrentDate pCurrentDate,
                                                     EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    return initialize(pProcess, pFlowName, pHome,
                      (pWorkflowManager == null) ? null : pWorkflowManager.getGlobalWorkflowView(),
                      pVersioningLayerTools, pTransactionManager, pCurrentDate, pServices);
  }

  Process initialize(Process pBean, String pFlowName, _ProcessHome_Impl pHome,
                     WorkflowView pWorkflowView, VersioningLayerTools pVersioningLayerTools,
                     TransactionManager pTransactionManager, CurrentDate pCurrentDate,
                     EPubService pServices)
    throws ActionException, WorkflowException, CreateException, TransactionDemarcationException
  {
    if (isBlank(pBean.getDisplayName()))
      throw new CreateException(pServices.getResource("ProcessNameMissing"));
    boolean withWorkflow = !isBlank(pFlowName);

    Process process;
    Project project;
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      process = pHome.create();
      process.setDisplayName(pBean.getDisplayName());
      process.setDescription(pBean.getDescription());
      process.setActivity(pBean.getActivity());
      process.setCreator(currentUser());
      process.setCreationDate(pCurrentDate.getTimeAsTimestamp());
      process.setStatus(withWorkflow ? ProcessEnumStatus.getRunning() : ProcessEnumStatus.getEdit());
      process.writeInstance();
      String processId = process.getId();

      // The workflow's start step may create the project (createProjectForProcess); the process
      // is read again afterwards, since the actions changed it through their own wrappers.
      if (withWorkflow) {
        String workflowId = startWorkflow(pWorkflowView, pFlowName, process, pServices);
        process = pHome.findById(processId);
        if (process.getWorkflowId() == null && workflowId != null) {
          process.setWorkflowId(workflowId);
          process.writeInstance();
        }
      }
      project = process.getProject();
      if (project == null) {
        Project beanProject = ProjectConstants.getBeanHomes().getProjectHome().create();
        beanProject.setDisplayName(process.getDisplayName());
        beanProject.setDescription(process.getDescription());
        project = ProjectConstants.getPersistentHomes().getProjectHome()
          .initializeProjectWithoutWorkflow(process, beanProject);
        process = pHome.findById(processId);
      }
      process.addHistory(ProjectConstants.HISTORY_CREATE_ACTION, ProjectConstants.HISTORY_SYSTEM_TYPE,
                         process.getDisplayName(), Collections.EMPTY_LIST);
      rollback = false;
    }
    catch (PublishingException e) {
      throw createException(e);
    }
    catch (VersionException e) {
      throw createException(e);
    }
    catch (FinderException e) {
      throw createException(e);
    }
    finally {
      td.end(rollback);
    }

    if (pServices.isLoggingDebug())
      pServices.logDebug("created process " + process.getId() + " with project " + project.getId()
                         + " in workspace " + project.getWorkspace());
    return process;
  }

  //-------------------------------------
  /**
   * Starts the named workflow (its main segment) on the process, its subject, in the given view;
   * returns the id of the new workflow instance.
   */
  static String startWorkflow(WorkflowView pView, String pFlowName, Process pProcess,
                              EPubService pServices)
    throws ActionException, WorkflowException, CreateException
  {
    if (pView == null)
      throw new CreateException(pServices.getResource("NoWorkflowView", new String[] { pFlowName }));
    try {
      return pView.startWorkflow(pFlowName, MAIN_SEGMENT, pProcess.getId(), 0);
    }
    catch (Exception e) {
      if (e instanceof RuntimeException)
        throw (RuntimeException) e;
      if (e instanceof WorkflowException)
        throw (WorkflowException) e;
      if (e instanceof ActionException)
        throw (ActionException) e;
      throw createException(e);
    }
  }

  //-------------------------------------
  /** A bean process carrying only the name, as initializeProcess takes it. */
  static Process beanProcess(String pName) throws CreateException {
    Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(pName);
    return bean;
  }

  /** The profile of the current user, or null outside a user's request. */
  static RepositoryItem currentUser() {
    Object profile = ServletUtil.getCurrentUserProfile();
    if (profile instanceof Profile)
      return ((Profile) profile).getDataSource();
    return (RepositoryItem) profile;
  }

  static boolean isBlank(String pValue) {
    return pValue == null || pValue.trim().length() == 0;
  }

  static CreateException createException(Exception pCause) {
    CreateException e = new CreateException(pCause.toString());
    e.initCause(pCause);
    return e;
  }
}
