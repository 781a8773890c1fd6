package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.epub.project.PendingDeployment;

/**
 * Makes a Deployment for a pending deployment of this server, and a RemoteDeployment for one that
 * another server has begun (its URI names that server's current deployment service).
 */
public class DeploymentFactoryImpl implements DeploymentFactory
{
  public Deployment createDeployment(DeploymentServer pServer, PendingDeployment pPendingDeployment)
    throws DeploymentException
  {
    String uri = pPendingDeployment.getURI();
    int status = pPendingDeployment.getStatus();
    if (uri != null && status != Status.WAITING_QUEUED && status != Status.WAITING_SCHEDULED &&
        !uri.equals(pServer.getCurrentDeploymentURI())) {
      return new RemoteDeployment(pServer, pPendingDeployment);
    }
    return new Deployment(pServer, pPendingDeployment);
  }
}
