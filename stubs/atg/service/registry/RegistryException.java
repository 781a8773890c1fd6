// Stand-in for the host platform's registry exception: a registry or one of its items cannot be found, read or written.
package atg.service.registry;

public class RegistryException extends Exception {
  public RegistryException(String pMessage) { super(pMessage); }
  public RegistryException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
