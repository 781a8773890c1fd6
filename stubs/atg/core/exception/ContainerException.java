// Stand-in for the host's base checked exception that carries a cause.
package atg.core.exception;

public class ContainerException extends Exception {
  public ContainerException() { super(); }
  public ContainerException(String pMessage) { super(pMessage); }
  public ContainerException(Throwable pCause) { super(pCause); }
  public ContainerException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  /** The exception this one was raised for, if any. */
  public Throwable getSourceException() { return getCause(); }
}
