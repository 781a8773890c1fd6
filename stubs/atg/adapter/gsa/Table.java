// Stand-in for the host platform's table of an item type: the primary table (id column plus one column per
// single-valued property) or the side table of one multi-valued property.
package atg.adapter.gsa;

import java.util.ArrayList;
import java.util.List;

public class Table {
  final String mName;
  final GSAItemDescriptor mItemDescriptor;
  final boolean mPrimary;
  final List<GSAPropertyDescriptor> mProperties = new ArrayList<>();

  public Table(String pName, GSAItemDescriptor pItemDescriptor, boolean pPrimary) {
    mName = pName;
    mItemDescriptor = pItemDescriptor;
    mPrimary = pPrimary;
  }

  public String getName() { return mName; }
  public String getBaseName() { return mName; }
  public GSAItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public boolean isPrimaryTable() { return mPrimary; }
  public String[] getIdColumnNames() { return new String[] {mItemDescriptor.getIdColumnName()}; }
  /** The properties stored in this table. */
  public GSAPropertyDescriptor[] getPropertyDescriptors() { return mProperties.toArray(new GSAPropertyDescriptor[0]); }
  public void addPropertyDescriptor(GSAPropertyDescriptor pProperty) { mProperties.add(pProperty); }
  public String toString() { return "Table[" + mName + "]"; }
}
