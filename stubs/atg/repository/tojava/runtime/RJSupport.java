// Stand-in for the host platform's runtime of the generated data model classes: finds the repository and
// item types, reads and writes item properties (enumerations by value or tag, referenced items
// wrapped into the home's bean classes, lists and sets of wrapped items that write back), adds,
// updates and removes items, runs RQL finders and counts, resolves a component ("dynamo:/path")
// for a method's implicit input, and converts values.
package atg.repository.tojava.runtime;

import atg.datamodel.DataModelException;
import atg.nucleus.Nucleus;
import atg.repository.*;
import atg.repository.rql.RqlStatement;

import java.sql.Timestamp;
import java.util.*;
import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class RJSupport {

  // ---- repository, item types, components

  public static Repository findRepository(String pPath) throws DataModelException {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object found = nucleus == null ? null : nucleus.resolveName(pPath);
    if (!(found instanceof Repository)) throw new DataModelException("No repository at " + pPath);
    return (Repository) found;
  }

  public static RepositoryItemDescriptor findItemDescriptor(String pPath, Repository pRepository, String pName)
      throws DataModelException {
    try {
      RepositoryItemDescriptor desc = pRepository == null ? null : pRepository.getItemDescriptor(pName);
      if (desc == null) throw new DataModelException("No item type " + pName + " in " + pPath);
      return desc;
    } catch (RepositoryException e) {
      throw new DataModelException("No item type " + pName + " in " + pPath, e);
    }
  }

  /** The component at a path ("dynamo:/a/B") that a method takes as implicit input. */
  public static Object resolveImplicitInput(String pPath, Class pType, boolean pRequired, String pParameter,
                                            String pMethod, String pInterface) {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object found = nucleus == null ? null : nucleus.resolveName(pPath);
    if (found != null && pType != null && !pType.isInstance(found))
      throw new EJBException(pInterface + "." + pMethod + ": " + pPath + " is not a " + pType.getName());
    if (found == null && pRequired)
      throw new EJBException(pInterface + "." + pMethod + ": no component " + pPath + " for " + pParameter);
    return found;
  }

  public static RqlStatement parseRqlStatement(String pRql, String pName, String pDescriptorName, String pRepositoryPath)
      throws DataModelException {
    try {
      return RqlStatement.parseRqlStatement(pRql);
    } catch (RepositoryException e) {
      throw new DataModelException("Query " + pName + " of " + pDescriptorName + " in " + pRepositoryPath, e);
    }
  }

  // ---- finders

  public static Collection executeRqlStatement(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc,
                                               RepositoryItemObjectFactory pFactory) throws FinderException {
    List result = new ArrayList();
    for (RepositoryItem item : run(pStatement, pArgs, pDesc)) result.add(pFactory.wrap(item, false));
    return result;
  }

  /** The first item found; ObjectNotFoundException when none. */
  public static Object executeRqlStatementForOne(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc,
                                                 RepositoryItemObjectFactory pFactory) throws FinderException {
    RepositoryItem[] items = run(pStatement, pArgs, pDesc);
    if (items.length == 0)
      throw new ObjectNotFoundException("No " + pDesc.getItemDescriptorName() + " for " + pStatement);
    return pFactory.wrap(items[0], false);
  }

  public static int executeRqlCountStatement(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc)
      throws FinderException {
    try {
      return pStatement.executeCountQuery(pDesc.getRepositoryView(), pArgs);
    } catch (RepositoryException e) {
      throw finderException(pStatement, e);
    }
  }

  static RepositoryItem[] run(RqlStatement pStatement, Object[] pArgs, RepositoryItemDescriptor pDesc)
      throws FinderException {
    try {
      RepositoryItem[] items = pStatement.executeQuery(pDesc.getRepositoryView(), pArgs);
      return items == null ? new RepositoryItem[0] : items;
    } catch (RepositoryException e) {
      throw finderException(pStatement, e);
    }
  }

  static FinderException finderException(RqlStatement pStatement, Exception pCause) {
    FinderException e = new FinderException(pStatement + ": " + pCause.getMessage());
    e.initCause(pCause);
    return e;
  }

  public static Object findByRepositoryId(String pId, Repository pRepository, String pDescriptorName,
                                          RepositoryItemObjectFactory pFactory) throws FinderException {
    RepositoryItem item;
    try {
      item = pId == null ? null : pRepository.getItem(pId, pDescriptorName);
    } catch (RepositoryException e) {
      FinderException f = new FinderException(e.getMessage());
      f.initCause(e);
      throw f;
    }
    if (item == null) throw new ObjectNotFoundException("No " + pDescriptorName + " " + pId);
    return pFactory.wrap(item, false);
  }

  public static Collection getEmptyCollection() { return new ArrayList(); }

  // ---- life cycle

  public static Object createNewRepository(Repository pRepository, String pPath, String pDescriptorName,
                                           RepositoryItemObjectFactory pFactory) throws CreateException {
    return createNewRepository(pRepository, pPath, pDescriptorName, null, pFactory);
  }

  /** A new transient item of the type (with the given id, or a generated one), wrapped. */
  public static Object createNewRepository(Repository pRepository, String pPath, String pDescriptorName, String pId,
                                           RepositoryItemObjectFactory pFactory) throws CreateException {
    if (!(pRepository instanceof MutableRepository)) throw new CreateException(pPath + " is not writable");
    try {
      MutableRepositoryItem item = ((MutableRepository) pRepository).createItem(pId, pDescriptorName);
      return pFactory.wrap(item, true);
    } catch (RepositoryException e) {
      CreateException c = new CreateException(e.getMessage());
      c.initCause(e);
      throw c;
    }
  }

  /** The item to write to: the item itself when it is mutable, else the repository's item for update. */
  public static MutableRepositoryItem prepareInstanceForWrite(Repository pRepository, RepositoryItem pItem,
                                                              MutableRepositoryItem pMutableItem, String pInterface) {
    if (pMutableItem != null) return pMutableItem;
    if (pItem instanceof MutableRepositoryItem && pItem.isTransient()) return (MutableRepositoryItem) pItem;
    try {
      return ((MutableRepository) pRepository).getItemForUpdate(pItem.getRepositoryId(),
                                                                 pItem.getItemDescriptor().getItemDescriptorName());
    } catch (RepositoryException | ClassCastException e) {
      throw new EJBException(pInterface + ": cannot write " + pItem, e instanceof Exception ? (Exception) e : null);
    }
  }

  /** Adds a newly created item to its repository, or stores an updated one. */
  public static void writeInstance(Repository pRepository, MutableRepositoryItem pItem, boolean pNewlyCreated,
                                   String pInterface) {
    try {
      MutableRepository repository = (MutableRepository) pRepository;
      if (pNewlyCreated || pItem.isTransient()) repository.addItem(pItem);
      else repository.updateItem(pItem);
    } catch (RepositoryException e) {
      throw new EJBException(pInterface + ": cannot write " + pItem, e);
    }
  }

  public static void removeInstance(Repository pRepository, MutableRepositoryItem pItem, String pDescriptorName,
                                    String pInterface) {
    try {
      if (!pItem.isTransient()) ((MutableRepository) pRepository).removeItem(pItem.getRepositoryId(), pDescriptorName);
    } catch (RepositoryException e) {
      throw new EJBException(pInterface + ": cannot remove " + pItem, e);
    }
  }

  public static void removeInstance(Repository pRepository, Object pPrimaryKey, String pDescriptorName,
                                    String pInterface) throws RemoveException {
    try {
      String id = String.valueOf(pPrimaryKey);
      if (pRepository.getItem(id, pDescriptorName) == null) throw new RemoveException("No " + pDescriptorName + " " + id);
      ((MutableRepository) pRepository).removeItem(id, pDescriptorName);
    } catch (RepositoryException e) {
      RemoveException r = new RemoveException(pInterface + ": cannot remove " + pPrimaryKey);
      r.initCause(e);
      throw r;
    }
  }

  /** True when the item is no longer in its repository. */
  public static boolean isRemoved(RepositoryItem pItem) {
    if (pItem == null) return true;
    if (pItem.isTransient()) return false;
    try {
      return pItem.getRepository().getItem(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName()) == null;
    } catch (RepositoryException e) {
      return true;
    }
  }

  public static boolean isSameInstance(RepositoryItem pA, RepositoryItem pB) {
    if (pA == null || pB == null) return pA == pB;
    return pA.equals(pB) || pB.equals(pA);
  }

  public static Object cantCallGetPrimaryKeyOnBean() {
    throw new EJBException("A bean that is not backed by a repository item has no primary key");
  }

  // ---- properties

  public static Object getPropertyValue(RepositoryItem pItem, String pName) {
    if (pItem == null) throw new EJBException("No item to read " + pName + " from");
    return pItem.getPropertyValue(pName);
  }

  public static void setPropertyValue(MutableRepositoryItem pItem, Object pValue, String pName, String pInterface) {
    if (pItem == null) throw new EJBException((pInterface == null ? "" : pInterface + ": ") + "not writable: " + pName);
    try {
      pItem.setPropertyValue(pName, unwrap(pValue));
    } catch (IllegalArgumentException | IllegalStateException e) {
      throw new EJBException(e);
    }
  }

  public static Object getRepositoryItemPropertyValue(RepositoryItem pItem, String pName,
                                                      RepositoryItemObjectFactory pFactory) {
    Object value = getPropertyValue(pItem, pName);
    return value instanceof RepositoryItem ? pFactory.wrap((RepositoryItem) value, false) : null;
  }

  public static void setRepositoryItemPropertyValue(MutableRepositoryItem pItem, Object pValue, String pName,
                                                    String pInterface) {
    setPropertyValue(pItem, pValue, pName, pInterface);
  }

  /** The list of referenced items, wrapped; changes to the list are written to the item. */
  public static List getRepositoryItemListPropertyValue(RepositoryItem pItem, String pName,
                                                        RepositoryItemObjectFactory pFactory, Class pClass) {
    final List raw = (List) getPropertyValue(pItem, pName);
    if (raw == null) return null;
    return new AbstractList() {
      public Object get(int i) { return wrap(raw.get(i), pFactory); }
      public int size() { return raw.size(); }
      public Object set(int i, Object o) { return wrap(raw.set(i, unwrap(o)), pFactory); }
      public void add(int i, Object o) { raw.add(i, unwrap(o)); }
      public Object remove(int i) { return wrap(raw.remove(i), pFactory); }
    };
  }

  /** The set of referenced items, wrapped; changes to the set are written to the item. */
  public static Set getRepositoryItemSetPropertyValue(RepositoryItem pItem, String pName,
                                                      RepositoryItemObjectFactory pFactory, Class pClass) {
    final Set raw = (Set) getPropertyValue(pItem, pName);
    if (raw == null) return null;
    return new AbstractSet() {
      public Iterator iterator() {
        final Iterator it = raw.iterator();
        return new Iterator() {
          public boolean hasNext() { return it.hasNext(); }
          public Object next() { return wrap(it.next(), pFactory); }
          public void remove() { it.remove(); }
        };
      }
      public int size() { return raw.size(); }
      public boolean add(Object o) { return raw.add(unwrap(o)); }
      public boolean remove(Object o) { return raw.remove(unwrap(o)); }
      public boolean contains(Object o) { return raw.contains(unwrap(o)); }
    };
  }

  public static void setRepositoryItemListPropertyValue(MutableRepositoryItem pItem, List pValue, String pName,
                                                        String pInterface, Class pClass) {
    setPropertyValue(pItem, pValue == null ? null : unwrapAll(new ArrayList(), pValue), pName, pInterface);
  }

  public static void setRepositoryItemSetPropertyValue(MutableRepositoryItem pItem, Set pValue, String pName,
                                                       String pInterface, Class pClass) {
    setPropertyValue(pItem, pValue == null ? null : unwrapAll(new LinkedHashSet(), pValue), pName, pInterface);
  }

  static Collection unwrapAll(Collection pInto, Collection pFrom) {
    for (Object o : pFrom) pInto.add(unwrap(o));
    return pInto;
  }

  static Object wrap(Object pValue, RepositoryItemObjectFactory pFactory) {
    return pValue instanceof RepositoryItem ? pFactory.wrap((RepositoryItem) pValue, false) : pValue;
  }

  /** The repository item behind a data model object; other values as they are. */
  public static Object unwrap(Object pValue) {
    if (pValue instanceof RepositoryItemWrapper) return ((RepositoryItemWrapper) pValue)._getRepositoryItem();
    if (pValue instanceof RJBeanObject)
      throw new EJBException("A bean that is not backed by a repository item cannot be stored: " + pValue);
    return pValue;
  }

  // ---- enumerations

  /** The enumeration instance of a stored value (or, from an editor, of a tag); null for null. */
  public static Object getEnumerationByValue(Object pValue, Map pInstances, String pEnumClass, String pProperty,
                                             String pInterface) {
    if (pValue == null) return null;
    if (pInstances == null) throw new EJBException(pEnumClass + " is not initialized");
    Object found = pInstances.get(pValue);
    if (found == null && pValue instanceof Number) found = pInstances.get(((Number) pValue).intValue());
    if (found == null) {
      for (Object key : pInstances.keySet()) if (String.valueOf(key).equals(String.valueOf(pValue))) found = pInstances.get(key);
    }
    if (found == null)
      throw new IllegalArgumentException("No " + pEnumClass + " for " + pValue + " (" + pInterface + "." + pProperty + ")");
    return found;
  }

  public static Object getEnumerationByValue(String pValue, Map pInstances, String pEnumClass, String pProperty,
                                             String pInterface) {
    return getEnumerationByValue((Object) pValue, pInstances, pEnumClass, pProperty, pInterface);
  }

  /** The shared instance of an enumeration tag (for readResolve). */
  public static Object resolveEnumerationValue(String pTag, Map pInstancesByTag, String pEnumClass, String pProperty,
                                               String pInterface) {
    return getEnumerationByValue((Object) pTag, pInstancesByTag, pEnumClass, pProperty, pInterface);
  }

  // ---- conversions

  public static Object toObject(Object pValue) { return pValue; }
  public static Object toObject(boolean pValue) { return Boolean.valueOf(pValue); }
  public static Object toObject(int pValue) { return Integer.valueOf(pValue); }
  public static Object toObject(long pValue) { return Long.valueOf(pValue); }
  public static Object toObject(short pValue) { return Short.valueOf(pValue); }
  public static Object toObject(byte pValue) { return Byte.valueOf(pValue); }
  public static Object toObject(float pValue) { return Float.valueOf(pValue); }
  public static Object toObject(double pValue) { return Double.valueOf(pValue); }
  public static Object toObject(char pValue) { return Character.valueOf(pValue); }

  /** A stored boolean as a primitive; an unset value is false. */
  public static boolean toBoolean(String pInterface, String pProperty, Object pValue) {
    if (pValue == null) return false;
    if (pValue instanceof Boolean) return (Boolean) pValue;
    if (pValue instanceof Number) return ((Number) pValue).intValue() != 0;
    return Boolean.parseBoolean(pValue.toString());
  }

  /** A stored number as an int; an unset value is 0. */
  public static int toInteger(String pInterface, String pProperty, Object pValue) {
    if (pValue == null) return 0;
    if (pValue instanceof Number) return ((Number) pValue).intValue();
    try {
      return Integer.parseInt(pValue.toString().trim());
    } catch (NumberFormatException e) {
      throw new EJBException(pInterface + "." + pProperty + " is not a number: " + pValue);
    }
  }

  public static long toLong(String pInterface, String pProperty, Object pValue) {
    return pValue instanceof Number ? ((Number) pValue).longValue() : pValue == null ? 0 : Long.parseLong(pValue.toString());
  }

  public static Timestamp toTimestamp(Object pValue) {
    return pValue instanceof Date && !(pValue instanceof Timestamp) ? new Timestamp(((Date) pValue).getTime()) : (Timestamp) pValue;
  }
}
