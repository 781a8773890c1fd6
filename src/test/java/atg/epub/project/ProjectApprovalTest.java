/*
 * Covers approving a project for deployment and what follows: asset locks, the workflow's
 * response, revoking approval, reopening, completing and abandoning, and the per-target maps of
 * statuses, snapshots, times and deployment ids. The tests drive the workflow with the fixture's
 * fire helper and read results through the project home. One test borrows checkedInArticle from
 * ProjectAssetsTest to start from checked-in content. Target ids come from PRODUCTION and SERVER,
 * or from a made-up id where only the maps are exercised.
 */
package atg.epub.project;

import static atg.epub.project.Fixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.repository.RepositoryItem;
import atg.versionmanager.Snapshot;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;

import javax.ejb.EJBException;

import org.junit.Test;

public class ProjectApprovalTest {

  /**
   * Reloads the project and returns its stored status for one target as an Integer, or null when
   * the map has no entry; the value is parsed from its string form, so a status stored as text
   * still equals the integer constant it is compared with.
   */
  static Object status(Project pProject, String pTargetID) throws Exception {
    Object status = PROJECTS.findById(pProject.getId()).getDeploymentStatuses().get(pTargetID);
    return (status == null) ? null : Integer.valueOf(status.toString());
  }

  @Test
  public void approvalLocksTheAssetsAndRevokingItSendsTheWorkflowBack() throws Exception {
    RepositoryItem article = ProjectAssetsTest.checkedInArticle()[0];
    Process process = process("approve");
    // Both projects hold the same article, so once the approved project locks it, the other
    // project's lock attempt must fail.
    Project approved = process.getProject(), other = project("other");
    approved.addAsset(new String[] { uri(article) });
    other.addAsset(new String[] { uri(article) });
    // Taking the workflow through review and approve is what approves the project for production
    // here; the status, approval time, lock and read-only workspace are then checked.
    fire(process, "review");
    fire(process, "approve");

    String production = PRODUCTION.getID();
    assertEquals(Constants.APPROVED_FOR_TARGET, status(approved, production));
    assertNotNull(approved.getDeploymentApprovalTimes().get(production));
    assertTrue(approved.isLocked());
    assertFalse(workspace(approved).isEditable());
    // An approved project refuses new assets with EJBException.
    try {
      approved.addAsset(new String[] { uri(ProjectAssetsTest.checkedInArticle()[1]) });
      fail("an asset was added to an approved project");
    }
    catch (EJBException expected) {
    }
    try {
      other.acquireAssetLocks();
      fail("assets locked by another project were locked");
    }
    catch (AssetLockException expected) {
      // The exception maps each locking project, keyed by display name followed by its id in
      // parentheses, to what it holds; only the approved project may appear.
      assertEquals(Collections.singleton(approved.getDisplayName() + " (" + approved.getId() + ")"),
                   expected.getAssetsLockedByProject().keySet());
    }
    assertFalse(other.isLocked());
    // While approval for a target is pending, the locks can't be released and the project can't be
    // reopened; both fail with PublishingException.
    try {
      approved.releaseAssetLocks();
      fail("the locks of an approved project were released");
    }
    catch (PublishingException expected) {
    }
    try {
      approved.reopen();
      fail("a project pending deployment was reopened");
    }
    catch (PublishingException expected) {
    }

    // Revoking approval clears the status and approval time for that target and sends the workflow
    // back to review; only then can the locks be released, which makes the workspace editable
    // again and lets the other project lock the article.
    approved.revokeDeploymentApproval(PRODUCTION);
    assertNull(status(approved, production));
    assertNull(approved.getDeploymentApprovalTimes().get(production));
    assertEquals(Collections.singleton("review"), tasks(process));
    approved.releaseAssetLocks();
    assertFalse(approved.isLocked());
    assertTrue(workspace(approved).isEditable());
    other.acquireAssetLocks();
    assertTrue(other.isLocked());
    other.releaseAssetLocks();
  }

  @Test
  public void approvalForAllTargetsApprovesEachTarget() throws Exception {
    Project project = project("all");
    add(project, "image", null);
    // approveDeployment with no target sets the approved status for every target the server lists,
    // and locks the project.
    project.approveDeployment();
    for (Target target : SERVER.getTargets())
      assertEquals(Constants.APPROVED_FOR_TARGET, status(project, target.getID()));
    assertTrue(project.isLocked());
  }

  @Test
  public void reopenMakesADeployedOrCompletedProjectEditableAgain() throws Exception {
    Project project = project("reopen");
    add(project, "image", null);
    // A project deployed to production and then completed can still be reopened; afterwards it is
    // active and editable and accepts another image, giving two assets.
    project.approveDeployment(PRODUCTION);
    project.updateDeploymentStatuses(PRODUCTION.getID(), Constants.DEPLOYED_TO_TARGET);
    project.complete();
    assertSame(ProjectEnumStatus.getCompleted(), project.getStatus());

    project.reopen();
    project = PROJECTS.findById(project.getId());
    assertSame(ProjectEnumStatus.getActive(), project.getStatus());
    assertTrue(project.isEditable() && workspace(project).isEditable());
    add(project, "image", null);
    assertEquals(2, project.getAssets().size());
  }

  @Test
  public void completeEndsTheProjectAndAbandonTellsTheWorkflow() throws Exception {
    Process process = process("complete");
    Project project = process.getProject();
    // The set returned by the fixture's own helper contains editor before complete and not after;
    // the completed project keeps a completion date but no workflow id, and its process returns to
    // running.
    assertTrue(own(process, "editor").contains("editor"));
    project.complete();
    assertFalse(own(process, null).contains("editor"));
    project = PROJECTS.findById(project.getId());
    assertSame(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertNotNull(project.getCompletionDate());
    assertNull(project.getWorkflowId());
    assertSame(ProcessEnumStatus.getRunning(), PROCESSES.findById(process.getId()).getStatus());

    Process abandoned = process("abandon");
    // Firing abandon completes both the project and its process and leaves no open tasks.
    fire(abandoned, "abandon");
    assertSame(ProjectEnumStatus.getCompleted(), PROJECTS.findById(abandoned.getProject().getId()).getStatus());
    assertSame(ProcessEnumStatus.getCompleted(), PROCESSES.findById(abandoned.getId()).getStatus());
    assertTrue(tasks(abandoned).isEmpty());
  }

  @Test
  public void deploymentStatusesSnapshotsTimesAndIdsAreSetAndCleared() throws Exception {
    Project project = project("maps");
    String target = unique("target");
    // Setting approved records an approval time but no deployment time, setting deployed adds a
    // deployment time, and setting null removes the target from all three maps.
    project.updateDeploymentStatuses(target, Constants.APPROVED_FOR_TARGET);
    assertNotNull(project.getDeploymentApprovalTimes().get(target));
    assertNull(project.getDeploymentTimes().get(target));
    project.updateDeploymentStatuses(target, Constants.DEPLOYED_TO_TARGET);
    assertEquals(Constants.DEPLOYED_TO_TARGET, status(project, target));
    assertNotNull(project.getDeploymentTimes().get(target));
    project.updateDeploymentStatuses(target, null);
    Project stored = PROJECTS.findById(project.getId());
    for (Map map : new Map[] { stored.getDeploymentStatuses(), stored.getDeploymentApprovalTimes(), stored.getDeploymentTimes() })
      assertFalse(map.containsKey(target));

    Snapshot snapshot = VM.createSnapshot(unique("snapshot"));
    // Clearing a target's snapshot entry also makes getSnapshotByID return null for that snapshot.
    project.updateDeploymentSnapshots(target, snapshot.getID());
    assertEquals(snapshot.getID(), PROJECTS.findById(project.getId()).getDeploymentSnapshots().get(target));
    project.updateDeploymentSnapshots(target, null);
    assertFalse(PROJECTS.findById(project.getId()).getDeploymentSnapshots().containsKey(target));
    assertNull(VM.getSnapshotByID(snapshot.getID()));

    // Times and deployment ids are set and cleared per target the same way: null removes the key
    // rather than storing a null value.
    Timestamp time = new Timestamp(1000000L);
    project.updateDeploymentTimes(target, time);
    project.updateDeploymentIds(target, "deployment-1");
    stored = PROJECTS.findById(project.getId());
    assertEquals(time, stored.getDeploymentTimes().get(target));
    assertEquals("deployment-1", stored.getDeploymentIds().get(target));
    project.updateDeploymentTimes(target, null);
    project.updateDeploymentIds(target, null);
    stored = PROJECTS.findById(project.getId());
    assertFalse(stored.getDeploymentTimes().containsKey(target) || stored.getDeploymentIds().containsKey(target));
  }
}
