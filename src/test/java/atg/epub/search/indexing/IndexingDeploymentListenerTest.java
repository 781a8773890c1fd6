package atg.epub.search.indexing;

import static org.junit.Assert.*;

import static atg.deployment.server.Deployments.*;

import atg.deployment.common.Status;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.nucleus.TestPlatform;
import atg.repository.search.indexing.IncrementalLoader;
import atg.search.core.RemoteSynchronizationInvokerService;
import atg.search.core.SynchronizationInvoker;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Re-indexing after a deployment. The deployment server hands its events to the listeners of its
 * settings; here they come from deployments to the Production target, or are fired through the
 * server as its deployments fire them, for that target, whose content repository the shipped
 * article output configuration indexes.
 */
public class IndexingDeploymentListenerTest {
  static final String CONTENT = "/atg/epub/version/ContentRepository";
  static final String ARTICLES = "/atg/epub/search/indexing/ArticleOutputConfig";
  static DeploymentServer sServer;
  static SynchronizationInvoker sInvoker;
  static IncrementalLoader sLoader;

  @BeforeClass
  public static void start() {
    sServer = (DeploymentServer) TestPlatform.resolve("/atg/epub/DeploymentServer");
    sInvoker = (SynchronizationInvoker) TestPlatform.resolve("/atg/epub/search/indexing/SynchronizationInvoker");
    sLoader = (IncrementalLoader) TestPlatform.resolve("/atg/epub/search/indexing/ArticleIncrementalLoader");
    assertTrue(Arrays.asList(sServer.getDeploymentEventListeners())
               .contains(TestPlatform.resolve("/atg/epub/search/indexing/IndexingDeploymentListener")));
  }

  /** Fires an event of a deployment of the given type that changed these item types. */
  static void fire(int pState, int pType, String pRepository, String... pItemTypes) {
    DeploymentEvent e = new DeploymentEvent(sServer, sServer);
    e.setTarget("Production");
    e.setDeploymentID("test" + System.nanoTime());
    e.setOldState(pState == 2 ? 803 : 401);
    e.setNewState(pState);
    e.setDeploymentType(pType);
    e.setAffectedRepositories(Collections.singleton(pRepository));
    e.setAffectedItemTypes(Collections.singletonMap(pRepository, new HashSet<>(Arrays.asList(pItemTypes))));
    e.prepareForFiring();
    sServer.fireDeploymentEvent(e);
  }

  /** The jobs run since pBefore jobs were recorded. */
  static List<Map<String, Object>> jobsSince(int pBefore) {
    List<Map<String, Object>> jobs = sInvoker.getJobs();
    return jobs.subList(pBefore, jobs.size());
  }

  @Test
  public void deploymentsToProductionRunAnIncrementalJobAndAFullOneABulkJob() throws Exception {
    Target production = target("Production");
    int before = sInvoker.getJobs().size();
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(production, checkedIn("indexed"))));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(production.deployProjects(new String[0], true, null, "test")));
    List<Map<String, Object>> jobs = jobsSince(before);
    assertEquals(2, jobs.size());
    assertEquals("incremental", jobs.get(0).get("indexingType"));
    assertEquals(new TreeSet<>(Arrays.asList(ARTICLES)), jobs.get(0).get("incremental"));
    assertEquals("bulk", jobs.get(1).get("indexingType"));
    assertEquals(new TreeSet<>(Arrays.asList(ARTICLES)), jobs.get(1).get("bulk"));
  }

  @Test
  public void fullDeploymentRunsABulkJobWithRecordingOffMeanwhile() {
    int before = sInvoker.getJobs().size();
    fire(402, 1, CONTENT, "article");
    assertFalse(sLoader.isRecordChangeEvents());
    assertEquals(0, jobsSince(before).size());
    fire(2, 1, CONTENT, "article");
    assertTrue(sLoader.isRecordChangeEvents());
    List<Map<String, Object>> jobs = jobsSince(before);
    assertEquals(1, jobs.size());
    assertEquals("Production", jobs.get(0).get("target"));
    assertEquals("bulk", jobs.get(0).get("indexingType"));
    assertEquals(new TreeSet<>(Arrays.asList(ARTICLES)), jobs.get(0).get("bulk"));
    assertEquals(new TreeSet<>(Arrays.asList(ARTICLES)), jobs.get(0).get("incremental"));
  }

  @Test
  public void incrementalDeploymentIndexesWhatTheTargetReceived() {
    int before = sInvoker.getJobs().size();
    // an image is indexed with the articles that show it (a synchronized repository of theirs)
    fire(402, 2, CONTENT, "image");
    assertTrue(sLoader.isRecordChangeEvents());
    fire(2, 2, CONTENT, "image");
    List<Map<String, Object>> jobs = jobsSince(before);
    assertEquals(1, jobs.size());
    assertEquals("incremental", jobs.get(0).get("indexingType"));
    assertEquals(new TreeSet<>(), jobs.get(0).get("bulk"));
    assertEquals(new TreeSet<>(Arrays.asList(ARTICLES)), jobs.get(0).get("ancillary"));

    // a repository the target does not receive, and no job runner: nothing to index, nothing run
    fire(2, 2, "/atg/epub/file/PublishingFileRepository", "fileAsset");
    IndexingDeploymentListener listener =
      (IndexingDeploymentListener) TestPlatform.resolve("/atg/epub/search/indexing/IndexingDeploymentListener");
    RemoteSynchronizationInvokerService service = listener.getRemoteSynchronizationInvokerService();
    listener.setRemoteSynchronizationInvokerService(null);
    try {
      fire(2, 1, CONTENT, "article");
    } finally {
      listener.setRemoteSynchronizationInvokerService(service);
    }
    assertEquals(1, jobsSince(before).size());
  }
}
