// Stand-in for the host platform's media editor model: the media item being edited, its type information
// (the item descriptor of a repository item or of a client's item state, else the bean's BeanInfo)
// and its media type (0: generic; subclasses tell the kinds apart). It listens to the bean and keeps
// the last changed property.
package atg.ui.repository;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.MutableRepositoryItem;
import atg.ui.repository.model.RepositoryItemState;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;

public class MediaEditorModel implements PropertyChangeListener {
  protected Object mBean;
  protected Object mBeanInfo;
  protected int mMediaType;
  String mLastChangedProperty;

  public MediaEditorModel(Object pBean) {
    mBean = pBean;
    try {
      if (pBean instanceof RepositoryItem) mBeanInfo = ((RepositoryItem) pBean).getItemDescriptor();
      else if (pBean instanceof RepositoryItemState) mBeanInfo = ((RepositoryItemState) pBean).getItemDescriptor();
      else if (pBean != null) mBeanInfo = Introspector.getBeanInfo(pBean.getClass());
    } catch (RepositoryException | IntrospectionException e) {
      throw new IllegalArgumentException("No type information for " + pBean, e);
    }
  }

  public Object getBean() { return mBean; }
  public Object getBeanInfo() { return mBeanInfo; }
  public int getMediaType() { return mMediaType; }

  public Object getPropertyValue(String pName) throws PropertyNotFoundException {
    return DynamicBeans.getPropertyValue(mBean, pName);
  }

  /** Whether the property cannot be written through this bean. */
  public boolean isReadOnly(String pName) {
    if (mBean instanceof RepositoryItemState) return !((RepositoryItemState) mBean).isWritable(pName);
    if (mBeanInfo instanceof RepositoryItemDescriptor) {
      RepositoryPropertyDescriptor property = ((RepositoryItemDescriptor) mBeanInfo).getPropertyDescriptor(pName);
      return !(mBean instanceof MutableRepositoryItem) || property == null || !property.isWritable();
    }
    if (mBeanInfo instanceof java.beans.BeanInfo)
      for (PropertyDescriptor pd : ((java.beans.BeanInfo) mBeanInfo).getPropertyDescriptors())
        if (pd.getName().equals(pName)) return pd.getWriteMethod() == null;
    return true;
  }

  public void propertyChange(PropertyChangeEvent pEvent) { mLastChangedProperty = pEvent.getPropertyName(); }

  /** The property the bean last reported as changed, or null. */
  public String getLastChangedProperty() { return mLastChangedProperty; }
}
