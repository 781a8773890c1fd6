// Stand-in for the host platform's repository agent: serves the items of its repositories to desktop
// clients as nodes and states. With an RMI server set, it binds itself there under its component
// path at start, through its session layer (see atg.ui.common.model.SessionLayer).
package atg.ui.repository.model;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.server.rmi.RmiServer;
import atg.ui.common.model.SessionLayer;
import atg.versionmanager.DevelopmentLine;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class RepositoryAgentImpl extends GenericService implements RepositoryAgent {
  final RepositoryManager mRepositoryManager = new RepositoryManager();
  RmiServer mRmiServer;
  final SessionLayer mSessionLayer = new SessionLayer(this, RepositoryAgent.class);

  public RepositoryAgentImpl() throws RemoteException {}

  public Repository[] getRepositories() { return mRepositoryManager.getRepositories(); }
  public void setRepositories(Repository[] pRepositories) { mRepositoryManager.setRepositories(pRepositories); }
  public RepositoryManager getRepositoryManager() { return mRepositoryManager; }
  public RmiServer getRmiServer() { return mRmiServer; }
  public void setRmiServer(RmiServer pRmiServer) { mRmiServer = pRmiServer; }

  /** The development line the clients' calls run in (null: the main branch). */
  public DevelopmentLine getSessionLayer() { return mSessionLayer.getLine(); }
  public void setSessionLayer(DevelopmentLine pLine) { mSessionLayer.setLine(pLine); }
  /** This agent as clients call it, each call in the session layer. */
  public RepositoryAgent getRemoteAgent() { return (RepositoryAgent) mSessionLayer.getProxy(); }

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

  Repository repository(String pName) throws RepositoryException {
    Repository repository = mRepositoryManager.getRepository(pName);
    if (repository == null) throw new RepositoryException("No repository " + pName);
    return repository;
  }

  MutableRepository mutable(String pName) throws RepositoryException {
    Repository repository = repository(pName);
    if (!(repository instanceof MutableRepository)) throw new RepositoryException(pName + " is read only");
    return (MutableRepository) repository;
  }

  RepositoryItem item(ClientRepositoryItem pItem) throws RepositoryException {
    RepositoryItem item = repository(pItem.getRepositoryName()).getItem(pItem.getRepositoryId(), pItem.getItemDescriptorName());
    if (item == null) throw new RepositoryException("No item " + pItem.getRepositoryId() + " of " + pItem.getRepositoryName());
    return item;
  }

  public String[] getRepositoryNames() { return mRepositoryManager.getRepositoryNames(); }

  public RepositoryItemNode[] getRepositoryItemNodes(String pRepositoryName, String pItemDescriptor, int pStartIndex, int pCount)
    throws RepositoryException
  {
    RepositoryView view = repository(pRepositoryName).getView(pItemDescriptor);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery(), pStartIndex,
                                               pCount < 0 ? -1 : pStartIndex + pCount, null);
    RepositoryItemNode[] nodes = new RepositoryItemNode[items == null ? 0 : items.length];
    for (int i = 0; i < nodes.length; i++) nodes[i] = convertRepositoryItemNode(pRepositoryName, items[i]);
    return nodes;
  }

  public RepositoryItemState getRepositoryItemState(ClientRepositoryItem pItem) throws RepositoryException {
    try {
      return createRepositoryItemState(item(pItem));
    } catch (IntrospectionException e) {
      throw new RepositoryException(e.getMessage(), e);
    }
  }

  /** The node of an item of the named repository. */
  public RepositoryItemNode convertRepositoryItemNode(String pRep, Object pItem) {
    RepositoryItem item = (RepositoryItem) pItem;
    try {
      return new RepositoryItemNode(pRep, item.getItemDescriptor().getItemDescriptorName(), item.getRepositoryId(),
                                    item.getItemDisplayName());
    } catch (RepositoryException e) {
      throw new IllegalStateException("No item type for " + item, e);
    }
  }

  /** The node of an item reached through a property of an item of the parent repository. */
  public RepositoryLinkNode createRepositoryLinkNode(RepositoryItem pItem, RepositoryPropertyDescriptor pPropertyDescriptor,
                                                    String pParentRepositoryName) {
    try {
      return new RepositoryLinkNode(pItem.getRepository().getRepositoryName(), pItem.getItemDescriptor().getItemDescriptorName(),
                                    pItem.getRepositoryId(), pItem.getItemDisplayName(), pPropertyDescriptor.getName(),
                                    pParentRepositoryName);
    } catch (RepositoryException e) {
      throw new IllegalStateException("No item type for " + pItem, e);
    }
  }

  /** The state of an item: its type, its readable property values, other items as link nodes. */
  public RepositoryItemState createRepositoryItemState(Object pItem) throws IntrospectionException {
    if (!(pItem instanceof RepositoryItem)) throw new IntrospectionException("Not a repository item: " + pItem);
    RepositoryItem item = (RepositoryItem) pItem;
    String repositoryName = item.getRepository().getRepositoryName();
    try {
      RepositoryItemDescriptor descriptor = item.getItemDescriptor();
      RepositoryItemState state = new RepositoryItemState(convertRepositoryItemNode(repositoryName, item));
      state.setItemDescriptor(descriptor);
      for (String name : descriptor.getPropertyNames()) {
        RepositoryPropertyDescriptor property = descriptor.getPropertyDescriptor(name);
        if (property != null && !property.isReadable()) continue;
        state.initPropertyValue(name, toClient(item.getPropertyValue(name), property, repositoryName),
                                property != null && property.isWritable());
      }
      return state;
    } catch (RepositoryException e) {
      throw new IntrospectionException(e.getMessage());
    }
  }

  Object toClient(Object pValue, RepositoryPropertyDescriptor pProperty, String pRepositoryName) {
    if (pValue instanceof RepositoryItem) return createRepositoryLinkNode((RepositoryItem) pValue, pProperty, pRepositoryName);
    if (pValue instanceof Collection) {
      Collection<Object> values = pValue instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
      for (Object value : (Collection<?>) pValue) values.add(toClient(value, pProperty, pRepositoryName));
      return values;
    }
    if (pValue instanceof Map) {
      Map<Object, Object> values = new LinkedHashMap<>();
      for (Map.Entry<?, ?> entry : ((Map<?, ?>) pValue).entrySet())
        values.put(entry.getKey(), toClient(entry.getValue(), pProperty, pRepositoryName));
      return values;
    }
    return pValue == null || pValue instanceof Serializable ? pValue : pValue.toString();
  }

  Object toServer(Object pValue) throws RepositoryException {
    if (pValue instanceof ClientRepositoryItem) return item((ClientRepositoryItem) pValue);
    if (pValue instanceof Collection) {
      Collection<Object> values = pValue instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
      for (Object value : (Collection<?>) pValue) values.add(toServer(value));
      return values;
    }
    return pValue;
  }

  /** Writes the properties set on the client state back to its item. */
  public void updateRepositoryItem(RepositoryItemState pItem) throws RepositoryException {
    MutableRepository repository = mutable(pItem.getRepositoryName());
    MutableRepositoryItem item = repository.getItemForUpdate(pItem.getRepositoryId(), pItem.getItemDescriptorName());
    if (item == null) throw new RepositoryException("No item " + pItem.getRepositoryId() + " of " + pItem.getRepositoryName());
    for (String name : pItem.getChangedPropertyNames()) item.setPropertyValue(name, toServer(pItem.getPropertyValue(name)));
    repository.updateItem(item);
  }

  public void updateRepositoryItems(RepositoryItemState[] pItems) throws RepositoryException {
    for (int i = 0; pItems != null && i < pItems.length; i++) updateRepositoryItem(pItems[i]);
  }

  /** Adds a new item (id generated when null) and returns its state. */
  public RepositoryItemState createRepositoryItem(String pRepositoryName, String pId, String pItemDescriptor)
    throws RepositoryException
  {
    MutableRepository repository = mutable(pRepositoryName);
    RepositoryItem added = repository.addItem(repository.createItem(pId, pItemDescriptor));
    try {
      return createRepositoryItemState(repository.getItem(added.getRepositoryId(), pItemDescriptor));
    } catch (IntrospectionException e) {
      throw new RepositoryException(e.getMessage(), e);
    }
  }

  /** Adds a new item (id generated when null) and returns its node. */
  public RepositoryItemNode createRepositoryItemNode(String pRepositoryName, String pItemId, String pItemDescriptor)
    throws RepositoryException
  {
    MutableRepository repository = mutable(pRepositoryName);
    RepositoryItem added = repository.addItem(repository.createItem(pItemId, pItemDescriptor));
    return convertRepositoryItemNode(pRepositoryName, repository.getItem(added.getRepositoryId(), pItemDescriptor));
  }

  public void removeRepositoryItem(ClientRepositoryItem pItem) throws RepositoryException {
    mutable(pItem.getRepositoryName()).removeItem(pItem.getRepositoryId(), pItem.getItemDescriptorName());
  }

  public void removeRepositoryItems(ClientRepositoryItem[] pItems) throws RepositoryException {
    for (int i = 0; pItems != null && i < pItems.length; i++) removeRepositoryItem(pItems[i]);
  }

  public abstract boolean checkOutItems(ClientRepositoryItem[] pItems);
}
