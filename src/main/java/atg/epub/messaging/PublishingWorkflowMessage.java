package atg.epub.messaging;

import atg.dtm.TransactionDemarcationException;

import java.io.Serializable;

import javax.jms.JMSException;

/**
 * Message telling a process workflow the status a workflow ended with (the status parameter of the
 * sendWorkflowCompleteMessage action). WorkflowStatusCondition matches it against the process that
 * is the workflow subject.
 */
public class PublishingWorkflowMessage implements Serializable {
  private static final long serialVersionUID = 1L;

  /** The message type the workflow engine receives this message under. */
  public static final String MESSAGE_TYPE = "atg.epub.WorkflowStatus";

  int mStatus;
  String mProjectId;
  String mProcessId;

  public PublishingWorkflowMessage() {
  }

  public PublishingWorkflowMessage(int pStatus, String pProjectId, String pProcessId) {
    mStatus = pStatus;
    mProjectId = pProjectId;
    mProcessId = pProcessId;
  }

  public int getStatus() { return mStatus; }
  public void setStatus(int pStatus) { mStatus = pStatus; }

  public String getProjectId() { return mProjectId; }
  public void setProjectId(String pProjectId) { mProjectId = pProjectId; }

  public String getProcessId() { return mProcessId; }
  public void setProcessId(String pProcessId) { mProcessId = pProcessId; }

  public String toString() {
    return "PublishingWorkflowMessage[status=" + mStatus + ", project=" + mProjectId
      + ", process=" + mProcessId + "]";
  }

  /**
   * Sends a workflow status message to the workflow engine.
   */
  public static void sendMessage(int pStatus, String pProjectId, String pProcessId)
    throws JMSException, TransactionDemarcationException
  {
    PublishingStatusMessage.deliver(MESSAGE_TYPE,
                                    new PublishingWorkflowMessage(pStatus, pProjectId, pProcessId));
  }
}
