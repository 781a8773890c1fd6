// Stand-in for the host's process engine exception: an action or condition failed.
package atg.process;

import atg.core.exception.ContainerException;

public class ProcessException extends ContainerException {
  public ProcessException(String pMessage) { super(pMessage); }
  public ProcessException(Throwable pCause) { super(pCause); }
  public ProcessException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
