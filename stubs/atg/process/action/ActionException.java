// Stand-in for the host's action failure: the failed actions and the error response that tells the
// workflow engine (and the caller that fired the outcome) what to do about it.
package atg.process.action;

import atg.process.ProcessException;

public class ActionException extends ProcessException {
  final FailedActionInfo[] mFailedActionInfos;
  final int mErrorResponse;

  public ActionException(FailedActionInfo pInfo, int pErrorResponse) {
    this(new FailedActionInfo[] {pInfo}, pErrorResponse);
  }

  public ActionException(FailedActionInfo[] pInfos, int pErrorResponse) {
    super(messageOf(pInfos), causeOf(pInfos));
    mFailedActionInfos = pInfos == null ? new FailedActionInfo[0] : pInfos;
    mErrorResponse = pErrorResponse;
  }

  /** A failure of the engine itself, with no failed action. */
  public ActionException(String pMessage, int pErrorResponse) {
    super(pMessage);
    mFailedActionInfos = new FailedActionInfo[0];
    mErrorResponse = pErrorResponse;
  }

  public FailedActionInfo[] getFailedActionInfos() { return mFailedActionInfos; }

  /** One of the ActionConstants error responses. */
  public int getErrorResponse() { return mErrorResponse; }

  static Throwable causeOf(FailedActionInfo[] pInfos) {
    if (pInfos != null) for (FailedActionInfo info : pInfos) if (info != null && info.getException() != null) return info.getException();
    return null;
  }

  static String messageOf(FailedActionInfo[] pInfos) {
    Throwable cause = causeOf(pInfos);
    return cause == null ? "Action stopped the workflow" : "Action failed: " + cause.getMessage();
  }
}
