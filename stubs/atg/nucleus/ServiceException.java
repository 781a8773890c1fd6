// Stand-in for the host container's service start/stop failure.
package atg.nucleus;

public class ServiceException extends Exception {
  public ServiceException(String pMessage) { super(pMessage); }
  public ServiceException(Throwable pCause) { super(pCause); }
  public ServiceException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
