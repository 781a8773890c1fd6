// Stand-in for the host's page framework error: a servlet exception with an error code, as form
// handlers record it among their form exceptions.
package atg.droplet;

import javax.servlet.ServletException;

public class DropletException extends ServletException {
  String mErrorCode;

  public DropletException(String pMessage) { super(pMessage); }

  public DropletException(String pMessage, Throwable pCause) { super(pMessage, pCause); }

  public DropletException(String pMessage, String pErrorCode) {
    super(pMessage);
    mErrorCode = pErrorCode;
  }

  public DropletException(String pMessage, Throwable pCause, String pErrorCode) {
    super(pMessage, pCause);
    mErrorCode = pErrorCode;
  }

  /** The code naming the error, or null. */
  public String getErrorCode() { return mErrorCode; }

  public void setErrorCode(String pErrorCode) { mErrorCode = pErrorCode; }
}
