// Stand-in for the host platform's secured item: wraps an item of the secured repository's inner
// repository and passes every call through. Equal to the item it wraps.
package atg.adapter.secure;

import atg.repository.*;

/**
 * Forwards each call to the wrapped item, except getItemDescriptor and getRepository, which answer
 * with the secured repository's wrappers.
 */
public class GenericSecuredRepositoryItem implements MutableRepositoryItem {
  final GenericSecuredRepository mRepository;
  final RepositoryItem mItem;

  public GenericSecuredRepositoryItem(GenericSecuredRepository pRepository, RepositoryItem pItem) {
    mRepository = pRepository;
    mItem = pItem;
  }

  /** The wrapped item. */
  public RepositoryItem getRepositoryItem() { return mItem; }

  public String getRepositoryId() { return mItem.getRepositoryId(); }
  public Object getPropertyValue(String pName) { return mItem.getPropertyValue(pName); }
  public void setPropertyValue(String pName, Object pValue) {
    if (!(mItem instanceof MutableRepositoryItem)) throw new IllegalStateException(mItem + " is read only");
    ((MutableRepositoryItem) mItem).setPropertyValue(pName, pValue);
  }
  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    return mRepository.getItemDescriptor(mItem.getItemDescriptor().getItemDescriptorName());
  }
  public String getItemDisplayName() { return mItem.getItemDisplayName(); }
  public Repository getRepository() { return mRepository; }
  public boolean isTransient() { return mItem.isTransient(); }

  public boolean equals(Object pOther) {
    Object other = pOther instanceof GenericSecuredRepositoryItem ? ((GenericSecuredRepositoryItem) pOther).mItem : pOther;
    return mItem.equals(other);
  }
  public int hashCode() { return mItem.hashCode(); }
  public String toString() { return mItem.toString(); }
}
