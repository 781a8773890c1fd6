/*
 * Runs distributed deployments to the Staging target through the shared helpers and checks what
 * ends up in Staging's destination copy of the content repository. One test deletes an article in
 * two projects, a checked-in one and the still-active one being deployed, and expects the delete
 * to reach the target. The other holds a deployment at DONE_APPLY, stops it, makes the server
 * recover it from its status files, rolls it back, and checks both the destination and the last
 * status kept by the queue manager.
 */
package atg.deployment.adapter;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.deployment.common.Status;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.Project;

import java.util.List;

import org.junit.After;
import org.junit.Test;

/** Distributed deployments: the data the adapter builds from snapshots and workspaces, and rollbacks. */
public class DistributedDeploymentAdapterTest {
  /**
   * Turns the interrupter off after each test so a held deployment cannot pause the next test's
   * deployments.
   */
  @After
  public void off() { release(); }

  @Test
  public void anAssetDeletedSinceTheTargetsSnapshotAndInTheDeployedWorkspaceIsDeletedOnTheTarget() throws Exception {
    Target staging = target("Staging");
    Project first = newProject("deleted twice");
    String article = editArticle(first, null, "deleted twice");
    first = checkin(first);
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(staging, first)));
    Project active = newProject("active");
    editArticle(active, article, "edited");
    Project deleting = newProject("deleting");
    deleteArticle(deleting, article);
    deleting = checkin(deleting);
    // The active project deletes the same article after the checked-in project's delete.
    deleteArticle(active, article);

    // Both projects go out in one deployment, and the article must be gone from Staging
    // afterwards.
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(staging, active, deleting)));
    assertNull(destinationArticle("Staging", article));
  }

  @Test
  public void aRecoveredDeploymentRollsBackWhatTheDistributedDeploymentChanged() throws Exception {
    Target staging = target("Staging");
    Project first = newProject("lost from the copy");
    String lost = editArticle(first, null, "lost");
    first = checkin(first);
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(staging, first)));
    ((GSARepository) resolve("/atg/epub/deployment/StagingContentRepository")).removeItem(lost, "article");
    Project project = newProject("changes");
    deleteArticle(project, lost);
    String added = editArticle(project, null, "added");
    project = checkin(project);

    // Held at DONE_APPLY so the stop arrives after the added article has reached the destination.
    Deployment d = heldAt(staging, project, "DONE_APPLY");
    server().getDeploymentByID(d.getDeploymentID()).stop("test");
    release();
    // release lets the paused deployment go on to the stop; the added article is still in the
    // destination at DONE_STOP.
    awaitState(d, Status.DONE_STOP);
    assertNotNull(destinationArticle("Staging", added));

    // restart clears the target's current deployment and last status, so the deployment can only
    // come back through recovery from status files.
    restart(staging);
    Deployment recovered = server().getDeploymentByID(d.getDeploymentID());
    assertTrue(recovered.isRollbackable());
    assertNotNull(recovered.getStatus().getFailureMessages());
    recovered.rollback("test");
    assertEquals(Status.DEPLOYMENT_DELETED, finish(recovered));
    assertNull(destinationArticle("Staging", added));
    // the rollback names what its own data changed, so the destination's caches are refreshed
    Status rolledBack = server().getDeploymentQueueManager().getLastStatus(staging.getID());
    assertEquals(d.getDeploymentID(), rolledBack.getDeploymentID());
    // Only the content repository's path is listed under REPOSITORY destinations.
    assertEquals(List.of("/atg/epub/version/ContentRepository"), rolledBack.getAssetDestinations().get("REPOSITORY"));
  }
}
