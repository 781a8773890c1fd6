// Stand-in for the host platform's exception for a bean property that does not exist.
package atg.beans;

public class PropertyNotFoundException extends Exception {
  public PropertyNotFoundException(String pMessage) { super(pMessage); }
  public PropertyNotFoundException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
