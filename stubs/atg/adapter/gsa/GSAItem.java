// Stand-in for the host platform's stored item. A transient item keeps its values until addItem stores it;
// a stored item reads its row through its repository (cached until any write or transaction end)
// and writes each set value at once (into the current transaction when there is one). Equal to
// any item of the same repository with the same id.
package atg.adapter.gsa;

import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.repository.*;

import java.util.*;

public class GSAItem extends RepositoryItemImpl implements RepositoryChangedItem {
  protected final GSARepository mRepository;
  protected final GSAItemDescriptor mDescriptor;
  protected String mId;
  protected volatile boolean mTransient;
  /** Stored-form values of a transient item. */
  protected final Map<String, Object> mTransientValues = new HashMap<>();
  /** Transient items of the same repository that this transient item refers to. */
  protected final List<GSAItem> mPendingItems = new ArrayList<>();
  /** Values before the latest change of each property. */
  protected final Map<String, Object> mOldValues = new HashMap<>();

  // cached row: valid for one transaction (or none) and one repository generation
  Object mCacheTx;
  long mCacheGeneration = -1;
  Map<String, Object> mCache;

  // multi-valued writes (see GSARepository.claim): the transaction that claimed this item, the
  // number of claims committed, and the number each transaction saw when it last read such a value
  Object mClaimedBy;
  long mCommittedClaims;
  final Map<Object, Long> mClaimsSeen = new WeakHashMap<>();

  public GSAItem(GSARepository pRepository, GSAItemDescriptor pDescriptor, String pId, boolean pTransient) {
    mRepository = pRepository;
    mDescriptor = pDescriptor;
    mId = pId;
    mTransient = pTransient;
  }

  public String getRepositoryId() { return mId; }
  public GSAItemDescriptor getItemDescriptor() { return mDescriptor; }
  protected String getDisplayPropertyName() { return mDescriptor.getDisplayPropertyName(); }
  public GSARepository getRepository() { return mRepository; }
  public boolean isTransient() { return mTransient; }
  public GSAId getGSAId() { return new GSAId(mDescriptor, mId); }

  public Object getPropertyValue(String pName) {
    RepositoryPropertyDescriptor pd = property(pName);
    if (pd.isIdProperty()) return mId;
    if (!(pd instanceof GSAPropertyDescriptor)) return pd.getPropertyValue(this, null);
    GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pd;
    return pd.getPropertyValue(this, mRepository.toJava(this, gpd, getRaw(gpd)));
  }

  public void setPropertyValue(String pName, Object pValue) {
    RepositoryPropertyDescriptor pd = property(pName);
    if (pd.isIdProperty()) {
      String id = pValue == null ? null : pValue.toString();
      if (mTransient && id != null) mId = id;
      else if (!Objects.equals(id, mId)) throw new IllegalArgumentException("The id of stored item " + this + " cannot change");
      return;
    }
    if (!(pd instanceof GSAPropertyDescriptor) || !pd.isWritable())
      throw new IllegalArgumentException("Property " + pName + " of " + mDescriptor.getItemDescriptorName() + " is not writable");
    GSAPropertyDescriptor gpd = (GSAPropertyDescriptor) pd;
    Object raw = gpd.toRaw(unwrapSecured(pd.setPropertyValue(this, pValue)));
    if (mTransient) {
      synchronized (this) {
        mTransientValues.put(pName, raw);
        mPendingItems.addAll(mRepository.noteReferences(gpd, pValue));
      }
    } else {
      mRepository.storeProperty(this, gpd, raw, pValue);
    }
  }

  static Object unwrapSecured(Object pValue) {
    return pValue instanceof GenericSecuredRepositoryItem ? ((GenericSecuredRepositoryItem) pValue).getRepositoryItem() : pValue;
  }

  RepositoryPropertyDescriptor property(String pName) {
    RepositoryPropertyDescriptor pd = mDescriptor.getPropertyDescriptor(pName);
    if (pd == null) throw new IllegalArgumentException("No property " + pName + " in item type " + mDescriptor.getItemDescriptorName());
    return pd;
  }

  /** The stored-form value of a property (transient values, else the cached row). */
  protected Object getRaw(GSAPropertyDescriptor pProperty) {
    synchronized (this) {
      if (mTransient) {
        return mTransientValues.containsKey(pProperty.getName()) ? mTransientValues.get(pProperty.getName())
                                                                 : pProperty.getDefaultRaw();
      }
    }
    Map<String, Object> row = getRow();
    if (row == null) return pProperty.isMultiValued() ? pProperty.emptyRaw() : null;
    synchronized (this) {
      if (!row.containsKey(pProperty.getName()) && pProperty.isMultiValued()) {
        long seen = mCommittedClaims;
        row.put(pProperty.getName(), mRepository.loadMultiValue(mDescriptor, mId, pProperty));
        Object tx = mRepository.currentTransactionKey();
        if (tx != null) mClaimsSeen.put(tx, seen);
      }
      return row.get(pProperty.getName());
    }
  }

  /** The stored row (property name -> stored value), or null when the item is not stored. */
  protected Map<String, Object> getRow() {
    Object tx = mRepository.currentTransactionKey();
    long generation = mRepository.getGeneration();
    synchronized (this) {
      if (mCacheGeneration == generation && mCacheTx == tx) return mCache;
    }
    Map<String, Object> row = mRepository.loadRow(mDescriptor, mId);
    prime(row, tx, generation);
    return row;
  }

  /** Fills the cached row (the repository does so when it reads many rows at once). */
  protected synchronized void prime(Map<String, Object> pRow, Object pTx, long pGeneration) {
    mCache = pRow;
    mCacheTx = pTx;
    mCacheGeneration = pGeneration;
  }

  /** True when the item is stored (in the current transaction's view). */
  public boolean exists() { return !mTransient && getRow() != null; }

  /** True when a stored item has been removed (in the current transaction's view). */
  public boolean isRemoved() { return !mTransient && getRow() == null; }

  synchronized Map<String, Object> takeTransientValues() { return new HashMap<>(mTransientValues); }

  synchronized List<GSAItem> takePendingItems() {
    List<GSAItem> pending = new ArrayList<>(mPendingItems);
    mPendingItems.clear();
    return pending;
  }

  synchronized void markStored() {
    mTransient = false;
    mTransientValues.clear();
    mCacheGeneration = -1;
  }

  synchronized void recordOldValue(String pName, Object pValue) { mOldValues.put(pName, pValue); }

  public synchronized Object getOldPropertyValue(RepositoryPropertyDescriptor pProperty) {
    return mOldValues.get(pProperty.getName());
  }

  public boolean equals(Object pOther) {
    Object other = unwrapSecured(pOther);
    if (other == this) return true;
    if (!(other instanceof RepositoryItem)) return false;
    RepositoryItem item = (RepositoryItem) other;
    return item.getRepository() == mRepository && mId != null && mId.equals(item.getRepositoryId());
  }

  public int hashCode() { return mId == null ? 0 : mId.hashCode(); }
}
