// Stand-in for the host platform's repository checked exception.
package atg.repository;

import atg.core.exception.ContainerException;

public class RepositoryException extends ContainerException {
  public RepositoryException() { super(); }
  public RepositoryException(String pMessage) { super(pMessage); }
  public RepositoryException(Throwable pCause) { super(pCause); }
  public RepositoryException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
