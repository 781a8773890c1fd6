// Stand-in for the host's lock manager failure.
package atg.service.lockmanager;

public class LockManagerException extends Exception {
  public LockManagerException(String pMessage) { super(pMessage); }
  public LockManagerException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
  public LockManagerException(Throwable pCause) { super(pCause); }
}
