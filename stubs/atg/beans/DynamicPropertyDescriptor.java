// Stand-in for the host platform's dynamic bean property descriptor: a named, typed property with attributes.
package atg.beans;

import java.util.Enumeration;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class DynamicPropertyDescriptor implements java.io.Serializable {
  protected String mName;
  protected Class mPropertyType;
  protected Class mComponentPropertyType;
  protected String mShortDescription;
  protected String mDisplayName;
  protected boolean mReadable = true;
  protected boolean mWritable = true;
  protected final Map<String, Object> mAttributes = new LinkedHashMap<>();

  public DynamicPropertyDescriptor() {}
  public DynamicPropertyDescriptor(String pName) { mName = pName; }
  public DynamicPropertyDescriptor(String pName, Class pType, String pShortDescription) {
    mName = pName;
    mPropertyType = pType;
    mShortDescription = pShortDescription;
  }

  public String getName() { return mName; }
  public void setName(String pName) { mName = pName; }
  public String getDisplayName() { return mDisplayName != null ? mDisplayName : mName; }
  public void setDisplayName(String pName) { mDisplayName = pName; }
  public String getShortDescription() { return mShortDescription; }
  public void setShortDescription(String p) { mShortDescription = p; }
  public Class getPropertyType() { return mPropertyType; }
  public void setPropertyType(Class pType) { mPropertyType = pType; }
  public Class getComponentPropertyType() { return mComponentPropertyType; }
  public void setComponentPropertyType(Class pType) { mComponentPropertyType = pType; }
  public boolean isReadable() { return mReadable; }
  public void setReadable(boolean p) { mReadable = p; }
  public boolean isWritable() { return mWritable; }
  public void setWritable(boolean p) { mWritable = p; }
  /** True for arrays and collections. */
  public boolean isMultiValued() {
    Class type = getPropertyType();
    return type != null && (type.isArray() || java.util.Collection.class.isAssignableFrom(type)
                            || Map.class.isAssignableFrom(type));
  }
  /** A named attribute, as set by setValue. */
  public Object getValue(String pAttributeName) { return mAttributes.get(pAttributeName); }
  public void setValue(String pAttributeName, Object pValue) { mAttributes.put(pAttributeName, pValue); }
  public Enumeration attributeNames() { return Collections.enumeration(mAttributes.keySet()); }
  public String toString() { return getClass().getSimpleName() + "[" + mName + "]"; }
}
