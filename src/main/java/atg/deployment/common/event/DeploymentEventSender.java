package atg.deployment.common.event;

/**
 * Fires deployment events to its listeners.
 */
public interface DeploymentEventSender {
  public void fireDeploymentEvent(DeploymentEvent pEvent);
}
