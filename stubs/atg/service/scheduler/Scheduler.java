// Stand-in for the host's scheduler: keeps the scheduled jobs and runs each one when its schedule
// says, on one plain daemon thread; a transactional job runs in a transaction of the transaction
// manager (when one is set).
package atg.service.scheduler;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.transaction.Status;
import javax.transaction.TransactionManager;

public class Scheduler extends GenericService {
  final Map<Integer, ScheduledJob> mJobs = new LinkedHashMap<>();
  int mNextJobId = 1;
  Thread mThread;
  TransactionManager mTransactionManager;

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** Adds a job and returns its id. */
  public synchronized int addScheduledJob(ScheduledJob pJob) {
    pJob.mJobId = mNextJobId++;
    pJob.mNextJobTime = pJob.getSchedule() == null ? -1 : pJob.getSchedule().getNextJobTime(0, System.currentTimeMillis());
    mJobs.put(pJob.mJobId, pJob);
    if (isLoggingDebug()) logDebug("Added job " + pJob.mJobId + ": " + pJob);
    if (mThread == null) {
      mThread = new Thread(this::runJobs, "Scheduler " + getAbsoluteName());
      mThread.setDaemon(true);
      mThread.start();
    }
    notifyAll();
    return pJob.mJobId;
  }

  public synchronized void removeScheduledJob(int pJobId) {
    mJobs.remove(pJobId);
    notifyAll();
  }

  public synchronized ScheduledJob getScheduledJob(int pJobId) { return mJobs.get(pJobId); }

  public synchronized List<ScheduledJob> getScheduledJobs() { return new ArrayList<>(mJobs.values()); }

  public void doStopService() throws ServiceException {
    Thread thread;
    synchronized (this) {
      thread = mThread;
      mThread = null;
      notifyAll();
    }
    if (thread != null) thread.interrupt();
  }

  /** The scheduler thread: waits for the earliest due job, runs the due ones, again. */
  void runJobs() {
    while (true) {
      List<ScheduledJob> due = new ArrayList<>();
      synchronized (this) {
        if (mThread != Thread.currentThread()) return;
        long now = System.currentTimeMillis();
        long next = Long.MAX_VALUE;
        for (ScheduledJob job : mJobs.values()) {
          if (job.mNextJobTime < 0) continue;
          if (job.mNextJobTime <= now) due.add(job);
          else next = Math.min(next, job.mNextJobTime);
        }
        if (due.isEmpty()) {
          try {
            wait(next == Long.MAX_VALUE ? 0 : next - now);
          } catch (InterruptedException e) {
            return;
          }
          continue;
        }
      }
      for (ScheduledJob job : due) {
        long start = System.currentTimeMillis();
        runJob(job);
        synchronized (this) {
          job.mLastJobTime = start;
          job.mNextJobTime = job.getSchedule().getNextJobTime(start, System.currentTimeMillis());
        }
      }
    }
  }

  /** Runs one job, in a transaction when it is transactional; a failure is logged. */
  void runJob(ScheduledJob pJob) {
    TransactionManager tm = pJob.isTransactional() ? mTransactionManager : null;
    boolean begun = false;
    boolean ok = false;
    try {
      if (tm != null && tm.getStatus() == Status.STATUS_NO_TRANSACTION) {
        tm.begin();
        begun = true;
      }
      pJob.getSchedulable().performScheduledTask(this, pJob);
      ok = true;
    } catch (Throwable e) {
      if (isLoggingError()) logError("Scheduled job " + pJob + " failed", e);
    } finally {
      if (begun) {
        try {
          if (ok && tm.getStatus() == Status.STATUS_ACTIVE) tm.commit();
          else tm.rollback();
        } catch (Exception e) {
          if (isLoggingError()) logError("Cannot end the transaction of " + pJob, e);
        }
      }
    }
  }
}
