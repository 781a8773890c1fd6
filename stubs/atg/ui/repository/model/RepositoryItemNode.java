// Stand-in for the host platform's repository item node: an item as a client lists it (names it and shows
// its display name), with its editing flags.
package atg.ui.repository.model;

import atg.ui.common.EditingStatusFlaggedObject;

public class RepositoryItemNode implements ClientRepositoryItem, EditingStatusFlaggedObject {
  final String mRepositoryName;
  final String mItemDescriptorName;
  final String mRepositoryId;
  final String mDisplayName;
  boolean mCheckedOut;
  boolean mAdded;

  public RepositoryItemNode(String pRepositoryName, String pItemDescriptorName, String pRepositoryId, String pDisplayName) {
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
    mDisplayName = pDisplayName;
  }

  public String getRepositoryName() { return mRepositoryName; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String getRepositoryId() { return mRepositoryId; }
  public String getDisplayName() { return mDisplayName != null ? mDisplayName : mRepositoryId; }
  public boolean isCheckedOut() { return mCheckedOut; }
  public void setCheckedOut(boolean pCheckedOut) { mCheckedOut = pCheckedOut; }
  public boolean isAdded() { return mAdded; }
  public void setAdded(boolean pAdded) { mAdded = pAdded; }

  public boolean equals(Object pOther) {
    if (!(pOther instanceof RepositoryItemNode)) return false;
    RepositoryItemNode other = (RepositoryItemNode) pOther;
    return mRepositoryId.equals(other.mRepositoryId) && mItemDescriptorName.equals(other.mItemDescriptorName)
           && mRepositoryName.equals(other.mRepositoryName);
  }
  public int hashCode() { return mRepositoryId.hashCode(); }
  public String toString() { return getDisplayName(); }
}
