/*
 * JUnit tests that drive the desktop client's PWS tool against the running program: `lookup` finds
 * the RMI server component through TestPlatform and fetches a remote agent by component path, and
 * `client` wraps the PWS agent in a `PWSClientImpl`. The tests create and page projects, check the
 * answers given for bad input and for a server that always fails, and check items and settings out
 * into the current project through the publishing agents. The current project set through the
 * client is seen by the repository and registry agents looked up separately, so each test clears
 * it when done. `sArticle` is built once and shared by the check-out tests.
 */
package atg.ui.pws.model;

import static org.junit.Assert.*;

import atg.epub.pubtools.service.PublishingService;
import atg.nucleus.TestPlatform;
import atg.server.rmi.RmiServer;
import atg.service.registry.RegistryTreeObject;
import atg.ui.common.model.RegistryAgent;
import atg.ui.pws.PWSResources;
import atg.ui.pws.ProjectCreator;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;

import java.lang.reflect.Proxy;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** The desktop client's PWS tool over RMI to the running program's agents, as the client calls them. */
public class PWSClientTest {
  static { System.setProperty("java.awt.headless", "true"); }

  /**
   * Component path of the registry, passed as the first argument to every `RegistryAgent` call
   * below.
   */
  static final String REGISTRY = "/atg/devtools/ComponentRegistry";

  static Object lookup(String pPath) throws Exception {
    // Asks the RMI server component for the URL of the component path and looks that URL up
    // through `java.rmi.Naming`; callers cast the remote stub to the agent interface they expect.
    return Naming.lookup(((RmiServer) TestPlatform.resolve("/atg/dynamo/server/RmiServer")).getURL(pPath));
  }

  public static PWSClientImpl client() throws Exception {
    // Each call does a fresh lookup and makes a new client; other test classes reuse this helper.
    return new PWSClientImpl((PWSAgent) lookup(PWSAgent.PWS_AGENT));
  }

  /** A client whose every call to the server fails. */
  public static PWSClientImpl failingClient() {
    // A dynamic proxy whose handler throws `RemoteException` for every `PWSAgent` method, so each
    // client method takes its failure path.
    return new PWSClientImpl((PWSAgent) Proxy.newProxyInstance(PWSAgent.class.getClassLoader(),
      new Class[] { PWSAgent.class }, (proxy, method, args) -> { throw new RemoteException("server down"); }));
  }

  /**
   * The `System.nanoTime` suffix keeps names distinct between tests and runs against the same
   * server, e.g. "desktop 123456789".
   */
  static String unique(String pName) { return pName + " " + System.nanoTime(); }

  @Test
  public void projectsAreListedPagedAndCreatedThroughTheClient() throws Exception {
    PWSClientImpl client = client();
    assertTrue(Arrays.asList(client.getProjectTypes()).containsAll(Arrays.asList("editAndDeploy", "processWithReview")));
    // Taken just before creating, so the count + 1 checks below measure only this one creation.
    int count = client.getProjectCount();
    String name = unique("desktop");
    RepositoryItemNode node = client.createProject("processWithReview", name);
    assertEquals(name, node.getDisplayName());
    // Read straight on the platform rather than through the client, to confirm the chosen type
    // became the workflow's `processName`.
    assertEquals("processWithReview",
                 atg.epub.pubtools.service.ProjectUtils.getProject(node.getRepositoryId()).getWorkflow().getPropertyValue("processName"));
    assertEquals(count + 1, client.getProjectCount());
    // A count of -1 returns every project, as the size check shows.
    List<RepositoryItemNode> all = Arrays.asList(client.getProjects(0, -1));
    assertEquals(count + 1, all.size());
    assertTrue(all.contains(node));
    // The second page asks for `count` projects from index 2, but only `count` - 1 remain, so a
    // page past the end is cut short, not refused: with count 5 there are 6 projects, pages 0–1
    // and 2–5 (4 of the 5 asked for), joined in the same order as the full list.
    List<RepositoryItemNode> paged = new ArrayList<>(Arrays.asList(client.getProjects(0, 2)));
    paged.addAll(Arrays.asList(client.getProjects(2, count)));
    assertEquals(all, paged);
    // The map's values are target names; the ids are the keys.
    assertTrue(client.getDeploymentTargets().containsValue("Production"));
    // The real server answers false, while the failing client answers true.
    assertFalse(client.getQueryWorkflowTargetByID());
  }

  @Test
  public void aProjectIsNotCreatedWithoutANameOrAKnownType() throws Exception {
    PWSClientImpl client = client();
    int count = client.getProjectCount();
    // A whitespace-only name gives null, and the reason is left in `ProjectCreator`'s static last
    // error message.
    assertNull(client.createProject("processWithReview", " "));
    assertEquals(PWSResources.getString("projectNameMissing"), ProjectCreator.getLastErrorMessage());
    String name = unique("untyped");
    // An unknown workflow type also gives null, with a message that starts with the project's
    // name.
    assertNull(client.createProject("noSuchWorkflow", name));
    assertTrue(ProjectCreator.getLastErrorMessage(), ProjectCreator.getLastErrorMessage().startsWith("Cannot create the project " + name));
    // Neither failed attempt added a project.
    assertEquals(count, client.getProjectCount());
  }

  @Test
  public void aFailedCallToTheServerGivesAnEmptyAnswer() {
    PWSClientImpl client = failingClient();
    // On a `RemoteException`, types and targets come back null, the count comes back 0, the
    // query-by-ID flag comes back true, and the exception is kept as the last remote exception.
    assertNull(client.getProjectTypes());
    assertEquals(0, client.getProjectCount());
    assertNull(client.getDeploymentTargets());
    assertTrue(client.getQueryWorkflowTargetByID());
    assertEquals("server down", client.getLastRemoteException().getMessage());
  }

  /**
   * A project checked in with an article and a settings file (made through the agents in its
   * workspace), and a new project made current.
   */
  static RepositoryItemNode sArticle;

  /**
   * Builds the shared article once per JVM: it creates a base project and makes it current so both
   * agents write into it, then adds an article and a registry entry `test/Versioned` (with its
   * `$class` set), then clears the current project and completes the base project so both exist
   * checked in. `synchronized` keeps concurrent callers from building it twice.
   */
  static synchronized RepositoryItemNode checkedInArticle(PWSClientImpl pClient, RepositoryAgent pItems, RegistryAgent pSettings)
    throws Exception
  {
    if (sArticle == null) {
      RepositoryItemNode base = pClient.createProject("processWithReview", unique("base"));
      pClient.setCurrentProject(base);
      RepositoryItemState article = pItems.createRepositoryItem("ContentRepository", null, "article");
      Properties settings = new Properties();
      settings.setProperty("$class", "atg.service.ServerName");
      assertTrue(pSettings.putItem(REGISTRY, "test/Versioned", settings, null, null));
      pClient.setCurrentProject(null);
      ((PublishingService) TestPlatform.resolve("/atg/epub/pubtools/PublishingService")).completeProject(base.getRepositoryId(), null);
      // `sArticle` is set only after every step succeeds, so a failure leaves it null and the next
      // call starts over with another base project.
      sArticle = article.getNode();
    }
    return sArticle;
  }

  @Test
  public void itemsAndSettingsAreCheckedOutIntoTheCurrentProject() throws Exception {
    PWSClientImpl client = client();
    RepositoryAgent items = (RepositoryAgent) lookup("/atg/devtools/PublishingRepositoryAgent");
    RegistryAgent settings = (RegistryAgent) lookup("/atg/devtools/PublishingRegistryAgent");
    RepositoryItemNode article = checkedInArticle(client, items, settings);
    RepositoryItemNode project = client.createProject("processWithReview", unique("checkout"));
    client.setCurrentProject(project);
    // A new project starts with no assets and with a clean asset list.
    assertEquals(0, client.listCurrentProjectAssets().length);
    assertFalse(client.isCurrentProjectAssetListDirty());

    // A check-out through the item agent marks the client's asset list dirty.
    assertTrue(items.checkOutItems(new ClientRepositoryItem[] { article }));
    assertTrue(client.isCurrentProjectAssetListDirty());
    RegistryTreeObject versioned = settings.getTreeObject(REGISTRY, "test/Versioned");
    RegistryTreeObject foreign = settings.getTreeObject(REGISTRY, "atg/dynamo/service/CurrentDate");
    // The entry made in the base project is not foreign, while `CurrentDate`, which these tests
    // never made, is.
    assertFalse(versioned.isForeign());
    assertTrue(foreign.isForeign());
    assertTrue(settings.checkOutItem(REGISTRY, versioned));
    // A foreign entry can be checked out as well.
    assertTrue(settings.checkOutItem(REGISTRY, foreign));

    List<String> paths = new ArrayList<>();
    // Folder assets are skipped, so only real assets are counted.
    for (AssetInfoObject asset : client.listCurrentProjectAssets()) if (!asset.isFileFolder()) paths.add(asset.getPath());
    // The three are the article, `Versioned.properties` and `CurrentDate.properties`.
    assertEquals(paths.toString(), 3, paths.size()); // and the new folders of the foreign one
    assertTrue(paths.toString(), paths.contains("/test/Versioned.properties"));
    assertTrue(paths.toString(), paths.contains("/atg/dynamo/service/CurrentDate.properties"));
    // Listing the assets clears the dirty flag.
    assertFalse(client.isCurrentProjectAssetListDirty());
    assertTrue(settings.getTreeObject(REGISTRY, "test/Versioned").isCheckedOut());
    // The node is found by `equals` in the full item list, and that copy reports the check-out.
    assertTrue(Arrays.stream(items.getRepositoryItemNodes("ContentRepository", "article", 0, -1))
               .filter(n -> n.equals(article)).findFirst().get().isCheckedOut());
    client.setCurrentProject(null);
  }

  @Test
  public void aCheckedInProjectTakesNoCheckOut() throws Exception {
    PWSClientImpl client = client();
    RepositoryAgent items = (RepositoryAgent) lookup("/atg/devtools/PublishingRepositoryAgent");
    RegistryAgent settings = (RegistryAgent) lookup("/atg/devtools/PublishingRegistryAgent");
    RepositoryItemNode article = checkedInArticle(client, items, settings);
    RepositoryItemNode done = client.createProject("processWithReview", unique("done"));
    ((PublishingService) TestPlatform.resolve("/atg/epub/pubtools/PublishingService")).completeProject(done.getRepositoryId(), null);
    // The project is completed before it is made current, so it is already checked in.
    client.setCurrentProject(done);
    try {
      // A check-out into a checked-in project answers false instead of throwing, through both
      // agents.
      assertFalse(items.checkOutItems(new ClientRepositoryItem[] { article }));
      assertFalse(settings.checkOutItem(REGISTRY, settings.getTreeObject(REGISTRY, "test/Versioned")));
      try {
        // Creating an item there throws instead, with the `processNotEditable` message.
        items.createRepositoryItem("ContentRepository", null, "article");
        fail();
      } catch (atg.repository.RepositoryException e) {
        assertEquals(PWSResources.getString("processNotEditable"), e.getMessage());
      }
    } finally {
      // Cleared even when an assertion fails, so later tests don't inherit a checked-in current
      // project.
      client.setCurrentProject(null);
    }
    // An id with no project behind it: `setCurrentProject` doesn't throw, and the failure is left
    // as the last remote exception, whose message contains the `noSuchProject` text.
    client.setCurrentProject(new RepositoryItemNode("PublishingRepository", "project", "prjNone", null));
    assertTrue(client.getLastRemoteException().getMessage().contains(PWSResources.format("noSuchProject", "prjNone")));
  }
}
