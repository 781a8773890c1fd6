/*
 * Follows the editAndDeploy workflow one path per test: author and review, then either deploy to
 * Production, verify and accept, or approve and wait, or revert, abandon or delete. After each
 * fired outcome a test checks the process's task, the project's Production status and queued
 * deployments, and the articles in the main and Production repositories. Processes are started on
 * shared articles so that one project's check-in makes the others out of date. deployAndAccept
 * runs the full path a seed project needs before the test proper, and the revert test halts the
 * Production queue so it can see the revert deployment queued before it runs.
 */
package atg.epub.workflow.process.action;

import static atg.epub.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.Process;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.epub.project.ProjectConstants;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

import javax.ejb.FinderException;

import org.junit.Test;

/**
 * The editAndDeploy workflow, path by path: the actions of each outcome, the waits after them and
 * the refusals of the guards.
 */
public class EditAndDeployWorkflowTest {
  /**
   * Workflow name passed to start and fire.
   */
  static final String WF = "editAndDeploy";

  @Test
  public void deployVerifyAndAccept() throws Exception {
    Process process = start(WF, "accept");
    Project project = project(process);
    assertEquals(process.getDisplayName(), project.getDisplayName());
    assertEquals("author", task(process));
    String article = editArticle(project, null, "first");

    fire(process, WF, "review");
    assertEquals("review", task(process));
    fire(process, WF, "deploy");
    // Right after deploy the project is only approved for Production; the verify task comes once
    // the deployment has run.
    assertEquals(Constants.APPROVED_FOR_TARGET, status(project(process), "Production"));
    awaitTask(process, "verify");
    assertTrue(deployedTo("Production", project(process)));

    // The edited article is not in the main repository until accept checks the project in.
    assertNull(mainArticle(article));
    fire(process, WF, "accept");
    project = project(process);
    assertTrue(project.isCheckedIn());
    assertEquals("first", mainArticle(article).getPropertyValue("body"));
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertEquals(ProcessEnumStatus.getCompleted(), reload(process).getStatus());
    assertNull(task(process));
  }

  @Test
  public void revertOnProductionWaitsForTheRevertThenReopens() throws Exception {
    Process seed = start(WF, "seed");
    String changed = editArticle(project(seed), null, "seed");
    // The seed check-in gives the changed article a value, seed, for the revert to restore.
    deployAndAccept(seed);
    Process process = start(WF, "revert");
    String added = editArticle(project(process), null, "reverted");
    String other = editArticle(project(process), null, "other");
    // The project adds two articles and edits the seeded one, covering both kinds of change a
    // revert has to undo.
    editArticle(project(process), changed, "changed");
    fire(process, WF, "review");
    fire(process, WF, "deploy");
    awaitTask(process, "verify");
    assertEquals(Constants.DEPLOYED_TO_TARGET, status(project(process), "Production"));
    // the active project's own edits are on Production before its check-in
    assertEquals("reverted", productionArticle(added).getPropertyValue("body"));
    assertEquals("other", productionArticle(other).getPropertyValue("body"));
    assertEquals("changed", productionArticle(changed).getPropertyValue("body"));
    // A deployed project's workspace cannot be edited.
    assertFalse(project(process).resolveWorkspace().isEditable());

    Target production = server().getTargetByName("Production");
    // With the queue halted, the revert deployment stays queued, so it can be checked and
    // unrelated messages sent before it runs. The finally block resumes the queue even if an
    // assertion fails, so no later code finds Production halted.
    production.haltQueue();
    try {
      fire(process, WF, "revert");
      Deployment[] queued = deployments(project(process));
      assertEquals(1, queued.length);
      assertTrue(queued[0].isRevertDeployment());
      // DeploymentTargetCondition: a message for another process or another target is not its own
      sendForOther(1, "Production");
      // A message for this process but for Staging leaves it waiting too.
      send(1, "Staging", process);
      assertNull(task(process));
    } finally {
      production.resumeQueue();
    }
    // Once the queue resumes, the revert runs and the workflow reopens the project at author.
    awaitTask(process, "author");
    Project project = project(process);
    assertNull(status(project, "Production"));
    assertFalse(deployedTo("Production", project));
    assertEquals(ProjectEnumStatus.getActive(), project.getStatus());
    assertTrue(project.resolveWorkspace().isEditable());
    // The revert removes the added articles from Production and puts back the seeded value of the
    // changed one.
    assertNull(productionArticle(added));
    assertNull(productionArticle(other));
    assertEquals("seed", productionArticle(changed).getPropertyValue("body"));
  }

  static RepositoryItem productionArticle(String pId) throws Exception {
    // Looks the id up as an article in the Production content repository; the tests read a null
    // result as the article being absent there.
    return ((Repository) resolve("/atg/epub/deployment/ProductionContentRepository")).getItem(pId, "article");
  }

  @Test
  public void approvedProjectMovesOnOnlyOnceDeployed() throws Exception {
    Process process = start(WF, "approve");
    editArticle(project(process), null, "approved");
    fire(process, WF, "review");
    fire(process, WF, "approve");
    Project project = project(process);
    assertEquals(Constants.APPROVED_FOR_TARGET, status(project, "Production"));
    assertTrue(project.isLocked());
    assertEquals(0, deployments(project).length);

    // validateProjectDeployment refuses the undeployed project: the workflow keeps waiting
    send(1, "Production", process);
    assertNull(task(process));
    // a failure is not DeploymentCompletedCondition's message but the other branch's: back to review
    send(0, "Production", process);
    assertEquals("review", task(process));
    // Approved again, the project is deployed directly through the Production target rather than
    // by an outcome, and the workflow still moves to verify once that deployment completes.
    fire(process, WF, "approve");
    server().getTargetByName("Production").deployProjects(new String[] {project.getId()}, false, null, null);
    awaitTask(process, "verify");
    assertTrue(deployedTo("Production", project(process)));
  }

  /** Deploys the process's project and checks it in, through the workflow. */
  static void deployAndAccept(Process pProcess) throws Exception {
    // Expects the process at its author task with its edits made; it returns after accept, with
    // the project checked in.
    fire(pProcess, WF, "review");
    fire(pProcess, WF, "deploy");
    awaitTask(pProcess, "verify");
    fire(pProcess, WF, "accept");
  }

  @Test
  public void outOfDateProjectsAreRefusedReviewAndApproval() throws Exception {
    Process seed = start(WF, "seed");
    String article = editArticle(project(seed), null, "seed");
    deployAndAccept(seed);
    Process late = start(WF, "late");
    Process reviewed = start(WF, "reviewed");
    // Three processes edit the seeded article: late only edits, reviewed also goes to review, and
    // early edits last but is checked in first, which makes the other two out of date.
    Process early = start(WF, "early");
    editArticle(project(late), article, "late");
    editArticle(project(reviewed), article, "reviewed");
    fire(reviewed, WF, "review");
    editArticle(project(early), article, "early");
    deployAndAccept(early);

    // Each refusal names the project and leaves its task unchanged, and reviewed gets no
    // Production status.
    assertRefused(late, WF, "review", "out of date", project(late).getDisplayName());
    assertEquals("author", task(late));
    assertRefused(reviewed, WF, "approve", "out of date", project(reviewed).getDisplayName());
    assertEquals("review", task(reviewed));
    assertNull(status(project(reviewed), "Production"));
  }

  @Test
  public void abandonReleasesLocksAndEndsTheProcess() throws Exception {
    Process process = start(WF, "abandon");
    editArticle(project(process), null, "abandoned");
    // Locking the assets makes the workspace read-only; abandon must release the locks and make
    // the workspace editable again.
    project(process).acquireAssetLocks();
    assertTrue(project(process).isLocked());
    assertFalse(project(process).resolveWorkspace().isEditable());
    fire(process, WF, "abandon");
    Project project = project(process);
    assertFalse(project.isLocked());
    assertTrue(project.resolveWorkspace().isEditable());
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertEquals(ProcessEnumStatus.getCompleted(), reload(process).getStatus());
    assertNull(task(process));
  }

  @Test
  public void deleteRemovesTheProjectAndItsProcess() throws Exception {
    Process process = start(WF, "delete");
    Project project = project(process);
    editArticle(project, null, "deleted");
    // fireDeleting is used for the delete outcome, which removes the workspace, the project and
    // the process record, so each lookup below must fail.
    fireDeleting(process, WF, "delete");
    assertNull(versions().getWorkspaceByName(project.getWorkspace()));
    try {
      ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
      fail("the deleted project is still found");
    } catch (FinderException expected) {
    }
    try {
      reload(process);
      fail("the process of the deleted project is still found");
    } catch (FinderException expected) {
    }
    assertNull(task(process));
  }
}
