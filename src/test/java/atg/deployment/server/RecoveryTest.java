package atg.deployment.server;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.epub.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class RecoveryTest {
  @After
  public void off() { release(); }

  static List<String> statusFiles() {
    List<String> ids = new ArrayList<>();
    for (Status s : StatusUtil.read(null, server().getDataDirectory(), null)) ids.add(s.getDeploymentID());
    return ids;
  }

  @Test
  public void atStartTheServerTakesUpUnfinishedDeploymentsFromItsStatusFiles() throws Exception {
    DeploymentServer server = server();
    Target staging = target("Staging");
    Project project = checkedIn("recovered");
    Deployment d = heldAt(staging, project, "ACTIVE_APPLY");
    String id = d.getDeploymentID();
    server.getDeploymentByID(id).stop("test");
    release();
    awaitState(d, Status.DONE_STOP);

    // a status left by a deployment the publishing repository no longer has
    Status stale = StatusUtil.newStatus(server, server.getDataDirectory(), server);
    stale.setTarget("Staging");
    stale.setDeploymentServer(server.getServerNameService().serverName());
    stale.setDeploymentID("pdpGone");
    stale.setClusterStatus(StatusUtil.newClusterStatus(server.clusterName()));
    StatusUtil.update(stale, Status.DONE_STOP);
    assertTrue(statusFiles().containsAll(List.of(id, "pdpGone")));

    Deployment before = staging.getCurrentDeployment();
    restart(staging);
    Deployment recovered = staging.getCurrentDeployment();
    assertNotSame(before, recovered);
    assertEquals(id, recovered.getDeploymentID());
    assertEquals(Status.DONE_STOP, recovered.getStatus().getState());
    assertFalse(statusFiles().contains("pdpGone"));

    recovered.resume();
    assertEquals(Status.DEPLOYMENT_DELETED, finish(recovered));
    assertTrue(Utils.isMarkedDeployed(reload(project), staging));
  }
}
