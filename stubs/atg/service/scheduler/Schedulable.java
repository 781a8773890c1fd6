// Stand-in for the host's schedulable service: what the scheduler runs when a job is due.
package atg.service.scheduler;

public interface Schedulable {
  void performScheduledTask(Scheduler pScheduler, ScheduledJob pJob);
}
