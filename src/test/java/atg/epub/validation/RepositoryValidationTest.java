/*
 * Builds three in-memory H2 repositories once for the class: publishing, version lines and
 * versioned content. A version manager is wired over the last two, and each repository is seeded
 * with the faults set up below. The test repositories replace the shared publishing
 * configuration's own until the class ends. Single-pass validators go through run(); row
 * validators go through runOverArticles(), which calls initialize, then execute once per row, then
 * resetService. Both read what a proxy ErrorHandler collects. Tests that repoint the version
 * manager or the configuration put them back in finally blocks.
 */
package atg.epub.validation;

import static org.junit.Assert.*;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSARepository;
import atg.adapter.gsa.Table;
import atg.adapter.version.VersionRepository;
import atg.epub.PublishingConfiguration;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.versionmanager.Branch;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The repository validators, run as a validation caller runs them: the whole-repository ones once,
 * the row-by-row ones over each row of a versioned table (H2), each reporting to the caller's
 * ErrorHandler. They check the publishing configuration's repositories, which here are repositories
 * of this test, seeded with one fault per check.
 */
public class RepositoryValidationTest {
  /**
   * The shared configuration whose repository and version manager are swapped; the next two fields
   * keep the originals for restore().
   */
  static PublishingConfiguration sConfig;
  static Repository sShippedPublishing;
  static VersionManager sShippedVersionManager;
  /**
   * sPublishing holds projects; sLines holds the version manager's branches, snapshots and
   * workspaces.
   */
  static GSARepository sPublishing, sLines;
  /**
   * The versioned content repository, which versions article and image and is managed by sVm.
   */
  static VersionRepository sContent;
  static VersionManager sVm;
  /**
   * The workspace the seed content is checked in from; projects naming checked-in point at it.
   */
  static Workspace sCheckedIn;

  static GSARepository repository(GSARepository pRepository, String pName, String pDefinition) throws Exception {
    pRepository.setRepositoryName(pName);
    pRepository.setDefinitionFiles(new String[] { pDefinition });
    // The nanoTime suffix gives each call its own database, and DB_CLOSE_DELAY=-1 keeps it open
    // after its last connection closes, so seeded rows survive between connections.
    pRepository.setJdbcURL("jdbc:h2:mem:" + pName + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
    // Every table gets the val_ prefix, which is why the SQL below names val_article.
    pRepository.setTablePrefix("val_");
    return pRepository;
  }

  @BeforeClass
  public static void seed() throws Exception {
    TestPlatform.start();
    sConfig = PublishingConfiguration.getPublishingConfiguration();
    sShippedPublishing = sConfig.getPublishingRepository();
    sShippedVersionManager = sConfig.getVersionManager();
    sPublishing = repository(new GSARepository(), "ValidationPublishing", "/atg/epub/publishingRepository.xml");
    sPublishing.doStartService();
    sLines = repository(new GSARepository(), "ValidationLines", "/atg/epub/version/versionManagerRepository.xml");
    sLines.doStartService();
    sVm = new VersionManager();
    sVm.setRepository(sLines);
    // The content repository gets its manager and versioned types before it starts; the manager is
    // told about it and started last.
    sContent = (VersionRepository) repository(new VersionRepository(), "ValidationContent", "/atg/epub/version/contentRepository.xml");
    sContent.setVersionTypeNames(new String[] { "article", "image" });
    sContent.setVersionManager(sVm);
    sContent.doStartService();
    sVm.setVersionedRepositories(new VersionRepository[] { sContent });
    sVm.doStartService();

    // content: an image and articles showing it, checked in on the main branch
    sCheckedIn = sVm.createWorkspace("checked-in");
    // Items added while the workspace is pushed go into it; popping in finally keeps the
    // development line stack balanced even when an add throws.
    WorkingContext.pushDevelopmentLine(sCheckedIn);
    try {
      MutableRepositoryItem image = sContent.createItem("img", "image");
      sContent.addItem(image);
      // Each id names the fault its row gets below, and good is left intact.
      for (String id : new String[] { "good", "no-workspace", "no-branch", "no-predecessor", "no-image" }) {
        MutableRepositoryItem article = sContent.createItem(id, "article");
        article.setPropertyValue("image", image);
        sContent.addItem(article);
      }
    } finally {
      WorkingContext.popDevelopmentLine();
    }
    // After the check-in the rows are checked-in versions, and the JDBC updates below alter them
    // directly.
    sCheckedIn.checkInAll("admin", "content");
    Workspace editing = sVm.createWorkspace("editing");
    try (Connection c = sContent.getConnection(); Statement s = c.createStatement()) {
      // Each update plants one dangling reference: an unknown workspace, an unknown branch,
      // predecessor version 99, and an image id with no image.
      s.executeUpdate("update val_article set workspace_id = 'nosuch' where article_id = 'no-workspace'");
      s.executeUpdate("update val_article set branch_id = 'nosuch' where article_id = 'no-branch'");
      s.executeUpdate("update val_article set pred_version = 99 where article_id = 'no-predecessor'");
      s.executeUpdate("update val_article set image = 'img-gone' where article_id = 'no-image'");
    }

    // projects: one sound, the others with a fault each
    project("sound", "checked-in", true, false, true);
    project("unnamed", null, false, true, false);
    project("lost", "nosuch", false, true, false);
    project("unaware", "checked-in", false, false, true);
    project("open", "editing", true, true, false);

    // lines: a snapshot without parent, a branch of a branch
    sVm.createSnapshot("taken");
    // A snapshot item added straight to the repository with no parent branch, unlike the one
    // createSnapshot made.
    MutableRepositoryItem orphan = sLines.createItem("orphan", "snapshot");
    orphan.setPropertyValue("name", "orphan");
    sLines.addItem(orphan);
    Branch b1 = sVm.createBranch("b1", null);
    // b2 is branched from b1 rather than from the main branch.
    sVm.createBranch("b2", b1);

    // From here on the validators read the test repositories through the configuration.
    sConfig.setPublishingRepository(sPublishing);
    sConfig.setVersionManager(sVm);
  }

  static void project(String pName, String pWorkspace, boolean pCheckedIn, boolean pEditable, boolean pDated) throws Exception {
    MutableRepositoryItem p = sPublishing.createItem(pName, "project");
    p.setPropertyValue("displayName", pName);
    p.setPropertyValue("workspace", pWorkspace);
    p.setPropertyValue("checkedIn", pCheckedIn);
    p.setPropertyValue("editable", pEditable);
    p.setPropertyValue("checkinDate", pDated ? new Timestamp(System.currentTimeMillis()) : null);
    sPublishing.addItem(p);
  }

  @AfterClass
  public static void restore() {
    // Puts the shipped repository and version manager back for whatever runs after this class.
    sConfig.setPublishingRepository(sShippedPublishing);
    sConfig.setVersionManager(sShippedVersionManager);
  }

  /** The caller's handler: keeps the errors added and the errors logged. */
  static class Handler {
    /**
     * mErrors gets the message of each addError, and mLogged the last argument of each logError.
     */
    final List<String> mErrors = new ArrayList<>(), mLogged = new ArrayList<>();
    /**
     * A dynamic proxy implements ErrorHandler without writing out its other methods.
     */
    final ErrorHandler mHandler = (ErrorHandler) Proxy.newProxyInstance(
      ErrorHandler.class.getClassLoader(), new Class[] { ErrorHandler.class }, (proxy, m, a) -> {
        switch (m.getName()) {
        // A two-argument addError is read at index 0 and any other form at index 1.
        case "addError": mErrors.add((String) a[a.length == 2 ? 0 : 1]); return null;
        case "logError": mLogged.add(String.valueOf(a[a.length - 1])); return null;
        // isLoggingError answers true, so callers that check it go on to logError.
        case "isLoggingError": return true;
        // Other methods answer false when they return boolean and null otherwise, since a proxy
        // returning null for a primitive return type throws.
        default: return m.getReturnType() == boolean.class ? Boolean.FALSE : null;
        }
      });
  }

  static List<String> run(SingletonValidationService pService) {
    Handler h = new Handler();
    // A single-pass validator reports everything through the handler during one execute call.
    pService.execute(h.mHandler);
    return h.mErrors;
  }

  /** Runs the service over every row of the article table, on pConnection; null when it cannot start. */
  static Handler runOverArticles(IterativeValidationService pService, Connection pConnection) throws Exception {
    Handler h = new Handler();
    // When initialize answers false, the handler comes back holding whatever initialize added, and
    // no row is read.
    if (!pService.initialize(h.mHandler)) return h;
    // The table comes from the item descriptor, so the query below uses the repository's own table
    // name.
    Table table = ((GSAItemDescriptor) sContent.getItemDescriptor("article")).getPrimaryTable();
    try (Statement s = pConnection.createStatement();
         ResultSet rows = s.executeQuery("select * from " + table.getName() + " order by article_id")) {
      while (rows.next()) pService.execute(rows, table, pConnection, h.mHandler);
    }
    // resetService runs once after the last row, ending the initialize and execute cycle.
    pService.resetService();
    return h;
  }

  @Test
  public void projectSnapshotAndBranchValidatorsReportEachFault() throws Exception {
    // Project errors come in the order lost, open, unaware, unnamed; sound gives none, and open
    // gives three, one per fault.
    assertEquals(Arrays.asList(
      "The workspace nosuch of the project lost (id: lost) does not exist.",
      "The project open(id: open) and its workspace editing(id: " + workspaceId("editing") + ") disagree on whether it is checked in.",
      "The project open(id: open) is checked in but still editable.",
      "The checked-in project open (id: open) has no check-in date.",
      "The project unaware(id: unaware) and its workspace checked-in(id: " + workspaceId("checked-in") + ") disagree on whether it is checked in.",
      "The project unnamed (id: unnamed) names no workspace."),
      run(new ProjectValidator()));
    // taken has a parent branch, so only orphan is reported.
    assertEquals(Arrays.asList("The snapshot orphan(id: orphan) has no parent branch."), run(new SnapshotValidator()));
    Branch b1 = sVm.getBranchByName("b1"), b2 = sVm.getBranchByName("b2");
    assertEquals(Arrays.asList("The parent b1(id: " + b1.getID() + ") of the branch b2(id: " + b2.getID() + ") is not the main branch."),
                 run(new BranchValidator()));
    // A branch item added directly with no parent gives the repository a second main branch
    // candidate.
    MutableRepositoryItem stray = sLines.createItem("stray", "branch");
    stray.setPropertyValue("name", "stray");
    sLines.addItem(stray);
    try {
      // Reads the second message, the one about the main branches, rather than the first.
      assertEquals("There must be exactly one main branch; found: main(id: " + sVm.getMainBranch().getID() + "), stray(id: stray)",
                   run(new BranchValidator()).get(1));
    } finally {
      // Removing stray in finally leaves a single main branch for the other tests.
      sLines.removeItem("stray", "branch");
    }
  }

  /** A connection that reads "select unique" as Oracle does (select distinct); H2 knows no such form. */
  static Connection readingSelectUnique(Connection pConnection) {
    // Rewrites only single-argument prepareStatement calls whose SQL starts with select unique;
    // for example, select unique image_id from t becomes select distinct image_id from t.
    return (Connection) Proxy.newProxyInstance(Connection.class.getClassLoader(), new Class[] { Connection.class }, (proxy, m, a) -> {
      if (m.getName().equals("prepareStatement") && a.length == 1 && ((String) a[0]).startsWith("select unique "))
        a = new Object[] { "select distinct " + ((String) a[0]).substring("select unique ".length()) };
      try {
        return m.invoke(pConnection, a);
      } catch (java.lang.reflect.InvocationTargetException e) {
        // Unwraps the reflection wrapper, so callers see the exception the real connection threw,
        // such as an SQLException.
        throw e.getCause();
      }
    });
  }

  @Test
  public void assetValidatorsReportEachFaultyRow() throws Exception {
    try (Connection c = sContent.getConnection()) {
      c.setAutoCommit(false);
      Handler metadata = runOverArticles(new AssetMetadataValidator(), c);
      // Errors follow the query's article_id order; good and no-image have sound version metadata.
      assertEquals(Arrays.asList(
        "The item no-branch of type article in the table val_article names a branch that does not exist.",
        "The item no-predecessor of type article in the table val_article names a predecessor version that does not exist.",
        "The item no-workspace of type article in the table val_article names a workspace that does not exist."),
        metadata.mErrors);

      // a result set without the version columns
      Handler narrow = new Handler();
      AssetMetadataValidator validator = new AssetMetadataValidator();
      validator.initialize(narrow.mHandler);
      // Selecting only article_id gives a row without the workspace and branch columns, which the
      // validator reports for good.
      try (Statement s = c.createStatement(); ResultSet row = s.executeQuery("select article_id from val_article where article_id = 'good'")) {
        row.next();
        validator.execute(row, ((GSAItemDescriptor) sContent.getItemDescriptor("article")).getPrimaryTable(), c, narrow.mHandler);
      }
      assertEquals(Arrays.asList("Cannot read the workspace and branch of the item good of type article in the table val_article."),
                   narrow.mErrors);

      // H2 refuses the reference query's "select unique": nothing is reported, the refusal is logged
      Handler h2 = runOverArticles(new AssetReferenceValidator(), c);
      assertEquals(Arrays.asList(), h2.mErrors);
      // The logged text is H2's syntax error, which marks the failing position with [*].
      assertTrue(h2.mLogged.toString(), h2.mLogged.get(0).contains("Syntax error in SQL statement \"select unique [*]image_id"));

      // Through the rewriting proxy the query runs, and only no-image is reported; the logged list
      // serves as the assertion's failure message.
      Handler unique = runOverArticles(new AssetReferenceValidator(), readingSelectUnique(c));
      assertEquals(unique.mLogged.toString(), Arrays.asList(
        "The item no-image: the property image of the article refers to img-gone, which is no image."), unique.mErrors);
    }
  }

  @Test
  public void validatorsReportWhatTheyCannotRead() throws Exception {
    // A version-lines repository with no branches at all.
    GSARepository none = repository(new GSARepository(), "ValidationNone", "/atg/epub/version/versionManagerRepository.xml");
    none.doStartService();
    try (Connection c = sContent.getConnection()) {
      // Pointing the manager at the empty repository leaves no main branch.
      sVm.setRepository(none);
      assertEquals(Arrays.asList("There must be exactly one main branch; found: "), run(new BranchValidator()));
      assertEquals(Arrays.asList("There is no main branch."), runOverArticles(new AssetReferenceValidator(), c).mErrors);
      // The publishing repository has none of the version line item types, so each read fails with
      // the repository's own message.
      sVm.setRepository(sPublishing);
      assertEquals(Arrays.asList("Cannot read the branches: No item type branch in ValidationPublishing"), run(new BranchValidator()));
      assertEquals(Arrays.asList("Cannot read the snapshots: No item type snapshot in ValidationPublishing"), run(new SnapshotValidator()));
      assertEquals(Arrays.asList("Cannot read the workspaces: No item type workspace in ValidationPublishing"),
                   runOverArticles(new AssetMetadataValidator(), c).mErrors);
      // The lines repository, in turn, has no project item type.
      sConfig.setPublishingRepository(sLines);
      assertEquals(Arrays.asList("Cannot read the projects: No item type project in ValidationLines"), run(new ProjectValidator()));
    } finally {
      // Puts both settings back for the other tests, whichever assertion failed.
      sVm.setRepository(sLines);
      sConfig.setPublishingRepository(sPublishing);
    }
  }

  static String workspaceId(String pName) {
    try {
      // Wraps the checked exception so the helper can be called inside the expected message lists.
      return sVm.getWorkspaceByName(pName).getID();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
