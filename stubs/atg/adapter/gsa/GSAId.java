// Stand-in for the host platform's id of an item together with its item type.
package atg.adapter.gsa;

public class GSAId implements java.io.Serializable {
  final transient GSAItemDescriptor mItemDescriptor;
  final String mId;

  public GSAId(GSAItemDescriptor pItemDescriptor, String pId) {
    mItemDescriptor = pItemDescriptor;
    mId = pId;
  }

  public GSAItemDescriptor getGSAItemDescriptor() { return mItemDescriptor; }
  public String getId() { return mId; }
  public String toString() { return mId; }
  public boolean equals(Object pOther) {
    return pOther instanceof GSAId && mId.equals(((GSAId) pOther).mId)
           && (mItemDescriptor == null || ((GSAId) pOther).mItemDescriptor == null
               || mItemDescriptor.getItemDescriptorName().equals(((GSAId) pOther).mItemDescriptor.getItemDescriptorName()));
  }
  public int hashCode() { return mId.hashCode(); }
}
