package atg.deployment.common;

import atg.core.util.ResourceUtils;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.logging.ApplicationLogging;
import atg.servlet.ServletUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

/**
 * Instances of this class represent the current known status of a target.
 *
 **/
@SuppressWarnings("unchecked")
public class Status
  implements Cloneable, Serializable, Constants {
	//-----------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/Status.java#3 $$Change: 534451 $";

  /**
   * Status files hold Java-serialized instances. If this value changes, or fields change
   * incompatibly, read() logs and skips every existing file.
   */
  private static final long serialVersionUID = -8158873196684222480L;

  /**
   * Filename prefix for all status files.
   **/
  static final String FILE_PREFIX = "dep-stat-";

  //-----------------------------------
  // Status codes

  /** A non-active status code indicating the target is not busy. **/
  public static final int IDLE = 1;

  /** A non-active status code indicating that the most recent deployment
   * completed successfully. **/
  public static final int DEPLOYMENT_COMPLETE = 2;

  /** Error status code. **/
  public static final int ERROR = 3;
  
  /** Error status code. **/
  public static final int ERROR_TRANSPORT = 4;
  
  /** Error status code. **/
  public static final int ERROR_TRANSPORT_UNINSTANTIATED = 5;
  
  /** Error status code. **/
  public static final int ERROR_EVENT_INTERRUPT = 6;
  
  /** A non-active status code indicating the deployment was deleted. **/
  public static final int DEPLOYMENT_DELETED = 7;

  public static final int SNAPSHOT_INITIALIZE = 101;

  /** A status code indicating the manifest is being deleted. **/
  public static final int MANIFEST_DELETE = 102;
  
  /** A status code indicating the target is waiting in a queue to deploy. **/
  public static final int WAITING_QUEUED = 151;

  /** A status code indicating the deployment has been scheduled but not yet queued. **/
  public static final int WAITING_SCHEDULED = 152; 

  /** A status code indicating the lock process is active. **/
  public static final int ACTIVE_LOCK = 201;

  /** A status code indicating the lock process is done. **/
  public static final int DONE_LOCK = 202;

  /** A status code indicating an error with the lock process. **/
  public static final int ERROR_LOCK = 203;

  /** A status code indicating the prepare process is active. **/
  public static final int ACTIVE_PREPARE = 301;

  /** A status code indicating the prepare process is done. **/
  public static final int DONE_PREPARE = 302;

  /** A status code indicating an error with the prepare process. **/
  public static final int ERROR_PREPARE = 303;

  /** A status code indicating the create process is active. **/
  public static final int ACTIVE_CREATE = 401;

  /** A status code indicating the create process is done. **/
  public static final int DONE_CREATE = 402;

  /** A status code indicating an error with the create process. **/
  public static final int ERROR_CREATE = 403;

  /** A status code indicating the install process is active. **/
  public static final int ACTIVE_INSTALL = 501;

  /** A status code indicating the install process is done. **/
  public static final int DONE_INSTALL = 502;

  /** A status code indicating an error with the install process. **/
  public static final int ERROR_INSTALL = 503;

  /** A status code indicating the load process is active. **/
  public static final int ACTIVE_LOAD = 601;

  /** A status code indicating the load process is done. **/
  public static final int DONE_LOAD = 602;

  /** A status code indicating an error with the load process. **/
  public static final int ERROR_LOAD = 603;

  /** A status code indicating an error with the load process. **/
  public static final int ERROR_LOAD_MISSING = 604;

  /** A status code indicating an incomplete load process. **/
  public static final int ERROR_LOAD_INCOMPLETE = 605;

  /**
   * A status code indicating the apply process is active.
   */
  public static final int ACTIVE_APPLY = 701;

  /**
   * Apply has extra committed variants, so its codes run 701 to 705. They do not follow the x01
   * active, x02 done, x03 error pattern of the other phases.
   */
  public static final int ACTIVE_APPLY_COMMITTED = 702;
  
  public static final int DONE_APPLY = 703;

  public static final int ERROR_APPLY = 704;

  /** Like ERROR_APPLY, except that the apply targets are committed. **/
  public static final int ERROR_APPLY_COMMITTED = 705;

  /** A status code indicating the activate process is active. **/
  public static final int ACTIVE_ACTIVATE = 801;

  /**
   * A status code indicating that the datastores have been switched, but
   * the agent's current SwitchManager's state has not yet been reset.
   */
  public static final int ACTIVE_ACTIVATE_SWITCH_PREPARED = 802;

  /** A status code indicating the activate process is done. **/
  public static final int DONE_ACTIVATE = 803;

  /** A status code indicating an error with the activate process. **/
  public static final int ERROR_ACTIVATE = 804;

  /** A status code indicating the stop process is active. **/
  public static final int ACTIVE_STOP = 901;

  /** A status code indicating the stop process is done. **/
  public static final int DONE_STOP = 902;

  /** A status code indicating an error with the stop process. **/
  public static final int ERROR_STOP = 903;

  /** A status code indicating the cancel process is active. **/
  public static final int ACTIVE_CANCEL = 1201;

  /** A status code indicating the cancel process is done. **/
  public static final int DONE_CANCEL = 1202;

  /** A status code indicating an error with the cancel process. **/
  public static final int ERROR_CANCEL = 1203;

  /** A status code indicating the rollback process is active. **/
  public static final int ACTIVE_ROLLBACK = 1301;

  /** A status code indicating the rollback process is done. **/
  public static final int DONE_ROLLBACK = 1302;

  /** A status code indicating an error with the rollback process. **/
  public static final int ERROR_ROLLBACK = 1303;

  /**
   * Status used by outside operations that need to set states of their own
   * on a deployment agent.
   */
  public static final int SET_AGENT_STATUS = 1001;
  
  /**
   * Status used by outside operations that need to set states of their own
   * on a cluster of deployment agents.
   */
  public static final int SET_CLUSTER_DESTINATIONS = 1002;
  
  /**
   * Status indicating the agent is in process of switching its live
   * and idles datastores.
   */
  public static final int SWITCH_DATASTORES = 1003;
  
    
  public static final int ERROR_SWITCH = 1101;

  /**
   * Marker for the first apply stage.
   */
  public static final int FIRST_APPLY_STAGE = 10;
  
  /**
   * Marker for the second apply stage.
   */
  public static final int SECOND_APPLY_STAGE = 20;
  
  /**
   * This status indicates the CheckSum operation is active.
   */
  public static final int VERIFY_FILE = 1401;
  
  /**
   * This status indicates the CheckSum operation succeeded.
   */
  public static final int VERIFY_FILE_SUCCESS = 1403;
  
  /**
   * This status indicates an error with the CheckSum operation.
   */
  public static final int VERIFY_FILE_ERROR = 1402;

  //-----------------------------------
  // Instance fields

  transient DeploymentEventSender mEventSender;
  /**
   * Transient fields, including mEventSender above, are not stored in the status file. read()
   * restores them from its arguments, and clone() clears them.
   */
  transient File mFileDirectory;
  transient ApplicationLogging mLog;
  transient File mStatusFile;

  /**
   * This flag is serialized with the rest of the state. setState sets it, and write() clears it
   * when it fires the event.
   */
  boolean mStateChanged;
  ClusterStatus mClusterStatus;
  String mLastDeployedClusterID;
  String mTarget;
  boolean mSwitchable;
  String[] mSwitchablePaths;
  String[] mLiveDatastores;
  int mState;
  long mStateTimestamp;
  int mPreviousState;
  Map mAssetDestinations;

  Collection mFailureMessages;
  Collection mAutoRollbackFailureMessages;

  //-----------------------------------

  String mErrorMsgResourceKey;
  Object[] mErrorMsgResourceArguments;
  Throwable  mErrorCausedByException;

  //-----------------------------------
  // Constructors

  Status(int pState) {
    // Only this constructor stamps the time. The others leave mState and mStateTimestamp at 0
    // until setState runs, so getStateTimestampAsDate returns null and stateToString reports an
    // unknown code.
    mState = pState;
    mStateTimestamp = System.currentTimeMillis();
  }

  /**
   * With no file directory, write() can fire events but never stores a file.
   */
  Status(DeploymentEventSender pEventSender) {
    mEventSender = pEventSender;
  }

  Status(DeploymentEventSender pEventSender,
	 File pFileDirectory,
	 ApplicationLogging pLog) {
    // With a directory set, every write() creates a new status file in it.
    mEventSender = pEventSender;
    mFileDirectory = pFileDirectory;
    mLog = pLog;
  }

  //-----------------------------------
  // Helper management methods

  public void setClusterStatus(ClusterStatus pClusterStatus) {
    mClusterStatus = pClusterStatus;

  }

  public ClusterStatus getClusterStatus() {
    return mClusterStatus;
  }

  

  /**
   * @param pLastDeployedClusterID lastDeployedClusterID
   */
  public void setLastDeployedClusterID(String pLastDeployedClusterID) {
    mLastDeployedClusterID = pLastDeployedClusterID;
  }

  /**
   * @return lastDeployedClusterID
   */
  public String getLastDeployedClusterID() {
    return mLastDeployedClusterID;
  }

/**
   * @param pTarget target
   */
  public void setTarget(String pTarget) {
    mTarget = pTarget;
  }

  /**
   * @return target
   */
  public String getTarget() {
    return mTarget;
  }

  /**
   * Set flag indicating if the target is switchable.
   * @param pSwitchable target switchability flag
   */
  public void setSwitchable(boolean pSwitchable) {
    mSwitchable = pSwitchable;
  }

  /**
   * @return true if target is switchable
   */
  public boolean isSwitchable() {
    return mSwitchable;
  }

  /**
   * Set vfs paths associated with the target.
   * @param pSwitchablePaths vfs paths
   */
  public void setSwitchablePaths(String[] pSwitchablePaths) {
    mSwitchablePaths = pSwitchablePaths;
  }

  /**
   * @return vfs paths
   */
  public String[] getSwitchablePaths() {
    return mSwitchablePaths;
  }

  /**
   * Set live datastores are associated with the target
   * @param pLiveDatastores live datastores
   */
  public void setLiveDatastores(String[] pLiveDatastores) {
    mLiveDatastores = pLiveDatastores;
  }

  /**
   * @return array containing names of live datastores
   */
  public String[] getLiveDatastores() {
    return mLiveDatastores;
  }

  /**
   * @param pState target state code
   */
  public void setState(int pState) {
    // Setting the current state again does nothing. The previous state, timestamp and error
    // details stay as they are, and no event is queued.
    if (pState == mState) {
      return;
    }
    //-----------------------------------
    // If logging at the debug level, report state migration.
    if (mLog != null && mLog.isLoggingDebug()) {
      mLog.logDebug
        ("state changing : " +
         "new = " + stateToString(pState) + " : " +
         "current = " + stateToString(mState) + " : " +
         "previous = " + stateToString(mPreviousState));
    }
    //-----------------------------------
    mPreviousState = mState;
    // mPreviousState must be taken before this assignment, because toDeploymentEvent reports it as
    // the old state.
    mState = pState;
    // write() picks this up, fires one DeploymentEvent and clears the flag.
    mStateChanged = true;
    mStateTimestamp = System.currentTimeMillis();
    // Clear error details left from the previous state.
    mErrorMsgResourceKey = null;
    mErrorMsgResourceArguments = null;
    mErrorCausedByException = null;
  }

  /**
   * @return target state code
   */
  public int getState() {
    return mState;
  }

  /**
   * @return target state as a string
   */
  public String getStateString() {
    return stateToString(getState());
  }  
  
  /**
   * @return target state as a string
   * @param pLocale to find the text out
   */
  public String getUserStateString(Locale pLocale) {
	  return stateToString(getState(), pLocale);
  }  
  
  /**
   * @return target state as a string for the users locale
   */
  public String getUserStateString() {
	  Locale locale = ServletUtil.getUserLocale();
	  
	  return getUserStateString(locale);
  }  

  /**
   * @return inst. when the last state change occurred
   */
  public long getStateTimestamp() {
    return mStateTimestamp;
  }

  /**
   * @return date representation of mStateTimestamp
   */
  public Date getStateTimestampAsDate() {
    // Only 0 counts as unset here.
    if (mStateTimestamp != 0L) {
      return new Date(mStateTimestamp);
    }
    return null;
  }

  /**
   * @return preceeding target state code
   */
  public int getPreviousState() {
    return mPreviousState;
  }

  /**
   * @param pDestinations asset name to destination mapping.
   */
  public void setAssetDestinations(Map pDestinations) {
    mAssetDestinations = pDestinations;
  }

  /**
   * @return asset name to destination mapping.
   */
  public Map getAssetDestinations() {
    return mAssetDestinations;
  }
  
  public Collection getFailureMessages() {
    return mFailureMessages;
  }

  public void setFailureMessages(Collection pFailureMessages) {
    mFailureMessages = pFailureMessages;
  }
  
  public Collection getAutoRollbackFailureMessages() {
    return mAutoRollbackFailureMessages;
  }

  public void setAutoRollbackFailureMessages(Collection pFailureMessages) {
    mAutoRollbackFailureMessages = pFailureMessages;
  }
  

  public void addFailureMessage(boolean pIsRollback, String pMessage, String pStackTrace, Date pFailureTime, String pSeverity, String pAction, String pItemDesc, String pItemId, String pFilePath, String pFileId) {
    
    FailureMessage newMessage = new FailureMessage(pMessage, pStackTrace, pFailureTime, pSeverity, pAction, pItemDesc, pItemId, pFilePath, pFileId);
    // A message goes to the rollback list when pIsRollback is set and to the regular list
    // otherwise. Each list is created on first use. A message equal to one already held is
    // dropped; equality covers every field, stack trace included, and is compared through
    // toString.
    if(pIsRollback) {
      if(mAutoRollbackFailureMessages==null) 
        mAutoRollbackFailureMessages = new ArrayList();
      if(!mAutoRollbackFailureMessages.contains(newMessage)) 
        mAutoRollbackFailureMessages.add(newMessage);
    } else {
      if(mFailureMessages==null) 
        mFailureMessages = new ArrayList();
      if(!mFailureMessages.contains(newMessage)) 
        mFailureMessages.add(newMessage);
    }
  }
  

  /**
   * @return the error message formatted with its substitution args, or
   * null if no error message resource key is set
   */
  public String getErrorMessage() {
    if (mErrorMsgResourceKey != null) {
      String msg = ResourceUtil.getStringResource(mErrorMsgResourceKey);
      return ResourceUtil.format(msg, mErrorMsgResourceArguments);
    }
    return null;
  }
  
  /**
   * @param pLocale to find the error message out
   * @return the localized error message formatted with its substitution
   * args, or null if no error message resource key is set
   */
  public String getErrorMessage(Locale pLocale) {
	// A null locale falls back to the non-localized lookup.
	if (pLocale == null) {
		return getErrorMessage();
	}
		
    if (mErrorMsgResourceKey != null) {
      ResourceBundle bundle = ResourceUtils.getBundle("atg.deployment.common.Resources", pLocale);

      return ResourceUtils.getMsgResource(mErrorMsgResourceKey, "atg.deployment.common.Resources", bundle, mErrorMsgResourceArguments);
    }
    return null;
  }  

  public void setErrorMsgResourceKey(String pErrorMsgResourceKey) {
    mErrorMsgResourceKey = pErrorMsgResourceKey;
  }

  public String getErrorMsgResourceKey() {
    return mErrorMsgResourceKey;
  }

  public void setErrorMsgResourceArguments(Object[] pErrorMsgResourceArguments) {
    mErrorMsgResourceArguments = pErrorMsgResourceArguments;
  }

  /**
   * These convenience forms wrap one to five values in an array and replace any earlier arguments.
   */
  public void setErrorMsgResourceArguments(Object pArg1) {
    Object[] args = new Object[1];
    args[0] = pArg1;
    setErrorMsgResourceArguments(args);
  }

  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2) {
    Object[] args = new Object[2];
    args[0] = pArg1;
    args[1] = pArg2;
    setErrorMsgResourceArguments(args);
  }

  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2,
					   Object pArg3) {
    Object[] args = new Object[3];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    setErrorMsgResourceArguments(args);
  }

  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2,
					   Object pArg3, Object pArg4) {
    Object[] args = new Object[4];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    args[3] = pArg4;
    setErrorMsgResourceArguments(args);
  }

  public void setErrorMsgResourceArguments(Object pArg1, Object pArg2,
					   Object pArg3, Object pArg4,
					   Object pArg5) {
    Object[] args = new Object[5];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    args[3] = pArg4;
    args[4] = pArg5;
    setErrorMsgResourceArguments(args);
  }

  public Object[] getErrorMsgResourceArguments() {
    return mErrorMsgResourceArguments;
  }


  public void setErrorCausedByException(Throwable pErrorCausedByException) {
    mErrorCausedByException = pErrorCausedByException;
  }

  public Throwable getErrorCausedByException() {
    return mErrorCausedByException;
  }

  boolean mUseAgentErrorMsgResourceKey = false;
  
  public void setUseAgentErrorMsgResourceKey(boolean pUseAgentErrorMsgResourceKey) {
    mUseAgentErrorMsgResourceKey = pUseAgentErrorMsgResourceKey;
  }
  
  /**
   * Returns the value of the UseAgentErrorMsgResourceKey flag.
   * @see #setUseAgentErrorMsgResourceKey(boolean)
   */
  public boolean getUseAgentErrorMsgResourceKey() {
    return mUseAgentErrorMsgResourceKey;
  }
  
  //-----------------------------------
  // Dynamic status helper methods

  Map mAffectedItemTypes = new Hashtable();
  
  public void setAffectedItemTypes(Map pAffectedItemTypes) {    
    mAffectedItemTypes=pAffectedItemTypes;
  }
  
  public Map getAffectedItemTypes() {
    return mAffectedItemTypes;
  }

  /**
   * Method adds an item type to the affected items map.
   * 
   * @param pRepository ID of the repository on source agent
   * @param pItemType name of the item type
   **/
  public void addAffectedItemType(String pRepository, String pItemType){    
    // With the default Hashtable, a null repository ID throws NullPointerException. The file is
    // rewritten only when a new repository or a new item type arrives, so repeated calls write
    // nothing.
    if (mAffectedItemTypes.containsKey(pRepository)){        
      // Values are expected to be Sets. A map supplied through setAffectedItemTypes with other
      // value types fails here with ClassCastException.
      Set itemTypes = (Set)mAffectedItemTypes.get(pRepository);
      if(!itemTypes.contains(pItemType)) {
        itemTypes.add(pItemType);
        update();
      }
    }else{        
      HashSet itemTypes = new HashSet();
      itemTypes.add(pItemType);
      mAffectedItemTypes.put(pRepository, itemTypes);
      update();
    }           
  }
  
  /**
   * Removes the repository from the affected items map.
   * @param pRepository - the repository id
   */
  public void removeAffectedItemTypes(String pRepository) {
    // The file is rewritten only when something was actually removed.
    if(mAffectedItemTypes.containsKey(pRepository)) {
      mAffectedItemTypes.remove(pRepository);
      update();
    }
  }  

  //-----------------------------------
  // Dynamic deployment status fields.

  Set mAffectedRepositories = new HashSet();

  String mDeploymentID;
  long mDeploymentBeginTimestampInternal;
  long mDeploymentBeginTimestamp;
  long mDeploymentLastBeginTimestamp;
  long mDeploymentLastExecutionTime;
  long mDeploymentTotalExecutionTime;
  int mDeploymentType;
  boolean mAbsoluteFullDeployment;
  int mDeploymentMode;
  boolean mDeploymentRevert;
  boolean mDeploymentInitial;
  boolean mDeploymentStandard;
  boolean mDeploymentBack;
  boolean mDeploymentOneOff;
  String mDeploymentServer;
  String mDeploymentCreateInitiator;
  String mDeploymentStopInitiator;
  String mDeploymentDeleteInitiator;
  String mDeploymentAgentInitialLiveDataStore;
  String mDeploymentManifestID;
  boolean mDeploymentCommitted;
  boolean mDeploymentSwitched;

  public void setAffectedRepositories(Set pAffectedRepositories) {    
    mAffectedRepositories=pAffectedRepositories;
  }
  
  public Set getAffectedRepositories() {
    return mAffectedRepositories; 
  }
  
  /**
   * Method adds an repository to the affected repositories set.
   * 
   * @param pAffectedRepository ID of the repository
   **/
  public void addAffectedRepository(String pAffectedRepository){            
    // This does not call update(). The change reaches the file and the events on the next write.
    mAffectedRepositories.add(pAffectedRepository);
  }
  

  public void removeAffectedRepository(String pAffectedRepository){            
    mAffectedRepositories.remove(pAffectedRepository);
  }


  /**
   * @param pDeploymentID deploymentID
   */
  public void setDeploymentID(String pDeploymentID) {
    mDeploymentID = pDeploymentID;
  }

  /**
   * @return deploymentID
   */
  public String getDeploymentID() {
    return mDeploymentID;
  }

  public long getDeploymentBeginTimestampInternal() {
    return mDeploymentBeginTimestampInternal;
  }

  /**
   * @param pDeploymentBeginTimestamp inst. when the deployment began
   */
  public void setDeploymentBeginTimestamp(long pDeploymentBeginTimestamp) {
    // Also records this JVM's clock at the moment of the call. deploymentReset sets the internal
    // value back to -1 along with the others.
    mDeploymentBeginTimestamp = pDeploymentBeginTimestamp;
    mDeploymentBeginTimestampInternal = System.currentTimeMillis();
  }

  /**
   * @return inst. when the deployment began
   */
  public long getDeploymentBeginTimestamp() {
    return mDeploymentBeginTimestamp;
  }

  /**
   * @return date representation of mDeploymentBeginTimestamp
   */
  public Date getDeploymentBeginTimestampAsDate() {
    // The check is > 0 because deploymentReset uses -1 and a fresh instance holds 0. Both cases
    // give null.
    if (mDeploymentBeginTimestamp > 0L) {
      return new Date(mDeploymentBeginTimestamp);
    }
    return null;
  }

  /**
   * @param pDeploymentLastBeginTimestamp inst. when the deployment last began
   */
  public void setDeploymentLastBeginTimestamp
    (long pDeploymentLastBeginTimestamp) {
    mDeploymentLastBeginTimestamp = pDeploymentLastBeginTimestamp;
  }

  /**
   * @return inst. when the deployment last began
   */
  public long getDeploymentLastBeginTimestamp() {
    return mDeploymentLastBeginTimestamp;
  }

  /**
   * @return date representation of mDeploymentLastBeginTimestamp
   */
  public Date getDeploymentLastBeginTimestampAsDate() {
    if (mDeploymentLastBeginTimestamp > 0L) {
      return new Date(mDeploymentLastBeginTimestamp);
    }
    return null;
  }

  /**
   * @param pDeploymentLastExecutionTime last duration of deployment
   */
  public void setDeploymentLastExecutionTime
    (long pDeploymentLastExecutionTime) {
    mDeploymentLastExecutionTime = pDeploymentLastExecutionTime;
  }

  /**
   * @return last duration of deployment
   */
  public long getDeploymentLastExecutionTime() {
    return mDeploymentLastExecutionTime;
  }

  /**
   * @param pDeploymentTotalExecutionTime total duration of deployment
   */
  public void setDeploymentTotalExecutionTime
    (long pDeploymentTotalExecutionTime) {
    mDeploymentTotalExecutionTime = pDeploymentTotalExecutionTime;
  }

  /**
   * @return total duration of deployment
   */
  public long getDeploymentTotalExecutionTime() {
    return mDeploymentTotalExecutionTime;
  }

  /**
   * @param pDeploymentType deploymentType
   */
  public void setDeploymentType(int pDeploymentType) {
    mDeploymentType = pDeploymentType;
  }

  /**
   * @return deploymentType
   */
  public int getDeploymentType() {
    return mDeploymentType;
  }

  /**
   * 1 and 2 are the only type values tested. After deploymentReset the type is -1, and neither
   * isDeploymentFull nor isDeploymentIncremental holds.
   */
  public boolean isDeploymentFull() {
    // 1 is the full deployment type
    return mDeploymentType == 1;
  }
  
  public void setAbsoluteFullDeployment(boolean pAbsoluteFullDeployment) {
	    mAbsoluteFullDeployment = pAbsoluteFullDeployment;
  }
	  
   
  /**
   * @return true if this is an absolute full deployment
   */
  public boolean isAbsoluteFullDeployment() {
 	  return mAbsoluteFullDeployment;
  }


  public boolean isDeploymentIncremental() {
    // 2 is the incremental deployment type
    return mDeploymentType == 2;
  }

  /**
   * @param pDeploymentMode deploymentMode
   */
  public void setDeploymentMode(int pDeploymentMode) {
    mDeploymentMode = pDeploymentMode;
  }

  /**
   * @return deploymentMode
   */
  public int getDeploymentMode() {
    return mDeploymentMode;
  }

  /**
   * @param pDeploymentRevert deploymentRevert
   */
  public void setDeploymentRevert(boolean pDeploymentRevert) {
    mDeploymentRevert = pDeploymentRevert;
  }

  /**
   * @return deploymentRevert
   */
  public boolean isDeploymentRevert() {
    return mDeploymentRevert;
  }

  /**
   * @param pDeploymentInitial deploymentInitial
   */
  public void setDeploymentInitial(boolean pDeploymentInitial) {
    mDeploymentInitial = pDeploymentInitial;
  }

  /**
   * @return deploymentInitial
   */
  public boolean isDeploymentInitial() {
    return mDeploymentInitial;
  }
  
  /**
   * @param pDeploymentStandard deploymentStandard
   */
  public void setDeploymentStandard(boolean pDeploymentStandard) {
    mDeploymentStandard = pDeploymentStandard;
  }

  /**
   * @return deploymentStandard
   */
  public boolean isDeploymentStandard() {
    return mDeploymentStandard;
  }

  /**
   * @param pDeploymentBack deploymentBack
   */
  public void setDeploymentBack(boolean pDeploymentBack) {
    mDeploymentBack = pDeploymentBack;
  }

  /**
   * @return deploymentBack
   */
  public boolean isDeploymentBack() {
    return mDeploymentBack;
  }
  
  /**
   * @param pDeploymentOneOff deploymentOneOff
   */
  public void setDeploymentOneOff(boolean pDeploymentOneOff) {
    mDeploymentOneOff = pDeploymentOneOff;
  }

  /**
   * @return deploymentOneOff
   */
  public boolean isDeploymentOneOff() {
    return mDeploymentOneOff;
  }

  /**
   * @param pDeploymentServer deploymentServer
   */
  public void setDeploymentServer(String pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }

  /**
   * @return deploymentServer
   */
  public String getDeploymentServer() {
    return mDeploymentServer;
  }

  /**
   * @param pDeploymentCreateInitiator deploymentCreateInitiator
   */
  public void setDeploymentCreateInitiator(String pDeploymentCreateInitiator) {
    mDeploymentCreateInitiator = pDeploymentCreateInitiator;
  }

  /**
   * @return deploymentCreateInitiator
   */
  public String getDeploymentCreateInitiator() {
    return mDeploymentCreateInitiator;
  }

  /**
   * @param pDeploymentStopInitiator deploymentStopInitiator
   */
  public void setDeploymentStopInitiator(String pDeploymentStopInitiator) {
    mDeploymentStopInitiator = pDeploymentStopInitiator;
  }

  /**
   * @return deploymentStopInitiator
   */
  public String getDeploymentStopInitiator() {
    return mDeploymentStopInitiator;
  }

  /**
   * @param pDeploymentDeleteInitiator deploymentDeleteInitiator
   */
  public void setDeploymentDeleteInitiator(String pDeploymentDeleteInitiator) {
    mDeploymentDeleteInitiator = pDeploymentDeleteInitiator;
  }

  /**
   * @return deploymentDeleteInitiator
   */
  public String getDeploymentDeleteInitiator() {
    return mDeploymentDeleteInitiator;
  }
  
  /**
   * @param pDeploymentAgentInitialLiveDataStore deploymentAgentInitialLiveDataStore
   */
  public void setDeploymentAgentInitialLiveDataStore(String pDeploymentAgentInitialLiveDataStore) {
    mDeploymentAgentInitialLiveDataStore = pDeploymentAgentInitialLiveDataStore;
  }

  /**
   * @return deploymentAgentInitialLiveDataStore
   */
  public String getDeploymentAgentInitialLiveDataStore() {
    return mDeploymentAgentInitialLiveDataStore;
  }
  

  /**
   * @param pDeploymentManifestID deploymentManifestID
   */
  public void setDeploymentManifestID(String pDeploymentManifestID) {
    mDeploymentManifestID = pDeploymentManifestID;
  }

  /**
   * @return deploymentManifestID
   */
  public String getDeploymentManifestID() {
    return mDeploymentManifestID;
  }

  /**
   * @param pDeploymentCommitted deploymentCommitted
   */
  public void setDeploymentCommitted(boolean pDeploymentCommitted) {
    mDeploymentCommitted = pDeploymentCommitted;
  }

  /**
   * @return deploymentCommitted
   */
  public boolean isDeploymentCommitted() {
    return mDeploymentCommitted;
  }

  /**
   * @param pDeploymentSwitched deploymentSwitched
   */
  public void setDeploymentSwitched(boolean pDeploymentSwitched) {
    mDeploymentSwitched = pDeploymentSwitched;
  }

  /**
   * @return deploymentSwitched
   */
  public boolean isDeploymentSwitched() {
    return mDeploymentSwitched;
  }
  
  boolean mDeploymentTargetSwitched = false;
  boolean mDeploymentRollback;
  String mDeploymentRollbackInitiator;
  String mDeploymentRollbackManifestID;  
  
  public void setDeploymentTargetSwitched(boolean pDeploymentTargetSwitched) {
    mDeploymentTargetSwitched = pDeploymentTargetSwitched;
  }

  /**
   * This is different from mDeploymentSwitched. This flag only
   * signifies whether the target has actually switched its datastores yet.
   *
   */
  public boolean isDeploymentTargetSwitched() {
    return mDeploymentTargetSwitched;
  }
  
  public void setDeploymentRollback(boolean pDeploymentRollback) {
    mDeploymentRollback = pDeploymentRollback;
  }

  /**
   * @return deploymentRollback
   */
  public boolean isDeploymentRollback() {
    return mDeploymentRollback;
  }

  /**
   * @param pDeploymentRollbackInitiator deploymentRollbackInitiator
   */
  public void setDeploymentRollbackInitiator(String pDeploymentRollbackInitiator) {
    mDeploymentRollbackInitiator = pDeploymentRollbackInitiator;
  }

  /**
   * @return deploymentRollbackInitiator
   */
  public String getDeploymentRollbackInitiator() {
    return mDeploymentRollbackInitiator;
  }
  
  /**
   * @param pDeploymentRollbackManifestID deploymentRollbackManifestID
   */
  public void setDeploymentRollbackManifestID(String pDeploymentRollbackManifestID) {
    mDeploymentRollbackManifestID = pDeploymentRollbackManifestID;
  }

  /**
   * @return deploymentRollbackManifestID
   */
  public String getDeploymentRollbackManifestID() {
    return mDeploymentRollbackManifestID;
  }
  
  boolean mDeploymentFirstPass = true;
  
  /**
   * @param pDeploymentFirstPass deploymentFirstPass
   */
  public void setDeploymentFirstPass(boolean pDeploymentFirstPass) {
    mDeploymentFirstPass = pDeploymentFirstPass;
  }

  /**
   * @return true if the deployment is on its first pass
   */
  public boolean isDeploymentFirstPass() {
    return mDeploymentFirstPass;
  }

  int mDeploymentAgentLocalPort;
  
  public void setDeploymentAgentLocalPort (int pDeploymentAgentLocalPort) {
    mDeploymentAgentLocalPort = pDeploymentAgentLocalPort;
  }
  
  public int getDeploymentAgentLocalPort () {
    return mDeploymentAgentLocalPort;
  }
  
  Collection mDeploymentAgentSwitchableVFS=new ArrayList(); 
  
  /**
   * Adds a switchable VFS of the agent involved in deployment.
   * @param pSwitchableVFS switchable VFS
   */
  public void addDeploymentAgentSwitchableVFS (String pSwitchableVFS) {
    mDeploymentAgentSwitchableVFS.add(pSwitchableVFS);
  }  
  
  /**
   *
   * @return Collection of Strings representing the switchable VFSs of the agent names
   *         involved in deployment.
   */
  public Collection getDeploymentAgentSwitchableVFS() {
    return mDeploymentAgentSwitchableVFS;
  } 
  
  public void setDeploymentAgentSwitchableVFS(Collection pSwitchableVFSs) {
    mDeploymentAgentSwitchableVFS = pSwitchableVFSs;
  }
  
  int mDeploymentStrictFileOps = 0;
  public int getDeploymentStrictFileOps() {
	  return mDeploymentStrictFileOps;
  }
  public void setDeploymentStrictFileOps(int pDeploymentStrictFileOps) {
	  mDeploymentStrictFileOps = pDeploymentStrictFileOps;
  }
  
  int mDeploymentStrictRepoOps = 0;
  public int getDeploymentStrictRepoOps() {
	  return mDeploymentStrictRepoOps;
  }
  public void setDeploymentStrictRepoOps(int pDeploymentStrictRepoOps) {
	  mDeploymentStrictRepoOps = pDeploymentStrictRepoOps;
  }
  
  boolean mDeploymentAutoRollback = false;
  public boolean isDeploymentAutoRollback () {
	  return mDeploymentAutoRollback;
  }
  public void setDeploymentAutoRollback (boolean pDeploymentAutoRollback) {
	  mDeploymentAutoRollback = pDeploymentAutoRollback;
  }
  
  public String mDeploymentServerInitialLiveDataStore;

  public String getDeploymentServerInitialLiveDataStore() {
    return mDeploymentServerInitialLiveDataStore;
  }

  public void setDeploymentServerInitialLiveDataStore(String pDeploymentServerInitialLiveDataStore) {
    mDeploymentServerInitialLiveDataStore = pDeploymentServerInitialLiveDataStore;
  }
  
  int mLastCompletedStage = 0;
  public int getLastCompletedStage () {
	  return mLastCompletedStage;
  }
  public void setLastCompletedStage (int pLastCompletedStage) {
	  mLastCompletedStage = pLastCompletedStage;
  }

  
  
  String mTargetSnapshotID=null;
  
  public String getTargetSnapshotID() {
    return mTargetSnapshotID; 
  }
  
  public void setTargetSnapshotID(String pTargetSnapshotID) {
    mTargetSnapshotID= pTargetSnapshotID ;
  }

  

  /**
   * @return deploymentToSnapshot
   */
  public String getDeploymentToSnapshot() {
    if(mClusterStatus!=null) {
      return mClusterStatus.mDeploymentToSnapshot;
    }else{
      return null;
    }
  }

  /**
   * @return deploymentFromSnapshot
   */
  public String getDeploymentFromSnapshot() {
    if(mClusterStatus!=null) {
      return mClusterStatus.mDeploymentFromSnapshot;
    }else{
      return null;
    }
  }

  /**
   * @return deploymentProjectIDs
   */
  public String[] getDeploymentProjectIDs() {
    if(mClusterStatus!=null) {
      return mClusterStatus.mDeploymentProjectIDs;
    }else{
      return null;
    }
  }
  
  /**
   * @return prerequisite deployment project IDs
   */
  public String[] getPrerequisiteDeploymentProjectIDs() {
    if(mClusterStatus!=null) {
      return mClusterStatus.mPrerequisiteDeploymentProjectIDs;
    }else{
      return null;
    }
  }

  
  /**
   * @return Snapshot ID of last completed deployment.
   */
  public String getDeployedSnapshot() {
    if(mClusterStatus!=null) {
      return mClusterStatus.getDeployedSnapshot();
    }else{
      return null;
    }
  }

  /**
   * @return Timestamp of last deployed snapshot.
   */
  public long getDeployedSnapshotTimestamp() {
    if(mClusterStatus!=null) {
      return mClusterStatus.getDeployedSnapshotTimestamp();
    }else{
      return 0L;
    }
  }

  //-----------------------------------
  // General helper methods.

  /**
   * @return true if current state is an error state
   */
  public boolean isStateError() {
    // Classification goes by the name prefix from stateToString, not by numeric range. A code with
    // no case there yields "UNKNOWN CODE : n" and counts as neither error, active nor done.
    return getStateString().startsWith("ERROR");
  }

  /**
   * @return true if current state is an active state
   */
  public boolean isStateActive() {
    return getStateString().startsWith("ACTIVE");
  }

  /**
   * @return true if current state is a done state
   */
  public boolean isStateDone() {
    // DEPLOYMENT_COMPLETE is a completion state whose name lacks the DONE prefix, so it is checked
    // by code.
    if (getStateString().startsWith("DONE") ||
        getState() == DEPLOYMENT_COMPLETE) {
      return true;
    }
    return false;
  }

  /**
   * @return true if current state can be interrupted
   */
  public boolean isStateInterruptable() {
    // Every state not listed here counts as interruptable, including waiting states and unknown
    // codes.
    if (isStateError() ||
        getState() == IDLE ||
        getState() == DONE_ACTIVATE ||
        getState() == DEPLOYMENT_COMPLETE ||
        getState() == DEPLOYMENT_DELETED ||
        getState() == ACTIVE_STOP ||
        getState() == DONE_STOP) {
      return false;
    }
    return true;
  }

  /**
   * @return human readable representation of instance
   */
  public String toString() {
    return
      ((mStatusFile == null) ? "" :
       " file = " + mStatusFile.getAbsolutePath() + " : ") +
      "target = " + getTarget() + " : " +
      "deployedSnapshot = " + this.getDeployedSnapshot() + " : " +
      "deployedSnapshotTimestamp = " + this.getDeployedSnapshotTimestamp() + " : " +
      "state = " + getState() + " : " +
      "stateString = " + getStateString() + " : " +
      "stateTimestamp = " + getStateTimestamp() + " : " +
      "previousState = " + getPreviousState() + " : " +
      "errorMessage = " + getErrorMessage() + " : " +
      "deploymentID = " + getDeploymentID() + " : " +
      "deploymentBeginTimestamp = " + getDeploymentBeginTimestamp() + " : " +
      "deploymentLastBeginTimestamp = " + getDeploymentLastBeginTimestamp() + " : " +
      "deploymentLastExecutionTime = " + getDeploymentLastExecutionTime() + " : " +
      "deploymentTotalExecutionTime = " + getDeploymentTotalExecutionTime() + " : " +
      "deploymentProjectIDs = " + getDeploymentProjectIDs() + " : " +
      "deploymentToSnapshot = " + getDeploymentToSnapshot() + " : " +
      "deploymentFromSnapshot = " + getDeploymentFromSnapshot() + " : " +
      "deploymentType = " + getDeploymentType() + " : " +
      "deploymentMode = " + getDeploymentMode() + " : " +
      "deploymentRevert = " + isDeploymentRevert() + " : " +
      "deploymentServer = " + getDeploymentServer() + " : " +
      "deploymentCreateInitiator = " + getDeploymentCreateInitiator() + " : " +
      "deploymentStopInitiator = " + getDeploymentStopInitiator() + " : " +
      "deploymentDeleteInitiator = " + getDeploymentDeleteInitiator() + " : " +
      "deploymentManifestID = " + getDeploymentManifestID() + " : " +
      "deploymentCommitted = " + isDeploymentCommitted() + " : " +
      "deploymentSwitched = " + isDeploymentSwitched() + " : " +
      "deploymentRollback = " + isDeploymentRollback() + " : " +
      "deploymentRollbackInitiator = " + getDeploymentRollbackInitiator() + " : " +
      "deploymentRollbackManifestID = " + getDeploymentRollbackManifestID();
  }

  public static String stateToString(int pStateCode) {
    // The names returned here drive isStateError, isStateActive and isStateDone. Changing a name's
    // prefix changes how that state is classified.
    switch (pStateCode) {
    case  IDLE: return "IDLE";
    case  DEPLOYMENT_COMPLETE: return "DEPLOYMENT_COMPLETE";
    case  ERROR: return "ERROR";
    case  ERROR_TRANSPORT: return "ERROR_TRANSPORT";
    case  ERROR_TRANSPORT_UNINSTANTIATED: return "ERROR_TRANSPORT_UNINSTANTIATED";
    case  ERROR_EVENT_INTERRUPT: return "ERROR_EVENT_INTERRUPT";
    case  DEPLOYMENT_DELETED: return "DEPLOYMENT_DELETED";
    case  SNAPSHOT_INITIALIZE: return "SNAPSHOT_INITIALIZE";
    case  MANIFEST_DELETE: return "MANIFEST_DELETE";
    case  WAITING_QUEUED: return "WAITING_QUEUED";
    case  WAITING_SCHEDULED: return "WAITING_SCHEDULED";
    case  ACTIVE_LOCK: return "ACTIVE_LOCK";
    case  DONE_LOCK: return "DONE_LOCK";
    case  ERROR_LOCK: return "ERROR_LOCK";
    case  ACTIVE_PREPARE: return "ACTIVE_PREPARE";
    case  DONE_PREPARE: return "DONE_PREPARE";
    case  ERROR_PREPARE: return "ERROR_PREPARE";
    case  ACTIVE_CREATE: return "ACTIVE_CREATE";
    case  DONE_CREATE: return "DONE_CREATE";
    case  ERROR_CREATE: return "ERROR_CREATE";
    case  ACTIVE_INSTALL: return "ACTIVE_INSTALL";
    case  DONE_INSTALL: return "DONE_INSTALL";
    case  ERROR_INSTALL: return "ERROR_INSTALL";
    case  ACTIVE_LOAD: return "ACTIVE_LOAD";
    case  DONE_LOAD: return "DONE_LOAD";
    case  ERROR_LOAD: return "ERROR_LOAD";
    case  ERROR_LOAD_MISSING: return "ERROR_LOAD_MISSING";
    case  ERROR_LOAD_INCOMPLETE: return "ERROR_LOAD_INCOMPLETE";
    case  ACTIVE_APPLY: return "ACTIVE_APPLY";
    case  ACTIVE_APPLY_COMMITTED: return "ACTIVE_APPLY_COMMITTED";
    case  DONE_APPLY: return "DONE_APPLY";
    case  ERROR_APPLY: return "ERROR_APPLY";
    case  ERROR_APPLY_COMMITTED: return "ERROR_APPLY_COMMITTED";
    case  ACTIVE_ACTIVATE: return "ACTIVE_ACTIVATE";
    case  ACTIVE_ACTIVATE_SWITCH_PREPARED: return "ACTIVE_ACTIVATE_SWITCH_PREPARED";
    case  DONE_ACTIVATE: return "DONE_ACTIVATE";
    case  ERROR_ACTIVATE: return "ERROR_ACTIVATE";
    case  ACTIVE_STOP: return "ACTIVE_STOP";
    case  DONE_STOP: return "DONE_STOP";
    case  ERROR_STOP: return "ERROR_STOP";
    case  SET_AGENT_STATUS: return "SET_AGENT_STATUS";
    case  SET_CLUSTER_DESTINATIONS: return "SET_CLUSTER_DESTINATIONS";
    case  SWITCH_DATASTORES: return "SWITCH_DATASTORES";
    case  ERROR_SWITCH: return "ERROR_SWITCH";
    case  ACTIVE_CANCEL: return "ACTIVE_CANCEL";
    case  DONE_CANCEL: return "DONE_CANCEL";
    case  ERROR_CANCEL: return "ERROR_CANCEL";
    case  ACTIVE_ROLLBACK: return "ACTIVE_ROLLBACK";
    case  DONE_ROLLBACK: return "DONE_ROLLBACK";
    case  ERROR_ROLLBACK: return "ERROR_ROLLBACK";
    case  VERIFY_FILE: return "VERIFY_FILE";
    case  VERIFY_FILE_ERROR: return "VERIFY_FILE_ERROR";
    case  VERIFY_FILE_SUCCESS: return "VERIFY_FILE_SUCCESS";
    // For example, stateToString(0) gives "UNKNOWN CODE : 0", which is what a Status built without
    // a state reports.
    default: return "UNKNOWN CODE : " + pStateCode;
    }
  }
  
  public static String stateToString(int pStateCode, Locale pLocale) {
	    switch (pStateCode) {
	    case  IDLE: return ResourceUtil.getStringResource("IDLE", pLocale);
	    case  DEPLOYMENT_COMPLETE: return ResourceUtil.getStringResource("DEPLOYMENT_COMPLETE", pLocale);
	    case  ERROR: return ResourceUtil.getStringResource("ERROR", pLocale);
	    case  ERROR_TRANSPORT: return ResourceUtil.getStringResource("ERROR_TRANSPORT", pLocale);
	    case  ERROR_TRANSPORT_UNINSTANTIATED: return ResourceUtil.getStringResource("ERROR_TRANSPORT_UNINSTANTIATED", pLocale);
	    case  ERROR_EVENT_INTERRUPT: return ResourceUtil.getStringResource("ERROR_EVENT_INTERRUPT", pLocale);
	    case  DEPLOYMENT_DELETED: return ResourceUtil.getStringResource("DEPLOYMENT_DELETED", pLocale);
	    case  SNAPSHOT_INITIALIZE: return ResourceUtil.getStringResource("SNAPSHOT_INITIALIZE", pLocale);
	    case  MANIFEST_DELETE: return ResourceUtil.getStringResource("MANIFEST_DELETE", pLocale);
	    case  WAITING_QUEUED: return ResourceUtil.getStringResource("WAITING_QUEUED", pLocale);
	    case  WAITING_SCHEDULED: return ResourceUtil.getStringResource("WAITING_SCHEDULED", pLocale);
	    case  ACTIVE_LOCK: return ResourceUtil.getStringResource("ACTIVE_LOCK", pLocale);
	    case  DONE_LOCK: return ResourceUtil.getStringResource("DONE_LOCK", pLocale);
	    case  ERROR_LOCK: return ResourceUtil.getStringResource("ERROR_LOCK", pLocale);
	    case  ACTIVE_PREPARE: return ResourceUtil.getStringResource("ACTIVE_PREPARE", pLocale);
	    case  DONE_PREPARE: return ResourceUtil.getStringResource("DONE_PREPARE", pLocale);
	    case  ERROR_PREPARE: return ResourceUtil.getStringResource("ERROR_PREPARE", pLocale);
	    case  ACTIVE_CREATE: return ResourceUtil.getStringResource("ACTIVE_CREATE", pLocale);
	    case  DONE_CREATE: return ResourceUtil.getStringResource("DONE_CREATE", pLocale);
	    case  ERROR_CREATE: return ResourceUtil.getStringResource("ERROR_CREATE", pLocale);
	    case  ACTIVE_INSTALL: return ResourceUtil.getStringResource("ACTIVE_INSTALL", pLocale);
	    case  DONE_INSTALL: return ResourceUtil.getStringResource("DONE_INSTALL", pLocale);
	    case  ERROR_INSTALL: return ResourceUtil.getStringResource("ERROR_INSTALL", pLocale);
	    case  ACTIVE_LOAD: return ResourceUtil.getStringResource("ACTIVE_LOAD", pLocale);
	    case  DONE_LOAD: return ResourceUtil.getStringResource("DONE_LOAD", pLocale);
	    case  ERROR_LOAD: return ResourceUtil.getStringResource("ERROR_LOAD", pLocale);
	    case  ERROR_LOAD_MISSING: return ResourceUtil.getStringResource("ERROR_LOAD_MISSING", pLocale);
	    case  ERROR_LOAD_INCOMPLETE: return "ERROR_LOAD_INCOMPLETE";
	    case  ACTIVE_APPLY: return ResourceUtil.getStringResource("ACTIVE_APPLY", pLocale);
	    case  ACTIVE_APPLY_COMMITTED: return ResourceUtil.getStringResource("ACTIVE_APPLY_COMMITTED", pLocale);
	    case  DONE_APPLY: return ResourceUtil.getStringResource("DONE_APPLY", pLocale);
	    case  ERROR_APPLY: return ResourceUtil.getStringResource("ERROR_APPLY", pLocale);
	    case  ERROR_APPLY_COMMITTED: return ResourceUtil.getStringResource("ERROR_APPLY_COMMITTED", pLocale);
	    case  ACTIVE_ACTIVATE: return ResourceUtil.getStringResource("ACTIVE_ACTIVATE", pLocale);
	    case  ACTIVE_ACTIVATE_SWITCH_PREPARED: return ResourceUtil.getStringResource("ACTIVE_ACTIVATE_SWITCH_PREPARED", pLocale);
	    case  DONE_ACTIVATE: return ResourceUtil.getStringResource("DONE_ACTIVATE", pLocale);
	    case  ERROR_ACTIVATE: return ResourceUtil.getStringResource("ERROR_ACTIVATE", pLocale);
	    case  ACTIVE_STOP: return ResourceUtil.getStringResource("ACTIVE_STOP", pLocale);
	    case  DONE_STOP: return ResourceUtil.getStringResource("DONE_STOP", pLocale);
	    case  ERROR_STOP: return ResourceUtil.getStringResource("ERROR_STOP", pLocale);
	    case  ACTIVE_CANCEL: return ResourceUtil.getStringResource("ACTIVE_CANCEL", pLocale);
	    case  DONE_CANCEL: return ResourceUtil.getStringResource("DONE_CANCEL", pLocale);
	    case  ERROR_CANCEL: return ResourceUtil.getStringResource("ERROR_CANCEL", pLocale);
	    case  ACTIVE_ROLLBACK: return "ACTIVE_ROLLBACK";
	    case  DONE_ROLLBACK: return "DONE_ROLLBACK";
	    case  ERROR_ROLLBACK: return "ERROR_ROLLBACK";
	    case  SET_AGENT_STATUS: return "SET_AGENT_STATUS";
	    case  SET_CLUSTER_DESTINATIONS: return "SET_CLUSTER_DESTINATIONS";
	    case  SWITCH_DATASTORES: return "SWITCH_DATASTORES";
	    case  ERROR_SWITCH: return "ERROR_SWITCH";
	    case  VERIFY_FILE: return "VERIFY_FILE";
	    case  VERIFY_FILE_ERROR: return "VERIFY_FILE_ERROR";
	    case  VERIFY_FILE_SUCCESS: return "VERIFY_FILE_SUCCESS";
	    default: return "UNKNOWN CODE : " + pStateCode;
	    }
	  }

  /**
   * @param pArgs arguments;
   * 1st arg is data dir
   * 2nd arg is target name
   */
  public static void main(String[] pArgs) throws Exception {
    if (pArgs == null || pArgs.length == 0) {
      System.out.println("usage: <data dir> [target name]");
      System.out.println
        ("Supplying just 'data dir' will print all status objects found.");
      System.out.println
        ("Supplying the target name will print only status objects found for the specified target.");
      return;
    }
    // pArgs is non-empty by this point, so dirName is never null.
    String dirName = (pArgs.length > 0) ? pArgs[0] : null;
    String targetName = (pArgs.length > 1) ? pArgs[1] : null;
    System.out.println("dirName       : " + dirName);
    System.out.println("target        : " + targetName);
    System.out.println();
    if (dirName != null) {
      File dir = new File(dirName);
      // The read uses no sender and no log, so nothing fires and unreadable files are skipped
      // silently.
      Status[] ss = read(null, dir, null);
      for (int i = 0; ss != null && i < ss.length; i++) {
        Status s = ss[i];
        if (targetName == null || s.getTarget().equals(targetName)) {
          System.out.println("--------------------------------------------");
          System.out.println(s);
        }
      }
    }
  }

  protected Object clone() throws CloneNotSupportedException {
    // super.clone is shallow. The copy shares the cluster status, maps, sets, collections and
    // arrays with the original, so changes made through either one show in both.
    Status s = (Status) super.clone(); // shallow clone.
    // Set non-serializable fields to null.
    // mClusterStatus remains set.
    // mLastDeployedClusterID remains set.
    s.mEventSender = null;
    // With sender and directory null, write() on the copy neither fires events nor touches files.
    s.mFileDirectory = null;
    s.mStatusFile = null;
    s.mLog = null;
    // The apply cursor stays with the original only.
    s.mApplyCursor = null;
    return s;
  }

  /**
   * Status is Cloneable, so the catch is only a fallback. It returns a fresh ERROR status keyed
   * FAILED_STATUS_CLONE, with its other fields unset.
   */
  Status getSafeCopy() {
    try {
      return (Status) clone();
    } catch (CloneNotSupportedException cnse) {
      Status s = new Status(ERROR);
      s.setErrorMsgResourceKey("FAILED_STATUS_CLONE");
      s.setErrorCausedByException(cnse);
      return s;
    }
  }

  //-----------------------------------
  
  private ApplyCursor mApplyCursor;
  
  void setApplyCursor (ApplyCursor pApplyCursor) {
    mApplyCursor = pApplyCursor;
  }

  //-----------------------------------
  
  ApplyCursor getApplyCursor () {
    return mApplyCursor;
  }
  
  //-----------------------------------
  // Dynamic field update methods.

  boolean mInitialDeployment = false;

  void initialDeployment() {
    // Each of these flags is set once. Only the first call writes the file, and later calls do
    // nothing. Nothing in this class clears them.
    if (!mInitialDeployment) {
      mInitialDeployment = true;
      update();
    }
  }

  boolean mProjectDeploymentSnapshotsCreated = false;

  void projectDeploymentSnapshotCreated() {
    if (!mProjectDeploymentSnapshotsCreated) {
      mProjectDeploymentSnapshotsCreated = true;
      update();
    }
  }
  
  boolean mPrerequisiteSnapshotsCreated=false;

  void prerequisiteSnapshotsCreated() {
    if (!mPrerequisiteSnapshotsCreated) {
      mPrerequisiteSnapshotsCreated = true;
      update();
    }
  }

  boolean mDeploymentSnapshotsCalculated = false;

  void deploymentSnapshotsCalculated() {
    if (!mDeploymentSnapshotsCalculated) {
      mDeploymentSnapshotsCalculated = true;
      update();
    }
  }

  void deploymentCommitted() {
    if (!isDeploymentCommitted()) {
      setDeploymentCommitted(true);
      update();
    }
  }

  void deploymentSwitched() {
    if (!isDeploymentSwitched()) {
      setDeploymentSwitched(true);
      update();
    }
  }

  void deploymentReset() {
    // -1 and null mark "no deployment". Fields not listed here, such as the state, failure
    // messages, affected items and the snapshot flags, keep their values. This method does not
    // write the file.
    mDeploymentID = null;
    mDeploymentBeginTimestamp = -1L;
    mDeploymentBeginTimestampInternal = -1L;
    mDeploymentLastBeginTimestamp = -1L;
    mDeploymentLastExecutionTime = -1L;
    mDeploymentTotalExecutionTime = -1L;
    mDeploymentType = -1;
    mDeploymentMode = -1;
    mDeploymentRevert = false;
    mDeploymentServer = null;
    mDeploymentCreateInitiator = null;
    mDeploymentStopInitiator = null;
    mDeploymentDeleteInitiator = null;
    mDeploymentAgentInitialLiveDataStore = null;
    mDeploymentManifestID = null;
    mDeploymentCommitted = false;
    mDeploymentSwitched = false;
    mDeploymentRollback = false;
    mDeploymentRollbackInitiator = null;
    mDeploymentRollbackManifestID = null;
    mApplyCursor=null;
  }

  /**
   * Write instance to disk if file directory configured.
   */
  void update() {
    // Rewrites the file on every call. An event fires only if the state changed since the last
    // write.
    write();
  }

  /**
   * Set the supplied state. Writes the instance to disk if file
   * directory configured.
   */
  void update(int pState) {
    // setState runs before write, so the event for the change fires in the same call. If pState
    // equals the current state, the file is still rewritten but no event fires.
    setState(pState);
    write();
  }

  /**
   * Write instance to disk if file directory configured.
   */
  void write() {
    //-----------------------------------
    // Fire a DeploymentEvent when the state changes.
    if (mEventSender != null && mStateChanged) {
      // The flag is cleared before firing, so each state change produces one event even if firing
      // leads to another write. Without a sender the flag stays set and is saved with the
      // instance.
      mStateChanged = false;
      mEventSender.fireDeploymentEvent(toDeploymentEvent());
    }
    //-----------------------------------
    // Store status in a file.
    if (mFileDirectory != null) {
      String newFileName = FILE_PREFIX + System.currentTimeMillis();
      File f = new File(mFileDirectory, newFileName);
      // Two writes in the same millisecond produce the same name, so an "x" is appended until the
      // name is free. For example: dep-stat-<millis>, then dep-stat-<millis>x, then
      // dep-stat-<millis>xx.
      while (f.exists()) {
        newFileName = newFileName + "x";
	f = new File(mFileDirectory, newFileName);
      }
      FileOutputStream fos = null;
      ObjectOutputStream oos = null;
      try {
        fos = new FileOutputStream(f);
	oos = new ObjectOutputStream(fos);
	// This serializes every non-transient field, including the cluster status and collections. Any
	// referenced object that is not serializable makes the write fail and sends the status to
	// ERROR.
	oos.writeObject(this);
	oos.close();
	fos.close();
	// The new file is fully written and closed before the previous one is deleted, so a failure at
	// any point leaves at least one status file on disk. If writing fails, the old file and
	// mStatusFile stay as they were.
	delete();  // Delete the previous status file.
	mStatusFile = f;
      } catch (Exception e) {
        closeQuietly(oos);
        closeQuietly(fos);
        f.delete();
        if (mLog != null && mLog.isLoggingError()) {
	  mLog.logError
	    (ResourceUtil.format(RConstants.FAILED_STATUS_WRITE, this), e);
	}
	// setState clears the error key, arguments and cause, so those are set only after it. In the
	// reverse order the status would sit in ERROR with no message. The ERROR change marks
	// mStateChanged, but its event fires on the next write, not here.
	setState(ERROR);
	setErrorMsgResourceKey("FAILED_STATUS_WRITE");
	setErrorMsgResourceArguments(this.toString());
	setErrorCausedByException(e);
      }
    }
  }

  private static void closeQuietly(Closeable pCloseable) {
    if (pCloseable != null) {
      try {
        pCloseable.close();
      } catch (Exception e) {
        // ignore
      }
    }
  }

  /**
   * Delete the file associated with this instance.
   */
  void delete() {
    // File.delete reports most failures by returning false. The reference is cleared whether or
    // not the file was removed.
    if (mStatusFile != null) {
      try {
	mStatusFile.delete();
	mStatusFile = null;
      } catch (Exception e) {
	if (mLog != null && mLog.isLoggingError()) {
	  String msg = ResourceUtil.format(RConstants.FAILED_STATUS_DELETE,
					   mStatusFile.getAbsolutePath());
	  mLog.logError(msg, e);
	}
      }
    }
  }

  /**
   * @param pSender (optionally null) used to fire deployment state
   * change events
   * @param pFileDirectory status file directory
   * @param pLog (optionally null) used for logging
   * @return array of instances representing the status files in the
   * configured directory
   */
  static Status[] read(DeploymentEventSender pSender,
		       File pFileDirectory,
		       ApplicationLogging pLog) {
    Vector statusVector = new Vector();
    // listFiles returns null when the path is not a readable directory, which gives an empty
    // result. A null pFileDirectory throws NullPointerException. Files come back in whatever order
    // listFiles returns them. Since write() creates the new file before deleting the old one, a
    // directory can hold more than one file for the same target.
    File[] files = pFileDirectory.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      FileInputStream fis = null;
      ObjectInputStream ois = null;
      try {
        // Other file names are ignored. A file that fails to deserialize is logged and skipped,
        // and objects that are not Status are dropped.
        if (files[i].getName().startsWith(FILE_PREFIX)) {
	  fis = new FileInputStream(files[i]);
	  ois = new ObjectInputStream(fis);
	  Object o = ois.readObject();
	  if (o instanceof Status) {
            Status s = (Status) o;
	    // Reinstantiate a few non-serializable fields.
	    s.mEventSender = pSender;
	    s.mFileDirectory = pFileDirectory;
	    s.mLog = pLog;
	    s.mStatusFile = files[i];
	    statusVector.add(s);
	  }
	  ois.close();
	  fis.close();
        }
      } catch (Exception e) { // Failed to recover serialized Status object.
        closeQuietly(ois);
        closeQuietly(fis);
	if (pLog != null && pLog.isLoggingError()) {
	  pLog.logError(RConstants.FAILED_STATUS_READ, e);
	}
      }
    }
    // This never returns null; a directory with no status files gives an empty array.
    if (statusVector.size() > 0) {
      Status[] statuses = new Status[statusVector.size()];
      statusVector.copyInto(statuses);
      return statuses;
    }
    return new Status[0];
  }

  //-----------------------------------
  // Event related methods.

  /**
   * @return a DeploymentEvent representation of state-related fields.
   */
  DeploymentEvent toDeploymentEvent() {
    DeploymentEvent e = new DeploymentEvent(mEventSender, mLog);
    e.setOldState(getPreviousState());
    e.setNewState(getState());
    e.setNewStateTimestamp(getStateTimestamp());
    e.setErrorMsgResourceKey(getErrorMsgResourceKey());
    e.setErrorMsgResourceArguments(getErrorMsgResourceArguments());
    e.setErrorCausedByException(getErrorCausedByException());
    e.setInterruptable(isStateInterruptable());
    e.setTarget(getTarget());
    e.setDeploymentID(getDeploymentID());
    e.setDeploymentBeginTimestamp(getDeploymentBeginTimestamp());
    e.setDeploymentLastBeginTimestamp(getDeploymentLastBeginTimestamp());
    e.setDeploymentLastExecutionTime(getDeploymentLastExecutionTime());
    e.setDeploymentTotalExecutionTime(getDeploymentTotalExecutionTime());
    // getDeploymentProjectIDs already returns null without a cluster status, so in that case the
    // event keeps its own default.
    if (mClusterStatus != null) {
      e.setDeploymentProjectIDs(getDeploymentProjectIDs());
    }
    e.setDeploymentType(getDeploymentType());
    e.setDeploymentMode(getDeploymentMode());
    e.setDeploymentRevert(isDeploymentRevert());
    e.setDeploymentRollback(isDeploymentRollback());
    e.setDeploymentServer(getDeploymentServer());
    e.setDeploymentCreateInitiator(getDeploymentCreateInitiator());
    e.setDeploymentStopInitiator(getDeploymentStopInitiator());
    e.setDeploymentDeleteInitiator(getDeploymentDeleteInitiator());
    e.setDeploymentStrictFileOps(getDeploymentStrictFileOps());
    e.setDeploymentStrictRepoOps(getDeploymentStrictRepoOps());
    e.setAffectedItemTypes(getAffectedItemTypes());
    e.setAffectedRepositories(getAffectedRepositories());
    
    // Called only after every field has been set on the event.
    e.prepareForFiring();
    return e;
  }

  /**
   * This method is used to retrieve and preserve certain error and
   * status information.
   */
  void fillInState(Status pSourceStatus) {
    // Fields are copied directly instead of through setState. mStateChanged is not set, so no
    // event fires for the copied state.
    mState = pSourceStatus.mState;
    mStateTimestamp = pSourceStatus.mStateTimestamp;
    mPreviousState = pSourceStatus.mPreviousState;
    mErrorMsgResourceKey = pSourceStatus.mErrorMsgResourceKey;
    mErrorMsgResourceArguments = pSourceStatus.mErrorMsgResourceArguments;
    mErrorCausedByException = pSourceStatus.mErrorCausedByException;
  }

  /**
   * This method fills in the deployed snapshot ID into this instance
   * from the supplied pSourceStatus.
   */
  void fillInDeployedSnapshot(Status pSourceStatus) {
    // This instance must have a cluster status. The source need not have one; without it, the
    // source yields null and 0.
    this.mClusterStatus.mDeployedSnapshot = pSourceStatus.getDeployedSnapshot();
    this.mClusterStatus.mDeployedSnapshotTimestamp = pSourceStatus.getDeployedSnapshotTimestamp();
 }

  /**
   * This method is used to retrieve and preserve deployment-related
   * information from the supplied pSourceStatus.
   */
  void fillInDeployment(Status pSourceStatus) {
    // mDeploymentBeginTimestampInternal is not copied and keeps this instance's value.
    this.mDeploymentID = pSourceStatus.mDeploymentID;
    this.mDeploymentBeginTimestamp = pSourceStatus.mDeploymentBeginTimestamp;
    this.mDeploymentLastBeginTimestamp = pSourceStatus.mDeploymentLastBeginTimestamp;
    this.mDeploymentLastExecutionTime = pSourceStatus.mDeploymentLastExecutionTime;
    this.mDeploymentTotalExecutionTime = pSourceStatus.mDeploymentTotalExecutionTime;
    this.mDeploymentType = pSourceStatus.mDeploymentType;
    this.mDeploymentMode = pSourceStatus.mDeploymentMode;
    this.mDeploymentRevert = pSourceStatus.mDeploymentRevert;
    this.mDeploymentInitial = pSourceStatus.mDeploymentInitial;
    this.mAbsoluteFullDeployment = pSourceStatus.mAbsoluteFullDeployment;
    this.mDeploymentStandard = pSourceStatus.mDeploymentStandard;
    this.mDeploymentBack = pSourceStatus.mDeploymentBack;
    this.mDeploymentOneOff = pSourceStatus.mDeploymentOneOff;
    this.mDeploymentServer = pSourceStatus.mDeploymentServer;
    this.mDeploymentCreateInitiator = pSourceStatus.mDeploymentCreateInitiator;
    this.mDeploymentStopInitiator = pSourceStatus.mDeploymentStopInitiator;
    this.mDeploymentDeleteInitiator = pSourceStatus.mDeploymentDeleteInitiator;
    this.mDeploymentManifestID = pSourceStatus.mDeploymentManifestID;
    this.mDeploymentCommitted = pSourceStatus.mDeploymentCommitted;
    this.mDeploymentSwitched = pSourceStatus.mDeploymentSwitched;

    this.mDeploymentRollback = pSourceStatus.mDeploymentRollback;
    this.mDeploymentRollbackInitiator =
      pSourceStatus.mDeploymentRollbackInitiator;
    this.mDeploymentRollbackManifestID =
      pSourceStatus.mDeploymentRollbackManifestID;
    // This instance needs a cluster status here. If it has none, the fields above are already
    // copied when the NullPointerException is thrown.
    this.mClusterStatus.mDeploymentProjectIDs = pSourceStatus.getDeploymentProjectIDs();
    this.mClusterStatus.mDeploymentToSnapshot = pSourceStatus.getDeploymentToSnapshot();
    this.mClusterStatus.mDeploymentFromSnapshot = pSourceStatus.getDeploymentFromSnapshot(); 
  }

	public class FailureMessage implements Serializable {

	  String mMessage;
	  String mStackTrace;
	  Date mFailureTime;
	  String mSeverity;
	  String mAction;
	  
	  String mItemDesc;
	  String mItemId;
	  
	  String mFileId;
	  String mFilePath;
	  
	  FailureMessage(String pMessage, String pStackTrace, Date pFailureTime, String pSeverity, String pAction,
               String pItemDesc, String pItemId,String pFilePath,String pFileId) {
	    mMessage=pMessage;
	    mStackTrace=pStackTrace;
	    mFailureTime=pFailureTime;
	    mSeverity=pSeverity; 
	    mAction=pAction;
	    
	    mItemDesc=pItemDesc;
	    mItemId=pItemId;
	    
	    mFilePath=pFilePath;
	    mFileId=pFileId;
	  }
	  
	  public String getMessage() {
	    return mMessage;
	  }
	  
	  public void setMessage(String pMessage) {
	    mMessage=pMessage;
	  }
	  
	  public String getStackTrace() {
	    return mStackTrace;
	  }
	  
	  public void setStackTrace(String pStackTrace) {
	    mStackTrace=pStackTrace;
	  }
	
	  public Date getFailureTime() {
	    return mFailureTime;    
	  }
	  
	  public void setFailureTime(Date pTime) {
	    mFailureTime=pTime;
	  }
	
	  public String getSeverity() {
	    return mSeverity;    
	  }
	  
	  public void setSeverity(String pSeverity) {
	    mSeverity=pSeverity;
	  }
	  
	  public String getAction() {
	    return mAction;
	  }
	  
	  public void setAction(String pAction) {
	    mAction=pAction;
	  }
	
	  
	  //asset information
	  public String getItemDesc() {
      return mItemDesc;    
    }
    
    public void setItemDesc(String pItemDesc) {
      mItemDesc=pItemDesc;
    }   
            
    public String getItemId() {
      return mItemId;
    }
    
    public void setItemId(String pItemId) {
      mItemId=pItemId;
    }
    
    /**
     * @return the file id
     */
    public String getFileId() {
      return mFileId;
    }
    
    public void setFileId(String pFileId) {
      mFileId=pFileId;
    }      

    /**
     * @return the file path
     */
    public String getFilePath() {
      return mFilePath;
    }
    
    public void setFilePath(String pFilePath) {
      mFilePath=pFilePath;
    }           
	  
    public String toString() {
      StringBuffer sb=new StringBuffer();       
      sb.append(" message = "+getMessage()+";");
      sb.append(" failure time = "+getFailureTime()+";");
      sb.append(" severity= "+getSeverity()+";");
      sb.append(" action= "+getAction()+";");
      sb.append(" item desc = "+getItemDesc()+";");
      sb.append(" item id = "+getItemId()+";");
      sb.append(" file path = "+getFilePath()+";");
      sb.append(" file id= "+getFileId()+";");
      sb.append(" stacktrace = "+getStackTrace()+";");
      return sb.toString();	    
    } 
         
    /**
     * Hash and equality both go through toString, so they always agree. Changing a message through
     * its setters after it is stored in a list changes what it equals.
     */
    public int hashCode() {
      return this.toString().hashCode();
    }

    public boolean equals(Object pMessage) {
      // Accepts the same class or a subclass of it.
      if (!getClass().isAssignableFrom(pMessage.getClass()))
        return false;
      return toString().equals(pMessage.toString());
    }
    
  }  
}
