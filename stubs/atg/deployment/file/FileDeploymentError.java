// Stand-in for the host's file deployment error: a level (0 none, 1-2 notes, 3 warning, 4 error,
// 5 fatal) and a message, as a file receiver answers a header or a command.
package atg.deployment.file;

import java.io.Serializable;

public class FileDeploymentError implements Serializable {
  public static final int LEVEL_NONE = 0;
  public static final int LEVEL_WARNING = 3;
  public static final int LEVEL_ERROR = 4;
  public static final int LEVEL_FATAL = 5;

  final int mErrorLevel;
  final String mErrorMessage;

  public FileDeploymentError(int pErrorLevel, String pErrorMessage) {
    mErrorLevel = pErrorLevel;
    mErrorMessage = pErrorMessage;
  }

  public int getErrorLevel() { return mErrorLevel; }

  public String getErrorMessage() { return mErrorMessage; }

  public String toString() { return "level " + mErrorLevel + ": " + mErrorMessage; }
}
