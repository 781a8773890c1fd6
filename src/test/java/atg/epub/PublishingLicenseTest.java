/*
 * Builds PublishingLicense components in the started test container from the versioned
 * repositories the version manager reports, with one repository or item type left out. It then
 * checks the message checkLicensedRepositories throws for each case and for a container with no
 * version manager. refusal turns the check into a value: null when it passes, otherwise the
 * ValidationException's message.
 */
package atg.epub;

import static org.junit.Assert.*;

import atg.adapter.version.VersionRepository;
import atg.nucleus.Nucleus;
import atg.nucleus.TestPlatform;
import atg.nucleus.ValidationException;
import atg.versionmanager.VersionManager;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.junit.Test;

public class PublishingLicenseTest {
  static final ResourceBundle MESSAGES = ResourceBundle.getBundle(PublishingLicense.RESOURCE_NAME);
  static final String CONTENT = "/atg/epub/version/ContentRepository";

  /** A licence at a path of the started program, listing every versioned repository but pOmitted and every type but pOmittedType. */
  static PublishingLicense licence(String pOmitted, String pOmittedType) {
    Nucleus nucleus = TestPlatform.start();
    PublishingLicense licence = new PublishingLicense();
    // The nanoTime suffix gives each licence its own component path, so several licences can be
    // registered in one run.
    nucleus.registerComponent("/test/PublishingLicense" + System.nanoTime(), licence);
    VersionManager manager = (VersionManager) nucleus.resolveName("/atg/epub/version/VersionManagerService");
    for (Object each : manager.getVersionedRepositoriesOnlySet()) {
      VersionRepository repository = (VersionRepository) each;
      // Copied into a new list, so removing pOmittedType leaves the repository's own list of type
      // names unchanged.
      List types = new ArrayList(repository.getVersionTypeNames());
      types.remove(pOmittedType);
      // Passing null for pOmitted or pOmittedType leaves nothing out, since no name equals null
      // and removing null finds no entry.
      if (!repository.getAbsoluteName().equals(pOmitted)) licence.addLicensedRepository(repository.getAbsoluteName(), types);
    }
    return licence;
  }

  static String refusal(PublishingLicense pLicence) {
    try {
      pLicence.checkLicensedRepositories();
      return null;
    } catch (ValidationException e) {
      return e.getMessage();
    }
  }

  @Test
  public void unlicensedRepositoriesAndTypesAreReported() throws Exception {
    assertNull(refusal(licence(null, null)));
    assertEquals("These versioned repositories are not licensed: " + CONTENT, refusal(licence(CONTENT, null)));
    assertEquals("These versioned item types are not licensed: image in repository " + CONTENT,
                 refusal(licence(null, "image")));
    PublishingLicense both = licence(CONTENT, null);
    // The file repository's entry is replaced by one listing fileFolder only; empty items in the
    // comma-separated text add no types, so fileAsset is missing.
    both.getLicensedRepositories().remove("/atg/epub/file/PublishingFileRepository");
    both.addLicensedRepository("/atg/epub/file/PublishingFileRepository", "fileFolder, ,");
    // When both kinds are missing, one message joins the missing repository and the missing type
    // with " -- ".
    assertEquals("These versioned repositories and item types are not licensed: " + CONTENT
                 + " -- fileAsset in repository /atg/epub/file/PublishingFileRepository", refusal(both));
  }

  @Test
  public void aMissingVersionManagerIsReported() throws Exception {
    // A container on an empty temporary directory has no version manager component, so the check
    // reports the bundle's versionManagerNotFound text.
    Nucleus empty = new Nucleus(Files.createTempDirectory("empty").toFile());
    PublishingLicense licence = new PublishingLicense();
    empty.registerComponent("/PublishingLicense", licence);
    try {
      assertEquals(MESSAGES.getString("versionManagerNotFound"), refusal(licence));
    } finally {
      TestPlatform.start(); // the shared platform's container is the global one again
    }
  }
}
