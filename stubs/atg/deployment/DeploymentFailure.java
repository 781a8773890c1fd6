// Stand-in for the host's distributed deployment failure: one operation that failed or warned.
package atg.deployment;

import atg.repository.RepositoryItem;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.Date;

public class DeploymentFailure implements Serializable {
  final String mMessage;
  final String mStackTrace;
  final Date mFailureTime = new Date();
  final boolean mError;
  final transient RepositoryItem mSubject;

  /** pSubject is the marker item of the failed operation, when there is one. */
  public DeploymentFailure(String pMessage, Throwable pCause, boolean pError, RepositoryItem pSubject) {
    mMessage = pMessage;
    mError = pError;
    mSubject = pSubject;
    if (pCause == null) {
      mStackTrace = null;
    } else {
      StringWriter out = new StringWriter();
      pCause.printStackTrace(new PrintWriter(out));
      mStackTrace = out.toString();
    }
  }

  public String getMessage() { return mMessage; }

  /** The stack trace of the cause, as text; null when there was none. */
  public String getStackTrace() { return mStackTrace; }

  public Date getFailureTime() { return mFailureTime; }

  public boolean isError() { return mError; }

  public boolean isWarning() { return !mError; }

  public RepositoryItem getSubject() { return mSubject; }

  public String toString() { return (mError ? "error: " : "warning: ") + mMessage; }
}
