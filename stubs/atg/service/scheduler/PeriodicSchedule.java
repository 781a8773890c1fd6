// Stand-in for the host's periodic schedule: a first run after the initial delay, then one every
// period (both in milliseconds). Set as a component: $class=atg.service.scheduler.PeriodicSchedule.
package atg.service.scheduler;

public class PeriodicSchedule implements Schedule {
  long mPeriod = 60000;
  long mInitialDelay = -1;

  public long getPeriod() { return mPeriod; }
  public void setPeriod(long pPeriod) { mPeriod = pPeriod; }

  /** Delay before the first run; negative (the default) means one period. */
  public long getInitialDelay() { return mInitialDelay; }
  public void setInitialDelay(long pInitialDelay) { mInitialDelay = pInitialDelay; }

  public long getNextJobTime(long pLastJobTime, long pCurrentTime) {
    if (mPeriod <= 0) return -1;
    if (pLastJobTime <= 0) return pCurrentTime + (mInitialDelay < 0 ? mPeriod : mInitialDelay);
    return Math.max(pLastJobTime + mPeriod, pCurrentTime);
  }

  public String toString() { return "every " + mPeriod + " ms"; }
}
