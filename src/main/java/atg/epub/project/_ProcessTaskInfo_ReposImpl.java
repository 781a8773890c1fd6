/*
 * Wraps one repository item as a ProcessTaskInfo object and reads and writes each of its
 * properties by name through RJSupport. Reads always go to mItem. Every setter, writeInstance and
 * remove first call prepareInstanceForWrite, which obtains a mutable item once and caches it in
 * mMutableItem; the actual change is then applied to that mutable item. writeInstance stores the
 * mutable item in the repository held by _ProcessTaskInfoHome_ReposImpl and clears the
 * newly-created flag. Equality, hashing, identity and the primary key are all taken from the
 * wrapped item, so two wrappers around the same item compare equal.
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

/**
 * This is the actual implementation of the Repository class.
 * In the _ClassName_ReposImpl format, _ReposImpl stands for
 * "repository" implementation
 */

public class
_ProcessTaskInfo_ReposImpl
  extends _ProcessTaskInfo_Impl
  implements RepositoryItemWrapper, RJRepositoryObject
{
  private static final long serialVersionUID = 1L;
/**
 * True from construction with pNewlyCreated until writeInstance returns normally; the
 * single-argument constructor leaves it false.
 */
public boolean isNewlyCreated() { return mNewlyCreated; }

  //-------------------------------------
  // member variables
  //-------------------------------------

  /**
   * The Repository item for this object.
   **/

  RepositoryItem mItem;

  /**
   * The MutableRepositoryItem for this object, which is set if
   * the item is actually modifiable.
   **/

  MutableRepositoryItem mMutableItem;

  /**
   * Whether we're newly created and not committed to the repository
   * yet.
   **/

  boolean mNewlyCreated;

  //-------------------------------------
  // methods
  //-------------------------------------

  _ProcessTaskInfo_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
  {
    // A new item is adopted directly as the mutable item, but only if it already implements
    // MutableRepositoryItem; otherwise mMutableItem stays null until the first write.
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    // Example: pNewlyCreated false with a MutableRepositoryItem still leaves mMutableItem null, so
    // _isMutable returns false until a setter runs.
    if (mNewlyCreated && (mItem instanceof MutableRepositoryItem))
      mMutableItem = (MutableRepositoryItem) mItem;
  }

  /**
   * Wraps an existing item: mNewlyCreated defaults to false and mMutableItem to null, so the first
   * write must go through prepareInstanceForWrite.
   */
  _ProcessTaskInfo_ReposImpl(RepositoryItem pItem)
  {
    mItem = pItem;
  }

  public String toString()
  {
    return super.toString() + "[item=" + mItem + "]";
  }

  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  //-------------------------------------
  // generic property access
  //-------------------------------------

  public Object getPropertyValue(String propertyName)
  {
    // Reads from mItem, not from mMutableItem, so the value comes from the item this wrapper was
    // built with.
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    // Must run first, because the mutable item may still be null before any write.
    prepareInstanceForWrite();
    // Unlike the typed setters, this passes null as the class name and stores the value without
    // RJSupport.toObject conversion.
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

  //-------------------------------------
  // ProcessTaskInfo property accessors
  //-------------------------------------

  // acl property

  public String getAcl()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "acl");
  }

  public void setAcl(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "acl", "atg.epub.project.ProcessTaskInfo");
  }

  // id property

  public String getId()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "id");
  }

  public void setId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "id", "atg.epub.project.ProcessTaskInfo");
  }

  // lastActionDate property

  public Timestamp getLastActionDate()
    throws EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue(mItem, "lastActionDate");
  }

  public void setLastActionDate(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "lastActionDate", "atg.epub.project.ProcessTaskInfo");
  }

  // lastActorName property

  public String getLastActorName()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "lastActorName");
  }

  public void setLastActorName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "lastActorName", "atg.epub.project.ProcessTaskInfo");
  }

  // lastOutcomeElementId property

  public String getLastOutcomeElementId()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "lastOutcomeElementId");
  }

  public void setLastOutcomeElementId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "lastOutcomeElementId", "atg.epub.project.ProcessTaskInfo");
  }

  // ownerName property

  public String getOwnerName()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "ownerName");
  }

  public void setOwnerName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "ownerName", "atg.epub.project.ProcessTaskInfo");
  }

  // priority property

  public int getPriority()
    throws EJBException
  {
    // Converts the stored value to a primitive int; call getHasPriority first to tell whether a
    // value is stored at all.
    return RJSupport.toInteger("atg.epub.project.ProcessTaskInfo", "priority", RJSupport.getPropertyValue(mItem, "priority")); 
  }

  public boolean getHasPriority()
    throws EJBException
  {
    // Presence test only: true when the priority property holds any non-null value.
    return RJSupport.getPropertyValue(mItem, "priority") != null;
  }

  public void setPriority(int value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // The int is boxed by RJSupport.toObject before storing.
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "priority", "atg.epub.project.ProcessTaskInfo");
  }

  public void setHasPriority(boolean value)
    throws EJBException
  {
    // Only false has an effect: it clears priority by writing null. Passing true changes nothing;
    // a value appears only through setPriority.
    if (!value) {
      prepareInstanceForWrite();
      RJSupport.setPropertyValue(mMutableItem, null,
                                 "priority", "atg.epub.project.ProcessTaskInfo");
    }
  }

  // process property

  public Process getProcess()
    throws EJBException
  {
    // The stored value is a repository item reference, which the Process factory wraps into a
    // Process object before it is returned.
    return (Process) RJSupport.getRepositoryItemPropertyValue(mItem, "process", _ProcessHome_ReposImpl.sFactory);
  }

  public void setProcess(Process value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Stores a reference to another repository object, so the Process wrapper itself is passed
    // rather than a converted plain value.
    RJSupport.setRepositoryItemPropertyValue(mMutableItem, value,
                               "process", "atg.epub.project.ProcessTaskInfo");
  }

  // processName property

  public String getProcessName()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "processName");
  }

  public void setProcessName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "processName", "atg.epub.project.ProcessTaskInfo");
  }

  // segmentName property

  public String getSegmentName()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "segmentName");
  }

  public void setSegmentName(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "segmentName", "atg.epub.project.ProcessTaskInfo");
  }

  // taskElementId property

  public String getTaskElementId()
    throws EJBException
  {
    return (String) RJSupport.getPropertyValue(mItem, "taskElementId");
  }

  public void setTaskElementId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem, RJSupport.toObject(value),
                               "taskElementId", "atg.epub.project.ProcessTaskInfo");
  }

  // version property

  public int getVersion()
    throws EJBException
  {
    // Version has a getter and a presence test but no setter in this class.
    return RJSupport.toInteger("atg.epub.project.ProcessTaskInfo", "version", RJSupport.getPropertyValue(mItem, "version")); 
  }

  public boolean getHasVersion()
    throws EJBException
  {
    return RJSupport.getPropertyValue(mItem, "version") != null;
  }

  // Other methods

  public boolean isRemoved()
    throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }

  public void writeInstance()
    throws EJBException
  {
    // Makes sure a mutable item exists even if no setter ran, so a freshly wrapped item can still
    // be written.
    prepareInstanceForWrite();
    RJSupport.writeInstance(_ProcessTaskInfoHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.ProcessTaskInfo");
    // Cleared only after the write returns; if RJSupport.writeInstance throws, the flag stays true
    // and the next call passes true again.
    mNewlyCreated = false;
  }

  /**
   * Prepare this JavaClass to be updated, obtaining a mutable item
   * if we don't hold one yet.
   **/

  public void prepareInstanceForWrite()
    throws EJBException
  {
    // The mutable item is fetched at most once; later writes reuse it. The null check means the
    // mutable item passed on is always null here.
    if (mMutableItem == null)
      mMutableItem = RJSupport.prepareInstanceForWrite
        (_ProcessTaskInfoHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.ProcessTaskInfo");
  }

  /**
   * Returns a flag to say whether this object is in mutable form.
   **/

  public boolean _isMutable()
  {
    // True once the constructor adopted a new mutable item or any write fetched one.
    return mMutableItem != null;
  }

  public EJBLocalHome getEJBLocalHome()
  {
    // The repository-backed home; _getBeanHome gives the in-memory bean counterpart of the same
    // type.
    return EPubHomes.reposImpl.mProcessTaskInfoHome;
  }

  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mProcessTaskInfoHome;
  }

  public Object getPrimaryKey()
  {
    // The key is the wrapped item's repository id, not the id property read through getId.
    return mItem.getRepositoryId();
  }

  public boolean isIdentical(EJBLocalObject obj)
  {
    // Identity is decided by the two wrapped items; any other EJBLocalObject type, including the
    // bean form, is never identical.
    if (obj instanceof _ProcessTaskInfo_ReposImpl)
      return RJSupport.isSameInstance(mItem, ((_ProcessTaskInfo_ReposImpl) obj).mItem);
    else
      return false;
  }

  public boolean equals(Object obj)
  {
    // Equality and hashCode both delegate to mItem, so they stay consistent as long as the wrapped
    // item is not replaced.
    if (obj instanceof _ProcessTaskInfo_ReposImpl)
      return mItem.equals(((_ProcessTaskInfo_ReposImpl) obj).mItem);
    else
      return false;
  }

  public int hashCode()
  {
    return mItem.hashCode();
  }

  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    // Removal uses the item descriptor name processTaskInfo and needs the mutable item, which is
    // why it is prepared first.
    RJSupport.removeInstance(_ProcessTaskInfoHome_ReposImpl.sRepository, mMutableItem, "processTaskInfo", "atg.epub.project.ProcessTaskInfo");
  }
}
