// Stand-in for the host's file deployment receiver: listens on a host (loopback by default) and
// port from settings, speaks DeploymentProtocolImpl, and writes each added or updated file under
// <rootDirectory>/<file system path>/<file path> (removes delete it). Start it as a component, in
// code with start(), or from the command line: FileDeploymentReceiver <root dir> <port> [host].
package atg.deployment.file;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FileDeploymentReceiver extends GenericService {
  String mHost = InetAddress.getLoopbackAddress().getHostName();
  int mPort;
  File mRootDirectory = new File("target/file-receiver");
  ServerSocket mServerSocket;
  Thread mAcceptThread;
  final List<Socket> mOpen = Collections.synchronizedList(new ArrayList<>());
  int mFilesWritten;
  int mFilesRemoved;
  String mLastDeploymentId;

  public FileDeploymentReceiver() {}

  public FileDeploymentReceiver(String pHost, int pPort, File pRootDirectory) {
    if (pHost != null) mHost = pHost;
    mPort = pPort;
    mRootDirectory = pRootDirectory;
  }

  public String getHost() { return mHost; }
  public void setHost(String pHost) { mHost = pHost; }

  /** The port to listen on; 0 picks a free one, which getPort then reports once started. */
  public int getPort() { return mServerSocket != null ? mServerSocket.getLocalPort() : mPort; }
  public void setPort(int pPort) { mPort = pPort; }

  public File getRootDirectory() { return mRootDirectory; }
  public void setRootDirectory(File pRootDirectory) { mRootDirectory = pRootDirectory; }

  public synchronized int getFilesWritten() { return mFilesWritten; }
  public synchronized int getFilesRemoved() { return mFilesRemoved; }
  public synchronized String getLastDeploymentId() { return mLastDeploymentId; }

  public boolean isListening() { return mServerSocket != null && !mServerSocket.isClosed(); }

  public void doStartService() throws ServiceException {
    try {
      start();
    } catch (IOException e) {
      throw new ServiceException("Cannot listen on " + mHost + ":" + mPort, e);
    }
  }

  public void doStopService() throws ServiceException { stop(); }

  /** Starts listening; connections are served on threads of their own. */
  public synchronized void start() throws IOException {
    if (isListening()) return;
    mRootDirectory.mkdirs();
    mServerSocket = new ServerSocket(mPort, 50, InetAddress.getByName(mHost));
    final ServerSocket server = mServerSocket;
    mAcceptThread = new Thread("FileDeploymentReceiver:" + getPort()) {
      public void run() {
        while (!server.isClosed()) {
          try {
            final Socket socket = server.accept();
            mOpen.add(socket);
            Thread t = new Thread(() -> serve(socket), "FileDeploymentReceiver-connection");
            t.setDaemon(true);
            t.start();
          } catch (IOException e) {
            // closed
          }
        }
      }
    };
    mAcceptThread.setDaemon(true);
    mAcceptThread.start();
    if (isLoggingInfo()) logInfo("Receiving files on " + mHost + ":" + getPort() + " into " + mRootDirectory);
  }

  /** Stops listening (the port is free on return) and closes the open connections. */
  public synchronized void stop() {
    try {
      if (mServerSocket != null) mServerSocket.close();
    } catch (IOException e) {
      // already closed
    }
    // a socket closed while a thread accepts on it is released once that thread is out
    Thread accepting = mAcceptThread;
    if (accepting != null && accepting != Thread.currentThread()) {
      try {
        accepting.join(5000);
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
    }
    synchronized (mOpen) {
      for (Socket s : mOpen) {
        try {
          s.close();
        } catch (IOException e) {
          // already closed
        }
      }
      mOpen.clear();
    }
  }

  /** Serves one connection until it is closed. */
  void serve(Socket pSocket) {
    try (Socket socket = pSocket) {
      DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
      OutputStream out = new BufferedOutputStream(socket.getOutputStream());
      if (in.readInt() != DeploymentProtocolImpl.MAGIC || in.readInt() != DeploymentProtocolImpl.VERSION) {
        DeploymentProtocolImpl.writeAnswer(out, FileDeploymentError.LEVEL_FATAL, "Unknown protocol");
        return;
      }
      String deploymentId = in.readUTF();
      int n = in.readInt();
      for (int i = 0; i < n; i++) {
        in.readUTF();
        in.readUTF();
      }
      synchronized (this) {
        mLastDeploymentId = deploymentId;
      }
      DeploymentProtocolImpl.writeAnswer(out, 0, "ready");
      while (true) {
        byte what = in.readByte();
        if (what == DeploymentProtocolImpl.CLOSE) {
          DeploymentProtocolImpl.writeAnswer(out, 0, "closed");
          return;
        }
        if (what != DeploymentProtocolImpl.COMMAND) {
          DeploymentProtocolImpl.writeAnswer(out, FileDeploymentError.LEVEL_FATAL, "Unknown message " + what);
          return;
        }
        int opcode = in.readInt();
        String fsPath = in.readUTF();
        String path = in.readUTF();
        String[] answer = command(in, opcode, fsPath, path);
        DeploymentProtocolImpl.writeAnswer(out, Integer.parseInt(answer[0]), answer[1]);
      }
    } catch (EOFException e) {
      // the sender went away
    } catch (IOException e) {
      if (isLoggingWarning()) logWarning("File receiver connection failed: " + e);
    } finally {
      mOpen.remove(pSocket);
    }
  }

  /** Carries one command out; returns { level, message }. The contents are always read to their end. */
  String[] command(DataInputStream pIn, int pOpcode, String pFileSystemPath, String pPath) throws IOException {
    File file = fileFor(pFileSystemPath, pPath);
    if (pOpcode == FileDeploymentCommand.REMOVE) {
      if (file == null) return new String[] { "4", "Bad path " + pPath };
      if (!file.exists()) return new String[] { "3", "No file to remove: " + pPath };
      if (!file.delete()) return new String[] { "4", "Cannot remove " + pPath };
      synchronized (this) {
        mFilesRemoved++;
      }
      return new String[] { "0", "removed" };
    }
    if (pOpcode != FileDeploymentCommand.ADD && pOpcode != FileDeploymentCommand.UPDATE) {
      return new String[] { "4", "Unknown opcode " + pOpcode };
    }
    File temp = null;
    OutputStream out = null;
    if (file != null) {
      file.getParentFile().mkdirs();
      temp = new File(file.getParentFile(), "." + file.getName() + ".part");
      out = new FileOutputStream(temp);
    }
    boolean complete = false;
    try {
      byte[] buffer = new byte[8192];
      while (true) {
        int n = pIn.readInt();
        if (n == DeploymentProtocolImpl.END_OF_CONTENT) {
          complete = true;
          break;
        }
        if (n < 0) break;
        while (n > 0) {
          int read = pIn.read(buffer, 0, Math.min(n, buffer.length));
          if (read < 0) throw new EOFException();
          if (out != null) out.write(buffer, 0, read);
          n -= read;
        }
      }
    } finally {
      if (out != null) out.close();
    }
    if (file == null) return new String[] { "4", "Bad path " + pPath };
    if (!complete) {
      temp.delete();
      return new String[] { "4", "The sender abandoned " + pPath };
    }
    boolean existed = file.exists();
    if (existed) file.delete();
    if (!temp.renameTo(file)) return new String[] { "4", "Cannot write " + pPath };
    synchronized (this) {
      mFilesWritten++;
    }
    if (pOpcode == FileDeploymentCommand.ADD && existed) return new String[] { "1", "replaced " + pPath };
    if (pOpcode == FileDeploymentCommand.UPDATE && !existed) return new String[] { "1", "created " + pPath };
    return new String[] { "0", "written" };
  }

  /** The local file for a file system path and a file path; null for a path that leaves the root. */
  public File fileFor(String pFileSystemPath, String pPath) {
    String relative = clean(pFileSystemPath) + "/" + clean(pPath);
    if (clean(pPath).isEmpty()) return null;
    for (String part : relative.split("/")) if (part.equals("..")) return null;
    return new File(mRootDirectory, relative);
  }

  static String clean(String pPath) {
    if (pPath == null) return "";
    String path = pPath.replace('\\', '/');
    while (path.startsWith("/")) path = path.substring(1);
    while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    return path;
  }

  /** Runs a receiver until the process is stopped. */
  public static void main(String[] pArgs) throws Exception {
    if (pArgs.length < 2) {
      System.out.println("usage: FileDeploymentReceiver <root dir> <port> [host]");
      return;
    }
    FileDeploymentReceiver receiver =
      new FileDeploymentReceiver(pArgs.length > 2 ? pArgs[2] : null, Integer.parseInt(pArgs[1]), new File(pArgs[0]));
    receiver.start();
    System.out.println("Receiving on " + receiver.getHost() + ":" + receiver.getPort() + " into " + pArgs[0]);
    Thread.currentThread().join();
  }
}
