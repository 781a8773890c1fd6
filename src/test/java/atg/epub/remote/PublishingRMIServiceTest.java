/*
 * Tests the remote data source switch with a second JVM running Nucleus. That JVM loads the
 * shipped config layers plus a temporary root holding a test repository over a SwitchingDataSource
 * with two in-memory H2 stores. A daemon thread copies its merged output into sSecondOutput, and
 * tests wait for its log lines with awaitSecondOutput. The tests drive the platform's
 * PublishingRMIService: remote switches, switch deployments to Production, failures raised
 * remotely, unreachable servers, host and port pairing, and local switchDataSources.
 */
package atg.epub.remote;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.deployment.common.Status;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.TestPlatform;
import atg.service.jdbc.SwitchingDataSource;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The remote switch between two programs on this machine: the test platform's PublishingRMIService
 * asks a second program (a second JVM on the shipped settings and the second program's root,
 * plus a root of a test repository) to switch its data sources.
 */
public class PublishingRMIServiceTest {
  static final String REPOSITORY = "/test/SwitchedRepository";
  static PublishingRMIService sService;
  static Process sSecond;
  /**
   * A StringBuffer because the reader thread appends while test threads read.
   */
  static final StringBuffer sSecondOutput = new StringBuffer();

  static void write(File pRoot, String pPath, String pSettings) throws Exception {
    File file = new File(pRoot, pPath + ".properties");
    file.getParentFile().mkdirs();
    // Writes the settings as a .properties file at the component's path under pRoot, creating
    // parent folders.
    Files.writeString(file.toPath(), pSettings);
  }

  @BeforeClass
  public static void startSecondProgram() throws Exception {
    sService = (PublishingRMIService) TestPlatform.resolve("/atg/epub/remote/PublishingRMIService");
    File root = Files.createTempDirectory("second").toFile();
    // The test repository reads through the switching data source defined next.
    write(root, REPOSITORY, "$class=atg.adapter.gsa.GSARepository\ndataSource=/atg/dynamo/service/jdbc/SwitchingDataSource\n");
    // storeA starts live and storeB staging; DB_CLOSE_DELAY=-1 keeps each in-memory database open
    // between connections.
    write(root, "/atg/dynamo/service/jdbc/SwitchingDataSource", "$class=atg.service.jdbc.SwitchingDataSource\n"
          + "dataStores=storeA=jdbc:h2:mem:storeA;DB_CLOSE_DELAY=-1,storeB=jdbc:h2:mem:storeB;DB_CLOSE_DELAY=-1\n"
          + "liveDataStoreName=storeA\nstagingDataStoreName=storeB\n");
    String java = System.getProperty("java.home") + "/bin/java";
    // Uses the surefire class path when set, else the JVM's own.
    String classPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
    // Merging standard error into standard output lets one reader capture every log line.
    sSecond = new ProcessBuilder(java, "-cp", classPath, "atg.nucleus.Nucleus", "src/main/config",
                                   "src/main/config-second", root.getPath())
      .redirectErrorStream(true).start();
    Thread reader = new Thread(() -> {
      try (BufferedReader in = new BufferedReader(new InputStreamReader(sSecond.getInputStream()))) {
        // Appends line by line until the stream closes; the catch ends the thread quietly when the
        // process goes away.
        for (String line; (line = in.readLine()) != null; ) sSecondOutput.append(line).append('\n');
      } catch (Exception e) {
        // the second program ended
      }
    });
    // As a daemon, the reader does not keep the test JVM alive.
    reader.setDaemon(true);
    reader.start();
    // Waits until the second program logs its startup before any test calls it.
    awaitSecondOutput("Started /Initial");
  }

  @AfterClass
  public static void stopSecondProgram() {
    if (sSecond != null) sSecond.destroy();
  }

  static void awaitSecondOutput(String pText) throws InterruptedException {
    // Polls up to 300 times at 100 ms, about 30 seconds, before the assertion reports the output
    // so far.
    for (int i = 0; i < 300 && sSecondOutput.indexOf(pText) < 0; i++) Thread.sleep(100);
    assertTrue("second program did not log: " + pText + "\n" + sSecondOutput, sSecondOutput.indexOf(pText) >= 0);
  }

  /** Runs pCall with standard output captured, and returns what was written. */
  static String captured(ThrowingRunnable pCall) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer before it is read.
    System.setOut(new PrintStream(buffer, true));
    try {
      pCall.run();
    } finally {
      // Standard output is restored even when the call throws.
      System.setOut(out);
    }
    return buffer.toString();
  }

  interface ThrowingRunnable { void run() throws Exception; }

  @Test
  public void aSwitchAskedHereIsDoneByTheSecondProgram() throws Exception {
    // A successful request returns 0; the switch itself shows up later in the second program's
    // log.
    assertEquals(0, sService.requestSwitchRemoteDataSources("storeA", Arrays.asList(REPOSITORY)));
    awaitSecondOutput("the live data store is now storeB");
    // Live is storeB there now: a request for storeA switches nothing.
    sService.requestSwitchRemoteDataSources("storeA", Arrays.asList(REPOSITORY));
    sService.requestSwitchRemoteDataSources("storeB", Arrays.asList(REPOSITORY));
    awaitSecondOutput("the live data store is now storeA");
    // Splitting with limit -1 keeps trailing parts, so the number of parts minus one is the number
    // of switches: 2.
    assertEquals(2, sSecondOutput.toString().split("is now store", -1).length - 1);
  }

  @Test
  public void aSwitchDeploymentToProductionSwitchesTheCopyHereAndInTheSecondProgram() throws Exception {
    Target production = target("Production");
    Project first = newProject("switched");
    String one = editArticle(first, null, "one"), two = editArticle(first, null, "two");
    // Each deployment runs to the DEPLOYMENT_DELETED status, the second one onto content the first
    // one created.
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(production, checkin(first))));
    Project second = newProject("switched again");
    editArticle(second, one, "one changed");
    editArticle(second, two, "two changed");
    assertEquals(Status.DEPLOYMENT_DELETED, finish(deploy(production, checkin(second))));
    // The last status records the switch, which the second program also logs for its own data
    // source.
    assertTrue(server().getDeploymentQueueManager().getLastStatus(production.getID()).isDeploymentSwitched());
    awaitSecondOutput("the live data store is now productionB");
    // both data stores of the copy got the changes
    SwitchingDataSource copy = resolve("/atg/epub/deployment/ProductionDataSource");
    // Each pass reads one store and then switches, so both stores are checked for the changed
    // bodies.
    for (int i = 0; i < 2; i++) {
      assertEquals("one changed", destinationArticle("Production", one).getPropertyValue("body"));
      assertEquals("two changed", destinationArticle("Production", two).getPropertyValue("body"));
      copy.prepareSwitch();
      copy.performSwitch();
    }
  }

  @Test
  public void aFailedSwitchOnTheRemoteServerIsThrownHere() throws Exception {
    try {
      // not a repository there: the second program reports the failure back
      sService.requestSwitchRemoteDataSources("storeA", Arrays.asList("/atg/dynamo/server/RmiServer"));
      fail();
    } catch (PublishingRemoteException e) {
      // The remote failure comes back wrapping a ClassCastException, with the remote server's
      // address in the message.
      assertTrue(e.getMessage(), e.getMessage().contains("rmi://localhost:" + sService.getRemoteRMIPorts()[0]));
      assertTrue(e.getCause() instanceof ClassCastException);
    }
  }

  @Test
  public void unreachableServersAreLoggedNotThrown() throws Exception {
    Nucleus nucleus = TestPlatform.start();
    PublishingRMIService service = new PublishingRMIService();
    // Registered under a path where the second program has no service, so the second host fails
    // too.
    nucleus.registerComponent("/test/remote/PublishingRMIService", service);
    // nobody listens on the first; the second program has no service under this path
    service.setRemoteHosts(new String[] { "localhost", "localhost" });
    service.setRemoteRMIPorts(new int[] { 8869, sService.getRemoteRMIPorts()[0] });
    // Both failures are logged to standard output while the call still returns 0.
    String log = captured(() -> assertEquals(0, service.requestSwitchRemoteDataSources("storeA", Arrays.asList(REPOSITORY))));
    assertTrue(log, log.contains("The remote server rmi://localhost:8869/test/remote/PublishingRMIService is not running"));
    assertTrue(log, log.contains("Cannot switch the data sources of the remote server rmi://localhost:"
                                 + sService.getRemoteRMIPorts()[0] + "/test/remote/PublishingRMIService"));
  }

  @Test
  public void hostsAndPortsMustPairUp() throws Exception {
    PublishingRMIService service = new PublishingRMIService();
    service.setRemoteHosts(new String[] { "localhost", "localhost" });
    service.setRemoteRMIPorts(new int[] { 8868 });
    // The same resource message is expected both at service start and on a request.
    String message = ResourceUtil.getResourceString("remoteHostPortSizeMismatch");
    try {
      // Two hosts but one port makes the start fail.
      service.doStartService();
      fail();
    } catch (ServiceException e) {
      assertEquals(message, e.getMessage());
    }
    try {
      service.requestSwitchRemoteDataSources("storeA", Collections.emptyList());
      fail();
    } catch (PublishingRemoteException e) {
      assertEquals(message, e.getMessage());
    }
  }

  @Test
  public void onlyDataSourcesLiveOnTheTargetAreSwitched() throws Exception {
    Nucleus nucleus = TestPlatform.start();
    SwitchingDataSource onTarget = dataSource("on"), offTarget = dataSource("off");
    offTarget.setLiveDataStoreName("other");
    offTarget.setStagingDataStoreName("target");
    nucleus.registerComponent("/test/remote/OnTarget", repository(onTarget));
    nucleus.registerComponent("/test/remote/OffTarget", repository(offTarget));
    // OnTarget's live store is named target, so it switches to other; OffTarget is already live on
    // other, and the missing path is skipped.
    Map status = sService.switchDataSources("target",
      Arrays.asList("/test/remote/OnTarget", "/test/remote/OffTarget", "/test/remote/Missing"));
    // An empty result map is expected here even though OnTarget was switched.
    assertTrue(status.isEmpty());
    assertEquals("other", onTarget.getLiveDataStoreName());
    assertEquals("other", offTarget.getLiveDataStoreName());
  }

  static SwitchingDataSource dataSource(String pName) {
    SwitchingDataSource dataSource = new SwitchingDataSource();
    // Two in-memory stores per data source, named from pName so the two sources don't share
    // databases.
    dataSource.getDataStores().put("target", "jdbc:h2:mem:" + pName + "Target");
    dataSource.getDataStores().put("other", "jdbc:h2:mem:" + pName + "Other");
    dataSource.setLiveDataStoreName("target");
    dataSource.setStagingDataStoreName("other");
    return dataSource;
  }

  static GSARepository repository(SwitchingDataSource pDataSource) {
    GSARepository repository = new GSARepository();
    repository.setDataSource(pDataSource);
    return repository;
  }
}
