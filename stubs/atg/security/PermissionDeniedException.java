// Stand-in for the host's refusal of an access right to the current user.
package atg.security;

public class PermissionDeniedException extends SecurityException {
  public PermissionDeniedException(String pMessage) { super(pMessage); }
}
