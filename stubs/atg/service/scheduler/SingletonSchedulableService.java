// Stand-in for the host's singleton schedulable service: a service the scheduler runs, never twice
// at the same time (a run still going when the next one is due makes that one skip).
package atg.service.scheduler;

import atg.nucleus.GenericService;

public abstract class SingletonSchedulableService extends GenericService implements Schedulable {
  boolean mRunning;

  public abstract void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob);

  public void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    synchronized (this) {
      if (mRunning) {
        if (isLoggingDebug()) logDebug("Skipping " + pJob.getJobName() + ": the previous run is still going");
        return;
      }
      mRunning = true;
    }
    try {
      doScheduledTask(pScheduler, pJob);
    } finally {
      synchronized (this) { mRunning = false; }
    }
  }
}
