// Stand-in for the host platform's map value of a multi-valued property: every change is written back to
// the item's property.
package atg.adapter.gsa;

import atg.repository.MutableRepositoryItem;

import java.util.*;

public class ChangeAwareMap extends AbstractMap {
  final LinkedHashMap mValues;
  final MutableRepositoryItem mItem;
  final String mProperty;

  public ChangeAwareMap(MutableRepositoryItem pItem, String pProperty, Map pValues) {
    mItem = pItem;
    mProperty = pProperty;
    mValues = new LinkedHashMap(pValues);
  }

  void changed() { mItem.setPropertyValue(mProperty, new LinkedHashMap(mValues)); }

  public Object get(Object pKey) { return mValues.get(pKey); }
  public boolean containsKey(Object pKey) { return mValues.containsKey(pKey); }
  public int size() { return mValues.size(); }
  public Object put(Object pKey, Object pValue) { Object old = mValues.put(pKey, pValue); changed(); return old; }
  public Object remove(Object pKey) {
    boolean had = mValues.containsKey(pKey);
    Object old = mValues.remove(pKey);
    if (had) changed();
    return old;
  }
  public void putAll(Map pValues) { mValues.putAll(pValues); changed(); }
  public void clear() { mValues.clear(); changed(); }

  public Set entrySet() {
    return new AbstractSet() {
      public int size() { return mValues.size(); }
      public Iterator iterator() {
        final Iterator<Map.Entry> it = mValues.entrySet().iterator();
        return new Iterator() {
          public boolean hasNext() { return it.hasNext(); }
          public Object next() {
            final Map.Entry e = it.next();
            return new SimpleEntry(e.getKey(), e.getValue()) {
              public Object setValue(Object pValue) { Object old = e.setValue(pValue); super.setValue(pValue); changed(); return old; }
            };
          }
          public void remove() { it.remove(); changed(); }
        };
      }
    };
  }
}
