// Stand-in for the host's scheduled job: a schedulable service run by the scheduler on a schedule.
package atg.service.scheduler;

public class ScheduledJob {
  final String mJobName;
  final String mJobDescription;
  final String mSourceName;
  final Schedule mSchedule;
  final Schedulable mSchedulable;
  final int mThreadMethod;
  final boolean mTransactional;
  int mJobId = -1;
  long mLastJobTime;
  long mNextJobTime = -1;

  /**
   * @param pThreadMethod kept for the host's thread choice; the stand-in scheduler runs every job
   *        on its own scheduler thread
   * @param pTransactional whether each run is wrapped in a transaction of the scheduler's
   *        transaction manager
   */
  public ScheduledJob(String pJobName, String pJobDescription, String pSourceName, Schedule pSchedule,
                      Schedulable pSchedulable, int pThreadMethod, boolean pTransactional) {
    mJobName = pJobName;
    mJobDescription = pJobDescription;
    mSourceName = pSourceName;
    mSchedule = pSchedule;
    mSchedulable = pSchedulable;
    mThreadMethod = pThreadMethod;
    mTransactional = pTransactional;
  }

  public String getJobName() { return mJobName; }
  public String getJobDescription() { return mJobDescription; }
  public String getSourceName() { return mSourceName; }
  public Schedule getSchedule() { return mSchedule; }
  public Schedulable getSchedulable() { return mSchedulable; }
  public int getThreadMethod() { return mThreadMethod; }
  public boolean isTransactional() { return mTransactional; }
  public int getJobId() { return mJobId; }
  /** When the job last ran (ms), 0 before its first run. */
  public long getLastJobTime() { return mLastJobTime; }
  /** When the job runs next (ms), negative when it does not run again. */
  public long getNextJobTime() { return mNextJobTime; }

  public String toString() { return mJobName + " (" + mSourceName + ", " + mSchedule + ")"; }
}
