package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;

import java.sql.Timestamp;
import java.util.Calendar;

import javax.ejb.FinderException;

/**
 * Gives a waiting deployment a new deploy time. A queued deployment leaves the queue to wait for
 * that time as a scheduled one; the fulfiller queues it when the time comes.
 */
public class RescheduleQueueAction extends QueueAction
{
  PendingDeployment mPendingDeployment;
  Calendar mDeployTime;

  public RescheduleQueueAction(DeploymentServer pServer, PendingDeployment pPendingDeployment,
                               Calendar pDeployTime) {
    super(pServer);
    mPendingDeployment = pPendingDeployment;
    mDeployTime = pDeployTime;
  }

  protected void perform(Target pTarget) throws DeploymentException, FinderException {
    PendingDeployment p = getPendingHome().findById(mPendingDeployment.getId());
    int status = p.getStatus();
    if (status != WAITING_QUEUED && status != WAITING_SCHEDULED) {
      ResourceUtil.exception("ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT");
    }
    if (status == WAITING_QUEUED) {
      unlink(p);
    }
    p.setDeployTime(mDeployTime == null ? new Timestamp(System.currentTimeMillis())
                    : new Timestamp(mDeployTime.getTimeInMillis()));
    p.setStatus(WAITING_SCHEDULED);
    p.writeInstance();
  }
}
