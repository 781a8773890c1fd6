// Stand-in for the host's distributed deployment reporter: the failures and the applied
// (committed) operations of each deployment the DeploymentManager ran.
package atg.deployment;

public class DeploymentReporter {
  final DeploymentManager mManager;

  DeploymentReporter(DeploymentManager pManager) { mManager = pManager; }

  /** The failures and warnings recorded so far; empty for an unknown deployment. */
  public DeploymentFailure[] getFailures(String pDeploymentId) {
    DeploymentManager.Run run = mManager.getRun(pDeploymentId);
    return run == null ? new DeploymentFailure[0] : run.getFailures();
  }

  /** The number of operations applied at the destinations so far; 0 for an unknown deployment. */
  public int getModifiedCount(String pDeploymentId) throws DistributedDeploymentException {
    DeploymentManager.Run run = mManager.getRun(pDeploymentId);
    return run == null ? 0 : run.getModifiedCount();
  }

  /** The applied operations, as deployment data per source and destination; empty when none. */
  public DeploymentData[] getModifiedItems(String pDeploymentId) throws DistributedDeploymentException {
    DeploymentManager.Run run = mManager.getRun(pDeploymentId);
    return run == null ? new DeploymentData[0] : run.getModifiedItems();
  }
}
