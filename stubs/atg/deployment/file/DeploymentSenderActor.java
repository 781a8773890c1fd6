// Stand-in for the host's file deployment sender: what a protocol asks of the party sending, and
// where it reports the receiver's answers.
package atg.deployment.file;

import atg.nucleus.logging.ApplicationLogging;

import java.util.Map;

public interface DeploymentSenderActor {
  /** The id sent in the headers. */
  String getDeploymentId();

  /** Extra name/value pairs sent in the headers. */
  Map getDeploymentInfo();

  /** The buffer to copy contents through. */
  byte[] getBuffer();

  byte[] getBuffer(long pFileSize);

  /** Longer paths are refused before sending. */
  int getMaximumStringLength();

  /** Larger files are refused while sending. */
  long getMaximumFileSize();

  FileDeploymentDestination getSingleDestination();

  void setSingleDestination(FileDeploymentDestination pDestination);

  /** Called when the receiver answers the headers with an error. */
  void registerDeploymentHeaderError(FileDeploymentError pError);

  /** Called when the receiver answers a command with an error or a warning. */
  void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError);

  /** Called when the receiver carried a command out (possibly with a warning). */
  void registerCommandSuccess(DeploymentCommand pCommand);

  ApplicationLogging getLogger();
}
