package atg.nucleus;

import atg.epub.PublishingLicense;

import java.io.File;
import java.util.concurrent.CountDownLatch;

/**
 * The program's start behind the licence, for tests and tries: the shipped settings, with a
 * PublishingLicense registered without validation (test code alone may do this). One platform is
 * shared by the tests of a run, started on an empty data folder; a try by hand (main) and a
 * restart go on with the data left there.
 */
public class TestPlatform {
  /** Where the shipped settings keep the program's data. */
  public static final File DATA = new File("target/data");
  static Nucleus sNucleus;

  public static synchronized Nucleus start() {
    if (sNucleus == null) {
      delete(DATA);
      restart();
    }
    Nucleus.sGlobalNucleus = sNucleus;
    return sNucleus;
  }

  /** Ends the program when it runs, and starts it on the data it left, as a restart does. */
  public static synchronized Nucleus restart() {
    if (sNucleus != null) sNucleus.stopService();
    sNucleus = new Nucleus(new File("src/main/config"));
    sNucleus.registerComponent("/PublishingLicense", new PublishingLicense());
    sNucleus.resolveName("/Initial");
    sNucleus.runPostStartupActions();
    return sNucleus;
  }

  static void delete(File pFile) {
    File[] children = pFile.listFiles();
    for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
    pFile.delete();
  }

  public static Object resolve(String pPath) {
    return start().resolveName(pPath);
  }

  /** Runs the licensed start on the stored data until stopped, for tries. */
  public static void main(String[] pArgs) throws Exception {
    restart();
    Runtime.getRuntime().addShutdownHook(new Thread(sNucleus::stopService));
    new CountDownLatch(1).await();
  }
}
