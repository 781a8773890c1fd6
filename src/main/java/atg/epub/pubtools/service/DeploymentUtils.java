package atg.epub.pubtools.service;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.nucleus.GenericService;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deployment services of the publishing service: makes sure the deployment server runs a topology
 * before a project's workflow names its targets.
 */
public class DeploymentUtils extends GenericService {

  DeploymentServer mDeploymentServer;

  /**
   * Sets the DeploymentServer property
   * @beaninfo description: the deployment server
   */
  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }

  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }

  /**
   * When the deployment server has no topology yet, builds it from the stored one, storing the
   * server's topology definition file first when none is stored. A failure is logged.
   */
  public void autoInitializeTopology() {
    DeploymentServer server = getDeploymentServer();
    if (server == null || server.getTargets() != null)
      return;
    try {
      if (server.getTopologyManager().getPrimaryTopology() == null) {
        XMLFile definition = server.getTopologyDefinitionFile();
        if (definition == null) {
          if (isLoggingWarning())
            logWarning("No topology is stored and the deployment server has no topology definition file");
          return;
        }
        try (InputStream in = definition.getAsStream()) {
          server.importTopologyFromXML(in);
        }
      }
      server.reinitializeTopology();
      if (isLoggingDebug())
        logDebug("initialized the deployment topology");
    }
    catch (DeploymentException e) {
      if (isLoggingError())
        logError("Cannot initialize the deployment topology", e);
    }
    catch (XMLFileException e) {
      if (isLoggingError())
        logError("Cannot read the deployment topology definition", e);
    }
    catch (IOException e) {
      if (isLoggingError())
        logError("Cannot read the deployment topology definition", e);
    }
  }
}
