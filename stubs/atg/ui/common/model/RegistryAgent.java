// Stand-in for the host platform's registry agent as a desktop client calls it over RMI: the folders and
// items of the server's registries (named by component path), read, written and checked out.
package atg.ui.common.model;

import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RegistryAgent extends Remote {
  String[] getRegistryNames() throws RemoteException;
  RegistryTreeObject getTreeObject(String pRegistry, String pPath) throws RegistryException, RemoteException;
  RegistryTreeObject[] listObjects(String pRegistry, String pPath, RegistryFilter pFilter, boolean pCheckSubdirs)
    throws RegistryException, RemoteException;
  RegistryTreeObject[] listDirectories(String pRegistry, String pPath, boolean pCheckSubdirs)
    throws RegistryException, RemoteException;
  RegistryTreeObject[] listItems(String pRegistry, String pPath) throws RegistryException, RemoteException;
  Object getItem(String pRegistry, String pPath) throws RegistryException, RemoteException;
  boolean putItem(String pRegistry, String pPath, Object pItem, Object pContext, Translator pTranslator)
    throws RegistryException, RemoteException;
  boolean removeItem(String pRegistry, String pPath) throws RegistryException, RemoteException;
  boolean renameItem(String pRegistry, String pPath, String pRenamedPath) throws RegistryException, RemoteException;
  boolean copyItem(String pRegistry, String pPath, String pCopyPath) throws RegistryException, RemoteException;
  /** Makes the item editable for the client (e.g. adds it to its current project); true when done. */
  boolean checkOutItem(String pRegistry, RegistryTreeObject pItem) throws RemoteException;
}
