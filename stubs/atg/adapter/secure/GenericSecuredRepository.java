// Stand-in for the host platform's secured repository: wraps another repository (setting "repository")
// and passes every call through, its items and item types wrapped. The host's access-control
// checks are not rebuilt.
package atg.adapter.secure;

import atg.nucleus.ServiceException;
import atg.repository.*;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Passes calls to the repository given to setRepository, wraps the items it returns, and caches
 * one wrapped item type per name. Write calls throw a RepositoryException when the wrapped
 * repository is not mutable.
 */
public class GenericSecuredRepository extends RepositoryImpl implements MutableRepository {
  Repository mRepository;
  final Map<String, GenericSecuredRepositoryItemDescriptor> mDescriptors = new ConcurrentHashMap<>();

  /** The wrapped repository. */
  public Repository getRepository() { return mRepository; }
  public void setRepository(Repository pRepository) { mRepository = pRepository; }

  public void doStartService() throws ServiceException {
    if (mRepository == null) throw new ServiceException("No repository to secure in " + getAbsoluteName());
  }

  MutableRepository mutable() throws RepositoryException {
    if (!(mRepository instanceof MutableRepository)) throw new RepositoryException(getRepositoryName() + " is read only");
    return (MutableRepository) mRepository;
  }

  /** The wrapper of an item of the wrapped repository (null for null). */
  public GenericSecuredRepositoryItem wrap(RepositoryItem pItem) {
    if (pItem == null || pItem instanceof GenericSecuredRepositoryItem) return (GenericSecuredRepositoryItem) pItem;
    return new GenericSecuredRepositoryItem(this, pItem);
  }

  RepositoryItem[] wrap(RepositoryItem[] pItems) {
    if (pItems == null) return null;
    RepositoryItem[] items = new RepositoryItem[pItems.length];
    for (int i = 0; i < items.length; i++) items[i] = wrap(pItems[i]);
    return items;
  }

  static RepositoryItem unwrap(RepositoryItem pItem) {
    return pItem instanceof GenericSecuredRepositoryItem ? ((GenericSecuredRepositoryItem) pItem).getRepositoryItem() : pItem;
  }

  public String getRepositoryName() { return mRepositoryName != null ? mRepositoryName : mRepository.getRepositoryName(); }
  public String[] getItemDescriptorNames() { return mRepository.getItemDescriptorNames(); }
  public String getDefaultViewName() { return mRepository.getDefaultViewName(); }

  public RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException {
    GenericSecuredRepositoryItemDescriptor desc = mDescriptors.get(pName);
    if (desc == null) {
      RepositoryItemDescriptor inner = mRepository.getItemDescriptor(pName);
      if (inner == null) return null;
      desc = new GenericSecuredRepositoryItemDescriptor(this, inner);
      mDescriptors.put(pName, desc);
    }
    return desc;
  }

  public RepositoryView getView(String pName) throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor(pName);
    if (desc == null) throw new RepositoryException("No item type " + pName + " in " + getRepositoryName());
    return desc.getRepositoryView();
  }

  public RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException {
    return wrap(mRepository.getItem(pId, pDescriptorName));
  }

  public MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException {
    return wrap(mutable().createItem(pDescriptorName));
  }

  public MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException {
    return wrap(mutable().createItem(pId, pDescriptorName));
  }

  public RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException {
    return wrap(mutable().addItem((MutableRepositoryItem) unwrap(pItem)));
  }

  public MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException {
    return wrap(mutable().getItemForUpdate(pId, pDescriptorName));
  }

  public void updateItem(MutableRepositoryItem pItem) throws RepositoryException {
    mutable().updateItem((MutableRepositoryItem) unwrap(pItem));
  }

  public void removeItem(String pId, String pDescriptorName) throws RepositoryException {
    mutable().removeItem(pId, pDescriptorName);
  }

  public void addPropertiesChangedListener(PropertiesChangedListener pListener) {
    if (mRepository instanceof RepositoryImpl) ((RepositoryImpl) mRepository).addPropertiesChangedListener(pListener);
    else super.addPropertiesChangedListener(pListener);
  }

  public void removePropertiesChangedListener(PropertiesChangedListener pListener) {
    if (mRepository instanceof RepositoryImpl) ((RepositoryImpl) mRepository).removePropertiesChangedListener(pListener);
    else super.removePropertiesChangedListener(pListener);
  }

  public javax.transaction.TransactionManager getTransactionManager() {
    if (mTransactionManager == null && mRepository instanceof RepositoryImpl)
      return ((RepositoryImpl) mRepository).getTransactionManager();
    return mTransactionManager;
  }
}
