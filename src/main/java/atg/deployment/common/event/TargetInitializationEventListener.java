package atg.deployment.common.event;

import atg.deployment.server.Deployment;
import atg.deployment.server.Target;

/**
 * Told before and after a deployment initializes its target.
 */
public interface TargetInitializationEventListener {
  public void preInitialization(Target pTarget, Deployment pDeployment);
  public void postInitialization(Target pTarget, Deployment pDeployment);
}
