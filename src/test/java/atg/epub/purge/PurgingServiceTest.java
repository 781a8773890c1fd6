/*
 * Runs the started PurgingService end to end over file assets made through real projects.
 * newProject starts a process on the global workflow, checkIn edits an asset inside the project's
 * workspace and checks it in, and finish completes the project and marks it deployed; twoVersions
 * chains these into one asset with an old, purgeable version. Tests take a cutoff after that
 * setup, flag a newer snapshot on the targets, and call purge as a dry run or a real one. The
 * static components are resolved once and shared. Tests that change the publishing configuration,
 * topology or target settings restore them in finally, and @After rolls back any open transaction.
 */
package atg.epub.purge;

import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.adapter.version.VersionRepository;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.purge.test.DelayingPurgeEventListener;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepositoryItem;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The version purge as the program runs it: the started PurgingService with the shipped
 * prevalidations and listeners, over projects and file assets made as authors make them.
 */
public class PurgingServiceTest {
  static TransactionManager sTm;
  static VersionRepository sFiles;
  static VersionManager sVm;
  static PurgingService sPurge;
  static PublishingConfiguration sConfig;
  static DeploymentServer sServer;

  @BeforeClass
  public static void start() {
    sTm = (TransactionManager) TestPlatform.resolve("/atg/dynamo/transaction/TransactionManager");
    sFiles = (VersionRepository) TestPlatform.resolve("/atg/epub/file/PublishingFileRepository");
    sVm = (VersionManager) TestPlatform.resolve("/atg/epub/version/VersionManagerService");
    sPurge = (PurgingService) TestPlatform.resolve("/atg/epub/purge/PurgingService");
    sServer = (DeploymentServer) TestPlatform.resolve("/atg/epub/DeploymentServer");
    sConfig = PublishingConfiguration.getPublishingConfiguration();
  }

  /** A test that failed inside a transaction leaves none behind for the next. */
  @After
  public void endTransaction() throws Exception {
    // Without this, a transaction left by a failed assertion would make the next begin() fail.
    if (sTm.getTransaction() != null) sTm.rollback();
  }

  static Target target() {
    // The first target the server reports; callers re-read it after the topology is reinitialized.
    return sServer.getTargets()[0];
  }

  static Project newProject(String pName) throws Exception {
    // The bean is built outside the transaction; only its persistence runs inside it.
    Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(pName);
    sTm.begin();
    try {
      // The project is read before finally commits the transaction.
      return ProjectConstants.getPersistentHomes().getProcessHome().initializeProcessWithGlobalWorkflow(bean, null).getProject();
    } finally {
      sTm.commit();
    }
  }

  /** Adds (pId null) or changes a file asset in the project and checks the project in. */
  static String checkIn(Project pProject, String pId, String pName, String pContent) throws Exception {
    // Pushing the workspace makes the repository edits land in this project; it is popped before
    // the check-in, which runs in its own transaction.
    WorkingContext.pushDevelopmentLine(sVm.getWorkspaceByName(pProject.getWorkspace()));
    String id;
    try {
      sTm.begin();
      // A null id creates a new item and adds it below; otherwise the existing item is loaded for
      // update, and no add is needed.
      MutableRepositoryItem f = pId == null ? sFiles.createItem("fileAsset") : sFiles.getItemForUpdate(pId, "fileAsset");
      f.setPropertyValue("filename", pName);
      f.setPropertyValue("content", pContent);
      if (pId == null) sFiles.addItem(f);
      id = f.getRepositoryId();
      sTm.commit();
    } finally {
      WorkingContext.popDevelopmentLine();
    }
    sTm.begin();
    pProject.checkin("admin", pName);
    sTm.commit();
    return id;
  }

  /** Completes the project and its process, and records it deployed to every target. */
  static void finish(Project pProject) throws Exception {
    sTm.begin();
    pProject.complete(false);
    ProjectConstants.getPersistentHomes().getProcessHome().findProcessByProjectId(pProject.getId()).complete();
    Map statuses = new HashMap();
    // Every target id gets the same status value, so the project counts as deployed to all of
    // them.
    for (Target t : sServer.getTargets()) statuses.put(t.getID(), "3");
    pProject.setDeploymentStatuses(statuses);
    sTm.commit();
  }

  /** A file asset with two versions checked in by two finished projects: the first is purgeable. */
  static Asset twoVersions(String pName) throws Exception {
    Project first = newProject(pName + "-1"), second = newProject(pName + "-2");
    String id = checkIn(first, null, pName, "one");
    checkIn(second, id, pName, "two");
    finish(first);
    finish(second);
    // Looked up after both projects finish, so the asset lists both versions.
    return sVm.findAsset(sFiles, "fileAsset", id);
  }

  static PurgeResultSummary purge(long pCutoff, boolean pDryRun) {
    // The criteria carry only the cutoff in milliseconds; pDryRun decides whether anything is
    // removed.
    return sPurge.execute(sPurge.createPurgeCriteria(pCutoff), pDryRun);
  }

  /** The errors of the prevalidation of that class in the summary. */
  static Collection<String> errors(PurgeResultSummary pSummary, Class pPrevalidation) {
    // Matches the exact class, so a subclass of the prevalidation is not found; a missing one
    // fails the test.
    for (PrevalidationResult r : pSummary.getPrevalidationResults())
      if (r.getValidation().getClass() == pPrevalidation) return r.getErrors(Locale.getDefault());
    throw new AssertionError("no " + pPrevalidation.getSimpleName());
  }

  static List<String> failures(PurgeResultSummary pSummary) {
    List<String> failed = new ArrayList<>();
    for (PrevalidationResult r : pSummary.getPrevalidationResults())
      if (!r.wasSuccess()) failed.add(r.toString());
    return failed;
  }

  /** Has every target's agents report a snapshot taken now as deployed: healthy targets. */
  static Snapshot deployNewSnapshot(String pName) throws Exception {
    // The short sleep keeps the snapshot's creation time strictly after a cutoff taken just before
    // the call.
    Thread.sleep(5);
    Snapshot s = sVm.createSnapshot(pName);
    // Each target's agents record the snapshot id as deployed, which the target checks read.
    for (Target t : sServer.getTargets()) t.flagAgents(s.getID());
    return s;
  }

  static File mirrored(Asset pAsset, int pVersion) throws Exception {
    WorkingContext.pushDevelopmentLine(sVm.getMainBranch());
    try {
      // On the main branch a versioned item is addressed as itemId:version, and its content
      // property is the mirrored file on disk.
      return (File) sFiles.getItem(pAsset.getItemId() + ":" + pVersion, "fileAsset").getPropertyValue("content");
    } finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  static int version(Asset pAsset, int pIndex) {
    // Index 0 is the older version while both exist, and the survivor once the old one is purged.
    return ((AssetVersion) pAsset.getVersions().get(pIndex)).getVersionNumber();
  }

  //-------------------------------------

  @Test
  public void purgesTheOldVersionsWhenEveryCheckPasses() throws Exception {
    String n = "purge" + System.nanoTime();
    Asset asset = twoVersions(n);
    int old = version(asset, 0);
    File oldFile = mirrored(asset, old);
    assertTrue(oldFile.isFile());
    // Taken after both projects finish, so the first version is older than the cutoff.
    long cutoff = System.currentTimeMillis();
    deployNewSnapshot(n);

    PurgeResultSummary dry = purge(cutoff, true);
    assertTrue(failures(dry).toString(), dry.wasValidationsSuccessful());
    assertTrue(dry.wasDryRun());
    // At least one, not exactly one, because assets left by other tests may also qualify.
    assertTrue(dry.getVersionPurgeSummary().getCountOfPurgedFileAssetVersions() >= 1);
    // A dry run counts what it would purge but keeps both versions.
    assertEquals(2, asset.getVersions().size());

    List<Integer> states = new ArrayList<>();
    // Records each event state in order; removed in finally so later purges don't report to it.
    PurgeEventListener recorder = e -> states.add(e.getState());
    sPurge.addPurgeEventListener(recorder);
    PurgeResultSummary done;
    try {
      done = purge(cutoff, false);
    } finally {
      sPurge.removePurgeEventListener(recorder);
    }
    assertTrue(failures(done).toString(), done.wasValidationsSuccessful());
    assertEquals(Arrays.asList(PurgeEvent.START_STATE, PurgeEvent.PRE_COMMIT_STATE, PurgeEvent.END_STATE_SUCCESS), states);
    assertEquals(1, asset.getVersions().size());
    // Purging the old version also deletes its mirrored file, while the current version's file
    // stays.
    assertFalse(oldFile.exists());
    assertTrue(mirrored(asset, version(asset, 0)).isFile());
  }

  /** A purge that must refuse: the prevalidation's errors, and nothing purged. */
  static Collection<String> refused(long pCutoff, Asset pAsset, Class pPrevalidation) {
    // A real run, not a dry one, so the assertions below prove nothing was removed despite the
    // attempt.
    PurgeResultSummary summary = purge(pCutoff, false);
    assertFalse(summary.wasValidationsSuccessful());
    assertEquals(0, summary.getVersionPurgeSummary().getCountOfPurgedAssetVersions());
    assertEquals(2, pAsset.getVersions().size());
    return errors(summary, pPrevalidation);
  }

  static GSARepository reporting(String pDatabase) {
    // A stub that only reports a database name and path, enough for the database check to read.
    return new GSARepository() {
      public String getDatabaseName() { return pDatabase; }
      public String getAbsoluteName() { return "/test/" + pDatabase; }
    };
  }

  @Test
  public void refusesWithEachCheckError() throws Exception {
    String n = "refuse" + System.nanoTime();
    Asset asset = twoVersions(n);
    // Checked in but never finished: this open project is what the process checks trip on.
    Project open = newProject(n + "-open");
    checkIn(open, null, n + "-open", "open");
    // before is created ahead of the cutoff and after behind it, for the snapshot-date checks
    // further down.
    Snapshot before = deployNewSnapshot(n + "-before");
    long cutoff = System.currentTimeMillis();
    Snapshot after = deployNewSnapshot(n + "-after");
    Target target = target();

    // every project checked in before the cutoff must be complete (the given SQL's two cases)
    String process = ProjectConstants.getPersistentHomes().getProcessHome().findProcessByProjectId(open.getId()).getId();
    assertTrue(refused(cutoff, asset, IncompleteProcessesPrevalidation.class).toString().contains(n + "-open(id: " + process + ")"));
    // Completing the project alone still leaves its process open, so the error still names the
    // process id.
    sTm.begin();
    open.complete(false);
    sTm.commit();
    assertTrue(refused(cutoff, asset, IncompleteProcessesPrevalidation.class).toString().contains(process));

    // the repositories' databases
    atg.repository.Repository publishing = sConfig.getPublishingRepository();
    for (String db : new String[] { "MySQL", "SOLID" }) {
      sConfig.setPublishingRepository(reporting(db));
      try {
        // SOLID is expected to be shown as Solid, while MySQL keeps its spelling.
        assertEquals("[The repository /test/" + db + " uses a " + (db.equals("SOLID") ? "Solid" : "MySQL")
                     + " database, which the purge does not support.]",
                     refused(cutoff, asset, DBSupportPrevalidation.class).toString());
      } finally {
        sConfig.setPublishingRepository(publishing);
      }
    }

    // a deployment server, with its topology up to date
    sConfig.setDeploymentServer(null);
    try {
      // With no server, each of these six checks reports the same single message instead of its
      // own.
      for (Class c : new Class[] { DeploymentServerPrevalidation.class, DeploymentRunningPrevalidation.class,
                                   CheckedInUnDeployedProcessesPrevalidation.class, ScheduledDeploymentsPrevalidation.class,
                                   TargetsHealthyPrevalidation.class, TargetSnapshotDatePrevalidation.class })
        assertEquals(c.getSimpleName(), "[No deployment server is available.]", refused(cutoff, asset, c).toString());
    } finally {
      sConfig.setDeploymentServer(sServer);
    }
    // Exporting the topology and importing it back leaves it marked out of date, as the next
    // assertion expects.
    ByteArrayOutputStream topology = new ByteArrayOutputStream();
    sServer.getTopologyManager().exportTopology(topology);
    sServer.getTopologyManager().importTopology(new ByteArrayInputStream(topology.toByteArray()));
    try {
      assertEquals("[The deployment topology is out of date.]",
                   refused(cutoff, asset, DeploymentServerPrevalidation.class).toString());
    } finally {
      // Reinitializing brings the topology back up to date for the remaining checks.
      sServer.getTopologyManager().reinitializeTopology();
    }
    // Re-read because the topology was reinitialized.
    target = target();

    // no scheduled deployment of a project checked in before the cutoff, no running deployment
    Calendar later = Calendar.getInstance();
    // Scheduled a year ahead, so the deployment stays queued while the checks run.
    later.add(Calendar.YEAR, 1);
    Deployment scheduled = target.deployProjects(new String[] { open.getId() }, false, later, "admin");
    try {
      assertEquals("[Scheduled deployments hold projects checked in before the cutoff.]",
                   refused(cutoff, asset, ScheduledDeploymentsPrevalidation.class).toString());
      // Making the queued deployment current on the target makes it count as running.
      sServer.getDeploymentQueueManager().setCurrent(target.getID(), scheduled);
      try {
        assertEquals("[A deployment is running on the target " + target.getName() + ".]",
                     refused(cutoff, asset, DeploymentRunningPrevalidation.class).toString());
      } finally {
        sServer.getDeploymentQueueManager().setCurrent(target.getID(), null);
      }
    } finally {
      // The scheduled deployment is deleted even if an assertion failed.
      scheduled.delete("admin");
    }

    // every project checked in before the cutoff deployed to every initialized target
    String initial = target.getInitialSnapshotName();
    sTm.begin();
    // With the after snapshot as the target's initial snapshot, the undeployed open project is
    // reported; the original name comes back in finally.
    target.setInitialSnapshotName(after.getName());
    sTm.commit();
    try {
      assertTrue(refused(cutoff, asset, CheckedInUnDeployedProcessesPrevalidation.class).toString()
                 .contains(n + "-open(id: " + open.getId() + ")"));
    } finally {
      sTm.begin();
      target.setInitialSnapshotName(initial);
      sTm.commit();
    }

    // the targets: a deployed snapshot the version manager knows, taken after the cutoff
    target.flagAgents("no-such-snapshot");
    assertEquals("[The target " + target.getName() + " has no valid deployed snapshot.]",
                 refused(cutoff, asset, TargetsHealthyPrevalidation.class).toString());
    // The before snapshot is older than the cutoff, which the date check refuses.
    target.flagAgents(before.getID());
    assertTrue(refused(cutoff, asset, TargetSnapshotDatePrevalidation.class).toString()
               .startsWith("[The snapshot deployed to the target " + target.getName() + " was created "));
    // With a snapshot after the cutoff, and the open project's process completed and the project
    // finished, every check should pass.
    target.flagAgents(after.getID());
    sTm.begin();
    ProjectConstants.getPersistentHomes().getProcessHome().findProcessByProjectId(open.getId()).complete();
    sTm.commit();
    finish(open);
    // Two dry runs: one supplies the failure text, the other the result being asserted.
    assertTrue(failures(purge(cutoff, true)).toString(), purge(cutoff, true).wasValidationsSuccessful());
  }

  /**
   * A listener may stop a purge at its start or before its commit (then rolled back); either way
   * the end is told as a failure. The shipped delaying listener holds the purge before its commit.
   */
  @Test
  public void listenersInterruptOrDelayThePurge() throws Exception {
    String n = "interrupt" + System.nanoTime();
    Asset asset = twoVersions(n);
    File oldFile = mirrored(asset, version(asset, 0));
    long cutoff = System.currentTimeMillis();
    deployNewSnapshot(n);
    // The shipped listener, already registered on the service, as the next assertion checks.
    DelayingPurgeEventListener delaying =
      (DelayingPurgeEventListener) TestPlatform.resolve("/atg/epub/purge/test/DelayingPurgeEventListener");
    assertTrue(Arrays.asList(sPurge.getPurgeEventListeners()).contains(delaying));

    // PRE_COMMIT_STATE is tried first, then START_STATE.
    for (int state : new int[] { PurgeEvent.PRE_COMMIT_STATE, PurgeEvent.START_STATE }) {
      List<Integer> states = new ArrayList<>();
      PurgeEventListener interrupter = e -> {
        states.add(e.getState());
        // Interrupts only at the state under test; every other event is just recorded.
        if (e.getState() == state) e.interrupt("test", "stop at " + state);
      };
      sPurge.addPurgeEventListener(interrupter);
      // With a delay of 1, a run that reaches the pre-commit step takes at least 1000 ms, as
      // asserted below.
      delaying.setDelay(1);
      long began = System.currentTimeMillis();
      try {
        purge(cutoff, false);
        fail("not interrupted");
      } catch (InterruptException e) {
        assertEquals("stop at " + state, e.getEvent().getInterruptReason());
      } finally {
        // Reset in finally so the other runs are not held.
        delaying.setDelay(0);
        sPurge.removePurgeEventListener(interrupter);
      }
      long took = System.currentTimeMillis() - began;
      // Stopped before commit: all three states are seen, the delay has elapsed, and the end is a
      // failure.
      if (state == PurgeEvent.PRE_COMMIT_STATE) {
        assertEquals(Arrays.asList(PurgeEvent.START_STATE, PurgeEvent.PRE_COMMIT_STATE, PurgeEvent.END_STATE_FAILURE), states);
        assertTrue("took " + took, took >= 1000);
      } else {
        // Stopped at start: the pre-commit step never runs, so the delay is never reached.
        assertEquals(Arrays.asList(PurgeEvent.START_STATE, PurgeEvent.END_STATE_FAILURE), states);
        assertTrue("took " + took, took < 1000);
      }
      // Either way nothing is purged and the old file stays.
      assertEquals(2, asset.getVersions().size());
      assertTrue(oldFile.isFile());
    }
  }

  /** The summary report generator makes a dry-run summary; it refuses to run without an age. */
  @Test
  public void summaryReportIsADryRun() throws Exception {
    String n = "summary" + System.nanoTime();
    Asset asset = twoVersions(n);
    // The generator runs with an age of 0; the first run yields a dry-run summary.
    SummaryReportGeneratorRunnable generator = new SummaryReportGeneratorRunnable(sPurge, 0);
    generator.run();
    assertNull(String.valueOf(generator.getLastExecutionError()), generator.getLastExecutionError());
    PurgeResultSummary summary = generator.getLastSummary();
    assertTrue(summary.wasDryRun());
    assertTrue(summary.getVersionPurgeSummary().getCountOfPurgedAssetVersions() >= 1);
    assertEquals(2, asset.getVersions().size());
    // The second run records an IllegalArgumentException and keeps the earlier summary.
    generator.run();
    assertTrue(generator.getLastExecutionError() instanceof IllegalArgumentException);
    assertSame(summary, generator.getLastSummary());
  }
}
