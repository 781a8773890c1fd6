package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * Class that provides concrete implementation, and part of the in-session
 * implementation, for the Project interface, including
 * all getter and setter methods for repository properties.
 */
public class _Project_ReposImpl extends _Project_Impl implements RepositoryItemWrapper, RJRepositoryObject
{
  /**
   * Fixed so serialized wrappers stay readable while the class shape stays compatible.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Repository item being wrapped.
   */
  RepositoryItem mItem;

  /**
   * Repository item being wrapped, in a mutable form (if modifying item).
   */
  MutableRepositoryItem mMutableItem;
  
  /**
   * Returns whether the item has never been written out to the repository.
   */
  public boolean isNewlyCreated()
  {
    // Stays true until writeInstance completes once.
    return mNewlyCreated;
  }
  
  /**
   * This member variable is set to true if the item has never been written
   * out to the repository.
   */
  boolean mNewlyCreated;

  /**
   * Create new wrapper for given repository item.
   */
  _Project_ReposImpl( RepositoryItem pItem,
                             boolean pNewlyCreated )
  {
    // Takes the mutable form up front only for new items that already are mutable. Every other
    // case gets one lazily through prepareInstanceForWrite.
    mItem = pItem;
    mNewlyCreated = pNewlyCreated;
    if ( mNewlyCreated && mItem instanceof MutableRepositoryItem )
      mMutableItem = (MutableRepositoryItem) mItem;
  }

  /**
   * Create new wrapper for given repository item.
   */
  _Project_ReposImpl( RepositoryItem pItem )
  {
    // Existing item: mNewlyCreated is false and mMutableItem null until the first write prepares
    // it.
    mItem = pItem;
  }

  public String toString()
  {
    // Includes the wrapped item so log lines show which repository item this wrapper holds.
    return super.toString() + "[item=" + mItem + "]";
  }

  /**
   * Returns wrapped repository item.
   */
  public RepositoryItem _getRepositoryItem()
  {
    return mItem;
  }

  /**
   * Returns value of given propertyName.  The propertyName paramater
   * should match the property-name listed in the data definition
   * (XML) file, in the appropriate item-descriptor element.
   */
  public Object getPropertyValue( String propertyName )
  {
    // Reads go through mItem, the original item, while writes go to mMutableItem.
    return RJSupport.getPropertyValue( mItem, propertyName );
  }

  /**
   * Sets value of given propertyName to value.  The propertyName paramater
   * should match the property-name listed in the data definition
   * (XML) file, in the appropriate item-descriptor element.
   */
  public void setPropertyValue( String propertyName, Object value )
    throws
      EJBException
  {
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, value, propertyName, null );
  }

  /**
   * Retrieve value of getAssets repository property.
   */
  public Set getAssets()
    throws
      EJBException
  {
    // Reads the stored property on each call; nothing is cached in this wrapper.
    return (Set) RJSupport.getPropertyValue( mItem, "assets" );
  }

  /**
   * Retrieve value of isCheckedIn repository property.
   */
  public boolean isCheckedIn()
    throws
      EJBException
  {
    // The stored Boolean object is converted by RJSupport with the type and property names passed
    // along.
    return RJSupport.toBoolean( "atg.epub.project.Project", "checkedIn", RJSupport.getPropertyValue( mItem, "checkedIn" ) );
  }

  /**
   * Deterimines if the property hasCheckedIn has been filled in.
   */
  public boolean getHasCheckedIn()
    throws
      EJBException
  {
    // Presence means a non-null stored value. This differs from the bean, whose presence flag
    // starts true.
    return RJSupport.getPropertyValue( mItem, "checkedIn" ) != null;
  }

  /**
   * Sets new boolean checkedIn value.
   */
  public void setCheckedIn( boolean value )
    throws
      EJBException
  {
    
    // Ensures mMutableItem is non-null before it is written to.
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "checkedIn", "atg.epub.project.Project" );
  }

  /**
   * When turning hasCheckedIn to false, checkedIn is cleared.
   */
  public void setHasCheckedIn( boolean value )
    throws
      EJBException
  {
    // Passing true does nothing; presence comes only from storing a value through setCheckedIn.
    if ( ! value )
    {
      
      prepareInstanceForWrite();
      // Storing null is what makes getHasCheckedIn report the property as absent.
      RJSupport.setPropertyValue( mMutableItem, null, "checkedIn", "atg.epub.project.Project" );
    }
  }

  /**
   * Retrieve value of getCheckedInAssets repository property.
   */
  public Set getCheckedInAssets()
    throws
      EJBException
  {
    return (Set) RJSupport.getPropertyValue( mItem, "checkedInAssets" );
  }

  /**
   * Retrieve value of getCheckinDate repository property.
   */
  public Timestamp getCheckinDate()
    throws
      EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue( mItem, "checkinDate" );
  }

  /**
   * Sets new Timestamp value for checkinDate.
   */
  public void setCheckinDate( Timestamp value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "checkinDate", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getCompletionDate repository property.
   */
  public Timestamp getCompletionDate()
    throws
      EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue( mItem, "completionDate" );
  }

  /**
   * Sets new Timestamp value for completionDate.
   */
  public void setCompletionDate( Timestamp value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "completionDate", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getCreationDate repository property.
   */
  public Timestamp getCreationDate()
    throws
      EJBException
  {
    return (Timestamp) RJSupport.getPropertyValue( mItem, "creationDate" );
  }

  /**
   * Sets new Timestamp value for creationDate.
   */
  public void setCreationDate( Timestamp value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "creationDate", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getCreator repository property.
   */
  public RepositoryItem getCreator()
    throws
      EJBException
  {
    return (RepositoryItem) RJSupport.getPropertyValue( mItem, "creator" );
  }

  /**
   * Sets new RepositoryItem value for creator.
   */
  public void setCreator( RepositoryItem value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "creator", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDeploymentApprovalTimes repository property.
   */
  public Map getDeploymentApprovalTimes()
    throws
      EJBException
  {
    return (Map) RJSupport.getPropertyValue( mItem, "deploymentApprovalTimes" );
  }

  /**
   * Sets new Map value for deploymentApprovalTimes.
   */
  public void setDeploymentApprovalTimes( Map value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "deploymentApprovalTimes", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDeploymentIds repository property.
   */
  public Map getDeploymentIds()
    throws
      EJBException
  {
    return (Map) RJSupport.getPropertyValue( mItem, "deploymentIds" );
  }

  /**
   * Sets new Map value for deploymentIds.
   */
  public void setDeploymentIds( Map value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "deploymentIds", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDeploymentSnapshots repository property.
   */
  public Map getDeploymentSnapshots()
    throws
      EJBException
  {
    return (Map) RJSupport.getPropertyValue( mItem, "deploymentSnapshots" );
  }

  /**
   * Sets new Map value for deploymentSnapshots.
   */
  public void setDeploymentSnapshots( Map value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "deploymentSnapshots", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDeploymentStatuses repository property.
   */
  public Map getDeploymentStatuses()
    throws
      EJBException
  {
    return (Map) RJSupport.getPropertyValue( mItem, "deploymentStatuses" );
  }

  /**
   * Sets new Map value for deploymentStatuses.
   */
  public void setDeploymentStatuses( Map value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "deploymentStatuses", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDeploymentTimes repository property.
   */
  public Map getDeploymentTimes()
    throws
      EJBException
  {
    return (Map) RJSupport.getPropertyValue( mItem, "deploymentTimes" );
  }

  /**
   * Sets new Map value for deploymentTimes.
   */
  public void setDeploymentTimes( Map value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "deploymentTimes", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDescription repository property.
   */
  public String getDescription()
    throws
      EJBException
  {
    return (String) RJSupport.getPropertyValue( mItem, "description" );
  }

  /**
   * Sets new String value for description.
   */
  public void setDescription( String value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "description", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getDisplayName repository property.
   */
  public String getDisplayName()
    throws
      EJBException
  {
    return (String) RJSupport.getPropertyValue( mItem, "displayName" );
  }

  /**
   * Sets new String value for displayName.
   */
  public void setDisplayName( String value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "displayName", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of isEditable repository property.
   */
  public boolean isEditable()
    throws
      EJBException
  {
    // Converted from the stored object by RJSupport, as with checkedIn.
    return RJSupport.toBoolean( "atg.epub.project.Project", "editable", RJSupport.getPropertyValue( mItem, "editable" ) );
  }

  /**
   * Deterimines if the property hasEditable has been filled in.
   */
  public boolean getHasEditable()
    throws
      EJBException
  {
    // Present only when a non-null value is stored.
    return RJSupport.getPropertyValue( mItem, "editable" ) != null;
  }

  /**
   * Sets new boolean editable value.
   */
  public void setEditable( boolean value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "editable", "atg.epub.project.Project" );
  }

  /**
   * When turning hasEditable to false, editable is cleared.
   */
  public void setHasEditable( boolean value )
    throws
      EJBException
  {
    if ( ! value )
    {
      
      prepareInstanceForWrite();
      // Storing null is what makes getHasEditable report absent. Passing true does nothing.
      RJSupport.setPropertyValue( mMutableItem, null, "editable", "atg.epub.project.Project" );
    }
  }

  /**
   * Retrieve value of getHistory repository property.
   */
  public List getHistory()
    throws
      EJBException
  {
    // Stored entries are repository items. They are wrapped as History objects through the history
    // home factory.
    return RJSupport.getRepositoryItemListPropertyValue( mItem, "history", _HistoryHome_ReposImpl.sFactory, History.class );
  }

  /**
   * Sets new List value for history.
   */
  public void setHistory( List value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    // The reverse of getHistory: the History list is converted back into repository items before
    // storing.
    RJSupport.setRepositoryItemListPropertyValue( mMutableItem, value, "history", "atg.epub.project.Project", History.class );
  }

  /**
   * Retrieve value of getId repository property.
   */
  public String getId()
    throws
      EJBException
  {
    return (String) RJSupport.getPropertyValue( mItem, "id" );
  }

  /**
   * Sets new String value for id.
   */
  public void setId( String value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "id", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of isLocked repository property.
   */
  public boolean isLocked()
    throws
      EJBException
  {
    // Converted from the stored object by RJSupport.
    return RJSupport.toBoolean( "atg.epub.project.Project", "locked", RJSupport.getPropertyValue( mItem, "locked" ) );
  }

  /**
   * Deterimines if the property hasLocked has been filled in.
   */
  public boolean getHasLocked()
    throws
      EJBException
  {
    // Present only when a non-null value is stored.
    return RJSupport.getPropertyValue( mItem, "locked" ) != null;
  }

  /**
   * Sets new boolean locked value.
   */
  public void setLocked( boolean value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "locked", "atg.epub.project.Project" );
  }

  /**
   * When turning hasLocked to false, locked is cleared.
   */
  public void setHasLocked( boolean value )
    throws
      EJBException
  {
    if ( ! value )
    {
      
      prepareInstanceForWrite();
      // Storing null is what makes getHasLocked report absent. Passing true does nothing.
      RJSupport.setPropertyValue( mMutableItem, null, "locked", "atg.epub.project.Project" );
    }
  }

  /**
   * Retrieve value of getStatus repository property.
   */
  public ProjectEnumStatus getStatus()
    throws
      EJBException
  {
    // The repository stores the raw enumeration value. It is mapped back to a ProjectEnumStatus
    // through sInstanceByValue.
    return (ProjectEnumStatus) RJSupport.getEnumerationByValue( RJSupport.getPropertyValue( mItem, "status" ), ProjectEnumStatus.sInstanceByValue, "atg.epub.project.ProjectEnumStatus", "status", "atg.epub.project.Project" );
  }

  /**
   * Sets new ProjectEnumStatus value for status.
   */
  public void setStatus( ProjectEnumStatus value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    // Stores the enum's raw mValue, the form getStatus maps back. A null status clears the
    // property.
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value == null ? null : value.mValue ), "status", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getStatusDetail repository property.
   */
  public String getStatusDetail()
    throws
      EJBException
  {
    return (String) RJSupport.getPropertyValue( mItem, "statusDetail" );
  }

  /**
   * Sets new String value for statusDetail.
   */
  public void setStatusDetail( String value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "statusDetail", "atg.epub.project.Project" );
  }

  /**
   * Retrieve value of getVersion repository property.
   */
  public int getVersion()
    throws
      EJBException
  {
    // No setter; the stored value is converted to int by RJSupport.
    return RJSupport.toInteger( "atg.epub.project.Project", "version", RJSupport.getPropertyValue( mItem, "version" ) );
  }

  /**
   * Deterimines if the property hasVersion has been filled in.
   */
  public boolean getHasVersion()
    throws
      EJBException
  {
    // Lets callers tell a stored version from one that is absent.
    return RJSupport.getPropertyValue( mItem, "version" ) != null;
  }

  /**
   * Retrieve value of getWorkflow repository property.
   */
  public RepositoryItem getWorkflow()
    throws
      EJBException
  {
    return (RepositoryItem) RJSupport.getPropertyValue( mItem, "workflow" );
  }

  /**
   * Converts value of getWorkflowId property to a String.
   */
  public String getWorkflowId()
    throws
      EJBException
  {
    return (String) RJSupport.getPropertyValue( mItem, "workflowId" );
  }

  /**
   * Sets new String value for workflowId.
   */
  public void setWorkflowId( String value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "workflowId", "atg.epub.project.Project" );
  }

  /**
   * Converts value of getWorkspace property to a String.
   */
  public String getWorkspace()
    throws
      EJBException
  {
    return (String) RJSupport.getPropertyValue( mItem, "workspace" );
  }

  /**
   * Sets new String value for workspace.
   */
  public void setWorkspace( String value )
    throws
      EJBException
  {
    
    prepareInstanceForWrite();
    RJSupport.setPropertyValue( mMutableItem, RJSupport.toObject( value ), "workspace", "atg.epub.project.Project" );
  }

  /**
   * Return boolean indicating whether item has been deleted from
   * the repository.
   */
  public boolean isRemoved()
    throws
      EJBException
  {
    // Asks about the original item, not the mutable copy.
    return RJSupport.isRemoved( mItem );
  }
  

  //-------------------------------------
  // EJB lifecycle management methods
  //-------------------------------------

  /**
   * Update state of database to reflect current values.
   */
  public void writeInstance()
    throws
      EJBException
  {
    // A wrapper that was only read still needs a mutable item before it can be written.
    prepareInstanceForWrite();    // Get a MutableRepositoryItem if needed.
    // mNewlyCreated tells RJSupport whether this is the first write of the item.
    RJSupport.writeInstance( _ProjectHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.Project" );
    // Cleared only after the write returns. If it throws, the next attempt still treats the item
    // as new.
    mNewlyCreated = false;
  }

  /**
   * Prepare this item for writing by obtaining a mutable form of it
   * if there is none yet.
   */
  public void prepareInstanceForWrite()
    throws
      EJBException
  {
    // Obtains the mutable form at most once; later calls keep the same instance.
    if ( mMutableItem == null )
    {
      // mMutableItem is passed as it stands, which is null here.
      mMutableItem = RJSupport.prepareInstanceForWrite( _ProjectHome_ReposImpl.sRepository,
                                                        mItem, mMutableItem, "atg.epub.project.Project" );
    }
  }
  
  /**
   * Returns a boolean indicating whether this wrapper implementation
   * has a MutableRepositoryItem.
   */
  public boolean _isMutable()
  {
    // False for a wrapper that has only been read. True once a setter, writeInstance or remove has
    // run, or from construction for a new mutable item.
    return mMutableItem != null;
  }

  /**
   * For internal use only.  Do not call this method.
   */
  public EJBLocalHome getEJBLocalHome()
  {
      // This side points at the repository home; _getBeanHome gives the matching bean home.
      return EPubHomes.reposImpl.mProjectHome;
  }

  /**
   * For internal use only.  Do not call this method.
   */
  public EJBLocalHome _getBeanHome()
  {
    return EPubHomes.beanImpl.mProjectHome;
  }

  /**
   * Returns the repository id of the wrapped item.
   */
  public Object getPrimaryKey()
  {
    // The key is the wrapped item's repository id, not a value stored in a property.
    return mItem.getRepositoryId();
  }


  /**
   * Return a boolean indicating whether this local object is identical to the passed object.
   */
  public boolean isIdentical( EJBLocalObject obj )
  {
    // Wrappers are identical only when RJSupport judges their items the same instance. Other
    // wrapper types never match.
    if ( obj instanceof _Project_ReposImpl )
      return RJSupport.isSameInstance( mItem, ((_Project_ReposImpl) obj).mItem );
    return false;
  }


  /**
   * Equality follows the wrapped item's equals, which can differ from isIdentical's check.
   */
  public boolean equals( Object obj )
  {
    if ( obj instanceof _Project_ReposImpl )
      return mItem.equals( ((_Project_ReposImpl) obj).mItem );
    return false;
  }


  /**
   * Delegates to mItem, consistent with equals, so equal wrappers hash alike.
   */
  public int hashCode()
  {
    return mItem.hashCode();
  }


  /**
   * Remove the item from the repository.
   */
  public void remove()
    throws
      EJBException
  {
    // Removal goes through the mutable item, so one is obtained first.
    prepareInstanceForWrite();    // Make sure we've got writeable data.
    RJSupport.removeInstance( _ProjectHome_ReposImpl.sRepository,
                              mMutableItem, "project", "atg.epub.project.Project" );
  }


}
