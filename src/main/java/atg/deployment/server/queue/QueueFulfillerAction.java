package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Moves the queue of a target on: queues the scheduled deployments whose time has come, then,
 * when the target has no current deployment, begins the deployment at the head of the queue. On
 * a halted target the head deployment is begun only when this action is asked for directly (run
 * now); the fulfiller does not ask for halted targets.
 */
public class QueueFulfillerAction extends QueueAction
{
  Target mTarget;

  /** The deployment this action began, or null. */
  Deployment mBegun;

  public QueueFulfillerAction(DeploymentServer pServer, Target pTarget) {
    super(pServer);
    mTarget = pTarget;
  }

  /** The deployment this action began, or null when it began none. */
  public Deployment getBegunDeployment() {
    return mBegun;
  }

  protected void perform(Target pTarget) throws DeploymentException, FinderException {
    String targetID = pTarget.getID();

    // Scheduled deployments whose time has come join the end of the queue, earliest first.
    Collection due;
    try {
      due = getPendingHome().findScheduledDeploymentsAfterTime(
        targetID, new Timestamp(System.currentTimeMillis()), 0, -1);
    } catch (ObjectNotFoundException onfe) {
      due = null;
    }
    for (Iterator i = (due == null) ? null : due.iterator(); i != null && i.hasNext();) {
      append((PendingDeployment) i.next());
    }

    if (pTarget.getCurrentDeployment() != null) {
      return;
    }

    // A deployment that left the queue but never began (the server stopped in between) is
    // begun first. One that began (the target keeps its last status) stays as it is: it may be
    // deleted in a transaction not committed yet.
    PendingDeployment current;
    try {
      current = getPendingHome().findCurrentDeployment(targetID);
    } catch (ObjectNotFoundException onfe) {
      current = null;
    }
    Status last = getServer().getDeploymentQueueManager().getLastStatus(targetID);
    if (current != null && current.getStatus() == IDLE &&
        (last == null || !current.getId().equals(last.getDeploymentID()))) {
      begin(current);
      return;
    }

    PendingDeployment head = firstInQueue(targetID);
    if (head == null) {
      return;
    }
    if (!pTarget.isHalted()) {
      GraduateToCurrentAction.graduate(pTarget, head);
    }
    // On a halted target Deployment.begin graduates the deployment itself.
    begin(head);
  }

  /**
   * Begins the deployment. A failure to begin is logged and kept in the deployment's status; the
   * deployment has left the queue all the same, so the transaction still commits.
   */
  void begin(PendingDeployment pPending) throws DeploymentException {
    Deployment d = getServer().getDeploymentFactory().createDeployment(getServer(), pPending);
    if (getServer().isLoggingInfo()) {
      getServer().logInfo("Beginning deployment " + d.getDeploymentID() + " to target " +
                          mTarget.getName());
    }
    mBegun = d;
    try {
      d.begin();
    } catch (DeploymentException de) {
      if (getServer().isLoggingError()) {
        getServer().logError("Deployment " + d.getDeploymentID() + " to target " +
                             mTarget.getName() + " failed to begin", de);
      }
    }
  }
}
