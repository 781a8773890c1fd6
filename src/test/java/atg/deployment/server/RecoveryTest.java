package atg.deployment.server;

import static atg.deployment.server.Deployments.*;
import static atg.deployment.server.ui.DeploymentFormHandlerTest.*;
import static org.junit.Assert.*;

import atg.deployment.agent.StandInAgent;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.TestPlatform;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Test;

/**
 * A restart of the program on the data it left: the first run in a JVM of its own (main below),
 * ended as Ctrl-C ends it; the second one here, on the same data folder.
 */
public class RecoveryTest {
  @After
  public void off() { release(); }

  static List<String> statusFiles() {
    List<String> ids = new ArrayList<>();
    for (Status s : StatusUtil.read(null, server().getDataDirectory(), null)) ids.add(s.getDeploymentID());
    return ids;
  }

  static List<String> activeTasks(String pProcessID) throws Exception {
    List<String> tasks = new ArrayList<>();
    WorkflowView view = resolve("/atg/epub/workflow/WorkflowView");
    for (Object info : view.getActiveTasks(pProcessID, null, TaskAccessRights.EXECUTE, 0))
      tasks.add(((TaskInfo) info).getTaskDescriptor().getTaskElementId());
    return tasks;
  }

  /**
   * The first run: a process at its first task, a project deployed to Production, a second one's
   * deployment stopped from the admin form, and a status left by a deployment the publishing
   * repository does not have; prints their ids and runs until ended.
   */
  public static void main(String[] pArgs) throws Exception {
    Runtime.getRuntime().addShutdownHook(new Thread(TestPlatform.start()::stopService));
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().createProcess("waiting", "editAndDeploy");
    Target production = target("Production");
    Project deployed = newProject("deployed");
    String article = editArticle(deployed, null, "deployed");
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(production, checkin(deployed))));
    Project stopped = checkedIn("stopped");
    Deployment d = heldAt(production, stopped, "ACTIVE_APPLY");
    noErrors(submit("stopDeployment", d.getDeploymentID()));
    release();
    awaitState(d, Status.DONE_STOP);
    Status stale = StatusUtil.newStatus(server(), server().getDataDirectory(), server());
    stale.setTarget("Production");
    stale.setDeploymentServer(server().getServerNameService().serverName());
    stale.setDeploymentID("pdpGone");
    stale.setClusterStatus(StatusUtil.newClusterStatus(server().clusterName()));
    StatusUtil.update(stale, Status.DONE_STOP);
    System.out.println("FIRST RUN " + process.getId() + " " + article + " " + stopped.getId() + " " + d.getDeploymentID());
    new CountDownLatch(1).await();
  }

  /** Runs the first run to its end; the ids it printed. */
  static String[] firstRun() throws Exception {
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    java.lang.Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", classPath,
                                               RecoveryTest.class.getName()).redirectErrorStream(true).start();
    StringBuilder output = new StringBuilder();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(run.getInputStream()))) {
      for (String line; (line = in.readLine()) != null; ) {
        output.append(line).append('\n');
        if (line.startsWith("FIRST RUN ")) {
          run.destroy();
          assertEquals(143, run.waitFor());
          return line.substring(10).split(" ");
        }
      }
    } finally {
      run.destroyForcibly();
    }
    throw new AssertionError("the first run ended early:\n" + output);
  }

  @Test
  public void aRestartKeepsTheDataAndRecoversTheStoppedDeployment() throws Exception {
    String[] first = firstRun();
    String process = first[0], article = first[1], stoppedProject = first[2], id = first[3];
    TestPlatform.restart();
    assertEquals(List.of("author"), activeTasks(process));
    assertEquals("deployed", content().getItem(article, "article").getPropertyValue("body"));
    assertNotNull(destinationArticle("Production", article));

    Target production = server().getTargetByName("Production");
    Deployment recovered = production.getCurrentDeployment();
    assertEquals(id, recovered.getDeploymentID());
    assertEquals(Status.DONE_STOP, recovered.getStatus().getState());
    assertFalse(statusFiles().contains("pdpGone"));
    noErrors(submit("resumeDeployment", id));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(recovered));
    Project stopped = ProjectConstants.getPersistentHomes().getProjectHome().findById(stoppedProject);
    assertTrue(Utils.isMarkedDeployed(stopped, production));

    // counted where the agent applies a manifest; the snapshots are the same in either mode
    server().setUseDafDeployment(false);
    StandInAgent agent = resolve("/atg/epub/deployment/agent/ProductionAgent1");
    int applied = agent.getItemOperations();
    Deployment next = deploy(production, checkedIn("next"));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(next));
    assertTrue(next.getStatus().isDeploymentIncremental());
    // from the stored snapshot: only the new article, in each of Production's two data stores
    assertEquals(applied + 2, agent.getItemOperations());
  }
}
