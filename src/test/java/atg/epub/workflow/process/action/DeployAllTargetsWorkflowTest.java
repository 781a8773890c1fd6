/*
 * Drives the deployAllTargets workflow through the shared fixture, firing outcomes on a process
 * and then checking its current task, its project's status on each deployment target, its queued
 * deployments and the project and process records. The deploy helper chains the steps the tests
 * repeat: fire deploy, wait for the deployed task, then wait until every target shows the project
 * deployed with nothing queued. One process carries several projects in turn, so after nextProject
 * a test reads the earlier project back from the process record. A second process editing the same
 * article is used to make a project out of date.
 */
package atg.epub.workflow.process.action;

import static atg.epub.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.deployment.server.Target;
import atg.epub.project.Process;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectEnumStatus;

import java.util.Arrays;
import java.util.Objects;

import javax.ejb.FinderException;

import org.junit.Test;

/**
 * The deployAllTargets workflow: projects approved and deployed to every target one after the
 * other in one process, reverts on every target or on one, and the guards on the way.
 */
public class DeployAllTargetsWorkflowTest {
  /**
   * Workflow name passed to start and fire for every outcome in this class.
   */
  static final String WF = "deployAllTargets";

  /** Whether the project has the status on every target (null: none). */
  static boolean onEveryTarget(Project pProject, Integer pStatus) {
    // Stops at the first target whose status differs. Objects.equals lets a null status match, so
    // passing null checks that the project is on no target. With no targets at all the answer is
    // true.
    for (Target target : server().getTargets()) {
      if (!Objects.equals(pStatus, status(pProject, target.getName()))) return false;
    }
    return true;
  }

  static void awaitOnEveryTarget(Process pProcess, Integer pStatus) throws Exception {
    // The project is looked up again on each poll. Requiring an empty deployment list keeps the
    // wait going until nothing of the project is queued, not only until the statuses match.
    await(() -> onEveryTarget(project(pProcess), pStatus) && deployments(project(pProcess)).length == 0);
  }

  static void deploy(Process pProcess) throws Exception {
    fire(pProcess, WF, "deploy");
    // Returns only when both waits are met, so callers can fire the next outcome on a project
    // deployed everywhere.
    awaitTask(pProcess, "deployed");
    awaitOnEveryTarget(pProcess, Constants.DEPLOYED_TO_TARGET);
  }

  @Test
  public void eachProjectGoesToEveryTargetThenTheNextStartsFromIt() throws Exception {
    Process process = start(WF, "projects");
    Project first = project(process);
    String article = editArticle(first, null, "first");
    fire(process, WF, "review");
    assertEquals("approve", task(process));
    deploy(process);

    fire(process, WF, "nextProject");
    assertEquals("author", task(process));
    // project(process) now yields the second project, so the first one is read back through
    // getLastProject on a freshly found process record.
    first = processes().findById(process.getId()).getLastProject();
    assertTrue(first.isCheckedIn());
    assertEquals(ProjectEnumStatus.getCompleted(), first.getStatus());
    assertEquals("first", mainArticle(article).getPropertyValue("body"));
    Project second = project(process);
    assertNotEquals(first.getId(), second.getId());
    // The process remembers exactly one earlier project, the first.
    assertEquals(Arrays.asList(first.getId()), reload(process).getPreviousProjectIds());
    assertEquals(1, second.getAssets().size());
    // The second project starts with the first project's article as its only asset.
    assertTrue(second.getAssets().iterator().next().toString().contains(article));

    // a project that took the article before the second one checks it in goes out of date
    Process stale = start(WF, "stale");
    // The stale process edits the same article while the second project has not yet checked it in.
    editArticle(project(stale), article, "stale");
    fire(stale, WF, "review");

    editArticle(second, article, "second");
    fire(process, WF, "review");
    deploy(process);
    fire(process, WF, "finish");
    assertNull(task(process));
    second = project(process);
    assertTrue(second.isCheckedIn());
    assertEquals(ProjectEnumStatus.getCompleted(), second.getStatus());
    assertEquals(ProcessEnumStatus.getCompleted(), reload(process).getStatus());
    assertEquals("second", mainArticle(article).getPropertyValue("body"));

    // Both guarded outcomes are refused with an out-of-date message naming the project. Each
    // refusal leaves the task at approve, with no status and no queued deployment on any target.
    for (String outcome : new String[] {"approve", "deploy"}) {
      assertRefused(stale, WF, outcome, "out of date", project(stale).getDisplayName());
      assertEquals("approve", task(stale));
      assertTrue(onEveryTarget(project(stale), null));
      assertEquals(0, deployments(project(stale)).length);
    }
  }

  @Test
  public void revertsOnEveryTargetOrOnProduction() throws Exception {
    Process process = start(WF, "reverts");
    editArticle(project(process), null, "reverted");
    fire(process, WF, "review");
    // Each revert outcome is tried on a fresh deployment: both return the process to approve and
    // clear the project's status on every target.
    for (String revert : new String[] {"revertAll", "revertAllNow"}) {
      deploy(process);
      fire(process, WF, revert);
      assertEquals("approve", task(process));
      awaitOnEveryTarget(process, null);
    }
    deploy(process);
    // revertNow takes the project off Production alone. The wait ends once Production has no
    // status and nothing is queued, and every other target must still show the project deployed.
    fire(process, WF, "revertNow");
    await(() -> status(project(process), "Production") == null
                 && deployments(project(process)).length == 0);
    for (Target target : server().getTargets()) {
      if (!target.getName().equals("Production")) {
        assertEquals(Constants.DEPLOYED_TO_TARGET, status(project(process), target.getName()));
      }
    }
  }

  @Test
  public void approvedProjectWaitsForItsDeploymentStatus() throws Exception {
    Process process = start(WF, "approve");
    editArticle(project(process), null, "approved");
    fire(process, WF, "review");
    fire(process, WF, "approve");
    Project project = project(process);
    // Approval marks every target and locks the project but queues no deployment.
    assertTrue(onEveryTarget(project, Constants.APPROVED_FOR_TARGET));
    assertTrue(project.isLocked());
    assertEquals(0, deployments(project).length);

    // DeploymentStatusCondition: another process's status is not this one's
    sendForOther(1, "Production");
    // Status messages for another process leave task(process) null; only the message sent for this
    // process returns it to approve.
    sendForOther(0, "Production");
    assertNull(task(process));
    send(0, "Production", process);
    assertEquals("approve", task(process));

    // reopenProject refuses a project approved for deployment
    assertRefused(process, WF, "reopen", "pending", project.getDisplayName());
    // The refusal leaves the task where it was.
    assertEquals("approve", task(process));
  }

  @Test
  public void discardRevertsTheNextProject() throws Exception {
    Process process = start(WF, "discard");
    Project first = project(process);
    editArticle(first, null, "kept");
    fire(process, WF, "review");
    deploy(process);
    fire(process, WF, "nextProject");
    Project second = project(process);
    editArticle(second, null, "discarded");
    // Discarding the second project removes its workspace, its project record and the process
    // record. The first project, already checked in, stays deployed everywhere.
    fireDeleting(process, WF, "discard");
    assertNull(versions().getWorkspaceByName(second.getWorkspace()));
    try {
      ProjectConstants.getPersistentHomes().getProjectHome().findById(second.getId());
      fail("the discarded project is still found");
    } catch (FinderException expected) {
    }
    try {
      reload(process);
      fail("the process of the discarded project is still found");
    } catch (FinderException expected) {
    }
    // The process is gone, so the first project is found directly through the project home.
    first = ProjectConstants.getPersistentHomes().getProjectHome().findById(first.getId());
    assertTrue(first.isCheckedIn());
    assertTrue(onEveryTarget(first, Constants.DEPLOYED_TO_TARGET));
    assertNull(task(process));
  }
}
