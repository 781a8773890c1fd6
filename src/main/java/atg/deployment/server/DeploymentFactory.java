package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.epub.project.PendingDeployment;

/**
 * Makes the Deployment object of a pending deployment.
 */
public interface DeploymentFactory
{
  /**
   * Makes the deployment of the pending deployment.
   *
   * @param pServer the deployment server
   * @param pPendingDeployment the stored deployment
   * @throws DeploymentException if its target is not in the topology
   */
  public Deployment createDeployment(DeploymentServer pServer, PendingDeployment pPendingDeployment)
    throws DeploymentException;
}
