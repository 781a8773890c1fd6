package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * Repository-backed AgentDef. Getters read from the wrapped item. Setters write to a writable item
 * obtained on the first write, and writeInstance sends the changes to the repository.
 */
public class _AgentDef_ReposImpl extends _AgentDef_Impl
  implements RepositoryItemWrapper, RJRepositoryObject
{

  private static final long serialVersionUID = 1L;

  //-------------------------------------
  /** @beaninfo description: If true, the instance corresponds to a repository item that was just created */
  public boolean isNewlyCreated() { return mNewlyCreated; }

  /** If true, the instance corresponds to a repository item that was just created */
  boolean mNewlyCreated;

  /** The wrapped repository item */
  RepositoryItem mItem;

  /** Writable version of the item, or null until prepared for write */
  MutableRepositoryItem mMutableItem;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /** Wraps the item; a newly created mutable item is used for writes directly. */
  _AgentDef_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
  super();
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // Only a newly created item that is already mutable becomes the write target at once. Any
    // other item leaves mMutableItem null, so the first write asks prepareInstanceForWrite for a
    // writable item.
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem))
      mMutableItem = (MutableRepositoryItem) mItem;
  }

  /** Wraps an existing item. */
  _AgentDef_ReposImpl(RepositoryItem pItem)
  {
  super();
    // This constructor leaves mNewlyCreated false and mMutableItem null. Writes therefore always
    // go through prepareInstanceForWrite, and the first writeInstance passes false.
    mItem = pItem;
  }
  //-------------------------------------
  // Methods 
  //-------------------------------------
  //-------------------------------------
  /** @beaninfo description: Print out a simple string representation of this item. */
  public String toString()
  {
    return super.toString() + "[item=" + mItem + "]";
  }

  //-------------------------------------
  /**
   * Returns the RepositoryItem for this object.
   */
  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }
  

  //-------------------------------------
  /**
   * Get the value of the given property.
   * @beaninfo description: Get the value of the given property.
   */
  public Object getPropertyValue(String propertyName)
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  //-------------------------------------
  /**
   * Set the value of the given property.
   * @beaninfo description: Set the value of the given property.
   */
  public void setPropertyValue(String propertyName, Object value)  throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  //-------------------------------------
  /** Get the value of the CreationTime property.
   * @beaninfo
   *   attribute: bound read
   *   description: Creation time
   */
  public java.sql.Timestamp getCreationTime() throws EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue(mItem, "creationTime");
  }

  //-------------------------------------
  /** Set the value of the CreationTime property.
   * @beaninfo
   *   attribute: bound
   *   description: Creation time
   */
  public void setCreationTime(java.sql.Timestamp value) throws EJBException
  {
    prepareInstanceForWrite();
    // Every typed setter prepares the instance first, so mMutableItem is non-null here. The value
    // goes to the mutable item, while getters keep reading mItem.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "creationTime", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the Description property.
   * @beaninfo
   *   attribute: bound read
   *   description: The description of the agent definition
   */
  public String getDescription() throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "description");
  }

  //-------------------------------------
  /** Set the value of the Description property.
   * @beaninfo
   *   attribute: bound
   *   description: The description of the agent definition
   */
  public void setDescription(String value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "description", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the DestinationMap property.
   * @beaninfo
   *   attribute: bound read
   *   description: The destination map
   */
  public java.util.Map getDestinationMap() throws EJBException
  {
    return (Map) RJSupport.getPropertyValue(mItem, "destinationMap");
  }

  //-------------------------------------
  /** Set the value of the DestinationMap property.
   * @beaninfo
   *   attribute: bound
   *   description: The destination map
   */
  public void setDestinationMap(java.util.Map value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "destinationMap", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the DisplayName property.
   * @beaninfo
   *   attribute: bound read
   *   description: The display name
   */
  public String getDisplayName() throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "displayName");
  }

  //-------------------------------------
  /** Set the value of the DisplayName property.
   * @beaninfo
   *   attribute: bound
   *   description: The display name
   */
  public void setDisplayName(String value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "displayName", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the ExcludeAssetDestinations property.
   * @beaninfo
   *   attribute: bound read
   *   description: The set of asset destinations to exclude
   */
  public java.util.Set getExcludeAssetDestinations() throws EJBException
  {
    return (Set) RJSupport.getPropertyValue(mItem, "excludeAssetDestinations");
  }

  //-------------------------------------
  /** Set the value of the ExcludeAssetDestinations property.
   * @beaninfo
   *   attribute: bound
   *   description: The set of asset destinations to exclude
   */
  public void setExcludeAssetDestinations(java.util.Set value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "excludeAssetDestinations", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the Id property.
   * @beaninfo
   *   attribute: bound read
   *   description: The Agent ID
   */
  public String getId() throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "id");
  }

  //-------------------------------------
  /** Set the value of the Id property.
   * @beaninfo
   *   attribute: bound
   *   description: The Agent ID
   */
  public void setId(String value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the IncludeAssetDestinations property.
   * @beaninfo
   *   attribute: bound read
   *   description: The set of asset destinations to include
   */
  public java.util.Set getIncludeAssetDestinations() throws EJBException
  {
    return (Set) RJSupport.getPropertyValue(mItem, "includeAssetDestinations");
  }

  //-------------------------------------
  /** Set the value of the IncludeAssetDestinations property.
   * @beaninfo
   *   attribute: bound
   *   description: The set of asset destinations to include
   */
  public void setIncludeAssetDestinations(java.util.Set value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "includeAssetDestinations", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the PrincipalAssets property.
   * @beaninfo
   *   attribute: bound read
   *   description: The principal assets
   */
  public java.util.Set getPrincipalAssets() throws EJBException
  {
    return (Set) RJSupport.getPropertyValue(mItem, "principalAssets");
  }

  //-------------------------------------
  /** Set the value of the PrincipalAssets property.
   * @beaninfo
   *   attribute: bound
   *   description: The principal assets
   */
  public void setPrincipalAssets(java.util.Set value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "principalAssets", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the SurrogateFor property.
   * @beaninfo
   *   attribute: bound read
   *   description: The agent definition this definition acts as a surrogate for
   */
  public atg.epub.project.AgentDef getSurrogateFor() throws EJBException
  {
    // The referenced item is wrapped through the AgentDef home factory, so the result is a
    // repository-backed AgentDef of the same kind as this one. Each call follows a surrogate chain
    // only one step.
    return (AgentDef) RJSupport.getRepositoryItemPropertyValue(mItem, "surrogateFor", _AgentDefHome_ReposImpl.sFactory);
  }

  //-------------------------------------
  /** Set the value of the SurrogateFor property.
   * @beaninfo
   *   attribute: bound
   *   description: The agent definition this definition acts as a surrogate for
   */
  public void setSurrogateFor(atg.epub.project.AgentDef value) throws EJBException
  {
    prepareInstanceForWrite();
    // References go through setRepositoryItemPropertyValue, which takes the wrapper object itself
    // rather than a value passed through RJSupport.toObject as the scalar setters do.
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "surrogateFor", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the Transport property.
   * @beaninfo
   *   attribute: bound read
   *   description: The transport definition
   */
  public atg.epub.project.TransportDef getTransport() throws EJBException
  {
    // Wrapped with the TransportDef home factory, not the AgentDef one. A wrapper of any other
    // type would make the cast fail.
    return (TransportDef) RJSupport.getRepositoryItemPropertyValue(mItem, "transport", _TransportDefHome_ReposImpl.sFactory);
  }

  //-------------------------------------
  /** Set the value of the Transport property.
   * @beaninfo
   *   attribute: bound
   *   description: The transport definition
   */
  public void setTransport(atg.epub.project.TransportDef value) throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "transport", "atg.epub.project.AgentDef");
  }

  //-------------------------------------
  /** Get the value of the Version property.
   * @beaninfo
   *   attribute: read
   *   description: version number
   */
  public int getVersion() throws EJBException
  {
    // An int cannot carry a missing value, so callers that must tell "no version" apart should
    // check getHasVersion first.
    return RJSupport.toInteger("atg.epub.project.AgentDef", "version", RJSupport.getPropertyValue(mItem, "version"));
  }

  //-------------------------------------
  /** @beaninfo
   *   attribute: read
   */
  public boolean getHasVersion() throws EJBException
  {
    // Checks the raw property value rather than going through toInteger, so a null version reads
    // as false instead of being converted.
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }


  //-------------------------------------
  /** @beaninfo description: Determine if the repository item has been removed */
  public boolean isRemoved() throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }

  //-------------------------------------
  /** @beaninfo description: instructs the reposImpl to write any changes to the database */
  public void writeInstance() throws EJBException
  {
    // Preparing first ensures mMutableItem is non-null before it is handed to the write.
    prepareInstanceForWrite();
    RJSupport.writeInstance(_AgentDefHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.AgentDef");

    // Cleared only after the write call returns. A failed write leaves the flag set, so a retry is
    // still passed true. Later writes of the same wrapper are passed false.
    mNewlyCreated = false;
  }
  //-------------------------------------
  /** @beaninfo description: instructs the reposImpl to prepare for a writable operation */
  public void prepareInstanceForWrite() throws EJBException
  {
    // The guard makes preparation happen at most once per wrapper. Later setters, writeInstance
    // and remove all reuse the same mutable item, so changes made between writes build up on one
    // object instead of being spread over several. Getters still read mItem.
    if (mMutableItem == null)
      mMutableItem = RJSupport.prepareInstanceForWrite(_AgentDefHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.AgentDef");
  }
  //-------------------------------------
  /** @beaninfo description: Determine if the reposImpl object has been converted into a writable instance. */
  public boolean _isMutable()
  {
    return mMutableItem != null;
  }

  //---------------------------------------
  // methods from EJBLocalObject
  //---------------------------------------

  /** Returns the repository-backed home for AgentDef. */
  public EJBLocalHome getEJBLocalHome ()
  {
    return EPubHomes.reposImpl.mAgentDefHome;
  }

  /** internal method to get the BeanImpl Home */
  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mAgentDefHome;
  }

  /**
   * Obtain the object's primary key.
   * For repository items, this method returns the RepositoryId of the item.
   * @return the object instance's primary key.
   */
  public Object getPrimaryKey (  ) 
  {
    // Requires a non-null item: the primary key, equals and hashCode all dereference mItem, and
    // neither constructor checks it.
    return mItem.getRepositoryId();
  }

  /** @beaninfo description: determine if the given bean is identical to this one.
   * Note: this does not rely upon the primary key. The bean instances must
   * reference the same underlying repository item.
    * 
    * @param obj The instance/reference to compare this bean to.
    *
    * @see #equals
    */
  public boolean isIdentical(EJBLocalObject obj) 
  {
    if (obj instanceof _AgentDef_ReposImpl) {
      // Identity compares the underlying items with isSameInstance, while equals uses the item's
      // own equals, so the two tests may give different answers. A wrapper of any other class is
      // never identical.
      return RJSupport.isSameInstance(mItem, ((_AgentDef_ReposImpl) obj).mItem);
    }
    return false;
  }

  /** @beaninfo description: determine if the given bean is equal to this one,
   * based on the underlying repository items.
    * 
    * @param pObj The instance/reference to compare this bean to.
    *
    * @see #hashCode
    * @see #isIdentical
    */
  public boolean equals(Object pObj) 
  {
    if (pObj instanceof _AgentDef_ReposImpl) {
      // Equality and hashCode both delegate to mItem, so the equals/hashCode contract holds as
      // long as the item's own methods keep it. Only instances of this class can compare equal,
      // and null gives false.
      return mItem.equals(((_AgentDef_ReposImpl) pObj).mItem);
    }
    return false;
  }

  /** @beaninfo description: return a hashcode to satisfy the Java language requirement
   * that all instances that are equal, are also hashcode equivalent.
   *
   * @see #equals
   */
  public int hashCode() 
  {
    return mItem.hashCode();
  }


  //---------------------------------------
  /**
   * Removes the underlying item from the repository.
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public void remove () throws EJBException
  {
    prepareInstanceForWrite();
    // Removal needs the writable item, so preparation comes first. "agentDef" is the item
    // descriptor name, separate from the class name passed last.
    RJSupport.removeInstance(_AgentDefHome_ReposImpl.sRepository, mMutableItem, "agentDef", "atg.epub.project.AgentDef");
  }
}
