// Stand-in for the host platform's repository property descriptor. A subclass that overrides
// getPropertyValue(RepositoryItemImpl, Object) computes a derived value on read; the base returns
// the stored value it is given.
package atg.repository;

import atg.beans.DynamicPropertyDescriptor;

public class RepositoryPropertyDescriptor extends DynamicPropertyDescriptor {
  protected RepositoryItemDescriptor mItemDescriptor;
  protected RepositoryItemDescriptor mPropertyItemDescriptor;
  protected RepositoryItemDescriptor mComponentItemDescriptor;
  protected boolean mQueryable = true;
  protected boolean mIdProperty;
  protected boolean mRequired;
  protected Object mDefaultValue;
  protected String mTypeName;

  public RepositoryPropertyDescriptor() {}
  public RepositoryPropertyDescriptor(String pPropertyName) { super(pPropertyName); }
  public RepositoryPropertyDescriptor(String pPropertyName, Class pPropertyType, String pShortDescription) {
    super(pPropertyName, pPropertyType, pShortDescription);
  }

  /** The value read for this property of pItem; pValue is the stored value (null when not stored). */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue) { return pValue; }

  /** The value to store when pItem's property is set to pValue. */
  public Object setPropertyValue(RepositoryItemImpl pItem, Object pValue) { return pValue; }

  /** The type name of the definition file ("string", "int", "list", ...). */
  public String getTypeName() { return mTypeName; }
  public void setTypeName(String pTypeName) { mTypeName = pTypeName; }

  public RepositoryItemDescriptor getItemDescriptor() { return mItemDescriptor; }
  public void setItemDescriptor(RepositoryItemDescriptor pDesc) { mItemDescriptor = pDesc; }
  /** The type of the item this property refers to, for an item-valued property. */
  public RepositoryItemDescriptor getPropertyItemDescriptor() { return mPropertyItemDescriptor; }
  public void setPropertyItemDescriptor(RepositoryItemDescriptor pDesc) { mPropertyItemDescriptor = pDesc; }
  /** The type of the items of a multi-valued item property. */
  public RepositoryItemDescriptor getComponentItemDescriptor() { return mComponentItemDescriptor; }
  public void setComponentItemDescriptor(RepositoryItemDescriptor pDesc) { mComponentItemDescriptor = pDesc; }

  public boolean isQueryable() { return mQueryable; }
  public void setQueryable(boolean p) { mQueryable = p; }
  public boolean isIdProperty() { return mIdProperty; }
  public void setIdProperty(boolean p) { mIdProperty = p; }
  public boolean isRequired() { return mRequired; }
  public void setRequired(boolean p) { mRequired = p; }
  public Object getDefaultValue() { return mDefaultValue; }
  public void setDefaultValue(Object p) { mDefaultValue = p; }
  /** True when the value is computed rather than stored (storage-backed subclasses say false). */
  public boolean isDerived() { return true; }
}
