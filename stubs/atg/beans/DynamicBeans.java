// Stand-in for the host platform's dynamic bean access: gets and sets a property by name on a map, a
// repository item, a DynamicBeanState or a plain bean (through its getter and setter).
package atg.beans;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Picks the access route by a fixed order of type checks (map, DynamicBeanState, repository item,
 * then the bean's getter or setter). The platform's DynamicBeans instead looks up a property
 * mapper registered for the bean's class.
 */
public class DynamicBeans {
  public static Object getPropertyValue(Object pBean, String pName) throws PropertyNotFoundException {
    if (pBean == null) throw new PropertyNotFoundException("No bean for property " + pName);
    if (pBean instanceof Map) return ((Map) pBean).get(pName);
    if (pBean instanceof DynamicBeanState) return ((DynamicBeanState) pBean).getPropertyValue(pName);
    if (pBean instanceof RepositoryItem) {
      try {
        if (((RepositoryItem) pBean).getItemDescriptor().getPropertyDescriptor(pName) == null)
          throw new PropertyNotFoundException("No property " + pName + " on " + pBean);
      } catch (atg.repository.RepositoryException e) {
        throw new PropertyNotFoundException(pName, e);
      }
      return ((RepositoryItem) pBean).getPropertyValue(pName);
    }
    Method getter = accessor(pBean, pName, false);
    try {
      return getter.invoke(pBean);
    } catch (InvocationTargetException e) {
      throw new PropertyNotFoundException("Getting " + pName + " failed", e.getCause());
    } catch (IllegalAccessException e) {
      throw new PropertyNotFoundException("Getting " + pName + " failed", e);
    }
  }

  public static void setPropertyValue(Object pBean, String pName, Object pValue) throws PropertyNotFoundException {
    if (pBean == null) throw new PropertyNotFoundException("No bean for property " + pName);
    if (pBean instanceof Map) { ((Map) pBean).put(pName, pValue); return; }
    if (pBean instanceof DynamicBeanState) { ((DynamicBeanState) pBean).setPropertyValue(pName, pValue); return; }
    if (pBean instanceof MutableRepositoryItem) {
      try {
        if (((RepositoryItem) pBean).getItemDescriptor().getPropertyDescriptor(pName) == null)
          throw new PropertyNotFoundException("No property " + pName + " on " + pBean);
      } catch (atg.repository.RepositoryException e) {
        throw new PropertyNotFoundException(pName, e);
      }
      ((MutableRepositoryItem) pBean).setPropertyValue(pName, pValue);
      return;
    }
    Method setter = accessor(pBean, pName, true);
    try {
      setter.invoke(pBean, pValue);
    } catch (InvocationTargetException e) {
      throw new PropertyNotFoundException("Setting " + pName + " failed", e.getCause());
    } catch (IllegalAccessException | IllegalArgumentException e) {
      throw new PropertyNotFoundException("Setting " + pName + " failed", e);
    }
  }

  static Method accessor(Object pBean, String pName, boolean pWrite) throws PropertyNotFoundException {
    try {
      BeanInfo info = Introspector.getBeanInfo(pBean.getClass());
      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        if (pd.getName().equals(pName)) {
          Method m = pWrite ? pd.getWriteMethod() : pd.getReadMethod();
          if (m != null) return m;
        }
      }
    } catch (java.beans.IntrospectionException e) {
      throw new PropertyNotFoundException(pName, e);
    }
    throw new PropertyNotFoundException("No " + (pWrite ? "writable" : "readable") + " property "
                                        + pName + " on " + pBean.getClass().getName());
  }
}
