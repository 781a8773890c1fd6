/*
 * Re-reads the pending deployment by ID inside the queue action, unlinks it from the target's
 * queue only while it is queued, then removes its record; a failed removal surfaces as a
 * DeploymentException.
 */
package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Removes a pending deployment from the queue of its target and from the store. A deployment
 * already removed is left alone.
 */
public class DeleteDeploymentAction extends QueueAction
{
  PendingDeployment mPendingDeployment;

  public DeleteDeploymentAction(DeploymentServer pServer, PendingDeployment pPendingDeployment) {
    super(pServer);
    mPendingDeployment = pPendingDeployment;
  }

  protected void perform(Target pTarget) throws DeploymentException, FinderException {
    PendingDeployment p;
    try {
      // Fetches the stored record rather than trusting the held object, whose status may have
      // changed since the action was built.
      p = getPendingHome().findById(mPendingDeployment.getId());
    } catch (ObjectNotFoundException onfe) {
      return;
    }
    if (p == null) {
      return;
    }
    // Scheduled deployments are written without being appended to the queue, so only queued ones
    // have links to undo.
    if (p.getStatus() == WAITING_QUEUED) {
      unlink(p);
    }
    try {
      p.remove();
    } catch (RemoveException re) {
      throw new DeploymentException(re);
    }
  }
}
