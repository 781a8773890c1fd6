// Stand-in for the host's message that fires a task outcome: who fired which outcome of which
// workflow for which subject. It is the message the outcome's actions see in their context.
package atg.workflow;

import atg.userdirectory.User;

import java.io.Serializable;

public class WorkflowMessage implements Serializable {
  /** The message type of a fired task outcome. */
  public static final String TYPE = "atg.workflow.TaskOutcome";

  final String mProcessName;
  final String mSegmentName;
  final String mSubjectId;
  final String mOutcomeElementId;
  final transient User mDirectoryUser;

  public WorkflowMessage(String pProcessName, String pSegmentName, String pSubjectId,
                         String pOutcomeElementId, User pDirectoryUser) {
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
    mSubjectId = pSubjectId;
    mOutcomeElementId = pOutcomeElementId;
    mDirectoryUser = pDirectoryUser;
  }

  public String getProcessName() { return mProcessName; }
  public String getSegmentName() { return mSegmentName; }
  public String getSubjectId() { return mSubjectId; }
  public String getOutcomeElementId() { return mOutcomeElementId; }

  /** The directory user who fired the outcome, or null when the view acts for no known user. */
  public User getDirectoryUser() { return mDirectoryUser; }
}
