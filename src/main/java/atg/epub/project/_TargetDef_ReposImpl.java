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
 *
A persistent representation of a deployment target.
This definition includes the list of agents to which deployment artifacts should be pushed.
**/
public class _TargetDef_ReposImpl 
extends _TargetDef_Impl
implements 
    RepositoryItemWrapper , 
    RJRepositoryObject 

{

  private static final long serialVersionUID = 1L;
  
  /**
   * The underlying repository item
   */
  RepositoryItem mItem;
  /**
   * The mutable version of the item; it is taken from a newly created mutable item,
   * or created lazily by prepareInstanceForWrite()
   */
  MutableRepositoryItem mMutableItem;
  /**
   * Whether the instance has been created but hasn't yet been written
   * INVARIANT: always false after writeInstance() has been called for the instance
   */
  boolean mNewlyCreated;
  
  /**
   * @return if the instance has been created but hasn't yet been written
   * @see #mNewlyCreated
   */
  public boolean isNewlyCreated() {
    return mNewlyCreated;
  }
  
  /**
   * Used for newly created items. If the new item is already mutable, it also serves as
   * mMutableItem, so setters write to the same item the getters read. Otherwise mMutableItem stays
   * null until prepareInstanceForWrite().
   */
  _TargetDef_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated) {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // for new instances computed outside of the safety of a write transaction,
    // we don't have a mutable instance, and so we use lazy copy-on-write
    // semantics.
    if (mNewlyCreated && mItem instanceof MutableRepositoryItem) {
      mMutableItem = (MutableRepositoryItem) mItem;
    }
  }
  /**
   * Used for existing items: mNewlyCreated is false and mMutableItem is null, so the first setter
   * calls prepareInstanceForWrite() to get a mutable item.
   */
  _TargetDef_ReposImpl(RepositoryItem pItem) {
    mItem = pItem;
  }
  
  @Override	
  public String toString() {
	  return super.toString()+"[item="+mItem+"]";
	}

  public RepositoryItem _getRepositoryItem() {
    return mItem;
  }

  /**
   * Reads always go to mItem, which this class never reassigns. A value set through a setter shows
   * up here only when mMutableItem and mItem are the same item.
   */
  public Object getPropertyValue(String propertyName) {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  public void setPropertyValue(String propertyName, Object value)
      throws EJBException
  {
    // Like the typed setters, this calls prepareInstanceForWrite() so that mMutableItem is set.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }
  /**
  getting
  the property agents
  @return 
a <code>Set&lt;AgentDef&gt;</code>
  **/
  @SuppressWarnings("unchecked")
  public java.util.Set getAgents()
      throws EJBException
  {
    // Each member item of the set is wrapped with the AgentDef factory, so callers get AgentDef
    // objects rather than raw repository items.
    return RJSupport.getRepositoryItemSetPropertyValue(mItem, "agents", _AgentDefHome_ReposImpl.sFactory, AgentDef.class);
  }

  /**
  setting
  the property agents
  @param value
a <code>Set&lt;AgentDef&gt;</code>
  **/
  public void setAgents(java.util.Set value)
      throws EJBException
  {
    // Setters run this first so that mMutableItem is non-null. Repeated calls keep the same
    // mutable item, so changes from several setters build up on it.
    prepareInstanceForWrite();
    RJSupport.setRepositoryItemSetPropertyValue(mMutableItem, value, "agents", "atg.epub.project.TargetDef", AgentDef.class);
  }

  /**
  getting
  the property creationTime
  @return 
a <code>java.sql.Timestamp</code>
  **/
  public java.sql.Timestamp getCreationTime()
      throws EJBException
  {
    return (java.sql.Timestamp)(
    java.sql.Timestamp)RJSupport.getPropertyValue(
      mItem, "creationTime");
  }

  /**
  setting
  the property creationTime
  @param value
a <code>java.sql.Timestamp</code>
  **/
  public void setCreationTime(java.sql.Timestamp value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "creationTime", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property description
  @return 
a <code>String</code>
  **/
  public String getDescription()
      throws EJBException
  {
    return (java.lang.String)(
    java.lang.String)RJSupport.getPropertyValue(
      mItem, "description");
  }

  /**
  setting
  the property description
  @param value
a <code>String</code>
  **/
  public void setDescription(String value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "description", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property destinations
  @return 
a <code>Map&lt;String, Set&lt;AgentDef&gt;&gt;</code>
		A map of the agents available for deploying to this target's file system, indexed by each file system path.
  **/
  public java.util.Map getDestinations()
      throws EJBException
  {
    return (java.util.Map)(
    java.util.Map)RJSupport.getPropertyValue(
      mItem, "destinations");
  }

  /**
  setting
  the property destinations
  A map of the agents available for deploying to this target's file system, indexed by each file system path.
  @param value
a <code>Map&lt;String, Set&lt;AgentDef&gt;&gt;</code>
  **/
  public void setDestinations(java.util.Map value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "destinations", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property displayName
  The display name, which may differ from the identifier (e.g: target.getId()). This is free format text, thus it may contain internationalized data or characters that should not appear in the name of a Java token (variable name or method name).
  @return 
a <code>String</code>
  **/
  public String getDisplayName()
      throws EJBException
  {
    return (java.lang.String)(
    java.lang.String)RJSupport.getPropertyValue(
      mItem, "displayName");
  }

  /**
  setting
  the property displayName
  The display name, which may differ from the identifier (e.g: target.getId()). This is free format text, thus it may contain internationalized data or characters that should not appear in the name of a Java token (variable name or method name).
  @param value
a <code>String</code>
  **/
  public void setDisplayName(String value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "displayName", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property flagAgents
  @return 
a <code>boolean</code>
  **/
  public boolean isFlagAgents()
      throws EJBException
  {
    return RJSupport.toBoolean("atg.epub.project.TargetDef", "flagAgents",RJSupport.getPropertyValue(mItem, "flagAgents"));
  }
  
  /**
   *
   * @return <code>true</code> if the property flagAgents has a non-null value
   * @throws EJBException
   */
  public boolean getHasFlagAgents()
      throws EJBException
  {
    // A null check tells "never set" apart from false, which isFlagAgents() alone cannot show.
    return RJSupport.getPropertyValue(mItem, "flagAgents") != null;
  }

  
  /**
  setting
  the property flagAgents
  @param value
a <code>boolean</code>
  **/
  public void setFlagAgents(boolean value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "flagAgents", "atg.epub.project.TargetDef");
  }
  
  /**
   *    Sets the property flagAgents to have a <code>null</code> value if 
   *    pHasProperty is <code>false</code>
   * @param pHasProperty whether or not the property should have a non-<code>null</code> value
   * @throws EJBException
   */
  public void setHasFlagAgents(boolean pHasProperty)
      throws EJBException
  {
    // Passing true does nothing; only setFlagAgents gives the property a value. Clearing
    // calls prepareInstanceForWrite() first, so mMutableItem exists.
    if (!pHasProperty) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "flagAgents", "atg.epub.project.TargetDef");
    }
  }

  /**
  getting
  the property halted
  @return 
a <code>boolean</code>
  **/
  public boolean isHalted()
      throws EJBException
  {
    return RJSupport.toBoolean("atg.epub.project.TargetDef", "halted",RJSupport.getPropertyValue(mItem, "halted"));
  }
  
  /**
   *
   * @return <code>true</code> if the property halted has a non-null value
   * @throws EJBException
   */
  public boolean getHasHalted()
      throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "halted") != null;
  }

  
  /**
  setting
  the property halted
  @param value
a <code>boolean</code>
  **/
  public void setHalted(boolean value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "halted", "atg.epub.project.TargetDef");
  }
  
  /**
   *    Sets the property halted to have a <code>null</code> value if 
   *    pHasProperty is <code>false</code>
   * @param pHasProperty whether or not the property should have a non-<code>null</code> value
   * @throws EJBException
   */
  public void setHasHalted(boolean pHasProperty)
      throws EJBException
  {
    // Same rule as setHasFlagAgents: true is a no-op, and clearing prepares mMutableItem first.
    if (!pHasProperty) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null, "halted", "atg.epub.project.TargetDef");
    }
  }

  /**
  getting
  the property id
  @return 
a <code>String</code>
  **/
  public String getId()
      throws EJBException
  {
    return (java.lang.String)(
    java.lang.String)RJSupport.getPropertyValue(
      mItem, "id");
  }

  /**
  setting
  the property id
  @param value
a <code>String</code>
  **/
  public void setId(String value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "id", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property initialSnapshotName
  @return 
a <code>String</code>
  **/
  public String getInitialSnapshotName()
      throws EJBException
  {
    return (java.lang.String)(
    java.lang.String)RJSupport.getPropertyValue(
      mItem, "initialSnapshotName");
  }

  /**
  setting
  the property initialSnapshotName
  @param value
a <code>String</code>
  **/
  public void setInitialSnapshotName(String value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value), "initialSnapshotName", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property surrogateFor
  @return 
a <code>atg.epub.project.TargetDef</code>
  **/
  public atg.epub.project.TargetDef getSurrogateFor()
      throws EJBException
  {
    // The referenced item is wrapped with the TargetDef factory, so the surrogate comes back as a
    // TargetDef.
    return (atg.epub.project.TargetDef)(TargetDef)RJSupport.getRepositoryItemPropertyValue(mItem, "surrogateFor", _TargetDefHome_ReposImpl.sFactory);
  }

  /**
  setting
  the property surrogateFor
  @param value
a <code>atg.epub.project.TargetDef</code>
  **/
  public void setSurrogateFor(atg.epub.project.TargetDef value)
      throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value, "surrogateFor","atg.epub.project.TargetDef");
  }

  /**
  getting
  the property targetType
  @return 
a <code>atg.epub.project.TargetDefTargetType</code>
  **/
  public atg.epub.project.TargetDefTargetType getTargetType()
      throws EJBException
  {
    // The stored raw value is mapped back to its enumeration instance through sInstanceByValue.
    return (atg.epub.project.TargetDefTargetType)(TargetDefTargetType)RJSupport.getEnumerationByValue(RJSupport.getPropertyValue(mItem, "targetType"),TargetDefTargetType.sInstanceByValue, "atg.epub.project.TargetDefTargetType", "targetType","atg.epub.project.TargetDef");
  }

  /**
  setting
  the property targetType
  @param value
a <code>atg.epub.project.TargetDefTargetType</code>
  **/
  public void setTargetType(atg.epub.project.TargetDefTargetType value)
      throws EJBException
  {
    prepareInstanceForWrite();
    // A null enumeration is stored as null; any other value is stored as its mValue, which the
    // getter maps back.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value == null ? null : value.mValue),"targetType", "atg.epub.project.TargetDef");
  }

  /**
  getting
  the property version
  @return 
a <code>int</code>
  **/
  public int getVersion()
      throws EJBException
  {
    return RJSupport.toInteger("atg.epub.project.TargetDef", "version",RJSupport.getPropertyValue(mItem, "version"));
  }
  
  /**
   *
   * @return <code>true</code> if the property version has a non-null value
   * @throws EJBException
   */
  public boolean getHasVersion()
      throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  
  /**
   *
   * @return true if the repository item is no longer in the repository
   * @throws EJBException
   */
  @Override
  public boolean isRemoved()
      throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }
  
  /**
   *    Writes the mutable item to the repository, adding it if it is newly created.
   * @throws EJBException
   */
  public void writeInstance()
      throws EJBException
  {
    // Makes sure a mutable item exists even when no setter was called before the write.
    prepareInstanceForWrite();
    RJSupport.writeInstance(
        _TargetDefHome_ReposImpl.sRepository, 
        mMutableItem,
        mNewlyCreated,
        "atg.epub.project.TargetDef"); 
    // Cleared only after the write returns, so the next writeInstance updates the item rather than
    // adding it again. If the write throws, the flag stays true and a retry still adds the item.
    mNewlyCreated = false;
  }
  
  /**
   *    Ensures that there is a mutable version of the item that can be modified,
   *    leaving the presently visible item untouched.
   */
  public void prepareInstanceForWrite()
      throws EJBException
  {
    // Guarded so an existing mutable item, including one handed in by the constructor, is never
    // replaced and pending changes are not lost.
    if (mMutableItem == null)
    {
      mMutableItem = RJSupport.prepareInstanceForWrite(
          _TargetDefHome_ReposImpl.sRepository,
          mItem, 
          mMutableItem,
          "atg.epub.project.TargetDef"
      );
    }
  }
 
  /**
   * True once any setter, writeInstance or remove has run, or from the start for a newly created
   * mutable item.
   */
  public boolean _isMutable() {
    return mMutableItem != null;
  }

  public EJBLocalHome getEJBLocalHome()
  {
    return EPubHomes.reposImpl.mTargetDefHome;
  }

  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mTargetDefHome;
  }
  
  public Object getPrimaryKey()
  {
    // The primary key is the repository id of mItem, so it stays the same after writes through
    // mMutableItem.
    return mItem.getRepositoryId();
  }

  /**
   *    Returns true if the object in this instance is the same
   *    as the object referenced by the given reference.
   */
  public boolean isIdentical(EJBLocalObject obj)
  {
    // Identity is decided by RJSupport.isSameInstance on the wrapped items. This is a different
    // test from equals(), and any other kind of object gives false.
    if (obj instanceof _TargetDef_ReposImpl)
      return RJSupport.isSameInstance(mItem,((_TargetDef_ReposImpl)obj).mItem);
    else
      return false;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    // Equality and hashCode both delegate to mItem, so two wrappers around equal items are equal
    // and hash alike.
    if (obj instanceof _TargetDef_ReposImpl)
      return mItem.equals(((_TargetDef_ReposImpl)obj).mItem);
    else
      return false;
  }
    
  @Override
  public int hashCode() 
  {
      return mItem.hashCode();
  }
  
  public void remove ()
    throws EJBException
  {
    prepareInstanceForWrite();
    // Removal goes through the mutable item, so it first creates one if needed.
    RJSupport.removeInstance(_TargetDefHome_ReposImpl.sRepository, mMutableItem, "targetDef",
      "atg.epub.project.TargetDef");
  }

}
