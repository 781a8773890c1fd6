/*
 * Checks two rules of a deployment run on the shared server: an event listener interrupting a
 * resumed deployment, and a topology reinitialized beneath a running one. The first resumes a
 * deployment the failed helper ended at DONE_PREPARE, with the interrupter now set to stop at
 * DONE_LOCK, and checks the user message and error state. The second holds a deployment at
 * DONE_PREPARE with another queued behind it, rebuilds the topology, and expects the new
 * Production target to carry both through.
 */
package atg.deployment.server;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.DeploymentInterrupter;
import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.epub.project.Project;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;

/** Rules of a deployment run: interruptions by event listeners, and topology changes under it. */
public class DeploymentTest {
  @After
  public void off() { release(); }

  @Test
  public void anInterruptionWhileLockingTellsItsStateCallerAndReason() throws Exception {
    Target staging = target("Staging");
    // failed leaves a deployment in ERROR_EVENT_INTERRUPT; it is looked up again from the server
    // before resuming.
    Deployment d = server().getDeploymentByID(failed(staging).getDeploymentID());
    DeploymentInterrupter interrupter = interrupter();
    interrupter.setStateToInterrupt("DONE_LOCK");
    interrupter.setActive(true);
    try {
      // Resuming passes through DONE_LOCK again, where the active interrupter throws.
      d.resume();
      fail("resumed through an interruption");
    } catch (DeploymentException e) {
      assertEquals("Deployment interrupted at state DONE_LOCK by DeploymentInterrupter: "
                   + "This tool is configured to interrupt to aid in debugging.", e.createUserMessage(Locale.US));
    }
    // The interruption leaves the deployment in ERROR_EVENT_INTERRUPT rather than failing it some
    // other way.
    assertEquals(Status.ERROR_EVENT_INTERRUPT, d.getStatus().getState());
  }

  @Test
  public void aDeploymentRunningWhileTheTopologyIsReinitializedFinishesAsTheTargetsCurrentOne() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("through a reinitialization");
    Deployment d = heldAt(production, project, "DONE_PREPARE");
    Project next = checkedIn("queued behind");
    Deployment queued = deploy(production, next);

    server().reinitializeTopology();
    Target rebuilt = server().getTargetByName("Production");
    // Reinitializing replaces the Target object, so the old reference must not be used for the
    // checks below.
    assertNotSame(production, rebuilt);
    // The rebuilt target takes over the held deployment as its current one.
    assertEquals(d.getDeploymentID(), rebuilt.getCurrentDeployment().getDeploymentID());
    // Releasing the pause lets the held deployment finish before the queued one runs.
    release();
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    assertTrue(Utils.isMarkedDeployed(reload(project), rebuilt));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(queued));
    assertTrue(Utils.isMarkedDeployed(reload(next), rebuilt));
  }
}
