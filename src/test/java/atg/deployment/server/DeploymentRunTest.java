/*
 * Runs whole deployments of checked-in and active projects through the target API and checks the
 * outcome on the server, on the project and in each target's destination copy. The manifest test
 * switches DAF deployment off, follows the fired states through every phase and checks the
 * project's deployment records, the agents' snapshots, the history and the status printer. The
 * distributed tests deploy a new article and then an update, or an active project with a
 * checked-in one waiting, and compare destination content and snapshots.
 */
package atg.deployment.server;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.deployment.common.Status;
import atg.deployment.common.StatusToolTest;
import atg.deployment.common.Utils;
import atg.epub.project.History;
import atg.epub.project.Project;

import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DeploymentRunTest {
  /**
   * Switches distributed mode back on after each test, because the manifest test turns it off on
   * the shared server.
   */
  @After
  public void distributed() { server().setUseDafDeployment(true); }

  /**
   * Reloads the project so history written by the deployment is seen; true as soon as any entry's
   * description contains the text.
   */
  static boolean historyTells(Project pProject, String pText) throws Exception {
    for (Object h : reload(pProject).getHistory()) {
      String description = ((History) h).getDescription();
      if (description != null && description.contains(pText)) return true;
    }
    return false;
  }

  @Test
  public void manifestDeploymentCompletesOnBothAgentsAndMarksTheProjectDeployed() throws Exception {
    Target production = target("Production");
    server().setUseDafDeployment(false);
    Project project = newProject("manifest");
    String article = editArticle(project, null, "manifest");
    project = checkin(project);

    // The arguments after the project ids are false, null and a "test" label, as the shared deploy
    // helper passes them.
    Deployment d = production.deployProjects(new String[] { project.getId() }, false, null, "test");
    String id = d.getDeploymentID();
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    List<Integer> states = states(id);
    assertTrue(states.toString(), states.containsAll(List.of(Status.DONE_LOCK, Status.DONE_PREPARE,
      Status.DONE_CREATE, Status.DONE_INSTALL, Status.DONE_APPLY, Status.DONE_ACTIVATE)));
    // With DEPLOYMENT_DELETED expected as the last recorded state, the one just before it must be
    // DEPLOYMENT_COMPLETE.
    assertEquals(Status.DEPLOYMENT_COMPLETE, (int) states.get(states.size() - 2));

    project = reload(project);
    String targetID = production.getID();
    assertTrue(Utils.isMarkedDeployed(project, production));
    assertEquals(id, project.getDeploymentIds().get(targetID));
    assertNotNull(project.getDeploymentTimes().get(targetID));
    Object snapshot = project.getDeploymentSnapshots().get(targetID);
    assertNotNull(snapshot);
    // Each Production agent must report the snapshot recorded on the project as its deployed
    // snapshot.
    for (AgentRef agent : production.getAgents()) {
      assertEquals(agent.getName(), snapshot.toString(), agent.getStatus(false).getDeployedSnapshot());
    }
    assertTrue(historyTells(project, id + "' to Target 'Production' completed successfully"));
    assertEquals("manifest", destinationArticle("Production", article).getPropertyValue("body"));

    // Prints the status files in the server's data directory, limited to the Production target.
    String printed = StatusToolTest.runStatus(server().getDataDirectory().getPath(), "Production");
    assertTrue(printed, printed.contains("deploymentID = " + id));
    assertFalse(printed.contains("target = Staging"));
  }

  @Test
  public void distributedDeploymentCopiesTheContentToTheTargetsCopy() throws Exception {
    Target staging = target("Staging");
    Project first = newProject("distributed");
    String article = editArticle(first, null, "first");
    first = checkin(first);
    // Nothing reaches Staging's copy before the first deployment.
    assertNull(destinationArticle("Staging", article));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(staging.deployProjects(new String[] { first.getId() }, false, null, "test")));
    assertEquals("first", destinationArticle("Staging", article).getPropertyValue("body"));
    // A deployment to Staging leaves Production's copy untouched.
    assertNull(destinationArticle("Production", article));

    Project second = newProject("distributed update");
    editArticle(second, article, "second");
    second = checkin(second);
    Deployment d = staging.deployProjects(new String[] { second.getId() }, false, null, "test");
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    assertEquals("second", destinationArticle("Staging", article).getPropertyValue("body"));
    assertTrue(Utils.isMarkedDeployed(reload(second), staging));
    // The target's deployed snapshot equals the one recorded for the second project.
    assertEquals(reload(second).getDeploymentSnapshots().get(staging.getID()).toString(),
                 staging.getStatus().getDeployedSnapshot());
  }

  /**
   * A deployment of an active project takes with it every checked-in project not yet deployed to
   * the target (it deploys the newest content), whenever they were checked in.
   */
  @Test
  public void anActiveProjectsDeploymentTakesTheUndeployedCheckedInProjects() throws Exception {
    Target staging = target("Staging");
    Project waiting = newProject("waiting");
    String article = editArticle(waiting, null, "waiting");
    waiting = checkin(waiting);
    Project open = newProject("open");
    editArticle(open, null, "open");

    // Only the open project is named; the checked-in project is expected to be deployed along with
    // it.
    Deployment d = deploy(staging, open);
    // The recorded state list labels the assertion, so a failure shows the path the deployment
    // took.
    assertEquals(states(d.getDeploymentID()).toString(), Status.DEPLOYMENT_DELETED, finish(d));
    assertTrue(Utils.isMarkedDeployed(reload(waiting), staging));
    assertEquals("waiting", destinationArticle("Staging", article).getPropertyValue("body"));
    // settled means no current deployment and no queue left behind.
    assertTrue(settled(staging));
  }
}
