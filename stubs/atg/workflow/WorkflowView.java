// Stand-in for the host's workflow view: a user's window on the workflow engine. It starts
// workflows, lists a subject's tasks and fires their outcomes, as far as the tasks' access control
// lists allow the user. The global view (WorkflowManager.getGlobalWorkflowView) acts for no user
// and has every right; a view made for a security user acts for that user; the view component
// (/atg/epub/workflow/WorkflowView, with no user set) acts for the user of the current request,
// and like the global view when there is none.
package atg.workflow;

import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.security.User;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.UserDirectoryUserAuthority;

import java.util.Collection;

public class WorkflowView {
  WorkflowManager mWorkflowManager;
  User mUser;
  boolean mGlobal;

  public WorkflowView() {}

  WorkflowView(WorkflowManager pManager, User pUser, boolean pGlobal) {
    mWorkflowManager = pManager;
    mUser = pUser;
    mGlobal = pGlobal;
  }

  public WorkflowManager getWorkflowManager() { return mWorkflowManager; }
  public void setWorkflowManager(WorkflowManager pManager) { mWorkflowManager = pManager; }

  /** The security user the view acts for, or null (the request's user, or none). */
  public User getUser() { return mUser; }

  /**
   * Starts a workflow (process and segment name) for a subject and runs its start step; returns
   * the id of the workflow instance. pErrorResponse answers failed actions (ActionConstants).
   */
  public String startWorkflow(String pProcessName, String pSegmentName, String pSubjectId, int pErrorResponse)
      throws WorkflowException, ActionException {
    return mWorkflowManager.startWorkflow(this, pProcessName, pSegmentName, pSubjectId, pErrorResponse);
  }

  /** Fires an outcome of the subject's active task of the workflow (needs the EXECUTE right). */
  public void fireTaskOutcome(String pProcessName, String pSegmentName, String pSubjectId,
                              String pOutcomeElementId, int pErrorResponse)
      throws MissingWorkflowDescriptionException, ActorAccessException, ActionException {
    mWorkflowManager.fireTaskOutcome(this, pProcessName, pSegmentName, pSubjectId, pOutcomeElementId, pErrorResponse);
  }

  /**
   * The subject's active tasks (of the workflows the options name, or of all) on which the view
   * has pAccessRight. pErrorResponse is the host's answer to a failing lookup; the stand-in
   * reports every failure as a WorkflowException.
   */
  public Collection<TaskInfo> getActiveTasks(String pSubjectId, TaskQueryOptions pOptions, AccessRight pAccessRight,
                                             int pErrorResponse) throws WorkflowException {
    return mWorkflowManager.getTasks(this, pSubjectId, pOptions, pAccessRight, true);
  }

  /** Every task, active or not, of the subject's workflows, as getActiveTasks. */
  public Collection<TaskInfo> getAllTasks(String pSubjectId, TaskQueryOptions pOptions, AccessRight pAccessRight,
                                          int pErrorResponse) throws WorkflowException {
    return mWorkflowManager.getTasks(this, pSubjectId, pOptions, pAccessRight, false);
  }

  public WorkflowDescriptor getWorkflowDescriptor(String pProcessName, String pSegmentName)
      throws MissingWorkflowDescriptionException {
    return mWorkflowManager.getWorkflowDescriptor(pProcessName, pSegmentName);
  }

  /** Sets (null: clears) the owner of a subject's task (needs the WRITE right); records the actor. */
  public void setTaskOwner(String pSubjectId, TaskDescriptor pTask, String pOwnerName) throws WorkflowException {
    if (!hasAccess(mWorkflowManager.getSubjectAccess().getTaskInfo(mWorkflowManager, pSubjectId, pTask, false),
                   TaskAccessRights.WRITE)) {
      throw new ActorAccessException("No right to change the owner of " + pTask + " for subject " + pSubjectId);
    }
    mWorkflowManager.getSubjectAccess().setTaskOwner(pSubjectId, pTask, pOwnerName, true, getActorName());
  }

  //-------------------------------------

  /** The security user the view acts for now: its own, else the current request's; null for none. */
  User actingUser() {
    if (mGlobal || mUser != null) return mUser;
    atg.userdirectory.User user = requestUser();
    UserDirectoryUserAuthority authority = mWorkflowManager.getUserAuthority();
    Persona persona = user == null || authority == null ? null : authority.getPersonaForPrincipal(user);
    if (persona == null) return null;
    User acting = new User();
    acting.addPersona(persona);
    return acting;
  }

  /** The directory user of the current request's profile, or null. */
  atg.userdirectory.User requestUser() {
    RepositoryItem profile = ServletUtil.getCurrentUserProfile();
    UserDirectoryUserAuthority authority = mWorkflowManager.getUserAuthority();
    if (profile == null || authority == null || authority.getUserDirectory() == null) return null;
    return authority.getUserDirectory().findUserByPrimaryKey(profile.getRepositoryId());
  }

  /** The directory user the view acts for, or null. */
  atg.userdirectory.User directoryUser() {
    if (mGlobal) return null;
    if (mUser == null) return requestUser();
    UserDirectoryUserAuthority authority = mWorkflowManager.getUserAuthority();
    for (Persona persona : mUser.getPersonae()) {
      DirectoryPrincipal principal = authority == null ? null : authority.getPrincipalForPersona(persona);
      if (principal instanceof atg.userdirectory.User) return (atg.userdirectory.User) principal;
    }
    return null;
  }

  /** The id recorded as a task's last actor: the directory user's, else the request profile's. */
  String getActorName() {
    atg.userdirectory.User user = directoryUser();
    if (user != null) return user.getPrimaryKey();
    RepositoryItem profile = mGlobal ? null : ServletUtil.getCurrentUserProfile();
    return profile == null ? null : profile.getRepositoryId();
  }

  /** Whether the view has the right on the task (no access control list, or no user: yes). */
  boolean hasAccess(TaskInfo pInfo, AccessRight pRight) {
    AccessControlList acl = pInfo.getAccessControlList();
    User user = actingUser();
    return acl == null || user == null || pRight == null || acl.hasAccess(user, pRight);
  }

  WorkflowMessage message(WorkflowDescriptor pWorkflow, String pSubjectId, String pOutcomeElementId) {
    return new WorkflowMessage(pWorkflow.getProcessName(), pWorkflow.getSegmentName(), pSubjectId,
                               pOutcomeElementId, directoryUser());
  }
}
