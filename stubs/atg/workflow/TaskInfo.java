// Stand-in for the host's task info: one task of a workflow as it stands for one subject (active or
// not, owner, last outcome, actor and time, runtime priority and access control list), read from
// the subject's task info item when it has one.
package atg.workflow;

import atg.repository.RepositoryItem;
import atg.security.AccessControlList;
import atg.userdirectory.DirectoryPrincipal;

import java.sql.Timestamp;

public class TaskInfo {
  final WorkflowManager mManager;
  final TaskDescriptor mTaskDescriptor;
  final String mSubjectId;
  final boolean mActive;
  final String mOwnerName;
  final String mLastActorName;
  final String mLastOutcomeElementId;
  final Timestamp mLastActionDate;
  final String mRuntimeAcl;
  final Integer mPriority;

  TaskInfo(WorkflowManager pManager, TaskDescriptor pTask, String pSubjectId, boolean pActive, RepositoryItem pItem) {
    mManager = pManager;
    mTaskDescriptor = pTask;
    mSubjectId = pSubjectId;
    mActive = pActive;
    mOwnerName = pItem == null ? null : (String) pItem.getPropertyValue(WorkflowSubjectAccess.OWNER_NAME);
    mLastActorName = pItem == null ? null : (String) pItem.getPropertyValue(WorkflowSubjectAccess.LAST_ACTOR_NAME);
    mLastOutcomeElementId = pItem == null ? null : (String) pItem.getPropertyValue(WorkflowSubjectAccess.LAST_OUTCOME);
    mLastActionDate = pItem == null ? null : toTimestamp(pItem.getPropertyValue(WorkflowSubjectAccess.LAST_ACTION_DATE));
    mRuntimeAcl = pItem == null ? null : (String) pItem.getPropertyValue(WorkflowSubjectAccess.ACL);
    mPriority = pItem == null ? null : (Integer) pItem.getPropertyValue(WorkflowSubjectAccess.PRIORITY);
  }

  static Timestamp toTimestamp(Object pDate) {
    return pDate == null || pDate instanceof Timestamp ? (Timestamp) pDate : new Timestamp(((java.util.Date) pDate).getTime());
  }

  public TaskDescriptor getTaskDescriptor() { return mTaskDescriptor; }
  /** The id of the workflow subject (the process). */
  public String getSubjectId() { return mSubjectId; }
  /** Whether the subject's workflow is at this task now. */
  public boolean isActive() { return mActive; }
  /** The owner's id in the user directory, or null. */
  public String getOwnerName() { return mOwnerName; }
  public DirectoryPrincipal getOwner() { return mManager.findPrincipal(mOwnerName); }
  /** The id of the user who last fired an outcome of the task, or null. */
  public String getLastActorName() { return mLastActorName; }
  public DirectoryPrincipal getLastActor() { return mManager.findPrincipal(mLastActorName); }
  public String getLastOutcomeElementId() { return mLastOutcomeElementId; }
  public Timestamp getLastActionDate() { return mLastActionDate; }
  /** Whether an outcome of the task has been fired for the subject. */
  public boolean isActionTaken() { return mLastOutcomeElementId != null; }
  /** The runtime priority when one is set, else the task's. */
  public int getPriority() { return mPriority != null ? mPriority : mTaskDescriptor.getPriority(); }
  /** The access control list text set for this subject at run time, or null. */
  public String getRuntimeAclString() { return mRuntimeAcl; }
  /** The runtime access control list when one is set, else the task's (null: no restriction). */
  public AccessControlList getAccessControlList() {
    return mRuntimeAcl != null ? TaskDescriptor.parseAcl(mRuntimeAcl) : mTaskDescriptor.getAccessControlList();
  }

  public String toString() {
    return mTaskDescriptor + " for " + mSubjectId + (mActive ? " (active)" : "") + (mOwnerName == null ? "" : ", owner " + mOwnerName);
  }
}
