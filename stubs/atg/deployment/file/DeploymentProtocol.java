// Stand-in for the host's file deployment protocol: how a sender talks to a file receiver over a
// connection: headers once, then commands, then close.
package atg.deployment.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface DeploymentProtocol {
  /** Opens the session; an error answer goes to pActor.registerDeploymentHeaderError. */
  void sendHeaders(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException;

  /** Sends one command; the answer goes to pActor.registerCommandSuccess / registerCommandMessage. */
  void sendCommand(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor, FileDeploymentCommand pCommand)
    throws IOException;

  /** Ends the session. */
  void sendClose(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException;
}
