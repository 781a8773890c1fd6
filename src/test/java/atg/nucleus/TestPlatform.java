package atg.nucleus;

import atg.epub.PublishingLicense;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The program's start behind the licence, for tests and tries: the shipped settings, with a
 * PublishingLicense registered without validation (test code alone may do this). One platform is
 * shared by the tests of a run.
 */
public class TestPlatform {
  static Nucleus sNucleus;

  public static synchronized Nucleus start() {
    if (sNucleus == null) {
      sNucleus = new Nucleus(new File("src/main/config"));
      sNucleus.registerComponent("/PublishingLicense", new PublishingLicense());
      sNucleus.resolveName("/Initial");
      sNucleus.runPostStartupActions();
    }
    Nucleus.sGlobalNucleus = sNucleus;
    return sNucleus;
  }

  public static Object resolve(String pPath) {
    return start().resolveName(pPath);
  }

  /** Runs the licensed start until stopped, for tries. */
  public static void main(String[] pArgs) throws Exception {
    start();
    Runtime.getRuntime().addShutdownHook(new Thread(sNucleus::stopService));
    new CountDownLatch(1).await();
  }
}
