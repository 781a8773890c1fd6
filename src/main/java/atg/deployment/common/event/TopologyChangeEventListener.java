package atg.deployment.common.event;

/**
 * Told when the deployment topology has been changed.
 */
public interface TopologyChangeEventListener {
  public void topologyChanged();
}
