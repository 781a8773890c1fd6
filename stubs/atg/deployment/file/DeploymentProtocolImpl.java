// Stand-in for the host's file deployment protocol, spoken with FileDeploymentReceiver over a
// socket in data-stream form:
//   headers: int MAGIC, int VERSION, UTF deployment id, int n, n x (UTF name, UTF value)
//   command: byte 'C', int opcode, UTF file system path, UTF file path, then for ADD/UPDATE the
//            contents as chunks (int length > 0, bytes), ended by int 0 (or int -1 to abandon)
//   close:   byte 'Q'
// Every message is answered with int level (0 done, 1-3 done with a note, 4+ refused) and UTF text.
package atg.deployment.file;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

public class DeploymentProtocolImpl implements DeploymentProtocol {
  public static final int MAGIC = 0x46445031; // "FDP1"
  public static final int VERSION = 1;
  public static final byte COMMAND = 'C';
  public static final byte CLOSE = 'Q';
  public static final int END_OF_CONTENT = 0;
  public static final int ABANDON_CONTENT = -1;

  public void sendHeaders(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException {
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeInt(MAGIC);
    out.writeInt(VERSION);
    out.writeUTF(String.valueOf(pActor.getDeploymentId()));
    Map info = pActor.getDeploymentInfo();
    out.writeInt(info == null ? 0 : info.size());
    if (info != null) {
      for (Iterator i = info.entrySet().iterator(); i.hasNext();) {
        Map.Entry e = (Map.Entry) i.next();
        out.writeUTF(String.valueOf(e.getKey()));
        out.writeUTF(String.valueOf(e.getValue()));
      }
    }
    out.flush();
    FileDeploymentError answer = readAnswer(pIn);
    if (answer != null) pActor.registerDeploymentHeaderError(answer);
  }

  public void sendCommand(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor,
                          FileDeploymentCommand pCommand) throws IOException {
    String fsPath = pCommand.getFileSystemPath();
    String path = pCommand.getPath();
    int max = pActor.getMaximumStringLength();
    if (path == null || (max > 0 && (path.length() > max || fsPath.length() > max))) {
      // refused before anything is sent
      pActor.registerCommandMessage(pCommand, new FileDeploymentError(FileDeploymentError.LEVEL_ERROR,
        "Path missing or longer than " + max + " characters: " + path));
      return;
    }
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeByte(COMMAND);
    out.writeInt(pCommand.getOpcode());
    out.writeUTF(fsPath);
    out.writeUTF(path);
    FileDeploymentError localError = null;
    if (pCommand.hasContent()) localError = sendContent(out, pActor, pCommand);
    out.flush();
    FileDeploymentError answer = readAnswer(pIn);
    if (localError != null) {
      pActor.registerCommandMessage(pCommand, localError);
    } else if (answer == null) {
      pActor.registerCommandSuccess(pCommand);
    } else {
      pActor.registerCommandMessage(pCommand, answer);
      if (answer.getErrorLevel() < FileDeploymentError.LEVEL_ERROR) pActor.registerCommandSuccess(pCommand);
    }
  }

  /** Streams the contents in chunks; returns the error that made it abandon them, or null. */
  FileDeploymentError sendContent(DataOutputStream pOut, DeploymentSenderActor pActor,
                                  FileDeploymentCommand pCommand) throws IOException {
    long maxSize = pActor.getMaximumFileSize();
    byte[] buffer = pActor.getBuffer();
    long total = 0;
    InputStream content;
    try {
      content = pCommand.openContent();
    } catch (IOException e) {
      pOut.writeInt(ABANDON_CONTENT);
      return new FileDeploymentError(FileDeploymentError.LEVEL_ERROR, "Cannot read " + pCommand.getPath() + ": " + e.getMessage());
    }
    try (InputStream in = content) {
      while (true) {
        int n;
        try {
          n = in.read(buffer);
        } catch (IOException e) {
          pOut.writeInt(ABANDON_CONTENT);
          return new FileDeploymentError(FileDeploymentError.LEVEL_ERROR, "Cannot read " + pCommand.getPath() + ": " + e.getMessage());
        }
        if (n < 0) break;
        if (n == 0) continue;
        total += n;
        if (maxSize > 0 && total > maxSize) {
          pOut.writeInt(ABANDON_CONTENT);
          return new FileDeploymentError(FileDeploymentError.LEVEL_ERROR,
            pCommand.getPath() + " is larger than the maximum of " + maxSize + " bytes");
        }
        pOut.writeInt(n);
        pOut.write(buffer, 0, n);
      }
    }
    pOut.writeInt(END_OF_CONTENT);
    return null;
  }

  public void sendClose(InputStream pIn, OutputStream pOut, DeploymentSenderActor pActor) throws IOException {
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeByte(CLOSE);
    out.flush();
    readAnswer(pIn);
  }

  /** Reads an answer: null when it reports no error. */
  static FileDeploymentError readAnswer(InputStream pIn) throws IOException {
    DataInputStream in = new DataInputStream(pIn);
    int level = in.readInt();
    String message = in.readUTF();
    return level == 0 ? null : new FileDeploymentError(level, message);
  }

  /** Writes an answer. */
  static void writeAnswer(OutputStream pOut, int pLevel, String pMessage) throws IOException {
    DataOutputStream out = new DataOutputStream(pOut);
    out.writeInt(pLevel);
    out.writeUTF(pMessage == null ? "" : pMessage);
    out.flush();
  }
}
