/*
 * Presents a transport-definition repository item as an EJB local object. Each getter reads the
 * property straight from the wrapped item through RJSupport, while each setter, writeInstance and
 * remove first calls prepareInstanceForWrite and then works on a mutable item taken from the
 * home's shared repository. writeInstance persists that mutable item and clears the newly-created
 * flag. Identity, equality and hashing all go through the wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

public class _TransportDef_ReposImpl extends _TransportDef_Impl
 implements RepositoryItemWrapper, RJRepositoryObject
{

  private static final long serialVersionUID = 1L;

  public boolean isNewlyCreated() {
     return mNewlyCreated;
  }

  RepositoryItem mItem;
  MutableRepositoryItem mMutableItem;
  /**
   * Passed to RJSupport.writeInstance and cleared after a write, so only the first write after
   * construction passes true.
   */
  boolean mNewlyCreated;

  _TransportDef_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated) {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // A new item that is already mutable is used directly, so prepareInstanceForWrite never asks
    // the repository for another one; an item that is not new stays read-only until the first
    // write.
    if (mNewlyCreated) {
      if (mItem instanceof MutableRepositoryItem)
        mMutableItem = ((MutableRepositoryItem)mItem);
    }
  }  _TransportDef_ReposImpl(RepositoryItem pItem) {
    mItem = pItem;
  }

	public String toString()
	{
		return super.toString ()+"[item="+mItem+"]";
	}

	public RepositoryItem _getRepositoryItem()
	{
		return mItem;
	}

	 public Object getPropertyValue(String propertyName)
	{
		return RJSupport.getPropertyValue(mItem, propertyName);
	}


  public void setPropertyValue(String propertyName, Object value)
    throws EJBException {
    prepareInstanceForWrite();
    // Unlike the typed setters, this generic path passes null as the item type name.
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  public String getId()
    throws EJBException {
    return (String)RJSupport.getPropertyValue(mItem, "id");
  }

  public void setId(String value)
    throws EJBException {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
      RJSupport.toObject(value), "id", "atg.epub.project.TransportDef");
  }

  public String getJndiName()
    throws EJBException {
    return (String)RJSupport.getPropertyValue(mItem, "jndiName");
  }

  public void setJndiName(String value)
    throws EJBException {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
      RJSupport.toObject(value), "jndiName", "atg.epub.project.TransportDef");
  }

  public String getRmiURI()
    throws EJBException {
    return (String)RJSupport.getPropertyValue(mItem, "rmiURI");
  }

  public void setRmiURI(String value)
    throws EJBException {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
      RJSupport.toObject(value), "rmiURI", "atg.epub.project.TransportDef");
  }

  public TransportDefEnumTransportType getTransportType()
    throws EJBException {
    // The raw stored value is turned back into a constant through sInstanceByValue.
    // setTransportType stores value.mValue, so both sides rely on that same value-keyed lookup.
    return (TransportDefEnumTransportType)RJSupport.getEnumerationByValue((Object)RJSupport.getPropertyValue(mItem,
      "transportType"), TransportDefEnumTransportType.sInstanceByValue, "atg.epub.project.TransportDefEnumTransportType", "transportType", "atg.epub.project.TransportDef");
  }

  public void setTransportType(TransportDefEnumTransportType value)
    throws EJBException {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
      RJSupport.toObject(value == null ? null : value.mValue), "transportType", "atg.epub.project.TransportDef");
  }

  public int getVersion()
    throws EJBException {
    return RJSupport.toInteger("atg.epub.project.TransportDef", "version", RJSupport.getPropertyValue(mItem, "version"));
  }

  public boolean getHasVersion()
    throws EJBException {
    // Lets callers detect an unset version before getVersion converts it to an int.
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  public boolean isRemoved()
    throws EJBException {
    return RJSupport.isRemoved(mItem);
  }

  public void writeInstance()
    throws EJBException {
    prepareInstanceForWrite();
    RJSupport.writeInstance(_TransportDefHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.TransportDef");
    // Set only after RJSupport.writeInstance returns, so a write that throws leaves the item still
    // marked as new.
    mNewlyCreated = false;
  }

  public void prepareInstanceForWrite()
    throws EJBException {
    // The mutable item is fetched once and then reused by every later setter, write and remove on
    // this object.
    if (mMutableItem == null)
      mMutableItem = RJSupport.prepareInstanceForWrite(_TransportDefHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.TransportDef");
  }

  public boolean _isMutable()
  {
    return mMutableItem != null;
  }

  public EJBLocalHome getEJBLocalHome() {
    // The repository-backed home, while _getBeanHome below returns the bean-side home from
    // EPubHomes.beanImpl.
    return EPubHomes.reposImpl.mTransportDefHome;
  }

  public EJBLocalHome _getBeanHome() {
    return EPubHomes.beanImpl.mTransportDefHome;
  }

  public Object getPrimaryKey() {
    return mItem.getRepositoryId();
  }

  public boolean isIdentical(EJBLocalObject obj) {
    // Identity is checked with RJSupport.isSameInstance on the wrapped items, whereas equals
    // relies on the items' own equals. An object of any other class is never identical.
    if (obj instanceof _TransportDef_ReposImpl)
      return RJSupport.isSameInstance(mItem, ((_TransportDef_ReposImpl)obj).mItem);
    return false;
  }

	public boolean equals(Object obj)
	{
    if (obj instanceof _TransportDef_ReposImpl)
    {
      return ((Object)mItem).equals(((_TransportDef_ReposImpl)obj).mItem);
    }
    return false;
	}

	public int hashCode()
	{
    // Matches equals, so two wrappers over equal items hash alike.
    return ((Object)mItem).hashCode();
	}

  public void remove()
    throws EJBException {
    prepareInstanceForWrite();
    // Removal goes through the mutable item, so a read-only wrapper is first prepared for write.
    RJSupport.removeInstance(_TransportDefHome_ReposImpl.sRepository, mMutableItem, "transportDef", "atg.epub.project.TransportDef");
  }

}
