// Stand-in for the host's record of one failed action: its context and what it threw.
package atg.process.action;

import atg.process.ProcessExecutionContext;

public class FailedActionInfo {
  final ProcessExecutionContext mContext;
  final Throwable mException;

  public FailedActionInfo(ProcessExecutionContext pContext) { this(pContext, null); }

  public FailedActionInfo(ProcessExecutionContext pContext, Throwable pException) {
    mContext = pContext;
    mException = pException;
  }

  public ProcessExecutionContext getContext() { return mContext; }

  /** What the action threw, or null when it asked the engine to stop without an error. */
  public Throwable getException() { return mException; }
}
