// Stand-in for the host platform's registry agent: serves the registries (components implementing Registry,
// named by their paths) to desktop clients. With an RMI server set, it binds itself there under its
// component path at start, through its session layer (see SessionLayer).
package atg.ui.common.model;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.server.rmi.RmiServer;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.versionmanager.DevelopmentLine;

import java.rmi.RemoteException;

public abstract class RegistryAgentImpl extends GenericService implements RegistryAgent {
  String[] mRegistries = new String[0];
  RmiServer mRmiServer;
  final SessionLayer mSessionLayer = new SessionLayer(this, RegistryAgent.class);

  public RegistryAgentImpl() throws RemoteException {}

  /** The component paths of the registries offered to clients. */
  public String[] getRegistries() { return mRegistries; }
  public void setRegistries(String[] pRegistries) { mRegistries = pRegistries; }
  public RmiServer getRmiServer() { return mRmiServer; }
  public void setRmiServer(RmiServer pRmiServer) { mRmiServer = pRmiServer; }

  /** The development line the clients' calls run in (null: the main branch). */
  public DevelopmentLine getSessionLayer() { return mSessionLayer.getLine(); }
  public void setSessionLayer(DevelopmentLine pLine) { mSessionLayer.setLine(pLine); }
  /** This agent as clients call it, each call in the session layer. */
  public RegistryAgent getRemoteAgent() { return (RegistryAgent) mSessionLayer.getProxy(); }

  public void doStartService() throws ServiceException {
    if (mRmiServer == null) return;
    try {
      mSessionLayer.bind(mRmiServer, getAbsoluteName());
    } catch (RemoteException e) {
      throw new ServiceException("Cannot export " + getAbsoluteName(), e);
    }
  }

  public void doStopService() throws ServiceException {
    if (mRmiServer != null) mRmiServer.unbind(getAbsoluteName());
  }

  /** The registry component at that path. */
  public Registry findRegistry(String pRegistry) throws RegistryException {
    Object registry = pRegistry == null ? null : resolveName(pRegistry);
    if (!(registry instanceof Registry)) throw new RegistryException("No registry " + pRegistry);
    return (Registry) registry;
  }

  public String[] getRegistryNames() { return mRegistries.clone(); }

  public RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException {
    return findRegistry(pRegistry).getTreeObject(pPath);
  }

  public RegistryTreeObject[] listObjects(String pRegistry, String pPath, RegistryFilter pFilter, boolean pCheckSubdirs)
    throws RegistryException
  {
    return findRegistry(pRegistry).listObjects(pPath, pFilter, pCheckSubdirs);
  }

  public RegistryTreeObject[] listDirectories(String pRegistry, String pPath, boolean pCheckSubdirs)
    throws RegistryException
  {
    return findRegistry(pRegistry).listObjects(pPath, RegistryTreeObject::isDirectory, pCheckSubdirs);
  }

  public RegistryTreeObject[] listItems(String pRegistry, String pPath) throws RegistryException {
    return findRegistry(pRegistry).listObjects(pPath, pObject -> !pObject.isDirectory(), false);
  }

  public Object getItem(String pRegistry, String pPath) throws RegistryException {
    return findRegistry(pRegistry).getItem(pPath, null, null);
  }

  public boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext, Translator pTranslator)
    throws RegistryException
  {
    return findRegistry(pRegistry).putItem(pPath, pItem, pContext, pTranslator);
  }

  public boolean removeItem(String pRegistry, String pPath) throws RegistryException {
    return findRegistry(pRegistry).removeItem(pPath);
  }

  public boolean renameItem(String pRegistry, String pPath, String pRenamedPath) throws RegistryException {
    return findRegistry(pRegistry).renameItem(pPath, pRenamedPath);
  }

  public boolean copyItem(String pRegistry, String pPath, String pCopyPath) throws RegistryException {
    return findRegistry(pRegistry).copyItem(pPath, pCopyPath);
  }

  public abstract boolean checkOutItem(String pRegistry, RegistryTreeObject pItem);
}
