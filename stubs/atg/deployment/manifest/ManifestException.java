// Stand-in for the host's manifest error: a manifest that cannot be made, stored or read.
package atg.deployment.manifest;

public class ManifestException extends Exception {
  public ManifestException(String pMessage) { super(pMessage); }

  public ManifestException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  public ManifestException(Throwable pCause) { super(pCause); }
}
