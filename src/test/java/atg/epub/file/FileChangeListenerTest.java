/*
 * Starts the test platform once and checks the file change listener's effect through files on
 * disk. It looks at two places: the mirror under the content property's path prefix, and the copy
 * the synchronization server delivered to the file deployment receiver. inProject makes a
 * workspace the current development line and runs work in a transaction that commits or rolls
 * back. assertFile compares the mirror and the receiver at once. File names on disk end in a
 * semicolon and the item's shown version. The static fields are set once in start and shared by
 * both tests.
 */
package atg.epub.file;

import static org.junit.Assert.*;

import atg.adapter.version.RepositoryVersionItemImpl;
import atg.adapter.version.VersionRepository;
import atg.deployment.file.FileDeploymentReceiver;
import atg.epub.file.synchronization.FileSynchronizationServer;
import atg.epub.project.Process;
import atg.epub.project.ProjectConstants;
import atg.epub.pubtools.exceptions.WhackException;
import atg.epub.pubtools.service.ProjectUtils;
import atg.epub.pubtools.service.PublishingService;
import atg.epub.pubtools.service.PublishingServiceTest;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepositoryItem;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * File asset mirroring, as the program runs it: the started FileChangeListener writes, renames and
 * deletes the files of a project's file assets under the content property's path prefix when the
 * transaction commits (not when it rolls back), and the synchronization server sends each change
 * to the file deployment receiver.
 */
public class FileChangeListenerTest {
  static VersionRepository sFiles;
  static TransactionManager sTm;
  /**
   * The mirror directory for this repository, and the same relative directory under the receiver's
   * root.
   */
  static File sMirror, sReceived;
  static FileSynchronizationServer sSync;

  @BeforeClass
  public static void start() {
    TestPlatform.start();
    sFiles = (VersionRepository) TestPlatform.resolve("/atg/epub/file/PublishingFileRepository");
    sTm = (TransactionManager) TestPlatform.resolve("/atg/dynamo/transaction/TransactionManager");
    sSync = ((FileChangeListener) TestPlatform.resolve("/atg/epub/file/FileChangeListener")).getFileSynchronizationServer();
    // Both copies sit under a directory named for the repository, so one relative file name serves
    // both places.
    String root = "/" + sFiles.getRepositoryName() + "/";
    VersionFilePropertyDescriptor content;
    try {
      content = (VersionFilePropertyDescriptor) sFiles.getItemDescriptor("fileAsset").getPropertyDescriptor("content");
    } catch (atg.repository.RepositoryException e) {
      // start declares no checked exceptions, so the RepositoryException is wrapped in an
      // unchecked one.
      throw new IllegalStateException(e);
    }
    sMirror = new File(content.getPathPrefix() + root);
    FileDeploymentReceiver receiver =
      (FileDeploymentReceiver) TestPlatform.resolve("/atg/deployment/file/FileDeploymentReceiver");
    sReceived = new File(receiver.getRootDirectory(), root);
  }

  /** A test that failed inside a transaction leaves none behind for the next. */
  @After
  public void endTransaction() throws Exception {
    // Rolls back only when a transaction is still bound to this thread.
    if (sTm.getTransaction() != null) sTm.rollback();
  }

  interface Work { void run() throws Exception; }

  /** Runs pWork in the workspace, in a transaction that commits or rolls back. */
  static void inProject(Workspace pWorkspace, boolean pCommit, Work pWork) throws Exception {
    // Pushed before the transaction begins and popped in the outer finally, so the line is removed
    // even when begin, commit or rollback throws.
    WorkingContext.pushDevelopmentLine(pWorkspace);
    try {
      sTm.begin();
      try {
        pWork.run();
      } finally {
        // The transaction is ended even when pWork throws, before the exception leaves this
        // method.
        if (pCommit) sTm.commit(); else sTm.rollback();
      }
    } finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** A new project (a process without workflow, as imports make them) and its workspace. */
  static Workspace newProject(String pName) throws Exception {
    // The process bean is created outside a transaction and persisted in its own committed one;
    // the workspace is then found by the name the new project holds.
    Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(pName);
    sTm.begin();
    try {
      Process process = ProjectConstants.getPersistentHomes().getProcessHome().initializeProcessWithGlobalWorkflow(bean, null);
      return sFiles.getVersionManager().getWorkspaceByName(process.getProject().getWorkspace());
    } finally {
      sTm.commit();
    }
  }

  static String text(File pFile) throws Exception {
    // Returns null when the path is not a regular file, so an expected null means the file must be
    // absent.
    return pFile.isFile() ? new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8) : null;
  }

  /** The file's text on disk under the prefix and at the receiver (null where it is missing). */
  static void assertFile(String pName, String pText) throws Exception {
    assertEquals("mirror " + pName, pText, text(new File(sMirror, pName)));
    assertEquals("receiver " + pName, pText, text(new File(sReceived, pName)));
  }

  @Test
  public void projectFileChangesShowOnCommitOnly() throws Exception {
    String n = "fcl" + System.nanoTime();
    Workspace ws = newProject(n);
    // A one-element array lets the lambdas hand back the new item's ID, which a plain local
    // variable could not take.
    String[] id = new String[1];

    inProject(ws, false, () -> {
      MutableRepositoryItem f = sFiles.createItem("fileAsset");
      f.setPropertyValue("filename", n + "-lost.txt");
      f.setPropertyValue("content", "lost");
      sFiles.addItem(f);
      // Inside the uncommitted transaction the mirror file already exists; the rollback must
      // remove it, and it must never reach the receiver.
      assertTrue(new File(sMirror, n + "-lost.txt;1").isFile());
    });
    assertFile(n + "-lost.txt;1", null);

    inProject(ws, true, () -> {
      MutableRepositoryItem f = sFiles.createItem("fileAsset");
      f.setPropertyValue("filename", n + "-a.txt");
      f.setPropertyValue("content", "one");
      sFiles.addItem(f);
      id[0] = f.getRepositoryId();
    });
    // Read in the project's workspace after the commit, because the file name carries the version
    // that workspace shows.
    String version = ";" + shownVersion(ws, id[0]);
    assertFile(n + "-a.txt" + version, "one");

    inProject(ws, false, () -> sFiles.getItemForUpdate(id[0], "fileAsset").setPropertyValue("content", "two"));
    assertFile(n + "-a.txt" + version, "one");
    inProject(ws, true, () -> sFiles.getItemForUpdate(id[0], "fileAsset").setPropertyValue("content", "two"));
    assertFile(n + "-a.txt" + version, "two");

    // A rolled-back rename keeps the old name and leaves no file under the new one.
    inProject(ws, false, () -> sFiles.getItemForUpdate(id[0], "fileAsset").setPropertyValue("filename", n + "-b.txt"));
    assertFile(n + "-a.txt" + version, "two");
    assertFile(n + "-b.txt" + version, null);
    inProject(ws, true, () -> sFiles.getItemForUpdate(id[0], "fileAsset").setPropertyValue("filename", n + "-b.txt"));
    assertFile(n + "-a.txt" + version, null);
    assertFile(n + "-b.txt" + version, "two");

    inProject(ws, false, () -> sFiles.removeItem(id[0], "fileAsset"));
    assertFile(n + "-b.txt" + version, "two");
    // Counted just before the committed removal, so exactly one operation must be added for it.
    int sent = sSync.getOperationCount();
    inProject(ws, true, () -> sFiles.removeItem(id[0], "fileAsset"));
    assertFile(n + "-b.txt" + version, null);
    assertEquals("one removal sent", sent + 1, sSync.getOperationCount());

    // checked in, then deleted and checked in by another project: the version the main branch showed
    // keeps its file (older versions go with a purge)
    inProject(ws, true, () -> {
      MutableRepositoryItem f = sFiles.createItem("fileAsset");
      f.setPropertyValue("filename", n + "-c.txt");
      f.setPropertyValue("content", "three");
      sFiles.addItem(f);
      id[0] = f.getRepositoryId();
    });
    // The check-in runs in its own transaction.
    sTm.begin();
    ws.checkInAll("admin", n);
    sTm.commit();
    Workspace other = newProject(n + "-2");
    sent = sSync.getOperationCount();
    // A removal in a second project that is not yet checked in must send nothing.
    inProject(other, true, () -> sFiles.removeItem(id[0], "fileAsset"));
    assertEquals("nothing sent", sent, sSync.getOperationCount());
    sTm.begin();
    other.checkInAll("admin", n);
    sTm.commit();
    // After the other project checks in the deletion, the version-1 file the main branch showed is
    // still present.
    assertFile(n + "-c.txt;1", "three");

    // a remote server out of reach: the file still shows here, the failed send is only logged
    int[] ports = sSync.getRemotePorts();
    int closed;
    // Opening and then closing a socket on port 0 yields a port the system just assigned, with
    // nothing listening once it is closed.
    try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
      closed = s.getLocalPort();
    }
    // The real ports are restored in the finally block so the next test still delivers to the
    // receiver.
    sSync.setRemotePorts(new int[] { closed });
    try {
      inProject(newProject(n + "-3"), true, () -> {
        MutableRepositoryItem f = sFiles.createItem("fileAsset");
        f.setPropertyValue("filename", n + "-d.txt");
        f.setPropertyValue("content", "four");
        sFiles.addItem(f);
      });
      assertEquals("four", text(new File(sMirror, n + "-d.txt;1")));
      assertNull(text(new File(sReceived, n + "-d.txt;1")));
    } finally {
      sSync.setRemotePorts(ports);
    }
  }

  static Integer shownVersion(DevelopmentLine pLine, String pId) throws Exception {
    WorkingContext.pushDevelopmentLine(pLine);
    try {
      // Read with pLine pushed, so the result is the version that line shows; the previous line is
      // restored even on failure.
      return ((RepositoryVersionItemImpl) sFiles.getItem(pId, "fileAsset")).getShownVersion();
    } finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Completing a project through the publishing service merges in what another project checked in
   * since: the file it holds unchanged takes the other's text, in the repository, on disk and at
   * the receiver; the file both changed keeps its own text, and the overwritten change is reported.
   */
  @Test
  public void completingAProjectMergesItsFiles() throws Exception {
    String n = "merge" + System.nanoTime();
    PublishingService service = (PublishingService) TestPlatform.resolve("/atg/epub/pubtools/PublishingService");
    String[] id = new String[2];
    try {
      PublishingServiceTest.login();
      String base = service.createAndInitializeProject("processWithReview", n, null, 0, false, false);
      inProject(workspace(base), true, () -> {
        for (int i = 0; i < 2; i++) {
          MutableRepositoryItem f = sFiles.createItem("fileAsset");
          f.setPropertyValue("filename", n + "-" + i + ".txt");
          f.setPropertyValue("content", "base");
          sFiles.addItem(f);
          id[i] = f.getRepositoryId();
        }
      });
      // Completing the base project checks in both files with the text "base", so both later
      // projects start from it.
      service.completeProject(base, null);
      String first = service.createAndInitializeProject("processWithReview", n + "-1", null, 0, false, false);
      String second = service.createAndInitializeProject("processWithReview", n + "-2", null, 0, false, false);
      inProject(workspace(first), true, () -> {
        for (int i = 0; i < 2; i++) sFiles.getItemForUpdate(id[i], "fileAsset").setPropertyValue("content", "first");
      });
      inProject(workspace(second), true, () -> {
        // Opened for update but not changed, so this file is held unchanged in the second project
        // and should take the first project's text.
        sFiles.getItemForUpdate(id[0], "fileAsset");
        sFiles.getItemForUpdate(id[1], "fileAsset").setPropertyValue("content", "second");
      });
      // The profile returned here is kept so the reported user can be compared with its login.
      Profile firstUser = PublishingServiceTest.login();
      service.completeProject(first, null);
      PublishingServiceTest.login();
      try {
        // The second completion must throw WhackException for id[1], the file both projects
        // changed, yet still leave the project checked in.
        service.completeProject(second, null);
        fail("the change of the first project was overwritten silently");
      } catch (WhackException e) {
        assertEquals(firstUser.getPropertyValue("login"), e.getWhackedUser());
        assertEquals(1, e.getDifferences().getAssetURIs().size());
        assertTrue(e.getDifferences().getAssetURIs().iterator().next().toString().endsWith("/" + id[1]));
      }
      assertTrue(ProjectUtils.getProject(second).isCheckedIn());
    } finally {
      // Clearing the current request removes the logged-in session set up for the service calls.
      ServletUtil.setCurrentRequest(null);
    }
    String[] texts = { "first", "second" };
    for (int i = 0; i < 2; i++) {
      // Names use the main branch's shown version, since after both check-ins the main branch
      // holds the merged versions.
      String name = n + "-" + i + ".txt;" + shownVersion(sFiles.getVersionManager().getMainBranch(), id[i]);
      assertFile(name, texts[i]);
      // The content property's value is a File whose text must match the disk copies.
      assertEquals(texts[i], text((File) sFiles.getItem(id[i], "fileAsset").getPropertyValue("content")));
    }
  }

  static Workspace workspace(String pProjectId) throws Exception {
    return sFiles.getVersionManager().getWorkspaceByName(ProjectUtils.getProject(pProjectId).getWorkspace());
  }
}
