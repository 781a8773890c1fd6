/*
 * Runs one deployment of versioned data to a target, from a persisted PendingDeployment and a
 * Status that StatusUtil writes back after each step. begin, resume and rollback all go through
 * startDeployment, which locks the agents in the caller's thread and then starts a thread in run.
 * That thread verifies the parameters, reads the target's installed snapshot, prepares the agents
 * (creating and then calculating the FROM and TO snapshots) and hands the data transfer to a
 * DataTransferAdapter. A DeploymentException carrying the FAKE_SUCCESS message ends the run as
 * complete without any transfer. On completion the agents are unlocked and delete updates the
 * projects' per-target deployment markers inside a transaction. The flags mStop, mResume and
 * mRunning are shared between caller threads and the running thread.
 */
package atg.deployment.server;

import atg.adapter.version.RepositoryVersionContainer;
import atg.core.util.StringUtils;
import atg.deployment.adapter.DataTransferAdapter;
import atg.deployment.adapter.DistributedDeploymentAdapter;
import atg.deployment.adapter.ManifestDeploymentAdapter;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.EventInterruptException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.deployment.server.queue.DeleteDeploymentAction;
import atg.deployment.server.queue.GraduateToCurrentAction;
import atg.deployment.server.queue.RescheduleQueueAction;
import atg.deployment.server.queue.RunNextQueueAction;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.service.lockmanager.TimeExceededException;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.Branch;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.transaction.TransactionManager;

/** A single deployment to a target. Tracks its status, drives the target's agents
 *  through locking, preparing, data transfer and activation, and cleans up afterwards.
 */
public class Deployment implements Constants, Runnable, TraceApplicationLogging {
  //-------------------------------------
  // Constants
  //-------------------------------------
  private static final String AUTO_DELETE_ON_SUCCESS = "auto-delete on success";

  /** The class version string */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/Deployment.java#4 $$Change: 568140 $";
  
  /** Message of the exception used to end a deployment successfully without any data transfer. */
  private static final String FAKE_SUCCESS = "This deployment must complete successfully even though nothing happened, sort of.";

  //-------------------------------------
  // Member variables
  //-------------------------------------
  public final static String FULL_DEP_SNAPSHOT_NAME_PREFIX = "FullDeploymentSnapshot-";
  
  /** The DeploymentServer that created this deployment. */
  DeploymentServer mServer;

  /** A thread that runs this deployment. */
  Thread mThread;

  /** A flag that indicates whether or not this deployment is running. */
  boolean mRunning;

  /** A flag that indicates whether or not this deployment will be an Initial deployment. */
  boolean mInitDeployment = false;

  /** A flag that indicates whether or not this deployment will be an Standard deployment. */
  boolean mStandardDeployment = false;

  /** A flag that indicates whether or not this deployment will be an Back deployment. */
  boolean mBackDeployment = false;

  /** A flag that indicates whether or not this deployment will be an One Off deployment. */
  boolean mOneOffDeployment = false;

  /** The persisted deployment object. */
  PendingDeployment mPendingDeployment;

  /** Performs all data transfer duties. */
  DataTransferAdapter mDataTransferAdapter;

  /** The logger that logging calls are forwarded to. */
  TraceApplicationLogging mLogger = null;
  
  /** The Target that this deployment will be sent to. */
  Target mTarget;

  /** The deploy time. */
  Calendar mDeployTime;

  /** A flag that indicates whether or not this deployment will be a Revert deployment. */
  boolean mRevertDeployment;
    
  /** The deployment status object. */
  Status mStatus;

  /** The current list of AgentRefs that are accessible for this deployment. */
  AgentRef[] mAccessibleAgents;

  /** The current list of AgentRefs that are inaccessible for this deployment. */
  AgentRef[] mInaccessibleAgents;

  /** The snapshot currently installed on the target. */
  Snapshot mTargetInstalledSnapshot;

  /** The snapshot that the agents will deploy TO in this deployment. This is a snapshot of all persisted versioned data. */
  Snapshot mDeploymentToSnapshot;
  
  /** The snapshot that the agents will deploy FROM in this deployment. This is a snapshot of all persisted versioned data. */
  Snapshot mDeploymentFromSnapshot;
  
  //-------------------------------------
  // Constructors
  //-------------------------------------
  ///////////////////////////////////////////////////////////////////////////////////
  /** Standard, no arg constructor. */
  Deployment () {
  }
  
  ///////////////////////////////////////////////////////////////////////////////////
  /** Creates a deployment for a PendingDeployment that has just been persisted. */
  Deployment (DeploymentServer pServer, PendingDeployment pPersistedDeployment) throws DeploymentException {
    // The server is also the logger, so every isLogging and log method of this object forwards to
    // it until the adapter is given this object as its own logger below.
    mServer = pServer;
    mLogger = pServer;
    mPendingDeployment = pPersistedDeployment;
    // deploymentID stays null until getId succeeds, so the EJBException handler can choose between
    // the message key with a deployment ID and the key without one.
    String deploymentID = null;
    try {
      deploymentID = mPendingDeployment.getId();
      // The target is resolved by its ID here, while the other constructor resolves it by the name
      // stored in the status; an unknown ID is reported as DEP_ERR_NO_INSTANTIATE_TARGET.
      mTarget = mServer.getTargetByID(mPendingDeployment.getTargetID());
      if (mTarget == null) {
        ResourceUtil.exception("DEP_ERR_NO_INSTANTIATE_TARGET", deploymentID, mPendingDeployment.getTargetID());
      }

      // A null deploy time leaves mDeployTime null, and getDeployTime then returns null.
      Timestamp time = mPendingDeployment.getDeployTime();
      if (time != null) {
        mDeployTime = Calendar.getInstance();
        mDeployTime.setTime(time);
      }

      // Each flag is true only when the persisted type is the very instance returned by that
      // PendingDeploymentType getter, since the comparison is by reference.
      mInitDeployment = mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget();
      mStandardDeployment = mPendingDeployment.getType() == PendingDeploymentType.getStandardDeploy();
      mBackDeployment = mPendingDeployment.getType() == PendingDeploymentType.getBackDeploy();
      mRevertDeployment = mPendingDeployment.getType() == PendingDeploymentType.getRevertDeploy();
      mOneOffDeployment = mPendingDeployment.getType() == PendingDeploymentType.getOneOffDeploy();

      // The persisted int maps 0 to null, 1 to TRUE and 2 to FALSE; any other value keeps the
      // field at its initial null, so for example 3 behaves like 0.
      switch (mPendingDeployment.getStrictFileOps()) {
      case (0):
        mStrictFileOps = null;
        break;

      case (1):
        mStrictFileOps = new Boolean(true);
        break;
        
      case (2):
        mStrictFileOps = new Boolean(false);
        break;
      default:
        break;        
      }
      
      // Same mapping as for file operations: 0 gives null, 1 gives TRUE, 2 gives FALSE, anything
      // else leaves null.
      switch (mPendingDeployment.getStrictRepoOps()) {
      case (0):
        mStrictRepoOps = null;
        break;

      case (1):
        mStrictRepoOps = new Boolean(true);
        break;

      case (2):
        mStrictRepoOps = new Boolean(false);
        break;
      default:
        break;        
      }

      // Call the static factory method to get the Status container for this new deployment
      mStatus = StatusUtil.newStatus(mServer);
      // The cluster status, named after the server's cluster, later holds the project IDs and the
      // FROM and TO snapshot IDs that calculateDeploymentSnapshots records there.
      mStatus.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));

      // The state is copied from the persisted deployment, so a new Deployment starts in whatever
      // state the queue gave it.
      mStatus.setState(mPendingDeployment.getStatus());
      mStatus.setDeploymentInitial(mInitDeployment);
      mStatus.setDeploymentRevert(mRevertDeployment);
      mStatus.setDeploymentStandard(mStandardDeployment);
      mStatus.setDeploymentBack(mBackDeployment);
      mStatus.setDeploymentOneOff(mOneOffDeployment);
      mStatus.setDeploymentID(mPendingDeployment.getId());
      // Only a standard deployment that forces a full deployment and names no projects becomes
      // absolute full; for example forceFull with an empty project list gives TRUE, while
      // forceFull with one project stays a plain full deployment. createPrerequisiteSnapshots then
      // takes the checkin lock and creates a snapshot named by
      // getAbsoluteFullDeploymentSnapshotName.
      if (!mInitDeployment && mStandardDeployment 
          && mPendingDeployment.isForceFull()
          && (mPendingDeployment.getProjectIDs() == null || mPendingDeployment.getProjectIDs().length == 0)) {
        mStatus.setAbsoluteFullDeployment(Boolean.TRUE);
      }
      
      mStatus.setDeploymentServer(mServer.getServerNameService().serverName());
      mStatus.setTarget(mTarget.getName());
      mStatus.getClusterStatus().setDeploymentProjectIDs(mPendingDeployment.getProjectIDs());
      // The type is 1 for a forced full deployment and 2 otherwise; verifyIncrementalAllowed can
      // later change 2 to 1 when the installed snapshot is unknown and auto-upgrade is on.
      mStatus.setDeploymentType(mPendingDeployment.isForceFull() ? 1 : 2);
      mStatus.setDeploymentCreateInitiator(mPendingDeployment.getCreator());
      Status targetStatus = mTarget.getStatus();
      // Mode 11 is chosen when the target status is switchable and 10 otherwise; prepareAgents and
      // activateDeployment run their switch steps only for 11, and verifyParameters rejects mode
      // 10 on a switchable target.
      mStatus.setDeploymentMode(targetStatus.isSwitchable() ? 11 : 10);
      mStatus.setDeploymentSwitched(false);
      mStatus.setDeploymentStrictFileOps(mPendingDeployment.getStrictFileOps());
      mStatus.setDeploymentStrictRepoOps(mPendingDeployment.getStrictRepoOps());

      // The adapter is created after the status is filled in, and it is given this object as
      // logger so its messages carry this deployment's prefix from encodedPrefix.
      initializeDataTransferAdapter();
      mDataTransferAdapter.setLogger(this);
    } catch (EJBException ejbe) {
      // The EJBException is unwrapped to its caused-by exception so the reported failure carries
      // the underlying cause.
      if (deploymentID == null) {
        ResourceUtil.exception(ejbe.getCausedByException(), "DEP_ERR_NO_INSTANTIATE_NOID");
      } else {
        ResourceUtil.exception(ejbe.getCausedByException(), "DEP_ERR_NO_INSTANTIATE_ID");
      }
    }
  }
  
  ///////////////////////////////////////////////////////////////////////////////////
  /** The DeploymentServer fetches an existing deployment and instantiates it to apply a command to it. */
  Deployment (DeploymentServer pServer, PendingDeployment pPersistedDeployment, Status pStatus) throws DeploymentException {
    // Used to reload an existing deployment so a command can be applied; the stored status is
    // adopted as is, so type, mode, project IDs and target name all come from it.
    mServer = pServer;
    mLogger = pServer;
    mPendingDeployment = pPersistedDeployment;
    mStatus = pStatus;
    
    // mInitDeployment is set further down, after the target lookup, from the same persisted type.
    mStandardDeployment = mPendingDeployment.getType() == PendingDeploymentType.getStandardDeploy();
    mBackDeployment = mPendingDeployment.getType() == PendingDeploymentType.getBackDeploy();
    mRevertDeployment = mPendingDeployment.getType() == PendingDeploymentType.getRevertDeploy();
    mOneOffDeployment = mPendingDeployment.getType() == PendingDeploymentType.getOneOffDeploy();

    // A stored status may have no cluster status, so one is created here; later calls such as
    // getClusterStatus().getDeploymentToSnapshot() depend on it being present.
    if (mStatus.getClusterStatus() == null) {
      mStatus.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));      
    } 

    // Same strict file operation mapping as in the other constructor: 0 to null, 1 to TRUE, 2 to
    // FALSE.
    switch (mPendingDeployment.getStrictFileOps()) {
    case (0):
      mStrictFileOps = null;
      break;

    case (1):
      mStrictFileOps = new Boolean(true);
      break;
      
    case (2):
      mStrictFileOps = new Boolean(false);
      break;
    default:
      break;        
    }
    
    // Same strict repository operation mapping: 0 to null, 1 to TRUE, 2 to FALSE.
    switch (mPendingDeployment.getStrictRepoOps()) {
    case (0):
      mStrictRepoOps = null;
      break;

    case (1):
      mStrictRepoOps = new Boolean(true);
      break;

    case (2):
      mStrictRepoOps = new Boolean(false);
      break;
    default:
      break;        
    }
    
    // The target is found by the name kept in the status; a missing target is reported with the
    // status's deployment ID and target name.
    mTarget = mServer.getTargetByName(mStatus.getTarget());
    if (mTarget == null) {
      ResourceUtil.exception("DEP_ERR_NO_INSTANTIATE_TARGET", mStatus.getDeploymentID(), mStatus.getTarget());
    }

    mInitDeployment = mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget();

    // No thread of this newly built object can be running the deployment, so a status still marked
    // active is turned into ERROR with the key ODD_DEPLOYMENT_STATUS and the old state string as
    // argument, and persisted.
    if (mStatus.isStateActive()) {
      // A deployment that is still marked active when it is loaded is flagged as an error.
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("ODD_DEPLOYMENT_STATUS");
      mStatus.setErrorMsgResourceArguments(mStatus.getStateString());
      StatusUtil.update(mStatus);
    }

    // The agent lists must be built before they are verified; verification fails with
    // ERR_NO_RESPONSIBLE_AGENTS only when missing non-essential agents are allowed and none is
    // accessible.
    initializeAccessibleLists();
    verifyAccessibleLists();
    // Creates the adapter for this reloaded deployment so that isRollbackable, stop and remove
    // have one to call.
    initializeDataTransferAdapter();
  }

  /**
   * Creates the adapter only once; a later call keeps the existing one. The server setting
   * isUseDafDeployment chooses the distributed adapter, otherwise the manifest adapter is used.
   */
  protected void initializeDataTransferAdapter() throws DeploymentException {
    if (mDataTransferAdapter == null) {
      if(mServer.isUseDafDeployment()) {
         mDataTransferAdapter = new DistributedDeploymentAdapter(this, mServer, mServer);
        } else {
         mDataTransferAdapter = new ManifestDeploymentAdapter(this);
       }
     }
  }  
 
  //-------------------------------------
  // Methods - Getters
  //-------------------------------------

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the deployment type. */
  public int getType() {
    // Read from the status, so a change made by verifyIncrementalAllowed (type set to 1) is seen
    // by every later caller, including the command map built in prepareAgents.
    return mStatus.getDeploymentType();
  }

  /** Returns the deployment mode. */
  public int getMode() {
    // Also read from the status; 11 and 10 are the two values the constructor assigns from the
    // target's switchable flag.
    return mStatus.getDeploymentMode();
  }
  
  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the deployment ID. */
  public String getDeploymentID() {
    // The ID comes from the status, and encodedPrefix uses it to fill the DI token of each debug
    // and trace message.
    return mStatus.getDeploymentID();
  }  

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the Target this Deployment applies to. */
  public Target getTarget() {
    return mTarget;
  }  

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the projects involved in this deployment. */
  public String[] getProjectIDs() {
    // createPrerequisiteSnapshots can replace these IDs with the inputs plus their prerequisites,
    // sorted by checkin date, so after that step this returns the expanded list, except for
    // one-off deployments.
    return mStatus.getDeploymentProjectIDs();
  }    

  ///////////////////////////////////////////////////////////////////////////////////
  /** Reschedules this deployment to the given time. */
  public void setDeployTime(Calendar pDeployTime) throws DeploymentException {
    // The queue action is run as the publishing super admin; mDeployTime changes only after the
    // action succeeds, and the fulfiller is poked with the new time as a Timestamp. Any exception
    // from these calls is reported as DEP_ERR_CHANGE_TIME with the requested time.
    try {
      RescheduleQueueAction action = 
        new RescheduleQueueAction(
          mServer,
          mPendingDeployment,
          pDeployTime          
        );
      mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(), mTarget, action);
      mDeployTime = pDeployTime;
      mTarget.pokeFulfiller(new Timestamp(pDeployTime.getTime().getTime()));
    } catch (Exception e) {
      ResourceUtil.exception(e, "DEP_ERR_CHANGE_TIME", getDeploymentID(), pDeployTime);      
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the scheduled time to deploy. Returns null for immediate deployment. */
  public Calendar getDeployTime() {
    // Null for a deployment created without a deploy time, per the constructor.
    return mDeployTime;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns true if this is a Revert deployment of the project. False otherwise. */
  public boolean isRevertDeployment() {
    // Set once from the persisted type in either constructor; the status carries its own revert
    // flag, which the run methods read instead.
    return mRevertDeployment;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns a Status that is the deployment status of this Deployment. Returns a copy
   *    so the actual status is not modified.
   */
  public Status getStatus() {
    // Callers get a copy so they cannot change the live status. While running and persisted, the
    // copy's timings include the time since the last begin: for example last begin 10:00:00, now
    // 10:00:30 and a stored total of 60 s give a last time of 30 s and a total of 90 s, while the
    // live status is only changed by run's finally block.
    if (StatusUtil.isPersisted(mStatus)) {
      Status safeCopy = StatusUtil.getSafeCopy(mStatus);
      if (mRunning) {
        // Adjust the stats to reflect what's happening right now
        long lastDelta = System.currentTimeMillis() - safeCopy.getDeploymentLastBeginTimestamp();
        safeCopy.setDeploymentLastExecutionTime(lastDelta);
        long totalDelta = lastDelta + safeCopy.getDeploymentTotalExecutionTime();
        safeCopy.setDeploymentTotalExecutionTime(totalDelta);
      }
      return safeCopy;
    } else {
      Status safeCopy = StatusUtil.getSafeCopy(mStatus);
      return safeCopy;
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the actual deployment status of this Deployment, for updating. */
  public Status getStatusForUpdate() {
    // Returns the live object: changes made through it are seen by this deployment and written by
    // the next StatusUtil.update.
    return mStatus;
  }
  
  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the time this deployment began. */
  public long getBeginTimestamp() {
    // Set only on a fresh start in startDeployment; resume and rollback keep it, and
    // cleanUpProjectDeploymentMetadata compares project deployment times against it.
    return mStatus.getDeploymentBeginTimestamp();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the user who created this deployment. */
  public String getCreateInitiator() {
    return mStatus.getDeploymentCreateInitiator();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the stop initiator's user ID. */
  public String getStopInitiator() {
    return mStatus.getDeploymentStopInitiator();
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the agents that are accessible for this deployment. */
  public AgentRef [] getAccessibleAgents () {
    // The array is replaced, not changed in place, by initializeAccessibleLists and
    // flagAgentInaccessible, so a returned array is not updated afterwards.
    return mAccessibleAgents;
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Returns the agents that are inaccessible for this deployment. */
  public AgentRef [] getInaccessibleAgents () {
    // Null when missing non-essential agents are not allowed, since initializeAccessibleLists then
    // sets no inaccessible list.
    return mInaccessibleAgents;
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  /** Returns the snapshot currently installed on the target. */
  public Snapshot getTargetInstalledSnapshot() { 
    // Loaded by readTargetSnapshot or verifyIncrementalAllowed, or during a rollback in
    // prepareAgents and recoverAgent; it stays null if the snapshot cannot be found.
    return mTargetInstalledSnapshot; 
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  /** Returns the snapshot that the agents will deploy TO in this deployment. 
   *    This is a snapshot of all persisted versioned data. 
   */
  public Snapshot getDeploymentToSnapshot() {
    // Set by calculateDeploymentSnapshots during prepareAgents; null before that step.
    return mDeploymentToSnapshot; 
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  /** Returns the snapshot that the agents will deploy FROM in this deployment. 
   *    This is a snapshot of all persisted versioned data. 
   */
  public Snapshot getDeploymentFromSnapshot() { 
    // Set together with the TO snapshot; checkForNoop compares the two to decide whether there is
    // anything to transfer.
    return mDeploymentFromSnapshot; 
  }
  
  /**
   * Null, TRUE or FALSE as mapped from the persisted integer in the constructors.
   */
  Boolean mStrictFileOps = null;
  public Boolean isStrictFileOps() {
    return mStrictFileOps;
  }
  public void setStrictFileOps(Boolean pStrictFileOps) {
    mStrictFileOps = pStrictFileOps;
  }
  
  /**
   * Null, TRUE or FALSE as mapped from the persisted integer in the constructors.
   */
  Boolean mStrictRepoOps = null;
  public Boolean isStrictRepoOps() {
    return mStrictRepoOps;
  }
  public void setStrictRepoOps(Boolean pStrictRepoOps) {
    mStrictRepoOps = pStrictRepoOps;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////
  boolean mResume = false;
  /**
   * Set by resume, and by rollback when a rollback was already under way; startDeployment then
   * keeps the original begin timestamp, and lockTarget, prepareAgents and recoverAgent pass it to
   * the agents.
   */
  public boolean isResume() {
    return mResume;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////             
  boolean mStop = false;
  /**
   * Set by stop while the thread runs; the agent loops in lockTarget, prepareAgents and the switch
   * polling check it, and run then calls stopDeployment instead of completing.
   */
  public boolean isStop() {
    return mStop;
  }

  /////////////////////////////////////////////////////////////////////////////////////////////             
  public boolean isStoppable() {
    // if the states have changed in the DeploymentStatus, this logic has to change
    if (mStatus.getState() == Status.WAITING_SCHEDULED || mStatus.getState() == Status.WAITING_QUEUED
      || mStatus.getState() == Status.IDLE || mStatus.getState() == Status.ERROR_LOCK
      || mStatus.getState() == Status.ACTIVE_STOP || mStatus.getState() == Status.DONE_STOP
      || mStatus.getState() == Status.DONE_ACTIVATE || mStatus.getState() == Status.ACTIVE_ROLLBACK
      || mStatus.getState() == Status.DEPLOYMENT_COMPLETE
      || mStatus.getState() == Status.DEPLOYMENT_DELETED) {          
      // Waiting, idle, lock error, stopping or stopped, activated, rolling back, complete and
      // deleted states cannot be stopped; every other state can, and stop reports CANNOT_STOP with
      // the state string when this returns false.
      return false;
    }
    else {
      return true;
    }
  }  

  /////////////////////////////////////////////////////////////////////////////////////////////             
  public boolean isResumable() {
    // Stopped and Error deployments, but NOT already running deployments
    if (((mStatus.isStateError() 
          && mStatus.getState() != Status.ERROR_ROLLBACK) 
        || mStatus.getState() == Status.DONE_STOP 
        || mStatus.getState() == Status.DONE_CREATE)
      && !mRunning && !mStatus.isDeploymentRollback()) {
      // For example a DONE_STOP deployment that is not running and has no rollback flag can
      // resume; ERROR_ROLLBACK never can, and once the rollback flag is set a deployment is only
      // restarted through rollback.
      return true;
    } else {
      return false;
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////////             
  public boolean isRollbackable() {
    // Delegates to the adapter, which both constructors create, so the answer depends on the
    // adapter in use.
    return mDataTransferAdapter.isRollbackable();
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////             
  public boolean isRemovable() {
    if (mStatus.getState() == Status.WAITING_SCHEDULED || mStatus.getState() == Status.WAITING_QUEUED
      || mStatus.getState() == Status.IDLE || mStatus.getState() == Status.ERROR_LOCK
      || mStatus.getState() == Status.ERROR_EVENT_INTERRUPT || mStatus.getState() == Status.DONE_STOP
      || mStatus.getState() == Status.DEPLOYMENT_COMPLETE) {
      // Only queued, idle, lock error, event interrupt error, stopped and completed deployments
      // can be deleted; delete reports CANNOT_REMOVE for any other state.
      return true;
    } else {
      return false;
    }    
  }  

  //-------------------------------------
  // Methods
  //-------------------------------------
  ////////////////////////////////////////////////////////////////////////////////
  /** Begins running this queued deployment. Asynchronous call.
   */
  public void begin() throws DeploymentException {    
    // begin must be called on the deployment at the head of the queue; on a halted target it first
    // forces the deployment to become current.
    if (isLoggingDebug()) {
      logDebug("Begin called.");
    }
  	
    // On a halted target forceBegin graduates a waiting deployment to current through a queue
    // action, and returns at once if the deployment is already IDLE.
    if (mTarget.isHalted()) {
      if (isLoggingDebug()) {
        logDebug("Target is halted. Forging a deployment to begin()");
      }
      forceBegin();
    } else {
      if (isLoggingDebug()) {
        logDebug("Target is not halted. Normal begin.");
      }
      // On a running target the queue must already have made this deployment IDLE.
      if (mStatus.getState() != Status.IDLE) {
        if (isLoggingDebug()) {
          logDebug("Target is not in IDLE state. begin() cannot be called. Ending with error.");
        }
        ResourceUtil.exception("CANNOT_BEGIN", getDeploymentID(), mTarget.getName());
      }
    }
    
    // Only when the server has a current deployment URI is it stored on the persisted deployment
    // and written, so the deployment can be found remotely.
    if (mServer.getCurrentDeploymentURI() != null) {
      try {
        if (isLoggingDebug()) {
          logDebug("Setting up RMI URI for remote discovery of this deployment.");
        }
        mPendingDeployment.setURI(mServer.getCurrentDeploymentURI());
        mPendingDeployment.writeInstance();
      } catch (EJBException ejbe) {
        if (isLoggingDebug()) {
          logDebug("There was an error setting up RMI URI for remote discovery of this deployment.");
        }
        ResourceUtil.exception("DEP_ERR_REP_BEGIN", getDeploymentID(), mTarget.getName());
      }
    }
		
    // The target records this as its current deployment before the new status is built from the
    // target's status.
    mTarget.installCurrent(this);
    Status targetStatus = mTarget.getStatus();
    
    // A fresh status, backed by the server's data directory, takes the state and deployment fields
    // of the old one and the deployed snapshot of the target, and then replaces mStatus, so every
    // later update goes to it.
    Status newStatus = StatusUtil.newStatus(mServer, mServer.getDataDirectory(), mServer);
    newStatus.setClusterStatus(mStatus.getClusterStatus());
    newStatus.setTarget(getTarget().getName());

    StatusUtil.fillInState(newStatus, mStatus);
    StatusUtil.fillInDeployment(newStatus, mStatus);
    StatusUtil.fillInDeployedSnapshot(newStatus, targetStatus);
    
    newStatus.setDeploymentStrictFileOps(mPendingDeployment.getStrictFileOps());
    newStatus.setDeploymentStrictRepoOps(mPendingDeployment.getStrictRepoOps());
    // A non-initial deployment becomes initial only when it is full (type 1) and the target has no
    // initial snapshot name; an initial one stays initial only while that name is null. For
    // example an initial deployment to a target that already has an initial snapshot name becomes
    // non-initial, and createPrerequisiteSnapshots then ends it through FAKE_SUCCESS.
    if (!mStatus.isDeploymentInitial()) {   
      newStatus.setDeploymentInitial(mStatus.getDeploymentType() == 1 && getTarget().getInitialSnapshotName() == null);
    } else {
      newStatus.setDeploymentInitial(getTarget().getInitialSnapshotName() == null);
    }
    
        
    // The new status is persisted before the thread starts, so observers see the filled-in fields
    // at once.
    StatusUtil.update(newStatus);
    mStatus = newStatus;

    if (isLoggingDebug()) {
      if (getProjectIDs() == null || getProjectIDs().length == 0) {
        logDebug("No input projects for this deployment.");
      } else {
        logDebug("Input project IDs for this deployment: " + Arrays.asList(getProjectIDs()));
      }
    }

    // Returns once the target is locked and the thread started; the rest runs asynchronously in
    // run.
    startDeployment();
  }    

  //////////////////////////////////////////////////////////////
  /** Instructs this deployment server to run the next deployment after this one completes. */
  public void runNext() throws DeploymentException {

    // Only a deployment still waiting in the queue can be moved ahead; the check uses a status
    // copy.
    if (getStatus().getState() != Status.WAITING_QUEUED 
        && getStatus().getState() != Status.WAITING_SCHEDULED) {
      ResourceUtil.exception("ERROR_CANNOT_CHANGE_RUNNING_DEPLOYMENT");
    }
    try {      
      RunNextQueueAction action = 
        new RunNextQueueAction(
          mServer,
          mTarget,
          mPendingDeployment          
        );
      // The queue action is performed as the publishing super admin; any exception is reported as
      // DEP_ERR_RUN_NEXT.
      mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(), mTarget, action);
    } catch (Exception e) {
      ResourceUtil.exception(e, "DEP_ERR_RUN_NEXT", getDeploymentID(), mTarget.getName());      
    }
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  /** Stops the deployment.
   * @param pStopInitiator The user making the call
   */
  public void stop(String pStopInitiator) throws DeploymentException {
    if (isLoggingDebug()) {
      logDebug("stop called");
    }
    // The initiator is recorded before stopping. A running deployment only gets mStop set and its
    // transfer stopped, and its own thread calls stopDeployment; an idle one is stopped in the
    // caller's thread.
    if (isStoppable()) {
      mStatus.setDeploymentStopInitiator(pStopInitiator);
      if (mRunning) {
        mStop = true;
        mDataTransferAdapter.stopTransfer();
        // the running thread stops the deployment itself
      } else {
        stopDeployment();
      }
    } else {
      ResourceUtil.exception("CANNOT_STOP", mStatus.getStateString());
    }
  }
  
  ///////////////////////////////////////////////////////
  /** Returns a String describing the transfer progress. */
  public String getPercentageComplete() {
    // Refreshes the server's progress record from the adapter's transfer ID, mode and first-pass
    // flag, then reads the server's text for this deployment ID; without an adapter only the read
    // is done.
    if (mDataTransferAdapter != null) {
      mServer.updateDeploymentProgress(mDataTransferAdapter.getTransferId(),getStatus().getDeploymentMode(),getStatus().isDeploymentFirstPass());
    }
    return mServer.getDeploymentPercentageComplete(getDeploymentID());
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  /** User initiated resume of deployment. */
  public void resume() throws DeploymentException {
    // only if deployment is resumable we allow resume
    if (!isResumable()) {
      ResourceUtil.exception("CANNOT_RESUME", mTarget.getName());      
    }
    // mResume is set before startDeployment so the begin timestamp is kept and the agents are
    // locked in resume mode.
    mResume = true;
    startDeployment();
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  /** User initiated rollback of deployment. */
  public void rollback(String pRollbackInitiator) throws DeploymentException {
    // only if deployment is rollbackable we allow rollback
    if (!isRollbackable()) {
      ResourceUtil.exception("CANNOT_ROLLBACK", mTarget.getName());      
    }
    // mResume becomes true only when the rollback flag was already set, that is when a stopped or
    // failed rollback is restarted; startDeployment keeps the begin timestamp in both cases
    // because the rollback flag is now set.
    mResume = mStatus.isDeploymentRollback();
    mStatus.setDeploymentRollback(true);
    mStatus.setDeploymentRollbackInitiator(pRollbackInitiator);
    startDeployment();
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  public void delete(String pDeleteInitiator) throws DeploymentException {
    // Only states accepted by isRemovable may be deleted; the check comes before any transaction
    // starts.
    if (!isRemovable()) {
      ResourceUtil.exception("CANNOT_REMOVE", getDeploymentID(), mTarget.getName());      
    }
  
    // Holds whether this deployment is persistent
    boolean local = StatusUtil.isPersisted(mStatus);

    // REQUIRED joins a transaction already begun by the caller, as criticalReset does.
    // rollbackTransaction stays true until the whole body succeeds, so any exception makes td.end
    // roll back.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollbackTransaction = true;
    // The failures thrown inside the transaction are remembered so that a later failure of td.end
    // does not hide them.
    DeploymentException innerDE = null;
    EJBException innerEJBE = null;
    try {
      try {
        td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
        try {       
          DeleteDeploymentAction action = 
            new DeleteDeploymentAction(
              mServer, 
              mPendingDeployment
            );
          // Removes the pending deployment through the queue as the publishing super admin; any
          // exception is reported as DEP_ERR_DELETE.
          mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(), mTarget, action);
        } catch (Exception e) {
          ResourceUtil.exception(e, "DEP_ERR_DELETE", getDeploymentID(), mTarget.getName());
        }

        // The status flags are read once here and drive the metadata updates below.
        boolean isRollback = mStatus.isDeploymentRollback();
        boolean isRevert = mStatus.isDeploymentRevert();
        boolean isCompleted = mStatus.getState() == Status.DEPLOYMENT_COMPLETE;
        boolean isBack = mStatus.isDeploymentBack();
        boolean isInitial = mStatus.isDeploymentInitial();
        boolean isStandard = mStatus.isDeploymentStandard();
        boolean isOneOff = mStatus.isDeploymentOneOff();
        
        // Passed on to cleanUpProjectDeploymentMetadata when the deployment is rolled back or did
        // not succeed.
        boolean snapshotsCreated = StatusUtil.isProjectDeploymentSnapshotsCreated(mStatus);

        // A completed initial deployment notifies each post-initialization listener, and on a
        // one-off target clears the deployment statuses and times of the projects returned by
        // getInitDeployedProjects(0, -1).
        if (isInitial) {
          if (isCompleted) {
            TargetInitializationEventListener[] targetInitializationEventListeners = mServer.getTargetInitializationEventListeners();
            Target target = getTarget();
            for (int i = 0; targetInitializationEventListeners != null && i < targetInitializationEventListeners.length; i++) {
              TargetInitializationEventListener listener = targetInitializationEventListeners[i];
              listener.postInitialization(target, this);
            }
            if (target != null && target.isOneOff()) {
              Project [] projects = target.getInitDeployedProjects(0, -1);
              for (int i = 0; projects != null && i < projects.length; i++) {
                projects[i].updateDeploymentStatuses(target.getID(), null);         
                projects[i].updateDeploymentTimes(target.getID(), null);         
              }
            }
          }
        }
            
        // The projects are fetched for the current IDs, which include prerequisites when
        // createPrerequisiteSnapshots expanded them.
        Project[] projects = mServer.fetchProjects(getProjectIDs());

        // Completed standard: mark each project DEPLOYED_TO_TARGET, or clean up after a rollback.
        // Completed revert without rollback: clear status, snapshot and time and record this
        // deployment ID. Completed one-off that is not back: full clears the target's deployed
        // projects, incremental marks projects deployed. Completed back deployments change nothing
        // here.
        if (isCompleted) {
          if (isStandard) {
            if (!isRollback) {
              for (int i = 0; projects != null && i < projects.length; i++) {
                Project project = projects[i];
                project.updateDeploymentStatuses(getTarget().getID(), DEPLOYED_TO_TARGET);                     
              }
            } else {   
              cleanUpProjectDeploymentMetadata(projects, snapshotsCreated);
            }
          } else {
            if (isRevert) {
              if (!isRollback) {
                for (int i = 0; projects != null && i < projects.length; i++) {
                  Project project = projects[i];
                  project.updateDeploymentStatuses(getTarget().getID(), null);
                  projects[i].updateDeploymentSnapshots(getTarget().getID(), null);
                  projects[i].updateDeploymentTimes(getTarget().getID(), null);
                  projects[i].updateDeploymentIds(getTarget().getID(), getDeploymentID());
                }
              }
            } else {
              if (!isBack && isOneOff) {
                if (getType() == 1) {
                  // a full one off deployment clears the markers of all deployed projects
                  projects = getTarget().getDeployedProjects(0,-1);
                  for (int i = 0; projects != null && i < projects.length; i++) {
                    projects[i].updateDeploymentStatuses(getTarget().getID(), null);         
                    projects[i].updateDeploymentTimes(getTarget().getID(), null);         
                  }
                } else {
                  for (int i = 0; projects != null && i < projects.length; i++) {
                    Project project = projects[i];
                    project.updateDeploymentStatuses(getTarget().getID(), DEPLOYED_TO_TARGET);                     
                  }
                } 
              }
            }
          }
        } else if (!isBack && !isRevert) {
          // not a back or revert deployment and not a success
          cleanUpProjectDeploymentMetadata(projects, snapshotsCreated);
        }

        // Really remove it now
        try {
          // A failure to purge the adapter's data is only logged as a warning, so it neither rolls
          // back the transaction nor stops the delete.
          mDataTransferAdapter.purgeDeploymentData();
        } catch (Throwable t) {
          if (mServer.isLoggingWarning()) {
            mServer.logWarning(t);
          }
        }
        // Reached only when every step above succeeded, so td.end will commit.
        rollbackTransaction = false;
      } catch (EJBException ejbe) {
        innerEJBE = ejbe;
        throw innerEJBE;
      } catch (DeploymentException de) {
        innerDE = de;
        throw innerDE;
      } finally {
        try {
          // If ending the transaction fails after a successful body the flag is set back to true,
          // so the status is not marked deleted.
          td.end(rollbackTransaction);
        } catch (TransactionDemarcationException e) {
          rollbackTransaction = true;
          throw e;
        } finally {
          // we use the rollbackTransaction flag to indicate success/failure
          if (!rollbackTransaction) {
            // Only after a commit is the status marked DEPLOYMENT_DELETED with the initiator; a
            // persisted deployment is also removed as the target's current one and the fulfiller
            // is poked with the current time.
            mStatus.setDeploymentDeleteInitiator(pDeleteInitiator);
            StatusUtil.update(mStatus, Status.DEPLOYMENT_DELETED);
            if (local) {            
              mTarget.removeCurrent();
              mTarget.pokeFulfiller(new Timestamp(System.currentTimeMillis()));
            }
          }
        }
      }
    } catch (TransactionDemarcationException tde) {
      // Without an inner failure the transaction error itself is reported; otherwise it is only
      // logged and the failure from inside the transaction is rethrown.
      if (innerDE == null && innerEJBE == null) {
        ResourceUtil.exception(tde, "DEP_ERR_DEPLOY_TRANSACTION", getDeploymentID(), mTarget.getName());
      } else {
        if (mServer.isLoggingError()) {
          mServer.logError(
            ResourceUtil.format(RConstants.DEP_ERR_DEPLOY_TRANSACTION, getDeploymentID(), mTarget.getName()),
            tde
          );
        }
        // rethrow the error that happened inside the transaction
        if (innerDE != null) {
          throw innerDE;
        } else if (innerEJBE != null) {
          throw innerEJBE;
        }
      }
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  private void cleanUpProjectDeploymentMetadata(Project[] projects, boolean snapshotsCreated) throws DeploymentException {
    // For each project, a status of ACCEPTED_FOR_TARGET for this target is cleared. Markers
    // written after this deployment began are also undone: for example begin 1000 ms and a project
    // deployment time of 1500 ms clear status, snapshot and time and record this ID, while 900 ms
    // is kept, and a begin of 0 keeps everything.
    for (int i = 0; projects != null && i < projects.length; i++) {
      Project project = projects[i];
      Map statuses = project.getDeploymentStatuses();
      Object object = statuses.get(getTarget().getID());
      if (object != null) {
        // The stored value is parsed through its string form, so an Integer or a numeric String
        // both work; a non-numeric value raises NumberFormatException.
        Integer approvalState = new Integer(object + "");
        if (ACCEPTED_FOR_TARGET.equals(approvalState)) {
          project.updateDeploymentStatuses(getTarget().getID(), null);                     
        }
      }
      // clear the deployment metadata written after this deployment began
      Map deploymentTimes = project.getDeploymentTimes();
      // These deployment times are written by createPrerequisiteSnapshots while this deployment
      // prepares.
      Timestamp deploymentTime = (Timestamp) deploymentTimes.get(mTarget.getID());
      if (deploymentTime != null && mStatus.getDeploymentBeginTimestamp() > 0
        && deploymentTime.getTime() > mStatus.getDeploymentBeginTimestamp()) {
        projects[i].updateDeploymentStatuses(getTarget().getID(), null);
        projects[i].updateDeploymentSnapshots(getTarget().getID(), null);
        projects[i].updateDeploymentTimes(getTarget().getID(), null);         
        projects[i].updateDeploymentIds(getTarget().getID(), getDeploymentID());
      }
    }
    // For an initial deployment the target's initial snapshot name is cleared, so the next begin
    // again treats the target as not initialized.
    if (mStatus.isDeploymentInitial()) {
      getTarget().setInitialSnapshotName(null);             
    }
  }

  ///////////////////////////////////////////////////////////////////////////////////
  /** Tells the agents to remove any deployment data still held from this deployment. */
  public void remove() throws DeploymentException {
    // Delegates to the adapter's clearDeploymentData; it does not touch the status or the queue.
    mDataTransferAdapter.clearDeploymentData();
  }
  
  
  //------------------------------------------------------------------------------------------
  /** Thread enters here just after it begins(). Part of Runnable interface.
   */
  public void run () {
    // The performance operation is ended in the outer finally, so it is closed even on the early
    // return below.
    try {
      PerformanceMonitor.startOperation("Deployment","Total");

      // Only a deployment left in DONE_LOCK runs; lockTarget sets that state just before the
      // thread starts, and not at all if stop was requested during locking.
      if (mStatus.getState() != Status.DONE_LOCK) {
        // only a locked deployment is run
        return;
      }

      try {
       
        // While mRunning is true, stop only signals the thread, getStatus adds the elapsed time
        // and isResumable returns false.
        mRunning = true;

        // The elevated identity is dropped again by becomeNOTTheSuperDood in the finally block
        // below.
        SecurityManager.becomeTheSuperDood();
        
        try {                    
          if ((mStatus.isDeploymentBack() || mStatus.isDeploymentRevert() || mStatus.isDeploymentInitial()
            || mStatus.isDeploymentRollback())
            && isLoggingDebug()) {
            logDebug("This is a " + (
              mStatus.isDeploymentBack() ? "BACK" :
              mStatus.isDeploymentRevert() ? "REVERT" : 
              mStatus.isDeploymentInitial() ? "INITIAL" :
              mStatus.isDeploymentRollback() ? "ROLLBACK" : ""
            ) + " deployment.");
          }

          // The order matters: the target snapshot must be read before verifyIncrementalAllowed
          // inspects it, and that method may change the type to 1 before verifyFullAllowed and
          // prepareAgents read the status.
          verifyAccessibleLists(); // throws a verification error if no accessible agent is found

          verifyParameters();
                    
          readTargetSnapshot();
            
          verifyIncrementalAllowed();

          // check whether 'full' is allowed if it is full
          verifyFullAllowed();
          
          // prepareAgents creates and calculates the snapshots and may throw the FAKE_SUCCESS
          // exception when there is nothing to transfer.
          prepareAgents();

          mDataTransferAdapter.transferData();
        } catch (DeploymentException de) {
          // Only the exception built with the FAKE_SUCCESS message is swallowed; any other
          // DeploymentException goes to the outer handler, which logs it.
          if (de.getMessage() != FAKE_SUCCESS) {
            throw de;
          }
          // a fake success: the deployment completes without data transfer
        }
        
        // Unless stopped, the agents are unlocked, the status is set to DEPLOYMENT_COMPLETE (a
        // removable state) and the deployment deletes itself with the auto-delete initiator; a
        // stop instead ends in stopDeployment.
        if (!mStop) {
          unlockTarget();
          StatusUtil.update(mStatus, Status.DEPLOYMENT_COMPLETE);
          delete(AUTO_DELETE_ON_SUCCESS);
        } else {
          stopDeployment();
        }

      } catch (DeploymentException de) {
        // The method that threw has already written the error into the status, so the exception is
        // only logged here.
        if (mServer.isLoggingError()) {
          mServer.logError(de);
        }
      } catch (EventInterruptException eie) {
        // The interrupt exception writes its own state into the status.
        eie.handleInterrupt(mStatus);
      } catch (Throwable t) {
        // Thread death must always be rethrown
        if (t instanceof ThreadDeath) {
          // ThreadDeath is rethrown so the thread really ends; the finally blocks still run.
          throw (ThreadDeath)t;
        }
        
        if (mServer.isLoggingError()) {
          mServer.logError(t);
        }           
        // Any other throwable is logged and recorded as ERROR with ERROR_UNCAUGHT and its cause.
        mStatus.setState(Status.ERROR);
        mStatus.setErrorMsgResourceKey("ERROR_UNCAUGHT");
        mStatus.setErrorCausedByException(t);
        StatusUtil.update(mStatus);
      } finally {
        // For example a last begin at 5000 ms and an end at 8000 ms record a last execution time
        // of 3000 ms and add 3000 ms to the total.
        mRunning = false;
        // Stats, stats, stats
        long lastDelta = System.currentTimeMillis() - mStatus.getDeploymentLastBeginTimestamp();
        mStatus.setDeploymentLastExecutionTime(lastDelta);
        long totalDelta = lastDelta + mStatus.getDeploymentTotalExecutionTime();                  
        mStatus.setDeploymentTotalExecutionTime(totalDelta);

        SecurityManager.becomeNOTTheSuperDood();
      }  // end try-catch-finally      
    } finally {
      // Clear the operation
      PerformanceMonitor.endOperation();
    }
  }

  ///////////////////////////////////////////////////////////////////////////////
  /** Creates the project deployment snapshots this deployment needs. Does nothing
   *    if they were already created for this deployment.
   */
  protected void createPrerequisiteSnapshots() throws DeploymentException {
    // The marker makes the step run once per deployment, so a resume skips it; it is set only
    // after a commit or on the early exits below.
    if (StatusUtil.isPrerequisiteSnapshotsCreated(mStatus)) {
      return;
    }
    
    Project [] projects = mServer.fetchProjects(getProjectIDs());

    // An initial deployment first creates the target's initial snapshot without flagging agents;
    // any failure is recorded as ERROR_PREPARE with ERR_PREPARE_INIT_TARGET.
    if (mStatus.isDeploymentInitial()) {
      try {
        initializeTarget(getCreateInitiator(), false);
        StatusUtil.initialDeployment(mStatus);
      } catch (DeploymentException de) {
        mStatus.setState(Status.ERROR_PREPARE);
        mStatus.setErrorMsgResourceKey("ERR_PREPARE_INIT_TARGET");
        mStatus.setErrorCausedByException(de);
        StatusUtil.update(mStatus);
        throw de;
      } catch (Throwable t) {
        // Thread death must always be rethrown
        if (t instanceof ThreadDeath) {
          // ThreadDeath is rethrown unchanged instead of being recorded as a prepare error.
          throw (ThreadDeath)t;
        }
        
        mStatus.setState(Status.ERROR_PREPARE);
        mStatus.setErrorMsgResourceKey("ERR_PREPARE_INIT_TARGET");
        mStatus.setErrorCausedByException(t);
        StatusUtil.update(mStatus);
        ResourceUtil.exception(t, "ERR_PREPARE_INIT_TARGET");
      }
    } else if (mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget()) {
      // Reached when the persisted type is initialize-target but begin found an initial snapshot
      // name already set, so the status is not initial; the marker is set and FAKE_SUCCESS makes
      // run complete with no transfer.
      if (isLoggingWarning()) {
        logWarning(
          "Initial deployment attempted on a target which is already initialized. " +
          "Deployment will end without doing aything."
        );
      }
      StatusUtil.prerequisiteSnapshotsCreated(mStatus);
      throw new DeploymentException(FAKE_SUCCESS);
    }
    // Back, revert, initial and rollback deployments need no project snapshots; an initial
    // deployment reaches this after initializeTarget succeeds.
    if (mStatus.isDeploymentBack() || mStatus.isDeploymentRevert() || mStatus.isDeploymentInitial() 
        || mStatus.isDeploymentRollback()) {
      if (isLoggingDebug()) {
        logDebug("Not creating project snapshot since this is a " + (
          mStatus.isDeploymentBack() ? "BACK" :
          mStatus.isDeploymentRevert() ? "REVERT" : 
          mStatus.isDeploymentInitial() ? "INITIAL" :
          mStatus.isDeploymentRollback() ? "ROLLBACK" : ""
        ) + " deployment.");
      }
      StatusUtil.prerequisiteSnapshotsCreated(mStatus);
      return;
    } 
    
    // Locking, snapshot creation and all project marker updates below share one transaction,
    // committed or rolled back in the finally block.
    VersionManager versionManager = mServer.getVersionManager();
    TransactionDemarcation td = new TransactionDemarcation();
    TransactionManager tm = mServer.getTransactionManager();
    boolean success = false;
    try {
      // REQUIRED joins a transaction that is already active rather than starting a new one.
      td.begin(tm, TransactionDemarcation.REQUIRED);
      if (mStatus.isAbsoluteFullDeployment()) {
        // have to grab the checkin lock first.
        try {
          long before = System.currentTimeMillis();
          // The wait for the checkin lock is measured and logged at debug level; a
          // VersionException or TimeExceededException is recorded as ERROR_PREPARE with the
          // checkin lock key.
          versionManager.acquireCheckinLock(true);
          long after = System.currentTimeMillis();
          if (isLoggingDebug()) {
            logDebug("Waited '" + (after - before) + "' milliseconds for checkin lock.");
          }
        } catch (VersionException ex) {
          mStatus.setState(Status.ERROR_PREPARE);
          mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK");
          mStatus.setErrorCausedByException(ex);
          StatusUtil.update(mStatus);
          throw new DeploymentException(ex);
        } catch (TimeExceededException ex) {
          mStatus.setState(Status.ERROR_PREPARE);
          mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CHECKIN_LOCK");
          mStatus.setErrorCausedByException(ex);
          StatusUtil.update(mStatus);
          throw new DeploymentException(ex);
        }

        try {
          // Any snapshot with the same name is removed first so the name is free for
          // createSnapshot.
          String snapshotName = getAbsoluteFullDeploymentSnapshotName(getTarget(), getDeploymentID());
          Snapshot ss = null;
          if ((ss = versionManager.getSnapshotByName(snapshotName)) != null) {
            versionManager.removeSnapshot(ss);
          }
          versionManager.createSnapshot(snapshotName);
        } catch (VersionException ex) {
          mStatus.setState(Status.ERROR_PREPARE);
          mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT");
          mStatus.setErrorCausedByException(ex);
          StatusUtil.update(mStatus);
          throw new DeploymentException(ex);
        }
      }       
            
      // Only forward deployments replace the project list with the inputs plus their prerequisites
      // from addPrerequisiteProjects.
      if (!getStatus().isDeploymentRevert() && !getStatus().isDeploymentRollback() && 
          !getStatus().isDeploymentInitial() && !getStatus().isDeploymentBack()) {
        Project[] deploymentProjects = mServer.fetchProjects(getProjectIDs());
        projects = addPrerequisiteProjects(deploymentProjects);
      }
      
      // Arrays.asList writes the sort through to the backing array, and toArray then copies the
      // sorted order into a new array.
      if (projects != null && projects.length > 0) {
        List<Project> asList = Arrays.asList(projects);
        Collections.sort(asList, new ProjectCheckinDateComparator(mServer));
        projects = (Project []) asList.toArray(new Project[0]);
      }
      
      // Except for one-off deployments, the status now holds the expanded, sorted IDs, so
      // getProjectIDs returns them from here on, also on resume.
      if (!mStatus.isDeploymentOneOff()) {
        mStatus.getClusterStatus().setDeploymentProjectIDs(toIDs(projects));
      }

      // The expanded project list is persisted before any project snapshot is created.
      StatusUtil.update(mStatus);
            
      // Create the Deployment Snapshots
      for (int jjj = 0; projects != null && jjj < projects.length; jjj++) {
        // Utils.isMarkedDeployed decides whether this project counts as already deployed to the
        // target.
        boolean markedDeployed = false;
        Project project = projects[jjj];
        Map statuses = project.getDeploymentStatuses();
        // The looked-up status value is not used.
        statuses.get(getTarget().getID());
        markedDeployed = Utils.isMarkedDeployed(project, getTarget());
        // A checked-in project with no snapshot for this target that is not marked deployed gets a
        // snapshot, and its snapshot ID, current time and this deployment ID are recorded;
        // cleanUpProjectDeploymentMetadata later undoes entries newer than the begin timestamp.
        if (project.isCheckedIn()) {
          Map deploymentSnapshots = project.getDeploymentSnapshots();
          Object deploymentSnapshot = deploymentSnapshots.get(getTarget().getID());
          if (deploymentSnapshot == null && !markedDeployed) {
            try {
              // project is checked in and deployment snapshot has not been created
              if (isLoggingDebug()) {
                logDebug("Creating deployment snapshot for project: ID: " + project.getId() + "' Name: '" + project.getDisplayName());
              }
              // The target either creates the project's deployment snapshot or returns an existing
              // one.
              Snapshot snapshot = 
                getTarget().createOrGetDeploymentSnapshot(versionManager, project);
              project.updateDeploymentSnapshots(getTarget().getID(), snapshot.getID());
              project.updateDeploymentTimes(getTarget().getID(), new Timestamp(System.currentTimeMillis()));
              project.updateDeploymentIds(getTarget().getID(), getDeploymentID());
              if (isLoggingDebug()) {
                logDebug("Created snapshot: ID: '" + snapshot.getID() + "' Name: '" + snapshot.getName() 
                    + " for project ID: " + project.getId() + "' Name: '" + project.getDisplayName());
              }
              
              // Counts the created project snapshot in the status.
              StatusUtil.projectDeploymentSnapshotCreated(mStatus);
            } catch (VersionException e) {
              // A VersionException while creating a project snapshot is recorded as ERROR_PREPARE
              // and rethrown wrapped, so the transaction rolls back.
              mStatus.setState(Status.ERROR_PREPARE);
              mStatus.setErrorMsgResourceKey("ERR_PREPARE_CREATING_PROJECT_SNAPSHOT");
              mStatus.setErrorCausedByException(e);
              StatusUtil.update(mStatus);
              throw new DeploymentException(e);
            }            
          }
        } else {
          // An active project has no snapshot yet; only its deployment time and this deployment ID
          // are recorded when it is not marked deployed.
          if (!markedDeployed) {
           project.updateDeploymentTimes(getTarget().getID(), new Timestamp(System.currentTimeMillis()));
           project.updateDeploymentIds(getTarget().getID(), getDeploymentID());
         } 
        }
      }
      
      // The absolute full snapshot is removed and created again, so the one that remains is
      // created after every project snapshot made in the loop.
      if (mStatus.isAbsoluteFullDeployment()) {
        try {
          String snapshotName = getAbsoluteFullDeploymentSnapshotName(getTarget(), getDeploymentID());
          Snapshot ss = null;
          if ((ss = versionManager.getSnapshotByName(snapshotName)) != null) {
            versionManager.removeSnapshot(ss);
          }
          versionManager.createSnapshot(snapshotName);
        } catch (VersionException ex) {
          mStatus.setState(Status.ERROR_PREPARE);
          mStatus.setErrorMsgResourceKey("ERR_PREPARE_FULL_DEPLOYMENT_CREATING_SNAPSHOT");
          mStatus.setErrorCausedByException(ex);
          StatusUtil.update(mStatus);
          throw new DeploymentException(ex);
        }
      }
      // Set only when the whole body completed without exception.
      success = true;
    } catch (TransactionDemarcationException ex) {
      // A failure to begin the transaction is recorded with the target name and rethrown wrapped.
      mStatus.setState(Status.ERROR_PREPARE);
      mStatus.setErrorMsgResourceArguments(getTarget().getName());
      mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
      mStatus.setErrorCausedByException(ex);
      StatusUtil.update(mStatus);
      throw new DeploymentException(ex);
    } finally {
      try {
        // Commits on success and rolls back otherwise; a failure to end clears success so the
        // marker is not set, and is recorded and logged but not thrown.
        td.end(!success);
      } catch (TransactionDemarcationException ex) {
        success = false;
        mStatus.setState(Status.ERROR_PREPARE);
        mStatus.setErrorMsgResourceArguments(getTarget().getName());
        mStatus.setErrorMsgResourceKey("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
        mStatus.setErrorCausedByException(ex);
        StatusUtil.update(mStatus);
        if (mServer.isLoggingError()) {
          mServer.logError(ResourceUtil.format(RConstants.ERR_TXN_ERROR_PREPARING_DEPLOYMENT, mTarget.getName()));
        }
      }
    }
    // The marker is set only after a commit, so a failed or rolled back attempt runs again on
    // resume.
    if (success) {
      StatusUtil.prerequisiteSnapshotsCreated(mStatus);
    }
  }

  //////////////////////////////////////////////////////////////////////////
  /** Forces this queued deployment to become the target's current deployment.
   *    Used when the target is halted.
   */
  void forceBegin() throws DeploymentException {
    // An IDLE deployment is already current and needs nothing; other states than the two waiting
    // ones, or a target that already has a current deployment, are reported as errors.
    if (mStatus.getState() == Status.IDLE) {
      return;
    } else if (mStatus.getState() != Status.WAITING_QUEUED
      && mStatus.getState() != Status.WAITING_SCHEDULED) {
      ResourceUtil.exception("DEP_ERR_ALREADY_STARTED", getDeploymentID(), mTarget.getName());
    } else if (getTarget().getCurrentDeployment() != null) {
      ResourceUtil.exception("DEP_ERR_CURRENT_EXISTS", getDeploymentID(), mTarget.getName());      
    }
    try {
      GraduateToCurrentAction action =
         new GraduateToCurrentAction(
           mServer,
           getTarget(),
           mPendingDeployment
         );
      // The queue action is run as the publishing super admin; any exception is reported as
      // DEP_ERR_FORCE_GRADUATE.
      mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(), mTarget, action);
    } catch (Exception e) {
      ResourceUtil.exception(e, "DEP_ERR_FORCE_GRADUATE", getDeploymentID(), getTarget().getName());      
    }
  }

  //---------------------------------------------------------------------------------------------------------------------
  /** Locks the target and starts the thread that runs this deployment. Called
   *    by begin(), resume() and rollback().
   */
  void startDeployment() throws DeploymentException {

    if (isLoggingDebug()) {
      logDebug("Deployment.startDeployment()");
    }

    // The agent lists are rebuilt on every start, which also tries to recover agents that became
    // accessible since the last run.
    initializeAccessibleLists();
    
    // Reset the user interrupted flag
    mStop = false;
    // Clears the stop initiator left by an earlier stop, together with the stop flag reset just
    // above.
    mStatus.setDeploymentStopInitiator(null);

    // The begin timestamp is set only on a fresh start, so resume and rollback keep the original
    // one; the last begin timestamp is set on every start.
    if (!mResume && !mStatus.isDeploymentRollback()) {
      mStatus.setDeploymentBeginTimestamp(System.currentTimeMillis());
    }
    
    mStatus.setDeploymentLastBeginTimestamp(System.currentTimeMillis());

    try {
      // Locking happens in the caller's thread, and the thread is started only if locking
      // succeeded; its priority is the current priority plus the server's delta.
      lockTarget();
      mThread = new Thread(this);
      mThread.setPriority(mThread.getPriority() + mServer.getDeploymentThreadPriorityDelta());
      mThread.start();
    } catch (DeploymentException de) {
      // On a lock failure the agents are unlocked again before the exception leaves.
      unlockTarget();
      throw de;
    } catch (EventInterruptException eie) {
      unlockTarget();
      // The interrupt writes its state and message key into the status, which are then reused to
      // build the DeploymentException thrown to the caller.
      eie.handleInterrupt(mStatus);
      throw new DeploymentException(ResourceUtil.sBundleName, mStatus.getErrorMsgResourceKey(),
                                    mStatus.getErrorMsgResourceArguments(), eie);
    }
  }

  /////////////////////////////////////////////////////////////////////////////////////////
  /** Verifies the input parameters of this deployments to see if they match a valid target's state. Throws a 
   *    DeploymentException if an improper parameter exists.
   */
  void verifyParameters() throws DeploymentException {
    if (isLoggingDebug()) {
      logDebug("Deployment.verifyParameters()");
    }
    
    // A one-off deployment is valid only on a one-off target and skips every other check below.
    if (mStatus.isDeploymentOneOff()) {
      if (!getTarget().isOneOff()) {
        mStatus.setState(Status.ERROR);
        mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE");
        mStatus.setErrorMsgResourceArguments(getDeploymentID(), getTarget().getName());
        StatusUtil.update(mStatus);
        ResourceUtil.exception("DEP_ERR_INVALID_ONE_OFF_TARGET_TYPE", getDeploymentID(), getTarget().getName());
      }
      if (isLoggingDebug()) {
        logDebug("A one off deployment is being attempted to Target: " + getTarget().getName());
      }
      return;
    }
  
    // Should only have one project
    if (mStatus.isDeploymentRevert() && (getProjectIDs() == null || getProjectIDs().length != 1)) {
      // For example two project IDs give the argument "2" and a null list gives "0".
      boolean projectsNone = (getProjectIDs() == null || getProjectIDs().length == 0);
      if (isLoggingDebug()) {
        logDebug("A revert deployment must have one and only one project. "
          + (projectsNone ? "None" : getProjectIDs().length + " ") + " found. Ending with error.");
      }
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT");
      String noOrProjects = projectsNone ? "0" : getProjectIDs().length + "";
      mStatus.setErrorMsgResourceArguments(getDeploymentID(), noOrProjects);
      StatusUtil.update(mStatus);
      ResourceUtil.exception("DEP_ERR_INVALID_REVERT", getDeploymentID(), noOrProjects);
    }
    
    // Should only have one project
    if (mStatus.isDeploymentBack() && (getProjectIDs() == null || getProjectIDs().length != 1)) {
      // A back deployment must name exactly one project; none or several is an error.
      if (isLoggingDebug()) {
        if ((getProjectIDs() == null || getProjectIDs().length == 0)) {
          logDebug("A back deployment must have one and only one project. None found. Ending with error.");          
        } else {
          logDebug("A back deployment must have one and only one project. More than one found. Ending with error.");
        }
      }
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS");
      mStatus.setErrorMsgResourceArguments(getDeploymentID());
      StatusUtil.update(mStatus);
      ResourceUtil.exception("DEP_ERR_INVALID_BACK_DEPLOYMENT_NUMBER_PROJECTS", getDeploymentID());
    }    
    
    // A revert deployment must not contain any checked-in project.
    Project[] projects = mServer.fetchProjects(getProjectIDs());
    // Project in a revert deployment cannot be a checked in project
    for (int iii = 0; projects != null && mStatus.isDeploymentRevert() && iii < projects.length; iii++) {
      if (projects[iii].isCheckedIn()) {
        if (isLoggingDebug()) {
          logDebug("A revert deployment can not contain a checked in project. Ending with error.");
        }
        mStatus.setState(Status.ERROR);
        mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT_PROJECT");      
        mStatus.setErrorMsgResourceArguments(getDeploymentID());
        StatusUtil.update(mStatus);
        ResourceUtil.exception("DEP_ERR_INVALID_REVERT_PROJECT", getDeploymentID());
      }
    }
    
    // A revert deployment must not be a full deployment.
    if (mStatus.isDeploymentRevert() && mStatus.isDeploymentFull()) {
      if (isLoggingDebug()) {
        logDebug("A revert deployment cannot be a full deployment. Ending with error.");
      }
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_REVERT_FULL");      
      mStatus.setErrorMsgResourceArguments(getDeploymentID());
      StatusUtil.update(mStatus);
      ResourceUtil.exception("DEP_ERR_INVALID_REVERT_FULL", getDeploymentID());
    }    
    
    // ONLINE deployments to a switch configured target are blocked
    if (!mStatus.isDeploymentRollback() && getMode() == 10 && mTarget.getStatus().isSwitchable()) {
      // Mode 10 on a switchable target is rejected unless this is a rollback.
      if (isLoggingDebug()) {
        logDebug("Cannot do an online deployment to a switch configured target. " +
          "This is only possible if a deployment was stopped in the middle " +
          "target " + mTarget.getName() + " was reconfigured for switch deployment " +
          "and deployment was resumed.");
      }      
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("ONLINE_NOT_ON_SWITCH");
      mStatus.setErrorMsgResourceArguments(mTarget.getName());
      StatusUtil.update(mStatus);
      ResourceUtil.exception("ONLINE_NOT_ON_SWITCH", mTarget.getName());
    }
    
    // A back deployment also needs the target to report it is back deployable.
    if (mStatus.isDeploymentBack()) {
      if (isLoggingDebug()) {
        logDebug("mStatus.isDeploymentBack() = true");
      }
      if (!getTarget().isBackDeployable()) {
        mStatus.setState(Status.ERROR);
        mStatus.setErrorMsgResourceKey("CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST");
        mStatus.setErrorMsgResourceArguments(mTarget.getName());
        StatusUtil.update(mStatus);
        ResourceUtil.exception("CANNOT_BACK_DEPLOY_ACTIVE_DEPLOYED_PROJECTS_EXIST", mTarget.getName());
      }
    }
  }

  //---------------------------------------------------------------------------------------
  /** Reads the snapshot installed on the target and stores it in this deployment. */
  void readTargetSnapshot() throws DeploymentException {
    // The snapshot is read at most once per Deployment object.
    if (mTargetInstalledSnapshot == null) {
      if (isLoggingDebug()) {
        logDebug("mTargetInstalledSnapshot == null");
      }
      String targetSnapshotID = null;
      // Resume and rollback prefer the snapshot ID saved in the status, so they use the snapshot
      // that was installed when the deployment first started; otherwise the target's current
      // deployed snapshot is used.
      if (mResume || mStatus.isDeploymentRollback()) {
        targetSnapshotID = mStatus.getTargetSnapshotID();
      }
      if (targetSnapshotID == null) {
        targetSnapshotID = mTarget.getStatus().getDeployedSnapshot();
      }
      if (targetSnapshotID != null) {
        if (isLoggingDebug()) {
          logDebug("targetSnapshotID != null");
        }
        try {
          Snapshot targetSnapshot = 
            mServer.getVersionManager().getSnapshotByID(targetSnapshotID);
          if (targetSnapshot != null) {
            // check if this is a valid target snapshot ID
            if (!targetSnapshot.getName().contains(mTarget.getID())) {
              mStatus.setState(Status.ERROR);
              mStatus.setErrorMsgResourceKey("ERR_INVALID_SNAPSHOT_ID");
              mStatus.setErrorMsgResourceArguments(targetSnapshot.getID(), mTarget.getName());
              StatusUtil.update(mStatus);
              ResourceUtil.exception("ERR_INVALID_SNAPSHOT_ID", targetSnapshot.getID(), mTarget.getName());
            }
          }
          // An unknown snapshot leaves the field null and is only logged at info level;
          // verifyIncrementalAllowed then decides what happens.
          mTargetInstalledSnapshot = targetSnapshot;
          if (mTargetInstalledSnapshot != null) {
            if (isLoggingDebug()) {
              logDebug(
                "mTargetSnapshot != null, mTargetSnapshot.ID=" + mTargetInstalledSnapshot.getID()
                + " mTargetSnapshot.Name=" + mTargetInstalledSnapshot.getName()
              );
            }
            // The ID is saved only the first time, so a later resume or rollback uses the same
            // snapshot.
            if (mStatus.getTargetSnapshotID() == null) {
              mStatus.setTargetSnapshotID(targetSnapshotID);
              StatusUtil.update(mStatus);              
            }
          } else {
            if (isLoggingDebug()) {
              logDebug("Snapshot with ID='" + targetSnapshotID + "' could not be found in the version manager.");
            }
            if (mServer.isLoggingInfo()) {
              mServer.logInfo(
                ResourceUtil.format(
                  RConstants.UNKNOWN_TARGET_SNAPSHOT,
                  targetSnapshotID,
                  mTarget.getName()
                )
              );
            }
          }
        } catch (VersionException ve) {
          // A VersionException while reading the snapshot is logged at info level and not
          // rethrown.
          if (isLoggingDebug()) {
            logDebug("VersionException. Error reading snapshot. Deployment may end in error.");
          }
          if (mServer.isLoggingInfo()) {
            mServer.logInfo(
              ResourceUtil.format(
                RConstants.UNKNOWN_TARGET_SNAPSHOT,
                targetSnapshotID,
                mTarget.getName()
              ),
              ve
            );
          }
        }
      } else if (mServer.isLoggingDebug()) {
        mServer.logDebug("Target snapshot could not be read.");
      }
    }
  }
  
  /////////////////////////////////////////////////////////////////////////////////////////
  /** Verifies if an incremental deployment can be deployed to this target.
   *    Throws a DeploymentException if it is not allowed.
   */
  protected void verifyIncrementalAllowed() throws DeploymentException {
    // One-off deployments do not depend on the target's installed snapshot.
    if (mStatus.isDeploymentOneOff()) {
      return;
    }

    // Only an incremental, non-rollback, non-initial deployment whose installed snapshot is still
    // unknown is checked; it tries the target's deployed snapshot ID once more.
    if ( (!mStatus.isDeploymentRollback()) && mTargetInstalledSnapshot == null && (!mStatus.isDeploymentFull()) && (!mStatus.isDeploymentInitial())) {
      String targetSnapshotID = mTarget.getStatus().getDeployedSnapshot();
      if( targetSnapshotID != null ) {
        try {
          mTargetInstalledSnapshot = 
            mServer.getVersionManager().getSnapshotByID(targetSnapshotID);
          // Without auto-upgrade an unknown snapshot ID is an error; with it the lookup failure is
          // tolerated and handled below.
          if ( mTargetInstalledSnapshot == null 
            && (!mServer.getAutoUpgradeIncrementalDeployments())) 
          {
              mStatus.setState(Status.ERROR);
              mStatus.setErrorMsgResourceKey("UNKNOWN_TARGET_SNAPSHOT");
              mStatus.setErrorMsgResourceArguments(targetSnapshotID, mTarget.getName());
              StatusUtil.update(mStatus);
              ResourceUtil.exception("UNKNOWN_TARGET_SNAPSHOT", targetSnapshotID, mTarget.getName());
          }
        } catch( VersionException ve ) {
            if ( !mServer.getAutoUpgradeIncrementalDeployments() ) {
              mStatus.setState(Status.ERROR);
              mStatus.setErrorMsgResourceKey("UNKNOWN_TARGET_SNAPSHOT");
              mStatus.setErrorMsgResourceArguments(targetSnapshotID, mTarget.getName());
              mStatus.setErrorCausedByException(ve);
              StatusUtil.update(mStatus);
              ResourceUtil.exception(ve, "UNKNOWN_TARGET_SNAPSHOT", targetSnapshotID, mTarget.getName());
            }
        }
      }
      // For example with auto-upgrade on, a missing snapshot turns the deployment into type 1;
      // with it off, the deployment fails with NOT_INCREMENTALLY_DEPLOYABLE unless its persisted
      // type is initialize-target.
      if ( mTargetInstalledSnapshot == null ) {
        // without an installed snapshot the deployment is either upgraded to full or fails
        if(mServer.getAutoUpgradeIncrementalDeployments())
        {
          mStatus.setDeploymentType(1);
        }
        else if (mPendingDeployment.getType() != PendingDeploymentType.getInitializeTarget()) {
          mStatus.setState(Status.ERROR);
          mStatus.setErrorMsgResourceKey("NOT_INCREMENTALLY_DEPLOYABLE");
          mStatus.setErrorMsgResourceArguments(mTarget.getName());
          StatusUtil.update(mStatus);
          ResourceUtil.exception("NOT_INCREMENTALLY_DEPLOYABLE", mTarget.getName());
        }        
      }
    }
  }
  
  //---------------------------------------------------------------------------------
  void verifyFullAllowed() throws DeploymentException {
    // Applies to full, non-back deployments without active projects: any checked-in project
    // already marked deployed to the target makes the deployment fail.
    Project [] projects = mServer.fetchProjects(getProjectIDs());
    if (mStatus.isDeploymentFull() && !mStatus.isDeploymentBack() 
        && (!Utils.hasActiveProject(projects))) {
      for (int jjj = 0; projects != null && jjj < projects.length; jjj++) {
        if (projects[jjj].isCheckedIn()) {
          if (Utils.isMarkedDeployed(projects[jjj], getTarget())) {
            if (isLoggingDebug()) {
              logDebug("A full deployment can not contain a checked in project which is already deployed. Ending with error.");
            }
            mStatus.setState(Status.ERROR);
            mStatus.setErrorMsgResourceKey("DEP_ERR_INVALID_FULL_DEPLOYMENT_WITH_DEPLOYED_PROJECT");      
            mStatus.setErrorMsgResourceArguments(getDeploymentID());
            StatusUtil.update(mStatus);
            ResourceUtil.exception("DEP_ERR_INVALID_FULL_DEPLOYMENT_WITH_DEPLOYED_PROJECT", getDeploymentID());
          }        
        }
      }
    }    
  }

  //---------------------------------------------------------------------------------
  private Snapshot getTargetInitialSnapshot() throws DeploymentException {
    // Returns the target's initial snapshot or reports DEP_ERR_BAD_INITIAL with the stored name.
    String initialSnapshotName = mTarget.getInitialSnapshotName();
    Snapshot s = mTarget.getInitialSnapshot();   
    if (s == null) {
      if (isLoggingDebug()) {
        logDebug("Target's initial snapshot is invalid. Snapshot: " + initialSnapshotName + " Ending with error.");          
      }
      ResourceUtil.exception("DEP_ERR_BAD_INITIAL", initialSnapshotName, mTarget.getName());
    }
    return s;
  }
  
  ////////////////////////////////////////////////////////////////////////////////
  /** Sets the FROM and TO snapshots of this deployment. Snapshots already calculated
   *    for this deployment are read back from the cluster status; otherwise they are
   *    calculated and recorded there.
   */
  protected void calculateDeploymentSnapshots() throws DeploymentException, FinderException {
    // On resume the IDs recorded in the cluster status are reloaded; a null ID gives a null
    // snapshot, and a VersionException becomes a DeploymentException without a cause.
    if (StatusUtil.isDeploymentSnapshotsCalculated(mStatus)) {
      try {
        String deploymentToSnapshotID = mStatus.getClusterStatus().getDeploymentToSnapshot();
        if (deploymentToSnapshotID != null) {
          mDeploymentToSnapshot = mServer.getVersionManager().getSnapshotByID(deploymentToSnapshotID);
        } else {
          mDeploymentToSnapshot = null;
        }  
        String deploymentFromSnapshotID = mStatus.getClusterStatus().getDeploymentFromSnapshot();
        if (deploymentFromSnapshotID != null) {
          mDeploymentFromSnapshot = mServer.getVersionManager().getSnapshotByID(deploymentFromSnapshotID);
        } else {
          mDeploymentFromSnapshot = null;
        }
      } catch (VersionException e) {
        throw new DeploymentException();
      }
    } else {        
      // Index 0 is the FROM snapshot and index 1 the TO snapshot.
      Snapshot[] ss = calculateDeploymentSnapshotsInternal();
      mDeploymentFromSnapshot = ss[0];
      mDeploymentToSnapshot = ss[1];
      if (isLoggingDebug()) {
        if (mDeploymentToSnapshot != null) {
          logDebug("Using 'To' snapshot: ID='" + mDeploymentToSnapshot.getID() + "' Name='" + mDeploymentToSnapshot.getName() + "'");
        } else {
          logDebug("Using null 'To' snapshot. This should never be the case.");
        }
      }
      if (isLoggingDebug()) {
        if (mDeploymentFromSnapshot != null) {
          logDebug("Using 'From' snapshot: ID='" + mDeploymentFromSnapshot.getID() + "' Name='" + mDeploymentFromSnapshot.getName() + "'");
        } else {
          logDebug("Using null 'From' snapshot.");
        }
      }
      // The IDs are stored before the marker is set, so a resume always finds both.
      mStatus.getClusterStatus().setDeploymentToSnapshot(mDeploymentToSnapshot == null ? null : mDeploymentToSnapshot.getID());
      mStatus.getClusterStatus().setDeploymentFromSnapshot(mDeploymentFromSnapshot == null ? null : mDeploymentFromSnapshot.getID());
      StatusUtil.deploymentSnapshotsCalculated(mStatus);
    }
  }
  
  /**
   * Chooses by kind in a fixed order: initial, revert, one-off, back, and otherwise forward; each
   * branch returns FROM then TO.
   */
  Snapshot[] calculateDeploymentSnapshotsInternal() throws DeploymentException, FinderException {
    // initial deployment: the target's initial snapshot is both FROM and TO
    if (mStatus.isDeploymentInitial()) {
      Snapshot targetInitialSnapshot = getTargetInitialSnapshot();
      if (isLoggingDebug()) {
        logDebug("Target's initial snapshot is valid. Using it as 'to' " 
          + "and 'from' snapshots. Snapshot: " + targetInitialSnapshot.getName() + " for this initial deployment.");
      }
      return new Snapshot [] { targetInitialSnapshot, targetInitialSnapshot };
    }
    // revert deployment: the target's effective deployed snapshot is both FROM and TO
    if (mStatus.isDeploymentRevert()) {
      if (isLoggingDebug()) {
        logDebug("Using target effective snapshot as 'to' and 'from' snapshots for this revert deployment.");
      }
      // A revert uses the target's effective deployed snapshot as both FROM and TO.
      Snapshot effectiveDeployedSnapshot = getTarget().getEffectiveDeployedSnapshot();
      return new Snapshot [] { effectiveDeployedSnapshot, effectiveDeployedSnapshot};
    }
    // one off deployment: the latest checked in project's snapshot, or the initial snapshot
    if (mStatus.isDeploymentOneOff()) {
      // A one-off uses the snapshot of the latest checked-in project when that project has one for
      // this target, and otherwise the target's initial snapshot, for both FROM and TO.
      Snapshot ss = null;
      Project project = findLatestCheckedInProject();
      if (project != null) {
        Map deploymentSnapshots = project.getDeploymentSnapshots();
        Object deploymentSnapshot = deploymentSnapshots.get(getTarget().getID());
        if (deploymentSnapshot != null) {
          ss = Utils.getNonNullProjectSnapshot(project, mTarget, getDeploymentID(), mServer);
        } else {
          ss = getTargetInitialSnapshot();
        } 
      } else {
        ss = getTargetInitialSnapshot();
      }
      if (isLoggingDebug()) {
        logDebug("Using a snapshot created for the latest checked-in project " 
          + "for this one off deployment. Snapshot: " + ss.getName());
      }
      return new Snapshot [] { ss, ss };
    }
    // Fetched from the status's project IDs, which createPrerequisiteSnapshots may have expanded.
    Project [] deploymentProjects = mServer.fetchProjects(mStatus.getDeploymentProjectIDs());
    
    // back deployment: deploys to the project's snapshot
    if (mStatus.isDeploymentBack()) {
      // verifyParameters ensures a back deployment has exactly one project; the assert only runs
      // with assertions enabled.
      assert (deploymentProjects != null && deploymentProjects.length == 1);
      Project project = deploymentProjects[0];
      Snapshot projectSS = Utils.getNonNullProjectSnapshot(project, mTarget, getDeploymentID(), mServer);
      Snapshot effectiveDeployedSnapshot = getTarget().getEffectiveDeployedSnapshot();
      // An incremental back deployment with a known effective snapshot goes from that snapshot to
      // the project's snapshot; a full one, or one with no effective snapshot, uses the project's
      // snapshot for both.
      if (effectiveDeployedSnapshot != null && !mStatus.isDeploymentFull()) {
        if (isLoggingDebug()) {
          logDebug("For this back deployment, deployment marker is moving " + (
            projectSS.getDateCreated() > effectiveDeployedSnapshot.getDateCreated() ? "FORWARD" : "BACKWARD"
          ) + ".");
        }
        Snapshot from = effectiveDeployedSnapshot;
        Snapshot to = projectSS;
        return new Snapshot [] { mStatus.isDeploymentFull() ? to : from, to };
      } else {
        if (isLoggingDebug()) {
          logDebug("effectiveDeployedSnapshot='" + effectiveDeployedSnapshot + "'"
            + ". mStatus.isDeploymentFull()='" + mStatus.isDeploymentFull() + "'." 
            + " To Snapshot: " + projectSS.getName() + " From Snapshot: " + projectSS.getName());
        }
        return new Snapshot [] { projectSS, projectSS };
      }
    }
    // forward deployment
    List<Project> projectQueue = createForwardDeploymentSnapshotCalculationProjectQueue(
      deploymentProjects, 
      mTargetInstalledSnapshot, 
      getTarget(),
      mStatus.isDeploymentFull()
    );
    // The queue is printed only when debug logging is on.
    if (isLoggingDebug()) {
      printSnapshotCalculationProjectQueue(projectQueue);
    }
    Snapshot[] snapshots = calculateForwardDeploymentSnapshots(
      projectQueue, 
      mTarget, 
      mStatus.isDeploymentFull(),
      mStatus.isAbsoluteFullDeployment(),
      getDeploymentID()
    );
    
    return snapshots;
  }

  ///////////////////////////////////////////////////////////////////////////////////////////////
  /** Builds the list of projects, ordered by checkin date, used to calculate the snapshots
   *    of a forward deployment.
   */
  static List<Project> createForwardDeploymentSnapshotCalculationProjectQueue(
      Project[] deploymentProjects, 
      Snapshot pTargetInstalledSnapshot, 
      Target pTarget, 
      boolean pFullDeployment) throws FinderException {
    // A full deployment takes only the latest checked-in project, when the inputs are null or
    // contain an active project. An incremental one takes the projects checked in since the
    // installed snapshot was created, and when no input is active it keeps only those checked in
    // before the latest input's checkin date. The inputs are then added, duplicates dropped and
    // the result sorted by checkin date.
    Collection<Project> candidates = new ArrayList<Project>();
    if (pFullDeployment) {
      if (deploymentProjects == null || Utils.hasActiveProject(deploymentProjects)) {
        // For full deployment, we just need to grab the latest checked in project.
        Project project = findLatestCheckedInProject();
        if (project != null) {
          candidates.add(project);
        }
      }
    } else {
      // projects checked in after the snapshot installed on the target
      Collection projectsCheckedInSince = Utils.getProjectsCheckedInSince(
        new Timestamp(pTargetInstalledSnapshot.getDateCreated())
      );
      // The incremental path calls getDateCreated on the installed snapshot, so it needs that
      // snapshot to be known.
      if (deploymentProjects != null && !Utils.hasActiveProject(deploymentProjects)) {
        Project latestCheckedInProject = Utils.getLatestCheckedInProject(deploymentProjects);
        candidates = Utils.getCheckedinBefore(
          projectsCheckedInSince, 
          latestCheckedInProject.getCheckinDate()
        );
      } else {
        candidates = projectsCheckedInSince;
      }
    }
    if (deploymentProjects != null) {
      candidates.addAll(Arrays.asList(deploymentProjects));
    }
    // remove duplicates
    HashSet<Project> set = new HashSet<Project>(candidates);
    
    List<Project> projectQueue = new ArrayList<Project>(set);
    // The comparator is built with the target's server field.
    Collections.sort(projectQueue, new ProjectCheckinDateComparator(pTarget.mServer));
    
    return projectQueue;
  }
  
  /////////////////////////////////////////////////////////////
  static Snapshot[] calculateForwardDeploymentSnapshots(
      List pProjectQueue,
      Target pTarget,
      boolean pFullDeployment, 
      boolean pAbsoluteFullDeployment,
      String pDeploymentID) throws DeploymentException {

    // Example queue in checkin order: A and B deployed, C and D checked in but not deployed, E
    // active. C is the first non-deployed, so FROM comes from B, the one before it, and TO comes
    // from D, the last checked-in non-deployed project. If every checked-in project is deployed,
    // both come from the last deployed one.
    VersionManager versionManager =  pTarget.mServer.getVersionManager();

    Snapshot fromSnapshot = null;
    Snapshot toSnapshot = null;
    
    Project firstNonDeployed = 
      findFirstNonDeployedCheckedInProject(
        pProjectQueue, pTarget
     );
    Project fromSnapshotProject = null;
    Project lastCheckedInDeployedProject = 
      findLastCheckedInDeployedProject(
        pProjectQueue, pTarget);      
    // When the first non-deployed project heads the queue there is no project before it, and FROM
    // falls back to the target's effective deployed snapshot below.
    if (firstNonDeployed != null) {
      // FROM is the project just before the first not deployed one
      fromSnapshotProject = findTheOneBefore(firstNonDeployed, pProjectQueue);
    } else {
      fromSnapshotProject = lastCheckedInDeployedProject;
    }
    Project toSnapshotProject = findLastCheckedInNonDeployedProject(pProjectQueue, pTarget);
    if (toSnapshotProject == null) {
      // nothing left to deploy, use the last deployed project
      toSnapshotProject = lastCheckedInDeployedProject;
    }
    Snapshot targetEffectiveDeployedSnapshot = pTarget.getEffectiveDeployedSnapshot();
    if (fromSnapshotProject == null) {
      fromSnapshot = targetEffectiveDeployedSnapshot;
    } else {
      fromSnapshot = Utils.getNonNullProjectSnapshot(fromSnapshotProject, pTarget, pDeploymentID, pTarget.mServer);
    }

    if (toSnapshotProject == null) {
      toSnapshot = targetEffectiveDeployedSnapshot;
    } else {
      toSnapshot = Utils.getNonNullProjectSnapshot(toSnapshotProject, pTarget, pDeploymentID, pTarget.mServer);
    }
        
    // A full deployment uses TO for both ends, switching TO to the target's initial snapshot when
    // no FROM snapshot was found; an incremental deployment to a back deployed target starts from
    // the target's effective snapshot.
    if (pFullDeployment) {
      if (fromSnapshot == null) {
        toSnapshot = pTarget.getInitialSnapshot();
      }
      fromSnapshot = toSnapshot;
    } else {
      if (pTarget.isBackDeployed()) {
        if (pTarget.mServer.isLoggingDebug()) {
          pTarget.mServer.logDebug(
            "Target is back deployed. Recalculated 'from' snapshot: '" 
            + targetEffectiveDeployedSnapshot + "' It was '" 
            + fromSnapshot + "'"
          );
        }
        fromSnapshot = targetEffectiveDeployedSnapshot;
      }
    }
    
    // Find workspaces that have checked in later than this snapshot
    Collection<Workspace> danglingWorkspaces = findWorkspacesWithoutProject(
      versionManager, 
      toSnapshot.getDateCreated()
    );
    // Workspaces checked in after the TO snapshot without a project are only warned about, unless
    // this is an absolute full deployment, which then uses its special snapshot, created in
    // createPrerequisiteSnapshots, for both FROM and TO.
    if (!danglingWorkspaces.isEmpty()) {
      if ( pTarget.mServer.isLoggingWarning() ) {
        pTarget.mServer.logWarning(
          "Found workspace(s) not wrapped by a project.'" 
            + danglingWorkspaces 
            + "'." + (pAbsoluteFullDeployment ? "" 
                : " An absolute full deployment is recommended." +
                  " You can do an absolute full deployment using the Full Deployment button in Admin Console.")
        );
      }
      if (pAbsoluteFullDeployment) {
        if (pTarget.mServer.isLoggingDebug()) {
          pTarget.mServer.logDebug("Using special full deployment snapshot since this " + 
            "is an absolute full deployment and orphan (not wrapped by a project) workspaces were found.");
        }
        String snapshotName = getAbsoluteFullDeploymentSnapshotName(pTarget, pDeploymentID);
        Snapshot absoluteFullDeploymentSnapshot = 
          Utils.getNonNullSnapshot(snapshotName, pTarget, pDeploymentID, pTarget.mServer);
        fromSnapshot = absoluteFullDeploymentSnapshot;
        toSnapshot = absoluteFullDeploymentSnapshot;			
      }
    } else {
      //remove the snapshot for any previous absolute full deployment
      if (pAbsoluteFullDeployment) {
        // With no such workspaces the special absolute full snapshot is not needed and is removed
        // if present.
        String absoluteFullDeploymentSnapshotName = getAbsoluteFullDeploymentSnapshotName(pTarget, pDeploymentID);
        try {
          Snapshot snapshot = versionManager.getSnapshotByName(absoluteFullDeploymentSnapshotName);
          if (snapshot != null) {
            versionManager.removeSnapshot(snapshot);
          }
        } catch (VersionException ex) {
          throw new DeploymentException(ex);
        }
      }
    }
    
    // These asserts run only when assertions are enabled; they expect a TO snapshot and a FROM
    // snapshot no newer than it.
    assert toSnapshot != null;
    assert (fromSnapshot.getDateCreated() <= toSnapshot.getDateCreated());    
    
    if (pTarget.mServer.isLoggingDebug()) {
      pTarget.mServer.logDebug("Calculated FROM Snapshot: " + (fromSnapshot == null ? "null" : fromSnapshot.getID()));
      pTarget.mServer.logDebug("Calculated TO Snapshot: " + (toSnapshot == null ? "null" : toSnapshot.getID()));
    }
    return new Snapshot[] { fromSnapshot, toSnapshot };
  }

  /////////////////////////////////////////////////////////////////////////
  /** @return all workspaces that are not wrapped by a project and checked in after the given time
   */
  private static Collection<Workspace> findWorkspacesWithoutProject(VersionManager versionManager,
                                                                    long pTime) throws DeploymentException {
	// Each workspace checked in since the time is looked up by ID; a finder
	// ObjectNotFoundException means no project wraps it, so it is collected. Other version or
	// finder errors become DeploymentExceptions, and the elevated identity is dropped in finally.
	Set<Workspace> returns = new HashSet<Workspace>();
    try {
      SecurityManager.becomeTheSuperDood();
      Set workspacesCheckedInSince =
          versionManager.getWorkspacesCheckedInSince(pTime);
      for (Iterator iter = workspacesCheckedInSince.iterator();
           iter.hasNext();
          ) {
        Workspace ws = (Workspace)iter.next();
        ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
        try {
          home.findProjectByWorkspaceId(ws.getID());
        } catch (ObjectNotFoundException ex) {
          returns.add(ws); 
        }     
      }
    } catch (VersionException ex) {
      throw new DeploymentException(ex);
    } catch (FinderException ex) {
      throw new DeploymentException(ex);
    } finally {
      SecurityManager.becomeNOTTheSuperDood();
    }
    return returns;
  }
  
  /////////////////////////////////////////////////////////////////////////
  private void printSnapshotCalculationProjectQueue(List<Project> asList) throws DeploymentException {
    // Each header label is padded with '|' to a fixed width and the cells are joined by the T_A_B
    // token. For each project the padded labels are replaced by padded values, then T_A_B becomes
    // four spaces and '|' becomes a space; for example PROJECT_ID is followed by 30 '|' characters
    // to fill its 40 columns.
    if (!asList.isEmpty()) {
      StringBuffer queue = new StringBuffer();
      Iterator iter = asList.iterator();
      char pPadChar = '|';
      int nameWidth = 40;
      String nameCell = padOrTruncate("PROJECT_NAME", nameWidth, pPadChar);
      int idWidth = 40;
      String idCell = padOrTruncate("PROJECT_ID", idWidth, pPadChar);
      int stateWidth = 15;
      String stateCell = padOrTruncate("ACTIVE_COMPLETE", stateWidth, pPadChar);
      int timeWidth = 23;
      String timeCell = padOrTruncate("CHECKIN_TIME", timeWidth, pPadChar);
      int snapshotWidth = 40;
      String snapshotCell = padOrTruncate("SNAPSHOT_ID", snapshotWidth, pPadChar);
      int deployedWidth = 9;
      String deployedCell = padOrTruncate("DEPLOYED?", deployedWidth, pPadChar);
      int workspaceWidth = 40;
      String workspaceCell = padOrTruncate("WORKSPACE_ID", workspaceWidth, pPadChar);

      // header row; each padded header cell is replaced by the row's value
      String queueFormat = " ---> " 
        + nameCell + "T_A_B"
        + idCell + "T_A_B"
        + stateCell + "T_A_B" 
        + timeCell + "T_A_B"
        + snapshotCell + "T_A_B"
        + deployedCell + "T_A_B"
        + workspaceCell + ""
        ;

      while (iter.hasNext()) {
        Project prj = (Project)iter.next();
        String displayName = prj.getDisplayName();
        
        Workspace prjWorkspace = null;
        boolean errorReadingWs = false;
        try {
          // A workspace that cannot be read shows as Error!, a missing one as NULL.
          prjWorkspace = mServer.getVersionManager().getWorkspaceByName(prj.getWorkspace());
        } catch (EJBException ex) {
          if (isLoggingError()) {
            logError(ex);
          }
          errorReadingWs = true;
        } 
        catch (VersionException ex) {
          if (isLoggingError()) {
            logError(ex);
          } 
          errorReadingWs = true;
        }
        String[] replacements = new String[]{
             nameCell, padOrTruncate(displayName, nameWidth, pPadChar)
            ,idCell,  padOrTruncate(prj.getId(), idWidth, pPadChar)
            ,stateCell, prj.isCheckedIn() ? padOrTruncate("Complete", stateWidth, pPadChar) : padOrTruncate("Active", stateWidth, pPadChar)
            ,timeCell, prj.isCheckedIn() ? padOrTruncate(prj.getCheckinDate().toString(), timeWidth, pPadChar) : padOrTruncate("NA", timeWidth, pPadChar)
            ,snapshotCell, padOrTruncate(prj.getDeploymentSnapshots().get(getTarget().getID()) + "", snapshotWidth, pPadChar)
            ,deployedCell, Utils.isMarkedDeployed(prj, getTarget()) ? padOrTruncate("Yes", deployedWidth, pPadChar) : padOrTruncate("No", deployedWidth, pPadChar)
            ,workspaceCell, prjWorkspace == null ? 
                 padOrTruncate(errorReadingWs ? "Error!" : "NULL", workspaceWidth, pPadChar) 
                 : padOrTruncate(prjWorkspace.getID(), workspaceWidth, pPadChar)
        };
        queue.append("\n");
        // The first replacement swaps each padded label for the row's padded value, the next two
        // turn the tokens and pad characters into spaces.
        String replaceSubstrings = StringUtils.replaceSubstrings(queueFormat, replacements);
        String replaceSubstrings2 = StringUtils.replaceSubstrings(replaceSubstrings, new String [] {"T_A_B", "    "});
        queue.append(StringUtils.replaceSubstrings(replaceSubstrings2, new String [] { pPadChar + "", " " }));
      }
      // The header line gets the same token and pad character replacements before it is logged
      // above the rows.
      queueFormat = StringUtils.replaceSubstrings(
        StringUtils.replaceSubstrings(queueFormat, new String [] {"T_A_B", "    "})
        , new String [] { pPadChar + "", " " });
      logDebug("Snapshot Calculation Queue: \n" + queueFormat + "" + queue.toString());
    } else {
      logDebug("Snapshot Calculation Queue is empty.");
    }
  }
  
  /**
   * Longer input is cut to pLen; shorter input is padded on the right. For example "Yes" with
   * width 9 gives "Yes" followed by six pad characters.
   */
  private String padOrTruncate(String pIn, int pLen, char pPadChar) {
    if (pIn.length() > pLen) {
      return pIn.substring(0,pLen);
    } else if (pIn.length() < pLen) {
      int j = (pLen - pIn.length());
      StringBuffer buff = new StringBuffer(pIn);
      for (int i = 1; i <= j;i++) {
        buff.append(pPadChar);
      }
      return buff.toString();
    } else {
      return pIn;
    }    
  }

  /** Returns the last checked in project in the list that is not marked deployed to the target. */
  static Project findLastCheckedInNonDeployedProject(List<Project> pAsList, Target pTarget) {
    // The last match in list order wins, which in a queue sorted by checkin date is the latest
    // checked-in non-deployed project.
    Project output = null;
    Iterator iter = pAsList.iterator();
    while (iter.hasNext()) {
      Project project = (Project)iter.next();
      if (project.isCheckedIn() && !Utils.isMarkedDeployed(project, pTarget)) {
        output = project;
      }
    }
    return output;
  }
  
  /** Returns the last checked in project in the list that is marked deployed to the target. */
  private static Project findLastCheckedInDeployedProject(List<Project> pAsList, Target pTarget) {
    // Same scan as above but for projects marked deployed; the last match in list order is
    // returned.
    Project output = null;
    Iterator iter = pAsList.iterator();
    while (iter.hasNext()) {
      Project project = (Project)iter.next();
      if (project.isCheckedIn() && Utils.isMarkedDeployed(project, pTarget)) {
        output = project;
      }
    }
    return output;    
  }
  
  /**
   * Unlike the scans above it reads the status map directly: the first checked-in project with no
   * status, or any status other than DEPLOYED_TO_TARGET, is returned.
   */
  private static Project findFirstNonDeployedCheckedInProject(List<Project> pAsList, Target pTarget) {
    Project output = null;
    Iterator iter = pAsList.iterator();
    while (iter.hasNext()) {
      Project project = (Project)iter.next();
      if (!project.isCheckedIn()) {
        continue;
      }
      
      Map deploymentStatuses= project.getDeploymentStatuses();
      Object status = deploymentStatuses.get(pTarget.getID());
      if (status ==null) {
        output=project;
        break;
      }
      
      Integer depState = new Integer(status+"");
      if (!DEPLOYED_TO_TARGET.equals(depState)) {
        output=project;
        break;
      }
    }
    return output;
  }
  
  /**
   * Returns null when the project is first in the list or not in it at all; projects are matched
   * with equals.
   */
  private static Project findTheOneBefore(Project pProject, List<Project> pList) {
    Project last = null;
    Iterator iter = pList.iterator();
    Project output = null;
    while (iter.hasNext()) {
      Project loopObject = (Project)iter.next();
      if (pProject.equals(loopObject)) {
        output = last;
        break;
      }
      last = loopObject;
    }
    return output;
  }
  
  /**
   * Asks the persistent project home for the latest checked-in project across all projects, not
   * only the inputs.
   */
  static Project findLatestCheckedInProject() throws FinderException {    
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    return (home.findLastestCheckedIn());
  }
  
  /**
   * A null result from the finder becomes an empty set.
   */
  Collection findCheckedInDeployed() throws FinderException {
    ProjectHome projectHome = ProjectConstants.getPersistentHomes().getProjectHome();
    Collection projects = projectHome.findCheckedInDeployedToTarget(getTarget().getID(), 0, -1);
    
    if (projects == null) {
      return Collections.EMPTY_SET;
    } 
    else {
      return projects;
    }
  }
  
  void verifyAccessibleLists() throws DeploymentException {
    // Only checked when missing non-essential agents are allowed; otherwise every agent of the
    // target counts as accessible.
    if (mServer.getAllowMissingNonEssentialAgents() && (mAccessibleAgents == null || mAccessibleAgents.length < 1)) {
      mStatus.setState(Status.ERROR);
      mStatus.setErrorMsgResourceKey("ERR_NO_RESPONSIBLE_AGENTS");
      mStatus.setErrorMsgResourceArguments(mTarget.getName());
      StatusUtil.update(mStatus);
      ResourceUtil.exception("ERR_NO_RESPONSIBLE_AGENTS", mTarget.getName());
    }
  }
  
  /** Initializes the target's agents and sets the accessible and inaccessible agent lists. */  
  void initializeAccessibleLists() {
    // With missing agents allowed, the agent statuses from initializeAgents(true) are classified,
    // treating agents without deployment responsibilities as inaccessible; otherwise all target
    // agents are accessible and the inaccessible list is null.
    if (mServer.getAllowMissingNonEssentialAgents()) {
      if (isLoggingDebug()) {
        logDebug("Deployment server is allowing a missing non essential agent.");
      }
      Status[] agentStatus = mTarget.initializeAgents(true);
      initializeAccessibleLists(agentStatus, true);    
    } else {
      if (isLoggingDebug()) {
        logDebug("Deployment server is NOT allowing a missing non essential agent (The default).");
      }
      mTarget.initializeAgents();
      mAccessibleAgents = mTarget.getAgents();
      mInaccessibleAgents = null;
    }
  }
  
  /**
   * Two passes over the agents: the first counts to size the arrays, the second fills them.
   * pAgentStatus must line up with getAgents by index; for example with three agents where the
   * second has ERROR_TRANSPORT, the accessible list is the first and third.
   */
  void initializeAccessibleLists(Status[] pAgentStatus, boolean pMakeNonEssentialsInaccessible) {
    // Reset the accessible lists
    AgentRef[] agents = mTarget.getAgents();
    int accessibleCount = 0;
    int inaccessibleCount = 0;
    // Count the accessible and inaccessible agents
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      Status s = pAgentStatus[aIdx];
      if (s.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED 
        && s.getState() != Status.ERROR_TRANSPORT
        && (!pMakeNonEssentialsInaccessible || agents[aIdx].hasDeploymentResponsibilities())) {
        ++accessibleCount;
      } else {
        ++inaccessibleCount;
      }
    }
      
    // Get the accessible and inaccessible agents
    AgentRef[] accessibleAgents = new AgentRef[accessibleCount];
    AgentRef[] inaccessibleAgents = new AgentRef[inaccessibleCount];
    accessibleCount = 0;
    inaccessibleCount = 0;
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      Status s = pAgentStatus[aIdx];
      if (s.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED 
        && s.getState() != Status.ERROR_TRANSPORT
        && (!pMakeNonEssentialsInaccessible || agents[aIdx].hasDeploymentResponsibilities())) {
        accessibleAgents[accessibleCount++] = agents[aIdx];
      } else {
        inaccessibleAgents[inaccessibleCount++] = agents[aIdx];
      }
    }

    // Now check to see if any inaccessible agents became accessible
    LinkedList stillInaccessible = new LinkedList();
    // Agents now accessible that were not in the previous accessible list, compared by identity,
    // are recovered; one that does not reach DONE_LOCK or throws stays inaccessible. On the first
    // call there is no previous list, so nothing is recovered.
    if (mAccessibleAgents != null && mAccessibleAgents.length > 0) {
      for (int aIdx = 0; aIdx < accessibleAgents.length; aIdx++) {
        AgentRef a = accessibleAgents[aIdx];
        boolean recovered = true;
        for (int oldaIdx = 0; oldaIdx < mAccessibleAgents.length; oldaIdx++) {
          if (a == mAccessibleAgents[oldaIdx]) {
            recovered = false;
          }
        }
        if (recovered) {
          try {
            Status s = recoverAgent(a);
            if (s.getState() != Status.DONE_LOCK) {
              // an agent that could not be recovered stays inaccessible
              stillInaccessible.add(a);
            }
          } catch (DeploymentException de) {
            stillInaccessible.add(a);
          }
        }
      }
    }

    // Set the lists
    mAccessibleAgents = accessibleAgents;
    // The new lists are set before flagging, so flagAgentInaccessible moves the agents out of the
    // new accessible array.
    mInaccessibleAgents = inaccessibleAgents;

    // Flag all agents that became accessible but could not be recovered
    if (stillInaccessible.size() > 0) {
      Iterator i = stillInaccessible.iterator();
      while (i.hasNext()) {
        flagAgentInaccessible((AgentRef)i.next());
      }
    }
  }

  /**
   * Builds an accessible array one shorter without the agent and an inaccessible array one longer
   * with it at the end; the agent is expected to appear exactly once in the accessible list.
   */
  void flagAgentInaccessible(AgentRef pAgent) {
    // Remove pAgent from the mAccessibleAgents
    int accessibleCount = 0;
    AgentRef[] accessibleAgents = new AgentRef[mAccessibleAgents.length - 1];
    for (int aIdx = 0; aIdx < mAccessibleAgents.length; aIdx++) {
      if (mAccessibleAgents[aIdx] != pAgent) {
        accessibleAgents[accessibleCount++] = mAccessibleAgents[aIdx];
      }
    }
    mAccessibleAgents = accessibleAgents;

    // Add pAgent to the mInaccessibleAgents
    AgentRef[] inaccessibleAgents = new AgentRef[mInaccessibleAgents.length + 1];
    System.arraycopy(mInaccessibleAgents, 0, inaccessibleAgents, 0, mInaccessibleAgents.length);
    inaccessibleAgents[inaccessibleAgents.length - 1] = pAgent;
    mInaccessibleAgents = inaccessibleAgents;
  }
  
  //---------------------------------------------------------------------------------------
  /** Locks the target. Advise all of the agents for the Target that they are
   *    going to receive a deployment for it.
   */
  void lockTarget() throws DeploymentException {
    // Each accessible agent is locked with the resume flag set for a resume or a rollback. An
    // essential agent that does not report DONE_LOCK fails the lock through agentException, and a
    // stop leaves the state short of DONE_LOCK so run does nothing.
    StatusUtil.update(mStatus, Status.ACTIVE_LOCK);
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];      
      Status s = a.lockAgent(
        getDeploymentID(), 
        mStatus.getDeploymentServer(),
        mStatus.getDeploymentCreateInitiator(),
        mResume || mStatus.isDeploymentRollback());               
        if (!skipNonEssentialAgent(a, s)) {
          if (s.getState() != Status.DONE_LOCK) {
            agentException(Status.ERROR_LOCK, s, a);
          }
        }
    }
    if (!mStop) {
      StatusUtil.update(mStatus, Status.DONE_LOCK);
    }
  }

  //---------------------------------------------------------------------------------------
  /** Creates and calculates the deployment snapshots and asks each accessible agent to
   *    prepare the deployment. An error from any essential agent is a failure.
   */
  void prepareAgents() throws DeploymentException, FinderException {
    // Snapshots must be created before they are calculated, and checkForNoop needs the calculated
    // snapshots, so this order cannot change.
    if (mStop) {
      return;
    }
    
    StatusUtil.update(mStatus, Status.ACTIVE_PREPARE);
    createPrerequisiteSnapshots();

    VersionManager versionManager = mServer.getVersionManager();    
    calculateDeploymentSnapshots();

    checkForNoop();

    AgentRef[] agents = getAccessibleAgents();
    // Each accessible agent gets its own command map, since the principal, include and exclude
    // entries depend on the agent.
    for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      
      // Build the deployment command map
      Map info = new TreeMap();
      info.put("DPLY_CMD_TYPE", new Integer(getType()));
      info.put("DPLY_CMD_MODE", new Integer(getMode()));
      info.put("DPLY_CMD_PROJECTS", getProjectIDs());
      // A rollback sends the snapshot installed when the deployment started, loading it from the
      // saved ID if needed; otherwise the status's TO snapshot is sent.
      if (mStatus.isDeploymentRollback()) {
        if (getTargetInstalledSnapshot() != null) {
          info.put("DPLY_CMD_SNAPSHOT", getTargetInstalledSnapshot().getID());
        } else {
          info.put("DPLY_CMD_SNAPSHOT", mStatus.getTargetSnapshotID());
          try {
            mTargetInstalledSnapshot = 
              versionManager.getSnapshotByID(mStatus.getTargetSnapshotID());
            if (mTargetInstalledSnapshot == null && mServer.isLoggingInfo()) {
              mServer.logInfo(
                ResourceUtil.format(
                  RConstants.UNKNOWN_TARGET_SNAPSHOT,
                  mStatus.getTargetSnapshotID(),
                  mTarget.getName()
                )
              );
            }
          } catch (VersionException ve) {
            if (mServer.isLoggingInfo()) {
              mServer.logInfo(
                ResourceUtil.format(
                  RConstants.UNKNOWN_TARGET_SNAPSHOT,
                  mStatus.getTargetSnapshotID(),
                  mTarget.getName()
                ),
                ve
              );
            }
          }
        }
      } else {
        info.put("DPLY_CMD_SNAPSHOT", mStatus.getDeploymentToSnapshot());
      }
      info.put("DPLY_CMD_RESUME", mResume ? Boolean.TRUE : Boolean.FALSE);
      info.put("DPLY_CMD_ROLLBACK", mStatus.isDeploymentRollback() ? Boolean.TRUE : Boolean.FALSE);
      info.put("DPLY_CMD_TX_SIZE", new Integer(a.getTransactionSize()));
      info.put("DPLY_CMD_PRINCIPAL", a.getPrincipalAssets());
      info.put("DPLY_CMD_EXCLUDE_ASSET ", a.mapDestinations(a.getExcludeAssetDestinations()));
      info.put("DPLY_CMD_INCLUDE_ASSET ", a.mapDestinations(a.getIncludeAssetDestinations()));
      if (mTarget.getDestinations() != null) {
        // a copy of the destination names
        Set destinations = new HashSet(mTarget.getDestinations().keySet());
        info.put("DPLY_CMD_ASSET_DESTINATIONS", destinations);
      }
      
      info.put("DPLY_CMD_ONEOFF", mStatus.isDeploymentOneOff() ? Boolean.TRUE : Boolean.FALSE);
            
      Status s = a.prepareDeployment(getDeploymentID(), info);
      if (!skipNonEssentialAgent(a, s)) {
        // An essential agent that is not in DONE_PREPARE fails the whole preparation through
        // agentException.
        if (s.getState() != Status.DONE_PREPARE) {
          agentException(Status.ERROR_PREPARE, s, a);
        }
      }
    }
    
    // For a switch deployment, check that all the agents agree on the live data store,
    // unless it is already known (e.g. on resume).
    if (mStatus.getDeploymentMode() == 11 && mStatus.getDeploymentAgentInitialLiveDataStore() == null
        && !mStatus.isDeploymentRollback()) {
      // In mode 11 every switchable essential agent must report the same initial live data store;
      // the first one sets the reference. For example agents reporting the same store pass, a
      // different one fails with SWITCH_MISMATCH naming both agents and values. The result is
      // stored so a resume skips the check.
      agents = getAccessibleAgents();
      String live = null;
      String liveOwner = null;
      for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus();        
        if (!skipNonEssentialAgent(a, s)) {
          if (s.isSwitchable()) {
            if (live == null) {
              live = s.getDeploymentAgentInitialLiveDataStore();
              liveOwner = a.getName();
            } else {
              if (!live.equals(s.getDeploymentAgentInitialLiveDataStore())) {
                mStatus.setState(Status.ERROR_PREPARE);
                mStatus.setErrorMsgResourceKey("SWITCH_MISMATCH");
                mStatus.setErrorMsgResourceArguments(
                  mTarget.getName(),
                  liveOwner,
                  a.getName(),
                  live,
                  s.getDeploymentAgentInitialLiveDataStore()
                );
                StatusUtil.update(mStatus);
                ResourceUtil.exception(
                  "SWITCH_MISMATCH",
                  mTarget.getName(),
                  liveOwner,
                  a.getName(),
                  live,
                  s.getDeploymentAgentInitialLiveDataStore()
                );
              }
            }
          }
        }
      }
      mStatus.setDeploymentAgentInitialLiveDataStore(live);
    }

    // DONE_PREPARE is recorded only when no stop was requested.
    if (!mStop) {
      StatusUtil.update(mStatus, Status.DONE_PREPARE);
    }
  }

  /** Throws the fake success exception when this deployment has nothing to transfer. */
  protected void checkForNoop() throws DeploymentException {
    // An initial deployment on an initialized target with a non-zero deployed snapshot timestamp
    // ends through FAKE_SUCCESS without transfer.
    if (getTarget().isInitialized() && mPendingDeployment.getType() == PendingDeploymentType.getInitializeTarget()) {
      if (getTarget().getStatus().getDeployedSnapshotTimestamp() != 0) {
        if (isLoggingDebug()) {
          logDebug("WARN: Initial deployment attempted on an initialized target. This deployment will succeed without data transfer to get out of the queue.");            
        }
        if (isLoggingWarning()) {
          logWarning("Initial deployment attempted on an initialized target '"+getTarget().getName()+"'. This deployment will succeed without doing any data transfer.");
        }
        throw new DeploymentException(FAKE_SUCCESS);
      }      
    }
    // An initial, non-full deployment only flags the agents with the TO snapshot, which is the
    // target's initial snapshot, and ends through FAKE_SUCCESS; an initial full deployment goes on
    // to transfer data.
    boolean flagAgents = mStatus.isDeploymentInitial() && !mStatus.isDeploymentFull();
    
    if (flagAgents && mStatus.isDeploymentInitial()) {
      getTarget().flagAgents(mDeploymentToSnapshot.getID());
      throw new DeploymentException(FAKE_SUCCESS);
    }

    // An incremental standard or back deployment whose FROM and TO snapshots are equal has nothing
    // to transfer when no project is active, and ends through FAKE_SUCCESS.
    if (!mStatus.isDeploymentFull() && (mStatus.isDeploymentStandard() || mStatus.isDeploymentBack())
        && mDeploymentFromSnapshot != null && mDeploymentFromSnapshot.equals(mDeploymentToSnapshot)) {
        if (!Utils.hasActiveProject(mServer.fetchProjects(mStatus.getDeploymentProjectIDs()))) {
          if (isLoggingDebug() && mStatus.isDeploymentStandard()) {
            logDebug("A forward incremental deployment with no active projects with same 'TO' and 'FROM' snapshots. Deployment will succeed without any data transfer.");            
          }
          if (isLoggingDebug() && mStatus.isDeploymentBack()) {
            logDebug("A back deployment with same 'TO' and 'FROM' snapshots. Deployment will succeed without any data transfer.");            
          }        
          throw new DeploymentException(FAKE_SUCCESS);
        }
    }
    // A revert of a project that is not marked deployed ends through FAKE_SUCCESS; the first
    // fetched project is the one verifyParameters required.
    if (mStatus.isDeploymentRevert() && !Utils.isMarkedDeployed(mServer.fetchProjects(mStatus.getDeploymentProjectIDs())[0], getTarget())) {
      if (isLoggingWarning()) {
        logWarning("A revert deployment of a project which is not deployed or is already reverted. Deployment will succeed without any data transfer.");
      }
      throw new DeploymentException(FAKE_SUCCESS);
    }
  }
  
  /**
   * The main branch is checked before the transaction starts. Inside it, pre-initialization
   * listeners are called, the snapshot named InitialTargetSnapshot- plus the target ID is
   * recreated on the main branch and its name stored on the target, and agents are flagged only
   * when asked; every exception is wrapped as a DeploymentException.
   */
  void initializeTarget(String pInitiatorID, boolean pFlagAgents) throws DeploymentException {
    // We need to create a snapshot of one branch, the main one.
    VersionManager vm =  mServer.getVersionManager();    
    TransactionManager tm = mServer.getTransactionManager();    
    TransactionDemarcation td = new TransactionDemarcation();
    boolean success = false;
    try {
      String sourceID = "main";
      Branch br = vm.getMainBranch();
      if (br == null) {
        ResourceUtil.exception("ERR_BAD_MAIN_BRANCH_NAME");
      }
      td.begin(tm, TransactionDemarcation.REQUIRED);
      
      TargetInitializationEventListener[] targetInitializationEventListeners = mServer.getTargetInitializationEventListeners();
      Target target = getTarget();
      for (int i = 0; targetInitializationEventListeners != null && i < targetInitializationEventListeners.length; i++) {
        TargetInitializationEventListener listener = targetInitializationEventListeners[i];
        listener.preInitialization(target, this);
      }
      String newSSName = "InitialTargetSnapshot-" + target.getID();
      Snapshot ss = vm.getSnapshotByName(newSSName);
      if (ss != null) {
        if (isLoggingDebug()) {
          logDebug("Deployment initialization snapshot exists. Recreating it with new timestamp.");
        }
        // An existing snapshot of that name is removed so the new one gets a new creation time.
        vm.removeSnapshot(ss);
      }
      ss = vm.createSnapshot(newSSName, br);
      target.setInitialSnapshotName(ss.getName());
      
      if (pFlagAgents) {
        target.flagAgents(ss.getID());
      }
      success = true;
    } catch (TransactionDemarcationException e) {
      throw new DeploymentException(e);
    } catch (Exception e) {
      throw new DeploymentException(e);
    } finally {
      try {
        // Commits on success and rolls back otherwise; a failure to end is only logged.
        td.end(!success);
      } catch (TransactionDemarcationException exp) {
        if (mServer.isLoggingError()) {
          mServer.logError(exp);
        }
      }
    }
  }

  //---------------------------------------------------------------------------------------
  /** Asks each accessible agent to prepare a switch and then waits until all of them
   *    are prepared. Aborts the switch if an agent reports an unexpected state.
   */
  void prepareSwitch() throws DeploymentException {
    // Each accessible agent is asked to prepare the switch; a state other than activating, switch
    // prepared or activated aborts every switch and fails with the code abortPrepareSwitch
    // returns.
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; !mStop && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.prepareSwitch(getDeploymentID());        
      if (!skipNonEssentialAgent(a, s)) {
        if (s.getState() != Status.ACTIVE_ACTIVATE
          && s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED
          && s.getState() != Status.DONE_ACTIVATE) 
        {
          int errorCode = abortPrepareSwitch();
          agentException(errorCode, s, a);
        }
      }
    }
    // Returns only after every essential agent reports the switch as prepared, or after a stop.
    pollTillSwitchPrepared();
  }

  ///////////////////////////////////////////////////////////////////////
  void pollTillSwitchPrepared() throws DeploymentException {

    // Polls until no essential agent is still in ACTIVE_ACTIVATE; a state other than that or
    // switch prepared aborts the switch. The sleep runs after every round, for example 5 seconds
    // of poll sleep time gives 5000 ms, and interrupts are ignored.
    boolean keepPolling = true;
    while (!mStop && keepPolling) {
      keepPolling = false;
      AgentRef[] agents = getAccessibleAgents();
      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus(false);        
        if (!skipNonEssentialAgent(a, s)) {
          if (s.getState() == Status.ACTIVE_ACTIVATE) {
            keepPolling = true;
          } else  if (s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED) {
            int errorCode = abortPrepareSwitch();
            agentException(errorCode, s, a);
          }
        }
      }
      try {
        Thread.sleep(mServer.getDeploymentPollSleepTime() * 1000);    
      } catch (InterruptedException ie) {}
    }
    if (!mStop) {
      // The prepared state is recorded only when no stop was requested.
      StatusUtil.update(mStatus, Status.ACTIVE_ACTIVATE_SWITCH_PREPARED);
    }
  }


  /**
   * Always returns ERROR_ACTIVATE. Every accessible agent is asked to abort, unexpected replies
   * are logged, and then it waits, without checking mStop, until no essential agent is still
   * activating.
   */
  int abortPrepareSwitch() throws DeploymentException {
    int returnCode = Status.ERROR_ACTIVATE;
    AgentRef[] agents = getAccessibleAgents();

    // Abort the switches
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.abortSwitch(getDeploymentID());
      if (!skipNonEssentialAgent(a, s)
        && s.getState() != Status.ACTIVE_ACTIVATE
        && s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED
        && s.getState() != Status.ERROR_ACTIVATE) 
      {
        if (mServer.isLoggingError()) {
          mServer.logError(ResourceUtil.format(RConstants.UNEXPECTED_SWITCH_STATE, mTarget.getName(), a.getName()));
        }          
      }
    }
    // Block until all are aborted
    boolean keepPolling = true;
    while (keepPolling) {
      keepPolling = false;
      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus(false);        
        if (!skipNonEssentialAgent(a, s)) {
          if (s.getState() == Status.ACTIVE_ACTIVATE) {
            keepPolling = true;
          } else if (
            s.getState() != Status.ACTIVE_ACTIVATE_SWITCH_PREPARED
            && s.getState() != Status.ERROR_ACTIVATE) {
            ResourceUtil.format(RConstants.UNEXPECTED_SWITCHABORT_STATE, mTarget.getName(), a.getName());
            // An essential agent in any other state fails through agentException with
            // ERROR_ACTIVATE.
            agentException(returnCode, s, a);
          }
        }
      }
      try {
        Thread.sleep(mServer.getDeploymentPollSleepTime() * 1000);    
      } catch (InterruptedException ie) {}
    }
    return returnCode;
  }  
  

  //---------------------------------------------------------------------------------------
  /** Unlocks the target. Advise all of the agents for the Target that they are
   *    no longer going to receive a deployment for it.
   */
  void unlockTarget() {
    // Before unlocking, agents skipped earlier are probed again without treating non-essentials as
    // inaccessible, so every reachable agent is unlocked.
    if (mServer.getAllowMissingNonEssentialAgents() && getInaccessibleAgents() != null && getInaccessibleAgents().length > 0) {
      // Test all the skipped agents to see if they came back 
      Status[] agentStatus = mTarget.initializeAgents();
      initializeAccessibleLists(agentStatus, false);
    }
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      // Transport errors while unlocking are only logged; this method declares no exception.
      Status s = a.unlockAgent(getDeploymentID());        
      if (!skipNonEssentialAgent(a, s)) {
        if (s.getState() == Status.ERROR_TRANSPORT) {
          if (mServer.isLoggingError()) {
            mServer.logError(
              ResourceUtil.format(
                RConstants.ERROR_UNLOCKING,
                mTarget.getName(),
                a.getName(),
                s.getStateString()
              )
            );
          }
        }
      }
    }
    // After unlocking, the lists are classified again from the current agent statuses, with
    // non-essential agents treated as inaccessible.
    if (mServer.getAllowMissingNonEssentialAgents()) {      
      Status[] agentStatus = mTarget.getAgentStatuses();
      initializeAccessibleLists(agentStatus, true);
    }
  }

  //---------------------------------------------------------------------------------------
  /** Tells all of the agents for the Target to stop this deployment. */
  void stopDeployment() throws DeploymentException {
    // Every accessible agent is asked to stop even after one fails; the status still ends in
    // DONE_STOP with the target's deployed snapshot, and the failure is then reported as
    // AGENT_ERRORS_STOPPING.
    StatusUtil.update(mStatus, Status.ACTIVE_STOP);
    boolean errorsStopping = false;
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = 
        a.stopDeployment(
          getDeploymentID(),
          mStatus.getDeploymentStopInitiator()
        );
      if (!skipNonEssentialAgent(a, s)) {
        if (s.getState() != Status.DONE_STOP) {
          // keep stopping the other agents
          errorsStopping = true;
          if (mServer.isLoggingError()) {
            mServer.logError(
              ResourceUtil.format(
                RConstants.ERROR_STOPPING,
                mTarget.getName(),
                a.getName(),
                s.getStateString(),
                s.getErrorMessage()
              )
            );
          }
        }
      }
    }
    Status targetStatus = mTarget.getStatus();
    StatusUtil.fillInDeployedSnapshot(mStatus, targetStatus);
    StatusUtil.update(mStatus, Status.DONE_STOP);       
    if (errorsStopping) {
      ResourceUtil.exception("AGENT_ERRORS_STOPPING");      
    }
  }


  //---------------------------------------------------------------------------------------
  /** Recovers an agent that became accessible again. */
  Status recoverAgent(AgentRef pRecoveredAgent) throws DeploymentException {
    // Builds the same command map as prepareAgents, plus the server name, creator, asset
    // destinations and affected item types from the status, so the agent can rejoin the running
    // deployment.
    Map info = new TreeMap();
    info.put("DPLY_CMD_SERVER_NAME", mStatus.getDeploymentServer());
    info.put("DPLY_CMD_USER_ID", mStatus.getDeploymentCreateInitiator());
    info.put("DPLY_CMD_TYPE", new Integer(getType()));
    info.put("DPLY_CMD_MODE", new Integer(getMode()));
    info.put("DPLY_CMD_PROJECTS", getProjectIDs());

    // A rollback sends the snapshot that was installed when the deployment started, loading it
    // from the saved ID when needed; otherwise the status's TO snapshot is sent.
    if (mStatus.isDeploymentRollback()) {
      if (getTargetInstalledSnapshot() != null) {
        info.put("DPLY_CMD_SNAPSHOT", getTargetInstalledSnapshot().getID());
      } else {
        info.put("DPLY_CMD_SNAPSHOT", mStatus.getTargetSnapshotID());
        try {
          mTargetInstalledSnapshot = 
            mServer.getVersionManager().getSnapshotByID(mStatus.getTargetSnapshotID());
          if (mTargetInstalledSnapshot == null && mServer.isLoggingInfo()) {
            mServer.logInfo(
              ResourceUtil.format(
                RConstants.UNKNOWN_TARGET_SNAPSHOT,
                mStatus.getTargetSnapshotID(),
                mTarget.getName()
              )
            );
          }
        } catch (VersionException ve) {
          if (mServer.isLoggingInfo()) {
            mServer.logInfo(
              ResourceUtil.format(
                RConstants.UNKNOWN_TARGET_SNAPSHOT,
                mStatus.getTargetSnapshotID(),
                mTarget.getName()
              ),
              ve
            );
          }
        }
      }
    } else {
      info.put("DPLY_CMD_SNAPSHOT", mStatus.getDeploymentToSnapshot());
    }
    info.put("DPLY_CMD_RESUME", mResume ? Boolean.TRUE : Boolean.FALSE);
    info.put("DPLY_CMD_ROLLBACK", mStatus.isDeploymentRollback() ? Boolean.TRUE : Boolean.FALSE);
    info.put("DPLY_CMD_PRINCIPAL", pRecoveredAgent.getPrincipalAssets());
    info.put("DPLY_CMD_EXCLUDE_ASSET ", pRecoveredAgent.mapDestinations(pRecoveredAgent.getExcludeAssetDestinations()));
    info.put("DPLY_CMD_INCLUDE_ASSET ", pRecoveredAgent.mapDestinations(pRecoveredAgent.getIncludeAssetDestinations()));
    info.put("DPLY_CMD_ASSET_DESTINATIONS", mStatus.getAssetDestinations());

    info.put("DPLY_CMD_AFFECTED_TYPES", mStatus.getAffectedItemTypes());
    // The adapter may add its own recovery entries; the destination map it leaves is then mapped
    // through the agent's own destination mapping.
    info = mDataTransferAdapter.getAgentRecoverInfo(info);
    Map destinations = (Map) info.get("DPLY_CMD_ASSET_DESTINATIONS");
    if (destinations != null) {
      destinations = pRecoveredAgent.mapDestinations(destinations);
      info.put("DPLY_CMD_ASSET_DESTINATIONS", destinations);
    }
    // The live data store agreed during preparation is passed on so a recovered agent matches the
    // others in a switch deployment.
    info.put("DPLY_CMD_SWITCH_LIVE", mStatus.getDeploymentAgentInitialLiveDataStore());
    return pRecoveredAgent.recoverAgent(getDeploymentID(), info);
  }  
 
  //---------------------------------------------------------------------------------------
  /** Deletes this deployment, or removes it as the target's current deployment if it no
   *    longer exists. Errors other than DeploymentExceptions are only logged.
   */
  void criticalReset() throws DeploymentException {
    // Only persisted deployments are reset. Inside one transaction the deployment is deleted with
    // the CriticalReset initiator when the server still finds it, and otherwise only removed as
    // the target's current deployment.
    if (StatusUtil.isPersisted(mStatus)) {
      TransactionDemarcation td = new TransactionDemarcation();
      boolean rollbackTransaction = true;
      try {
        try {
          td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
          if (mServer.getDeploymentByID(getDeploymentID()) != null) {
            delete("CriticalReset");
          } else {
            mTarget.removeCurrent();
          }
          rollbackTransaction = false;
        } catch (DeploymentException e) {
          // DeploymentExceptions leave after the transaction is ended with a rollback; any other
          // exception is only logged and also rolled back.
          throw e;
        } catch (Exception e) {
          if (mServer.isLoggingError()) {
            mServer.logError(
              ResourceUtil.format(
                RConstants.DEP_ERR_DELETE,
                getDeploymentID(),
                mTarget.getName()
              ),
              e
            );
          }
        } finally {
          td.end(rollbackTransaction);
        }
      } catch (TransactionDemarcationException tde) {
        // A failure to begin or end the transaction is only logged.
        if (mServer.isLoggingError()) {
          mServer.logError(
            ResourceUtil.format(
              RConstants.DEP_ERR_DELETE,
              getDeploymentID(),
              mTarget.getName()
            )
          );
        }
      }
    }
  }


  //---------------------------------------------------------------------------------------
  /** Returns true, and flags the agent inaccessible, if the agent is unreachable or misconfigured
   *    and has no deployment responsibilities.
   */
  public boolean skipNonEssentialAgent(AgentRef pAgent, Status pAgentStatus) {
    // An agent is skipped only when missing agents are allowed, its status is a transport error
    // and it has no deployment responsibilities; for example an unreachable agent with
    // responsibilities is never skipped.
    if (!mServer.getAllowMissingNonEssentialAgents()) {
      return false;
    }

    if (pAgentStatus.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED 
      && pAgentStatus.getState() != Status.ERROR_TRANSPORT)
    {
      return false;
    }

    if (pAgent.hasDeploymentResponsibilities()) {
      return false;
    }

    // A skipped agent is moved to the inaccessible list and a warning naming the target, agent and
    // deployment is logged, worded for switch or non-switch mode.
    flagAgentInaccessible(pAgent);
    if (mServer.isLoggingWarning()) {
        if (getMode() == 11) {
          mServer.logWarning(
            ResourceUtil.format(
              RConstants.SKIP_AGENT_SWITCH,
              mTarget.getName(),
              pAgent.getName(),
              getDeploymentID()
            )
          );
      } else {
        mServer.logWarning(
          ResourceUtil.format(
            RConstants.SKIP_AGENT_NONSWITCH,
            mTarget.getName(),
            pAgent.getName(),
            getDeploymentID()
          )
        );
      }
    }
    return true;
  }

  //---------------------------------------------------------------------------------------
  public void agentException(int pNewCode, Status pStatus, AgentRef pAgent) throws DeploymentException {
    // Maps the new state code to a fallback message key, for example ERROR_APPLY_COMMITTED to
    // ERROR_APPLY and any unlisted code to ERROR_DEFAULT.
    String errorKey = null;
    switch (pNewCode) {
    case (Status.ERROR_TRANSPORT):
    case (Status.ERROR_TRANSPORT_UNINSTANTIATED):
      errorKey = "ERROR_TRANSPORT";
      break;
    case (Status.ERROR_EVENT_INTERRUPT):
      errorKey = "ERROR_INTERRUPT";
      break;
    case (Status.ERROR_LOCK):
      errorKey = "ERROR_LOCK";
      break;
    case (Status.ERROR_PREPARE):
      errorKey = "ERROR_PREPARE";
      break;
    case (Status.ERROR_INSTALL):
      errorKey = "ERROR_INSTALL";
      break;
    case (Status.ERROR_LOAD):
      errorKey = "ERROR_LOAD";
      break;
    case (Status.ERROR_APPLY):
    case (Status.ERROR_APPLY_COMMITTED):
      errorKey = "ERROR_APPLY";
      break;
    case (Status.ERROR_ACTIVATE):
      errorKey = "ERROR_ACTIVATE";
      break;
    default:
      errorKey = "ERROR_DEFAULT";
      break;
    }
    // The status takes the new code, and the agent's own message key and arguments when the agent
    // asks for them; otherwise the fallback key with target, agent, state and agent message.
    mStatus.setState(pNewCode);
    if (pStatus.getUseAgentErrorMsgResourceKey()) {
      mStatus.setErrorMsgResourceKey(pStatus.getErrorMsgResourceKey());
      mStatus.setErrorMsgResourceArguments(pStatus.getErrorMsgResourceArguments());
    } else {          

      mStatus.setErrorMsgResourceKey(errorKey);
      mStatus.setErrorMsgResourceArguments(
        mTarget.getName(),
        pAgent.getName(),
        pStatus.getStateString(),
        pStatus.getErrorMessage()
      ); 
    }    
    mStatus.setErrorCausedByException(pStatus.getErrorCausedByException());
    StatusUtil.update(mStatus);
    // The exception always uses the fallback key, even when the status uses the agent's key.
    ResourceUtil.exception(
      pStatus.getErrorCausedByException(),
      errorKey,
      mTarget.getName(),
      pAgent.getName(),
      pStatus.getStateString(),
      pStatus.getErrorMessage()
    );
  }

  //---------------------------------------------------------------------------------------
  /** Sets the given status on each accessible agent. */
  public void setAgentStatus(Map pToStatus) throws DeploymentException {
    // Sends the status map to every accessible agent; the skip check only moves non-essential
    // agents with transport errors to the inaccessible list.
    AgentRef[] agents = getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.setAgentStatus(getDeploymentID(), pToStatus);        
      if (skipNonEssentialAgent(a, s)) {
        // nothing to do
      }
    }
  }


  //---------------------------------------------------------------------------------------
  /** Activate Deployment asks each of the agents to activate in the order that they were configured
   *    for on their Target. If there is any error waking the agent, this means a failure.
   */
  public void activateDeployment(boolean pRefreshAffectedRepositoryCaches) throws DeploymentException {
    // Does nothing after a stop. Agents skipped earlier are probed again, mode 11 prepares the
    // switch first, and then each accessible agent is activated in list order.
    if (mStop) {
      return;
    }

    StatusUtil.update(mStatus, Status.ACTIVE_ACTIVATE);
    
    if (mServer.getAllowMissingNonEssentialAgents() && getInaccessibleAgents() != null && getInaccessibleAgents().length > 0) {
      // Test all the skipped agents to see if they came back
      Status[] agentStatus = mTarget.initializeAgents();
      initializeAccessibleLists(agentStatus, false);
    }

    if (getMode() == 11) {
      prepareSwitch();
    }
    // The server's VFS order, the status's asset destinations and the cache refresh flag go to
    // every agent.
    String[] vfsUpdateOrder = mServer.getActivateVFSOrder();
    AgentRef[] agents = getAccessibleAgents();
  
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = 
        a.activateDeployment(
          getDeploymentID(),
          vfsUpdateOrder,
          mStatus.getAssetDestinations(),
          pRefreshAffectedRepositoryCaches
        );        
      // In mode 11 a failing agent's switch and those of all earlier agents are aborted, from its
      // index down to 0; for example a failure on the third agent aborts agents 2, 1 and 0 before
      // the error is reported.
      if (!skipNonEssentialAgent(a, s)) {
        if (s.getState() != Status.DONE_ACTIVATE) {
          if (getMode() == 11) {
            for (int i = aIdx; i >= 0; i--) {
              agents[i].abortSwitch(getDeploymentID());          
            }
          }
          agentException(Status.ERROR_ACTIVATE, s, a);
        }
      }
    }
    // The deployed snapshot is copied from the target's status, and mode 11 marks the target as
    // switched.
    Status targetStatus = mTarget.getStatus();
    StatusUtil.fillInDeployedSnapshot(mStatus, targetStatus);
    if (getMode() == 11) {
      mStatus.setDeploymentTargetSwitched(true);
    }

    // The lists are classified again with non-essential agents treated as inaccessible.
    if (mServer.getAllowMissingNonEssentialAgents()) {
      Status[] agentStatus = mTarget.getAgentStatuses();
      initializeAccessibleLists(agentStatus, true);
    }

    if (!mStop) {
      StatusUtil.update(mStatus, Status.DONE_ACTIVATE);
    }
  }

  ///////////////////////////////////////////////////////////////////////
  /** Returns a VersionContainerIncludeChecker that decides which version containers this target deploys.
   */
  public VersionContainerIncludeChecker getVersionContainerIncludesChecker() throws DeploymentException {
    // Created once and kept, so it reflects the target's agents and destinations at the time of
    // the first call.
    if (mChecker == null) {
        mChecker = new VersionContainerIncludeCheckerImpl();
    }
    return mChecker;
  }
  VersionContainerIncludeCheckerImpl mChecker;
  /**
   * Decides which version containers belong to this target: file containers by whether the target
   * deploys files, other containers by the target's repository mappings.
   */
  public class VersionContainerIncludeCheckerImpl implements VersionContainerIncludeChecker {
    /////////////////////////////////////////////////////////////////////////////////////    
    /** Reads the target's repository mappings and whether it deploys files. */
    public VersionContainerIncludeCheckerImpl() throws DeploymentException {
      // The target deploys files when any responsible agent has at least one include asset
      // destination.
      AgentRef[] agents = mTarget.getResponsibleAgents();
      for (int i = 0; agents != null && i < agents.length; i++) {
        AgentRef ref = agents[i];
        String[] destinations = ref.getIncludeAssetDestinations();
        if (destinations != null && destinations.length > 0) {
          mTargetDeploysFiles = true;
          break;
        }
      }
      mRepositoryMappings = mTarget.getDestinations();
      mVersionManager = mTarget.mServer.getVersionManager();
    }

    /**
     * A VVFS container is included only when the target deploys files; any other container must be
     * a GenericService whose absolute name is a key of the target's destinations, or a
     * RuntimeException is thrown.
     */
    public boolean shouldInclude(RepositoryVersionContainer pRepositoryVersionContainer) throws VersionException {
      if (isLoggingDebug()) {
        logDebug(
          "VersionContainerIncludeChecker: Input="
          + getContainerDisplayName(pRepositoryVersionContainer)
        );
      }
      if (mVersionManager.isVVFSRepository(pRepositoryVersionContainer)) {
        if (isLoggingDebug()) {
          logDebug(
            "VersionContainerIncludeChecker: "
            + (mTargetDeploysFiles ? "" : "NOT ")
            + "including file assets in '"
            + getContainerDisplayName(pRepositoryVersionContainer)
            + "' version container."
          );
        }
        return mTargetDeploysFiles;
      } else {
        if (pRepositoryVersionContainer instanceof GenericService) {
          GenericService service = (GenericService)pRepositoryVersionContainer;
          String path = service.getAbsoluteName();
          if (mRepositoryMappings.containsKey(path)) {
            if (isLoggingDebug()) {
              logDebug(
                "VersionContainerIncludeChecker: including assets in '"
                + getContainerDisplayName(pRepositoryVersionContainer)
                + "' version container."
              );
            }
            return true;
          } else {
            if (isLoggingDebug()) {
              logDebug(
                  "VersionContainerIncludeChecker: NOT including assets in '"
                  + getContainerDisplayName(pRepositoryVersionContainer)
                  + "' version container."
              );
            }
            return false;
          }
        } else {
          throw new RuntimeException("RepositoryVersionContainer supplied does not implement GenericService. There is no way to find its deployment mapping.");
        }
      }
    }

    /**
     * Prefers the service's absolute name and falls back to toString; null input gives null.
     */
    private String getContainerDisplayName(RepositoryVersionContainer pContainer) {
      if (pContainer == null) {
        return null;
      }
      if (pContainer instanceof GenericService) {
        return ((GenericService)pContainer).getAbsoluteName();
      } else {
        return pContainer.toString();
      }
    }

    /**
     * These defaults, false and an empty map, hold until the constructor replaces them.
     */
    private boolean mTargetDeploysFiles = false;
    private VersionManager mVersionManager;
    private Map mRepositoryMappings = Collections.EMPTY_MAP;
  }

  ///////////////////////////////////////////////////////////////////////
  public String getTransferId() {
    // Null when no adapter exists yet.
    if (mDataTransferAdapter == null) {
        return null;
    }
    return mDataTransferAdapter.getTransferId();
  }
  
  //////////////////////////////////////////////////////////
  public Collection getActiveWorkspaces() throws DeploymentException {
    // Collects the workspaces of active projects only; a missing, unknown or already checked-in
    // workspace is a DeploymentException naming the project.
    Collection workspaces = new HashSet();
    Project[] projects = mServer.fetchProjects(getProjectIDs());
    VersionManager versionManager = mServer.getVersionManager();
    for (int i = 0; projects != null && i < projects.length; i++) {
      Project project = projects[i];
      if (!project.isCheckedIn()) {
        if (project.getWorkspace() == null) {
          throw new DeploymentException("No workspace found for project: " + project);
        }
        Workspace projectWorkspace;
        try {
          projectWorkspace = versionManager.getWorkspaceByName(project.getWorkspace());
        } catch (VersionException e) {
          throw new DeploymentException(e);
        }
        if (projectWorkspace == null) {
          throw new DeploymentException("Invalid workspace associated with the project: " + project);
        }
        if (projectWorkspace.isCheckedIn()) {
          throw new DeploymentException("Project is active but its workspace is checked in : " + project);
        }
        workspaces.add(projectWorkspace);
      }
    }
    return workspaces;
  }

  ///////////////////////////////////////////////////////////////
  public static String getAbsoluteFullDeploymentSnapshotName(Target pTarget, String pDeploymentID) {
    // For example target ID t1 and deployment ID 42 give FullDeploymentSnapshot-t1-42; creation,
    // lookup and removal all use this name, so they must agree.
    return FULL_DEP_SNAPSHOT_NAME_PREFIX + pTarget.getID() + "-" + pDeploymentID;
  }
  
  ///////////////////////////////////////////////////////////////////////////////////////////
  /** Returns the input projects together with the prerequisite projects they need. */
  Project[] addPrerequisiteProjects(Project[] pDeploymentProjects) throws DeploymentException {
      // A one-off uses only the latest checked-in project; other deployments ask
      // Utils.findDeploymentPrerequisites with the full flag and this object's logger. The union
      // is built in a HashSet, so order is lost and the caller sorts it.
      try {
      boolean forceFull = mStatus.isDeploymentFull();
      Project[] projects = null;
      if (getStatus().isDeploymentOneOff()) {
        Project latestCheckedIn = findLatestCheckedInProject();
        if (latestCheckedIn != null) {
          projects = new Project[] { latestCheckedIn };
        }
      } else {
        projects = 
          Utils.findDeploymentPrerequisites(
            getTarget().getID(),          
            pDeploymentProjects,
            forceFull,
            mLogger
          );
      }
      
      HashSet<Project> candidates = new HashSet<Project>();
      if (projects != null && projects.length != 0) {
        candidates.addAll(Arrays.asList(projects));        
        if (isLoggingDebug()) {
          logDebug("Adding following prerequisite projects to this deployment: " + candidates);            
        }
      }
      if (pDeploymentProjects != null && pDeploymentProjects.length != 0) {
        candidates.addAll(Arrays.asList(pDeploymentProjects));
      }
      projects = (Project[]) candidates.toArray(new Project[0]);
      return projects;
    } catch (EJBException e) {
      // Finder and EJB errors are wrapped as DeploymentExceptions.
      throw new DeploymentException(e);
    } catch (FinderException e) {
      throw new DeploymentException(e);
    }
  }

  ///////////////////////////////////////////////////////////////////
  static String[] toIDs(Project[] pProjects) {
    // Null input gives null; the IDs keep the projects' order.
    if (pProjects == null) {
      return null;
    }
    String[] IDs = new String[pProjects.length];
    for (int i = 0; i < pProjects.length; i++) {
      Project project = pProjects[i];
      IDs[i] = project.getId();
    }
    return IDs;
  }

  /**
   * Also true when trace is on, so debug messages are written at trace level as well.
   */
  public boolean isLoggingDebug() { 
    return mLogger.isLoggingDebug() || mLogger.isLoggingTrace(); 
  }  
  public boolean isLoggingError() { 
    return mLogger.isLoggingError() ; 
  }
  public boolean isLoggingInfo() { 
    return mLogger.isLoggingInfo(); 
  }
  public boolean isLoggingWarning() { 
    return mLogger.isLoggingWarning(); 
  }

  /**
   * The Throwable form of logDebug adds no prefix, unlike the String forms below.
   */
  public void logDebug(Throwable pThrowable) { mLogger.logDebug(pThrowable); }
  /**
   * Error, info and warning messages are forwarded without the deployment prefix.
   */
  public void logError(String pMessage) { mLogger.logError(pMessage); }
  public void logError(Throwable pThrowable) { mLogger.logError(pThrowable); }
  public void logError(String pMessage, Throwable pThrowable) { mLogger.logError(pMessage, pThrowable); }
  public void logInfo(String pMessage) { mLogger.logInfo(pMessage); }
  public void logInfo(Throwable pThrowable) { mLogger.logInfo(pThrowable); }
  public void logInfo(String pMessage, Throwable pThrowable) { mLogger.logInfo(pMessage, pThrowable); }
  public void logWarning(String pMessage) { mLogger.logWarning(pMessage); }
  public void logWarning(Throwable pThrowable) { mLogger.logWarning(pThrowable); }
  public void logWarning(String pMessage, Throwable pThrowable) { mLogger.logWarning(pMessage, pThrowable); }
  
  // ------------------------------------------------------------------------------------------------------
  /** Forwards to mLogger.isLoggingTrace(). */
  public boolean isLoggingTrace() {
    // Forwards directly; the trace message methods below add the prefix.
    return mLogger.isLoggingTrace();
  }
  
  /** Forwards to mLogger.logTrace(). */
  public void logTrace(String pMessage) {
    // The prefix names the deployment, the target and the calling stack frame.
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer); 
    mLogger.logTrace(prefix + pMessage);
  }
  
  /** Forwards to mLogger.logTrace(). */
  public void logTrace(Throwable pThrowable) {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer); 
    mLogger.logTrace(prefix, pThrowable);
  }  
  
  /** Forwards to mLogger.logTrace(). */
  public void logTrace(String pMessage, Throwable pThrowable) {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer); 
    mLogger.logTrace(prefix + pMessage, pThrowable);
  }  

  /**
   * The DI, TN and TI tokens are replaced by the deployment ID, the target name and the calling
   * frame.
   */
  String prefixLoggingFormat = "DI:TN:TI ";
  /**
   * Adds the same prefix as the trace methods before forwarding.
   */
  public void logDebug(String pMessage) { 
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer); 
    mLogger.logDebug(prefix + pMessage); 
  }  
  public void logDebug(String pMessage, Throwable pThrowable) {
    String codePointer = getCallingCodePointer();
    String prefix = encodedPrefix(codePointer); 
    mLogger.logDebug(prefix + pMessage, pThrowable);
  }
  
  /** Returns the first stack frame outside of the logging methods. */
  private String getCallingCodePointer() {
    // Walks the stack from a new Exception, skipping frames of the logging helpers, constructors
    // and this method, and returns the first other frame as text; if none is found the last frame
    // is used.
    StackTraceElement[] stackTrace = new Exception().getStackTrace();
    StackTraceElement element = null;
    for (int i = 0; i < stackTrace.length; i++) {
      element = stackTrace[i];
      if (!element.getClass().equals(Deployment.class)
        && !element.getMethodName().equals("logDebug")
        && !element.getMethodName().equals("<init>")
        && !element.getMethodName().equals("logTrace")
        && !element.getMethodName().equals("getCallingCodePointer")
        ) {
        break;
      }
    }
    return element.toString();
  }
  
  /**
   * A null target is shown as Unknown Target in the prefix.
   */
  private String encodedPrefix(String pTraceInidicator) {
    String[] replacements = new String[] {
          "TN", (getTarget() == null ? "Unknown Target" : getTarget().getName())
          ,"DI", this.getDeploymentID()
          ,"TI", pTraceInidicator
      };
    String output = 
      StringUtils.replaceSubstrings(
        prefixLoggingFormat,
        replacements
      );
    return output;
  }
  
  /** Not supported. */
  public void setLoggingDebug(boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  /** Not supported. */
  public void setLoggingError(boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  /** Not supported. */
  public void setLoggingInfo(boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }

  /** Not supported. */
  public void setLoggingWarning(boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }
  
  /** Not supported. */
  public void setLoggingTrace(boolean pLogging) { throw new UnsupportedOperationException("Sorry. Can't do this."); }
}
