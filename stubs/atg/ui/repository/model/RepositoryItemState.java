// Stand-in for the host platform's repository item state: a client's copy of an item's property values
// (other items as nodes, lists of them as lists), edited on the client and sent back to update it;
// the names of the properties set since it was made are kept. It carries a copy of the item's type
// (name, readable properties and their writability) made on the server.
package atg.ui.repository.model;

import atg.beans.DynamicBeanState;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositoryView;
import atg.ui.common.EditingStatusFlaggedObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class RepositoryItemState implements ClientRepositoryItem, EditingStatusFlaggedObject, DynamicBeanState {
  final RepositoryItemNode mNode;
  final Map<String, Object> mValues = new LinkedHashMap<>();
  final Set<String> mChanged = new LinkedHashSet<>();
  final Map<String, Boolean> mWritable = new LinkedHashMap<>();
  transient PropertyChangeSupport mListeners;
  RepositoryItemDescriptor mItemDescriptor;

  public RepositoryItemState(RepositoryItemNode pNode) { mNode = pNode; }

  public RepositoryItemNode getNode() { return mNode; }
  public String getRepositoryName() { return mNode.getRepositoryName(); }
  public String getItemDescriptorName() { return mNode.getItemDescriptorName(); }
  public String getRepositoryId() { return mNode.getRepositoryId(); }
  public boolean isCheckedOut() { return mNode.isCheckedOut(); }
  public void setCheckedOut(boolean pCheckedOut) { mNode.setCheckedOut(pCheckedOut); }
  public boolean isAdded() { return mNode.isAdded(); }
  public void setAdded(boolean pAdded) { mNode.setAdded(pAdded); }

  /** The item's type as the client has it (null when not set). */
  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  /** Keeps a client copy of the server's item type. */
  public void setItemDescriptor(RepositoryItemDescriptor pDescriptor) { mItemDescriptor = new Descriptor(pDescriptor); }

  public String[] getPropertyNames() { return mValues.keySet().toArray(new String[0]); }

  /** Sets a value as read from the server (not a change). */
  public void initPropertyValue(String pName, Object pValue, boolean pWritable) {
    mValues.put(pName, pValue);
    mWritable.put(pName, pWritable);
  }

  public boolean isWritable(String pName) { return Boolean.TRUE.equals(mWritable.get(pName)); }

  public Object getPropertyValue(String pName) { return mValues.get(pName); }

  public void setPropertyValue(String pName, Object pValue) {
    Object old = mValues.put(pName, pValue);
    mChanged.add(pName);
    if (mListeners != null) mListeners.firePropertyChange(pName, old, pValue);
  }

  /** The properties set on the client since the state was read. */
  public Set<String> getChangedPropertyNames() { return new LinkedHashSet<>(mChanged); }

  public synchronized void addPropertyChangeListener(PropertyChangeListener pListener) {
    if (mListeners == null) mListeners = new PropertyChangeSupport(this);
    mListeners.addPropertyChangeListener(pListener);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener pListener) {
    if (mListeners != null) mListeners.removePropertyChangeListener(pListener);
  }

  public String toString() { return mNode + " " + mValues; }

  /** A client's copy of an item type: its name and readable properties, with their types and writability. */
  static class Descriptor implements RepositoryItemDescriptor, java.io.Serializable {
    final String mName;
    final Map<String, RepositoryPropertyDescriptor> mProperties = new LinkedHashMap<>();

    Descriptor(RepositoryItemDescriptor pDescriptor) {
      mName = pDescriptor.getItemDescriptorName();
      for (RepositoryPropertyDescriptor property : pDescriptor.getPropertyDescriptors()) {
        if (!property.isReadable()) continue;
        RepositoryPropertyDescriptor copy = new RepositoryPropertyDescriptor(property.getName(), property.getPropertyType(), null);
        copy.setTypeName(property.getTypeName());
        copy.setWritable(property.isWritable());
        copy.setItemDescriptor(this);
        mProperties.put(property.getName(), copy);
      }
    }

    public String getItemDescriptorName() { return mName; }
    public RepositoryPropertyDescriptor getPropertyDescriptor(String pName) { return mProperties.get(pName); }
    public RepositoryPropertyDescriptor[] getPropertyDescriptors() { return mProperties.values().toArray(new RepositoryPropertyDescriptor[0]); }
    public String[] getPropertyNames() { return mProperties.keySet().toArray(new String[0]); }
    public boolean hasProperty(String pName) { return mProperties.containsKey(pName); }
    /** None on the client: the repository stays on the server. */
    public Repository getRepository() { return null; }
    public RepositoryView getRepositoryView() throws RepositoryException {
      throw new RepositoryException("Items of " + mName + " are queried on the server");
    }
  }
}
