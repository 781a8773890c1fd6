/*
 * Starts Nucleus on a settings folder and checks which components it builds. One test uses the
 * shipped settings without a licence. The others use temporary folders filled by write with
 * properties files that set a class, plain values, component references and lists. A component
 * whose class refuses to start is left out rather than failing the start.
 */
package atg.nucleus;

import static org.junit.Assert.*;

import atg.adapter.version.VersionRepository;
import atg.deployment.common.DeploymentInterrupter;
import atg.versionmanager.VersionManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class NucleusStartTest {

  static void write(File pRoot, String pPath, String pSettings) throws Exception {
    // The component path becomes a properties file under the root. Parent folders are created
    // first because Files.writeString does not create them.
    File file = new File(pRoot, pPath + ".properties");
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), pSettings);
  }

  @Test
  public void shippedSettingsStartAndRefuseTheLicence() {
    Nucleus nucleus = new Nucleus(new File("src/main/config"));
    InitialService initial = (InitialService) nucleus.resolveName("/Initial");
    assertTrue(initial.isRunning());
    // Without a registered licence, neither the licence nor the data model component is built;
    // resolveName with false returns null for both.
    assertNull(nucleus.resolveName("/PublishingLicense", false));
    // not licensed: the data model refuses to start
    assertNull(nucleus.resolveName("/atg/epub/project/EPubServices", false));
    nucleus.stopService();
  }

  @Test
  public void settingsMakeComponentsWithReferencesAndLists() throws Exception {
    File root = Files.createTempDirectory("config").toFile();
    write(root, "/debug/Interrupter", "$class=atg.deployment.common.DeploymentInterrupter\n"
          + "stateToInterrupt=DONE_APPLY\nonOccuranceNumber=2\n");
    write(root, "/version/Manager", "$class=atg.versionmanager.VersionManager\n"
          + "versionedRepositories=/version/Content, /version/Media\n");
    write(root, "/version/Content", "$class=atg.adapter.version.VersionRepository\n"
          + "versionTypeNames=article,image\n");
    write(root, "/version/Media", "$class=atg.adapter.version.VersionRepository\n");

    Nucleus nucleus = new Nucleus(root);
    DeploymentInterrupter interrupter = (DeploymentInterrupter) nucleus.resolveName("/debug/Interrupter");
    assertTrue(interrupter.isStateValid());
    assertEquals(2, interrupter.getOnOccuranceNumber());

    VersionManager manager = (VersionManager) nucleus.resolveName("/version/Manager");
    VersionRepository content = (VersionRepository) nucleus.resolveName("dynamo:/version/Content");
    // The list entry and the name with the dynamo: prefix resolve to the same instance.
    assertSame(content, manager.getVersionedRepositories()[0]);
    assertEquals("/version/Content", content.getAbsoluteName());
    assertEquals(java.util.Arrays.asList("article", "image"), content.getVersionTypeNames());
    // Two listed repositories give a set of two.
    assertEquals(2, manager.getVersionedRepositoriesOnlySet().size());
  }

  @Test
  public void aRefusedComponentIsLeftOut() throws Exception {
    File root = Files.createTempDirectory("config").toFile();
    write(root, "/PublishingLicense", "$class=atg.epub.PublishingLicense\n");
    write(root, "/User", "$class=atg.versionmanager.VersionManager\n"
          + "versionedRepositories=/PublishingLicense\n");
    Nucleus nucleus = new Nucleus(root);
    // Although User refers to the refused component, it is still left out, with or without the
    // second argument.
    assertNull(nucleus.resolveName("/PublishingLicense"));
    assertNull(nucleus.resolveName("/PublishingLicense", false));
  }
}
