package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.SecurityManager;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Performs the changes to the deployment queues of the targets, and holds the deployments in the
 * front line: the current deployment of each target and the status of its last finished one,
 * by target ID, so that they outlive a rebuild of the topology. One action at a time runs on a
 * target's queue: each holds the target's queue lock and runs in a transaction (joining the
 * caller's one, if any), which is rolled back when the action fails.
 */
public class DeploymentQueueManager extends GenericService
{
  /** The current deployment of each target, by target ID. */
  final Map mCurrent = new HashMap();

  /** The status of the last finished deployment of each target, by target ID. */
  final Map mLastStatus = new HashMap();

  /** The current deployment of the target, or null. */
  public synchronized Deployment getCurrent(String pTargetID) {
    return (Deployment) mCurrent.get(pTargetID);
  }

  /** Sets or (with null) clears the current deployment of the target. */
  public synchronized void setCurrent(String pTargetID, Deployment pDeployment) {
    if (pDeployment == null) {
      mCurrent.remove(pTargetID);
    } else {
      mCurrent.put(pTargetID, pDeployment);
    }
  }

  /** The status of the last finished deployment of the target, or null. */
  public synchronized Status getLastStatus(String pTargetID) {
    return (Status) mLastStatus.get(pTargetID);
  }

  /** Sets or (with null) clears the status of the last finished deployment of the target. */
  public synchronized void setLastStatus(String pTargetID, Status pStatus) {
    if (pStatus == null) {
      mLastStatus.remove(pTargetID);
    } else {
      mLastStatus.put(pTargetID, pStatus);
    }
  }

  /** The lock of each target's queue, by target ID. */
  final Map mLocks = new HashMap();

  /** The lock of the queue of the target with the given ID. */
  Object getLock(String pTargetID) {
    synchronized (mLocks) {
      Object lock = mLocks.get(pTargetID);
      if (lock == null) {
        lock = new Object();
        mLocks.put(pTargetID, lock);
      }
      return lock;
    }
  }

  /**
   * Performs the action on the queue of the target, as the given user.
   *
   * @param pUser the user the action is performed for; the publishing super admin performs it
   *   with the server's own rights
   * @param pTarget the target whose queue changes
   * @param pAction the change
   * @throws DeploymentException if the action fails; its changes are then rolled back
   */
  public void performAction(String pUser, Target pTarget, QueueAction pAction)
    throws DeploymentException
  {
    boolean superUser = pUser != null && pUser.equals(SecurityManager.getPublishingSuperAdmin());
    if (isLoggingDebug()) {
      logDebug(pUser + " performs " + pAction.getClass().getName() + " on the queue of " + pTarget);
    }
    synchronized (getLock(pTarget.getID())) {
      if (superUser) {
        SecurityManager.becomeTheSuperDood();
      }
      TransactionDemarcation td = new TransactionDemarcation();
      boolean rollback = true;
      try {
        td.begin(pAction.getServer().getTransactionManager(), TransactionDemarcation.REQUIRED);
        pAction.perform(pTarget);
        rollback = false;
      } catch (TransactionDemarcationException tde) {
        throw new DeploymentException(tde);
      } catch (FinderException fe) {
        throw new DeploymentException(fe);
      } catch (EJBException ejbe) {
        throw new DeploymentException(ejbe.getCausedByException() == null ? ejbe
                                      : ejbe.getCausedByException());
      } finally {
        try {
          td.end(rollback);
        } catch (TransactionDemarcationException tde) {
          if (isLoggingError()) {
            logError(tde);
          }
        } finally {
          if (superUser) {
            SecurityManager.becomeNOTTheSuperDood();
          }
        }
      }
    }
  }
}
