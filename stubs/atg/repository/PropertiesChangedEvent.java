// Stand-in for the host platform's item change event: updated (0), deleted (1) or added (2), with the
// changed properties (property descriptor -> new value).
package atg.repository;

import java.util.Collections;
import java.util.EventObject;
import java.util.Map;

public class PropertiesChangedEvent extends EventObject {
  public static final int UPDATE = 0;
  public static final int DELETE = 1;
  public static final int INSERT = 2;

  final int mType;
  final RepositoryChangedItem mItem;
  final Map mProperties;
  final String mItemDescriptorName;

  public PropertiesChangedEvent(Object pSource, int pType, RepositoryChangedItem pItem, Map pProperties,
                                String pItemDescriptorName) {
    super(pSource);
    mType = pType;
    mItem = pItem;
    mProperties = pProperties == null ? Collections.EMPTY_MAP : pProperties;
    mItemDescriptorName = pItemDescriptorName;
  }

  public int getType() { return mType; }
  public RepositoryChangedItem getItem() { return mItem; }
  public String getRepositoryId() { return mItem == null ? null : mItem.getRepositoryId(); }
  /** The changed properties: RepositoryPropertyDescriptor -> new value. */
  public Map getProperties() { return mProperties; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String toString() {
    return "PropertiesChangedEvent[type=" + mType + " " + mItemDescriptorName + ":" + getRepositoryId() + "]";
  }
}
