/*
 * Checks the file and folder editors of the publishing file system through AssetEditing's send,
 * which submits each form in one project session kept across calls. An edit is a two-form
 * exchange: a form with actionType create, then a contextOp 4 update form that gives the name,
 * parent folder and upload and stores the asset in the project's workspace. A stored file is
 * edited instead through contextOp 3 with its item and asset URI. Results are read back inside the
 * workspace through read, and through the handler, the response and AssetInfo's context.
 */
package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.epub.util.RepositoryUtils;
import atg.servlet.UploadedFile;
import atg.vfs.VirtualFile;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class GenericFileAssetFormHandlerTest extends AssetEditing {
  static final String FILE = "/atg/epub/servlet/GenericFileAssetFormHandler";
  static final String FOLDER = "/atg/epub/servlet/FolderAssetFormHandler";

  /** The text of the file at pPath in the project's workspace. */
  String text(String pPath) throws Exception { return read(() -> text(files().getFile(pPath))); }

  /**
   * Every upload is sent as text/plain, with the client's file name passed as given.
   */
  static UploadedFile upload(String pName, byte[] pData) { return new UploadedFile(pName, "text/plain", pData); }

  /**
   * Reads all bytes and decodes them as UTF-8, whatever encoding the file was written in.
   */
  static String text(VirtualFile pFile) throws Exception {
    return new String(pFile.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
  }

  /** Makes a folder at the root through the folder editor; returns its name. */
  String newFolder() throws Exception {
    // A unique name keeps the folder from meeting one made by another test at the root.
    String name = unique("docs");
    // The first form opens the folder editor for creation; the second names the folder and places
    // it at the root.
    send(FOLDER, "contextOp", "3", "actionType", "create");
    FolderAssetFormHandler folder = send(FOLDER, "contextOp", "4", "fileName", name, "parentFolderPath", "/", "actionType", "update");
    assertEquals(Collections.emptyList(), errors(folder));
    // Once stored, the editor is no longer transient; a refused creation leaves it transient, as
    // the last test shows.
    assertFalse(folder.isTransient());
    return name;
  }

  @Test
  public void createsAFolderThenAFileFromItsUpload() throws Exception {
    // the folder's forms are served on a thread that served no request before
    String folder = onFreshThread(this::newFolder);
    // The folder made on the other thread is found in this workspace, since the project travels
    // with the session rather than the thread.
    assertTrue(read(() -> files().getFile("/" + folder).isDirectory()));

    send(FILE, "actionType", "create");
    // The name is derived from fileName and the upload: "Q1: plan" with an upload called
    // "C:\work\plan.txt" is stored as "Q1_ plan.txt", the colon replaced by an underscore and the
    // extension taken from the upload's name.
    GenericFileAssetFormHandler handler = send(FILE, "contextOp", "4", "fileName", "Q1: plan", "parentFolderPath", "/" + folder,
      "uploadedFile", upload("C:\\work\\plan.txt", "hello".getBytes()), "updateSuccessURL", "/done.jsp", "actionType", "update");

    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("/done.jsp", mRequest.getResponse().getRedirect());
    assertEquals("hello", text("/" + folder + "/Q1_ plan.txt"));
    assertEquals(read(() -> RepositoryUtils.getURIFromAsset(files().getFile("/" + folder + "/Q1_ plan.txt"))), handler.getAssetURI());
    assertFalse(handler.isTransient());
    // The stored file name is also left in AssetInfo's context under fs_fileName.
    assertEquals("Q1_ plan.txt", info().getContext().getAttribute("fs_fileName"));
  }

  @Test
  public void updatesAStoredFileFromAnUploadThenRenamesAndMovesIt() throws Exception {
    String folder = unique("site");
    // The file is checked in from a workspace of its own, so it is on the main branch before this
    // project edits it.
    String uri = checkedIn(() -> newFile("/" + folder + "/index.html"));
    VirtualFile stored = read(() -> files().getFile("/" + folder + "/index.html"));
    String target = newFolder();

    GenericFileAssetFormHandler handler = send(FILE, "contextOp", "3", "item", stored, "assetURI", uri, "fileName", "index.html",
      "uploadedFile", upload("index.html", "<p>new</p>".getBytes()), "actionType", "update");
    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("<p>new</p>", text("/" + folder + "/index.html"));
    // Replacing the content made a working version of the asset in the project's workspace.
    assertNotNull(mWorkspace.getWorkingVersion(RepositoryUtils.getAssetFromURI(uri)));

    // An update without an upload, giving a new name and parent folder, renames and moves the
    // file: its content and its asset URI stay the same.
    handler = send(FILE, "contextOp", "4", "fileName", "start.html", "parentFolderPath", "/" + target, "actionType", "update");
    assertEquals(Collections.emptyList(), errors(handler));
    assertFalse(read(() -> files().getFile("/" + folder + "/index.html").exists()));
    assertEquals("<p>new</p>", text("/" + target + "/start.html"));
    assertEquals(uri, read(() -> RepositoryUtils.getURIFromAsset(files().getFile("/" + target + "/start.html"))));
  }

  @Test
  public void downloadsTheFileAndReadsItsTextInItsEncodingAndItsBytes() throws Exception {
    // In ISO-8859-1 the é is a single byte that is not valid UTF-8 on its own, so reading these
    // bytes back as UTF-8 would not give the same text.
    byte[] latin = "name=caf\u00e9".getBytes(StandardCharsets.ISO_8859_1);
    String folder = newFolder();
    send(FILE, "actionType", "create");
    send(FILE, "contextOp", "4", "fileName", "labels.properties", "parentFolderPath", "/" + folder,
         "uploadedFile", upload("labels.properties", latin), "actionType", "update");

    // The download action sends the stored bytes as an attachment named after the file, unchanged
    // from the upload.
    GenericFileAssetFormHandler handler = send(FILE, "contextOp", "4", "actionType", "download");
    assertEquals("application/x-download", mRequest.getResponse().getContentType());
    assertEquals("attachment; filename=labels.properties", mRequest.getResponse().getHeader("Content-Disposition"));
    assertArrayEquals(latin, mRequest.getResponse().getOutputBytes());
    // getTextContents decodes in the file's own encoding, while getBinaryContents returns the raw
    // bytes; both read in the workspace.
    assertEquals("name=caf\u00e9", read(handler::getTextContents));
    assertArrayEquals(latin, read(handler::getBinaryContents));
  }

  @Test
  public void aFileOrFolderThatExistsIsNotCreatedAgain() throws Exception {
    String folder = newFolder();
    send(FILE, "actionType", "create");
    send(FILE, "contextOp", "4", "fileName", "a.txt", "parentFolderPath", "/" + folder, "uploadedFile", upload("a.txt", "first".getBytes()), "actionType", "update");
    // The workspace's version count before the refused attempts; it is compared at the end to show
    // that nothing new was stored.
    int versions = mWorkspace.getAllAssetVersionsCount();

    send(FILE, "contextOp", "3", "actionType", "create");
    GenericFileAssetFormHandler handler = send(FILE, "contextOp", "4", "fileName", "a.txt", "parentFolderPath", "/" + folder,
      "uploadedFile", upload("a.txt", "second".getBytes()), "updateSuccessURL", "/done.jsp", "actionType", "update");
    // A second file with the same name in the same folder is refused: the editor stays transient,
    // there is no redirect despite updateSuccessURL, and the file keeps its first content.
    assertEquals(Arrays.asList("A file with this name already exists in the folder."), errors(handler));
    assertTrue(handler.isTransient());
    assertNull(mRequest.getResponse().getRedirect());
    assertEquals("first", text("/" + folder + "/a.txt"));

    send(FOLDER, "contextOp", "3", "actionType", "create");
    FolderAssetFormHandler again = send(FOLDER, "contextOp", "4", "fileName", folder, "parentFolderPath", "/", "actionType", "update");
    // The folder editor reports an existing name with its own message, which includes the folder's
    // name.
    assertEquals(Arrays.asList("Folder Exists: " + folder), errors(again));
    assertEquals(versions, mWorkspace.getAllAssetVersionsCount());
  }
}
