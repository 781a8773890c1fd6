// Stand-in for the host's file deployment sender error: a resource key, a message and a level.
package atg.deployment.file;

public class DeploymentSourceException extends Exception {
  final String mResourceKey;
  final int mErrorLevel;

  public DeploymentSourceException(String pResourceKey, String pMessage) { this(pResourceKey, pMessage, 4, null); }

  public DeploymentSourceException(String pResourceKey, String pMessage, int pErrorLevel) {
    this(pResourceKey, pMessage, pErrorLevel, null);
  }

  public DeploymentSourceException(String pResourceKey, String pMessage, int pErrorLevel, Throwable pCause) {
    super(pMessage, pCause);
    mResourceKey = pResourceKey;
    mErrorLevel = pErrorLevel;
  }

  /** An error a receiver answered with. */
  public DeploymentSourceException(FileDeploymentError pError) {
    this(null, pError.getErrorMessage(), pError.getErrorLevel(), null);
  }

  public String getResourceKey() { return mResourceKey; }

  public int getErrorLevel() { return mErrorLevel; }
}
