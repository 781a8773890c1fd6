// Stand-in for the host's lock manager timeout: a lock was not granted within the time allowed.
package atg.service.lockmanager;

public class TimeExceededException extends LockManagerException {
  public TimeExceededException(String pMessage) { super(pMessage); }
}
