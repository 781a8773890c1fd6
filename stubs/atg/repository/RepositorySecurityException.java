// Stand-in for the host platform's repository access-refused exception, carrying the security cause.
package atg.repository;

public class RepositorySecurityException extends RepositoryException {
  final SecurityException mSecurityException;

  public RepositorySecurityException(String pMessage) { super(pMessage); mSecurityException = null; }
  public RepositorySecurityException(SecurityException pCause) {
    super(pCause);
    mSecurityException = pCause;
  }

  public SecurityException getSecurityException() { return mSecurityException; }
}
