package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Class that provides concrete implementation, and part of the direct
 * in-session implementation, for the Project interface, including
 * all getter and setter methods for bean properties.
 */
public class _Project_BeanImpl extends _Project_Impl implements RJBeanObject
{
  /**
   * Fixed so instances serialized under this class stay readable while the class shape stays
   * compatible.
   */
  private static final long serialVersionUID = 1L;
  //-------------------------------------
  // Persistent member variables
  //-------------------------------------

  /**
   * Persistent member variable that corresponds to the upstream getAssets method.
   */
  Set mAssets;

  /**
   * Whether the project has been checked in.
   */
  boolean mCheckedIn;
  
  /**
   * Returns mAssets value.
   */
  public Set getAssets()
  {
      // There is no setter here; this returns null until mAssets is assigned.
      return mAssets;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream hasCheckedIn method.
   */
  boolean mHasCheckedIn = true;

  /**
   * Contains the assets which have been checked in.
   */
  Set mCheckedInAssets;

  /**
   * Persistent member variable that corresponds to the upstream getCheckinDate method.
   */
  Timestamp mCheckinDate;

  /**
   * Persistent member variable that corresponds to the upstream getCompletionDate method.
   */
  Timestamp mCompletionDate;

  /**
   * Persistent member variable that corresponds to the upstream getCreationDate method.
   */
  Timestamp mCreationDate;

  /**
   * Persistent member variable that corresponds to the upstream getCreator method.
   */
  RepositoryItem mCreator;

  /**
   * Returns mCheckedIn value.
   */
  public boolean isCheckedIn()
  {
      // Reads false both when never set and after setHasCheckedIn(false) clears it.
      return mCheckedIn;
  }
  
  /**
   * Returns mHasCheckedIn value.
   */
  public boolean getHasCheckedIn()
    throws
      EJBException
  {
      // Starts true from the field initializer, so a fresh bean reports checkedIn as present. The
      // repository wrapper instead reports present only when a non-null value is stored.
      return mHasCheckedIn;
  }
  
  /**
   * Changes status of checkedIn to be active.
   */
  public void setCheckedIn( boolean value )
  {
    
    // Setting a value always marks it present. This keeps the rule that mHasCheckedIn is true
    // whenever a value was explicitly given.
    mCheckedIn = value;
    mHasCheckedIn = true;
  }
  
  /**
   * Activates or deactivates checkedIn.
   */
  public void setHasCheckedIn( boolean value )
    throws
      EJBException
  {
    
    // Passing true only marks the property present and leaves mCheckedIn as it was.
    mHasCheckedIn = value;
    // Clearing presence also resets the value, so isCheckedIn cannot report true for an absent
    // property.
    if ( ! value )
      mCheckedIn = false;
  }
  
  /**
   * Returns mCheckedInAssets value.
   */
  public Set getCheckedInAssets()
  {
      return mCheckedInAssets;
  }
  
  /**
   * Returns mCheckinDate value.
   */
  public Timestamp getCheckinDate()
  {
      return mCheckinDate;
  }
  
   
  /**
   * Sets new mCheckinDate value.
   */
  public void setCheckinDate( Timestamp value )
  {
    
    mCheckinDate = value;
  }
  
  /**
   * Returns mCompletionDate value.
   */
  public Timestamp getCompletionDate()
  {
      return mCompletionDate;
  }
  
   
  /**
   * Sets new mCompletionDate value.
   */
  public void setCompletionDate( Timestamp value )
  {
    
    mCompletionDate = value;
  }
  
  /**
   * Returns mCreationDate value.
   */
  public Timestamp getCreationDate()
  {
      return mCreationDate;
  }
  
   
  /**
   * Sets new mCreationDate value.
   */
  public void setCreationDate( Timestamp value )
  {
    
    mCreationDate = value;
  }
  
  /**
   * Returns mCreator value.
   */
  public RepositoryItem getCreator()
  {
      return mCreator;
  }
  
   
  /**
   * Sets new mCreator value.
   */
  public void setCreator( RepositoryItem value )
  {
    
    mCreator = value;
  }

  /**
   * Map of deployment approval times.
   */
  Map mDeploymentApprovalTimes = new HashMap<>();

  /**
   * Returns mDeploymentApprovalTimes value.
   */
  public Map getDeploymentApprovalTimes()
  {
      // Returns the live map, not a copy, so caller changes alter this bean's state. It starts as
      // an empty HashMap.
      return mDeploymentApprovalTimes;
  }
  
   
  /**
   * Sets new mDeploymentApprovalTimes value.
   */
  public void setDeploymentApprovalTimes( Map value )
  {
    
    // Stores the reference as given; a null here makes the getter return null instead of the
    // initial empty map.
    mDeploymentApprovalTimes = value;
  }
  
  /**
   * Map of deployment ids.
   */
  Map mDeploymentIds = new HashMap<>();

  /**
   * Returns mDeploymentIds value.
   */
  public Map getDeploymentIds()
  {
      // Returns the live map; changes by the caller are changes to this bean.
      return mDeploymentIds;
  }
  
   
  /**
   * Sets new mDeploymentIds value.
   */
  public void setDeploymentIds( Map value )
  {
    
    mDeploymentIds = value;
  }
  
  /**
   * Map of deployment snapshots.
   */
  Map mDeploymentSnapshots = new HashMap<>();

  /**
   * Returns mDeploymentSnapshots value.
   */
  public Map getDeploymentSnapshots()
  {
      // Returns the live map; changes by the caller are changes to this bean.
      return mDeploymentSnapshots;
  }
  
   
  /**
   * Sets new mDeploymentSnapshots value.
   */
  public void setDeploymentSnapshots( Map value )
  {
    
    mDeploymentSnapshots = value;
  }
  
  /**
   * Map of deployment statuses.
   */
  Map mDeploymentStatuses = new HashMap<>();

  /**
   * Returns mDeploymentStatuses value.
   */
  public Map getDeploymentStatuses()
  {
      // Returns the live map; changes by the caller are changes to this bean.
      return mDeploymentStatuses;
  }
  
   
  /**
   * Sets new mDeploymentStatuses value.
   */
  public void setDeploymentStatuses( Map value )
  {
    
    mDeploymentStatuses = value;
  }
  
  /**
   * Map of deployment times.
   */
  Map mDeploymentTimes = new HashMap<>();
  
  
  /**
   * Returns mDeploymentTimes value.
   */
  public Map getDeploymentTimes()
  {
      // Returns the live map; changes by the caller are changes to this bean.
      return mDeploymentTimes;
  }
  
   
  /**
   * Sets new mDeploymentTimes value.
   */
  public void setDeploymentTimes( Map value )
  {
    
    mDeploymentTimes = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream getDescription method.
   */
  String mDescription;
  
  /**
   * Returns mDescription value.
   */
  public String getDescription()
  {
      return mDescription;
  }
  
   
  /**
   * Sets new mDescription value.
   */
  public void setDescription( String value )
  {
    
    mDescription = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream getDisplayName method.
   */
  String mDisplayName;
  
  /**
   * Returns mDisplayName value.
   */
  public String getDisplayName()
  {
      return mDisplayName;
  }
  
   
  /**
   * Sets new mDisplayName value.
   */
  public void setDisplayName( String value )
  {
    
    mDisplayName = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream hasEditable method.
   */
  boolean mHasEditable = true;

  /**
   * Determines whether this project is editable.
   */
  boolean mEditable;

  /**
   * Returns mEditable value.
   */
  public boolean isEditable()
  {
      // False when never set and after setHasEditable(false).
      return mEditable;
  }
  
  /**
   * Returns mHasEditable value.
   */
  public boolean getHasEditable()
    throws
      EJBException
  {
      // Starts true, like the other presence flags in this class.
      return mHasEditable;
  }
  
  /**
   * Changes status of editable to be active.
   */
  public void setEditable( boolean value )
  {
    
    // Marks editable present together with the value.
    mEditable = value;
    mHasEditable = true;
  }
  
  /**
   * Activates or deactivates editable.
   */
  public void setHasEditable( boolean value )
    throws
      EJBException
  {
    
    // Passing true only marks presence and leaves mEditable unchanged.
    mHasEditable = value;
    // Clearing presence forces mEditable back to false.
    if ( ! value )
      mEditable = false;
  }
  
  
  
   
   
  /**
   * Member property containing the change history
   * for the project.
   */
  List mHistory = new ArrayList<>();
  
  
  /**
   * Returns mHistory value.
   */
  public List getHistory()
  {
      // Returns the live list, initially an empty ArrayList; caller edits change the bean.
      return mHistory;
  }
  
   
  /**
   * Sets new mHistory value.
   */
  public void setHistory( List value )
  {
    
    // Stores the reference as given, including null.
    mHistory = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream getId method.
   */
  String mId;
  
  /**
   * Returns mId value.
   */
  public String getId()
  {
      return mId;
  }
  
   
  /**
   * Sets new mId value.
   */
  public void setId( String value )
  {
    
    mId = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream hasLocked method.
   */
  boolean mHasLocked = true;

  /**
   * Whether the project is locked.
   * False is the default.
   */
  boolean mLocked;

  /**
   * Returns mLocked value.
   */
  public boolean isLocked()
  {
      // False by default and after setHasLocked(false).
      return mLocked;
  }
  
  /**
   * Returns mHasLocked value.
   */
  public boolean getHasLocked()
    throws
      EJBException
  {
      // Starts true even before setLocked is called.
      return mHasLocked;
  }
  
  /**
   * Changes status of locked to be active.
   */
  public void setLocked( boolean value )
  {
    
    // Marks locked present together with the value.
    mLocked = value;
    mHasLocked = true;
  }
  
  /**
   * Activates or deactivates locked.
   */
  public void setHasLocked( boolean value )
    throws
      EJBException
  {
    
    // Passing true only marks presence and leaves mLocked unchanged.
    mHasLocked = value;
    // Clearing presence forces mLocked back to false.
    if ( ! value )
      mLocked = false;
  }
  
  
  
   
   
  /**
   * Persistent member variable that corresponds to the upstream getStatus method.
   */
  ProjectEnumStatus mStatus;
  
  /**
   * Returns mStatus value.
   */
  public ProjectEnumStatus getStatus()
  {
      return mStatus;
  }
  
   
  /**
   * Sets new mStatus value.
   */
  public void setStatus( ProjectEnumStatus value )
  {
    
    mStatus = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream getStatusDetail method.
   */
  String mStatusDetail;
  
  /**
   * Returns mStatusDetail value.
   */
  public String getStatusDetail()
  {
      return mStatusDetail;
  }
  
   
  /**
   * Sets new mStatusDetail value.
   */
  public void setStatusDetail( String value )
  {
    
    mStatusDetail = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream hasVersion method.
   */
  boolean mHasVersion = true;

  /**
   * Contains an int that is used as a version marker.
   */
  int mVersion;

  /**
   * Returns mVersion value.
   */
  public int getVersion()
  {
      // No setter in this class, so this stays 0 unless the field is assigned directly.
      return mVersion;
  }
  
  /**
   * Returns mHasVersion value.
   */
  public boolean getHasVersion()
    throws
      EJBException
  {
      // Starts true, so a fresh bean reports a version of 0 as present.
      return mHasVersion;
  }
  
  
  
  
   
  /**
   * Contains a reference to the Workflow the project uses.
   */
  RepositoryItem mWorkflow;
  
  
  /**
   * Returns mWorkflow value.
   */
  public RepositoryItem getWorkflow()
  {
      // No setter in this class; null until the field is assigned.
      return mWorkflow;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream getWorkflowId method.
   */
  String mWorkflowId;
  
  /**
   * Returns mWorkflowId value.
   */
  public String getWorkflowId()
  {
      return mWorkflowId;
  }
  
   
  /**
   * Sets new mWorkflowId value.
   */
  public void setWorkflowId( String value )
  {
    
    mWorkflowId = value;
  }
  
  /**
   * Persistent member variable that corresponds to the upstream getWorkspace method.
   */
  String mWorkspace;
  
  /**
   * Returns mWorkspace value.
   */
  public String getWorkspace()
  {
      return mWorkspace;
  }
  
   
  /**
   * Sets new mWorkspace value.
   */
  public void setWorkspace( String value )
  {
    
    mWorkspace = value;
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
    // No custom behavior.
  }

  /**
   * Prepare this bean instance for write to persistent store.  Does nothing
   * for bean instances.
   */
  public void prepareInstanceForWrite()
    throws
      EJBException
  {
    // By definition, this
    //   method is empty in RJBeanObjects and
    //   must contain code in RJRepositoryObjects.
  }

  /**
   * Return a boolean indicating whether this remote object is mutable.
   */
  public boolean _isMutable()
  {
    // A bean keeps its state in its own fields, so it is always writable. The repository wrapper
    // is writable only once it holds a mutable item.
    return true;
  }


  /**
   * For internal use only.  Do not call this method.
   */
  public EJBLocalHome getEJBLocalHome()
  {
      // The bean side points at the bean home; _getRepositoryHome gives the matching
      // repository-backed home.
      return EPubHomes.beanImpl.mProjectHome;
  }

  /**
   * For internal use only.  Do not call this method.
   */
  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mProjectHome;
  }

  /**
   * This method is unsupported for bean objects.
   */
  public Object getPrimaryKey()
    throws
      EJBException
  {
      // A bean has no repository key, so this defers to RJSupport and does not return mId.
      return RJSupport.cantCallGetPrimaryKeyOnBean();
  }


  /**
   * Return a boolean indicating whether this local object is identical to the passed object.
   */
  public boolean isIdentical( EJBLocalObject obj )
  {
    // Identity is by reference only. Two beans with equal ids are not identical.
    return obj == this;
  }


  /**
   * Does nothing for bean objects.
   */
  public void remove()
    throws
      RemoveException
  {
  }



}
