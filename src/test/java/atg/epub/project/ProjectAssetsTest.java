/*
 * Tests how assets move through a project: adding, reverting, discarding, checking in, conflicts
 * with newer checked-in versions, history entries, refusal of changes after check-in,
 * cross-project delete dependencies and cloning. The static helpers build shared inputs;
 * checkedInArticle checks in an article that refers to an image through a throwaway project, so
 * tests here and in ProjectApprovalTest start from checked-in content. Results are read back
 * through the project home and, for versioned values, through the fixture's read helper in a given
 * project's workspace.
 */
package atg.epub.project;

import static atg.epub.project.Fixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.epub.PublishingException;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.workflow.process.action.VersionConflictException;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.ejb.EJBException;

import org.junit.Test;

public class ProjectAssetsTest {

  /** An article showing an image, both checked in by a project of their own. */
  static RepositoryItem[] checkedInArticle() throws Exception {
    Project author = project("author");
    RepositoryItem image = add(author, "image", null);
    RepositoryItem article = add(author, "article", image);
    edit(author, article, "body", "first");
    author.checkin("author", "first version");
    // The article comes first and the image second; callers index the array in that order.
    return new RepositoryItem[] { article, image };
  }

  /**
   * Collects URIs into a set so assertions compare contents regardless of order.
   */
  static Set<String> set(String... pUris) { return new TreeSet<>(Arrays.asList(pUris)); }

  /**
   * Gives the VersionManagerURI form that assetInProject and revertAsset take.
   */
  static VersionManagerURI vmUri(RepositoryItem pItem) { return VersionManagerURI.getURI(uri(pItem), VM); }

  /**
   * Reloads the project so the entry reflects what is stored; an empty history would make get
   * throw an index exception.
   */
  static History lastHistory(Project pProject) throws Exception {
    List history = PROJECTS.findById(pProject.getId()).getHistory();
    return (History) history.get(history.size() - 1);
  }

  @Test
  public void assetsAreAddedRevertedAndDiscarded() throws Exception {
    RepositoryItem[] content = checkedInArticle();
    RepositoryItem article = content[0], image = content[1];
    Project project = project("assets");
    // Both URIs are added in one call and both must show up among the project's assets.
    project.addAsset(new String[] { uri(article), uri(image) });
    assertEquals(set(uri(article), uri(image)), uris(project.getAssets()));
    assertTrue(project.assetInProject(vmUri(article)));

    edit(project, article, "body", "changed");
    // Reverting with null drops the project's edit, so the body reads the checked-in first version
    // again, yet the asset stays in the project.
    project.revertAsset(vmUri(article), null);
    assertEquals("first", read(project, article, "body"));
    assertTrue(project.assetInProject(vmUri(article)));

    // Discarding, unlike reverting, removes the asset from the project entirely.
    project.discardAsset(new String[] { uri(image) });
    assertEquals(set(uri(article)), uris(project.getAssets()));
    assertFalse(project.assetInProject(vmUri(image)));

    String unknown = "vm:/VersionManagerService/repository/ContentRepository/image/no-such-image";
    try {
      // An array with one valid and one unknown URI must fail as a whole, and the final check
      // shows the image wasn't added; likewise discarding the article together with the image,
      // which is no longer in the project, must fail without discarding the article.
      project.addAsset(new String[] { uri(image), unknown });
      fail("an unknown asset was added");
    }
    catch (InvalidAssetException expected) {
    }
    try {
      project.discardAsset(new String[] { uri(article), uri(image) });
      fail("an asset not in the project was discarded");
    }
    catch (InvalidAssetException expected) {
    }
    assertEquals(set(uri(article)), uris(project.getAssets()));
  }

  @Test
  public void checkInRecordsHistoryAndASnapshotForEachTargetDeployedTo() throws Exception {
    Project project = project("checkin");
    RepositoryItem image = add(project, "image", null);
    // Marking the project deployed to production before check-in is what gives it a deployment
    // snapshot for that target.
    project.approveDeployment(PRODUCTION);
    project.updateDeploymentStatuses(PRODUCTION.getID(), Constants.DEPLOYED_TO_TARGET);
    project.checkin("admin", "ready");

    Workspace workspace = workspace(project);
    // After check-in project and workspace agree: both checked in, neither locked, the project not
    // editable, and the project's check-in date equals the workspace's check-in time in
    // milliseconds; the image moves from getAssets to getCheckedInAssets.
    assertTrue(project.isCheckedIn() && workspace.isCheckedIn());
    assertFalse(project.isEditable() || project.isLocked() || workspace.isLocked());
    assertEquals(workspace.getCheckInTime(), project.getCheckinDate().getTime());
    assertEquals("checkin", lastHistory(project).getAction());
    assertEquals("ready", lastHistory(project).getDescription());
    assertEquals(set(uri(image)), uris(project.getCheckedInAssets()));
    assertTrue(project.getAssets().isEmpty());

    // The snapshot id stored under production must name an existing snapshot and lead back to this
    // project, and no transaction may remain open on the thread.
    String snapshot = (String) project.getDeploymentSnapshots().get(PRODUCTION.getID());
    assertNotNull(VM.getSnapshotByID(snapshot));
    assertEquals(project.getId(), PROJECTS.findByDeploymentSnapshot(PRODUCTION.getID(), snapshot).getId());
    assertNull(TM.getTransaction());
  }

  @Test
  public void aProjectBehindTheCheckedInVersionsIsNotCheckedIn() throws Exception {
    RepositoryItem article = checkedInArticle()[0];
    Project first = project("first"), late = project("late");
    first.addAsset(new String[] { uri(article) });
    late.addAsset(new String[] { uri(article) });
    // Both projects start from the same checked-in version, so both are up to date until the first
    // one checks in its edit.
    edit(first, article, "body", "by the first");
    assertTrue(first.assetsUpToDate() && late.assetsUpToDate());
    first.checkin("admin", "first");

    assertFalse(late.assetsUpToDate());
    // The late project's check-in must fail with VersionConflictException and leave everything as
    // it was: not checked in, still editable, no checkin history entry (the last one is still
    // create), and no open transaction.
    try {
      late.checkin("admin", "late");
      fail("an out-of-date project was checked in");
    }
    catch (VersionConflictException expected) {
    }
    assertFalse(late.isCheckedIn() || workspace(late).isCheckedIn());
    assertTrue(late.isEditable() && workspace(late).isEditable());
    assertEquals("create", lastHistory(late).getAction());
    assertNull(TM.getTransaction());
  }

  @Test
  public void historyEntriesAreAddedToTheProject() throws Exception {
    Project project = project("history");
    // addHistory returns the stored entry; the project's history then holds two entries, the
    // create entry and this one.
    History note = project.addHistory("comment", "workflow", "a note", Arrays.asList("x"));
    History last = lastHistory(project);
    assertEquals(note.getId(), last.getId());
    assertEquals("a note", last.getDescription());
    assertEquals(Arrays.asList("x"), last.getActionParams());
    assertEquals(2, PROJECTS.findById(project.getId()).getHistory().size());
  }

  @Test
  public void aCheckedInProjectRefusesChanges() throws Exception {
    Project project = project("closed");
    RepositoryItem image = add(project, "image", null);
    project.checkin("admin", "done");
    // A checked-in project refuses asset changes with EJBException and lock, reopen and revert
    // requests with PublishingException, and its state is unchanged after all of them.
    try {
      project.discardAsset(new String[] { uri(image) });
      fail("an asset of a checked in project was discarded");
    }
    catch (EJBException expected) {
    }
    try {
      project.addAsset(new String[] { uri(checkedInArticle()[0]) });
      fail("an asset was added to a checked in project");
    }
    catch (EJBException expected) {
    }
    assertEquals(set(uri(image)), uris(project.getCheckedInAssets()));
    try {
      project.acquireAssetLocks();
      fail("a checked in project locked its assets");
    }
    catch (PublishingException expected) {
    }
    try {
      project.reopen();
      fail("a checked in project was reopened");
    }
    catch (PublishingException expected) {
    }
    try {
      project.revertDeployment(PRODUCTION, "admin", later());
      fail("the deployment of a checked in project was reverted");
    }
    catch (PublishingException expected) {
    }
    assertTrue(project.isCheckedIn());
    assertFalse(project.isEditable() || project.isLocked());
  }

  @Test
  public void crossProjectDeleteDependenciesAreFoundBothWays() throws Exception {
    RepositoryItem[] content = checkedInArticle();
    RepositoryItem article = content[0], image = content[1];
    Project deleting = project("deleting"), referencing = project("referencing"), holding = project("holding");
    // The image is removed inside the deleting project, referencing holds the article that refers
    // to it, and holding has both.
    in(deleting, () -> { CONTENT.removeItem(image.getRepositoryId(), "image"); return null; });
    referencing.addAsset(new String[] { uri(article) });
    holding.addAsset(new String[] { uri(article), uri(image) });

    // Of the three candidates only one reference is found; it names the deleting project and the
    // image version as referenced, and the referencing project and the article version as
    // referencing.
    Collection found = deleting.findCrossProjectDeleteDependencies(Arrays.asList(deleting, referencing, holding));
    assertEquals(1, found.size());
    VirtualCrossProjectReference reference = (VirtualCrossProjectReference) found.iterator().next();
    assertEquals(deleting.getId(), reference.getReferencedProject().getId());
    assertEquals(uri(image), reference.getReferencedVersion().getAsset().getURI().toString());
    assertEquals(referencing.getId(), reference.getReferencingProject().getId());
    assertEquals(uri(article), reference.getReferencingVersion().getAsset().getURI().toString());

    // Searching from the referencing side against the deleting project finds an equal collection.
    assertEquals(found, referencing.findCrossProjectDeleteDependencies(Collections.singleton(deleting)));
  }

  @Test
  public void cloneCopiesTheAssetsOfTheSourceProject() throws Exception {
    Project source = project("source");
    RepositoryItem image = add(source, "image", null);
    RepositoryItem article = checkedInArticle()[0];
    source.addAsset(new String[] { uri(article) });
    edit(source, article, "body", "by the source");
    source.checkin("admin", "source");

    Project clone = project("clone");
    // The source is checked in before cloning; the clone gets both its assets, and reading the
    // article in the clone shows the source's body text.
    clone.cloneAssets(source);
    assertEquals(set(uri(article), uri(image)), uris(clone.getAssets()));
    assertEquals("by the source", read(clone, article, "body"));
  }
}
