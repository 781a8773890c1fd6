// Stand-in for the host platform's BeanInfo base of the data model classes: a bean descriptor and property
// descriptors, and deserialize for the hex-serialized attribute values.
package atg.repository.tojava.runtime;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

public class BeanInfoImpl extends SimpleBeanInfo {
  final BeanDescriptor mBeanDescriptor;
  final PropertyDescriptor[] mPropertyDescriptors;

  public BeanInfoImpl(BeanDescriptor pBeanDescriptor, PropertyDescriptor[] pPropertyDescriptors)
      throws IntrospectionException {
    mBeanDescriptor = pBeanDescriptor;
    mPropertyDescriptors = pPropertyDescriptors;
  }

  public BeanDescriptor getBeanDescriptor() { return mBeanDescriptor; }
  public PropertyDescriptor[] getPropertyDescriptors() { return mPropertyDescriptors; }

  /**
   * The object serialized in a hex string; null when it cannot be read (e.g. its class is not on
   * the classpath).
   */
  public static Object deserialize(String pHex) {
    if (pHex == null) return null;
    String hex = pHex.replaceAll("\\s", "");
    byte[] bytes = new byte[hex.length() / 2];
    try {
      for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
        return in.readObject();
      }
    } catch (Exception e) {
      return null;
    }
  }
}
