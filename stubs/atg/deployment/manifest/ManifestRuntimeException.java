// Stand-in for the host's unchecked manifest error: a manifest used in a state that does not allow it.
package atg.deployment.manifest;

public class ManifestRuntimeException extends RuntimeException {
  public ManifestRuntimeException(String pMessage) { super(pMessage); }

  public ManifestRuntimeException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
