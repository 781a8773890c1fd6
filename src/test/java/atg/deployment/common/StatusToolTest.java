/*
 * Drives Status.main, the command-line printer of deployment status files, and the StatusUtil
 * calls that write and read those files. runStatus swaps System.out for a buffer around the call
 * and returns what was printed, and DeploymentRunTest reuses it. writeStatus writes one status per
 * target into a temporary folder. The tests cover printing every file or one named target,
 * rewriting a status into a single file that keeps the previous state, and the usage text.
 */
package atg.deployment.common;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class StatusToolTest {

  /**
   * System.out is restored in finally even if main throws, so later output does not go into the
   * buffer.
   */
  public static String runStatus(String... pArgs) throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    // The autoflushing stream pushes each println into the buffer before it is read.
    System.setOut(new PrintStream(buffer, true));
    try {
      Status.main(pArgs);
    } finally {
      System.setOut(out);
    }
    return buffer.toString();
  }

  static void writeStatus(File pDir, String pTarget, int pState) {
    Status status = StatusUtil.newStatus(null, pDir, null);
    status.setTarget(pTarget);
    status.setClusterStatus(StatusUtil.newClusterStatus("cluster"));
    // A deploymentID of the form dep-<target> lets the single-target check tell which file was
    // printed.
    status.setDeploymentID("dep-" + pTarget);
    StatusUtil.update(status, pState);
  }

  @Test
  public void printsEveryStatusFileOrOnlyTheNamedTargets() throws Exception {
    File dir = Files.createTempDirectory("status").toFile();
    writeStatus(dir, "Staging", Status.DEPLOYMENT_COMPLETE);
    writeStatus(dir, "Production", Status.ERROR_APPLY);

    String all = runStatus(dir.getPath());
    assertTrue(all.contains("target = Staging : "));
    assertTrue(all.contains("stateString = DEPLOYMENT_COMPLETE"));
    assertTrue(all.contains("target = Production : "));
    assertTrue(all.contains("stateString = ERROR_APPLY"));

    String one = runStatus(dir.getPath(), "Production");
    assertFalse(one.contains("target = Staging : "));
    assertTrue(one.contains("deploymentID = dep-Production"));
  }

  @Test
  public void rewritingAStatusKeepsOneFile() throws Exception {
    File dir = Files.createTempDirectory("status").toFile();
    Status status = StatusUtil.newStatus(null, dir, null);
    status.setTarget("Staging");
    StatusUtil.update(status, Status.ACTIVE_APPLY);
    StatusUtil.update(status, Status.DEPLOYMENT_COMPLETE);
    assertEquals(1, dir.list().length);
    // update remembers the state it replaced: after ACTIVE_APPLY then DEPLOYMENT_COMPLETE, the
    // state read back as previous is ACTIVE_APPLY.
    assertEquals(Status.ACTIVE_APPLY, StatusUtil.read(null, dir, null)[0].getPreviousState());
  }

  @Test
  public void withoutArgumentsPrintsUsage() throws Exception {
    assertTrue(runStatus().startsWith("usage: <data dir> [target name]"));
  }
}
