package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;

import javax.ejb.FinderException;

/**
 * Puts a waiting deployment at the head of the queue of its target, so that it runs next. A
 * scheduled deployment is queued at once.
 */
public class RunNextQueueAction extends QueueAction
{
  Target mTarget;
  PendingDeployment mPendingDeployment;

  public RunNextQueueAction(DeploymentServer pServer, Target pTarget,
                            PendingDeployment pPendingDeployment) {
    super(pServer);
    mTarget = pTarget;
    mPendingDeployment = pPendingDeployment;
  }

  protected void perform(Target pTarget) throws DeploymentException, FinderException {
    PendingDeployment p = getPendingHome().findById(mPendingDeployment.getId());
    int status = p.getStatus();
    if (status != WAITING_QUEUED && status != WAITING_SCHEDULED) {
      ResourceUtil.exception("ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT");
    }
    insertFirst(p);
  }
}
