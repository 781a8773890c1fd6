// Stand-in for the host platform's property descriptor of a data model class: the bean property with its
// names, resource bundle and attributes given as key/value pairs.
package atg.repository.tojava.runtime;

import java.beans.FeatureDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

public class PropertyDescriptorImpl extends PropertyDescriptor {
  final String mResourceBundle;
  final String mDisplayNameKey;

  public PropertyDescriptorImpl(String pName, Class pBeanClass, String pResourceBundle, String pDisplayName,
                                String pDisplayNameKey, String pShortDescription, String pShortDescriptionKey,
                                boolean pExpert, boolean pHidden, boolean pPreferred, Class pPropertyEditorClass,
                                boolean pBound, boolean pConstrained, Object[] pAttributes)
      throws IntrospectionException {
    super(pName, accessor(pBeanClass, pName, true), accessor(pBeanClass, pName, false));
    mResourceBundle = pResourceBundle;
    mDisplayNameKey = pDisplayNameKey;
    setDisplayName(pDisplayName);
    setShortDescription(pShortDescription);
    setExpert(pExpert);
    setHidden(pHidden);
    setPreferred(pPreferred);
    if (pPropertyEditorClass != null) setPropertyEditorClass(pPropertyEditorClass);
    setBound(pBound);
    setConstrained(pConstrained);
    setAttributes(this, pAttributes);
  }

  public String getResourceBundle() { return mResourceBundle; }
  public String getDisplayNameKey() { return mDisplayNameKey; }

  /** The bean's getter (getX, isX) or one-argument setter (setX) of a property, or null. */
  static Method accessor(Class pClass, String pName, boolean pRead) {
    if (pClass == null) return null;
    String cap = Character.toUpperCase(pName.charAt(0)) + pName.substring(1);
    for (Method m : pClass.getMethods()) {
      if (pRead ? m.getParameterCount() == 0 && m.getReturnType() != void.class
                  && (m.getName().equals("get" + cap) || (m.getName().equals("is" + cap) && m.getReturnType() == boolean.class))
                : m.getParameterCount() == 1 && m.getName().equals("set" + cap)) {
        return m;
      }
    }
    return null;
  }

  /** Sets the key/value attributes; a null value (e.g. one that could not be deserialized) is left out. */
  static void setAttributes(FeatureDescriptor pDescriptor, Object[] pAttributes) {
    for (int i = 0; pAttributes != null && i + 1 < pAttributes.length; i += 2) {
      if (pAttributes[i + 1] != null) pDescriptor.setValue((String) pAttributes[i], pAttributes[i + 1]);
    }
  }
}
