package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.ProjectConstants;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * A change to the deployment queue of a target. The DeploymentQueueManager performs each action
 * while it holds the target's queue lock, in a transaction.
 *
 * <p>The queue of a target is made of its pending deployments: scheduled ones (status 152,
 * WAITING_SCHEDULED) wait for their deploy time; queued ones (status 151, WAITING_QUEUED) form a
 * list linked through their previous and next properties; the current one has left the queue
 * (status 1, IDLE, when it is handed to its Deployment).
 */
public abstract class QueueAction
{
  /** Status of a queued deployment. */
  public static final int WAITING_QUEUED = 151;

  /** Status of a scheduled deployment. */
  public static final int WAITING_SCHEDULED = 152;

  /** Status of a deployment that has left the queue to become the target's current one. */
  public static final int IDLE = 1;

  DeploymentServer mServer;

  protected QueueAction(DeploymentServer pServer) {
    mServer = pServer;
  }

  /** The deployment server the action works for. */
  public DeploymentServer getServer() {
    return mServer;
  }

  /**
   * Performs the action on the queue of the target. Called by the DeploymentQueueManager only.
   */
  protected abstract void perform(Target pTarget) throws DeploymentException, FinderException;

  //-------------------------------------
  // Queue list helpers

  static PendingDeploymentHome getPendingHome() {
    return ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
  }

  static PendingDeployment firstInQueue(String pTargetID) throws FinderException {
    try {
      return getPendingHome().findFirstDeploymentInQueue(pTargetID);
    } catch (ObjectNotFoundException e) {
      return null;
    }
  }

  static PendingDeployment lastInQueue(String pTargetID) throws FinderException {
    try {
      return getPendingHome().findLastDeploymentInQueue(pTargetID);
    } catch (ObjectNotFoundException e) {
      return null;
    }
  }

  static boolean same(PendingDeployment pOne, PendingDeployment pOther) {
    return pOne != null && pOther != null && pOne.getId().equals(pOther.getId());
  }

  /** Takes the pending deployment out of the queue list, joining its neighbours. */
  static void unlink(PendingDeployment pPending) {
    PendingDeployment previous = pPending.getPrevious();
    PendingDeployment next = pPending.getNext();
    if (previous != null) {
      previous.setNext(next);
      previous.writeInstance();
    }
    if (next != null) {
      next.setPrevious(previous);
      next.writeInstance();
    }
    pPending.setPrevious(null);
    pPending.setNext(null);
    pPending.writeInstance();
  }

  /** Puts the pending deployment at the end of its target's queue. */
  static void append(PendingDeployment pPending) throws FinderException {
    PendingDeployment last = lastInQueue(pPending.getTargetID());
    if (same(last, pPending)) {
      return;
    }
    if (pPending.getStatus() == WAITING_QUEUED) {
      unlink(pPending);
      last = lastInQueue(pPending.getTargetID());
    }
    pPending.setStatus(WAITING_QUEUED);
    pPending.setPrevious(last);
    pPending.setNext(null);
    pPending.writeInstance();
    if (last != null) {
      last.setNext(pPending);
      last.writeInstance();
    }
  }

  /** Puts the pending deployment at the head of its target's queue. */
  static void insertFirst(PendingDeployment pPending) throws FinderException {
    PendingDeployment first = firstInQueue(pPending.getTargetID());
    if (same(first, pPending)) {
      return;
    }
    if (pPending.getStatus() == WAITING_QUEUED) {
      unlink(pPending);
      first = firstInQueue(pPending.getTargetID());
    }
    pPending.setStatus(WAITING_QUEUED);
    pPending.setPrevious(null);
    pPending.setNext(first);
    pPending.writeInstance();
    if (first != null) {
      first.setPrevious(pPending);
      first.writeInstance();
    }
  }
}
