package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;

import javax.ejb.FinderException;

/**
 * Takes a queued or scheduled deployment out of the queue of its target to make it the target's
 * current deployment (status 1, IDLE). Refused while the target has another current deployment.
 */
public class GraduateToCurrentAction extends QueueAction
{
  Target mTarget;
  PendingDeployment mPendingDeployment;

  public GraduateToCurrentAction(DeploymentServer pServer, Target pTarget,
                                 PendingDeployment pPendingDeployment) {
    super(pServer);
    mTarget = pTarget;
    mPendingDeployment = pPendingDeployment;
  }

  protected void perform(Target pTarget) throws DeploymentException, FinderException {
    graduate(pTarget, mPendingDeployment);
  }

  /** Moves the pending deployment out of the queue of the target, to status IDLE. */
  static void graduate(Target pTarget, PendingDeployment pPending)
    throws DeploymentException, FinderException
  {
    Deployment current = pTarget.getCurrentDeployment();
    if (current != null && !current.getDeploymentID().equals(pPending.getId())) {
      ResourceUtil.exception("DEP_ERR_CURRENT_EXISTS", pPending.getId(), pTarget.getName());
    }
    int status = pPending.getStatus();
    if (status != WAITING_QUEUED && status != WAITING_SCHEDULED) {
      ResourceUtil.exception("DEP_ERR_ALREADY_STARTED", pPending.getId(), pTarget.getName());
    }
    if (status == WAITING_QUEUED) {
      unlink(pPending);
    }
    pPending.setStatus(IDLE);
    pPending.writeInstance();
  }
}
