package atg.deployment.adapter;

import atg.adapter.version.RepositoryVersionContainer;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.manifest.FileState;
import atg.deployment.manifest.ItemState;
import atg.deployment.manifest.Manifest;
import atg.deployment.manifest.ManifestException;
import atg.deployment.manifest.ManifestManager;
import atg.deployment.manifest.ManifestRuntimeException;
import atg.deployment.manifest.ObjectStore;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.SnapshotDiff;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.transaction.TransactionManager;

/**
 * The ManifestDeploymentAdapter class implements the deployment transport
 * mechanism using the ATG manifest mechanism.
 * 
 */

public class ManifestDeploymentAdapter
  implements Constants, DataTransferAdapter
{

  //---------------------------------------------------------------------------
  // constants
  //---------------------------------------------------------------------------

  /** Class version string */
  public static String CLASS_VERSION =
    "$$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/adapter/ManifestDeploymentAdapter.java#2 $$" +
    "$$Change: 532316 $$";
  
  /**
   * These values are only compared in the switches of addVersionsToManifest, so they must stay
   * distinct.
   */
  private static final int ADD    = 0;
  private static final int UPDATE = 1;
  private static final int REMOVE = 2;

  /** 
   * Name of global nucleus component for finding the DeploymentServer component.
   */
  private static final String DEPLOYMENT_SERVER = "/atg/epub/DeploymentServer";

  //---------------------------------------------------------------------------
  // member variables
  //---------------------------------------------------------------------------

  Deployment mDeployment;
  private DeploymentServer mDeploymentServer;

  Manifest mManifest;
  Manifest mRollbackManifest;

  private TraceApplicationLogging mLogger;
  
  //---------------------------------------------------------------------------
  // constructors
  //---------------------------------------------------------------------------

  /**
   * Class constructor.
   * 
   * @param pDeployment A root of the runtime deployment that this instance is
   *   servicing.
   */
  public ManifestDeploymentAdapter(Deployment pDeployment) {
    // The constructor restores the manifests whose IDs the status recorded, for example after a
    // restart.
    mDeployment = pDeployment;
    Status deploymentStatus = pDeployment.getStatusForUpdate();

    mDeploymentServer = (DeploymentServer) Nucleus.
      getGlobalNucleus().resolveName(DEPLOYMENT_SERVER);

    // reload the manifests whose IDs are recorded in the deployment status
    if (deploymentStatus.getDeploymentManifestID() != null) {
      boolean manifestGood = true;
      try {
        mManifest = mDeploymentServer.getManifestManager().
          getManifest(deploymentStatus.getDeploymentManifestID());
      } catch (ManifestException me) {
        if (mDeploymentServer.isLoggingError()) 
          mDeploymentServer.logError(ResourceUtil.format("MISSING_MANIFEST",
              deploymentStatus.getDeploymentManifestID()), me);
        manifestGood = false;
      }
      if (mManifest == null) {
        if (mDeploymentServer.isLoggingError()) {
          mDeploymentServer.logError(ResourceUtil.format("MISSING_MANIFEST",
              deploymentStatus.getDeploymentManifestID()));
        }
        manifestGood = false;
      }        
      // The stored ID is cleared only when the reload failed. If the manifest is missing, the
      // field stays null and transferData builds a new one.
      if (!manifestGood)
        deploymentStatus.setDeploymentManifestID(null);
    }
    if(deploymentStatus.getDeploymentRollbackManifestID() != null) {
      boolean manifestGood = true;
      try {
        mRollbackManifest = mDeploymentServer.getManifestManager().
          getManifest(deploymentStatus.getDeploymentRollbackManifestID());
      } catch (ManifestException me) {
        if (mDeploymentServer.isLoggingError())
          mDeploymentServer.logError(ResourceUtil.format("MISSING_MANIFEST",
              deploymentStatus.getDeploymentRollbackManifestID()), me);
        manifestGood = false;
      }
      if (mRollbackManifest == null) {
        if (mDeploymentServer.isLoggingError()) {
          mDeploymentServer.logError(ResourceUtil.format("MISSING_MANIFEST",
              deploymentStatus.getDeploymentRollbackManifestID()));
        }
        manifestGood = false;
      }
      // As above, the rollback ID is cleared only when the reload failed, leaving
      // mRollbackManifest null.
      if (!manifestGood)
        deploymentStatus.setDeploymentRollbackManifestID(null);     
    }
  } // end ctor

  //---------------------------------------------------------------------------
  // properties
  //---------------------------------------------------------------------------

  /**
   * This method returns the DeploymentServer to be used by the ManifestDeploymentAdapter.
   */
  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }
  
  /**
   * This method sets the DeploymentServer to be used by the ManifestDeploymentAdapter.
   */
  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }
  
  /**
   * Returns a resident manifest representing the data needed for
   * deployment to target agents.
   */
  public Manifest getManifest() {
    return mManifest;
  }

  /**
   * Returns a resident manifest representing the data needed to roll back
   * this deployment.
   */
  public Manifest getRollbackManifest() {
    return mRollbackManifest;
  }

  //---------------------------------------------------------------------------
  // transfer methods
  //---------------------------------------------------------------------------

  /**
   * Implements the DataTransferAdapter interface method.
   */
  public void transferData() throws DeploymentException {


    // A manifest created here goes straight to installManifest. loadManifest, which verifies the
    // manifest and loads it into the agents, runs only for a manifest the constructor restored
    // from the status.
    if (getActiveManifest() == null) {
      createManifest();
    } else {
      loadManifest();
    }

    installManifest();
    
    try {
      PerformanceMonitor.startOperation("Deployment", "Apply Manifest : First Phase");
      
      applyManifest(true);
    } finally {
      PerformanceMonitor.endOperation();
    }
    
    try { 
      PerformanceMonitor.startOperation("Deployment", "Activate Deployment");

      mDeployment.activateDeployment(false);
    } finally {
      PerformanceMonitor.endOperation();
    }
    
    // the second apply phase runs only in deployment mode 11
    if (mDeployment.getMode() ==  11) {
      try {
        PerformanceMonitor.startOperation("Deployment", "Apply Manifest : Second Phase");
        
        applyManifest(false);
      } finally {
        PerformanceMonitor.endOperation();
      }
    }
    
  } // end transferData

  /**
   * Returns true if and only if the deployment this object is handling
   * is eligible for rollback via this-data transfer handler.
   */
  public boolean isRollbackable() {
    Status deploymentStatus = mDeployment.getStatusForUpdate();

    if (deploymentStatus.isStateError() ||
        deploymentStatus.getState() == Status.DONE_STOP) {
      Status targetStatus = mDeployment.getTarget().getStatus();
      // A rollback is possible only for an incremental (type 2) deployment that is not itself a
      // rollback. It must have ended in error or state 902, and the target must report it
      // committed and name it as its current deployment.
      if (mDeployment.getType() == 2 &&
          targetStatus.isDeploymentCommitted() &&
          deploymentStatus.isDeploymentRollback() == false) {
        String targetDeploymentID = targetStatus.getDeploymentID();
        if (targetDeploymentID != null &&
            targetDeploymentID.equals(deploymentStatus.getDeploymentID()))
          return true;
      }
    }

    return false;
  }

  /**
   * Removes the manifests created for this deployment from the manifest
   * manager.
   */
  public void clearDeploymentData() throws DeploymentException {
    // Nothing is deleted unless a deployment manifest exists and deleting is enabled. That
    // includes the rollback manifest.
    if (mManifest != null && mDeploymentServer.isDeleteManifests()) {
      // remove the processed manifest from each responsible agent
      boolean skipDelete = false;
      try {
        // Agent copies are removed first. A failure there is logged, and the manager's copies are
        // still deleted.
        deleteAgentManifests();
      } catch (DeploymentException de) {
        if (mDeploymentServer.isLoggingError())
          mDeploymentServer.logError(de);
      }
      
      // A reused full deployment manifest stays in the manifest manager so later full deployments
      // can pick it up again. The agents' copies are deleted regardless.
      if( mDeployment.getType() == 1 && mDeploymentServer.getReuseFullDeploymentManifests() )
        skipDelete = true;

      if( !skipDelete )  
      {
        try {
          if (mManifest != null)
            mDeploymentServer.getManifestManager().
              deleteManifest(mManifest.getId());
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingError()) 
            mDeploymentServer.logError(me);
        }
        try {
          if (mRollbackManifest != null)
            mDeploymentServer.getManifestManager().
              deleteManifest(mRollbackManifest.getId());
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingError()) 
            mDeploymentServer.logError(me);
        }
      }
    }
  }

  /**
   * Adds the ID of the active manifest and the asset destination names
   * to the supplied recovery info map and returns it.
   */
  public Map getAgentRecoverInfo(Map pRecoverInfo)
    throws DeploymentException
  { 
    // This requires an active manifest. The destination names are computed from a fresh reload of
    // it.
    pRecoverInfo.put("DPLY_CMD_MANIFEST_ID", getActiveManifest().getId());
    pRecoverInfo.put("DPLY_CMD_ASSET_DESTINATIONS", extractAssetDestinationNames());
    return pRecoverInfo;
  }

  //---------------------------------------------------------------------------
  // stop methods
  //---------------------------------------------------------------------------

  /**
   * Implements the DataTransferAdapter interface method.
   */
  public void stopTransfer() 
    throws DeploymentException
  {
    // nothing to do --- loops check the status for stop requests
  }
  
  //---------------------------------------------------------------------------
  // data retrieval methods
  //---------------------------------------------------------------------------

  /**
   * Returns the ID of the deployment this adapter is servicing.
   */
  public String getTransferId() {
    return mDeployment.getDeploymentID();
  }

  /**
   * Does nothing.
   */
  public void purgeDeploymentData() {
  }
  
  //---------------------------------------------------------------------------
  // package methods
  //---------------------------------------------------------------------------

  /**
   * Deletes manifests from agents assigned to the same target
   * as this handler's deployment.
   */
  void deleteAgentManifests()
    throws DeploymentException
  {
    // delete the manifest from all agents in the same target
    AgentRef[] agents = mDeployment.getTarget().getResponsibleAgents();

    boolean errorsDeleting = false;

    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s;
      if (mManifest != null) {
        s = a.deleteManifest(mManifest.getId());
        // Every agent is tried even after one fails to delete. The failure is reported once, after
        // the loop.
        if (s.getState() != Status.MANIFEST_DELETE)
          {
            errorsDeleting = true;

            if (mDeploymentServer.isLoggingError())
              mDeploymentServer.
                logError(ResourceUtil.format(RConstants.ERROR_DELETING_MANIFEST,
                                             mManifest.getId(),
                                             mDeployment.getTarget().getName(),
                                             a.getName(),
                                             s.getStateString()));
          }
      }
    }
    
    if (errorsDeleting)
      ResourceUtil.exception("AGENT_ERRORS_DELETING_MANIFEST");
  }
  
  /**
   * Returns the resident manifest for updating the target, or a
   * rollback if one is in effect.  This method may return null.
   */
  private Manifest getActiveManifest() {
    Status deploymentStatus = mDeployment.getStatusForUpdate();
    // While the status is flagged as a rollback, the rollback manifest is the active one.
    // Otherwise the deployment manifest is. Either may be null.
    return (deploymentStatus.isDeploymentRollback()) ? mRollbackManifest :
      mManifest;
  }
  
  /**
   * Creates the manifest for the deployment this handler is servicing.
   *
   * For rollback deployments, where the deployment status is flagged
   * isDeploymentRollback, createRollbackManifest is called to construct
   * the rollback manifest.  Otherwise a standard manifest is created,
   * unless a full deployment manifest can be reused.  The ID of the
   * created manifest is stored in the deployment status.
   */
  private void createManifest()
    throws DeploymentException
  {
    // A stop request before creation leaves the status untouched, with no manifest.
    if (mDeployment.isStop())
      return;

    Status deploymentStatus = mDeployment.getStatusForUpdate();


    // update status before proceeding
    StatusUtil.update(deploymentStatus, Status.ACTIVE_CREATE);
    
    if (!deploymentStatus.isDeploymentRollback()) {
      // The checks short-circuit, so reuseFullDeploymentManifest runs only for type 1 with reuse
      // enabled. It must stay last, because when it finds a match it assigns mManifest.
      if ( (mDeployment.getType() != 1) ||
           (!mDeploymentServer.getReuseFullDeploymentManifests()) ||
           (!reuseFullDeploymentManifest())
          )
        createStandardManifest();
    } else {
      createRollbackManifest(mManifest, mDeployment);
    }

    // finish off status information
    if (mDeployment.isStop()) {
      // no manifest created
      if (!deploymentStatus.isDeploymentRollback() && mManifest != null) {
        // On a stop, the partially written manifest is deleted and its field cleared, so no ID is
        // stored for a manifest that was not finished.
        try {
          mDeploymentServer.getManifestManager().deleteManifest(mManifest.getId());
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingError()) 
            mDeploymentServer.logError(me);
        }
        mManifest = null;
      }
      if (deploymentStatus.isDeploymentRollback() && mRollbackManifest != null) {
        try {
          mDeploymentServer.getManifestManager().
            deleteManifest(mRollbackManifest.getId());
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingError()) 
            mDeploymentServer.logError(me);
        }
        mRollbackManifest = null;
      }
    } else {
      // Only a finished manifest has its ID stored in the status, and it goes into the field
      // matching the rollback flag.
      deploymentStatus.setState(Status.DONE_CREATE);
      if (!deploymentStatus.isDeploymentRollback())
        deploymentStatus.setDeploymentManifestID(mManifest.getId());
      else
        deploymentStatus.setDeploymentRollbackManifestID(mRollbackManifest.getId());
      StatusUtil.update(deploymentStatus);
    }
  } // end createManifest

  /**
   * Loads the active manifest into each agent.
   */
  void loadManifest()
    throws DeploymentException
  {
    if (mDeployment.isStop())
      return;

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // Proceed with getting the status lock
    StatusUtil.update(deploymentStatus, Status.ACTIVE_LOAD);

    // make sure manifest is in a readable state
    try {
      // The manifest is verified before any agent sees it. On failure, the status gets state 603
      // and the error details before the exception is raised.
      getActiveManifest().verify();
    } catch (ManifestException me) {
      // tell user to look into his manifest
      deploymentStatus.setState(Status.ERROR_LOAD);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_BAD_MANIFEST");
      deploymentStatus.setErrorMsgResourceArguments(
        mDeployment.getDeploymentID(),
        mDeployment.getTarget().getName(),
        getActiveManifest().getId());
      deploymentStatus.setErrorCausedByException(me);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(me, "DEP_ERR_BAD_MANIFEST",
        mDeployment.getDeploymentID(),
        mDeployment.getTarget().getName(),
        getActiveManifest().getId());
    } catch (ManifestRuntimeException mre) {
      // tell user to look into his manifest
      deploymentStatus.setState(Status.ERROR_LOAD);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_BAD_MANIFEST");
      deploymentStatus.setErrorMsgResourceArguments(
        mDeployment.getDeploymentID(),
        mDeployment.getTarget().getName(),
        getActiveManifest().getId());
      deploymentStatus.setErrorCausedByException(mre);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(mre, "DEP_ERR_BAD_MANIFEST",
        mDeployment.getDeploymentID(),
        mDeployment.getTarget().getName(),
        getActiveManifest().getId());
    }
    
    // check the deployment type and verify the manifest's contents match
    switch (mDeployment.getType()) {
    // The type-specific checks run after verification and before the agents load the manifest. Any
    // type other than 1 or 2 is an error.
    case 1:
      loadFullDeployManifest();
      break;
    case 2:
      loadIncrementalDeployManifest();
      break;
    default:      
      deploymentStatus.setState(Status.ERROR_LOAD);
      deploymentStatus.setErrorMsgResourceKey("UNKNOWN_DEP_TYPE");
      deploymentStatus.setErrorMsgResourceArguments
        (new Integer(mDeployment.getType()));
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception("UNKNOWN_DEP_TYPE",
        new Integer(mDeployment.getType()));
    }

    // submit manifest to each target's accessible agents
    AgentRef[] agents = mDeployment.getAccessibleAgents();
    // The stop flag is checked before each agent. States 602, 604 and 605 are accepted, and any
    // other state is passed to agentException unless the agent may be skipped.
    for (int aIdx = 0; !mDeployment.isStop() && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.loadManifest(mDeployment.getDeploymentID(),
                                getActiveManifest().getId());

      if(!mDeployment.skipNonEssentialAgent(a,s))
        if (s.getState() != Status.DONE_LOAD &&
            s.getState() != Status.ERROR_LOAD_MISSING &&
            s.getState() != Status.ERROR_LOAD_INCOMPLETE) {
          mDeployment.agentException(Status.ERROR_LOAD, s, a);
        }
    }

    if (!mDeployment.isStop())
      StatusUtil.update(deploymentStatus, Status.DONE_LOAD);
  }

  /**
   * Answers if the manifest's contents are correct for a full
   * deployment.  The method is stubbed to allow a subclass to
   * override manifest verification for a full deployment.  An
   * exception may be thrown if the manifest's contents are not
   * consistent with deployment settings.
   */
  void loadFullDeployManifest()
    throws DeploymentException
  {
  }

  /**
   * Answers if the manifest's contents are correct for an incremental
   * deployment.  The method is stubbed to allow a subclass to override
   * manifest verification for an incremental deployment.  An exception
   * may be thrown if the manifest's contents are not consistent
   * with deployment settings.
   */
  void loadIncrementalDeployManifest()
    throws DeploymentException
  {
  }

  
  /**
   * Looks in the manifest manager for a full deployment manifest whose
   * to edition matches this deployment's to snapshot and, if found,
   * uses it as this deployment's manifest.
   *
   * @return true if the manifest for the to edition is found in the 
   *              manifest manager, else false
   */
  private boolean reuseFullDeploymentManifest() 
  {
    Collection c = mDeploymentServer.getManifestManager().listManifests();
    Iterator i = c.iterator();
    while( i.hasNext() ) {
      Manifest m = (Manifest)i.next();
      // The first full deployment manifest whose to edition equals this deployment's to snapshot
      // wins, in the order listManifests returns them.
      if( m.getDeploymentType() == 1 && 
          m.getToEdition().equals(mDeployment.getStatus().getDeploymentToSnapshot()) )
      {
        // This assigns the deployment manifest as a side effect. A false result leaves mManifest
        // unchanged.
        mManifest = m;
        
        if( mDeploymentServer.isLoggingDebug())
          mDeploymentServer.logDebug(mDeployment.getDeploymentID() + ": re-using manifest '"+m.getId()+"'");
          
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Creates a new standard manifest.
   */
  void createStandardManifest()
    throws DeploymentException
  {
    String deploymentID = mDeployment.getDeploymentID();
    Snapshot toSnapshot = mDeployment.getDeploymentToSnapshot();
    Snapshot fromSnapshot = mDeployment.getDeploymentFromSnapshot();
    int deploymentType = mDeployment.getType();
    int deploymentMode = mDeployment.getMode();
    Status deploymentStatus = mDeployment.getStatusForUpdate();

    ManifestManager mgr = mDeploymentServer.getManifestManager();
    VersionManager vm = mDeploymentServer.getVersionManager();

    try {
      PerformanceMonitor.startOperation("Deployment", "Create Standard Manifest");
      // The from edition is set twice. Type and mode are copied so agents and later rollbacks can
      // read them from the manifest.
      mManifest = mgr.createManifest(deploymentID);
      mManifest.setFromEdition(deploymentStatus.getDeploymentFromSnapshot());
      mManifest.setToEdition(deploymentStatus.getDeploymentToSnapshot());
      mManifest.setFromEdition
        (deploymentStatus.getDeploymentFromSnapshot());
      mManifest.setDeploymentType(deploymentType);
      mManifest.setDeploymentMode(deploymentMode);
      mManifest.openWrite();

      // If full deploy copy all components and repositories to full deploy
      // lists.  If incremental, create operations for all updated assets.
      if (deploymentType == 1) {
        // add all versioned items to the add manifest
        Set allVersions = null;
        try {
          PerformanceMonitor.startOperation("Deployment", "Get Current Asset Versions.");
          allVersions = toSnapshot.getCurrentAssetVersions();
        }
        finally { 
          PerformanceMonitor.endOperation();
        }

        addVersionsToManifest(allVersions, mManifest, ADD);

        // Walk the set of versioned repositories and copy the list into
        // the manifest.
        Set repositores = vm.getVersionedRepositoriesOnlySet();
        ArrayList allRepositories = new ArrayList(repositores.size());
        Iterator i = repositores.iterator();

        // A stop request ends the walk early. createManifest then deletes the partial manifest.
        while (i.hasNext() && !mDeployment.isStop()) {
          Object o = i.next();
          String componentPath = null;
          RepositoryVersionContainer rvc = null;
          if(o instanceof GenericService)
          {
            componentPath = ((GenericService) o).getAbsoluteName();
            
            if(o instanceof RepositoryVersionContainer)
            {
              // Only services that are also RepositoryVersionContainer instances are listed.
              // Others are logged at debug level and left out.
              rvc = (RepositoryVersionContainer) o;
              
     
              //
              // skip this repository if it contains no deployable item desc. if the config
              // parameter skipUndeployableRepositories is true
              //
              if(mDeploymentServer.isSkipUndeployableRepositories() &&
                 rvc.getDeployableTypeNames().isEmpty()  )
              {
                if( mDeploymentServer.isLoggingDebug() )
                  mDeploymentServer.logDebug(mDeployment.getDeploymentID() +
                                              ": skipping repository with no deployable item descriptors : "+
                                               componentPath);
                                              
                continue;
              }
              else
                if( mDeploymentServer.isLoggingDebug() ) 
                  mDeploymentServer.logDebug(mDeployment.getDeploymentID() + 
                                              ": adding to full deploy repository list : "+  
                                               componentPath);
                                              
              // This is reached only when skipping is off or the repository has at least one
              // deployable type.
              allRepositories.add(componentPath);
            }
            else
            {
              if (mDeploymentServer.isLoggingDebug()) {
                Class c = ((o == null) ? null : o.getClass());
                mDeploymentServer.logDebug("versioned repo not a versioned repo! : " + o + ", class=" + c);
              }
            }
          }
          else
            if (mDeploymentServer.isLoggingDebug()) {
              Class c = ((o == null) ? null : o.getClass());
              mDeploymentServer.logDebug("versioned repo not a service: " + o + ", class=" + c);
            }
          
        } // end while iterator
        mManifest.setFullDeployRepositoryList(allRepositories);

        // Walk the set of all versioned VFS and put them in the manifest.
        Set vfss = vm.getVersionedVirtualFileSystemsSet();
        ArrayList allVFSs = new ArrayList(vfss.size());
        Iterator vfsIterator = vfss.iterator();
        while (vfsIterator.hasNext() && !mDeployment.isStop()) {
          VirtualFileSystem vfs = (VirtualFileSystem) vfsIterator.next();
          // Only VFS instances that are services are listed, by their absolute component name.
          if(vfs instanceof GenericService) {
            String componentPath = ((GenericService) vfs).getAbsoluteName();
            if (mDeploymentServer.isLoggingDebug())
              mDeploymentServer.logDebug(mDeployment.getDeploymentID() +
                                         ": adding to full deploy VFS list : "+
                                         componentPath);
            allVFSs.add(componentPath);
          }
        } // end while iterator
        mManifest.setFullDeployVFSList(allVFSs);
        // end full deployment
      } else {
        if (deploymentType == 2) {
          SnapshotDiff diff = null;
          try {
            PerformanceMonitor.startOperation("Deployment", "Create Snapshot Diff");
            diff = fromSnapshot.
              createSnapshotDiff(toSnapshot);
          }
          finally { 
            PerformanceMonitor.endOperation();
          }
          // A null diff is reported as ERR_NO_SNAPSHOTDIFF with the from and to snapshots as
          // arguments.
          if (diff != null)
            addVersionDiffsToManifest(diff, mManifest);
          else
            ResourceUtil.exception("ERR_NO_SNAPSHOTDIFF",
                                    mDeployment.getDeploymentFromSnapshot(),
                                    deploymentStatus.getDeploymentToSnapshot());
        } else {
          deploymentStatus.setState(Status.ERROR_CREATE);
          deploymentStatus.setErrorMsgResourceKey("ERR_BAD_DEPLOYMENT_TYPE");
          deploymentStatus.setErrorMsgResourceArguments(new Integer(deploymentType));
          StatusUtil.update(deploymentStatus);
          ResourceUtil.exception("ERR_BAD_DEPLOYMENT_TYPE",
                                  new Integer(deploymentType));
        }
      }

      // complete the write and sort fast-add containers
      mManifest.completeWrite();
      // Sorting happens after completeWrite, once all operations are in place.
      mManifest.sortAdds();
      mManifest.sortRemoves();
      
      if( mDeploymentServer.isClearDefunctReferences() )
      {
        mManifest.clearDefunctReferences(false);
      }

    } catch (VersionException e) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_VERSION_EXCEPTION");
      deploymentStatus.setErrorCausedByException(e);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(e, "DEP_ERR_VERSION_EXCEPTION");
    } catch (RepositoryException re) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_REPOSITORY_EXCEPTION");
      deploymentStatus.setErrorCausedByException(re);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(re, "DEP_ERR_REPOSITORY_EXCEPTION");
    } catch (ManifestException me) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(me);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(me, "ERR_CREATE_MANIFEST");
    } catch (ManifestRuntimeException mre) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(mre);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(mre, "ERR_CREATE_MANIFEST");
    } catch (DeploymentException de) {	/* rethrown */	
	     // A DeploymentException keeps its own resource key, arguments and cause in the status and
	     // is rethrown unchanged. This also applies to the errors raised inside the try block.
	     deploymentStatus.setState(Status.ERROR_CREATE);
	     deploymentStatus.setErrorMsgResourceKey(de.getResourceKey());
	     deploymentStatus.setErrorMsgResourceArguments(de.getResourceParameters());
	     deploymentStatus.setErrorCausedByException(de.getSourceException());
	     StatusUtil.update(deploymentStatus);
	     throw de;
 	  } catch (Throwable t) {
      // ThreadDeath is rethrown so thread termination is not recorded as a manifest error.
      if (t instanceof ThreadDeath)
        throw ((ThreadDeath) t);
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(t);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(t, "ERR_CREATE_MANIFEST");
    }
    finally {

      // The manifest is closed on every path, success or failure. A close failure is only logged
      // as a warning.
      if (mManifest != null)
        try {
          mManifest.close();
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingWarning())
            mDeploymentServer.logWarning(me);
        }
        
      PerformanceMonitor.endOperation();
    }
  } // end createStandardManifest

  /**
   * A helper method that adds all versions in an asset version set
   * to the specified manifest.
   */
  private final void addVersionsToManifest(Set pVersions, Manifest pManifest, int pOpType)
    throws VersionException, RepositoryException, ManifestException,
          TransactionDemarcationException
  {
    int batchSize = mDeploymentServer.getCreateManifestTransactionBatchSize();
    int operationCount = 0;

    // transactions are demarcated with the deployment server's
    // transaction manager and are committed in batches of batchSize
    TransactionManager tm = mDeploymentServer.getTransactionManager();

    TransactionDemarcation td = new TransactionDemarcation ();

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);

      // number of the current transaction batch
      int batchNumber = 1;

      // copy version data to the manifest
      Iterator i = pVersions.iterator();
      while (i.hasNext() && !mDeployment.isStop()) {
        // Batching example with batchSize 100. The counter is raised before each item is taken, so
        // the first commit happens just before the 100th item and holds 99 items. After the reset,
        // each later batch holds 100 items. Skipped directories still count toward a batch. A
        // batchSize of 0 keeps every item in one transaction.
        if (batchSize != 0 && ++ operationCount >= batchSize) {
          // end current transaction
          td.end();
          td.begin(tm, TransactionDemarcation.REQUIRED);

          batchNumber ++;
          if (mDeploymentServer != null && mDeploymentServer.isLoggingDebug())
            mDeploymentServer.logDebug(mDeployment.getDeploymentID() +
                                       ": new create manifest transaction batch. batch number : " +
                                       batchNumber + " batchSize : " + batchSize);
          operationCount = 0;
        }
        
        AssetVersion ver = (AssetVersion) i.next();
        Class type = null;
        type = ver.getResourceType();
        if (RepositoryItem.class.isAssignableFrom(type)) {
          RepositoryItem item = null;
          item = ver.getRepositoryItem();
          switch (pOpType) {
          case ADD: pManifest.addRepositoryAddOperation(item);
            break;
          case UPDATE: pManifest.addRepositoryUpdateOperation(item);
            break;
          case REMOVE: pManifest.addRepositoryRemoveOperation(item);
            break;
          default:
            // An operation type other than ADD, UPDATE or REMOVE fails here, but only when a
            // repository or file version is actually met. An empty set raises nothing.
            throw new IllegalArgumentException(String.valueOf(pOpType));
          }
        } else if (VirtualFile.class.isAssignableFrom(type)) {
          VirtualFile file = null;
          file = ver.getVirtualFile();
          // Directories are not added to the manifest for add or
          // remove operations.
          if (file.isDirectory() && (pOpType == ADD || pOpType == REMOVE))
            continue;

          String fileSystemName = file.getVFSName();
          switch (pOpType) {
          case ADD:
            pManifest.addVirtualFileAddOperation(fileSystemName, file, ver.getURI().toString());
            break;
          case UPDATE:
            // if this version was renamed
            AssetVersion oldName =
              mDeployment.getTargetInstalledSnapshot().getVersionRenamed(ver);
            // A renamed asset is turned into a remove under its old name plus an add under its new
            // one. For a directory, this pair is made for every file inside it.
            if (oldName != null){
	            VirtualFile oldFile = oldName.getVirtualFile();
	            // if this is a directory rename, we need to do the copies inside the dir
	            if (oldFile.isDirectory()){
	            	addDirectoryMoveOperations(oldName, ver, fileSystemName, pManifest);
	            }else{
		            // add remove operation for old name and add operation for new name
		            pManifest.addVirtualFileRemoveOperation(fileSystemName,
		                                                    oldName.getVirtualFile(),
		                                                    oldName.getURI().toString());
		            // The remove for the old name is written before the add for the new name.
		            pManifest.addVirtualFileAddOperation(fileSystemName, file, ver.getURI().toString());
	            }
            } else {
              // A directory that was updated but not renamed produces no operation.
              if (!file.isDirectory())
                pManifest.addVirtualFileUpdateOperation(fileSystemName, file, ver.getURI().toString());
            }
            break;
          case REMOVE:
            pManifest.addVirtualFileRemoveOperation(fileSystemName, file, ver.getURI().toString());
            break;
          default:
            throw new IllegalArgumentException(String.valueOf(pOpType));
          }
        } else {
          // Versions that are neither repository items nor virtual files are skipped, and are
          // logged only at debug level.
          if (mDeploymentServer != null &&
              mDeploymentServer.isLoggingDebug())
            mDeploymentServer.logDebug(mDeployment.getDeploymentID() +
                                       ": ignoring type: " + type +
                                       ", instance: " + ver);
        }
      }
    } catch (TransactionDemarcationException ex) {
      if (mDeploymentServer != null &&
          mDeploymentServer.isLoggingError())
        mDeploymentServer.logError(ex);
      throw ex;
    } finally {
      try {
        // end the current transaction
        td.end();
      } catch (TransactionDemarcationException ex) {
        if (mDeploymentServer != null &&
            mDeploymentServer.isLoggingError())
          mDeploymentServer.logError(ex);
      }
    }

  }

  /**
   * Converts a snapshot diff instance into a manifest for built-in
   * deployment handling.
   */
  private final void addVersionDiffsToManifest(SnapshotDiff pDiff,
                                               Manifest pManifest)
      throws RepositoryException, ManifestException, TransactionDemarcationException, VersionException {
    // Adds, updates and removes are written in that order. Each set gets its own series of
    // transaction batches.
    Set adds = pDiff.getAdded();
    Set updates = pDiff.getChanged();
    Set deletes = pDiff.getDeleted();
    addVersionsToManifest(adds, pManifest, ADD);
    addVersionsToManifest(updates, pManifest, UPDATE);
    addVersionsToManifest(deletes, pManifest, REMOVE);
  }

  /**
   * Creates a manifest for a rollback deployment.
   * <p/>
   * A rollback manifest reverses ordering of the original manifest.
   * It also repopulates affected components with versions from its
   * start edition.
   */
  private void createRollbackManifest(Manifest pOriginalManifest,
                                      Deployment pDeployment)
      throws DeploymentException {

    Status deploymentStatus = pDeployment.getStatus();
    ManifestManager mgr = mDeploymentServer.getManifestManager();
    VersionManager vm = mDeploymentServer.getVersionManager();

    // The rollback targets the edition the original deployment started from.
    String originalFromEdition = pOriginalManifest.getFromEdition();
    Snapshot toSnapshot = null;
    try {
      toSnapshot = vm.getSnapshotByID(originalFromEdition);
    } catch (VersionException ve) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_ROLLBACK_SNAPSHOT");
      deploymentStatus.setErrorMsgResourceArguments(originalFromEdition);
      deploymentStatus.setErrorCausedByException(ve);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(ve, "ERR_ROLLBACK_SNAPSHOT", originalFromEdition);
    }

    VersionManagerURI snapshotURI = toSnapshot.getURI();

    // transactions are demarcated with the deployment server's
    // transaction manager
    TransactionManager tm = mDeploymentServer.getTransactionManager();

    TransactionDemarcation td = new TransactionDemarcation ();

    try {
      td.begin(tm, TransactionDemarcation.REQUIRED);
      // Reload the original manifest and open it for reading.
      pOriginalManifest = mgr.reloadManifest(pOriginalManifest.getId());
      pOriginalManifest.verify();
      pOriginalManifest.openRead();
      // Load the item descriptors and vfs sources.
      pOriginalManifest.resolveItemDescriptors();
      pOriginalManifest.resolveVirtualFileSystems();

      // Create the rollback manifest
      String rollbackId = pOriginalManifest.getId() + "-rb";
      // The rollback ID is derived from the original ID, so "abc" gives "abc-rb".
      mRollbackManifest = mgr.createManifest(rollbackId);
      // Always make it appear that the path down to rollback is an
      // incremental deployment.
      mRollbackManifest.setToEdition(originalFromEdition);
      // The rollback has no from edition and is always written as type 2, keeping the original's
      // mode.
      mRollbackManifest.setFromEdition(null);
      mRollbackManifest.setDeploymentType(2);
      mRollbackManifest.setDeploymentMode(pOriginalManifest.getDeploymentMode());
      mRollbackManifest.openWrite();

      int count;
      if (mDeploymentServer.isLoggingDebug()) {
        mDeploymentServer.logDebug(pDeployment.getDeploymentID() +
            ": createRollbackManifest() original repository counts:"
            + " adds="    + pOriginalManifest.getRepositoryAddOperationCount()
            + " updates=" + pOriginalManifest.getRepositoryUpdateOperationCount()
            + " removes=" + pOriginalManifest.getRepositoryRemoveOperationCount());
      }

      // Add origial repository adds to rollback removes, order reversed.
      count = pOriginalManifest.getRepositoryAddOperationCount()-1;
      // Each list is walked from its last entry to its first, so the rollback undoes operations in
      // the reverse of the order they were applied. With 3 adds, count is 2 and i runs 2, 1, 0. An
      // empty list gives count -1 and the loop is skipped.
      for (int i = count; i >= 0 && !pDeployment.isStop(); i --) {
        ItemState add = pOriginalManifest.getRepositoryAddOperation(i);
        // An item added by the original deployment is removed by passing its original ItemState
        // straight through. No snapshot lookup is done, unlike for updates and removes.
        mRollbackManifest.addRepositoryRemoveOperation(add);
      }

      ObjectStore updateStore = pOriginalManifest.
                                  getObjectStore("rcd");
      ObjectStore rollbackUpdateStore = null;

      // Copy the entries of the original "rcd" store into the rollback
      // manifest's "rcd" store, using the versions from the rollback
      // snapshot, order reversed.
      count = (updateStore == null) ? 0 : updateStore.getObjectCount();
      // The "rcd" store is copied last to first, and each entry is replaced by that item's version
      // from the rollback snapshot. With 3 entries, count is 3 and i runs 2, 1, 0. A missing store
      // gives count 0, so the loop does nothing.
      for (int i = count-1; i >= 0 && !pDeployment.isStop(); i --) {
        ItemState update = pOriginalManifest.resolveItemState(updateStore,
          i, false);
        RepositoryItem item = getItemVersion(update, vm, snapshotURI);
        // The rollback "rcd" store is created lazily, on the first entry. If the original store is
        // absent or empty, no rollback store is ever made.
        if (rollbackUpdateStore == null) {
          rollbackUpdateStore = mRollbackManifest.
            findOrCreateObjectStore("rcd");
          rollbackUpdateStore.openWrite();
        }
        ItemState rUpdate = mRollbackManifest.createAffectedItemState(item,
          false);
        rollbackUpdateStore.write(rUpdate);
      }

      // Add surviving originals updates so as to revert to starting state.
      count = pOriginalManifest.getRepositoryUpdateOperationCount()-1;
      for (int i = count; i >= 0 && !pDeployment.isStop(); i --) {
        ItemState update = pOriginalManifest.getRepositoryUpdateOperation(
          i, false);
        // Updates are reverted by writing each item's version from the rollback snapshot.
        RepositoryItem item = getItemVersion(update, vm, snapshotURI);
        mRollbackManifest.addRepositoryUpdateOperation(item);
      }

      // Add original removed items to the adds list.
      count = pOriginalManifest.getRepositoryRemoveOperationCount()-1;
      for (int i = count; i >= 0 && !pDeployment.isStop(); i --) {
        ItemState remove = pOriginalManifest.getRepositoryRemoveOperation(i,
          false);
        // Items the original removed are added back using their version from the rollback
        // snapshot.
        RepositoryItem item = getItemVersion(remove, vm, snapshotURI);
        mRollbackManifest.addRepositoryAddOperation(item);
      }

      if (mDeploymentServer.isLoggingDebug())
        mDeploymentServer.logDebug(pDeployment.getDeploymentID() +
          ": createRollbackManifest() original VFS counts:"
          + " adds="    + pOriginalManifest.getVirtualFileAddOperationCount()
          + " updates=" + pOriginalManifest.getVirtualFileUpdateOperationCount()
          + " removes=" + pOriginalManifest.getVirtualFileRemoveOperationCount());

      // Add original file adds to rollback removes, order reversed.
      count = pOriginalManifest.getVirtualFileAddOperationCount()-1;
      for (int i = count; i >= 0 && !pDeployment.isStop(); i --) {
        FileState state = pOriginalManifest.getVirtualFileAddOperation(i);
        String vfsPath = state.getFileSystemName();
        VirtualPath vpath = state.getVirtualPath();
        // Removes use only the path and URI recorded in the original manifest. No snapshot lookup
        // is done.
        mRollbackManifest.addVirtualFileRemoveOperation(vfsPath, vpath,
                                                        state.getVersionManagerURI());
      }

      // Add original file updates to the rollback updates container.
      count = pOriginalManifest.getVirtualFileUpdateOperationCount()-1;
      for (int i = count; i >= 0 && !pDeployment.isStop(); i --) {
        FileState state = pOriginalManifest.getVirtualFileUpdateOperation(i);
        // File updates and restored removes take their content from the rollback snapshot.
        VirtualFile file = getFileVersion(state, vm, snapshotURI);
        String vfsPath = state.getFileSystemName();
        mRollbackManifest.addVirtualFileUpdateOperation(vfsPath, file, state.getVersionManagerURI());
      }

      // Add removed files to the add operations list.
      count = pOriginalManifest.getVirtualFileRemoveOperationCount()-1;
      for (int i = count; i >= 0 && !pDeployment.isStop(); i --) {
        FileState state = pOriginalManifest.getVirtualFileRemoveOperation(i);
        VirtualFile file = getFileVersion(state, vm, snapshotURI);
        String vfsPath = state.getFileSystemName();
        mRollbackManifest.addVirtualFileAddOperation(vfsPath, file, state.getVersionManagerURI());
      }

      // the rollback manifest is populated; complete the write
      if(mDeploymentServer.isClearDefunctReferences())
        mRollbackManifest.clearDefunctReferences(true);
  
      // Defunct references are cleared before completeWrite.
      mRollbackManifest.completeWrite();
    } catch (IOException e) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(e);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(e, "ERR_CREATE_MANIFEST");
    } catch (RepositoryException e) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_REPOSITORY_EXCEPTION");
      deploymentStatus.setErrorCausedByException(e);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(e, "DEP_ERR_REPOSITORY_EXCEPTION");
    } catch (VersionException ve) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_VERSION_EXCEPTION");
      deploymentStatus.setErrorCausedByException(ve);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(ve, "DEP_ERR_VERSION_EXCEPTION");
    } catch (ManifestException me) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(me);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(me, "ERR_CREATE_MANIFEST");
    } catch (ManifestRuntimeException mre) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(mre);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(mre, "ERR_CREATE_MANIFEST");
    } catch (Throwable t) {
      if (t instanceof ThreadDeath)
        throw ((ThreadDeath) t);
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("ERR_CREATE_MANIFEST");
      deploymentStatus.setErrorCausedByException(t);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(t, "ERR_CREATE_MANIFEST");
    }
    finally {
      try {
        // pOriginalManifest was reassigned to the reloaded copy, so once the reload has succeeded,
        // this closes that copy and not the object the caller passed in.
        pOriginalManifest.close();
      } catch (ManifestException me) {
        if (mDeploymentServer.isLoggingWarning())
          mDeploymentServer.logWarning(me);
      }

      if (mRollbackManifest != null) {
        try {
          mRollbackManifest.close();
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingWarning())
            mDeploymentServer.logWarning(me);
        }
      }

      try {
        // end the current transaction
        td.end();
      } catch (TransactionDemarcationException ex) {
        if (mDeploymentServer.isLoggingWarning())
          mDeploymentServer.logWarning(ex);
      }
    }
  } // end createRollbackManifest

  /**
   * Installs the active manifest on the target.
   */
  void installManifest()
    throws DeploymentException
  {
    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // Proceed with installation
    if (mDeployment.isStop())
      return;
    // Status 501 is recorded before any agent is contacted. State 502 is recorded only if no stop
    // was requested.
    StatusUtil.update(deploymentStatus, Status.ACTIVE_INSTALL);

    AgentRef[] agents = mDeployment.getAccessibleAgents();

    for (int aIdx = 0; !mDeployment.isStop() && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.getStatus();

      if(!mDeployment.skipNonEssentialAgent(a,s))
        {
          // ensure that agent has deployment responsibilities before trying to apply manifest
          if(a.hasDeploymentResponsibilities()) {
                                                           
            if (s.getState() == Status.ERROR_LOAD_INCOMPLETE) {
            }
        
            // Only agents in state 302 or 604 are asked to install. Agents already in state 602
            // pass without a call.
            if (s.getState() == Status.DONE_PREPARE ||
                s.getState() == Status.ERROR_LOAD_MISSING) {
              try {
                PerformanceMonitor.startOperation("Deployment", "Install Manifest To Agent: " + a.getName());
                s = a.installManifest(mDeployment.getDeploymentID(),
                                      getActiveManifest());
              }
              finally { 
                PerformanceMonitor.endOperation();
              }
            }
        
            // After the install step, each responsible agent must be in state 602.
            if (s.getState() != Status.DONE_LOAD) {
              mDeployment.agentException(Status.ERROR_INSTALL, s, a);
            }
        
          } else {
            if(mDeploymentServer.isLoggingDebug())
              mDeploymentServer.logDebug(mDeployment.getDeploymentID() + ": target:agent " +
                                         mDeployment.getTarget().getName() + ":" + a.getName() +
                                         " has no deployment responsibilities - skipping apply");
          }
        }
    }

    if (!mDeployment.isStop())
      StatusUtil.update(deploymentStatus, Status.DONE_INSTALL);
  }

  /**
   * Begins applying contents of the processed manifest for
   * repositories being deployed.
   */
  void applyManifest(boolean pFirstApply)
    throws DeploymentException
  {
    // A stop request before applying skips the apply step, including polling.
    if (mDeployment.isStop())
      return;
    
    Status deploymentStatus = mDeployment.getStatusForUpdate();
    StatusUtil.update(deploymentStatus, Status.ACTIVE_APPLY);

    Map assetDestinations = null;

    try {
      // If the destination names cannot be computed, the status gets state 704 and the error
      // details, and the exception is rethrown unchanged.
      assetDestinations = extractAssetDestinationNames();
    } catch (DeploymentException de) {	/* rethrown */	
      deploymentStatus.setState(Status.ERROR_APPLY);
      deploymentStatus.setErrorMsgResourceKey(de.getResourceKey());
      deploymentStatus.setErrorMsgResourceArguments(de.getResourceParameters());
      deploymentStatus.setErrorCausedByException(de.getSourceException());
      StatusUtil.update(deploymentStatus);
      throw de;
    } 

    AgentRef[] agents = mDeployment.getAccessibleAgents();

    for (int aIdx = 0; !mDeployment.isStop() && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.applyManifest(mDeployment.getDeploymentID(), pFirstApply, assetDestinations);

      if(!mDeployment.skipNonEssentialAgent(a,s))
        {
          // Accepted states are 701, 702 and 703. Any other state first aborts the apply on all
          // agents, and agentException then gets 704 or 705 depending on whether some agent had
          // committed.
          if (s.getState() != Status.ACTIVE_APPLY &&
              s.getState() != Status.ACTIVE_APPLY_COMMITTED &&
              s.getState() != Status.DONE_APPLY) {
            // abort the apply on an unexpected agent state
            int errorCode = abortApplyManifest();
            mDeployment.agentException(errorCode, s, a);
          }
        }
    }

    pollTillManifestsApplied();
  }


  /**
   * Polls target's accessible agents to follow progress of applying
   * manifest to the contained repositories.
   */
  void pollTillManifestsApplied()
    throws DeploymentException
  {
    boolean keepPolling = true;
    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // process agents clearing keepPolling if all response are back
    while (!mDeployment.isStop() && keepPolling) {
      keepPolling = false;
      // The accessible agents are fetched again on every pass, so the set of agents polled can
      // change between passes.
      AgentRef[] agents = mDeployment.getAccessibleAgents();
      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus();

        if(!mDeployment.skipNonEssentialAgent(a,s))
          {
            if (s.getState() == Status.ACTIVE_APPLY ||
                s.getState() == Status.ACTIVE_APPLY_COMMITTED) {
              // agent is still busy
              keepPolling = true;
        
              // mark the deployment committed when an agent reports state 702
              if (deploymentStatus.getState() == Status.ACTIVE_APPLY && 
                  s.getState() == Status.ACTIVE_APPLY_COMMITTED) {
                // Only the first agent seen in state 702 while the deployment is still in state
                // 701 sets the committed flag. Moving the deployment to state 702 keeps later
                // passes from setting it again.
                deploymentStatus.setDeploymentCommitted(true);
                StatusUtil.update(deploymentStatus, Status.ACTIVE_APPLY_COMMITTED);
              }
            } else if (s.getState() != Status.DONE_APPLY) {
              // bail out since agent has deviated from the expected behavior
              int errorCode = abortApplyManifest();

              mDeployment.agentException(errorCode, s, a);
            }
          }
      }
      try {
        // The poll sleep setting is in seconds. A setting of 2 sleeps 2000 ms. The sleep also runs
        // after the final pass, so this method always takes at least one interval. An interrupt
        // only cuts the sleep short; the loop is ended by isStop or by all agents leaving states
        // 701 and 702.
        Thread.sleep(mDeploymentServer.getDeploymentPollSleepTime() * 1000);
      } catch (InterruptedException ie) {}
    }

    if (!mDeployment.isStop())
      StatusUtil.update(deploymentStatus, Status.DONE_APPLY);
  }

  /**
   * Aborts applying the current manifest.
   */
  int abortApplyManifest()
    throws DeploymentException
  {
    // the return code becomes 705 if any agent reports the deployment
    // as committed
    int returnCode = Status.ERROR_APPLY;

    // request termination of the apply
    AgentRef[] agents = mDeployment.getAccessibleAgents();
    for (int aIdx = 0; aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      // Every accessible agent is asked to abort, including those already finished. An unexpected
      // reply is only logged.
      Status s = a.abortApply(mDeployment.getDeploymentID());

      if(!mDeployment.skipNonEssentialAgent(a,s))
        {
          if (s.getState() != Status.ACTIVE_APPLY &&
              s.getState() != Status.ACTIVE_APPLY_COMMITTED &&
              s.getState() != Status.ERROR_APPLY &&
              s.getState() != Status.ERROR_APPLY_COMMITTED &&
              s.getState() != Status.DONE_APPLY &&
              mDeploymentServer.isLoggingError()) {
            mDeploymentServer.
              logError(ResourceUtil.format(RConstants.UNEXPECTED_APPLY_STATE,
                                           mDeployment.getTarget().getName(),
                                           a.getName()));
          }
        }
    }

    // poll agents for response to apply termination request
    boolean keepPolling = true;
    // This wait loop does not check isStop. It returns only when no non-skipped agent reports
    // state 701 or 702.
    while (keepPolling) {
      keepPolling = false;
      for (int aIdx = 0; aIdx < agents.length; aIdx++) {
        AgentRef a = agents[aIdx];
        Status s = a.getStatus();

        if(!mDeployment.skipNonEssentialAgent(a,s))
          {
            if (s.getState() == Status.ACTIVE_APPLY ||
                s.getState() == Status.ACTIVE_APPLY_COMMITTED) {
              // agent is still busy
              keepPolling = true;
            } else if (s.isDeploymentCommitted()) {
              // deployment has committed
              returnCode = Status.ERROR_APPLY_COMMITTED;
            }
          }
      }

      try {
        Thread.sleep(mDeploymentServer.getDeploymentPollSleepTime() * 1000);
      } catch (InterruptedException ie) {}
    }

    return returnCode;
  }
  
  /**
   * Returns a map holding, under "REPOSITORY", the names of the
   * repositories affected by the active manifest and, under "VFS",
   * the names of the virtual file systems affected by it.
   */
  Map extractAssetDestinationNames()
    throws DeploymentException
  {
    // lock the status to prevent others from accessing and updating
    mDeployment.getStatusForUpdate();

    Manifest m = null;
    try {
      // This works on a freshly reloaded copy of the active manifest, which is closed before
      // returning. A close failure is only logged as a warning.
      m = mDeploymentServer.getManifestManager().reloadManifest(getActiveManifest().getId());
      m.resolveItemDescriptors();
      m.resolveVirtualFileSystems();

      LinkedList repositoryNames = new LinkedList();
      
      // A null descriptor map or VFS map gives an empty list. Null entries and non-service entries
      // are left out.
      if(m.getAffectedItemDescriptors() != null) {
        Set repositories = m.getAffectedItemDescriptors().keySet();
        Iterator i = repositories.iterator();
       
        while (i.hasNext()) {
          Repository r = (Repository)i.next();
          
          if( mDeploymentServer.isLoggingDebug() )
            mDeploymentServer.logDebug(mDeployment.getDeploymentID() + 
                                       ": affected repository from manifest : "+
                                        r);
                                        
          if (r != null) {
            if(r instanceof GenericService)
            {
              
              if( mDeploymentServer.isLoggingDebug() )
                mDeploymentServer.logDebug(mDeployment.getDeploymentID() + 
                                           ": putting affected repository destination in list : "+
                                            ((GenericService)r).getAbsoluteName());
                                            
              repositoryNames.add(((GenericService)r).getAbsoluteName());
            }
          }
        }
      }
      
      LinkedList vfsNames = new LinkedList();

      if(m.getVirtualFileSystems() != null) {
        Collection c = m.getVirtualFileSystems().values();
        Iterator i = c.iterator();
        while (i.hasNext()) {
          VirtualFileSystem vfs = (VirtualFileSystem)i.next();
          
          if( mDeploymentServer.isLoggingDebug() )
            mDeploymentServer.logDebug(mDeployment.getDeploymentID() +
                                       ": affected VFS from manifest : "+
                                        vfs);
                                        
          if (vfs != null) {
            if(vfs instanceof GenericService)
            {
              if( mDeploymentServer.isLoggingDebug() )
                mDeploymentServer.logDebug(mDeployment.getDeploymentID() +
                                           ": putting affected VFS destination in list : "+
                                            ((GenericService)vfs).getAbsoluteName());
                                  
              vfsNames.add(((GenericService)vfs).getAbsoluteName());
            }
          }
        }
      }

      // The map always holds both "REPOSITORY" and "VFS" keys, either of which may map to an empty
      // list.
      Map destinations = new TreeMap();
      destinations.put("REPOSITORY", repositoryNames);
      destinations.put("VFS", vfsNames);
      
      return destinations;

    } catch (ManifestException me) {
      ResourceUtil.exception(me, "DEP_ERR_BAD_MANIFEST",
        mDeployment.getDeploymentID(),
        mDeployment.getTarget().getName(),
        getActiveManifest().getId());
    } catch (ManifestRuntimeException mre) {
      ResourceUtil.exception(mre, "DEP_ERR_BAD_MANIFEST",
        mDeployment.getDeploymentID(),
        mDeployment.getTarget().getName(),
        getActiveManifest().getId());
    } finally {
      if (m != null)
        try {
          m.close();
        } catch (ManifestException me) {
          if (mDeploymentServer.isLoggingWarning())
            mDeploymentServer.logWarning(me);
        }
    }
    return null;
  } // end extractAssetDestinationNames


  //---------------------------------------------------------------------------
  // private helper methods
  //---------------------------------------------------------------------------

  /**
   * Creates a repository item for the version manager asset
   * identified by the supplied item state.
   */
  private RepositoryItem getItemVersion(ItemState pItemState,
                                        VersionManager pVersionManager,
                                        VersionManagerURI pEditionURI)
    throws VersionException, RepositoryException
  {
    String itemDescName = pItemState.getItemDescriptorName();
    String id = pItemState.getRepositoryId();
    String repositoryPath = pItemState.getRepositoryName();
    String vmName =
      pVersionManager.getRepositoryNameInVersionManager(repositoryPath);
   
    // The asset URI is built from the version manager name, the repository's name in that manager,
    // the item descriptor and the ID. The version is then chosen by the edition URI.
    VersionManagerURI assetURI =
      VersionManagerURI.getURI(pVersionManager.getName(), vmName,itemDescName, id, null);

    RepositoryItem item = null;

    AssetVersion version = pVersionManager.getAssetVersion(assetURI, pEditionURI);
    item = version.getRepositoryItem();
    return item;
  }

  /**
   * Creates a virtual file for a version manager asset identified
   * by the supplied fileState.
   */
  private VirtualFile getFileVersion(FileState pFileState,
                                     VersionManager pVersionManager,
                                     VersionManagerURI pEditionURI)
    throws VersionException
  {
    VersionManagerURI assetURI = VersionManagerURI.
      getURI(pFileState.getVersionManagerURI(), pVersionManager);
    VirtualFile item = null;
    // The versionless URI is used so that the edition URI alone picks which version of the file is
    // returned.
    AssetVersion version = pVersionManager.getAssetVersion(assetURI.getVersionlessURI(), pEditionURI);
    item = version.getVirtualFile();
    return item;
  }
  
  
  /******************************************************************************
   *				              
   *  Purpose: This function creates the remove and add operations of all files
   *	       under one moved/renamed directory. The files under the source
   *	       directory are found in the deployment's from snapshot; the files
   *	       at the new location are looked up under the destination directory
   *	       in the deployment's to snapshot.
   *
   *****************************************************************************/
  private void addDirectoryMoveOperations(AssetVersion pSourceVersion,
                                          AssetVersion pDestVersion, 
  				                                String pFileSystemName,
  				                                Manifest pManifest)
         throws ManifestException, RepositoryException, VersionException
  {	
    Enumeration e;         	// The enumeration of files under the source root
    VirtualFile source;   	// A file under the source root 
    VirtualFile dest;     	// A file under the destination location
    String sourceURI;       	// The URI of the source file
    String destURI;         	// The URI of the destination file
    
    RepositoryVirtualFile sourceDir = (RepositoryVirtualFile)pSourceVersion.getVirtualFile();
    RepositoryVirtualFile destDir = (RepositoryVirtualFile)pDestVersion.getVirtualFile();
    if (mDeploymentServer.isLoggingDebug())
      mDeploymentServer.logDebug("FOLDER MOVE: Folder move or rename encountered. " + 
                               "Source folder: '" + sourceDir.getVirtualPath() + "' " + 
                               "Destination Folder: '" + destDir.getVirtualPath() + "'");
    DevelopmentLine sourceLine = mDeployment.getDeploymentFromSnapshot();
    DevelopmentLine destLine = mDeployment.getDeploymentToSnapshot();
    if (mDeploymentServer.isLoggingDebug())
      mDeploymentServer.logDebug("FOLDER MOVE: From Snapshot'" + mDeployment.getDeploymentFromSnapshot().getName() + "' " +
                               "To Snapshot '" + mDeployment.getDeploymentToSnapshot().getName() + "'");
    VirtualPath sourcePath = sourceDir.getVirtualPath();
    
    // get an enumeration of all files under the source directory
    e = Utils.find(sourceDir,sourceLine);
    
    // For each file under the source directory, add a remove operation
    // for the source file and, using its path relative to the source root,
    // an add operation for the file at the new location.
    while (e.hasMoreElements())
    {
      // Get the source and destination files for Remove and Add operation
      source = (VirtualFile)e.nextElement();
      // Relative path example: source directory /a/b and file /a/b/c/d.txt give c/d.txt. That path
      // is then resolved under the destination directory, so /x/y gives /x/y/c/d.txt.
      VirtualPath relativePath = source.getVirtualPath().getPathRelativeTo(sourcePath);
      try {
        // The child is looked up in the to snapshot's line. The pop in finally keeps the
        // WorkingContext stack balanced even when getChild throws.
        WorkingContext.pushDevelopmentLine(destLine);
        dest  = destDir.getChild(relativePath);
      }
      finally { 
        WorkingContext.popDevelopmentLine();
      }

      sourceURI = null;
      destURI = null;
 
      // Directories themselves are skipped; only files get operations.
      if (!source.isDirectory()){
      	
        if (mDeploymentServer.isLoggingDebug())
          mDeploymentServer.logDebug("FOLDER MOVE: Source file : '" + source.getAbsolutePath() +"'");
        
        // Only files backed by a RepositoryVirtualFile with an existing item get a remove. Other
        // files are passed over.
        if (source instanceof RepositoryVirtualFile){
          RepositoryVirtualFile repFile = (RepositoryVirtualFile)source;
          RepositoryItem repFileItem = repFile.getRepositoryItem();
          if (repFileItem != null){
            // The URI is rebuilt from the repository item itself: repository name in the version
            // manager, item descriptor and ID.
            String nucleusPath = ((GenericService)repFile.getRepositoryItem().getRepository()).getAbsoluteName();
            String repositoryName = mDeploymentServer.getVersionManager().getRepositoryNameInVersionManager(nucleusPath);
            String itemDesc = repFile.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
            String itemId = repFile.getRepositoryItem().getRepositoryId();
            sourceURI = VersionManagerURI.
                getRVFSURI(mDeploymentServer.getVersionManager().getURI().getNameURIPart(), repositoryName,itemDesc,itemId,null).toString();
          
            pManifest.addVirtualFileRemoveOperation(pFileSystemName, source, sourceURI);
          }else{
            if (mDeploymentServer.isLoggingDebug())
              mDeploymentServer.logDebug("FOLDER MOVE: Source file : '" + source.getAbsolutePath() +"'does not exists");
          }
        }

        if (mDeploymentServer.isLoggingDebug())
          mDeploymentServer.logDebug("FOLDER MOVE: Destination file : '" + dest.getAbsolutePath() +"'");

        // An add for the new location is written only when the destination is a
        // RepositoryVirtualFile with an existing item.
        if (dest instanceof RepositoryVirtualFile){
          RepositoryVirtualFile repFile = (RepositoryVirtualFile)dest;
          RepositoryItem repFileItem = repFile.getRepositoryItem();
          if (repFileItem != null){
            String nucleusPath = ((GenericService)repFile.getRepositoryItem().getRepository()).getAbsoluteName();
            String repositoryName = mDeploymentServer.getVersionManager().getRepositoryNameInVersionManager(nucleusPath);
            String itemDesc = repFile.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
            String itemId = repFile.getRepositoryItem().getRepositoryId();
            destURI = VersionManagerURI.
                getRVFSURI(mDeploymentServer.getVersionManager().getURI().getNameURIPart(), repositoryName,itemDesc,itemId,null).toString();
           	pManifest.addVirtualFileAddOperation(pFileSystemName, dest, destURI);
          }else{
            if (mDeploymentServer.isLoggingDebug())
              mDeploymentServer.logDebug("FOLDER MOVE: Destination file : '" + dest.getAbsolutePath() +"'does not exists");
          }
        }   
      }
    }
  } // end addDirectoryMoveOperations
  
  
  public void setLogger(TraceApplicationLogging pLogger) {
    mLogger = pLogger;
  }
}
