// Stand-in for the host platform's repository exception for an item changed by someone else meanwhile.
package atg.repository;

public class ConcurrentUpdateException extends RepositoryException {
  public ConcurrentUpdateException(String pMessage) { super(pMessage); }
}
