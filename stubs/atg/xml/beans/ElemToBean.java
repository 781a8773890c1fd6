// Stand-in for the host's XML-to-bean reader: an element read into a new bean, each child element
// setting the property named for it (repeated children fill an array or a collection property).
package atg.xml.beans;

import atg.xml.XMLFileException;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ElemToBean extends ElemHandler {
  final Class mBeanClass;
  /** Child element name -> the property it sets. */
  final Map<String, PropertyDescriptor> mProperties = new HashMap<>();

  /** Fails when a named property has no setter on pBeanClass. */
  public ElemToBean(String pElementName, Class pBeanClass, ElemToProperty[] pProperties)
    throws IntrospectionException
  {
    super(pElementName);
    mBeanClass = pBeanClass;
    Map<String, PropertyDescriptor> byName = new HashMap<>();
    for (PropertyDescriptor pd : Introspector.getBeanInfo(pBeanClass).getPropertyDescriptors()) {
      byName.put(pd.getName(), pd);
    }
    for (int i = 0; pProperties != null && i < pProperties.length; i++) {
      PropertyDescriptor pd = byName.get(pProperties[i].getPropertyName());
      if (pd == null || pd.getWriteMethod() == null) {
        throw new IntrospectionException("No writable property " + pProperties[i].getPropertyName()
                                         + " on " + pBeanClass.getName());
      }
      mProperties.put(pProperties[i].getElementName(), pd);
    }
  }

  public Class getBeanClass() { return mBeanClass; }

  public Object handleElement(Element pElement, ElemHandlerTagProcessor pProcessor) throws XMLFileException {
    Object bean;
    try {
      bean = mBeanClass.getDeclaredConstructor().newInstance();
    } catch (Exception e) {
      throw new XMLFileException("Cannot create a " + mBeanClass.getName() + " for <" + mElementName + ">", e);
    }
    // Values of repeated (array or collection) properties, gathered in document order.
    Map<PropertyDescriptor, List<Object>> multi = new LinkedHashMap<>();
    for (Node n = pElement.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n.getNodeType() != Node.ELEMENT_NODE) continue;
      Element child = (Element) n;
      PropertyDescriptor pd = mProperties.get(nameOf(child));
      if (pd == null) {
        throw new XMLFileException("<" + nameOf(child) + "> is not allowed in <" + mElementName + ">");
      }
      Object value = pProcessor.processElement(child);
      Class type = pd.getPropertyType();
      if (type.isArray() || Collection.class.isAssignableFrom(type)) {
        multi.computeIfAbsent(pd, k -> new ArrayList<>()).add(value);
      } else {
        set(bean, pd, value);
      }
    }
    for (Map.Entry<PropertyDescriptor, List<Object>> e : multi.entrySet()) {
      PropertyDescriptor pd = e.getKey();
      Class type = pd.getPropertyType();
      Object value;
      if (type.isArray()) {
        value = Array.newInstance(type.getComponentType(), e.getValue().size());
        for (int i = 0; i < e.getValue().size(); i++) Array.set(value, i, e.getValue().get(i));
      } else if (Set.class.isAssignableFrom(type)) {
        value = new LinkedHashSet<>(e.getValue());
      } else {
        value = new ArrayList<>(e.getValue());
      }
      set(bean, pd, value);
    }
    return bean;
  }

  void set(Object pBean, PropertyDescriptor pProperty, Object pValue) throws XMLFileException {
    Method setter = pProperty.getWriteMethod();
    try {
      setter.invoke(pBean, pValue);
    } catch (Exception e) {
      throw new XMLFileException("Cannot set " + pProperty.getName() + " of <" + mElementName + "> to " + pValue, e);
    }
  }
}
