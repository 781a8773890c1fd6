// Stand-in for the host platform's set value of a multi-valued property: every change is written back to
// the item's property.
package atg.adapter.gsa;

import atg.repository.MutableRepositoryItem;

import java.util.*;

public class ChangeAwareSet extends AbstractSet {
  final LinkedHashSet mValues;
  final MutableRepositoryItem mItem;
  final String mProperty;

  public ChangeAwareSet(MutableRepositoryItem pItem, String pProperty, Collection pValues) {
    mItem = pItem;
    mProperty = pProperty;
    mValues = new LinkedHashSet(pValues);
  }

  void changed() { mItem.setPropertyValue(mProperty, new LinkedHashSet(mValues)); }

  public Iterator iterator() {
    final Iterator it = mValues.iterator();
    return new Iterator() {
      public boolean hasNext() { return it.hasNext(); }
      public Object next() { return it.next(); }
      public void remove() { it.remove(); changed(); }
    };
  }
  public int size() { return mValues.size(); }
  public boolean contains(Object pValue) { return mValues.contains(pValue); }
  public boolean add(Object pValue) { boolean r = mValues.add(pValue); if (r) changed(); return r; }
  public boolean remove(Object pValue) { boolean r = mValues.remove(pValue); if (r) changed(); return r; }
  public boolean addAll(Collection pValues) { boolean r = mValues.addAll(pValues); if (r) changed(); return r; }
  public boolean removeAll(Collection pValues) { boolean r = mValues.removeAll(pValues); if (r) changed(); return r; }
  public boolean retainAll(Collection pValues) { boolean r = mValues.retainAll(pValues); if (r) changed(); return r; }
  public void clear() { mValues.clear(); changed(); }
}
