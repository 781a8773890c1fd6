// Stand-in for the host's distributed deployment error.
package atg.deployment;

public class DistributedDeploymentException extends Exception {
  public DistributedDeploymentException(String pMessage) { super(pMessage); }

  public DistributedDeploymentException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  public DistributedDeploymentException(Throwable pCause) { super(pCause); }
}
