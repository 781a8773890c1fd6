// Stand-in for the host's repository item form handler: creates, updates and deletes an item of
// one type (itemDescriptorName) of a repository (repository or repositoryPathName) from its value
// dictionary ("value.<property>" form inputs), checking required properties, in a transaction, then
// redirecting to the success or error URL of the action.
package atg.repository.servlet;

import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.droplet.TransactionalFormHandler;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;

import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.*;

import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

public class RepositoryFormHandler extends TransactionalFormHandler {
  /** Context operations of asset editors built on this handler. */
  public static final int CONTEXT_NOOP = 0;
  public static final int CONTEXT_PUSH = 1;
  public static final int CONTEXT_POP = 2;
  public static final int CONTEXT_CLEAR = 3;
  public static final int CONTEXT_LOAD = 4;

  /** The submitted property values; a null value removes the key. */
  public static class ValueDictionary extends Hashtable<String, Object> {
    public synchronized Object put(String pKey, Object pValue) {
      return pValue == null ? remove(pKey) : super.put(pKey, pValue);
    }
  }

  MutableRepository mRepository;
  String mRepositoryPathName;
  String mItemDescriptorName;
  String mRepositoryId;
  final ValueDictionary mValue = new ValueDictionary();
  boolean mClearValueOnSet = true;
  boolean mRequireIdOnCreate;
  boolean mCheckForRequiredProperties = true;
  boolean mRemoveReferencesToDeletedItems;
  String mCreateSuccessURL, mCreateErrorURL, mUpdateSuccessURL, mUpdateErrorURL, mDeleteSuccessURL, mDeleteErrorURL;

  // ---- properties

  /** The repository set, else the one at repositoryPathName. */
  public MutableRepository getRepository() {
    if (mRepository == null && mRepositoryPathName != null) {
      Nucleus nucleus = getNucleus();
      Object repository = nucleus == null ? null : nucleus.resolveName(mRepositoryPathName);
      if (repository instanceof MutableRepository) mRepository = (MutableRepository) repository;
      else if (isLoggingError()) logError("No repository at " + mRepositoryPathName);
    }
    return mRepository;
  }

  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }

  public String getRepositoryPathName() { return mRepositoryPathName; }

  /** Names the repository by path; it is resolved when next used. */
  public void setRepositoryPathName(String pPath) {
    if (!Objects.equals(pPath, mRepositoryPathName)) mRepository = null;
    mRepositoryPathName = pPath;
  }

  /** The item type, by default the repository's default one. */
  public String getItemDescriptorName() throws RepositoryException {
    if (mItemDescriptorName == null && getRepository() != null) return getRepository().getDefaultViewName();
    return mItemDescriptorName;
  }

  public void setItemDescriptorName(String pName) { mItemDescriptorName = pName; }

  public RepositoryItemDescriptor getItemDescriptor() throws RepositoryException {
    if (getRepository() == null) throw new RepositoryException("No repository for " + getAbsoluteName());
    return getRepository().getItemDescriptor(getItemDescriptorName());
  }

  /** The item type when it is a content (folder-held) type, else null. */
  public ContentPropertyItemDescriptor getContentItemDescriptor() throws RepositoryException {
    RepositoryItemDescriptor desc = getItemDescriptor();
    return desc instanceof ContentPropertyItemDescriptor ? (ContentPropertyItemDescriptor) desc : null;
  }

  public String getRepositoryId() { return mRepositoryId; }

  /** Names the item to edit; with clearValueOnSet the submitted values are cleared. */
  public void setRepositoryId(String pId) {
    mRepositoryId = pId;
    if (isClearValueOnSet()) mValue.clear();
  }

  /** The item named by repositoryId, or null. */
  public RepositoryItem getRepositoryItem() {
    if (mRepositoryId == null || getRepository() == null) return null;
    try {
      return getRepository().getItem(mRepositoryId, getItemDescriptorName());
    } catch (RepositoryException e) {
      if (isLoggingError()) logError(e);
      return null;
    }
  }

  public Dictionary getValue() { return mValue; }

  public boolean isClearValueOnSet() { return mClearValueOnSet; }
  public void setClearValueOnSet(boolean p) { mClearValueOnSet = p; }
  public boolean getRequireIdOnCreate() { return mRequireIdOnCreate; }
  public void setRequireIdOnCreate(boolean p) { mRequireIdOnCreate = p; }
  public boolean getCheckForRequiredProperties() { return mCheckForRequiredProperties; }
  public void setCheckForRequiredProperties(boolean p) { mCheckForRequiredProperties = p; }
  public boolean isRemoveReferencesToDeletedItems() { return mRemoveReferencesToDeletedItems; }
  public void setRemoveReferencesToDeletedItems(boolean p) { mRemoveReferencesToDeletedItems = p; }

  public String getCreateSuccessURL() { return mCreateSuccessURL; }
  public void setCreateSuccessURL(String p) { mCreateSuccessURL = p; }
  public String getCreateErrorURL() { return mCreateErrorURL; }
  public void setCreateErrorURL(String p) { mCreateErrorURL = p; }
  public String getUpdateSuccessURL() { return mUpdateSuccessURL; }
  public void setUpdateSuccessURL(String p) { mUpdateSuccessURL = p; }
  public String getUpdateErrorURL() { return mUpdateErrorURL; }
  public void setUpdateErrorURL(String p) { mUpdateErrorURL = p; }
  public String getDeleteSuccessURL() { return mDeleteSuccessURL; }
  public void setDeleteSuccessURL(String p) { mDeleteSuccessURL = p; }
  public String getDeleteErrorURL() { return mDeleteErrorURL; }
  public void setDeleteErrorURL(String p) { mDeleteErrorURL = p; }

  // ---- the value dictionary

  /**
   * A submitted value; "a.b" reads key b of the sub-dictionary (or property b of the item) under a,
   * and "a.repositoryId" also reads an item or an id given as a's value.
   */
  public Object getValueProperty(String pName) { return getPath(mValue, pName); }

  static Object getPath(Object pHolder, String pPath) {
    if (pHolder instanceof Dictionary && ((Dictionary) pHolder).get(pPath) != null) return ((Dictionary) pHolder).get(pPath);
    if (pHolder instanceof Map && ((Map) pHolder).get(pPath) != null) return ((Map) pHolder).get(pPath);
    if (pPath.equals("repositoryId") && pHolder instanceof RepositoryItem) return ((RepositoryItem) pHolder).getRepositoryId();
    if (pPath.equals("repositoryId") && pHolder instanceof String) return pHolder;
    int dot = pPath.indexOf('.');
    if (dot < 0) return pHolder instanceof RepositoryItem ? ((RepositoryItem) pHolder).getPropertyValue(pPath) : null;
    return getPath(getPath(pHolder, pPath.substring(0, dot)), pPath.substring(dot + 1));
  }

  /** Sets a submitted value; "a.b" sets key b of the sub-dictionary under a. Null removes it. */
  public void setValueProperty(String pName, Object pValue) {
    Dictionary holder = mValue;
    String name = pName;
    for (int dot = name.indexOf('.'); dot > 0; dot = name.indexOf('.')) {
      Object sub = holder.get(name.substring(0, dot));
      if (!(sub instanceof Dictionary)) {
        Dictionary made = new ValueDictionary();
        if (sub != null) made.put("repositoryId", sub instanceof RepositoryItem ? ((RepositoryItem) sub).getRepositoryId() : sub);
        holder.put(name.substring(0, dot), made);
        sub = made;
      }
      holder = (Dictionary) sub;
      name = name.substring(dot + 1);
    }
    if (pValue == null) holder.remove(name);
    else holder.put(name, pValue);
  }

  /** Form inputs "value.<path>" go into the value dictionary. */
  protected void setFormProperty(String pPath, Object pValue) throws Exception {
    if (pPath.startsWith("value.")) setValueProperty(pPath.substring(6), pValue);
    else super.setFormProperty(pPath, pValue);
  }

  /** The value submitted for the item type's id property, or null. */
  public Object getSpecifiedIdPropertyValue() throws RepositoryException {
    for (RepositoryPropertyDescriptor pd : getItemDescriptor().getPropertyDescriptors()) {
      if (pd.isIdProperty() && mValue.get(pd.getName()) != null) return mValue.get(pd.getName());
    }
    return null;
  }

  // ---- hooks

  public void preCreateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
  public void postCreateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
  public void preUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
  public void postUpdateItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
  public void preDeleteItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
  public void postDeleteItem(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
  /** Called once the values are copied to the item, before it is stored. */
  protected void postUpdateItemProperties(MutableRepositoryItem pItem) throws RepositoryException {}

  /**
   * For a content item type: an uploaded file submitted for the content property becomes its
   * contents (text for a String property), and an empty content name takes the upload's file name.
   */
  protected void updateContentItemValues(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException, RepositoryException {
    ContentPropertyItemDescriptor desc = getContentItemDescriptor();
    RepositoryPropertyDescriptor content = desc == null ? null : desc.getContentProperty();
    if (content == null || !(mValue.get(content.getName()) instanceof UploadedFile)) return;
    UploadedFile upload = (UploadedFile) mValue.get(content.getName());
    byte[] data = upload.toByteArray();
    mValue.put(content.getName(), content.getPropertyType() == String.class ? new String(data, StandardCharsets.UTF_8) : data);
    RepositoryPropertyDescriptor name = desc.getContentNameProperty();
    if (name != null && upload.getFilename() != null
        && (mValue.get(name.getName()) == null || mValue.get(name.getName()).toString().trim().isEmpty())) {
      String file = upload.getFilename();
      mValue.put(name.getName(), file.substring(Math.max(file.lastIndexOf('/'), file.lastIndexOf('\\')) + 1));
    }
  }

  // ---- item work

  /** Records a form error for each required property left without a value. */
  public void checkForRequiredProperties(MutableRepositoryItem pItem) throws RepositoryException {
    for (RepositoryPropertyDescriptor pd : pItem.getItemDescriptor().getPropertyDescriptors()) {
      if (!pd.isRequired() || !pd.isWritable() || (pd.isIdProperty() && pItem.isTransient())) continue;
      String name = pd.getName();
      Object value = ((Hashtable) mValue).containsKey(name) ? mValue.get(name) : pItem.getPropertyValue(name);
      if (value == null || value.toString().trim().isEmpty()) {
        addFormException(new DropletFormException("A value is required for " + pd.getDisplayName(),
                                                  getAbsoluteName() + ".value." + name, "missingRequiredValue"));
      }
    }
  }

  /**
   * Copies the values to the item's properties, converted to their types (text to numbers, dates
   * and booleans; ids or {repositoryId} dictionaries to items; lists of them to collections).
   * A value that fits no property is recorded as a form error.
   */
  public void updateItemProperties(MutableRepositoryItem pItem, Dictionary pValue, String pPathPrefix)
    throws ServletException, RepositoryException {
    String prefix = pPathPrefix != null ? pPathPrefix : getAbsoluteName() + ".value.";
    RepositoryItemDescriptor desc = pItem.getItemDescriptor();
    for (Enumeration keys = pValue.keys(); keys.hasMoreElements(); ) {
      String name = (String) keys.nextElement();
      RepositoryPropertyDescriptor pd = desc.getPropertyDescriptor(name);
      if (pd == null) {
        addFormException(new DropletFormException("No property " + name + " in " + desc.getItemDescriptorName(),
                                                  prefix + name, "noSuchProperty"));
        continue;
      }
      if (!pd.isWritable() || (pd.isIdProperty() && !pItem.isTransient())) continue;
      try {
        pItem.setPropertyValue(name, convert(pd, pValue.get(name)));
      } catch (RepositoryException e) {
        throw e;
      } catch (RuntimeException e) {
        addFormException(new DropletFormException("Invalid value for " + pd.getDisplayName() + ": " + e.getMessage(),
                                                  e, prefix + name, "invalidValue"));
      }
    }
  }

  Object convert(RepositoryPropertyDescriptor pd, Object pValue) throws RepositoryException {
    Class type = pd.getPropertyType();
    if (pValue instanceof String && ((String) pValue).isEmpty() && type != String.class) return null;
    if (pValue == null || (type != null && type.isInstance(pValue) && !(pValue instanceof Dictionary))) return pValue;
    if (pd.isMultiValued() && type != byte[].class) {
      List<Object> values = new ArrayList<>();
      Object[] elements = pValue instanceof Collection ? ((Collection) pValue).toArray()
        : pValue.getClass().isArray() ? toObjects(pValue) : pValue.toString().split(",");
      for (Object element : elements) {
        values.add(convertOne(element, pd.getComponentPropertyType(), pd.getComponentItemDescriptor()));
      }
      if (type.isArray()) {
        Object array = Array.newInstance(type.getComponentType(), values.size());
        for (int i = 0; i < values.size(); i++) Array.set(array, i, values.get(i));
        return array;
      }
      if (Set.class.isAssignableFrom(type)) return new LinkedHashSet<>(values);
      return values;
    }
    return convertOne(pValue, type, pd.getPropertyItemDescriptor());
  }

  static Object[] toObjects(Object pArray) {
    Object[] objects = new Object[Array.getLength(pArray)];
    for (int i = 0; i < objects.length; i++) objects[i] = Array.get(pArray, i);
    return objects;
  }

  Object convertOne(Object pValue, Class pType, RepositoryItemDescriptor pItemType) throws RepositoryException {
    if (pValue instanceof Dictionary) pValue = ((Dictionary) pValue).get("repositoryId");
    if (pItemType != null) {
      if (pValue == null || pValue instanceof RepositoryItem) return pValue;
      Repository repository = pItemType.getRepository() != null ? pItemType.getRepository() : getRepository();
      RepositoryItem item = repository.getItem(pValue.toString().trim(), pItemType.getItemDescriptorName());
      if (item == null) throw new IllegalArgumentException("no " + pItemType.getItemDescriptorName() + " " + pValue);
      return item;
    }
    if (pValue == null || pType == null || pType == Object.class || pType.isInstance(pValue)) return pValue;
    if (pValue instanceof UploadedFile) {
      try {
        byte[] data = ((UploadedFile) pValue).toByteArray();
        return pType == String.class ? new String(data, StandardCharsets.UTF_8) : data;
      } catch (IOException e) {
        throw new IllegalArgumentException("cannot read the upload", e);
      }
    }
    if (pValue instanceof Number) {
      Number n = (Number) pValue;
      if (pType == Integer.class || pType == int.class) return n.intValue();
      if (pType == Long.class || pType == long.class) return n.longValue();
      if (pType == Double.class || pType == double.class) return n.doubleValue();
      if (pType == Float.class || pType == float.class) return n.floatValue();
      if (pType == Short.class || pType == short.class) return n.shortValue();
    }
    if (pValue instanceof Date) {
      long time = ((Date) pValue).getTime();
      if (pType == Timestamp.class) return new Timestamp(time);
      if (pType == java.sql.Date.class) return new java.sql.Date(time);
      if (pType == Date.class) return new Date(time);
    }
    String text = pValue.toString().trim();
    if (pType == String.class) return pValue.toString();
    if (pType == Integer.class || pType == int.class) return Integer.valueOf(text);
    if (pType == Long.class || pType == long.class) return Long.valueOf(text);
    if (pType == Double.class || pType == double.class) return Double.valueOf(text);
    if (pType == Float.class || pType == float.class) return Float.valueOf(text);
    if (pType == Short.class || pType == short.class) return Short.valueOf(text);
    if (pType == Boolean.class || pType == boolean.class) return Boolean.valueOf(text);
    if (pType == byte[].class) return pValue.toString().getBytes(StandardCharsets.UTF_8);
    if (Date.class.isAssignableFrom(pType)) {
      long time = text.matches("-?\\d+") ? Long.parseLong(text)
        : text.length() <= 10 ? java.sql.Date.valueOf(text).getTime() : Timestamp.valueOf(text).getTime();
      return pType == Timestamp.class ? new Timestamp(time) : pType == java.sql.Date.class ? new java.sql.Date(time) : new Date(time);
    }
    throw new IllegalArgumentException("cannot convert " + pValue + " to " + pType.getName());
  }

  // ---- handlers

  /** Creates an item from the values (with repositoryId or the submitted id property as its id). */
  public boolean handleCreate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preCreateItem(pRequest, pResponse);
    if (!getFormError()) {
      TransactionDemarcation td = null;
      try {
        td = beginItemTransaction();
        updateContentItemValues(pRequest, pResponse);
        Object specified = getSpecifiedIdPropertyValue();
        String id = mRepositoryId != null && !mRepositoryId.trim().isEmpty() ? mRepositoryId
          : specified instanceof String ? (String) specified : null;
        if (id == null && getRequireIdOnCreate()) {
          addFormException(new DropletFormException("An id is required to create an item",
                                                    getAbsoluteName() + ".repositoryId", "noRepositoryId"));
        } else if (id != null && getRepository().getItem(id, getItemDescriptorName()) != null) {
          addFormException(new DropletException("An item with id " + id + " already exists", "itemAlreadyExists"));
        } else {
          MutableRepositoryItem item = getRepository().createItem(id, getItemDescriptorName());
          if (getCheckForRequiredProperties()) checkForRequiredProperties(item);
          if (!getFormError()) updateItemProperties(item, mValue, null);
          if (!getFormError()) postUpdateItemProperties(item);
          if (!getFormError()) {
            RepositoryItem added = getRepository().addItem(item);
            boolean clear = isClearValueOnSet();
            setClearValueOnSet(false);
            setRepositoryId(added.getRepositoryId());
            setClearValueOnSet(clear);
          }
        }
      } catch (RepositoryException e) {
        itemError("Cannot create the item", e, "errorCreatingItem");
      } finally {
        endItemTransaction(td);
      }
      if (!getFormError()) postCreateItem(pRequest, pResponse);
    }
    return checkFormRedirect(getCreateSuccessURL(), getCreateErrorURL(), pRequest, pResponse);
  }

  /** Copies the values to the item named by repositoryId and stores it. */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preUpdateItem(pRequest, pResponse);
    if (!getFormError()) {
      TransactionDemarcation td = null;
      try {
        td = beginItemTransaction();
        MutableRepositoryItem item = mRepositoryId == null ? null
          : getRepository().getItemForUpdate(mRepositoryId, getItemDescriptorName());
        if (item == null) {
          addFormException(new DropletException("No item " + mRepositoryId + " to update", "noSuchItem"));
        } else {
          updateContentItemValues(pRequest, pResponse);
          if (getCheckForRequiredProperties()) checkForRequiredProperties(item);
          if (!getFormError()) updateItemProperties(item, mValue, null);
          if (!getFormError()) postUpdateItemProperties(item);
          if (!getFormError()) getRepository().updateItem(item);
        }
      } catch (RepositoryException e) {
        itemError("Cannot update item " + mRepositoryId, e, "errorUpdatingItem");
      } finally {
        endItemTransaction(td);
      }
      if (!getFormError()) postUpdateItem(pRequest, pResponse);
    }
    return checkFormRedirect(getUpdateSuccessURL(), getUpdateErrorURL(), pRequest, pResponse);
  }

  /** Removes the item named by repositoryId (and, when asked, the references other items hold to it). */
  public boolean handleDelete(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    preDeleteItem(pRequest, pResponse);
    if (!getFormError()) {
      TransactionDemarcation td = null;
      try {
        td = beginItemTransaction();
        RepositoryItem item = getRepositoryItem();
        if (item == null) {
          addFormException(new DropletException("No item " + mRepositoryId + " to delete", "noSuchItem"));
        } else {
          if (isRemoveReferencesToDeletedItems()) removeReferencesTo(item);
          getRepository().removeItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
          setRepositoryId(null);
        }
      } catch (RepositoryException e) {
        itemError("Cannot delete item " + mRepositoryId, e, "errorDeletingItem");
      } finally {
        endItemTransaction(td);
      }
      if (!getFormError()) postDeleteItem(pRequest, pResponse);
    }
    return checkFormRedirect(getDeleteSuccessURL(), getDeleteErrorURL(), pRequest, pResponse);
  }

  /** Clears the properties of the repository's items that refer to pItem. */
  protected void removeReferencesTo(RepositoryItem pItem) throws RepositoryException {
    String type = pItem.getItemDescriptor().getItemDescriptorName();
    MutableRepository repository = getRepository();
    for (String name : repository.getItemDescriptorNames()) {
      RepositoryItemDescriptor desc = repository.getItemDescriptor(name);
      List<String> properties = new ArrayList<>();
      for (RepositoryPropertyDescriptor pd : desc.getPropertyDescriptors()) {
        RepositoryItemDescriptor target = pd.getPropertyItemDescriptor() != null ? pd.getPropertyItemDescriptor() : pd.getComponentItemDescriptor();
        if (target != null && type.equals(target.getItemDescriptorName()) && pd.isWritable()) properties.add(pd.getName());
      }
      if (properties.isEmpty()) continue;
      RepositoryView view = repository.getView(name);
      RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      for (RepositoryItem holder : items == null ? new RepositoryItem[0] : items) {
        MutableRepositoryItem update = null;
        for (String property : properties) {
          Object value = holder.getPropertyValue(property);
          Object kept = withoutItem(value, pItem.getRepositoryId());
          if (kept == value) continue;
          if (update == null) update = repository.getItemForUpdate(holder.getRepositoryId(), name);
          update.setPropertyValue(property, kept);
        }
        if (update != null) repository.updateItem(update);
      }
    }
  }

  /** The value without the item of that id: the same object when it does not hold it. */
  static Object withoutItem(Object pValue, String pId) {
    if (pValue instanceof RepositoryItem) return pId.equals(((RepositoryItem) pValue).getRepositoryId()) ? null : pValue;
    if (pValue instanceof Collection) {
      Collection<Object> kept = pValue instanceof Set ? new LinkedHashSet<>() : new ArrayList<>();
      for (Object o : (Collection) pValue) if (!(o instanceof RepositoryItem && pId.equals(((RepositoryItem) o).getRepositoryId()))) kept.add(o);
      return kept.size() == ((Collection) pValue).size() ? pValue : kept;
    }
    if (pValue instanceof RepositoryItem[]) {
      List<Object> kept = new ArrayList<>();
      for (RepositoryItem o : (RepositoryItem[]) pValue) if (!pId.equals(o.getRepositoryId())) kept.add(o);
      if (kept.size() == ((RepositoryItem[]) pValue).length) return pValue;
      return kept.toArray((Object[]) Array.newInstance(pValue.getClass().getComponentType(), kept.size()));
    }
    return pValue;
  }

  void itemError(String pMessage, RepositoryException pException, String pErrorCode) {
    if (isLoggingError()) logError(pException);
    addFormException(new DropletException(pMessage + ": " + pException.getMessage(), pException, pErrorCode));
  }

  /** Begins (or joins) a transaction for the item work; null without a transaction manager. */
  TransactionDemarcation beginItemTransaction() throws RepositoryException {
    TransactionManager tm = getTransactionManager();
    if (tm == null) return null;
    TransactionDemarcation td = new TransactionDemarcation();
    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      return td;
    } catch (TransactionDemarcationException e) {
      throw new RepositoryException("Cannot begin a transaction", e);
    }
  }

  /** Ends the item work's transaction: rolled back when the form has errors. */
  void endItemTransaction(TransactionDemarcation pDemarcation) {
    if (pDemarcation == null) return;
    try {
      pDemarcation.end(getFormError() || isRollbackTransaction());
    } catch (TransactionDemarcationException e) {
      addFormException(new DropletException("Cannot end the transaction", e, "transactionError"));
    }
  }
}
