package atg.deployment.common.event;

/**
 * Receives the deployment events a DeploymentEventSender fires when a target's state changes.
 */
public interface DeploymentEventListener {
  public void deploymentEvent(DeploymentEvent pEvent);
}
