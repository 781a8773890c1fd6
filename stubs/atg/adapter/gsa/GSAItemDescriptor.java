// Stand-in for the host platform's stored item type: its properties (stored and derived), its tables and
// id column, its change listeners.
package atg.adapter.gsa;

import atg.repository.*;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class GSAItemDescriptor implements RepositoryItemDescriptor {
  protected final GSARepository mRepository;
  protected final String mName;
  protected String mIdColumnName;
  protected String mIdPrefix = "";
  protected String mSuperTypeName;
  protected String mDisplayPropertyName = "displayName";
  protected Table mPrimaryTable;
  protected final List<Table> mTables = new ArrayList<>();
  protected final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<>();
  protected final List<PropertiesChangedListener> mListeners = new CopyOnWriteArrayList<>();
  protected RepositoryView mView;
  /** The definition file's property elements (inherited ones first), for subtypes. */
  List<org.w3c.dom.Element> mPropertyElements = new ArrayList<>();

  public GSAItemDescriptor(GSARepository pRepository, String pName) {
    mRepository = pRepository;
    mName = pName;
  }

  public String getItemDescriptorName() { return mName; }
  public GSARepository getRepository() { return mRepository; }
  public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) { return mProperties.get(pName); }
  public RepositoryPropertyDescriptor[] getPropertyDescriptors() {
    return mProperties.values().toArray(new RepositoryPropertyDescriptor[0]);
  }
  public String[] getPropertyNames() { return mProperties.keySet().toArray(new String[0]); }
  public boolean hasProperty(String pName) { return mProperties.containsKey(pName); }
  public void addPropertyDescriptor(RepositoryPropertyDescriptor pProperty) {
    mProperties.put(pProperty.getName(), pProperty);
    pProperty.setItemDescriptor(this);
  }

  public synchronized RepositoryView getRepositoryView() {
    if (mView == null) mView = mRepository.createView(this);
    return mView;
  }

  public String getIdColumnName() { return mIdColumnName; }
  public void setIdColumnName(String pName) { mIdColumnName = pName; }
  /** Prefix of generated ids, e.g. "prj". */
  public String getIdPrefix() { return mIdPrefix; }
  public void setIdPrefix(String pPrefix) { mIdPrefix = pPrefix == null ? "" : pPrefix; }
  public Table getPrimaryTable() { return mPrimaryTable; }
  public void setPrimaryTable(Table pTable) { mPrimaryTable = pTable; }
  /** The primary table and the side tables. */
  public Table[] getTables() { return mTables.toArray(new Table[0]); }
  public void addTable(Table pTable) { mTables.add(pTable); }
  public String getSuperTypeName() { return mSuperTypeName; }
  /** The property holding an item's display name. */
  public String getDisplayPropertyName() { return mDisplayPropertyName; }
  public void setDisplayPropertyName(String pName) { mDisplayPropertyName = pName; }
  public void setSuperTypeName(String pName) { mSuperTypeName = pName; }

  /** True when pDesc is this type or a subtype of it. */
  public boolean isInstance(RepositoryItemDescriptor pDesc) {
    for (RepositoryItemDescriptor d = pDesc; d != null; ) {
      if (d.getItemDescriptorName().equals(mName) && d.getRepository() == mRepository) return true;
      String superName = d instanceof GSAItemDescriptor ? ((GSAItemDescriptor) d).mSuperTypeName : null;
      d = superName == null ? null : mRepository.getItemDescriptorQuietly(superName);
    }
    return false;
  }

  /** Drops the cached values of every item, so the next read goes to the database. */
  public void invalidateCaches() { mRepository.invalidateCaches(); }

  public void addPropertiesChangedListener(PropertiesChangedListener pListener) { mListeners.add(pListener); }
  public void removePropertiesChangedListener(PropertiesChangedListener pListener) { mListeners.remove(pListener); }
  public List<PropertiesChangedListener> getPropertiesChangedListeners() { return mListeners; }

  public String toString() { return "GSAItemDescriptor[" + mName + "]"; }
}
