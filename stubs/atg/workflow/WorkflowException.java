// Stand-in for the host's workflow engine exception.
package atg.workflow;

import atg.core.exception.ContainerException;

/**
 * Engine exception built from a message, a cause, or both, each handed unchanged to
 * ContainerException.
 */
public class WorkflowException extends ContainerException {
  public WorkflowException(String pMessage) { super(pMessage); }
  public WorkflowException(Throwable pCause) { super(pCause); }
  public WorkflowException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
