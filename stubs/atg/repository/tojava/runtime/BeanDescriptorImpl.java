// Stand-in for the host platform's bean descriptor of a data model class: names, resource bundle and
// attributes given as key/value pairs.
package atg.repository.tojava.runtime;

import java.beans.BeanDescriptor;

public class BeanDescriptorImpl extends BeanDescriptor {
  final String mResourceBundle;
  final String mDisplayNameKey;

  public BeanDescriptorImpl(Class pBeanClass, String pResourceBundle, String pDisplayName, String pDisplayNameKey,
                            String pShortDescription, String pShortDescriptionKey, boolean pExpert,
                            boolean pHidden, boolean pPreferred, Object[] pAttributes) {
    super(pBeanClass);
    mResourceBundle = pResourceBundle;
    mDisplayNameKey = pDisplayNameKey;
    setDisplayName(pDisplayName);
    setShortDescription(pShortDescription);
    setExpert(pExpert);
    setHidden(pHidden);
    setPreferred(pPreferred);
    PropertyDescriptorImpl.setAttributes(this, pAttributes);
  }

  public String getResourceBundle() { return mResourceBundle; }
  public String getDisplayNameKey() { return mDisplayNameKey; }
}
