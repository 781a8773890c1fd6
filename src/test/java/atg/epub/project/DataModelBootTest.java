/*
 * Checks the licensed platform start: the publishing services resolve and run, the repository and
 * bean home sets each register their homes, and each enumeration accessor returns a value. The
 * second test builds containers from the same config without a valid licence and expects the
 * services to stay unresolved. It then runs the licensed start again.
 */
package atg.epub.project;

import static org.junit.Assert.*;

import atg.datamodel.Homes;
import atg.nucleus.Nucleus;
import atg.nucleus.TestPlatform;

import java.io.File;

import org.junit.Test;

public class DataModelBootTest {

  @Test
  public void theLicensedStartRegistersTheHomesEnumerationsAndServiceSlots() {
    // Reading a static field of Fixture runs its static initializer, which performs the licensed
    // start before anything here resolves components.
    assertNotNull(Fixture.PRODUCTION);
    EPubServices services = (EPubServices) TestPlatform.resolve("/atg/epub/project/EPubServices");
    assertTrue(services.isRunning());
    assertSame(TestPlatform.resolve("/atg/epub/project/ProjectServices"), services.getProjectService());
    assertSame(TestPlatform.resolve("/atg/epub/project/ProcessServices"), services.getProcessService());

    EPubHomes repository = (EPubHomes) Homes.getHomes("EPublishing/repository");
    assertSame(repository, ProjectConstants.getPersistentHomes());
    // The repository set must hold eleven homes, and the bean set below must hold the same count.
    assertEquals(11, repository.getRegisteredHomes().size());
    assertTrue(repository.getProjectHome() instanceof _ProjectHome_ReposImpl);
    assertSame(repository.getPendingDeploymentHome(), Homes.getHome("EPublishing/repository/PendingDeploymentHome"));
    EPubHomes bean = (EPubHomes) Homes.getHomes("EPublishing/bean");
    assertEquals(11, bean.getRegisteredHomes().size());
    assertTrue(bean.getProcessHome() instanceof _ProcessHome_BeanImpl);

    Object[] enumerations = { ProjectEnumStatus.getCompleted(), ProcessEnumStatus.getEditRunning(),
      PendingDeploymentType.getRevertDeploy(), DeploymentLogEnumDeploymentMode.getSwitch(),
      DeploymentLogEnumDeploymentType.getFull(), DeploymentLogEnumStatus.getCancelled(),
      TargetDefTargetType.getOneOff(), TransportDefEnumTransportType.getRMI() };
    for (Object value : enumerations)
      assertNotNull(value);
  }

  @Test
  public void withoutAPublishingLicenseTheDataModelServicesAreRefused() {
    assertNotNull(Fixture.HOMES); // the licensed start comes first
    try {
      // A container built straight from src/main/config with no licence component, so neither
      // publishing service may resolve.
      Nucleus plain = new Nucleus(new File("src/main/config"));
      assertNull(plain.resolveName("/atg/epub/project/EPubServices"));
      assertNull(plain.resolveName("/atg/epub/project/ProjectServices"));
      assertNull(plain.resolveName("/PublishingLicense", false));
      Nucleus wrongLicence = new Nucleus(new File("src/main/config"));
      // A licence component of the wrong kind (a plain string) must still leave the services
      // unresolved.
      wrongLicence.registerComponent("/PublishingLicense", "a licence of another kind");
      assertNull(wrongLicence.resolveName("/atg/epub/project/EPubServices"));
    }
    finally {
      // Runs the licensed start again, pass or fail, so tests that run later through TestPlatform
      // find a started platform.
      TestPlatform.start();
    }
  }
}
