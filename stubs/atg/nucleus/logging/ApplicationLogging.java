// Stand-in for the host platform's logging interface: the members the project calls.
package atg.nucleus.logging;

public interface ApplicationLogging {
  boolean isLoggingError();
  boolean isLoggingWarning();
  boolean isLoggingInfo();
  boolean isLoggingDebug();
  void logError(String pMessage);
  void logError(String pMessage, Throwable pThrowable);
  void logError(Throwable pThrowable);
  void logWarning(String pMessage);
  void logWarning(String pMessage, Throwable pThrowable);
  void logWarning(Throwable pThrowable);
  void logInfo(String pMessage);
  void logInfo(String pMessage, Throwable pThrowable);
  void logInfo(Throwable pThrowable);
  void logDebug(String pMessage);
  void logDebug(String pMessage, Throwable pThrowable);
  void logDebug(Throwable pThrowable);
}
