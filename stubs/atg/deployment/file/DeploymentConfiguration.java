// Stand-in for the host's file deployment configuration: buffer and size limits, the local end
// of the connections, and the protocol to speak.
package atg.deployment.file;

import java.net.InetAddress;

import javax.net.SocketFactory;

public class DeploymentConfiguration {
  int mBufferSize = 8192;
  long mMaximumFileSize = 100L * 1024 * 1024;
  int mMaximumStringLength = 4096;
  InetAddress mClientAddr;
  Integer mClientPort;
  SocketFactory mSocketFactory;
  DeploymentProtocol mDeploymentProtocol;

  public int getBufferSize() { return mBufferSize; }
  public void setBufferSize(int pBufferSize) { mBufferSize = pBufferSize; }

  public long getMaximumFileSize() { return mMaximumFileSize; }
  public void setMaximumFileSize(long pSize) { mMaximumFileSize = pSize; }

  public int getMaximumStringLength() { return mMaximumStringLength; }
  public void setMaximumStringLength(int pLength) { mMaximumStringLength = pLength; }

  /** The local address to connect from, with getClientPort; null for any. */
  public InetAddress getClientAddr() { return mClientAddr; }
  public void setClientAddr(InetAddress pAddr) { mClientAddr = pAddr; }

  public Integer getClientPort() { return mClientPort; }
  public void setClientPort(Integer pPort) { mClientPort = pPort; }

  /** Null: plain sockets. */
  public SocketFactory getSocketFactory() { return mSocketFactory; }
  public void setSocketFactory(SocketFactory pFactory) { mSocketFactory = pFactory; }

  /** Null: the default protocol. */
  public DeploymentProtocol getDeploymentProtocol() { return mDeploymentProtocol; }
  public void setDeploymentProtocol(DeploymentProtocol pProtocol) { mDeploymentProtocol = pProtocol; }
}
