/*
 * Wraps one repository item as a PendingDeployment object. Each property is read by name from the
 * wrapped item `mItem` through RJSupport. Each property is written to a mutable copy that
 * `prepareInstanceForWrite` fetches once from the home's repository and caches in `mMutableItem`.
 * `writeInstance` then pushes that copy back, telling RJSupport whether the item is new, and
 * afterwards marks it as not new. Primitive properties that may be unset come with getHas/setHas
 * pairs that test for or store null. Primary key, identity, equality and hash code all come from
 * the wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;

public class _PendingDeployment_ReposImpl extends _PendingDeployment_Impl
  implements RepositoryItemWrapper, RJRepositoryObject
{
  private static final long serialVersionUID = 1L;

  /**
   * Source for every getter and for the primary key, `isIdentical`, `equals` and `hashCode`; it is
   * set in each constructor and never reassigned.
   */
  RepositoryItem mItem;
  /**
   * Target of every write; it stays null until the first write asks `prepareInstanceForWrite` to
   * fill it, unless the constructor could already use a newly created mutable item. `_isMutable`
   * reports whether it is set.
   */
  MutableRepositoryItem mMutableItem;
  /**
   * Handed to `RJSupport.writeInstance` so that the first save treats the item as new;
   * `writeInstance` resets it to false afterwards, and only the two-argument constructor can set
   * it true.
   */
  boolean mNewlyCreated;

  
  
  public boolean isNewlyCreated() {
    return mNewlyCreated;
  }

  /**
   * When the item is both newly created and already a `MutableRepositoryItem`, that same object
   * becomes the write target, so later writes skip the repository lookup in
   * `prepareInstanceForWrite`. A newly created item that is not mutable still gets its write copy
   * lazily.
   */
  _PendingDeployment_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
    super();
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem))
      mMutableItem = ((MutableRepositoryItem)mItem);
  }
  /**
   * Wraps an existing item with `mNewlyCreated` false and no write target; the first setter,
   * `remove` or `writeInstance` fetches the mutable copy.
   */
  _PendingDeployment_ReposImpl(RepositoryItem pItem)
  {
    super();
    mItem = pItem;
  }
    
  public String toString()
  {
    return super.toString() + "[item="+ mItem + "]";
  }

  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  /**
   * Untyped read by property name; it uses the same RJSupport call as the typed getters but
   * returns the raw value without a cast or conversion.
   */
  public Object getPropertyValue(String propertyName)
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  /**
   * Writes by property name to the mutable item. Like the typed setters, this method calls
   * prepareInstanceForWrite first.
   */
  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Unlike the typed setters, this passes null as the item type name and hands the value over
    // without `RJSupport.toObject`.
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  // property "URI"
  public String getURI() throws EJBException
  {
    // Object-typed getters cast the raw stored value, so an unset property comes back as null, and
    // a stored value of another type fails with a ClassCastException.
    return (String)
      RJSupport.getPropertyValue(mItem, "URI");
  }

  // property "URI"
  public void setURI(String pURI) throws EJBException
  {
    prepareInstanceForWrite();
    // `RJSupport.toObject` turns the argument into the stored form, and the last argument names
    // the item type; every typed setter follows this shape after `prepareInstanceForWrite` has
    // made `mMutableItem` non-null.
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pURI),
			 "URI", "atg.epub.project.PendingDeployment");
  }

    // property "creationTime"
  public java.sql.Timestamp getCreationTime() throws EJBException
  {
    return (java.sql.Timestamp)
      RJSupport.getPropertyValue(mItem, "creationTime");
  }

  // property "creationTime"
  public void setCreationTime(java.sql.Timestamp pCreationTime) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pCreationTime),
			 "creationTime", "atg.epub.project.PendingDeployment");
  }

    // property "creator"
  public String getCreator() throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "creator");
  }

  // property "creator"
  public void setCreator(String pCreator) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pCreator),
			 "creator", "atg.epub.project.PendingDeployment");
  }

  // property "deployTime"
  public java.sql.Timestamp getDeployTime() throws EJBException
  {
    return (java.sql.Timestamp)
      RJSupport.getPropertyValue(mItem, "deployTime");
  }

  // property "deployTime"
  public void setDeployTime(java.sql.Timestamp pDeployTime) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pDeployTime),
			 "deployTime", "atg.epub.project.PendingDeployment");
  }

  // property "errorParams"
  public List getErrorParams() throws EJBException
  {
    return (List)
      RJSupport.getPropertyValue(mItem, "errorParams");
  }

  // property "errorParams"
  public void setErrorParams(List pErrorParams) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pErrorParams),
			 "errorParams", "atg.epub.project.PendingDeployment");
  }

  // property "forceFull"
  public boolean isForceFull() throws EJBException
  {
    // Boolean getter: `RJSupport.toBoolean` converts the raw value, taking the type and property
    // names as context, because a primitive result cannot show an unset value.
    return RJSupport.toBoolean("atg.epub.project.PendingDeployment", "forceFull", RJSupport.getPropertyValue(mItem, "forceFull"));
  }
  /**
   * Tells an unset forceFull (raw value null) from a stored false, which `isForceFull` alone
   * cannot reveal.
   */
  public boolean getHasForceFull() throws EJBException{ return RJSupport.getPropertyValue(mItem, "forceFull") != null; }

  // property "forceFull"
  public void setForceFull(boolean pForceFull) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pForceFull),
			 "forceFull", "atg.epub.project.PendingDeployment");
  }
  /**
   * Passing false clears the property to null, and passing true does nothing; use setForceFull to
   * store a value. Clearing prepares the instance first, like the typed setters.
   */
  public void setHasForceFull(boolean pHasForceFull) throws EJBException{
    if (!pHasForceFull) {
      prepareInstanceForWrite();
      // Stores null directly rather than through `toObject`, which is what `getHasForceFull` later
      // reads as unset.
      RJSupport.setPropertyValue(mMutableItem, null, "forceFull", "atg.epub.project.PendingDeployment");
    }
  }

  // property "id"
  public String getId() throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "id");
  }

  // property "id"
  public void setId(String pId) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pId),
			 "id", "atg.epub.project.PendingDeployment");
  }

  // property "messageCode"
  public String getMessageCode() throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "messageCode");
  }

  // property "messageCode"
  public void setMessageCode(String pMessageCode) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pMessageCode),
			 "messageCode", "atg.epub.project.PendingDeployment");
  }

  // property "next"
  public PendingDeployment getNext() throws EJBException
  {
    // A reference property: RJSupport uses the home's `sFactory` to return the referenced item as
    // a PendingDeployment instead of a raw repository item.
    return (PendingDeployment)
      RJSupport.getRepositoryItemPropertyValue(mItem, "next", _PendingDeploymentHome_ReposImpl.sFactory);
  }

  // property "next"
  public void setNext(PendingDeployment pNext) throws EJBException
  {
    prepareInstanceForWrite();
    // Reference setters take the PendingDeployment object as is, without `toObject`, and let
    // `RJSupport.setRepositoryItemPropertyValue` store it on the mutable item.
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, 
			 pNext,
			 "next", "atg.epub.project.PendingDeployment");
  }

    // property "previous"
    public PendingDeployment getPrevious() throws EJBException
    {
        // Same reference pattern as `next`, read through the same `sFactory`.
        return (PendingDeployment)
            RJSupport.getRepositoryItemPropertyValue(mItem, "previous", _PendingDeploymentHome_ReposImpl.sFactory);
    }

    // property "previous"
    public void setPrevious(PendingDeployment pPrevious) throws EJBException
    {
        prepareInstanceForWrite();
        RJSupport.setRepositoryItemPropertyValue(mMutableItem,
                pPrevious,
                "previous", "atg.epub.project.PendingDeployment");
    }

  // property "projectIDs"
  public String[] getProjectIDs() throws EJBException
  {
    // Cast straight to `String[]`, so the stored value must already be a String array or null.
    return (String[])
      RJSupport.getPropertyValue(mItem, "projectIDs");
  }

  // property "projectIDs"
  public void setProjectIDs(String[] pProjectIDs) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pProjectIDs),
			 "projectIDs", "atg.epub.project.PendingDeployment");
  }

  // property "status"
  public int getStatus() throws EJBException
  {
    // Int getter: `RJSupport.toInteger` converts the raw value; use `getHasStatus` to tell an
    // unset status from any int it yields.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", "status", RJSupport.getPropertyValue(mItem, "status"));
  }
  public boolean getHasStatus() throws EJBException{ return RJSupport.getPropertyValue(mItem, "status") != null; }

  // property "status"
  public void setStatus(int pStatus) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pStatus),
			 "status", "atg.epub.project.PendingDeployment");
  }
  /**
   * Same contract as `setHasForceFull`: false clears status to null after preparing the write, and
   * true changes nothing.
   */
  public void setHasStatus(boolean pHasStatus) throws EJBException{
    if (!pHasStatus) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "status", "atg.epub.project.PendingDeployment");
    }
  }

  // property "strictFileOps"
  public int getStrictFileOps() throws EJBException
  {
    // `strictFileOps` and `strictRepoOps` follow the same int pattern as `status`, each with its
    // own getHas/setHas pair.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", "strictFileOps", RJSupport.getPropertyValue(mItem, "strictFileOps"));
  }
  public boolean getHasStrictFileOps() throws EJBException{ return RJSupport.getPropertyValue(mItem, "strictFileOps") != null; }

  // property "strictFileOps"
  public void setStrictFileOps(int pStrictFileOps) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pStrictFileOps),
			 "strictFileOps", "atg.epub.project.PendingDeployment");
  }
  public void setHasStrictFileOps(boolean pHasStrictFileOps) throws EJBException{
    if (!pHasStrictFileOps) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "strictFileOps", "atg.epub.project.PendingDeployment");
    }
  }

  // property "strictRepoOps"
  public int getStrictRepoOps() throws EJBException
  {
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", "strictRepoOps", RJSupport.getPropertyValue(mItem, "strictRepoOps"));
  }
  public boolean getHasStrictRepoOps() throws EJBException{ return RJSupport.getPropertyValue(mItem, "strictRepoOps") != null; }

  // property "strictRepoOps"
  public void setStrictRepoOps(int pStrictRepoOps) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pStrictRepoOps),
			 "strictRepoOps", "atg.epub.project.PendingDeployment");
  }
  public void setHasStrictRepoOps(boolean pHasStrictRepoOps) throws EJBException{
    if (!pHasStrictRepoOps) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "strictRepoOps", "atg.epub.project.PendingDeployment");
    }
  }

  // property "targetID"
  public String getTargetID() throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "targetID");
  }

  // property "targetID"
  public void setTargetID(String pTargetID) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject(pTargetID),
			 "targetID", "atg.epub.project.PendingDeployment");
  }

  // property "type"
  public PendingDeploymentType getType() throws EJBException
  {
    // Maps the stored raw value to a `PendingDeploymentType` instance through its
    // `sInstanceByValue` table, with the type, property and item names passed to RJSupport.
    return (PendingDeploymentType)
      RJSupport.getEnumerationByValue(RJSupport.getPropertyValue(mItem, "type"), PendingDeploymentType.sInstanceByValue, "atg.epub.project.PendingDeploymentType", "type", "atg.epub.project.PendingDeployment");
  }

  // property "type"
  public void setType(PendingDeploymentType pType) throws EJBException
  {
    prepareInstanceForWrite();
    // Stores the type's `mValue`, or null for a null type; this is the raw value that `getType`
    // later looks up in `sInstanceByValue`.
    RJSupport.setPropertyValue(mMutableItem, 
			 RJSupport.toObject((pType == null) ? null : pType.mValue),
			 "type", "atg.epub.project.PendingDeployment");
  }

  // property "version"
  public int getVersion() throws EJBException
  {
    // `version` has a getter and a `getHasVersion` test but no setter here, so this class offers
    // no typed way to write it.
    return RJSupport.toInteger("atg.epub.project.PendingDeployment", "version", RJSupport.getPropertyValue(mItem, "version"));
  }
  public boolean getHasVersion() throws EJBException{ return RJSupport.getPropertyValue(mItem, "version") != null; }

  // is removed

  public boolean isRemoved() throws EJBException {
    return RJSupport.isRemoved(mItem);
  }

  
  /**
   * Order matters: prepare first so `mMutableItem` is non-null, save with the current new flag,
   * then clear it. For example, an object built with `pNewlyCreated` true passes true on its first
   * save and false on any later one.
   */
  public void writeInstance()
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.writeInstance(_PendingDeploymentHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.PendingDeployment");
    mNewlyCreated = false;
  }

  /**
   * Fetches the mutable copy only while none is cached, so repeated setters reuse one object;
   * inside the branch the passed `mMutableItem` is always null.
   */
  public void prepareInstanceForWrite()
    throws EJBException
  {
    if (mMutableItem == null) {
      mMutableItem = RJSupport.prepareInstanceForWrite(_PendingDeploymentHome_ReposImpl.sRepository, mItem, 
						       mMutableItem, "atg.epub.project.PendingDeployment");
    }
  }

  public boolean _isMutable()
  {
    return mMutableItem != null;
  }

    
  /**
   * The repository-backed home; `_getBeanHome` below returns the bean-backed home from `EPubHomes`
   * instead.
   */
  public EJBLocalHome getEJBLocalHome() {
    return EPubHomes.reposImpl.mPendingDeploymentHome;
  }
  
  public EJBLocalHome _getBeanHome() {
    return EPubHomes.beanImpl.mPendingDeploymentHome;
  }
  
  /**
   * Uses the wrapped item's repository id, the same item that drives equality and hashing.
   */
  public Object getPrimaryKey() {
    return mItem.getRepositoryId();
  }
  
  /**
   * Only another `_PendingDeployment_ReposImpl` can be identical, judged by
   * `RJSupport.isSameInstance` on the two wrapped items; any other EJBLocalObject gives false.
   */
  public boolean isIdentical(javax.ejb.EJBLocalObject obj) {
     if (obj instanceof _PendingDeployment_ReposImpl)
	return RJSupport.isSameInstance(mItem,
                                         ((_PendingDeployment_ReposImpl)obj).mItem);
    
    return false;
  }

  /**
   * Delegates to the wrapped items' `equals`, matching `hashCode` below, so two wrappers of equal
   * items are equal.
   */
  public boolean equals(Object obj) {
     if (obj instanceof _PendingDeployment_ReposImpl)
	return mItem.equals(((_PendingDeployment_ReposImpl)obj).mItem);
    
    return false;
  }

  public int hashCode() {
    return mItem.hashCode();
  }

  /**
   * Gets the mutable copy first, then removes it through RJSupport using the item descriptor name
   * `"pendingDeployment"`; the new flag is left untouched.
   */
  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.removeInstance(_PendingDeploymentHome_ReposImpl.sRepository, mMutableItem, "pendingDeployment", "atg.epub.project.PendingDeployment");
  }

}
