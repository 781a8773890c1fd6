// Stand-in for the host container's component validation refusal.
package atg.nucleus;

public class ValidationException extends Exception {
  public ValidationException(String pMessage) { super(pMessage); }
}
