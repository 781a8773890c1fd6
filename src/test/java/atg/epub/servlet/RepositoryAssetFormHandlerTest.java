package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.servlet.http.HttpSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class RepositoryAssetFormHandlerTest {
  static final String PATH = "/atg/epub/servlet/RepositoryAssetFormHandler";
  Workspace mWorkspace;
  HttpSession mSession;
  DynamoHttpServletRequest mRequest;

  /** A user's session that entered a new project: the forms are served in its workspace. */
  @Before
  public void enterProject() throws Exception {
    mSession = projectSession("Editor");
    mWorkspace = workspace(mSession);
  }

  /** The requests left no development line on the thread. */
  @After
  public void leave() { assertNull(WorkingContext.getCurrentDevelopmentLine()); }

  /** Submits the editor's form (after its asset info path) in this test's session, to a new handler. */
  RepositoryAssetFormHandler send(Object... pInput) throws Exception {
    RepositoryAssetFormHandler handler = handler(PATH);
    Object[] input = new Object[pInput.length + 4];
    input[0] = "assetInfoPath";
    input[1] = "/atg/epub/servlet/AssetInfo";
    System.arraycopy(pInput, 0, input, 2, pInput.length);
    input[input.length - 2] = "submitAction";
    input[input.length - 1] = "Go";
    mRequest = form(mSession, handler, input);
    mSession = mRequest.getSession();
    submit(handler, mRequest);
    return handler;
  }

  AssetInfo info() { return (AssetInfo) mSession.getAttribute("/atg/epub/servlet/AssetInfo"); }

  /** The article as the project's workspace holds it. */
  RepositoryItem article(String pId) throws Exception { return inWorkspace(mWorkspace.getName(), () -> content().getItem(pId, "article")); }

  /** A property of the article in the project's workspace. */
  Object value(String pId, String pProperty) throws Exception {
    return inWorkspace(mWorkspace.getName(), () -> content().getItem(pId, "article").getPropertyValue(pProperty));
  }

  String newArticle(String pName) throws Exception {
    return inWorkspace(mWorkspace.getName(), () -> {
      MutableRepositoryItem article = content().createItem("article");
      article.setPropertyValue("displayName", pName);
      return content().addItem(article).getRepositoryId();
    });
  }

  /** Creates an article through the editor in this test's session: its id. */
  String created(String pName) throws Exception {
    String id = unique(pName);
    send("contextOp", "3", "repositoryId", id, "actionType", "create");
    assertEquals(Collections.emptyList(), errors(send("contextOp", "4", "value.displayName", pName, "actionType", "update")));
    return id;
  }

  @Test
  public void createsATransientItemThenStoresItOnUpdate() throws Exception {
    String id = unique("spring");
    RepositoryAssetFormHandler handler = send("contextOp", "3", "repositoryId", id, "actionType", "create");
    assertEquals(Collections.emptyList(), errors(handler));
    assertTrue(handler.isTransient());
    assertEquals(id, handler.getTransientRepositoryItem().getRepositoryId());
    assertNull(article(id));

    handler = send("contextOp", "4", "value.displayName", "Spring", "value.keywords", "garden,seeds",
                   "updateSuccessURL", "/edit.jsp", "actionType", "update");
    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("/edit.jsp", mRequest.getResponse().getRedirect());
    assertFalse(handler.isTransient());
    assertEquals(id, handler.getRepositoryId());
    assertEquals("Spring", value(id, "displayName"));
    assertEquals(Arrays.asList("garden", "seeds"), value(id, "keywords"));
    assertTrue(mWorkspace.getWorkingVersion(versionManager().getAsset(article(id))).isAdded());
  }

  @Test
  public void eachSessionsArticlesLandInItsOwnProjectAlsoOnAFreshThread() throws Exception {
    String bones = created("Bones");
    HttpSession oskar = mSession;
    mSession = projectSession("Sculpture garden");
    Workspace gretas = workspace(mSession);
    String bronze = created("Bronze");
    mSession = oskar;
    ExecutorService worker = Executors.newSingleThreadExecutor();
    String whale = worker.submit(() -> created("Whale skeleton")).get();
    worker.shutdown();

    assertNotNull(article(bones));
    assertNotNull(article(whale));
    assertNull(article(bronze));
    assertNotNull(inWorkspace(gretas.getName(), () -> content().getItem(bronze, "article")));
    for (String id : Arrays.asList(bones, bronze, whale)) assertNull(content().getItem(id, "article"));
    for (String id : Arrays.asList(bones, whale)) assertNull(inWorkspace(gretas.getName(), () -> content().getItem(id, "article")));
  }

  @Test
  public void updatesTheItemAndChangesTheView() throws Exception {
    String id = newArticle("Draft");
    send("repositoryId", id, "value.displayName", "Final", "actionType", "update");
    assertEquals("Final", value(id, "displayName"));

    RepositoryAssetFormHandler handler = send("contextOp", "4", "editMode", "true", "view", "2", "value.body", "Text", "actionType", "setView");
    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("Text", value(id, "body"));
    assertEquals("2", info().getContext().getAttribute("view"));

    // outside edit mode a view change keeps the item as it is
    send("contextOp", "4", "view", "3", "value.body", "Lost", "actionType", "setView");
    assertEquals("Text", value(id, "body"));
    assertEquals("3", info().getContext().getAttribute("view"));
  }

  @Test
  public void deletesTheItemAndTheReferencesToIt() throws Exception {
    String id = newArticle("Illustrated");
    String imageId = inWorkspace(mWorkspace.getName(), () -> {
      MutableRepositoryItem image = content().createItem("image");
      String added = content().addItem(image).getRepositoryId();
      MutableRepositoryItem article = content().getItemForUpdate(id, "article");
      article.setPropertyValue("image", content().getItem(added, "image"));
      content().updateItem(article);
      return added;
    });

    RepositoryAssetFormHandler handler = send("encodedPathAndItemType", "/atg/epub/version/ContentRepository:image",
                                              "repositoryId", imageId, "actionType", "delete");
    assertEquals(Collections.emptyList(), errors(handler));
    assertNull(inWorkspace(mWorkspace.getName(), () -> content().getItem(imageId, "image")));
    assertNull(value(id, "image"));
  }

  @Test
  public void pushClearAndLoadTheEditorContexts() throws Exception {
    String id = newArticle("Context");
    send("contextOp", "3", "repositoryId", id, "view", "2", "attributes.section", "intro", "actionType", "setView");

    RepositoryAssetFormHandler handler = send("contextOp", "4");
    assertEquals(id, handler.getRepositoryId());
    assertEquals("2", handler.getView());
    assertEquals("intro", handler.getAttributes().get("section"));

    // a referenced item is made in a pushed context; the one below keeps the article
    send("contextOp", "1", "actionType", "create");
    assertEquals(2, info().getContextCount());
    assertEquals("true", info().getContext().getAttribute("transient"));
    assertEquals(id, ((RepositoryItem) ((AssetFormContext) info().getContexts().get(0)).getAttribute("asset")).getRepositoryId());

    // another user's session has editor contexts of its own
    HttpSession mine = mSession;
    mSession = null;
    assertNull(send("contextOp", "4").getItem());
    mSession = mine;

    send("contextOp", "3", "actionType", "context");
    assertEquals(1, info().getContextCount());
    assertNull(info().getContext().getAttribute("asset"));
  }

  @Test
  public void anExistingIdOrAnIdWithAnIllegalCharacterIsRefused() throws Exception {
    String id = newArticle("Taken");
    RepositoryAssetFormHandler handler = send("contextOp", "3", "repositoryId", id, "actionType", "create");
    assertEquals(Arrays.asList("An item with id " + id + " already exists."), errors(handler));
    assertFalse(handler.isTransient());

    int versions = mWorkspace.getAllAssetVersionsCount();
    send("contextOp", "3", "actionType", "create");
    handler = send("contextOp", "4", "value.id", "news:1", "value.displayName", "Bad", "actionType", "update");
    assertEquals(Arrays.asList("The id contains a character that is not allowed."), errors(handler));
    assertTrue(handler.isTransient());
    assertEquals(versions, mWorkspace.getAllAssetVersionsCount());
  }
}
