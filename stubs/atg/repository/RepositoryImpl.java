// Stand-in for the host platform's base repository component: name, transaction manager, change listeners.
package atg.repository;

import atg.nucleus.GenericService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.transaction.TransactionManager;

public abstract class RepositoryImpl extends GenericService implements Repository {
  protected String mRepositoryName;
  protected TransactionManager mTransactionManager;
  protected final List<PropertiesChangedListener> mListeners = new CopyOnWriteArrayList<>();

  public String getRepositoryName() { return mRepositoryName != null ? mRepositoryName : getAbsoluteName(); }
  public void setRepositoryName(String pName) { mRepositoryName = pName; }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pManager) { mTransactionManager = pManager; }

  public RepositoryItem getItem(String pId) throws RepositoryException {
    return getItem(pId, getDefaultViewName());
  }

  public RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException {
    RepositoryItem[] items = new RepositoryItem[pIds.length];
    for (int i = 0; i < pIds.length; i++) items[i] = getItem(pIds[i], pDescriptorName);
    return items;
  }

  public String getDefaultViewName() {
    String[] names = getItemDescriptorNames();
    return names.length == 0 ? null : names[0];
  }

  /** Listeners told of every change of every item type. */
  public void addPropertiesChangedListener(PropertiesChangedListener pListener) { mListeners.add(pListener); }
  public void removePropertiesChangedListener(PropertiesChangedListener pListener) { mListeners.remove(pListener); }

  /** Tells the repository's listeners of a change. */
  protected void firePropertiesChanged(PropertiesChangedEvent pEvent) {
    for (PropertiesChangedListener listener : mListeners) {
      try {
        listener.propertiesChanged(pEvent);
      } catch (RuntimeException e) {
        if (isLoggingError()) logError("Listener " + listener + " failed on " + pEvent, e);
      }
    }
  }

  public String toString() { return getClass().getSimpleName() + "[" + getRepositoryName() + "]"; }
}
