/*
 * Exposes a repository item as a History bean, reading each property from the wrapped item by name
 * and writing through a mutable copy. A writable item is fetched lazily, at most once, by
 * prepareInstanceForWrite, which every setter, writeInstance and remove call first. The
 * mNewlyCreated flag is handed to the write so the first write of a new item can differ from later
 * ones, then cleared. Identity, equality, hash code and primary key all derive from the wrapped
 * item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

public class _History_ReposImpl extends _History_Impl implements RepositoryItemWrapper, RJRepositoryObject
{
  private static final long serialVersionUID = 1L;
  /**
   * Item all getters read from. Writes go to mMutableItem, so a getter returns what the wrapped
   * item reports.
   */
  RepositoryItem mItem;
  /**
   * Stays null until a write is prepared, unless the item was passed in as new and already
   * mutable. _isMutable tests this field.
   */
  MutableRepositoryItem mMutableItem;
  boolean mNewlyCreated;

  public boolean isNewlyCreated()
  {
    return mNewlyCreated;
  }

    
    
  
  /**
   * The given item is reused for writes only when it is both newly created and mutable. Otherwise
   * the first setter obtains a mutable copy.
   */
  _History_ReposImpl(RepositoryItem pItem,
                             boolean   pNewlyCreated)
  {
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    if (mNewlyCreated && mItem instanceof MutableRepositoryItem) {
      mMutableItem = (MutableRepositoryItem) mItem;
    }
  }

  /**
   * Wraps an existing item: mNewlyCreated stays false and mMutableItem stays null.
   */
  _History_ReposImpl(RepositoryItem pItem)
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

    
  public Object getPropertyValue(String propertyName)
  {
    return RJSupport.getPropertyValue(mItem, propertyName);
  }

    
  public void setPropertyValue(String propertyName, Object value)
    throws EJBException
  {
    prepareInstanceForWrite();
    // Unlike the typed setters, this passes null instead of the "atg.epub.project.History" name.
    RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
  }

    
    
  
  public String getAction()
    throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "action");
  }

    
  public void setAction(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "action", "atg.epub.project.History");
  }

    
    
  
  public List getActionParams()
    throws EJBException
  {
    return (List)
      RJSupport.getPropertyValue(mItem, "actionParams");
  }

    
  public void setActionParams(List value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "actionParams", "atg.epub.project.History");
  }

    
    
  
  public String getActionType()
    throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "actionType");
  }

    
  public void setActionType(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "actionType", "atg.epub.project.History");
  }

    
    
  
  public String getDescription()
    throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "description");
  }

    
  public void setDescription(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "description", "atg.epub.project.History");
  }

    
    
  
  public String getId()
    throws EJBException
  {
    return (String)
      RJSupport.getPropertyValue(mItem, "id");
  }

    
  public void setId(String value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "id", "atg.epub.project.History");
  }

    
    
  
  public RepositoryItem getProfile()
    throws EJBException
  {
    return (RepositoryItem)
      RJSupport.getPropertyValue(mItem, "profile");
  }

    
  public void setProfile(RepositoryItem value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "profile", "atg.epub.project.History");
  }

    
    
  
  public Timestamp getTimestamp()
    throws EJBException
  {
    return (Timestamp)
      RJSupport.getPropertyValue(mItem, "timestamp");
  }

    
  public void setTimestamp(Timestamp value)
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue(mMutableItem,
        RJSupport.toObject(value), "timestamp", "atg.epub.project.History");
  }

    
    
  
  public boolean isRemoved()
    throws EJBException
  {
    return RJSupport.isRemoved(mItem);
  }

    
  /**
   * Preparing first means a write with no earlier setter still has a mutable item. Clearing
   * mNewlyCreated afterwards makes every later call pass false, for example a second writeInstance
   * on a new item.
   */
  public void writeInstance()
    throws EJBException
  {
    prepareInstanceForWrite();

    RJSupport.writeInstance(_HistoryHome_ReposImpl.sRepository,
                      mMutableItem,
                      mNewlyCreated,
                      "atg.epub.project.History");
    mNewlyCreated = false;
  }

    
  /**
   * The null check makes this idempotent: once a mutable item exists, repeated setters reuse it
   * rather than fetching another.
   */
  public void prepareInstanceForWrite()
    throws EJBException
  {
    if (mMutableItem == null)
    {
      mMutableItem = RJSupport.prepareInstanceForWrite(_HistoryHome_ReposImpl.sRepository,
                                                     mItem,
                                                     mMutableItem,
                                                     "atg.epub.project.History");
    }
  }

  public boolean _isMutable()
  {
    return mMutableItem != null;
  }
    
  public EJBLocalHome getEJBLocalHome()
  {
    return EPubHomes.reposImpl.mHistoryHome;
  }

    
  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mHistoryHome;
  }

    
  public Object getPrimaryKey()
  {
    return mItem.getRepositoryId();
  }

    
  /**
   * Objects of any other class are never identical, even if they wrap the same item. Same-class
   * objects are compared through RJSupport.isSameInstance rather than equals.
   */
  public boolean isIdentical(EJBLocalObject obj)
  {
    if (obj instanceof _History_ReposImpl) {
      return RJSupport.isSameInstance(mItem, ((_History_ReposImpl)obj).mItem);
    }
    return false;
  }

  /**
   * Delegates to the wrapped item's equals, and hashCode delegates to the same item, so equal
   * objects share a hash.
   */
  public boolean equals(Object obj)
  {
    if (obj instanceof _History_ReposImpl) {
      return mItem.equals(((_History_ReposImpl)obj).mItem);
    }
    return false;
  }

  public int hashCode()
  {
    return mItem.hashCode();
  }

    
  /**
   * Removal acts on the mutable item under the "history" descriptor, so a read-only wrapper is
   * first made writable.
   */
  public void remove()
    throws EJBException
  {
    prepareInstanceForWrite();
    RJSupport.removeInstance(_HistoryHome_ReposImpl.sRepository,
                          mMutableItem,
                          "history",
                          "atg.epub.project.History");
  }

}
