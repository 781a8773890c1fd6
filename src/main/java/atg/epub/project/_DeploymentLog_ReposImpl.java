/*
 * Exposes a stored DeploymentLog repository item through typed getters and setters that go through
 * RJSupport by property name. Reads always use mItem, while writes go to mMutableItem, which
 * prepareInstanceForWrite obtains only while it is still null and which every setter,
 * setPropertyValue, writeInstance and remove request before writing. Enumerated properties are
 * stored as each constant's mValue and turned back into constants through that enumeration's
 * sInstanceByValue table, and the two strict-ops counts count as absent when their property is
 * null. writeInstance hands over whether the item is newly created and then clears that flag, and
 * equality and hashing follow the wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

public class _DeploymentLog_ReposImpl extends _DeploymentLog_Impl
    implements RepositoryItemWrapper, RJRepositoryObject {
  
  // define serial version uid
  private static final long serialVersionUID = 1L;

  ////////////////////////////////////////
  
  RepositoryItem      mItem;
  /**
   * Write target; stays null until prepareInstanceForWrite fills it, unless the constructor could
   * use a new mutable item directly.
   */
  MutableRepositoryItem   mMutableItem;
  /**
   * True only for wrappers built as new items; writeInstance passes it on and clears it after the
   * first save.
   */
  boolean         mNewlyCreated;
  
  public boolean isNewlyCreated () {
    return mNewlyCreated;
  }

  /**
   * A new item that is already mutable becomes the write target at once, so
   * prepareInstanceForWrite later finds mMutableItem set and skips its RJSupport call.
   */
  _DeploymentLog_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated) {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    if (mNewlyCreated && mItem instanceof MutableRepositoryItem) {
      mMutableItem = (MutableRepositoryItem) mItem;
    }
  }

  /**
   * Leaves mNewlyCreated false and mMutableItem null, so the first write goes through
   * prepareInstanceForWrite.
   */
  _DeploymentLog_ReposImpl (RepositoryItem pItem) {
    mItem = pItem;
  }
  
  public String toString () {
    return super.toString() + "[item=" + mItem + "]";
  }


  ////////////////////////////////////////
  
  public RepositoryItem _getRepositoryItem() { return mItem; }

  public Object getPropertyValue (String propertyName) {
    return RJSupport.getPropertyValue (mItem, propertyName);
  }
  
  
  public void setPropertyValue (String propertyName, Object value) throws EJBException {
    // Like the typed setters, this calls prepareInstanceForWrite first.
    prepareInstanceForWrite();
    // Passes null where the typed setters pass the interface name
    // "atg.epub.project.DeploymentLog".
    RJSupport.setPropertyValue (mMutableItem, value, propertyName, null);
  }
  
  

  public RepositoryItem getActor()
    throws EJBException
  {
    // Getters read mItem directly and never call prepareInstanceForWrite, so reading never obtains
    // a mutable item.
    return (RepositoryItem) RJSupport.getPropertyValue (mItem, "actor");
  }

  public void setActor(RepositoryItem value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Setters share one pattern: obtain mMutableItem if needed, convert the value with
    // RJSupport.toObject, and store it under the property name with the interface name.
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((RepositoryItem) value), "actor", "atg.epub.project.DeploymentLog");
  }

  public Timestamp getBeginTime()
    throws EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue (mItem, "beginTime");
  }

  public void setBeginTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((Timestamp) value), "beginTime", "atg.epub.project.DeploymentLog");
  }

  public String getDelimitedProjectIds()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "delimitedProjectIds");
  }

  public void setDelimitedProjectIds(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((String) value), "delimitedProjectIds", "atg.epub.project.DeploymentLog");
  }

  public String getDelimiter()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "delimiter");
  }

  public void setDelimiter(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((String) value), "delimiter", "atg.epub.project.DeploymentLog");
  }

  public String getDeploymentId()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "deploymentId");
  }

  public void setDeploymentId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((String) value), "deploymentId", "atg.epub.project.DeploymentLog");
  }

  public DeploymentLogEnumDeploymentMode getDeploymentMode()
    throws EJBException
  {
    // The raw stored value is mapped back to a constant through sInstanceByValue, with the
    // enumeration class, property and interface names passed along.
    return (DeploymentLogEnumDeploymentMode) RJSupport.getEnumerationByValue ((Object) RJSupport.getPropertyValue (mItem, "deploymentMode"), DeploymentLogEnumDeploymentMode.sInstanceByValue, "atg.epub.project.DeploymentLogEnumDeploymentMode", "deploymentMode", "atg.epub.project.DeploymentLog");
  }

  public void setDeploymentMode(DeploymentLogEnumDeploymentMode value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Stores the constant's mValue, not the constant, so it matches the lookup in
    // getDeploymentMode; a null argument stores null.
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value == null ? null : value.mValue), "deploymentMode", "atg.epub.project.DeploymentLog");
  }

  public DeploymentLogEnumDeploymentType getDeploymentType()
    throws EJBException
  {
    // Same value-to-constant mapping as deploymentMode, using the type enumeration's table.
    return (DeploymentLogEnumDeploymentType) RJSupport.getEnumerationByValue ((Object) RJSupport.getPropertyValue (mItem, "deploymentType"), DeploymentLogEnumDeploymentType.sInstanceByValue, "atg.epub.project.DeploymentLogEnumDeploymentType", "deploymentType", "atg.epub.project.DeploymentLog");
  }

  public void setDeploymentType(DeploymentLogEnumDeploymentType value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value == null ? null : value.mValue), "deploymentType", "atg.epub.project.DeploymentLog");
  }

  public Timestamp getEndTime()
    throws EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue (mItem, "endTime");
  }

  public void setEndTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((Timestamp) value), "endTime", "atg.epub.project.DeploymentLog");
  }

  public String getId()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "id");
  }

  public void setId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((String) value), "id", "atg.epub.project.DeploymentLog");
  }

  public Timestamp getLogTime()
    throws EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue (mItem, "logTime");
  }

  public void setLogTime(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((Timestamp) value), "logTime", "atg.epub.project.DeploymentLog");
  }

  public DeploymentLogEnumStatus getStatus()
    throws EJBException
  {
    return (DeploymentLogEnumStatus) RJSupport.getEnumerationByValue ((Object) RJSupport.getPropertyValue (mItem, "status"), DeploymentLogEnumStatus.sInstanceByValue, "atg.epub.project.DeploymentLogEnumStatus", "status", "atg.epub.project.DeploymentLog");
  }

  public void setStatus(DeploymentLogEnumStatus value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Same mValue storage as setDeploymentMode, with null passed through as null.
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value == null ? null : value.mValue), "status", "atg.epub.project.DeploymentLog");
  }

  public int getStrictFileOps()
    throws EJBException
  {
    // The raw property is converted by RJSupport.toInteger; getHasStrictFileOps is how callers
    // tell a null property from a stored number.
    return RJSupport.toInteger ("atg.epub.project.DeploymentLog", "strictFileOps", RJSupport.getPropertyValue (mItem, "strictFileOps"));
  }

  public boolean getHasStrictFileOps()
    throws EJBException
  {
    // Presence is just a null test on the property, unlike the bean form, which keeps a separate
    // flag.
    return RJSupport.getPropertyValue (mItem, "strictFileOps") != null;
  }

  public void setStrictFileOps(int value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), "strictFileOps", "atg.epub.project.DeploymentLog");
  }

  public void setHasStrictFileOps(boolean value)
    throws EJBException
  {
    // Only false has an effect and clears the stored value; true writes nothing. Clearing calls
    // prepareInstanceForWrite first.
    if (value == false) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue (mMutableItem, null, "strictFileOps", "atg.epub.project.DeploymentLog");
    }
  }
  
  public int getStrictRepoOps()
    throws EJBException
  {
    return RJSupport.toInteger ("atg.epub.project.DeploymentLog", "strictRepoOps", RJSupport.getPropertyValue (mItem, "strictRepoOps"));
  }

  public boolean getHasStrictRepoOps()
    throws EJBException
  {
    // Same null test as getHasStrictFileOps, on the strictRepoOps property.
    return RJSupport.getPropertyValue (mItem, "strictRepoOps") != null;
  }

  public void setStrictRepoOps(int value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject (value), "strictRepoOps", "atg.epub.project.DeploymentLog");
  }

  public void setHasStrictRepoOps(boolean value)
    throws EJBException
  {
    if (value == false) {
      prepareInstanceForWrite();
      // As with strictFileOps, only false writes anything, storing null under strictRepoOps; true
      // leaves the property unchanged.
      RJSupport.setPropertyValue (mMutableItem, null, "strictRepoOps", "atg.epub.project.DeploymentLog");
    }
  }
  
  public String getTargetName()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue (mItem, "targetName");
  }

  public void setTargetName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue (mMutableItem, RJSupport.toObject ((String) value), "targetName", "atg.epub.project.DeploymentLog");
  }

  /**
   * Obtains the state of the removed flag on this DeploymentLog
   * @return true if the removed flag is set
   * @throws EJBException
   */
  

  public boolean isRemoved()
    throws EJBException
  { return RJSupport.isRemoved (mItem); }

  /**
   * Causes this DeploymentLog to get saved to the database
   * @throws EJBException
   */

  public void writeInstance()
    throws EJBException
  {
    // Prepared first so a wrapper that was never modified still has a mutable item to pass to
    // RJSupport.
    prepareInstanceForWrite();
    RJSupport.writeInstance (_DeploymentLogHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.DeploymentLog");
    // Cleared after the save so every later writeInstance passes false.
    mNewlyCreated = false;
  }

  /**
   * Prepares this instance for being updated
   * @throws EJBException
   */

  public void prepareInstanceForWrite()
    throws EJBException
  { 
    if (mMutableItem == null) {
      // Runs only while mMutableItem is null, so a series of setter calls reuses the item obtained
      // by the first one.
      mMutableItem = RJSupport.prepareInstanceForWrite (_DeploymentLogHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.DeploymentLog");
    }
  }

  /**
   * Indicates whether this DeploymentLog holds a mutable item
   * @return true if the DeploymentLog has been prepared for writing
   */

  public boolean _isMutable()
  { return mMutableItem != null; }

  public EJBLocalHome getEJBLocalHome ()
  { return EPubHomes.reposImpl.mDeploymentLogHome; }

    public EJBLocalHome _getBeanHome ()
  { return EPubHomes.beanImpl.mDeploymentLogHome; }

  /**
   * The key is the wrapped item's repository id, a value the bean form cannot supply.
   */
  public Object getPrimaryKey ()
  { return mItem.getRepositoryId(); }

  public boolean isIdentical(EJBLocalObject obj)
  {
    // Only another repository wrapper can be identical; RJSupport.isSameInstance then compares the
    // two wrapped items, so a bean-form DeploymentLog is never identical.
    if (obj instanceof _DeploymentLog_ReposImpl)
      return RJSupport.isSameInstance (mItem, ((_DeploymentLog_ReposImpl)obj).mItem);
    else return false;
  }
  
  /**
   * equals and hashCode both go through mItem, so two wrappers around equal items are equal and
   * hash alike.
   */
  public boolean equals (Object obj) {
    if (obj instanceof _DeploymentLog_ReposImpl)
      return mItem.equals(((_DeploymentLog_ReposImpl)obj).mItem);
    else
      return false;
  }

  public int hashCode() {
    return mItem.hashCode();
  }
  
  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    // Removal works on the mutable item, so it is prepared first; the item descriptor name
    // deploymentLog goes with it.
    RJSupport.removeInstance (_DeploymentLogHome_ReposImpl.sRepository, mMutableItem, "deploymentLog", "atg.epub.project.DeploymentLog");
  }

}
