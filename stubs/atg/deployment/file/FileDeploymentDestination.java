// Stand-in for the host's file deployment destination: the host and port of a file receiver.
package atg.deployment.file;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class FileDeploymentDestination implements Serializable {
  final String mHost;
  final int mPort;

  /** pHostAndPort is "host:port"; anything else is an IllegalArgumentException. */
  public FileDeploymentDestination(String pHostAndPort) {
    int colon = pHostAndPort == null ? -1 : pHostAndPort.lastIndexOf(':');
    if (colon <= 0 || colon == pHostAndPort.length() - 1) {
      throw new IllegalArgumentException("Not host:port: " + pHostAndPort);
    }
    mHost = pHostAndPort.substring(0, colon);
    try {
      mPort = Integer.parseInt(pHostAndPort.substring(colon + 1).trim());
    } catch (NumberFormatException e) {
      throw new IllegalArgumentException("Not host:port: " + pHostAndPort);
    }
    if (mPort < 0 || mPort > 65535) throw new IllegalArgumentException("Bad port in " + pHostAndPort);
  }

  public FileDeploymentDestination(String pHost, int pPort) { this(pHost + ":" + pPort); }

  public String getHost() { return mHost; }

  /** The host's address; an unknown host is an IllegalArgumentException. */
  public InetAddress getHostAddr() {
    try {
      return InetAddress.getByName(mHost);
    } catch (UnknownHostException e) {
      throw new IllegalArgumentException("Unknown host " + mHost, e);
    }
  }

  public int getPort() { return mPort; }

  public boolean equals(Object pOther) {
    return pOther instanceof FileDeploymentDestination
      && ((FileDeploymentDestination) pOther).mHost.equalsIgnoreCase(mHost)
      && ((FileDeploymentDestination) pOther).mPort == mPort;
  }

  public int hashCode() { return mHost.toLowerCase().hashCode() * 31 + mPort; }

  public String toString() { return mHost + ":" + mPort; }
}
