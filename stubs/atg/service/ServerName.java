// Stand-in for the host's server name service: the name this server goes by, from settings.
package atg.service;

import atg.nucleus.GenericService;

public class ServerName extends GenericService {
  String mServerName;
  String mHostName = "localhost";
  int mPort = 8860;

  public void setServerName(String pServerName) { mServerName = pServerName; }
  public String getServerName() { return serverName(); }

  public void setHostName(String pHostName) { mHostName = pHostName; }
  public String getHostName() { return mHostName; }

  public void setPort(int pPort) { mPort = pPort; }
  public int getPort() { return mPort; }

  /** The configured name, else host:port. */
  public String serverName() {
    return (mServerName != null && mServerName.length() > 0) ? mServerName : mHostName + ":" + mPort;
  }
}
