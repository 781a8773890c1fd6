// Stand-in for the link to the search administration server: its job runner over RMI, and the local one.
package atg.search.core;

import atg.nucleus.GenericService;
import atg.search.SearchAdminException;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;

/**
 * The remote runner is looked up at rmi://host:port/atg/searchadmin/core/RemoteSynchronizationInvoker.
 */
public class RemoteSynchronizationInvokerService extends GenericService {
  public static final String INVOKER_NAME = "atg/searchadmin/core/RemoteSynchronizationInvoker";

  String mHost;
  public String getHost() { return mHost; }
  public void setHost(String pHost) { mHost = pHost; }

  int mPort;
  public int getPort() { return mPort; }
  public void setPort(int pPort) { mPort = pPort; }

  SynchronizationInvoker mLocalSynchronizationInvoker;
  public SynchronizationInvoker getLocalSynchronizationInvoker() { return mLocalSynchronizationInvoker; }
  public void setLocalSynchronizationInvoker(SynchronizationInvoker pInvoker) { mLocalSynchronizationInvoker = pInvoker; }

  /** The remote job runner; null when no host is set. */
  public RemoteSynchronizationInvoker getRemoteInvoker() throws RemoteException, SearchAdminException {
    if (mHost == null || mHost.trim().isEmpty() || mPort <= 0) return null;
    try {
      return (RemoteSynchronizationInvoker) LocateRegistry.getRegistry(mHost, mPort).lookup(INVOKER_NAME);
    } catch (NotBoundException e) {
      throw new SearchAdminException("No " + INVOKER_NAME + " at " + mHost + ":" + mPort, e);
    }
  }
}
