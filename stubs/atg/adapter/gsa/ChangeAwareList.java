// Stand-in for the host platform's list value of a multi-valued property: every change is written back to
// the item's property.
package atg.adapter.gsa;

import atg.repository.MutableRepositoryItem;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;

public class ChangeAwareList extends AbstractList {
  final ArrayList mValues;
  final MutableRepositoryItem mItem;
  final String mProperty;

  public ChangeAwareList(MutableRepositoryItem pItem, String pProperty, Collection pValues) {
    mItem = pItem;
    mProperty = pProperty;
    mValues = new ArrayList(pValues);
  }

  void changed() { mItem.setPropertyValue(mProperty, new ArrayList(mValues)); }

  public Object get(int pIndex) { return mValues.get(pIndex); }
  public int size() { return mValues.size(); }
  public Object set(int pIndex, Object pValue) { Object old = mValues.set(pIndex, pValue); changed(); return old; }
  public void add(int pIndex, Object pValue) { mValues.add(pIndex, pValue); modCount++; changed(); }
  public Object remove(int pIndex) { Object old = mValues.remove(pIndex); modCount++; changed(); return old; }
  public void clear() { mValues.clear(); modCount++; changed(); }
  public boolean addAll(Collection pValues) { boolean r = mValues.addAll(pValues); modCount++; changed(); return r; }
}
