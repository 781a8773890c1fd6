// Stand-in for the host's manifest item state: which repository item an operation concerns and,
// for an add or update, the item's property values as deployed.
package atg.deployment.manifest;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

public class ItemState implements Serializable {
  final String mRepositoryName;
  final String mItemDescriptorName;
  final String mRepositoryId;
  final boolean mAffected;
  Map<String, Object> mValues;

  /** pRepositoryName is the repository's component path. */
  public ItemState(String pRepositoryName, String pItemDescriptorName, String pRepositoryId, boolean pAffected) {
    mRepositoryName = pRepositoryName;
    mItemDescriptorName = pItemDescriptorName;
    mRepositoryId = pRepositoryId;
    mAffected = pAffected;
  }

  public String getRepositoryName() { return mRepositoryName; }

  public String getItemDescriptorName() { return mItemDescriptorName; }

  public String getRepositoryId() { return mRepositoryId; }

  /**
   * The item's stored property values, for an add or update; null otherwise. A value that is an
   * item is its ItemState; collections and maps hold such values.
   */
  public Map<String, Object> getValues() { return mValues; }

  /** True for states recorded only because the item is affected (referenced), not deployed. */
  public boolean isAffected() { return mAffected; }

  /** Same repository, descriptor and id. */
  public boolean sameItem(ItemState pOther) {
    return pOther != null && Objects.equals(mRepositoryName, pOther.mRepositoryName)
      && Objects.equals(mItemDescriptorName, pOther.mItemDescriptorName)
      && Objects.equals(mRepositoryId, pOther.mRepositoryId);
  }

  public boolean equals(Object pOther) {
    return pOther instanceof ItemState && sameItem((ItemState) pOther) && ((ItemState) pOther).mAffected == mAffected;
  }

  public int hashCode() { return Objects.hash(mRepositoryName, mItemDescriptorName, mRepositoryId); }

  public String toString() { return mRepositoryName + ":" + mItemDescriptorName + ":" + mRepositoryId; }
}
