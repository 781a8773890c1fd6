// Stand-in for the host's lock manager deadlock: waiting for the lock would close a cycle of owners.
package atg.service.lockmanager;

public class DeadlockException extends LockManagerException {
  public DeadlockException(String pMessage) { super(pMessage); }
}
