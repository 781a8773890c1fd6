// Stand-in for the host container's component base: name, container, lookup, lifecycle and
// logging to standard output.
package atg.nucleus;

import atg.nucleus.logging.TraceApplicationLogging;

import java.util.Date;

public class GenericService implements TraceApplicationLogging {
  String mAbsoluteName;
  Nucleus mNucleus;
  boolean mRunning;

  boolean mLoggingError = true;
  boolean mLoggingWarning = true;
  boolean mLoggingInfo = true;
  boolean mLoggingDebug = false;
  boolean mLoggingTrace = false;

  public String getAbsoluteName() { return mAbsoluteName; }

  public String getName() {
    return mAbsoluteName == null ? null : mAbsoluteName.substring(mAbsoluteName.lastIndexOf('/') + 1);
  }

  public Nucleus getNucleus() { return mNucleus != null ? mNucleus : Nucleus.getGlobalNucleus(); }

  public boolean isRunning() { return mRunning; }

  /** Called by the container once the properties are set. */
  public void doStartService() throws ServiceException {}

  /** Called by the container when it stops. */
  public void doStopService() throws ServiceException {}

  public Object resolveName(String pName) { return resolveName(pName, true); }

  /** Resolves an absolute path, or a path relative to this component's folder. */
  public Object resolveName(String pName, boolean pCreate) {
    Nucleus nucleus = getNucleus();
    if (nucleus == null || pName == null) return null;
    String name = pName;
    if (!name.startsWith("/") && name.indexOf(':') < 0 && mAbsoluteName != null) {
      name = mAbsoluteName.substring(0, mAbsoluteName.lastIndexOf('/') + 1) + name;
    }
    return nucleus.resolveName(name, pCreate);
  }

  public boolean isLoggingError() { return mLoggingError; }
  public void setLoggingError(boolean p) { mLoggingError = p; }
  public boolean isLoggingWarning() { return mLoggingWarning; }
  public void setLoggingWarning(boolean p) { mLoggingWarning = p; }
  public boolean isLoggingInfo() { return mLoggingInfo; }
  public void setLoggingInfo(boolean p) { mLoggingInfo = p; }
  public boolean isLoggingDebug() { return mLoggingDebug; }
  public void setLoggingDebug(boolean p) { mLoggingDebug = p; }
  public boolean isLoggingTrace() { return mLoggingTrace; }
  public void setLoggingTrace(boolean p) { mLoggingTrace = p; }

  /**
   * Prints each message straight to System.out, one line plus any stack trace, holding the
   * System.out lock so lines from several threads do not interleave; the real GenericService
   * instead sends each message as a log event to its log listeners.
   */
  void log(String pLevel, Object pMessage, Throwable pThrowable) {
    synchronized (System.out) {
      System.out.println("**** " + pLevel + "\t" + new Date() + "\t" + mAbsoluteName + "\t"
                         + (pMessage == null ? "" : pMessage));
      if (pThrowable != null) pThrowable.printStackTrace(System.out);
    }
  }

  public void logError(String pMessage) { log("Error", pMessage, null); }
  public void logError(String pMessage, Throwable pThrowable) { log("Error", pMessage, pThrowable); }
  public void logError(Throwable pThrowable) { log("Error", pThrowable, pThrowable); }
  public void logWarning(String pMessage) { log("Warning", pMessage, null); }
  public void logWarning(String pMessage, Throwable pThrowable) { log("Warning", pMessage, pThrowable); }
  public void logWarning(Throwable pThrowable) { log("Warning", pThrowable, pThrowable); }
  public void logInfo(String pMessage) { log("Info", pMessage, null); }
  public void logInfo(String pMessage, Throwable pThrowable) { log("Info", pMessage, pThrowable); }
  public void logInfo(Throwable pThrowable) { log("Info", pThrowable, pThrowable); }
  public void logDebug(String pMessage) { log("Debug", pMessage, null); }
  public void logDebug(String pMessage, Throwable pThrowable) { log("Debug", pMessage, pThrowable); }
  public void logDebug(Throwable pThrowable) { log("Debug", pThrowable, pThrowable); }
  public void logTrace(String pMessage) { log("Trace", pMessage, null); }
  public void logTrace(String pMessage, Throwable pThrowable) { log("Trace", pMessage, pThrowable); }
  public void logTrace(Throwable pThrowable) { log("Trace", pThrowable, pThrowable); }
}
