// Stand-in for the host's cluster name service: the name of the cluster this server belongs to.
package atg.service.clustername;

import atg.nucleus.GenericService;
import atg.service.ServerName;

public class ClusterName extends GenericService {
  String mClusterName;
  ServerName mServerName;

  public void setClusterName(String pClusterName) { mClusterName = pClusterName; }

  /** The server name service used to name the cluster when no name is configured. */
  public void setServerName(ServerName pServerName) { mServerName = pServerName; }
  public ServerName getServerName() { return mServerName; }

  /** The configured name, else "cluster-" plus the server name, else "cluster". */
  public String getClusterName() {
    if (mClusterName != null && mClusterName.length() > 0) return mClusterName;
    return mServerName != null ? "cluster-" + mServerName.serverName() : "cluster";
  }
}
