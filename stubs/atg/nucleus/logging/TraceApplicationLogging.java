// Stand-in for the host platform's logging interface with the trace level.
package atg.nucleus.logging;

public interface TraceApplicationLogging extends ApplicationLogging {
  boolean isLoggingTrace();
  void logTrace(String pMessage);
  void logTrace(String pMessage, Throwable pThrowable);
  void logTrace(Throwable pThrowable);
}
