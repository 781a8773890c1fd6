package atg.deployment.server.messaging;

import atg.epub.project.Process;
import atg.epub.project.ProjectConstants;
import atg.nucleus.Nucleus;
import atg.workflow.WorkflowManager;

import java.io.Serializable;

import javax.ejb.FinderException;
import javax.jms.JMSException;

/**
 * The message the deployment server sends to the workflow engine when a deployment of a project
 * to a target has ended. The deployment conditions of a waiting workflow read the process, the
 * target and the status from it.
 */
public class DeploymentStatusMessage implements Serializable
{
  private static final long serialVersionUID = 1L;

  /** The message type under which the workflow engine delivers this message. */
  public static final String MESSAGE_TYPE = "atg.deployment.DeploymentStatus";

  /** The workflow manager component the message is handed to. */
  public static final String WORKFLOW_MANAGER_PATH = "/atg/epub/workflow/WorkflowManager";

  /** Status of a deployment that failed. */
  public static final int FAILURE = 0;

  /** Status of a deployment that succeeded. */
  public static final int SUCCESS = 1;

  //-------------------------------------
  int mStatus;
  String mTargetId;
  String mProjectId;
  String mProcessId;

  public DeploymentStatusMessage() {
  }

  public DeploymentStatusMessage(int pStatus, String pTargetId, String pProjectId, String pProcessId) {
    mStatus = pStatus;
    mTargetId = pTargetId;
    mProjectId = pProjectId;
    mProcessId = pProcessId;
  }

  /** The outcome of the deployment: SUCCESS (1) or FAILURE (0). */
  public int getStatus() { return mStatus; }
  public void setStatus(int pStatus) { mStatus = pStatus; }

  /** The target, by ID or by name as the publishing configuration says. */
  public String getTargetId() { return mTargetId; }
  public void setTargetId(String pTargetId) { mTargetId = pTargetId; }

  /** The deployed project. */
  public String getProjectId() { return mProjectId; }
  public void setProjectId(String pProjectId) { mProjectId = pProjectId; }

  /** The process of the deployed project, the subject of the waiting workflow. */
  public String getProcessId() { return mProcessId; }
  public void setProcessId(String pProcessId) { mProcessId = pProcessId; }

  public String toString() {
    return "DeploymentStatusMessage(status: " + mStatus + "  targetId: " + mTargetId +
      "  projectId: " + mProjectId + "  processId: " + mProcessId + ")";
  }

  //-------------------------------------
  /**
   * Sends one message for each project to the workflow engine. The process of each project is
   * looked up, so the message reaches the workflow waiting on that process.
   *
   * @param pStatus the outcome of the deployment
   * @param pTargetId the target, by ID or name
   * @param pProjectIDs the deployed projects
   * @throws JMSException if the workflow manager is missing, a project has no process, or the
   *   workflow manager refuses the message
   */
  public static void sendMessage(int pStatus, String pTargetId, String[] pProjectIDs)
    throws JMSException
  {
    WorkflowManager manager = (WorkflowManager)
      Nucleus.getGlobalNucleus().resolveName(WORKFLOW_MANAGER_PATH);
    if (manager == null) {
      throw new JMSException("No workflow manager at " + WORKFLOW_MANAGER_PATH);
    }
    for (int i = 0; pProjectIDs != null && i < pProjectIDs.length; i++) {
      String processId;
      try {
        Process process = ProjectConstants.getPersistentHomes().getProcessHome().
          findProcessByProjectId(pProjectIDs[i]);
        processId = (process == null) ? null : process.getId();
      } catch (FinderException fe) {
        processId = null;
      }
      if (processId == null) {
        throw new JMSException("No process found for project " + pProjectIDs[i]);
      }
      try {
        manager.sendMessage(MESSAGE_TYPE,
          new DeploymentStatusMessage(pStatus, pTargetId, pProjectIDs[i], processId));
      } catch (RuntimeException re) {
        JMSException je = new JMSException("The workflow manager refused " + MESSAGE_TYPE);
        je.setLinkedException(re);
        throw je;
      }
    }
  }
}
