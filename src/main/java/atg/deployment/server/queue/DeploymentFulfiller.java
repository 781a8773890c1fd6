package atg.deployment.server.queue;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.SecurityManager;
import atg.deployment.server.Target;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.sql.Timestamp;

/**
 * Starts the deployments on time. Its thread wakes every deploymentPollSleepTime seconds of the
 * deployment server, or when a target pokes it, and runs a QueueFulfillerAction on the queue of
 * every target that is not halted: scheduled deployments whose time has come are queued, and a
 * target without a current deployment begins the head of its queue.
 */
public class DeploymentFulfiller extends GenericService implements Runnable
{
  DeploymentServer mDeploymentServer;

  /** The deployment server whose queues this fulfiller serves. */
  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }

  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }

  Thread mThread;
  volatile boolean mStopping;

  /** The time, in milliseconds, the thread is to wake at next. */
  long mNextWake;

  //-------------------------------------
  public void doStartService() throws ServiceException {
    mStopping = false;
    mThread = new Thread(this, "DeploymentFulfiller");
    mThread.setDaemon(true);
    if (mDeploymentServer != null) {
      int priority = Thread.NORM_PRIORITY + mDeploymentServer.getDeploymentThreadPriorityDelta();
      mThread.setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
    }
    mThread.start();
  }

  public void doStopService() throws ServiceException {
    mStopping = true;
    Thread t = mThread;
    mThread = null;
    if (t != null) {
      synchronized (this) {
        notifyAll();
      }
      try {
        t.join(10000);
      } catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
      }
    }
  }

  /** The number of milliseconds between two looks at the queues. */
  long getPollMillis() {
    int seconds = (mDeploymentServer == null) ? 5 : mDeploymentServer.getDeploymentPollSleepTime();
    return Math.max(1, seconds) * 1000L;
  }

  /**
   * Asks the thread to look at the queues at the given time, or at once when that time has come
   * or is null.
   */
  public synchronized void poke(Timestamp pTime) {
    long when = (pTime == null) ? 0 : pTime.getTime();
    if (when < mNextWake) {
      mNextWake = when;
      notifyAll();
    }
  }

  public void run() {
    while (!mStopping) {
      synchronized (this) {
        long now = System.currentTimeMillis();
        if (mNextWake > now) {
          try {
            wait(mNextWake - now);
          } catch (InterruptedException ie) {
            return;
          }
          continue;
        }
        mNextWake = now + getPollMillis();
      }
      if (!mStopping) {
        fulfill();
      }
    }
  }

  /** Moves the queue of every target that is not halted on, once. */
  public void fulfill() {
    DeploymentServer server = mDeploymentServer;
    if (server == null || !server.isCleanStart() || server.getDeploymentQueueManager() == null) {
      return;
    }
    Target[] targets = server.getTargets();
    for (int i = 0; targets != null && i < targets.length; i++) {
      Target t = targets[i];
      try {
        if (t.isHalted()) {
          continue;
        }
        server.getDeploymentQueueManager().performAction(
          SecurityManager.getPublishingSuperAdmin(), t, new QueueFulfillerAction(server, t));
      } catch (Throwable e) {
        if (e instanceof ThreadDeath) {
          throw (ThreadDeath) e;
        }
        if (isLoggingError()) {
          logError("Cannot move the deployment queue of target " + t.getName() + " on", e);
        }
      }
    }
  }
}
