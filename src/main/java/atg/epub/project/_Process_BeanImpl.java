/*
 * Holds every Process property in a plain field with no repository behind it, giving an
 * always-mutable, in-memory form of a Process. The getters and setters simply read and assign
 * these fields, and _Process_Impl.copyTo moves values between this form and other Process
 * implementations through them. The persistence hooks writeInstance, prepareInstanceForWrite and
 * remove do nothing, and _isMutable always reports true. Identity is plain reference equality, and
 * asking for a primary key is routed to RJSupport.cantCallGetPrimaryKeyOnBean.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * This is the actual implementation of the Bean class.
 * In the _ClassName_BeanImpl format, _BeanImpl stands for
 * "bean" implementation
 */

public class
_Process_BeanImpl
  extends _Process_Impl
  implements RJBeanObject
{
  private static final long serialVersionUID = 1L;
  /** activity property **/

  String mActivity;

  public String
getActivity()
  {
    return mActivity;
  }

  public void
setActivity(String value)
  {
    mActivity = value;
  }

  /** completionDate property **/

  Timestamp mCompletionDate;

  public Timestamp
getCompletionDate()
  {
    return mCompletionDate;
  }

  public void
setCompletionDate(Timestamp value)
  {
    mCompletionDate = value;
  }

  /** creationDate property **/

  Timestamp mCreationDate;

  public Timestamp
getCreationDate()
  {
    return mCreationDate;
  }

  public void
setCreationDate(Timestamp value)
  {
    mCreationDate = value;
  }

  /** creator property **/

  RepositoryItem mCreator;

  public RepositoryItem
getCreator()
  {
    return mCreator;
  }

  public void
setCreator(RepositoryItem value)
  {
    mCreator = value;
  }

  /** description property **/

  String mDescription;

  public String
getDescription()
  {
    return mDescription;
  }

  public void
setDescription(String value)
  {
    mDescription = value;
  }

  /** displayName property **/

  String mDisplayName;

  public String
getDisplayName()
  {
    return mDisplayName;
  }

  public void
setDisplayName(String value)
  {
    mDisplayName = value;
  }

  /** history property **/

  List mHistory = new ArrayList();

  /**
   * Returns the live list rather than a copy, so callers and objects copied via copyTo share and
   * change the same List.
   */
  public List
getHistory()
  {
    return mHistory;
  }

  public void
setHistory(List value)
  {
    // Replaces the reference; passing null makes getHistory return null, although the field starts
    // as an empty ArrayList.
    mHistory = value;
  }

  /** id property **/

  String mId;

  public String
getId()
  {
    return mId;
  }

  public void
setId(String value)
  {
    mId = value;
  }

  /** previousProjectIds property **/

  List mPreviousProjectIds;

  /**
   * Unlike history and taskInfos, this list starts null until a setter runs.
   */
  public List
getPreviousProjectIds()
  {
    return mPreviousProjectIds;
  }

  public void
setPreviousProjectIds(List value)
  {
    mPreviousProjectIds = value;
  }

  /** project property **/

  Project mProject;

  public Project
getProject()
  {
    return mProject;
  }

  public void
setProject(Project value)
  {
    mProject = value;
  }

  /** status property **/

  ProcessEnumStatus mStatus;
  
  public ProcessEnumStatus
getStatus()
  {
    return mStatus;
  }

  public void
setStatus(ProcessEnumStatus value)
  {
    mStatus = value;
  }

  /** statusDetail property **/

  String mStatusDetail;

  public String
getStatusDetail()
  {
    return mStatusDetail;
  }

  public void
setStatusDetail(String value)
  {
    mStatusDetail = value;
  }

  /** taskInfos property **/

  Set mTaskInfos = new HashSet();

  /**
   * Starts as an empty HashSet and is handed out and replaced by reference, like history.
   */
  public Set
getTaskInfos()
  {
    return mTaskInfos;
  }

  public void
setTaskInfos(Set value)
  {
    mTaskInfos = value;
  }

  /** version property **/

  int mVersion;

  /**
   * There is no setter here, so a new bean reports 0.
   */
  public int getVersion()
  {
    return mVersion;
  }

  public boolean getHasVersion()
    throws EJBException
  {
    // Defaults to true, so a new bean reports a version present even though mVersion is still 0.
    return mHasVersion;
  }

  boolean mHasVersion = true;

  /** workflow property **/

  RepositoryItem mWorkflow;

  /**
   * There is no setter, and copyTo does not copy workflow, so this stays null in the code shown.
   */
  public RepositoryItem
getWorkflow()
  {
    return mWorkflow;
  }

  /** workflowId property **/

  String mWorkflowId;

  public String
getWorkflowId()
  {
    return mWorkflowId;
  }

  public void
setWorkflowId(String value)
  {
    mWorkflowId = value;
  }

  /** workflowInstances property **/

  Set mWorkflowInstances;

  /**
   * Starts null, as do all the other fields without an initializer.
   */
  public Set
getWorkflowInstances()
  {
    return mWorkflowInstances;
  }

  public void
setWorkflowInstances(Set value)
  {
    mWorkflowInstances = value;
  }

  /**
   * No-op: a bean has no repository item to write, so changes live only in the fields.
   */
  public void writeInstance()
    throws EJBException
  {
  }

  /**
   * Nothing to prepare; a bean object is always mutable.
   **/

  public void prepareInstanceForWrite()
    throws EJBException
  {
  }

  /**
   * Returns a flag to say whether this object is in mutable form.
   **/

  public boolean _isMutable()
  {
    return true;
  }

  public EJBLocalHome getEJBLocalHome()
  {
    // Bean and repository homes are the reverse of the repository form's getEJBLocalHome and
    // _getBeanHome pairing.
    return EPubHomes.beanImpl.mProcessHome;
  }

  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mProcessHome;
  }

  public Object getPrimaryKey()
    throws EJBException
  {
    // A bean has no repository id, so the key request is delegated to RJSupport rather than
    // answered.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  public boolean isIdentical(EJBLocalObject obj)
  {
    // Reference identity only: two beans with identical field values are not identical.
    return obj == this;
  }

  /**
   * No-op: nothing is deleted and isRemoved, inherited as false, does not change.
   */
  public void remove()
    throws RemoveException
  {
  }
}
