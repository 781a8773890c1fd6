package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.epub.project.PendingDeployment;

/**
 * A deployment that another deployment server has begun; its URI names that server's current
 * deployment service. This server reports it but does not drive it: starting, stopping, resuming,
 * rolling back and deleting it are left to the server running it.
 */
public class RemoteDeployment extends Deployment
{
  String mURI;

  RemoteDeployment(DeploymentServer pServer, PendingDeployment pPendingDeployment)
    throws DeploymentException
  {
    super(pServer, pPendingDeployment);
    mURI = pPendingDeployment.getURI();
  }

  /** The URI of the current deployment service of the server running this deployment. */
  public String getURI() {
    return mURI;
  }

  public boolean isStoppable() {
    return false;
  }

  public boolean isRemovable() {
    return false;
  }

  public boolean isResumable() {
    return false;
  }

  public void begin() throws DeploymentException {
    refuse();
  }

  public void stop(String pStopInitiator) throws DeploymentException {
    refuse();
  }

  public void resume() throws DeploymentException {
    refuse();
  }

  public void rollback(String pRollbackInitiator) throws DeploymentException {
    refuse();
  }

  public void delete(String pDeleteInitiator) throws DeploymentException {
    refuse();
  }

  void refuse() throws DeploymentException {
    ResourceUtil.exception("DEP_ERR_REMOTE_DEPLOYMENT", getDeploymentID(), mURI);
  }
}
