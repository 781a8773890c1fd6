/*
 * Checks that purging task infos affects only finished processes. One process is abandoned and
 * another moved on to review, and both start with task infos. A purger of the test's own is then
 * started on the shared scheduler with no initial delay and a one-minute period. The test waits
 * until the abandoned process has no task infos, while the running one keeps its own.
 */
package atg.epub.workflow;

import static atg.epub.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.epub.project.Process;
import atg.service.scheduler.PeriodicSchedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;

import org.junit.Test;

public class TaskInfoPurgerTest {

  @Test
  public void scheduledPurgeClearsTheTaskInfosOfCompletedProcessesOnly() throws Exception {
    Process completed = start("editAndDeploy", "purged");
    fire(completed, "editAndDeploy", "abandon");
    Process running = start("editAndDeploy", "kept");
    fire(running, "editAndDeploy", "review");
    assertFalse(reload(completed).getTaskInfos().isEmpty());
    assertFalse(reload(running).getTaskInfos().isEmpty());

    // the shipped purger is on the scheduler; a purger of its own runs at once
    Scheduler scheduler = resolve("/atg/dynamo/service/Scheduler");
    boolean scheduled = false;
    for (ScheduledJob job : scheduler.getScheduledJobs()) {
      // The |= keeps the flag true once any job matches; the shipped purger is only checked for,
      // not waited on.
      scheduled |= job.getSourceName().equals("/atg/epub/workflow/TaskInfoPurger");
    }
    assertTrue(scheduled);
    TaskInfoPurger purger = new TaskInfoPurger();
    purger.setScheduler(scheduler);
    PeriodicSchedule schedule = new PeriodicSchedule();
    schedule.setInitialDelay(0);
    schedule.setPeriod(60000);
    purger.setSchedule(schedule);
    purger.doStartService();
    try {
      // await gives up after 60 s and the period is 60 s, so the run at start is the one expected
      // to clear the task infos.
      await(() -> reload(completed).getTaskInfos().isEmpty());
    } finally {
      // Stops the test's purger so that it leaves the shared scheduler.
      purger.doStopService();
    }
    assertFalse(reload(running).getTaskInfos().isEmpty());
  }
}
