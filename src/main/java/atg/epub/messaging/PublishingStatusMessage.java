package atg.epub.messaging;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.workflow.WorkflowManager;

import java.io.Serializable;

import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * Message telling the workflows that a project changed status: 0 when it was abandoned or deleted,
 * 1 when it completed (or the status a caller of delete passes). ProjectStatusCondition matches it
 * against the process that is the workflow subject.
 */
public class PublishingStatusMessage implements Serializable {
  private static final long serialVersionUID = 1L;

  /** The message type the workflow engine receives this message under. */
  public static final String MESSAGE_TYPE = "atg.epub.PublishingStatus";

  static final String WORKFLOW_MANAGER = "/atg/epub/workflow/WorkflowManager";
  static final String TRANSACTION_MANAGER = "/atg/dynamo/transaction/TransactionManager";

  int mStatus;
  String mProjectId;
  String mProcessId;

  public PublishingStatusMessage() {
  }

  public PublishingStatusMessage(int pStatus, String pProjectId, String pProcessId) {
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
    return "PublishingStatusMessage[status=" + mStatus + ", project=" + mProjectId
      + ", process=" + mProcessId + "]";
  }

  /**
   * Sends a project status message to the workflow engine.
   */
  public static void sendMessage(int pStatus, String pProjectId, String pProcessId)
    throws JMSException, TransactionDemarcationException
  {
    deliver(MESSAGE_TYPE, new PublishingStatusMessage(pStatus, pProjectId, pProcessId));
  }

  /**
   * Hands a message to the workflow manager, inside the caller's transaction or a new one, so the
   * workflows it advances commit or roll back with the sender's work.
   */
  static void deliver(String pType, Serializable pMessage)
    throws JMSException, TransactionDemarcationException
  {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    WorkflowManager manager = (nucleus == null) ? null
      : (WorkflowManager) nucleus.resolveName(WORKFLOW_MANAGER);
    if (manager == null)
      throw new JMSException("No workflow manager at " + WORKFLOW_MANAGER + " to receive " + pMessage);
    TransactionManager tm = (TransactionManager) nucleus.resolveName(TRANSACTION_MANAGER);
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    if (tm != null)
      td.begin(tm, TransactionDemarcation.REQUIRED);
    try {
      manager.sendMessage(pType, pMessage);
      rollback = false;
    }
    finally {
      if (tm != null)
        td.end(rollback);
    }
  }
}
