package atg.epub.file.synchronization;

import atg.deployment.file.DeploymentCommand;
import atg.deployment.file.DeploymentConfiguration;
import atg.deployment.file.DeploymentProtocol;
import atg.deployment.file.DeploymentProtocolImpl;
import atg.deployment.file.DeploymentSenderActor;
import atg.deployment.file.DeploymentSourceException;
import atg.deployment.file.FileDeploymentCommand;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.file.FileDeploymentError;
import atg.nucleus.logging.ApplicationLogging;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.SocketFactory;

/**
 * This is a top-level object for server-to-server synchronizations.  It
 * knows about the commands (add, update, and remove) as well as the 
 * connections, the buffers, et cetera.  Logging requests are passed on to
 * the FileSynchronizationServer for logging.
 */
public class FileSynchronizationRequest
  implements DeploymentSenderActor,
             ApplicationLogging
{
  //-------------------------------------
  // class members
  //-------------------------------------

  /**
   * Standard CVS header.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/file/synchronization/FileSynchronizationRequest.java#2 $$Change: 532316 $";

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * A collection of SocketInfo objects, which own our socket connections.
   */
  Map mSocketMap = new HashMap();

  /**
   * A collection of SocketInfo objects, which own our socket connections.  The
   * Map mSocketMap is only used for lookup during command execution, while the
   * List mSocketList is used during close.
   */
  List mSocketList = new ArrayList();

  /**
   * The Deployment Protocol object used for this request.
   */
  DeploymentProtocol mProtocol = null;

  /**
   * The Deployment Configuration object used for advanced configuration during
   * deployment.
   */
  DeploymentConfiguration mConfiguration = null;

  /**
   * The data buffer used for reading and writing bytes.  There is exactly one
   * buffer per request.
   */
  byte[] mBuf = null;

  /**
   * A "registered" header error on this request.
   */
  FileDeploymentError mHeaderError = null;

  /**
   * A "registered" command message for this request.
   */
  DeploymentCommand mRegisteredCommand = null;

  /**
   * A "registered" command message error for this request.
   */
  FileDeploymentError mCommandError = null;

  /**
   * A "registered" command success result.
   */
  boolean mCommandSuccess = false;

  /**
   * What is the opcode for this synchronization request, ADD/REMOVE/UPDATE?
   */
  int mOpcode = -1;

  /**
   * Specific host for this deployment, if it is not to be to the usual group
   * of hosts.
   */
  String mSpecificHost = null;

  /**
   * Specific port for this deployment, if it is not to be to the usual group
   * of ports.
   */
  int mSpecificPort = -1;

  /**
   * Virtual File System in use in this request.
   */
  VirtualFileSystem mVFS = null;

  /**
   * Virtual File in use in this request
   */
  VirtualFile mFile = null;

  /**
   * FileSynchronizationServer object responsible for this request.
   */
  FileSynchronizationServer mServer = null;

  //-------------------------------------
  // constructors
  //-------------------------------------

  /**
   * Constructs a synchronization request using the specified ADD/REMOVE/UPDATE
   * command, virtual file system, virtual file, configuration object and
   * server; the remote targets are the server's hosts and ports.
   */
  public FileSynchronizationRequest(int pOpcode,
                                    VirtualFileSystem pVFS,
                                    VirtualFile pFile, 
                                    DeploymentConfiguration pConfig,
                                    FileSynchronizationServer pServer)
  {
    mOpcode = pOpcode;
    mVFS = pVFS;
    mFile = pFile;
    mConfiguration = pConfig;
    mServer = pServer;
  }

  /**
   * Constructs a synchronization request using the specified ADD/REMOVE/UPDATE
   * command, the specified remote host and port, virtual file system, virtual
   * file, configuration object and server.
   */
  public FileSynchronizationRequest(int pOpcode,
                                    String pHost,
                                    int pPort,
                                    VirtualFileSystem pVFS, 
                                    VirtualFile pFile, 
                                    DeploymentConfiguration pConfig,
                                    FileSynchronizationServer pServer)
  {
    mOpcode = pOpcode;
    mVFS = pVFS;
    mFile = pFile;
    mConfiguration = pConfig;
    mServer = pServer;
    // Both values must be set for executeRequest to use this destination instead of the server's
    // hosts.
    mSpecificHost = pHost;
    mSpecificPort = pPort;
  }

  //-------------------------------------
  // properties
  //-------------------------------------

  /**
   * We need this really only for legacy DeploymentSenderActor implementations --
   * this is why it's private and not protected.
   */
  private FileDeploymentDestination mSingleDestination = null;

  /**
   * We need this only for legacy DeploymentSenderActor implementations.
   */
  public FileDeploymentDestination getSingleDestination() { return mSingleDestination; }

  /**
   * We need this only for legacy DeploymentSenderActor implementations.
   */
  public void setSingleDestination(FileDeploymentDestination pSingleDestination) { mSingleDestination = pSingleDestination; }

  /**
   * Returns the maximum allowed length of a string for this request's
   * Deployment Configuration to use.
   */
  public int getMaximumStringLength() { return mConfiguration.getMaximumStringLength(); }

  /**
   * Returns the maximum file size which this request's deployment configuration
   * object will be allowed send.
   */
  public long getMaximumFileSize() { return mConfiguration.getMaximumFileSize(); }

  /**
   * Returns the deployment ID used by this request.
   */
  public String getDeploymentId() { return "FileSynchronization"; }

  /**
   * Returns a Map of the deployment information for this request.
   */
  public Map getDeploymentInfo() { return new HashMap(1); }

  //-------------------------------------

  /**
   * Returns the buffer byte array. It is a matter of application code whether
   * to use the buffer in reading and writing.  The requested size is not used.
   * @param pFileSize -- ignored
   */
  public byte[] getBuffer(long pFileSize)
  {
    // TODO: would we have a dynamically allocated buffer size for
    // optimization here?  we're ignoring the file size for now.
    return getBuffer();
  }

  public byte[] getBuffer()
  {
    // The buffer is allocated once, on first use, with the configured size at that moment. Every
    // socket and command in this request then shares the same array.
    if(mBuf == null)
      mBuf = new byte[mConfiguration.getBufferSize()];
    return mBuf;
  }

  /**
   * Called by the deployment protocol adapter to register a header response
   * message, either a success or an error.
   */
  public void registerDeploymentHeaderError(FileDeploymentError pError)
  {
    // Only the last header error registered is kept. sendHeaders clears it before each send.
    mHeaderError = pError;
  }

  /**
   * Called by the deployment protocol adapter to register a command response
   * message, either a success or an error against a particular command.
   */
  public void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError)
  {
    // This records the error but leaves the success flag untouched, so runCommand will fail the
    // command unless a success was also registered.
    mRegisteredCommand = pCommand;
    mCommandError = pError;
  }

  /**
   * Called by the deployment protocol adapter to register a command success
   * response.
   */
  public void registerCommandSuccess(DeploymentCommand pCommand)
  {
    // This leaves any registered error in place. runCommand still passes that error to handleError
    // before checking success.
    mRegisteredCommand = pCommand;
    mCommandSuccess = true;
  }

  //-------------------------------------
  // methods: stages
  //-------------------------------------

  /**
   * Closes any connections created during this request.  In this case,
   * that consists of sending a close message on each opened socket and
   * then closing the socket, as all sockets are created and closed during
   * the request.
   */
  protected void closeConnections()
  {
    if (isLoggingDebug()) {
      logDebug ("FileSynchronizationRequest: closeConnections(): sending close commands");
    }
    // Each socket first gets a protocol close message. The finally block closes the socket even
    // when that message fails, and one socket's failure does not stop the rest.
    for (int i = 0; i < mSocketList.size(); i++) {
      SocketInfo socketInfo = (SocketInfo)mSocketList.get(i);
      try {
        // mProtocol is set by createProtocolObject in executeRequest. The list is empty before
        // that, so this loop never runs with a null protocol.
        mProtocol.sendClose(socketInfo.getInputStream(), socketInfo.getOutputStream(), this);
      } catch (IOException exc) {
        if (isLoggingError()) {
          logError(MessageUtils.getResourceString("deploymentThreadIOExcProtocol"), exc);
        }
      } finally {
        // Cleanup, need to close socket at least here.
        if (socketInfo.getSocket() != null) {
          try {
            if (isLoggingDebug()) {
              logDebug ("FileSynchronizationRequest: closeConnections(): closing socket");
            }
            socketInfo.getSocket().close();
          } catch (IOException exc) {
            if (isLoggingError()) {
              logError(MessageUtils.getResourceString("deploymentThreadIOExcOnClose"), exc);
            }
          }
        }
      }
    }
  }

  //-------------------------------------
  /**
   * Executes a synchronization request.
   */
  protected void executeRequest() throws DeploymentSourceException
  {
    // 0. Create protocol object.
    createProtocolObject();

    // 1. Create command object.
    FileSynchronizationCommandImpl command = new FileSynchronizationCommandImpl(mOpcode,
                                                                 mVFS, mFile,
                                                                 mConfiguration,
                                                                 mServer);
    // 2. Check for directories.
    if (command.getFile().isDirectory()) {
      // log the skip
      if (isLoggingDebug()) {
        logDebug("skipping add/update for file" + mFile.getPath() + " because it is a directory");
      }
      // Directories are skipped for every opcode, including remove. This return comes before the
      // try, and no socket has been opened yet, so closeConnections is not needed.
      return;
    }

    try {
      // A specific destination is used only when the host is non-null and the port is not -1. A
      // host given with port -1 falls back to the server's host list.
      SocketInfo socketInfo = null;
      // behavior changes based on whether we have a specific destination or
      // not
      if (mSpecificHost != null &&
          mSpecificPort != -1)
      {
        // 3a. For the specific synchronization server ...
        // 3a.1. Get the socket, open it if necessary and also send headers
        // if necessary.
        socketInfo = getConnection(mSpecificHost, mSpecificPort);
        // 3a.2. Run the command. 
        runCommand(command, socketInfo);
      }
      else 
      {
        // 3b. Get all of the hosts and ports for performing this operation.
        String[] hosts = mServer.getRemoteHosts();
        int[] ports = mServer.getRemotePorts();
        // hosts and ports are read as parallel arrays, so ports must be at least as long as hosts.
        // With no hosts, nothing is sent and the request returns normally. The first host that
        // fails stops the loop, and the remaining hosts are never contacted.
        for (int i = 0; i < hosts.length; i++) {
          // 3b.1. Get the socket, open it if necessary and also send headers
          // if necessary.
          socketInfo = getConnection(hosts[i], ports[i]);
          // 3b.2. Run the command. 
          runCommand(command, socketInfo);
        }
      }
      // 4. At this point, all commands were successful.
    } finally {
      // 5. Close any open connections. 
      closeConnections();
    }
  }

  //-------------------------------------
  //-------------------------------------
  //-------------------------------------

  /**
   * Sends the passed command over the given connection and checks the
   * registered response.
   */
  public synchronized void runCommand(FileDeploymentCommand pCommand, SocketInfo pConnection)
    throws DeploymentSourceException
  {
    if (isLoggingDebug()) {
      logDebug("runCommand called on command " + pCommand + " for file " + mFile.getPath());
    }
    // Initialize command stuff.
    mCommandError = null;
    // The protocol reports back through registerCommandMessage and registerCommandSuccess while
    // sendCommand runs, so these fields must be cleared before every send. Otherwise a success
    // left over from the previous host would hide a failure on this one.
    mCommandSuccess = false;
    mRegisteredCommand = null;

    // Send the command to the agent.
    try {
      mProtocol.sendCommand(pConnection.getInputStream(), pConnection.getOutputStream(),
                            this, pCommand);
    } catch (IOException exc) {
      // An I/O failure while sending aborts the whole request. executeRequest's finally still
      // closes the sockets opened so far.
      throw new DeploymentSourceException("deploymentThreadIOExcProtocol",
                                          MessageUtils.getResourceString("deploymentThreadIOExcProtocol"),
                                          5, exc);
    }

    // Handle the error -- exception if too severe.
    if (mCommandError != null) {
      // handleError throws only for level 4 and above. Lower levels fall through to the success
      // check below.
      handleError(mFile, mCommandError);
    }

    // If the command was incomplete (that is, an error occurred but 
    // was not considered too severe), throw an exception.
    if (mCommandSuccess == false) {
      // registerCommandMessage never sets the success flag. So an error below level 4, which
      // handleError does not throw for, still ends up here as a failure unless a success was also
      // registered.
      throw new DeploymentSourceException("deploymentThreadCommandFailed",
                                          MessageUtils.getResourceString("deploymentThreadCommandFailed"),
                                          4);
    }

    // Verify that the protocol was properly spoken to our deployment request.
    if(mRegisteredCommand != pCommand) {
      // This is an identity check: the response must have been registered against this exact
      // command object, not an equal one.
      throw new DeploymentSourceException("deploymentThreadCommandMismatch",
                                          MessageUtils.getResourceString("deploymentThreadCommandMismatch"),
                                          5);
    }
  }

  //-------------------------------------
  // methods: connection info
  //-------------------------------------

  /**
   * Returns the socket request for the given host and port.
   * pHost may be a named host or an IP address.
   */
  protected SocketInfo getConnection(String pHost, int pPort)
    throws DeploymentSourceException
  {
    // A null host fails before any destination is built. The message carries the file path.
    if (pHost == null)
      throw new DeploymentSourceException("deploymentThreadMissingDestination",
                                          MessageUtils.getResourceString("deploymentThreadMissingDestination", 
                                                                         mFile.getPath()));
    FileDeploymentDestination dest = null;
    try {
      dest = new FileDeploymentDestination(pHost + ":" + pPort);
    } catch (IllegalArgumentException exc) {
      throw new DeploymentSourceException("deploymentThreadMissingAddressOrPort",
                                          MessageUtils.getResourceString("deploymentThreadMissingAddressOrPort"),
                                          5, exc);
    }

    // Lookup relies on FileDeploymentDestination equality. Equal destinations share one socket,
    // and its headers are sent only once per request.
    SocketInfo cachedInfo = (SocketInfo)mSocketMap.get(dest);
    if(cachedInfo != null) {
      if (isLoggingDebug()) {
        // Only the port is logged here, not the host.
        logDebug("findOrCreateConnection, destination=" + pPort + ", found already-opened connection");
      }
      return cachedInfo;
    }
    
    // need to open the connection
    return openConnection(dest);
  }

  /**
   * Opens a connection to the synchronization server.
   */
  public SocketInfo openConnection(FileDeploymentDestination pDestination)
    throws DeploymentSourceException
  {
    if(isLoggingDebug()) {
      logDebug("FileWorkerThread: openConnection()");
    }
    // Open an anonymous socket.
    InetAddress agentAddr = pDestination.getHostAddr();
    int agentPort = pDestination.getPort();
    // The client address and port are optional. They are used only when both are non-null.
    InetAddress clientAddr = mConfiguration.getClientAddr();
    Integer clientPort = mConfiguration.getClientPort();
    // With no factory, plain Socket constructors are used.
    SocketFactory factory = mConfiguration.getSocketFactory();

    if(isLoggingDebug()) {
      logDebug("agentAddr=" + agentAddr + " agentPort=" + agentPort +
                   " clientAddr=" + clientAddr + " clientPort=" + clientPort +
                   " socketFactory=" + factory);
    }
    Socket socket = null;
    InputStream in = null;
    OutputStream out = null;
    try {
      // The client-side binding applies only when both address and port are configured. Either one
      // alone is ignored and a plain connection is made.
      if ((clientAddr != null) && (clientPort != null)) {
        // If we have both a clientAddr and a clientPort, open
        // a socket from exactly that client InetAddress and port Integer.
        if (factory == null)
          socket = new Socket(agentAddr, agentPort,
                              clientAddr, clientPort.intValue());
        else
          socket = factory.createSocket(agentAddr, agentPort,
                                        clientAddr, clientPort.intValue());
      } else {
        // If there is no client information, then use the standard
        // connection.
        if (factory == null)
          socket = new Socket(agentAddr, agentPort);
        else
          socket = factory.createSocket(agentAddr, agentPort);
      }
      // Open a stream from the input and output streams.
      in = socket.getInputStream();
      out = socket.getOutputStream();
    } catch(IOException exc) {
      // The connect failure message includes the agent address and port.
      throw new DeploymentSourceException("deploymentThreadIOExcOnConnect",
                                          MessageUtils.getResourceString("deploymentThreadIOExcOnConnect", agentAddr, new Integer(agentPort)),
                                          5, exc);
    }
    // Sanity check that these contain something.
    if((socket == null) || (in == null) || (out == null))
    {
      // The Socket constructors never return null, so this branch matters mainly for a configured
      // SocketFactory or socket that hands back null.
      throw new DeploymentSourceException("deploymentThreadNullSocketPiece",
                                          MessageUtils.getResourceString("deploymentThreadNullSocketPiece"),
                                          5);
    }
    if(isLoggingDebug()) {
      logDebug ("successfully opened connection");
    }
    
    // Successfully opened.  Send headers.
    SocketInfo socketInfo = new SocketInfo(socket, in, out, pDestination.toString());
    // Headers go out before the socket is recorded. Only sockets whose headers succeeded end up in
    // mSocketList and later get a close message.
    try {
      sendHeaders(socketInfo);
    } catch (DeploymentSourceException exc) {
      try {
        socket.close();
      } catch (IOException closeExc) {
        if (isLoggingError()) {
          logError(MessageUtils.getResourceString("deploymentThreadIOExcOnClose"), closeExc);
        }
      }
      throw exc;
    }
    if(isLoggingDebug()) {
      logDebug ("successfully sent headers");
    }
    // Put the socket in the list.
    mSocketMap.put(pDestination, socketInfo);
    mSocketList.add(socketInfo);
    return socketInfo;
  }

  /**
   * This creates the protocol module -- the object that knows how to
   * interact with the remote deployment system agent.  The
   * DeploymentConfiguration object may supply a custom protocol adapter;
   * otherwise the default one is used.
   */
  void createProtocolObject()
  {
    // A protocol supplied by the configuration takes precedence. DeploymentProtocolImpl is the
    // default.
    DeploymentProtocol protocol = mConfiguration.getDeploymentProtocol();
    if(protocol == null) {
      mProtocol = new DeploymentProtocolImpl();
    } else {
      mProtocol = protocol;
    }
  }

  /**
   * Sends the deployment server the headers necessary for a deployment
   * session to proceed.  On termination, a deployment close command will
   * be sent.
   */
  void sendHeaders(SocketInfo pConnection)
    throws DeploymentSourceException
  {
    if(isLoggingDebug()) {
      logDebug("FileWorkerThread: sendHeaders()");
    }

    // Reset the header error before sending the headers.
    mHeaderError = null;
    try {
      mProtocol.sendHeaders(pConnection.getInputStream(), pConnection.getOutputStream(), this);
    } catch(IOException exc) {
      throw new DeploymentSourceException("deploymentThreadIOExcOnHeaders",
                                          MessageUtils.getResourceString("deploymentThreadIOExcOnHeaders"),
                                          5, exc);
    }

    // Levels 4 and above abort the connection. Level 3 is only logged as a warning, and lower
    // levels are ignored.
    if(mHeaderError != null) {
      // Log the header error.
      handleErrorLogging(mHeaderError);
      // If the error is too severe, throw a DeploymentSourceException.
      if(mHeaderError.getErrorLevel() >= 4) {
        throw new DeploymentSourceException(mHeaderError);
      }
    }
  }

  //-------------------------------------
  // methods: error handling
  //-------------------------------------

  /**
   * Handles the logging of a single deployment error, depending upon its
   * severity.
   */
  void handleErrorLogging(FileDeploymentError pError)
  {
    // The severity ladder is: 4 and above is an error, exactly 3 is a warning, and anything lower
    // is not logged.
    if(pError.getErrorLevel() >= 4) {
      // Too serious -- log it as an error.
      if (isLoggingError()) {
        logError(new DeploymentSourceException(pError));
      }
    } else if (pError.getErrorLevel() == 3) {
      if (isLoggingWarning()) {
        logWarning(pError.getErrorMessage());
      }
    }
  }

  /**
   * Handles an error when receiving a command response from the deployment
   * agent.  Logs all messages to the error log where appropriate.
   */
  void handleError(VirtualFile pFile,FileDeploymentError pError)
    throws DeploymentSourceException
  {
    handleErrorLogging(pError);
    // The exception is built for every level but thrown only for 4 and above.
    DeploymentSourceException exc = new DeploymentSourceException(pError);
    // A level-4-or-higher error is logged both by handleErrorLogging above and again here when
    // pFile is non-null.
    if(pError.getErrorLevel() >= 4) {
      // Too serious -- log it and throw.
      if((pFile != null) && (isLoggingError())) {
        logError(pError.getErrorMessage(), exc);
      }
      throw exc;
    } else if (pError.getErrorLevel() == 3) {
      if ((pFile != null) && (isLoggingWarning())) {
        logWarning(pError.getErrorMessage());
      }
    }
  }

  //-------------------------------------
  // ApplicationLoggingAdapter
  //-------------------------------------

  ApplicationLogging mLogger = null;

  public ApplicationLogging getInternalLogger() {
    // An explicitly set logger takes precedence over the owning server. Every isLogging and log
    // call dereferences this result, so either a logger must be set or the server must be
    // non-null.
    if (mLogger != null) return mLogger;
    return mServer;
  }

  public void setLogger(ApplicationLogging pLogger) { mLogger = pLogger; }

  /**
   * Returns a pointer to the logger -- here this is very important since
   * we have a method on an non-ApplicationLogging object that needs to get
   * to an ApplicationLogging logger.
   */
  public ApplicationLogging getLogger() { return this; }

  // ApplicationLoggingAdapter implementation
  
  /**
   * Returns whether the internal logger logs errors.
   */
  public boolean isLoggingError() { return getInternalLogger().isLoggingError(); }

  /**
   * Throws an IllegalArgumentException, as there is no way to change the
   * logging level here.
   */
  public void setLoggingError(boolean pError)
  {
    // Logging levels belong to the internal logger, so level setters here always throw.
    throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentThreadNoLoggingSets"));
  }

  public void logError(String pMessage, Throwable pExc) { getInternalLogger().logError(pMessage, pExc); }
  public void logError(Throwable pExc) { getInternalLogger().logError(pExc); }
  public void logError(String pMessage) { getInternalLogger().logError(pMessage); }

  //-------------------------------------

  /**
   * Returns whether the internal logger logs info messages.
   */
  public boolean isLoggingInfo() { return getInternalLogger().isLoggingInfo(); }

  /**
   * Throws an IllegalArgumentException, as there is no way to change the
   * logging level for upstream loggers.  You must do that at the logger
   * level.
   */
  public void setLoggingInfo(boolean pInfo)
  {
    throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentThreadNoLoggingSets"));
  }

  public void logInfo(String pMessage, Throwable pExc) { getInternalLogger().logInfo(pMessage, pExc); }
  public void logInfo(Throwable pExc) { getInternalLogger().logInfo(pExc); }
  public void logInfo(String pMessage) { getInternalLogger().logInfo(pMessage); }

  //-------------------------------------

  /**
   * Returns whether the internal logger logs warnings.
   */
  public boolean isLoggingWarning() { return getInternalLogger().isLoggingWarning(); }

  /**
   * Throws an IllegalArgumentException, as there is no way to change the
   * logging level for upstream loggers.  You must do that at the logger
   * level.
   */
  public void setLoggingWarning(boolean pWarning)
  {
    throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentThreadNoLoggingSets"));
  }

  public void logWarning(String pMessage, Throwable pExc) { getInternalLogger().logWarning(pMessage, pExc); }
  public void logWarning(Throwable pExc) { getInternalLogger().logWarning(pExc); }
  public void logWarning(String pMessage) { getInternalLogger().logWarning(pMessage); }

  //-------------------------------------

  /**
   * Returns whether the internal logger logs debug messages.
   */
  public boolean isLoggingDebug() { return getInternalLogger().isLoggingDebug(); }

  /**
   * Throws an IllegalArgumentException, as there is no way to change the
   * logging level for upstream loggers.  You must do that at the logger
   * level.
   */
  public void setLoggingDebug(boolean pDebug)
  {
    throw new IllegalArgumentException(MessageUtils.getResourceString("deploymentThreadNoLoggingSets"));
  }

  public void logDebug(String pMessage, Throwable pExc) { getInternalLogger().logDebug(pMessage, pExc); }
  public void logDebug(String pMessage) { getInternalLogger().logDebug(pMessage); }
  public void logDebug(Throwable pExc) { getInternalLogger().logDebug(pExc); }

  //-------------------------------------
  // inner classes
  //-------------------------------------

  /**
   * Represents a socket connection, its input and output streams, and its
   * destination.
   */
  public class SocketInfo
  {
    /**
     * This is an inner class, so each instance is tied to its enclosing request.
     */
    SocketInfo(Socket pSocket, InputStream pIn, OutputStream pOut, String pDestination)
    {
      mSocket = pSocket;
      mIn = pIn;
      mOut = pOut;
      mDestination = pDestination;
    }

    private Socket mSocket = null;
    public Socket getSocket() { return mSocket; }

    private InputStream mIn = null;
    public InputStream getInputStream() { return mIn; }

    private OutputStream mOut = null;
    public OutputStream getOutputStream() { return mOut; }

    private String mDestination = null;
    public String getDestination() { return mDestination; }
  }
}
