package atg.epub.pubtools.service;

import atg.epub.pubtools.beans.Task;
import atg.epub.pubtools.beans.TaskImpl;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.nucleus.GenericService;
import atg.process.action.ActionConstants;
import atg.process.action.ActionException;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.userdirectory.User;
import atg.userprofiling.Profile;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Workflow services of the publishing service: the active tasks of a project, claiming its first
 * task, firing its tasks' outcomes, and what the current user may do with a task.
 */
public class WorkflowUtils extends GenericService {

  WorkflowView mWorkflowView;
  UserUtils mUserUtils;

  /**
   * Sets the WorkflowView property
   * @beaninfo description: the workflow view of the current user
   */
  public void setWorkflowView(WorkflowView pWorkflowView) {
    mWorkflowView = pWorkflowView;
  }

  public WorkflowView getWorkflowView() {
    return mWorkflowView;
  }

  public void setUserUtils(UserUtils pUserUtils) {
    mUserUtils = pUserUtils;
  }

  public UserUtils getUserUtils() {
    return mUserUtils;
  }

  /**
   * @return the id of the project's process
   * @throws WorkflowException when the project has none
   */
  String getProcessId(String pProjectId) throws WorkflowException {
    atg.epub.project.Process process = ProjectUtils.getProcessForProject(pProjectId);
    if (process == null)
      throw new WorkflowException("No process for project " + pProjectId);
    return process.getId();
  }

  /**
   * @return the active tasks (Task beans, in their workflow's order) of the project that the
   *         current user may execute
   */
  public Collection getActiveProjectTasks(String pProjectId) throws WorkflowException {
    List tasks = new ArrayList();
    Collection infos = getWorkflowView().getActiveTasks(getProcessId(pProjectId), null, TaskAccessRights.EXECUTE,
                                                        ActionConstants.ERROR_RESPONSE_DEFAULT);
    for (Iterator it = infos.iterator(); it.hasNext(); )
      tasks.add(new TaskImpl((TaskInfo) it.next()));
    tasks.sort(Comparator.comparingInt(pTask -> ((Task) pTask).getPresentationOrdinal()));
    return tasks;
  }

  /**
   * Makes the current user the owner of the first active task of the project.
   * @throws PubSecurityException when there is no current user or the user may not claim it
   */
  public void claimFirstTask(String pProjectId) throws WorkflowException, PubSecurityException {
    List tasks = (List) getActiveProjectTasks(pProjectId);
    if (tasks.isEmpty())
      throw new WorkflowException("Project " + pProjectId + " has no active task");
    Task task = (Task) tasks.get(0);
    String user = getCurrentUserId();
    if (user == null || !(user.equals(task.getOwnerName()) || canClaimTask(task)))
      throw new PubSecurityException("The current user cannot claim " + task.getName() + " of project " + pProjectId);
    getWorkflowView().setTaskOwner(task.getProcessId(), task.getTaskDescriptor(), user);
  }

  /**
   * Fires the first outcome of each active task of the project in turn, until none is active
   * (the workflow waits or has ended), or a task comes back.
   */
  public void fireAllTaskOutcomes(String pProjectId) throws WorkflowException, ActionException {
    String processId = getProcessId(pProjectId);
    Set fired = new HashSet();
    while (ProjectUtils.getProcess(processId) != null) {
      TaskInfo next = null;
      Collection infos = getWorkflowView().getActiveTasks(processId, null, TaskAccessRights.EXECUTE,
                                                          ActionConstants.ERROR_RESPONSE_DEFAULT);
      for (Iterator it = infos.iterator(); next == null && it.hasNext(); ) {
        TaskInfo info = (TaskInfo) it.next();
        if (!fired.contains(info.getTaskDescriptor()) && !info.getTaskDescriptor().getOutcomes().isEmpty())
          next = info;
      }
      if (next == null)
        break;
      fired.add(next.getTaskDescriptor());
      WorkflowDescriptor workflow = next.getTaskDescriptor().getWorkflow();
      OutcomeDescriptor outcome = (OutcomeDescriptor) next.getTaskDescriptor().getOutcomes().get(0);
      if (isLoggingDebug())
        logDebug("project " + pProjectId + ": firing " + outcome + " of " + next.getTaskDescriptor());
      getWorkflowView().fireTaskOutcome(workflow.getProcessName(), workflow.getSegmentName(), processId,
                                        outcome.getOutcomeElementId(), ActionConstants.ERROR_RESPONSE_DEFAULT);
    }
  }

  /**
   * @return the profile id of the current user, or null when there is none
   */
  String getCurrentUserId() {
    Profile profile = (getUserUtils() == null || getUserUtils().getProfileComponentName() == null) ? null
      : getUserUtils().getCurrentUser();
    return (profile == null) ? null : profile.getRepositoryId();
  }

  /**
   * Whether the user has the right on the task: the task has no access control list, or the list
   * grants it to the user.
   */
  boolean hasRight(Task pTask, AccessRight pRight, String pUserId) {
    AccessControlList acl = pTask.getAccessControlList();
    if (acl == null)
      return true;
    User user = getUserUtils().getUserByPrimaryKey(pUserId);
    return user != null && getUserUtils().expandACL(acl, pRight).contains(user);
  }

  /** Whether the current user may take the active task, owned by someone else or no one. */
  public boolean canClaimTask(Task pTask) throws MissingWorkflowDescriptionException {
    String user = getCurrentUserId();
    return pTask.getIsActive() && user != null && !user.equals(pTask.getOwnerName())
      && hasRight(pTask, TaskAccessRights.EXECUTE, user);
  }

  /** Whether the current user owns the active task, and so may give it up. */
  public boolean canReleaseTask(Task pTask) throws MissingWorkflowDescriptionException {
    String user = getCurrentUserId();
    return pTask.getIsActive() && user != null && user.equals(pTask.getOwnerName());
  }

  /** Whether the current user may give the active, assignable task to someone. */
  public boolean canAssignTask(Task pTask) throws MissingWorkflowDescriptionException {
    String user = getCurrentUserId();
    return pTask.getIsActive() && pTask.getIsAssignable() && user != null
      && hasRight(pTask, TaskAccessRights.WRITE, user);
  }
}
