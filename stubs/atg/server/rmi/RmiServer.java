// Stand-in for the host's RMI server: a java.rmi registry on a host and port from settings
// (loopback by default) that exports the configured services under their component paths.
package atg.server.rmi;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RmiServer extends GenericService {
  /** Registries made in this process, by "host:port". */
  static final Map<String, Registry> sRegistries = new HashMap<>();

  /** Objects exported by exportAndBind, by "host:port/name". */
  static final Map<String, Remote> sExported = new HashMap<>();

  String mHostName = InetAddress.getLoopbackAddress().getHostName();
  int mPort = 8860;
  String[] mExportedServices = new String[0];
  final List<String> mBound = new ArrayList<>();

  public String getHostName() { return mHostName; }
  public void setHostName(String pHostName) { mHostName = pHostName; }

  public int getPort() { return mPort; }
  public void setPort(int pPort) { mPort = pPort; }

  /** Component paths of the services to export; each is bound under its path. */
  public String[] getExportedServices() { return mExportedServices; }
  public void setExportedServices(String[] pServices) { mExportedServices = pServices; }

  public void doStartService() throws ServiceException {
    try {
      getRegistry(mHostName, mPort);
      for (String path : mExportedServices) {
        Object service = resolveName(path);
        if (!(service instanceof Remote)) {
          if (isLoggingError()) logError("Not an RMI service: " + path);
          continue;
        }
        bind(path, (Remote) service);
      }
    } catch (RemoteException e) {
      throw new ServiceException("Cannot start the RMI registry on " + mHostName + ":" + mPort, e);
    }
    if (isLoggingInfo()) logInfo("RMI registry on " + mHostName + ":" + mPort + " serving " + mBound);
  }

  public void doStopService() throws ServiceException {
    for (String name : new ArrayList<>(mBound)) unbind(name);
  }

  /** Exports a service (if not exported yet) and binds it in this server's registry. */
  public void bind(String pName, Remote pService) throws RemoteException {
    exportAndBind(mHostName, mPort, pName, pService);
    mBound.add(pName);
  }

  /** Unbinds a name from this server's registry and unexports what was bound. */
  public void unbind(String pName) {
    unbindAndUnexport(mHostName, mPort, pName);
    mBound.remove(pName);
  }

  /** The URL of a name bound in this server's registry. */
  public String getURL(String pName) { return "rmi://" + mHostName + ":" + mPort + "/" + registryName(pName); }

  //-------------------------------------
  // shared helpers

  /** The registry on host:port, made (listening on that host only) when this process has none. */
  public static synchronized Registry getRegistry(String pHost, int pPort) throws RemoteException {
    String key = pHost + ":" + pPort;
    Registry registry = sRegistries.get(key);
    if (registry == null) {
      if (System.getProperty("java.rmi.server.hostname") == null) {
        System.setProperty("java.rmi.server.hostname", pHost);
      }
      registry = LocateRegistry.createRegistry(pPort, null, new HostSocketFactory(pHost));
      sRegistries.put(key, registry);
    }
    return registry;
  }

  /** Exports pService on pHost (any port) unless exported already, and binds it under pName. */
  public static void exportAndBind(String pHost, int pPort, String pName, Remote pService) throws RemoteException {
    Registry registry = getRegistry(pHost, pPort);
    if (!(pService instanceof java.rmi.server.RemoteObject)) {
      try {
        UnicastRemoteObject.exportObject(pService, 0, null, new HostSocketFactory(pHost));
        synchronized (RmiServer.class) {
          sExported.put(pHost + ":" + pPort + "/" + registryName(pName), pService);
        }
      } catch (ExportException alreadyExported) {
        // exported before: bind it as it is
      }
    }
    registry.rebind(registryName(pName), pService);
  }

  /** Unbinds pName from the registry on host:port and unexports the object this class bound there. */
  public static void unbindAndUnexport(String pHost, int pPort, String pName) {
    try {
      getRegistry(pHost, pPort).unbind(registryName(pName));
    } catch (Exception e) {
      // not bound
    }
    Remote service;
    synchronized (RmiServer.class) {
      service = sExported.remove(pHost + ":" + pPort + "/" + registryName(pName));
    }
    if (service != null) unexport(service);
  }

  /** Unexports an object exported by exportAndBind. */
  public static void unexport(Remote pService) {
    try {
      UnicastRemoteObject.unexportObject(pService, true);
    } catch (NoSuchObjectException e) {
      // not exported
    }
  }

  /** Registry names have no leading slash: "rmi://h:p/a/B" looks up "a/B". */
  static String registryName(String pName) {
    return pName.startsWith("/") ? pName.substring(1) : pName;
  }

  /** Server sockets that listen on one host address only. */
  static class HostSocketFactory implements RMIServerSocketFactory, Serializable {
    final String mHost;

    HostSocketFactory(String pHost) { mHost = pHost; }

    public ServerSocket createServerSocket(int pPort) throws IOException {
      return new ServerSocket(pPort, 50, InetAddress.getByName(mHost));
    }

    public boolean equals(Object pOther) {
      return pOther instanceof HostSocketFactory && ((HostSocketFactory) pOther).mHost.equals(mHost);
    }

    public int hashCode() { return mHost.hashCode(); }
  }
}
