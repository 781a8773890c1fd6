// Stand-in for the host's distributed deployment listener: told when a deployment ends.
package atg.deployment;

public interface DeploymentListener {
  /** Every operation of the deployment was applied. */
  void deploymentCompleted(String pDeploymentId);

  /** The deployment stopped on an error. */
  void deploymentFailed(String pDeploymentId);

  /** The deployment was cancelled before it finished. */
  void deploymentCancelled(String pDeploymentId);

  /** The delete operations of the deployment were applied. */
  void deleteAllComplete(String pDeploymentId);
}
