/*
 * Exercises the repository asset editor through its action types (create, update, setView, delete,
 * context), with contextOp choosing or pushing the editor context each call works in. Every call
 * posts to a new handler, so only the editor state kept with the session carries over between
 * calls, and info() inspects that state. Articles are read back through read() in the project's
 * workspace. Direct content() reads outside any workspace are used to show that new articles are
 * not visible there. Switching mSession between sessions shows that each session's edits land in
 * its own project.
 */
package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.Workspace;

import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpSession;

import org.junit.Test;

public class RepositoryAssetFormHandlerTest extends AssetEditing {
  /**
   * Component path handed to send for every submission in this class.
   */
  static final String PATH = "/atg/epub/servlet/RepositoryAssetFormHandler";

  /** Submits the editor's form in this test's session, to a new handler. */
  RepositoryAssetFormHandler edit(Object... pInput) throws Exception { return send(PATH, pInput); }

  /** The article as the project's workspace holds it. */
  RepositoryItem article(String pId) throws Exception { return read(() -> content().getItem(pId, "article")); }

  /** A property of the article in the project's workspace. */
  Object value(String pId, String pProperty) throws Exception {
    return read(() -> content().getItem(pId, "article").getPropertyValue(pProperty));
  }

  /**
   * Adds an article directly in the project's workspace, without the editor, and returns the id
   * the repository assigned.
   */
  String newArticle(String pName) throws Exception {
    return read(() -> {
      MutableRepositoryItem article = content().createItem("article");
      article.setPropertyValue("displayName", pName);
      return content().addItem(article).getRepositoryId();
    });
  }

  /** Creates an article through the editor in this test's session: its id. */
  String created(String pName) throws Exception {
    String id = unique(pName);
    // contextOp 3 with create starts a transient item under the chosen id; the update in context 4
    // then stores it with its name.
    edit("contextOp", "3", "repositoryId", id, "actionType", "create");
    assertEquals(Collections.emptyList(), errors(edit("contextOp", "4", "value.displayName", pName, "actionType", "update")));
    return id;
  }

  @Test
  public void createsATransientItemThenStoresItOnUpdate() throws Exception {
    String id = unique("spring");
    RepositoryAssetFormHandler handler = edit("contextOp", "3", "repositoryId", id, "actionType", "create");
    assertEquals(Collections.emptyList(), errors(handler));
    assertTrue(handler.isTransient());
    assertEquals(id, handler.getTransientRepositoryItem().getRepositoryId());
    // A create alone writes nothing: the workspace has no article of that id yet.
    assertNull(article(id));

    // keywords given as the string garden,seeds are stored as the list [garden, seeds], as the
    // assertion below shows.
    handler = edit("contextOp", "4", "value.displayName", "Spring", "value.keywords", "garden,seeds",
                   "updateSuccessURL", "/edit.jsp", "actionType", "update");
    assertEquals(Collections.emptyList(), errors(handler));
    // A successful update redirects to updateSuccessURL.
    assertEquals("/edit.jsp", mRequest.getResponse().getRedirect());
    assertFalse(handler.isTransient());
    assertEquals(id, handler.getRepositoryId());
    assertEquals("Spring", value(id, "displayName"));
    assertEquals(Arrays.asList("garden", "seeds"), value(id, "keywords"));
    // The stored article is new to the workspace, so its working version is marked added.
    assertTrue(mWorkspace.getWorkingVersion(versionManager().getAsset(article(id))).isAdded());
  }

  @Test
  public void eachSessionsArticlesLandInItsOwnProjectAlsoOnAFreshThread() throws Exception {
    String bones = created("Bones");
    // Keeps the first session to switch back to, while the second session gets a project of its
    // own.
    HttpSession oskar = mSession;
    mSession = projectSession("Sculpture garden");
    Workspace gretas = workspace(mSession);
    String bronze = created("Bronze");
    mSession = oskar;
    // Back in the first session but on another thread, the article must still land in that
    // session's project.
    String whale = onFreshThread(() -> created("Whale skeleton"));

    assertNotNull(article(bones));
    assertNotNull(article(whale));
    // bronze exists only in the second project's workspace; no article is visible outside a
    // workspace, and the first session's two are absent from the second workspace.
    assertNull(article(bronze));
    assertNotNull(inWorkspace(gretas.getName(), () -> content().getItem(bronze, "article")));
    for (String id : Arrays.asList(bones, bronze, whale)) assertNull(content().getItem(id, "article"));
    for (String id : Arrays.asList(bones, whale)) assertNull(inWorkspace(gretas.getName(), () -> content().getItem(id, "article")));
  }

  @Test
  public void updatesTheItemAndChangesTheView() throws Exception {
    String id = newArticle("Draft");
    // Without contextOp the editor loads the item by repositoryId, and update writes the value at
    // once.
    edit("repositoryId", id, "value.displayName", "Final", "actionType", "update");
    assertEquals("Final", value(id, "displayName"));

    // In edit mode, setView saves the submitted body before switching to view 2.
    RepositoryAssetFormHandler handler = edit("contextOp", "4", "editMode", "true", "view", "2", "value.body", "Text", "actionType", "setView");
    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("Text", value(id, "body"));
    assertEquals("2", info().getContext().getAttribute("view"));

    // outside edit mode a view change keeps the item as it is
    edit("contextOp", "4", "view", "3", "value.body", "Lost", "actionType", "setView");
    assertEquals("Text", value(id, "body"));
    assertEquals("3", info().getContext().getAttribute("view"));
  }

  @Test
  public void deletesTheItemAndTheReferencesToIt() throws Exception {
    String id = newArticle("Illustrated");
    String imageId = read(() -> {
      MutableRepositoryItem image = content().createItem("image");
      String added = content().addItem(image).getRepositoryId();
      MutableRepositoryItem article = content().getItemForUpdate(id, "article");
      article.setPropertyValue("image", content().getItem(added, "image"));
      content().updateItem(article);
      return added;
    });

    // encodedPathAndItemType picks the item type as a repository path and an item type joined by a
    // colon.
    RepositoryAssetFormHandler handler = edit("encodedPathAndItemType", "/atg/epub/version/ContentRepository:image",
                                              "repositoryId", imageId, "actionType", "delete");
    assertEquals(Collections.emptyList(), errors(handler));
    assertNull(read(() -> content().getItem(imageId, "image")));
    // Deleting the image also clears the article's image property that pointed at it.
    assertNull(value(id, "image"));
  }

  @Test
  public void pushClearAndLoadTheEditorContexts() throws Exception {
    String id = newArticle("Context");
    // Context 3 with setView records the item, the view and an attribute; contextOp 4 in the next
    // call reads them back.
    edit("contextOp", "3", "repositoryId", id, "view", "2", "attributes.section", "intro", "actionType", "setView");

    RepositoryAssetFormHandler handler = edit("contextOp", "4");
    assertEquals(id, handler.getRepositoryId());
    assertEquals("2", handler.getView());
    assertEquals("intro", handler.getAttributes().get("section"));

    // a referenced item is made in a pushed context; the one below keeps the article
    edit("contextOp", "1", "actionType", "create");
    assertEquals(2, info().getContextCount());
    // The top context is the one the create ran in, and it carries transient as a string
    // attribute.
    assertEquals("true", info().getContext().getAttribute("transient"));
    assertEquals(id, ((RepositoryItem) ((AssetFormContext) info().getContexts().get(0)).getAttribute("asset")).getRepositoryId());

    // another user's session has editor contexts of its own
    HttpSession mine = mSession;
    // With no session the editor has no contexts, so contextOp 4 loads no item.
    mSession = null;
    assertNull(edit("contextOp", "4").getItem());
    mSession = mine;

    // contextOp 3 with the context action leaves a single context that holds no asset.
    edit("contextOp", "3", "actionType", "context");
    assertEquals(1, info().getContextCount());
    assertNull(info().getContext().getAttribute("asset"));
  }

  @Test
  public void anExistingIdOrAnIdWithAnIllegalCharacterIsRefused() throws Exception {
    String id = newArticle("Taken");
    // Creating with an id that already names an article is refused, and no transient item is made.
    RepositoryAssetFormHandler handler = edit("contextOp", "3", "repositoryId", id, "actionType", "create");
    assertEquals(Arrays.asList("An item with id " + id + " already exists."), errors(handler));
    assertFalse(handler.isTransient());

    // Counts versions before the failed update, so the check at the end shows nothing was written.
    int versions = mWorkspace.getAllAssetVersionsCount();
    edit("contextOp", "3", "actionType", "create");
    // news:1 carries a character the editor refuses, so the item stays transient.
    handler = edit("contextOp", "4", "value.id", "news:1", "value.displayName", "Bad", "actionType", "update");
    assertEquals(Arrays.asList("The id contains a character that is not allowed."), errors(handler));
    assertTrue(handler.isTransient());
    assertEquals(versions, mWorkspace.getAllAssetVersionsCount());
  }
}
