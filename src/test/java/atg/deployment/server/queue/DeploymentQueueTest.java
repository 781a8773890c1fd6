/*
 * Schedules a Production deployment two seconds ahead and checks three things. The queue's
 * fulfiller must start it no earlier than its time and less than 1.5 seconds after it. The
 * scheduled count must go up by one while it waits and return once it ends. The project must end
 * up marked as deployed to Production.
 */
package atg.deployment.server.queue;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.Project;

import java.util.Calendar;

import org.junit.Test;

public class DeploymentQueueTest {

  @Test
  public void theFulfillerStartsAScheduledDeploymentWhenItsTimeComes() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("scheduled soon");
    // The count is read first because other tests may leave scheduled deployments behind, so only
    // the change is checked.
    int scheduled = server().getCountOfScheduledDeployments();
    Calendar when = Calendar.getInstance();
    when.add(Calendar.MILLISECOND, 2000);
    Deployment d = production.deployProjects(new String[] { project.getId() }, false, when, "test");
    String id = d.getDeploymentID();
    assertEquals(scheduled + 1, server().getCountOfScheduledDeployments());
    assertEquals(Status.WAITING_SCHEDULED, server().getDeploymentByID(id).getStatus().getState());

    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    assertTrue(begun(id) >= when.getTimeInMillis());
    assertTrue(begun(id) < when.getTimeInMillis() + 1500);
    assertEquals(scheduled, server().getCountOfScheduledDeployments());
    assertTrue(Utils.isMarkedDeployed(reload(project), production));
  }
}
