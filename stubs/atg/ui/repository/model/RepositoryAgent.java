// Stand-in for the host platform's repository agent as a desktop client calls it over RMI: lists, reads,
// creates, updates and removes items of the server's repositories, and checks items out.
package atg.ui.repository.model;

import atg.repository.RepositoryException;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface RepositoryAgent extends Remote {
  String[] getRepositoryNames() throws RemoteException;
  /** The items of a type, from pStartIndex, at most pCount of them (-1: all). */
  RepositoryItemNode[] getRepositoryItemNodes(String pRepositoryName, String pItemDescriptor, int pStartIndex, int pCount)
    throws RepositoryException, RemoteException;
  RepositoryItemState getRepositoryItemState(ClientRepositoryItem pItem) throws RepositoryException, RemoteException;
  void updateRepositoryItem(RepositoryItemState pItem) throws RepositoryException, RemoteException;
  void updateRepositoryItems(RepositoryItemState[] pItems) throws RepositoryException, RemoteException;
  RepositoryItemState createRepositoryItem(String pRepositoryName, String pId, String pItemDescriptor)
    throws RepositoryException, RemoteException;
  RepositoryItemNode createRepositoryItemNode(String pRepositoryName, String pItemId, String pItemDescriptor)
    throws RepositoryException, RemoteException;
  void removeRepositoryItem(ClientRepositoryItem pItem) throws RepositoryException, RemoteException;
  void removeRepositoryItems(ClientRepositoryItem[] pItems) throws RepositoryException, RemoteException;
  /** Makes the items editable for the client (e.g. adds them to its current project); true when done. */
  boolean checkOutItems(ClientRepositoryItem[] pItems) throws RemoteException;
}
