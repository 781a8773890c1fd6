// Stand-in for the host platform's repository unchecked exception for an item that was removed.
package atg.repository;

public class RemovedItemException extends RuntimeException {
  public RemovedItemException(String pMessage) { super(pMessage); }
}
