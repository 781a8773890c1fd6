// Stand-in for the host's schedule: when a scheduled job runs next.
package atg.service.scheduler;

public interface Schedule {
  /**
   * The time (ms) of the next run, given the last run (0 before the first one) and the current
   * time; a negative value means no further run.
   */
  long getNextJobTime(long pLastJobTime, long pCurrentTime);
}
