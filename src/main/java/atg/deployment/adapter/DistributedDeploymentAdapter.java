package atg.deployment.adapter;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSARepository;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.version.RepositoryVersionContainer;
import atg.core.util.StringUtils;
import atg.deployment.DeploymentData;
import atg.deployment.DeploymentFailure;
import atg.deployment.DeploymentListener;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentOptions;
import atg.deployment.DeploymentProgress;
import atg.deployment.DeploymentReporter;
import atg.deployment.DistributedDeploymentException;
import atg.deployment.agent.Switchable;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.remote.PublishingRMIService;
import atg.epub.remote.PublishingRemoteException;
import atg.naming.NameUnresolver;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.service.perfmonitor.PerformanceMonitor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.SnapshotDiff;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import javax.sql.DataSource;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;

//------------------------------------------------------------------------------
// Deployment Adapter class that interfaces with the Distributed Application 
// Framework (DAF).
//------------------------------------------------------------------------------
public class DistributedDeploymentAdapter implements Constants, DataTransferAdapter, DeploymentListener {

  public static String CLASS_VERSION =
    "$$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/adapter/DistributedDeploymentAdapter.java#4 $$$$Change: 587581 $$";

  private static final int ADD = 0;
  private static final int UPDATE = 1;
  private static final int REMOVE = 2;
  
  /**
   * The suffixes are appended to the deployment ID to form the DAF IDs, for example "D1-rb",
   * "D1-rb-switch" or "D1-auto_rb".
   */
  public static final String ROLLBACK_ID_SUFFIX = "-rb";
  public static final String AUTO_ROLLBACK_ID_SUFFIX = "-auto_rb";
  public static final String SWITCH_ID_SUFFIX = "-switch";
  private static final String KEY_SEPARATOR = "::";
  public static final String HOST_PORT_SEPARATOR = ":";
  
  private static final String DEPLOYMENT_MANAGER = "/atg/deployment/DeploymentManager";
  
  private static final String PUBLISHING_RMI_SERVICE = "/atg/epub/remote/PublishingRMIService";
  
  //----------------------------------------
  // Instance Variables
  //----------------------------------------

  // Logging for sub-system
  TraceApplicationLogging mLogger = null;

  // The 'parent' Deployment component, which is responsible for controlling
  // the deployment processing.
  Deployment mDeployment;

  // Data required for forward deployment: a map of DeploymentData objects, 
  // which represent a collection of repositories or filesystems whose items
  // or files/folders need to be deployed to a single destination
  private Map mDeploymentDataMap = new Hashtable();

  // Data required for rollback deployment: a map of DeploymentData objects
  private Map mRollbackDeploymentDataMap = new Hashtable();

  // Whether the application of assets has started 
  private boolean mDeploying = false;
  
  // Deployment was sucessfull 
  private boolean mDeploymentCompleted = false;

  // Whether deployment has failed or not 
  private boolean mDeploymentFailed = false;
  
  // Deployment was cancelled 
  private boolean mDeploymentCancelled = false;
  
  // Reporter of the DAF deployment manager
  private DeploymentReporter mReporter = null;

  // A collection of destination mappings for this deployment.
  private Map mDeployableTypes = new Hashtable();

  // The set of unmapped repositories for which we have already logged 
  // informational messages.
  private Set mLoggedUnmappedRepositories = new HashSet();

  // DeploymentServer we're deploying for
  private DeploymentServer mDeploymentServer;

  // DeploymentManager service obtained from Nucleus.
  private DeploymentManager mDeploymentManager;

  // PublishingRMIService component obtained from nucleus. This component is used to perform special DAF operations.
  private PublishingRMIService mPublishingRMIService = null;

  //----------------------------------------
  // Constructors
  //----------------------------------------
  /**
   * Constructs a DistributedDeploymentAdapter for the given Deployment, the
   * parent controlling the deployment.
   */
  public DistributedDeploymentAdapter(Deployment pDeployment, DeploymentServer pDeploymentServer, 
                                      TraceApplicationLogging pLogger) throws DeploymentException {
    mDeployment = pDeployment;
    // Without a logger, the deployment server does the logging.
    if (pLogger == null) {
      mLogger = pDeploymentServer;
    } else {
      mLogger = pLogger;
    }
    
    mDeploymentServer = pDeploymentServer; 
    
    // Obtain the ATG Distributed Application Framework main deployment component
    // and deployment reporter in order to get statuses of distributed deployments.
    mDeploymentManager = (DeploymentManager)Nucleus.getGlobalNucleus().resolveName(DEPLOYMENT_MANAGER);

    // Obtain the PublishingRMIService 
    mPublishingRMIService = (PublishingRMIService) Nucleus.getGlobalNucleus().resolveName(PUBLISHING_RMI_SERVICE);

    // The reporter is taken once, here. setDeploymentManager does not refresh it, while the poll
    // loop asks the manager for its reporter on each pass.
    mReporter = mDeploymentManager.getDeploymentReporter();
  }

  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }

  /**
   * Sets the deployment server, which also becomes the logger.
   */
  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    // This replaces any logger passed to the constructor.
    mDeploymentServer = pDeploymentServer;
    mLogger = pDeploymentServer;
  }

  /**
   * Source asset state collections keyed by deployment ID, held in a weak hashmap.
   */
  private Map mAssetStatesCache = new WeakHashMap();

  /**
   * Asset deployment source states for current deployment
   */
  private Collection mCurrentDeploymentAssetStates;

  public DeploymentManager getDeploymentManager() {
    return mDeploymentManager;  
  }
  
  public void setDeploymentManager(DeploymentManager pDeploymentManager) {
    mDeploymentManager = pDeploymentManager;
  }
  
  //---------------------------------------------------------------------------
  // DataTransferAdapter implementation
  //---------------------------------------------------------------------------

  /**
   * Perform the first and second apply phases (if applicable) depending on the state
   * of the deployment. If the deployment is in error, this operation can represent a 
   * retry attempt. If the deployment is a resume attempt and all the apply phases have been
   * previously executed, then no data is applied.
   *
   * @throws DeploymentException	If the data transfer fails.
   */
  public void transferData() throws DeploymentException {

    if (mLogger.isLoggingDebug()) 
      mLogger.logDebug("Transfer data called.");    

    Status deploymentStatus = mDeployment.getStatusForUpdate();
    boolean previouslyDeployed = false;

    // This is computed before the rollback reset below. On a resume the DAF data already exists,
    // so it is not rebuilt and the DAF deployment is resumed rather than started.
    previouslyDeployed = isPreviouslyDeployed(getDafDeploymentId());
    // A rollback clears the last completed stage, so both apply phases run again however far the
    // forward deployment got.
    if (deploymentStatus.isDeploymentRollback()) 
      deploymentStatus.setLastCompletedStage(0);

    if (runFirstApplyPhase()) {
      if (! previouslyDeployed) 
        // Construct the DeploymentData objects required for the deployment.
        createDeploymentData();  
      deployData(previouslyDeployed, true);
    }

    // This is called between the phases, even when the first phase was skipped.
    mDeployment.activateDeployment(true);

    if (runSecondApplyPhase()) {
      deployData(previouslyDeployed, false);
    }
    
    // Invalidate destination repository caches.
    invalidateDestinationRepositoryCaches();

 }
 

  //---------------------------------------------------------------------------
  /**
   * Determines if a failed or partially deployed deployment can be rolled back.
   */
  public boolean isRollbackable() {

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    if ((deploymentStatus.getState() ==
          Status.ERROR_ROLLBACK ||
          deploymentStatus.getPreviousState() ==
          1302) 
        ) {
      // An automatic rollback has already been attempted
      return false;
    }

    // State 902, or an error state other than 1303, is a candidate, and only type 2 deployments
    // qualify. Once another deployment becomes the target's current one, the IDs no longer match
    // and this one cannot be rolled back.
    if ((deploymentStatus.isStateError() && deploymentStatus.getState() != 
         Status.ERROR_ROLLBACK) || deploymentStatus.getState() == Status.DONE_STOP)  {
      // Rollbackable only if the deployment committed, was not itself a
      // rollback, and is still the target's current deployment.


      String targetDeploymentID;

      
      Status targetStatus = mDeployment.getTarget().getStatus();

      if (mDeployment.getType() == 2) {
        if (deploymentStatus.isDeploymentCommitted() && ! deploymentStatus.isDeploymentRollback()) {
          targetDeploymentID =
              targetStatus.getDeploymentID();
          if (targetDeploymentID != null && 
              targetDeploymentID.equals(deploymentStatus.getDeploymentID())) {
            return true;
          }
        }
      }
    }

    // In all other states, including success, rollback is not possible.
    return false;

  }

  //---------------------------------------------------------------------------
  /**
   * Clears the <code>DeploymentData</code> objects.  This method should
   * be called whenever deployment data is no longer required, in order to
   * enable garbage collection.
   */
  public void clearDeploymentData() throws DeploymentException {
    // After this, code that reads mDeploymentDataMap needs the map rebuilt first.
    // fillInSourceToDeploymentDataMap creates a new one, and createSwitchDeploymentData and
    // createRollbackDeploymentDataMapFromOriginal rebuild it when it is null or empty.
    mDeploymentDataMap = null;
  }

  //---------------------------------------------------------------------------
  /**
   * Performs the removal of the DAF Deployment data appropriate for this mechanism.
   */
  public void purgeDeploymentData() {
    // The ID follows the current flags, so only the DAF data of the current phase or rollback is
    // purged.
    if (mDeploymentManager.deploymentExists(getDafDeploymentId())) 
      mDeploymentManager.purgeDeploymentData(getDafDeploymentId(), true);
  }

  //---------------------------------------------------------------------------

  /**
   * Get the data required by the Agent in order to be able to recover 
   * transfers after restart.
   */
  public Map getAgentRecoverInfo(Map pRecoverInfo) throws DeploymentException {
    // Just return the passed in recover info, we don't need to write any 
    // additional data.
    return pRecoverInfo;
  }

  //---------------------------------------------------------------------------
  /**
   * Stops the file transfer, if it is in progress, by cancelling the DAF
   * deployment.
   */
  public synchronized void stopTransfer() throws DeploymentException {
    try {
      // If not currently deploying files
      if (! mDeploying) 
        return;

      // The deploymentCancelled callback clears mDeploying, not this method. The method is
      // synchronized with the start and resume methods, so the check and the cancel see the same
      // flag value.
      mDeploymentManager.cancel(getDafDeploymentId(), true);

    } catch (DistributedDeploymentException dde) {
      throw new DeploymentException(dde);
    }
  }

  //---------------------------------------------------------------------------
  /**
   * Get the id that uniquely identifies this data transfer operation; can be
   * used in calls to the DeploymentManager component. 
   */
  public String getTransferId() {
    return getDafDeploymentId();
  }

  //---------------------------------------------------------------------------
  /**
   * Returns the status of the deployment for update.
   */
  public Status getDeploymentStatus() {
    return mDeployment.getStatusForUpdate();
  }

  //---------------------------------------------------------------------------
  /**
   * Check if a deployment via the DAF is currently running.
   */
  public synchronized boolean isDeploymentRunning() {
    return mDeploying;
  }

  //--------------------------------------------------------------------------
  /**
   * Updates the deployment percentage complete on the deployment server.
   */
  public void updateDeploymentProgress() {
    // DAF reports back on deployment progress. 
    DeploymentProgress dp = mDeploymentManager.getDeploymentProgress(getDafDeploymentId());
    Status deploymentStatus = mDeployment.getStatusForUpdate();

    double pctDone = 0.0;
    if (dp != null) {
      // Example: 30 of 120 units gives 25. With 0 of 0 the quotient is NaN, which Math.round turns
      // into 0.
      pctDone = Math.round(((double)dp.getWorkCompleted()/(double)dp.getTotalWork()) * 100);

      // Switch deployments have deployment IDs with suffixes. Use them to keep the 
      // two phases of a switch deployment from confusing pct complete.
      if (mDeployment.getMode() == 11) {
        // Mode 11 runs two DAF deployments, so each covers half the range. For example, 25 becomes
        // 12.5 in the first and 62.5 in the "-switch" one.
        pctDone = pctDone / 2;

        if (getDafDeploymentId().indexOf(DistributedDeploymentAdapter.SWITCH_ID_SUFFIX) != -1) 
          pctDone = pctDone + 50.0;
      }
    } else {
      if (dp == null) {
        // Without DAF progress, 0 is reported in the first pass and 50 afterwards.
        if (! deploymentStatus.isDeploymentFirstPass()) 
          // Without DAF progress in the second pass, the first half is done.
          pctDone = 50.0;
      }
    }

    mDeploymentServer.setDeploymentPercentageComplete(deploymentStatus.getDeploymentID(), 
                                                      Double.toString(pctDone));
  }

  //---------------------------------------------------------------------------
  /** 
   * When resuming, checks if a DAF deployment with the given id already exists.
   */
  private boolean isPreviouslyDeployed(String pDeploymentID) {
    boolean resume;
    // Only a resume may reuse an existing DAF deployment. Otherwise the answer is false even when
    // one exists under the ID.
    if (mDeployment.isResume())  {
      resume = mDeploymentManager.deploymentExists(pDeploymentID);
      if (resume)  {
        mLogger.logDebug("DAF Deployment with ID: " + pDeploymentID + " previously deployed.");
      } else 
        mLogger.logDebug("DAF Deployment with ID: " + pDeploymentID + " not previously deployed.");
      return resume;
    }
    return false;
  }

  //---------------------------------------------------------------------------
  /**
   * Creates the DeploymentData objects for the current deployment.
   * Each DeploymentData object represents a repository or filesystem source
   * which needs to be deployed to a single destination.
   * 
   * <p>If the deployment in question is a rollback deployment, 
   * the mRollbackDeploymentDataMap hashmap will be populated with rollback DeploymentData objects, 
   * otherwise the mDeploymentDataMap hashmap will be populated with the standard DeploymentData objects.
   */
  private void createDeploymentData() throws DeploymentException {

    if (mDeployment.isStop()) 
      // A stop request, return.
      return;

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // State 401 is recorded before the data is built.
    StatusUtil.update(deploymentStatus, Status.ACTIVE_CREATE);
    if (deploymentStatus.isDeploymentRollback()) 
      createRollbackDeploymentData();
    else 
      createStandardDeploymentData();

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("Deployment destinations:");
      Set keys = Collections.EMPTY_SET;
      if (deploymentStatus.isDeploymentRollback() && mRollbackDeploymentDataMap != null) {
        keys = mRollbackDeploymentDataMap.keySet();
      } else {
        keys = mDeploymentDataMap.keySet(); 
      }

      Iterator keyItr = keys.iterator();
      while (keyItr.hasNext()) {
        Object key = keyItr.next(); 
        if (key instanceof String ) {
          mLogger.logDebug("    " + (String)key);
        } else if (key instanceof Repository) {
          Repository r = (Repository)key;
          mLogger.logDebug("    " + r.getRepositoryName());
        } 
      }
    }

    // A rollback's destinations are those of its own data, in mRollbackDeploymentDataMap.
    Map assetDestinations = extractAssetDestinationNames();
    deploymentStatus.setAssetDestinations(assetDestinations);
    StatusUtil.update(deploymentStatus);

    AgentRef[] agents = mDeployment.getAccessibleAgents();
    // Every accessible agent is told that creation is done, unless a stop is requested partway
    // through the loop.
    for (int aIdx = 0; ! mDeployment.isStop() && aIdx < agents.length; aIdx++) {
      AgentRef a = agents[aIdx];
      Status s = a.doneCreate(mDeployment.getDeploymentID(), 
                              deploymentStatus.getAffectedItemTypes());

      // Let the deployment decide whether a non-essential agent is skipped.
      if (mDeployment.skipNonEssentialAgent(a,s))
        continue;
    }
      
    // Note that the data has been created for this deployment, in case it fails and/or is
    // attempted after restart.
    deploymentStatus.setState(Status.DONE_CREATE);
    StatusUtil.update(deploymentStatus);
  }

  //---------------------------------------------------------------------------
  /**
   * To create Switch Deployment the DeploymentData is always created as default,
   * and then gets trimmed to remove repositories and filesystems not configured for 
   * switching.
   */
  private void createSwitchDeploymentData() throws DeploymentException {

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // Create the standard DeploymentData first if there is none.
    if (mDeploymentDataMap == null || mDeploymentDataMap.isEmpty()) 
        createDeploymentData();

    mLogger.logDebug("Creating switch DeploymentData");

    /*** purge unwanted repositories and filesystems ***/
    Target t = mDeployment.getTarget(); 
    // Source repository paths map to target repository paths, and each target path must resolve to
    // a GSARepository.
    Map destinationRepositories = t.getDestinations();

    // Remove repositories whose destination datasource is not switchable.
    Set keySet = destinationRepositories.keySet();
    Iterator itr = keySet.iterator();
    while (itr.hasNext()) {
      String srcRepoPath = (String)itr.next(); // Key is the source repository ComponentPath
      String tgtRepoPath  = (String)destinationRepositories.get(srcRepoPath);
      GSARepository tgtRepo = (GSARepository)Nucleus.getGlobalNucleus().resolveName(tgtRepoPath);
      DataSource ds = tgtRepo.getDataSource();
      if (! (ds instanceof Switchable)) {
        Repository srcRepo = (Repository)Nucleus.getGlobalNucleus().resolveName(srcRepoPath);
        // The entry is keyed by the resolved source repository, matching the keys put in
        // fillInSourceToDeploymentDataMap. Item types were recorded under the underlying
        // repository's name, so the repository is unwrapped before that removal.
        mDeploymentDataMap.remove(srcRepo);
        if (srcRepo instanceof GenericSecuredRepository) 
          srcRepo = ((GenericSecuredRepository)srcRepo).getRepository();
        deploymentStatus.removeAffectedRepository(srcRepoPath);
        deploymentStatus.removeAffectedItemTypes(((GenericService)srcRepo).getAbsoluteName());
      }
    }

    // Review each agent/VFS destination and drop those whose agent does not
    // report the VFS as switchable.
    Set sources = mDeploymentDataMap.keySet();
    Iterator i = sources.iterator();
    // Keys are collected here and removed after the loop, because removing from the Hashtable
    // while iterating its key set would throw ConcurrentModificationException. A key listed twice
    // is harmless.
    List agentVFSKeysToRemove = new ArrayList();
    while (i.hasNext()) {
      Object source = i.next(); 
      if (source instanceof String ) {
          String agentVFSKey = (String)source;
          String vfsPath = getVFSFromKey(agentVFSKey);
          Collection agents = Utils.getAgentsResponsibleForVFS(vfsPath, mDeployment.getTarget());
          Iterator aItr = agents.iterator();
          while (aItr.hasNext()) {
            AgentRef a = (AgentRef)aItr.next();

            // Agents report switchable VFSs under their local names, so a local destination
            // mapping is applied before the lookup. A single agent that lacks the VFS is enough to
            // drop the key.
            if (a.getDestinationMap() != null &&  a.getDestinationMap().get(vfsPath) != null) 
              // For this agent, the vfsPath has a local destination mapping, get it. 
              vfsPath = (String)a.getDestinationMap().get(vfsPath);  

            Collection agentSwitchableVFSs = a.getStatus().getDeploymentAgentSwitchableVFS();

            if (! agentSwitchableVFSs.contains(vfsPath)) 
              agentVFSKeysToRemove.add(agentVFSKey);
          }
      }
    }

    // Now for each agent/vfs discovered to be problematic, remove. 
    Iterator aItr = agentVFSKeysToRemove.iterator();
    while (aItr.hasNext()) {
      mDeploymentDataMap.remove((String)aItr.next());
    } 

    if (mLogger.isLoggingDebug() && mDeploymentDataMap != null) {
      mLogger.logDebug("Switch deployment destinations:");
      Set keys = mDeploymentDataMap.keySet();
      Iterator keyItr = keys.iterator();
      while (keyItr.hasNext()) {
        Object key = keyItr.next(); 
        if (key instanceof String ) {
          mLogger.logDebug("    " + (String)key);
        } else if (key instanceof Repository) {
          Repository r = (Repository)key;
          mLogger.logDebug("    " + r.getRepositoryName());
        } 
      }
    }
  }
  
  //---------------------------------------------------------------------------
  /**
   * Creates a set of asset states that represent the source assets to be deployed.
   * For full deployments every asset of the "to" snapshot is included; otherwise
   * the states represent the difference between fromSnapshot and toSnapshot.
   * Each asset version in each active workspace then replaces or removes the
   * matching state.
   */
  Collection<DeploymentSourceAssetState>  
    createSourceAssetStates(Snapshot pFromSnapshot, 
                            Snapshot pToSnapshot, 
                            Collection<Workspace> pActiveWorkspaces, 
                            VersionManager pVersionManager, 
                            boolean pFullDeployment) 
    throws VersionException, DeploymentException {

    Set<DeploymentSourceAssetState> sourceAssetStates = new HashSet<DeploymentSourceAssetState>();

    // Confirm our input parameter correctness
    if (pFullDeployment && pFromSnapshot != null && ! pFromSnapshot.equals(pToSnapshot))
      throw new IllegalArgumentException("pFromSnapshot should be either null or same as " +
                                         "pToSnapshot when pFullDeployment is true");

    // PART 1: Initial setup in preparation for creation of non-active workspace DeploymentSourceAssetStates.

    // For full deployments, any asset in "to" snapshot is included.
    if (pFullDeployment) { 
      // Each state is keyed by the versionless URI with no diff operation, and from and to are
      // both the to snapshot.
      Set currentAssetVersions = pToSnapshot.getCurrentAssetVersions(mDeployment.getVersionContainerIncludesChecker());
      Iterator cavIter = currentAssetVersions.iterator();
      while (cavIter.hasNext()) {
        AssetVersion av = (AssetVersion)cavIter.next();
        VersionManagerURI versionlessURI = av.getURI().getVersionlessURI();
        DeploymentSourceAssetState sourceState = 
          new DeploymentSourceAssetState(versionlessURI,
                                         null,
                                         null, // Line operation determined when analyzing workspaces
                                         pToSnapshot,
                                         pToSnapshot,
                                         null, // Active Workspace
                                         pVersionManager,
                                         mLogger);
        sourceAssetStates.add(sourceState);
      }
    }
    
    // Confirm that the from Snapshot is not later than the to Snapshot, by
    // comparing the dateCreated times of the two snapshots.
    if (pFromSnapshot != null && pToSnapshot != null && pFromSnapshot.getDateCreated() > pToSnapshot.getDateCreated())
      {
        Timestamp fromDateCreated = (pFromSnapshot != null) ? new Timestamp(pFromSnapshot.getDateCreated()): null;
        Timestamp toDateCreated = (pToSnapshot != null) ? new Timestamp(pToSnapshot.getDateCreated()) : null;
        throw new IllegalArgumentException("pFromSnapshot with date '" + fromDateCreated +
                                           "' should be before pToSnapshot with date '" + toDateCreated + "'.");
      }
    
    // Set up added, changed and deleted sets from the difference between the snapshots.
    Set added = Collections.EMPTY_SET;
    Set changed = Collections.EMPTY_SET;
    Set deleted = Collections.EMPTY_SET;
    if (pFromSnapshot != null && ! pFromSnapshot.equals(pToSnapshot)) {
      SnapshotDiff diff = pFromSnapshot.createSnapshotDiff(pToSnapshot, 
                                                           mDeployment.getVersionContainerIncludesChecker());
      // Convert AssetVersion sets into VersionManagerURI sets
      added = convertToURIs(diff.getAdded());
      changed = convertToURIs(diff.getChanged());
      deleted = convertToURIs(diff.getDeleted());
 
      // Add entries to source asset state set for all adds.
      Iterator addIter = added.iterator();
      while (addIter.hasNext()) {
        VersionManagerURI vmURI = (VersionManagerURI)addIter.next();
        DeploymentSourceAssetState sourceState = 
          new DeploymentSourceAssetState(vmURI, 
                                         Operation.ADD, 
                                         null, // Line operation determined when analyzing workspaces
                                         pFromSnapshot, 
                                         pToSnapshot, 
                                         null, // Active Workspace
                                         pVersionManager,
                                         mLogger);
        sourceAssetStates.add(sourceState);
      }

      // Add entries to source asset state set for all changes.
      Iterator changeIter = changed.iterator();
      while (changeIter.hasNext()) {
        VersionManagerURI vmURI = (VersionManagerURI)changeIter.next();
        DeploymentSourceAssetState sourceState = 
          new DeploymentSourceAssetState(vmURI,
                                         Operation.UPDATE,
                                         null, // Line operation determined when analyzing workspaces
                                         pFromSnapshot,
                                         pToSnapshot,
                                         null, // Active Workspace
                                         pVersionManager,
                                         mLogger);
        sourceAssetStates.add(sourceState);
      }

      // Add entries to source asset state set for all deletes.
      Iterator deleteIter = deleted.iterator();
      while (deleteIter.hasNext()) {
        VersionManagerURI vmURI = (VersionManagerURI)deleteIter.next();
        DeploymentSourceAssetState sourceState = 
          new DeploymentSourceAssetState(vmURI,
                                         Operation.DELETE,
                                         null, // Line operation determined when analyzing workspaces
                                         pFromSnapshot,
                                         pToSnapshot,
                                         null, // Active Workspace
                                         pVersionManager,
                                         mLogger);
        sourceAssetStates.add(sourceState);
      }
    }
    
    // At this point we have an set of states that match expectations for non-active workspaces. 
    // Now we want to process active workspaces, switching or updating states as appropriate for 
    // both full and incremental deployments.

    // PART 2: Cycle through active workspaces, and update or add new source asset deployment states as appropriate.

    Iterator<Workspace> iter = pActiveWorkspaces.iterator();
    while (iter.hasNext()) {
      Workspace workspace = iter.next();
      
      // For each asset version in the active workspace determine the diff and line operations
      Set allAssetVersions = workspace.getAllAssetVersions();
      Iterator versionIter = allAssetVersions.iterator();
      while (versionIter.hasNext()) {
        WorkingVersion wv = (WorkingVersion)versionIter.next();
        VersionManagerURI uri = wv.getURI();
        VersionManagerURI versionlessURI = uri.getVersionlessURI();

        // Determine whether asset was added modified or deleted in diff, or null if not in the diff
        Operation diffOperation = null;
        if (added.contains(versionlessURI)) {
          diffOperation = Operation.ADD;
        } else if (changed.contains(versionlessURI)) {
          diffOperation = Operation.UPDATE;
        } else if (deleted.contains(versionlessURI)) {
          diffOperation = Operation.DELETE;
        } 

        // Determine line operation.
        Operation lineOperation = null;
        
        // For incremental deployments, the line operation is ADD, DELETE or UPDATE
        // according to the working version.
        if (! pFullDeployment) {
          if (wv.isAdded()) {
            lineOperation = Operation.ADD;
          } else if (wv.isDeleted()) {
            lineOperation = Operation.DELETE;
          } else {
            lineOperation = Operation.UPDATE;
          }

          // HashSet.add keeps an existing equal element and discards the new one. The removal
          // therefore lets this workspace state replace a snapshot-based state or one from an
          // earlier workspace, and the last workspace in pActiveWorkspaces wins for a given asset.
          // pFullDeployment is false in this branch, so the from snapshot is passed.
          DeploymentSourceAssetState sourceState = 
            new DeploymentSourceAssetState(versionlessURI,
                                           diffOperation,
                                           lineOperation, 
                                           pFullDeployment ? 
                                            pToSnapshot : // For full deployment "NOOP Updates" as ADD, thus use to Snapshot
                                            pFromSnapshot,// To Snapshot is same as From for Full Deployment
                                           pToSnapshot,
                                           workspace,
                                           pVersionManager,
                                           mLogger);
          // Remove any instances before adding as we use this list to 
          // deploy from earliest to latest lines
          sourceAssetStates.remove(sourceState);
          sourceAssetStates.add(sourceState);
        }

        // For full deployment, assets deleted in the workspace are dropped,
        // all others are deployed as adds.
        else {
          if (wv.isDeleted()) {
            lineOperation = Operation.NOOP;
            // This state is built only for its equality, so the matching snapshot or earlier
            // workspace state can be removed. An asset deleted in a workspace is thus left out of
            // a full deployment.
            DeploymentSourceAssetState sourceState = 
              new DeploymentSourceAssetState(versionlessURI,
                                             diffOperation,
                                             lineOperation, 
                                             pFullDeployment ? 
                                              pToSnapshot : // For full deployment "NOOP Updates" as ADD, thus use to Snapshot
                                              pFromSnapshot,// To Snapshot is same as From for Full Deployment
                                             pToSnapshot,
                                             workspace,
                                             pVersionManager,
                                             mLogger);
            // Remove any instances of a noop 
            sourceAssetStates.remove(sourceState);
          } else { 
            lineOperation = Operation.ADD;
            // In a full deployment every asset that is not deleted in a workspace is an ADD
            // against the to snapshot, replacing any earlier state.
            DeploymentSourceAssetState sourceState = 
              new DeploymentSourceAssetState(versionlessURI,
                                             diffOperation,
                                             lineOperation, 
                                             pFullDeployment ? 
                                              pToSnapshot : // For full deployment "NOOP Updates" as ADD, thus use to Snapshot
                                              pFromSnapshot,// To Snapshot is same as From for Full Deployment
                                             pToSnapshot,
                                             workspace,
                                             pVersionManager,
                                             mLogger);
            
            // Remove any instances before adding as we use this list to 
            // deploy from earliest to latest lines
            sourceAssetStates.remove(sourceState);
            sourceAssetStates.add(sourceState);
          }
        }
      }
    }

    return sourceAssetStates;
  }

  //---------------------------------------------------------------------------
  private Set<VersionManagerURI> convertToURIs(Set<AssetVersion> pInput) {
    Set<VersionManagerURI> output = new HashSet<VersionManagerURI>(pInput.size());
    Iterator<AssetVersion> iter = pInput.iterator();
    while (iter.hasNext()) { 
      AssetVersion element = iter.next();
      output.add(element.getURI().getVersionlessURI());
    }
    return output;
  }

  //----------------------------------------------------------------------------
  private void switchDataSources(boolean pShouldSwitch, boolean pShouldVerify) throws DeploymentException {

    // Only do switch deployment tasks if the target server mode is switched.
    if (mDeployment.getMode() == 10) {
        mLogger.logDebug("Target not configured for switch. Skipping switchable datasource verification.");
        return;
    }

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    List switchables = getSwitchableDataSources();
    // An empty list is only logged. When switching, the remote request below is still sent.
    if (switchables == null || switchables.isEmpty()) 
      mLogger.logDebug("No switchable CA datasources configured.");

    try { 
      if (pShouldSwitch) {
        mLogger.logDebug("Switch switchable CA datasources:");

        mLogger.logDebug("  isDeploymentRollback(): " + deploymentStatus.isDeploymentRollback());

        // Null is returned when there are no accessible agents, and it is treated as an error
        // below.
        String targetLive = getTargetLiveDataStoreName();
        mLogger.logDebug("  Current Target live datasource name: " + targetLive);

        if (targetLive == null) {
          deploymentStatus.setState(Status.ERROR_APPLY);
          deploymentStatus.setErrorMsgResourceKey("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE");
          deploymentStatus.setErrorMsgResourceArguments(mDeployment.getTarget().getName(),"null");  
          StatusUtil.update(deploymentStatus);
          ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE",
                                 mDeployment.getTarget().getName(), "null");  

        }

        Iterator sItr = switchables.iterator();
        while (sItr.hasNext()) {
          Switchable s = (Switchable)sItr.next();

          String dsName = logSwitchable(s);
          // The target's live name must be one of this datasource's live or staging names. A null
          // target live name fails this check too.
          verifyTargetLiveDataStoreName(targetLive, s);

          // We will only switch if the current live datastore of the CA is the same datastore
          // that the target is broadcasting as live, otherwise, CA switch is not necessary.
          if (s.getLiveDataStoreName().equals(targetLive)) {
            mLogger.logDebug("    The current CA live datasource is not pointing at the Target staging datasource");
            mLogger.logDebug("    Switching CA datasource : " + dsName);
            s.prepareSwitch();
            s.performSwitch();
            mLogger.logDebug("    Pop! CA datasource switched.");

          } else {
            mLogger.logDebug("    The current CA live datasource is pointing at the Target staging datasource. No CA switch necessary.");
          }
        }
        // Also ask the remote CA servers to switch the relevant datastores.
        Target t = mDeployment.getTarget();;
        Map destinationRepositories = t.getDestinations();
        Collection targetRepos = destinationRepositories.values();
        if (mPublishingRMIService != null) {
          // The target live name and every target repository path are sent to the remote servers.
          // A missing service only logs a warning.
          mPublishingRMIService.requestSwitchRemoteDataSources(targetLive, targetRepos);
        } else 
          mLogger.logWarning("The PublishingRMIService may not have been properly configured. " +
              "Datasources in the remote servers of the DAF deployment cluster may not have have been switched.");
        mLogger.logDebug("Switchable CA datasources switched.");
      }

      if (pShouldVerify) {
        // Make sure that no CA live datastore is the target's live datastore.
        mLogger.logDebug("Verify switchable CA datasources:");

        String targetLive = getTargetLiveDataStoreName();
        mLogger.logDebug("  Current Target live datasource name: " + targetLive);
        if (targetLive == null) {
          deploymentStatus.setState(Status.ERROR_APPLY);
          deploymentStatus.setErrorMsgResourceKey("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE");
          deploymentStatus.setErrorMsgResourceArguments(mDeployment.getTarget().getName(),"null");
          StatusUtil.update(deploymentStatus);
          ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE",
                                 mDeployment.getTarget().getName(), "null");  
        }

        Iterator sItr = switchables.iterator();
        while (sItr.hasNext()) {
          Switchable s = (Switchable)sItr.next();
          logSwitchable(s);
          // The target live name must be one of this datasource's live or staging names
          verifyTargetLiveDataStoreName(targetLive, s);

          // If the CA still uses the target's live datastore as live, the switch
          // did not take place, in which case, throw an exception.
          if ((targetLive != null) && (targetLive.equals(s.getLiveDataStoreName()))) {
            deploymentStatus.setState(Status.ERROR_APPLY);
            deploymentStatus.setErrorMsgResourceKey("PUB_AGENT_SWITCH_MISMATCH");
            deploymentStatus.setErrorMsgResourceArguments(mDeployment.getTarget().getName(),s.getLiveDataStoreName(),targetLive);
            StatusUtil.update(deploymentStatus);
            ResourceUtil.exception("PUB_AGENT_SWITCH_MISMATCH",
                    mDeployment.getTarget().getName(),s.getLiveDataStoreName(),targetLive);
          }
        }
        mLogger.logDebug("Switchable CA datasources verified.");
      }

    } catch (PublishingRemoteException pre) {
      deploymentStatus.setState(Status.ERROR_APPLY);
      deploymentStatus.setErrorCausedByException(pre);
      deploymentStatus.setErrorMsgResourceKey("ERROR_SWITCHING_REMOTE_CA_SERVER");
      StatusUtil.update(deploymentStatus);
      throw new DeploymentException(pre.getMessage(), pre);

    } catch (Exception e) {
      deploymentStatus.setState(Status.ERROR_APPLY);
      deploymentStatus.setErrorCausedByException(e);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(e, "AGENT_ERR_SWITCHING");  
    }
  }

  //----------------------------------------------------------------------------
  private String logSwitchable(Switchable pSwitchableDatastore) {

    String dsName = null;
    if (pSwitchableDatastore instanceof GenericService) {
      dsName = ((GenericService)pSwitchableDatastore).getAbsoluteName();
    } else {
      dsName = pSwitchableDatastore.toString(); 
    }
    mLogger.logDebug("  CA switching datasource: " + dsName);
    mLogger.logDebug("    Current live datasource name: " + 
            pSwitchableDatastore.getLiveDataStoreName());
    mLogger.logDebug("    Current staging datasource name: " + 
            pSwitchableDatastore.getStagingDataStoreName());

    return dsName;
  }

  //---------------------------------------------------------------------------- 
  private void verifyTargetLiveDataStoreName(String pTargetLive, Switchable pSwitchableDatastore)
    throws DeploymentException {

    if ((!pSwitchableDatastore.getLiveDataStoreName().equals(pTargetLive)) && 
        (!pSwitchableDatastore.getStagingDataStoreName().equals(pTargetLive))) {
      
      Status deploymentStatus = mDeployment.getStatusForUpdate();

      deploymentStatus.setState(Status.ERROR_APPLY);
      deploymentStatus.setErrorMsgResourceKey("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE");
      deploymentStatus.setErrorMsgResourceArguments(mDeployment.getTarget().getName(),pTargetLive);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE",
              mDeployment.getTarget().getName(), pTargetLive);
    }
  }

  //---------------------------------------------------------------------------- 
  private List getSwitchableDataSources() throws DeploymentException {
    List s = new ArrayList();
    Target t = mDeployment.getTarget();
    Map destinationRepositories = t.getDestinations();
    Collection targetRepos = destinationRepositories.values();

    Iterator i = targetRepos.iterator();
    while (i.hasNext()) {
      String targetPath = (String)i.next();
      // We know that the item is a repository.
      GSARepository gsa = (GSARepository)Nucleus.getGlobalNucleus().resolveName(targetPath);
      DataSource ds = gsa.getDataSource();
      if (ds instanceof Switchable) {
        // Several repositories may share one datasource, which is listed once. The list follows
        // the iteration order of the destination values. Callers take its first element as the CA
        // live datasource, both when recording it and when comparing it during auto-rollback.
        if (! s.contains(ds)) 
          s.add(ds);
      }
    }
    return s;
  }

  //---------------------------------------------------------------------------- 
  private boolean isAgentVFSSwitchable(AgentRef pAgent, String pVFS) {
    Collection switchableVFSs = pAgent.getStatus().getDeploymentAgentSwitchableVFS();
    Iterator i = switchableVFSs.iterator();
    while (i.hasNext()) {
      String switchableVFS = (String)i.next();
      if (switchableVFS.equals(pVFS)) 
        return true;
    }
    return false;
  }
  
  //---------------------------------------------------------------------------- 
  private boolean runFirstApplyPhase() {

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // For a rollback both conditions below are false, because transferData resets the stage to 0,
    // so the first phase always runs.
    boolean runFirstApply = true;

    // Don't run again when resuming a forward deployment that has already switched.
    if (runFirstApply && mDeployment.isResume() && ! deploymentStatus.isDeploymentRollback() && deploymentStatus.isDeploymentSwitched()) 
      runFirstApply = false;

    // The deployment may have failed after this phase was completed, if that is 
    // the case, there is no reason to run it again.
    if (runFirstApply && deploymentStatus.getLastCompletedStage() >= Status.FIRST_APPLY_STAGE) 
      runFirstApply = false;

    mLogger.logDebug("Run first apply phase: " + runFirstApply);
    return runFirstApply;
  }

  //---------------------------------------------------------------------------- 
  private boolean runSecondApplyPhase() {
    // The second apply phase only runs for switched deployments.

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    boolean runSecondApply = true;

    // Only mode 11 has a second phase.
    if (mDeployment.getMode() != 11)
      runSecondApply = false;

    // Rollback switched deployments that have not switched execute a single apply phase.
    if (runSecondApply && mDeployment.getMode()==11 && deploymentStatus.isDeploymentRollback() && ! deploymentStatus.isDeploymentSwitched())  
      runSecondApply = false;

    // Do not run if the deployment has already passed this stage.
    if (runSecondApply && deploymentStatus.getLastCompletedStage() >= Status.SECOND_APPLY_STAGE ) 
      runSecondApply = false;

    mLogger.logDebug("Run second apply phase: " + runSecondApply);

    return runSecondApply;

  }

  //---------------------------------------------------------------------------- 
  private Map extractAssetDestinationNames() {

    mDeployment.getStatusForUpdate();
    
    LinkedList affectedRepositories = new LinkedList();
    LinkedList affectedVFSs = new LinkedList();
    Set keys = (mDeployment.getStatusForUpdate().isDeploymentRollback() && mRollbackDeploymentDataMap != null
                ? mRollbackDeploymentDataMap : mDeploymentDataMap).keySet();
    Iterator i = keys.iterator();
    while (i.hasNext()) {
      Object source = i.next(); 
      if (source instanceof GenericSecuredRepository) {
        Repository gsr = ((GenericSecuredRepository)source).getRepository();
        // Use the name of the underlying repository
        if (gsr != null) {
          GenericService s = (GenericService)gsr;
          affectedRepositories.add(s.getAbsoluteName());
        }
       
      } else if (source instanceof Repository) {
        GenericService s = (GenericService)source;
        affectedRepositories.add(s.getAbsoluteName());

      } else if (source instanceof String ) { 
        String agentVFSkey = (String)source;
        String vfsPath = getVFSFromKey(agentVFSkey);
        affectedVFSs.add(vfsPath); 
      }
    }
    // The keys "REPOSITORY" and "VFS" are read back by invalidateDestinationRepositoryCaches.
    // Repository names are the underlying names of secured repositories. A VFS served by two
    // agents appears twice, once for each "vfs::host:port" key.
    Map destinations = new TreeMap();
    destinations.put("REPOSITORY", affectedRepositories);
    destinations.put("VFS", affectedVFSs);
    return destinations;
  }

  //---------------------------------------------------------------------------
  private void createStandardDeploymentData() 
    throws DeploymentException  {

    mLogger.logDebug("Creating standard DeploymentData");

    if (mDeployment.isStop()) 
      // A stop request, return.
      return;

    fillInSourceToDeploymentDataMap();
    Status deploymentStatus = mDeployment.getStatusForUpdate();
    Snapshot  toSnapshot = mDeployment.getDeploymentToSnapshot();
    Snapshot  fromSnapshot = mDeployment.getDeploymentFromSnapshot();
    boolean isFull = (mDeployment.getType() == 1);
    
    try {
      // Add all of the repositories and filesystems that need to be deployed
      // Use workspaces to get all fo the data to be deployed depending on if it's a Full or Incremental deployment.

      // First get the collection of active Workspace objects, which are workspaces that have data that 
      // is checked out. These will be used to alter the operations called for by the snapshot
      // differences. An understanding of the logic in the createSourceAssetStates() method
      // will demystify what follows.

      Collection activeWorkspaces = mDeployment.getActiveWorkspaces(); 
      if (!activeWorkspaces.isEmpty())  {
          mLogger.logDebug((mDeployment.isRevertDeployment() ? "Revert" : "Forward") + " " +
                "deploying following active workspaces: " + activeWorkspaces);
      }

      // Asset states are reused by deployment ID, for example when rollback data is rebuilt from
      // the original. The WeakHashMap keeps an entry only while the key object used at put is
      // still reachable elsewhere, so the states may be computed again.
      mCurrentDeploymentAssetStates = (Collection) 
        mAssetStatesCache.get(mDeployment.getDeploymentID());
      if (mCurrentDeploymentAssetStates == null) {
        try {
          PerformanceMonitor.startOperation("Deployment", "Create source asset states " + 
                                            (isFull ? "for full deployment." : "for incremental deployment."));
          // Handle back-in-time deployments
          if (deploymentStatus.isDeploymentBack() && fromSnapshot != null && 
                  toSnapshot.getDateCreated() < fromSnapshot.getDateCreated() ) {
              mCurrentDeploymentAssetStates =
                createSourceAssetStates(toSnapshot, 
                                        fromSnapshot, 
                                        activeWorkspaces,
                                        mDeploymentServer.getVersionManager(),
                                        isFull);
          } else {
            // A full deployment passes null as the from snapshot, which createSourceAssetStates
            // requires: null or equal to the to snapshot.
            mCurrentDeploymentAssetStates =
              createSourceAssetStates(isFull ? null : fromSnapshot,
                                      toSnapshot,
                                      activeWorkspaces,
                                      mDeploymentServer.getVersionManager(),
                                      isFull);
          }

          mAssetStatesCache.put(mDeployment.getDeploymentID(), mCurrentDeploymentAssetStates);
        } finally {
          PerformanceMonitor.endOperation();
        }
      }
      try {
        PerformanceMonitor.startOperation("Deployment", "Add versions to deployment data " + (isFull ? "for full deployment." : "for incremental deployment."));
        addVersionsToDeploymentData(mCurrentDeploymentAssetStates);
      } finally {
        PerformanceMonitor.endOperation();
      }

      // Manifest back-in-time applicaiton of the DeploymentData as 'rollback' data.
      if (deploymentStatus.isDeploymentRevert() || ( deploymentStatus.isDeploymentBack() && fromSnapshot != null && 
           toSnapshot.getDateCreated() < fromSnapshot.getDateCreated() ) ) 
        convertDeploymentDataToRollback();

    } catch (VersionException ve) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_VERSION_EXCEPTION");
      deploymentStatus.setErrorCausedByException(ve);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(ve, "DEP_ERR_VERSION_EXCEPTION");
    } catch (DeploymentException de) {
      // Re-throw Deployment Exceptions.
      deploymentStatus.setState(Status.ERROR_CREATE);
      // A DeploymentException keeps its own resource key, arguments and cause in the status,
      // rather than being given a generic key.
      deploymentStatus.setErrorMsgResourceKey(de.getResourceKey());
      deploymentStatus.setErrorMsgResourceArguments(de.getResourceParameters());
      deploymentStatus.setErrorCausedByException(de.getSourceException());
      StatusUtil.update(deploymentStatus);
      throw de;
    } catch (RepositoryException re) {
      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_REPOSITORY_EXCEPTION");
      deploymentStatus.setErrorCausedByException(re);
      StatusUtil.update(deploymentStatus);
      ResourceUtil.exception(re, "DEP_ERR_REPOSITORY_EXCEPTION");
    }
  }
  
  //-------------------------------------------------------------------------------
  private void createRollbackDeploymentData() 
    throws DeploymentException {

    mLogger.logDebug("Creating rollback DeploymentData:");

    if (mDeployment.isStop())   // A stop request, return. 
      return;

    Status deploymentStatus = mDeployment.getStatusForUpdate();

    String deploymentID = deploymentStatus.getDeploymentID();
    try {
      // If the deployment failed before switching, roll back only the items the
      // reporter lists as modified; otherwise roll back the original data.

      if (deploymentStatus.getFailureMessages() != null && ! deploymentStatus.isDeploymentSwitched()) {
        mLogger.logDebug("  Adding rollback DeploymentData for a deployment stoppage due to failure in the first apply phase.");

        // What we want are the modified items that have occurred as part of this deployment
        DeploymentData[] modifiedItems = mReporter.getModifiedItems(deploymentID); 

        if (modifiedItems == null || modifiedItems.length == 0) {
          // Nothing reported as modified, use the original data.
          createRollbackDeploymentDataMapFromOriginal();
        } else {
          mRollbackDeploymentDataMap = new Hashtable();
          for (int idx = 0; idx < modifiedItems.length; idx++) { 
            if (modifiedItems[idx] instanceof RepositoryDeploymentData) {
              RepositoryDeploymentData modifiedRepositoryData = (RepositoryDeploymentData)modifiedItems[idx];
              modifiedRepositoryData.convertToRollbackData();
              mLogger.logDebug("    Adding rollback DeploymentData for: " + 
                  modifiedRepositoryData.getSourceRepository());
              mRollbackDeploymentDataMap.put(modifiedRepositoryData.getSourceRepository(),modifiedRepositoryData);
            } else if (modifiedItems[idx] instanceof FileDeploymentData) {
              FileDeploymentData modifiedFileData = (FileDeploymentData)modifiedItems[idx];
              modifiedFileData.convertToRollbackData();
              FileDeploymentDestination destination = modifiedFileData.getDestination() ;
              VirtualFileSystem vfs = modifiedFileData.getSourceFileSystem();
              GenericService gs = (GenericService)vfs;
              String vfsPath = gs.getAbsoluteName();
              // This must build the same "host:port" text that getHostnameAndLocalPort with
              // HOST_PORT_SEPARATOR gives in fillInSourceToDeploymentDataMap. Otherwise the
              // rollback entry would sit under a different key from the forward one.
              String agentHostName = destination.getHostAddr() + 
                DistributedDeploymentAdapter.HOST_PORT_SEPARATOR + 
                Integer.toString(destination.getPort());
              String vfsAgentKey = 
                createUniqueAgentVFSKey(vfsPath,agentHostName);
              mLogger.logDebug("    Adding rollback DeploymentData for: " 
                  + vfsPath + ", " + agentHostName);
              mRollbackDeploymentDataMap.put(vfsAgentKey,modifiedFileData); 
            } 
          } 
        }
      } else {
        createRollbackDeploymentDataMapFromOriginal();
      }
    } catch (DistributedDeploymentException de) {

      deploymentStatus.setState(Status.ERROR_CREATE);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION");
      deploymentStatus.setErrorMsgResourceArguments(mDeployment.getDeploymentID(),
                                                    mDeployment.getTarget().getName());
      deploymentStatus.setErrorCausedByException(de);
      StatusUtil.update(deploymentStatus); 
      ResourceUtil.exception(de, "DEP_ERR_DISTRIUBTED_EXCEPTION", 
                             mDeployment.getDeploymentID(),mDeployment.getTarget().getName());
    }

    // A failed purge is only logged, so it does not stop the rollback data just prepared from
    // being used. A switched deployment's DAF data lives under the "-switch" ID, so that ID is the
    // one purged.
    try {
      // purge previous data.
      String oldDeplId = deploymentID; 
      if (deploymentStatus.isDeploymentSwitched()) 
        oldDeplId += DistributedDeploymentAdapter.SWITCH_ID_SUFFIX;
      mLogger.logDebug("Purging deployment data for deployment: " + oldDeplId);
      if (mDeploymentManager.deploymentExists(oldDeplId))
        mDeploymentManager.purgeDeploymentData(oldDeplId,true);
    } catch (Throwable t) {
      if (mLogger.isLoggingWarning()) mLogger.logWarning(t);
    }
  }
  
  //-------------------------------------------------------------------------------
  private void createRollbackDeploymentDataMapFromOriginal() throws DeploymentException {
    mLogger.logDebug("  Adding rollback DeploymentData.");
    if (mDeploymentDataMap == null || mDeploymentDataMap.isEmpty()) 
        createStandardDeploymentData();
    // Create set of deployment data for rollback deployment.
    mRollbackDeploymentDataMap = new Hashtable();
    Set<Map.Entry> forwardDeploymentDatas = mDeploymentDataMap.entrySet();
    for (Map.Entry dd : forwardDeploymentDatas) { 
      DeploymentData rollbackDD = (DeploymentData)dd.getValue();
      // The forward objects are converted in place and shared with the rollback map, so both maps
      // then refer to the same rollback-converted data.
      rollbackDD.convertToRollbackData();
      mRollbackDeploymentDataMap.put(dd.getKey(), rollbackDD);
    }
  }
  
  //-------------------------------------------------------------------------------
  private void convertDeploymentDataToRollback() {
    Collection originalData = mDeploymentDataMap.values(); 
    Iterator i = originalData.iterator(); 
    while (i.hasNext()) {
      DeploymentData data = (DeploymentData)i.next();
      // The data is converted in place, so mDeploymentDataMap itself now holds rollback data.
      // startDafDeployment sends that map when the status is not flagged as a rollback.
      data.convertToRollbackData();
    }
  }

  //------------------------------------------------------------------------------- 
  private void fillInSourceToDeploymentDataMap() throws DeploymentException {

    mDeploymentDataMap = new Hashtable();

    // Add repository editions which have applicable version types and deployable types
    VersionManager vm = getDeploymentServer().getVersionManager();
    Set versionRepositories = vm.getVersionedRepositoriesOnlySet();

    Target t = mDeployment.getTarget();
    Map destinationRepositories = t.getDestinations();


    // Repositories are added only when the target has destination mappings. File systems below are
    // added regardless.
    if ((destinationRepositories != null) && (destinationRepositories.size() > 0)) {
      // Cycle through each repository and see whether it's versioned. If not, no
      // reason to add it.
      Iterator vrItr = versionRepositories.iterator();
      while (vrItr.hasNext())  {
        Repository r = (Repository)vrItr.next();
        if (r instanceof RepositoryVersionContainer) {

          // if there are deployable repositories in this repo, it is of interest to us
          RepositoryVersionContainer rvc = (RepositoryVersionContainer)r;
          List versionTypeNames = rvc.getVersionTypeNames();
          List deployableTypeNames = rvc.getDeployableTypeNames();

          // A repository with no version types or no deployable types gets no entry, and neither
          // does one without a destination mapping.
          if (versionTypeNames != null && ! versionTypeNames.isEmpty() && 
              deployableTypeNames != null && ! deployableTypeNames.isEmpty()) {
            String destinationRepositoryPath = 
              (String)destinationRepositories.get(((GenericService)rvc).getAbsoluteName());
            if (destinationRepositoryPath != null) {
              GSARepository destinationRepository =
                (GSARepository)Nucleus.getGlobalNucleus().resolveName(destinationRepositoryPath);
              if (destinationRepository == null)
                ResourceUtil.exception("DEP_ERR_DESTINATION_REPO_NOT_FOUND", destinationRepositoryPath);
              // Repository keys are the version-container objects themselves.
              // addVersionsToDeploymentData and createSwitchDeploymentData look entries up by the
              // Repository they resolve, so that lookup must hit an equal key for the entry to be
              // found.
              mDeploymentDataMap.put(rvc, 
                                     new RepositoryDeploymentData(rvc,
                                                                  destinationRepository));
            }
          }
        }
      }
    }

    // Get VirtualFileSystemSet from VersionManager
    Set vfss = vm.getVersionedVirtualFileSystemsSet();
    Iterator vfItr = vfss.iterator();
    while (vfItr.hasNext()) { 
      VirtualFileSystem sourceFileSystem = (VirtualFileSystem)vfItr.next();
       
      String vfsPath = ((GenericService)sourceFileSystem).getAbsoluteName();         

      // One DeploymentData per agent responsible for this VFS.
      Collection agents = Utils.getAgentsResponsibleForVFS(vfsPath, 
                                                           mDeployment.getTarget());
      Iterator aItr = agents.iterator();
      while (aItr.hasNext()) {
        AgentRef a = (AgentRef)aItr.next();

        String agentHostname = a.getHostnameAndLocalPort(DistributedDeploymentAdapter.HOST_PORT_SEPARATOR);
        String vfsAgentKey = 
          createUniqueAgentVFSKey(vfsPath,agentHostname);
        // An agent-local destination mapping overrides the default destination path for this VFS
        // on that agent.
        if (a.getDestinationMap().get(vfsPath) == null)
          mDeploymentDataMap.put(vfsAgentKey, 
                                 new FileDeploymentData(sourceFileSystem,
                                                        new FileDeploymentDestination(agentHostname)));
        else 
          mDeploymentDataMap.put(vfsAgentKey,
                                 new FileDeploymentData(sourceFileSystem,
                                                        new FileDeploymentDestination(agentHostname),
                                                        (String)a.getDestinationMap().get(vfsPath)));
      }
    }
  }
  //-------------------------------------------------------------------------------
  /**
   * Adds the target operation of each DeploymentSourceAssetState to the
   * DeploymentData of its filesystem/agent or repository.
   */
  void addVersionsToDeploymentData(Collection pSourceAssetStates)
    throws VersionException, RepositoryException, DeploymentException {
    Status deploymentStatus = mDeployment.getStatusForUpdate();
    VersionManager vm = getDeploymentServer().getVersionManager();
    Iterator i = pSourceAssetStates.iterator();
    while (i.hasNext()) {
      DeploymentSourceAssetState as = (DeploymentSourceAssetState)i.next();
      TargetDeploymentOperation operation = as.getTargetOperation();
      
      Class type = null;
      type = operation.getResourceType();
      
      VersionManagerURI vmURI = operation.getURI();

      if (VirtualFile.class.isAssignableFrom(type)) {
        
        // We're dealing with a file or a folder
        VirtualFileSystem[] sourceFileSystems;
        // A folder operation goes to every versioned VFS. A file operation goes only to the VFS of
        // its own URI.
        if (operation.isFileFolder(vm)) 
          sourceFileSystems = 
            (VirtualFileSystem[])vm.getVersionedVirtualFileSystemsSet().toArray(new VirtualFileSystem[0]);
        else 
          sourceFileSystems = 
            new VirtualFileSystem[]{ operation.getVirtualFileSystem() };
        for (int j = 0; j < sourceFileSystems.length; j++) {
          GenericService gs = (GenericService)sourceFileSystems[j];
          if (gs==null)  {
            ResourceUtil.exception("DEP_ERR_SOURCE_VFS_NOT_FOUND", as.getURI().getRepositoryID());
          }

          Collection agents = Utils.getAgentsResponsibleForVFS(gs.getAbsoluteName(), 
                                                               mDeployment.getTarget());
          Iterator aItr = agents.iterator();
          while (aItr.hasNext()) {
            AgentRef a = (AgentRef)aItr.next();
            String agentHostname = a.getHostnameAndLocalPort(DistributedDeploymentAdapter.HOST_PORT_SEPARATOR);
            String vfsAgentKey = 
              createUniqueAgentVFSKey(gs.getAbsoluteName(),agentHostname);

            FileDeploymentData fileDeployData = (FileDeploymentData)
              mDeploymentDataMap.get(vfsAgentKey);
            if (fileDeployData == null) {
              if (a.getDestinationMap().get(gs.getAbsoluteName()) == null)
                  fileDeployData = 
                    new FileDeploymentData(sourceFileSystems[j],
                                           new FileDeploymentDestination(agentHostname));
              else 
                  fileDeployData = 
                    new FileDeploymentData(sourceFileSystems[j],
                                           new FileDeploymentDestination(agentHostname),
                                           (String)a.getDestinationMap().get(gs.getAbsoluteName()));
            }
            operation.addToDeploymentData(fileDeployData);
            // The data is put back every time, so a newly created FileDeploymentData is kept under
            // its "vfs::host:port" key.
            mDeploymentDataMap.put(vfsAgentKey, fileDeployData);
          }
        }
      } else if (RepositoryItem.class.isAssignableFrom(type)) {
        String repositoryID  = vmURI.getRepositoryID();
        Repository sourceRepository = vmURI.getRepository(vm);

        RepositoryItemDescriptor itemDesc = vmURI.getRepositoryItemDescriptor(vm);

        // Get the name of the repository to which the originating repository should be deployed.
        Target t = mDeployment.getTarget();; 
        Map destinationRepositories = t.getDestinations();  
 
        // Determine if the source repository has a mapping.
        GenericService sr = (GenericService)sourceRepository;
        String sourceRepositoryPath = sr.getAbsoluteName();         
        String destinationRepositoryPath = null;
        // When the target has no destination map, destinationRepositoryPath stays null and the
        // item is skipped without a log message.
        if (destinationRepositories != null) {
          destinationRepositoryPath = (String) destinationRepositories.get(sourceRepositoryPath);
          if (destinationRepositoryPath == null) {
            // Log messages the first time for not mapped repositories.
            if (! mLoggedUnmappedRepositories.contains(sourceRepositoryPath))  {
              mLogger.logInfo(ResourceUtil.format(
                RConstants.INFO_NO_MAPPING_DEFINED, sourceRepositoryPath,
                mDeployment.getTarget().getName()));
              mLoggedUnmappedRepositories.add(sourceRepositoryPath);
            }
            continue;
          }
        }  

        if (destinationRepositoryPath != null) {
          GSARepository destinationRepository = 
            (GSARepository)Nucleus.getGlobalNucleus().resolveName(destinationRepositoryPath);
          if (destinationRepository == null)
            ResourceUtil.exception("DEP_ERR_DESTINATION_REPO_NOT_FOUND", destinationRepositoryPath);

          RepositoryDeploymentData repositoryDeployData = 
            (RepositoryDeploymentData)mDeploymentDataMap.get(sourceRepository);
          if (repositoryDeployData == null)
            repositoryDeployData = 
              new RepositoryDeploymentData(sourceRepository, destinationRepository);   
          // Only the first state seen for an item adds an operation, and later states for the same
          // descriptor and ID are ignored. The data object is still stored under its repository at
          // the end.
          if (repositoryDeployData.operationForItem(itemDesc.getItemDescriptorName(), repositoryID) == null) {
            operation.addToDeploymentData(repositoryDeployData);
            deploymentStatus.addAffectedRepository(sourceRepositoryPath);
            // The affected repository is recorded under the mapped source path. The item type is
            // recorded under the underlying repository's name when the source is secured.
            // createSwitchDeploymentData removes them under the same two names.
            if (sr instanceof GenericSecuredRepository) { 
              Repository gsr = ((GenericSecuredRepository)sr).getRepository();
              // Use the name of the underlying repository
              if (gsr != null)
                sourceRepositoryPath = ((GenericService)gsr).getAbsoluteName();
            }
            deploymentStatus.addAffectedItemType(sourceRepositoryPath,
                                                 itemDesc.getItemDescriptorName());
          }
          mDeploymentDataMap.put(sourceRepository, repositoryDeployData);
        }
      }
    }
  }

  /**
   * Example: "/atg/vfs/Docs" and "srv:8850" give "/atg/vfs/Docs::srv:8850".
   */
  private String createUniqueAgentVFSKey(String pVFS, String pAgentHostAndPort) {
      String uniqueKey = pVFS + KEY_SEPARATOR + pAgentHostAndPort;
      return uniqueKey;
  }

  private String getVFSFromKey(String pAgentVFSKey) {
      // The split is on "::" and the first part is kept, so the single colon in host:port does not
      // interfere. A VFS path that itself contains "::" would be cut at that point.
      String[] key = StringUtils.splitStringAtString(pAgentVFSKey, KEY_SEPARATOR);
      return key[0];
  }

  //------------------------------------------------------------------------
  private String getTargetLiveDataStoreName() throws DeploymentException {

    // Deployments in mode 10 have no switched target, so return null.
    if (mDeployment.getStatus().getDeploymentMode() == 10)
        return null;

    // Gather all of the agents that have been successfully updated with details for this deployment.
    AgentRef[] agents = mDeployment.getAccessibleAgents();

    String targetLive = null;

    if (agents!=null && agents.length>0) {
      // Every agent that reports live datastores must report the same first entry, and agents
      // reporting none are skipped. For example, "A" and "A" give "A", while "A" and "B" is an
      // error.
      for (int aItr = 0; aItr < agents.length; aItr++) {
        // All agents must report the same live datastore.
        Status agentStatus = agents[aItr].getCurrentStatus();
        if (agentStatus.getLiveDatastores() != null) {
          if (targetLive == null)   {
              targetLive = agentStatus.getLiveDatastores()[0];
          } else if (! targetLive.equals(agentStatus.getLiveDatastores()[0])) {
              ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE",
                      mDeployment.getTarget().getName(),agentStatus.getLiveDatastores()[0]);
          }
        }
      }
      if (targetLive == null)
          ResourceUtil.exception("ERROR_INVALID_TARGET_LIVE_DATASOURCE_VALUE",
                  mDeployment.getTarget().getName(),"null");
    } else {
        // With no accessible agents this returns null. switchDataSources treats that as an error,
        // and autoDeployRollbackData then skips its target check.
        mLogger.logWarning("There were no accessible agents during this switch configured deployment. getTargetLiveDataStoreName() returning null.");
        return null;
    }

    return targetLive;
  }

  //------------------------------------------------------------------------
  // Set the deployment and agent status, register as deployment listener
  // and reset the outcome flags.
  private void initializeDeployment(int pDeploymentStatus) throws DeploymentException {

    Status deploymentStatus = mDeployment.getStatusForUpdate();
    StatusUtil.update(deploymentStatus, pDeploymentStatus);

    Hashtable agentStatus = new Hashtable();
    agentStatus.put("DPLY_CMD_SET_AGENT_STATUS", new Integer(pDeploymentStatus));
    mDeployment.setAgentStatus(agentStatus);
  
    // The listener is registered for each run, and deployData and autoDeployRollbackData remove it
    // when the run ends.
    mDeploymentManager.addDeploymentListener(this);
    // Resetting the outcome flags keeps the result of an earlier run from ending the next poll.
    // mDeploying is set by the start and resume methods, not here.
    mDeploymentCompleted = false;
    mDeploymentFailed = false;
    mDeploymentCancelled = false;
  }
  
  //---------------------------------------------------------------------------
  // Runs one apply phase: starts or resumes the DAF deployment, polls the
  // DeploymentManager until it is done and records the outcome in the status.
  private void deployData(boolean pPreviouslyDeployed, boolean pFirstApply) throws DeploymentException {
    
    mLogger.logDebug("Deploy Data");

    if (mDeployment.isStop()) 
      // If we are to stop, return immediately.
      return;
    
    initializeDeployment(Status.ACTIVE_APPLY);
    Status deploymentStatus = mDeployment.getStatusForUpdate();
    // Failure messages from an earlier phase or attempt are dropped before this run records its
    // own.
    deploymentStatus.setFailureMessages(null);    
    String deploymentId = deploymentStatus.getDeploymentID();
    
    try {
    boolean previouslyDeployed = pPreviouslyDeployed;
    
    // The following two are if statements and not if / else's to provide for the 
    // case of a nested rollback. 
    if (deploymentStatus.isDeploymentRollback()) {
      // The rollback suffix is appended before the switch suffix, in the same order as
      // getDafDeploymentId. Example: "D1" becomes "D1-rb", then "D1-rb-switch" in the second
      // phase.
      deploymentId += DistributedDeploymentAdapter.ROLLBACK_ID_SUFFIX;
      mLogger.logDebug("  This is a rollback deployment with ID: " + deploymentId);
    }

    boolean dsVerified = false;

    if (! pFirstApply) {
      deploymentId += DistributedDeploymentAdapter.SWITCH_ID_SUFFIX;
      mLogger.logDebug("  This is the 2nd apply of a switch deployment with ID: " + deploymentId);
      boolean switchPreviouslyDeployed = false;
      // The second phase checks its own ID, because it may already exist after a restart even when
      // the first phase was started fresh.
      switchPreviouslyDeployed = isPreviouslyDeployed(deploymentId);
      mLogger.logDebug("    switchPreviouslyDeployed: " + switchPreviouslyDeployed);
      previouslyDeployed = switchPreviouslyDeployed;
    
      // If there is no DAF Deployment Data for the second apply phase, create it
      // from the destinations configured for switching.
      if (! switchPreviouslyDeployed) {
        createSwitchDeploymentData();

        // Only the first entry into the second phase switches and records the switched flag. When
        // first pass is already false, the switch is skipped here and only the verification below
        // runs.
        if (deploymentStatus.isDeploymentFirstPass()) { 
          switchDataSources(true,true);
          dsVerified = true;

          // Note that we have switched, in case of retry or rollback. This flag is used to determine if we should attempt to 
          // rollback, as well as to run/not run the second apply phase.
          deploymentStatus.setDeploymentFirstPass(false);
          deploymentStatus.setDeploymentSwitched(true);
          StatusUtil.update(deploymentStatus);
        }
      }
    } else {
      // First apply phase: mark the first pass and reset the target switched flag.
      deploymentStatus.setDeploymentFirstPass(true);
      deploymentStatus.setDeploymentTargetSwitched(false);
      switchDataSources(true,false);
      StatusUtil.update(deploymentStatus);
    }
    
    // For switched deployments, verify the datasources if not done above.

    if (mDeployment.getMode()==11 && ! dsVerified)
      switchDataSources(false,true);

    // This is recorded only on a fresh first apply, so a resume keeps the value from the original
    // start. autoDeployRollbackData compares the current CA live datasource against it.
    if (! pPreviouslyDeployed && pFirstApply) {
      // Record the CA live datasource at the start of a switched deployment.
      if (deploymentStatus.getDeploymentMode() == 11) {
        List switchables = getSwitchableDataSources();
        if (switchables != null && ! switchables.isEmpty()) {
          Switchable initialLiveDS = (Switchable) switchables.iterator().next();
          deploymentStatus.setDeploymentServerInitialLiveDataStore(initialLiveDS.getLiveDataStoreName());
          StatusUtil.update(deploymentStatus);
        }
      }
    }
 
      // Initiate distributed deployment, if it hasn't already been started.
      if (previouslyDeployed) {
        resumeDafDeployment(deploymentId);
      } else {
        startDafDeployment(deploymentId);
      }
 
      // Poll until all data applied.
      pollTillDataApplied(deploymentId);

      // Check if there are any failures before proceeding
      DeploymentFailure[] failures = mReporter.getFailures(deploymentId);
      displayDeploymentFailures(deploymentId, failures, deploymentStatus);
       
      if (mDeploymentFailed) {
        mLogger.logDebug("    deployment failed");
        deploymentStatus.setState(Status.ERROR_APPLY);
        
        StatusUtil.update(deploymentStatus);

        // Committed means the reporter lists modified items under the current DAF ID.
        boolean isCommitted = isDeploymentCommitted(getDafDeploymentId());
        if (isCommitted) {
          setDeploymentCommitted();
        }

        // The listener is removed before any auto-rollback, which registers it again through
        // initializeDeployment.
        mDeploymentManager.removeDeploymentListener(this);
        
        if (deploymentStatus.isDeploymentRollback()) {
          Hashtable statusProperties = new Hashtable();
          statusProperties.put("DPLY_CMD_SNAPSHOT",
                               "RollbackDeploymentFailure");
          mDeployment.setAgentStatus(statusProperties);
        }
          
        // An auto-rollback needs the server option, a target that is not one-off, and a committed
        // apply. An uncommitted failure modified nothing on the target.
        if (mDeploymentServer.isAutoRollbackDeploymentOnFailure()
            && ! mDeployment.getTarget().isOneOff()
            && isCommitted) {
          // Try Automatic Rollback Deployment
          autoDeployRollbackData(pFirstApply, failures); 
        } else {
          deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION");
          deploymentStatus.setErrorMsgResourceArguments(deploymentId,mDeployment.getTarget().getID());
          StatusUtil.update(deploymentStatus);
        }
        // This is raised after any auto-rollback attempt as well, so the forward deployment is
        // still reported as failed.
        ResourceUtil.exception("DEP_ERR_DISTRIUBTED_EXCEPTION", deploymentId, mDeployment.getTarget().getName());
      }
       
      // Record whether a stopped deployment had committed
      if (mDeploymentCancelled) {
        mLogger.logDebug("    deployment stopped");
        if (isDeploymentCommitted(getDafDeploymentId())) {
          setDeploymentCommitted();
        }
      }

      // Only when the deployment is really done, update the status.
      if (mDeploymentCompleted) {
        

        // The last completed stage is 10 after the first apply phase, 20 after the second.
        if (pFirstApply) 
            deploymentStatus.setLastCompletedStage(Status.FIRST_APPLY_STAGE);
        else 
            deploymentStatus.setLastCompletedStage(Status.SECOND_APPLY_STAGE);


        // State 703 and the stage are recorded only on completion. A failed or cancelled run
        // leaves the stage unchanged, so a retry repeats this phase.
        StatusUtil.update(deploymentStatus, Status.DONE_APPLY);
 
        // Let the agents know the new status as well.

        Hashtable agentStatus = new Hashtable();
        agentStatus.put("DPLY_CMD_SET_AGENT_STATUS", new Integer(Status.DONE_APPLY));
        mDeployment.setAgentStatus(agentStatus);

      }

      // Remove and reset the distributed deployment listener
      mDeploymentManager.removeDeploymentListener(this);

    } catch (DistributedDeploymentException de) {
      deploymentStatus.setState(Status.ERROR_APPLY);
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION");
      deploymentStatus.setErrorMsgResourceArguments(deploymentId,
                                                    mDeployment.getTarget().getName());
      deploymentStatus.setErrorCausedByException(de);
      StatusUtil.update(deploymentStatus);
      mDeploymentManager.removeDeploymentListener(this);

      ResourceUtil.exception(de, "DEP_ERR_DISTRIUBTED_EXCEPTION", deploymentId, mDeployment.getTarget().getName());
    } finally {
      mDeploymentManager.removeDeploymentListener(this);
    }
  }

  //-----------------------------------
  private void autoDeployRollbackData(boolean pFirstApply, DeploymentFailure[] pFailures) 
      throws DeploymentException {

    Status deploymentStatus = mDeployment.getStatusForUpdate();

      // Automatic rollback is not attempted
      // - for rollback or auto-rollback deployments
      // - for full deployments
      // - for failures outside the first apply phase
      // - for multi-CA targets when the failure involves a file asset (or there are no failures)

      if (! deploymentStatus.isDeploymentRollback() && ! deploymentStatus.isDeploymentAutoRollback()
                  && ! deploymentStatus.isDeploymentFull() && pFirstApply 
                  && (! isTargetMultiCAConfigured() || ! isFailOnFileAsset(pFailures)) ) {

        // Rollback is only attempted if the number of commited assets is not greater than the
        // DeploymentServer.autoRollbackCommittedThresholdCount property.
        int committed = 0; 
        try {
          committed = mReporter.getModifiedCount(getDafDeploymentId());
          // Example: with a threshold of 100, 101 modified items means no rollback, while 100
          // proceeds.
          if (committed > mDeploymentServer.getAutoRollbackCommittedThresholdCount()) {
            if (mLogger.isLoggingWarning()) 
              mLogger.logWarning(committed + " items have been committed, which is greater than " + 
                  "DeploymentServer.autoRollbackCommittedThresholdCount. An automatic rollback will not be attempted.");
            return;
          }
        } catch (DistributedDeploymentException e) {
          if (mLogger.isLoggingWarning()) {
            mLogger.logWarning("The following error occurred while determining the number of committed assets. " + 
                "An automatic rollback deployment will not be attempted.");
            mLogger.logWarning(e);
          }
          deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION");
          deploymentStatus.setErrorMsgResourceArguments(getDafDeploymentId(), 
                                                        mDeployment.getTarget().getID());
          StatusUtil.update(deploymentStatus);
          // If the committed count cannot be read, no rollback is attempted and the status gets
          // the ordinary distributed-exception key.
          return;
        }
  
        // This matches getDafDeploymentId once the auto-rollback flag is set below.
        String deploymentId = deploymentStatus.getDeploymentID() + AUTO_ROLLBACK_ID_SUFFIX;
        
        // only switched
        if (mDeployment.getMode() == 11) {
          // If the CA live datasource differs from the one at the start of the
          // deployment, the auto-rollback fails.

          String liveDSName = null;

          List switchables = getSwitchableDataSources();
          if (switchables != null && ! switchables.isEmpty()) {
            Switchable s = (Switchable) switchables.iterator().next();
            liveDSName =  s.getLiveDataStoreName();
          }

          // The comparison happens only when deployData recorded an initial value.
          if (deploymentStatus.getDeploymentServerInitialLiveDataStore() != null &&
              ! deploymentStatus.getDeploymentServerInitialLiveDataStore().equals(liveDSName))  {
            if (mLogger.isLoggingError()) {
              mLogger.logError("The CA datasource that was live at the start of this deployment " +
                  "(" + deploymentStatus.getDeploymentServerInitialLiveDataStore() + ") is no longer " +
                  "the live datasource (" + liveDSName + ").");
            }
            handleAutoRollbackDeploymentFailure(deploymentId, false, null);
            ResourceUtil.exception("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE",
                    deploymentStatus.getDeploymentID(),mDeployment.getTarget().getName());

          } 

          // Likewise if the target live datasource differs from the one at the start
          // of the deployment.

          String targetLiveDSName = getTargetLiveDataStoreName();
          // The check is skipped when either the current target live name or the recorded agent
          // value is null.
          if (targetLiveDSName != null &&  deploymentStatus.getDeploymentAgentInitialLiveDataStore() != null) {
            if (! targetLiveDSName.equals(deploymentStatus.getDeploymentAgentInitialLiveDataStore())) {
              if (mLogger.isLoggingError()) {
                mLogger.logError("The target datasource that was live at the start of this deployment " +
                        "(" + deploymentStatus.getDeploymentAgentInitialLiveDataStore() + ") is no longer " +
                        "the live datasource (" + targetLiveDSName + ").");
              }
              handleAutoRollbackDeploymentFailure(deploymentId, false, null);
              ResourceUtil.exception("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE",
                    deploymentStatus.getDeploymentID(),mDeployment.getTarget().getName());

            }
          }

          try {
            switchDataSources(false, true);  // this will verify that targets and live DS matches.
          } catch (DeploymentException de) {
           handleAutoRollbackDeploymentFailure(deploymentId, false, de);
           throw de;
          } 
        }

        try {
          // Both flags are set before the rollback data is built and started.
          // createRollbackDeploymentData and startDafDeployment read the rollback flag to pick the
          // rollback map. getDafDeploymentId then returns the same "-auto_rb" ID as deploymentId,
          // so listener events for this run are matched.
          deploymentStatus.setDeploymentAutoRollback(true);
          deploymentStatus.setDeploymentRollback(true);
          createRollbackDeploymentData();
    
          initializeDeployment(Status.ACTIVE_ROLLBACK);
          startDafDeployment(deploymentId);
          pollTillDataApplied(deploymentId);
    
          if (mDeploymentCompleted) {
            StatusUtil.update(deploymentStatus, Status.DONE_ROLLBACK);

            Snapshot fromSnapshot = mDeployment.getTargetInstalledSnapshot();
            Hashtable statusProperties = new Hashtable();
            statusProperties.put("DPLY_CMD_SNAPSHOT", fromSnapshot.getID());
            mDeployment.setAgentStatus(statusProperties);


            invalidateDestinationRepositoryCaches();
            setDeploymentCommitted(false);

            // Throw out all of the deployment data.
            if (mDeploymentManager.deploymentExists(deploymentId))  {
              // Purging happens only when the auto-rollback deployment exists, and then both it
              // and the original forward DAF data are removed.
              mDeploymentManager.purgeDeploymentData(deploymentId, true);
              mDeploymentManager.purgeDeploymentData(deploymentStatus.getDeploymentID(), true);
            }
            deploymentStatus.setDeploymentAutoRollback(false);
            deploymentStatus.setDeploymentRollback(false);
            // State 704 is set even on success, because the forward deployment remains failed. Its
            // message says that the rollback succeeded.
            StatusUtil.update(deploymentStatus, Status.ERROR_APPLY);
            deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_SUCCESS");
            deploymentStatus.setErrorMsgResourceArguments(deploymentStatus.getDeploymentID(),
                                                          mDeployment.getTarget().getName());

            StatusUtil.update(deploymentStatus);
        
          } else if (mDeploymentFailed) {
            if (isDeploymentCommitted(deploymentId)) {
              // Report the failure of a committed rollback
              handleAutoRollbackDeploymentFailure(deploymentId, true, null);

            } else {
              // The flags are cleared so the status no longer counts as a rollback.
              // handleAutoRollbackDeploymentFailure still sets state 1303, which isRollbackable
              // refuses.
              deploymentStatus.setDeploymentAutoRollback(false);
              deploymentStatus.setDeploymentRollback(false);
              handleAutoRollbackDeploymentFailure(deploymentId, false, null);
            }
 
          } else {
              if (mLogger.isLoggingError()) 
                mLogger.logError("The distributed deployment neither completed nor failed. Failing deployment.");
              handleAutoRollbackDeploymentFailure(deploymentId, true, null);
          }

        } catch (DistributedDeploymentException de) { 
          handleAutoRollbackDeploymentFailure(deploymentId, true, de);
        } catch (Exception e) {
          handleAutoRollbackDeploymentFailure(deploymentId, true, e);
        } finally {
          // Make sure we remove the listener.
          mDeploymentManager.removeDeploymentListener(this);
          // Fresh empty maps make later callers rebuild the data, since the switch and
          // rollback-from-original paths rebuild when the map is empty.
          mDeploymentDataMap = new Hashtable();
          mRollbackDeploymentDataMap = new Hashtable();
      }

    } else {
      if (mLogger.isLoggingDebug())
        mLogger.logDebug("Skipping auto-rollback.");
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION");
      deploymentStatus.setErrorMsgResourceArguments(deploymentStatus.getDeploymentID(),
                                                    mDeployment.getTarget().getID());
      StatusUtil.update(deploymentStatus);
    }
  }

  private boolean isTargetMultiCAConfigured() {
      try {
          AgentRef[] agents = mDeployment.getAccessibleAgents();
          for (int aItr = 0; aItr < agents.length; aItr++) {
              // More than one cluster status from any single agent counts as a multi-CA target.
              Collection statuses = agents[aItr].getAllClusterStatus();
              if (statuses != null && statuses.size() > 1) 
                  return true;
          }
      } catch (Exception e) {
          // If the agents can't be asked, assume multiple CAs.
          if (mLogger.isLoggingWarning()) 
              mLogger.logWarning(e);
        // If the agents cannot be asked, multiple CAs are assumed, which blocks an auto-rollback
        // whenever a file asset failed.
        return true;
      }

      return false;
  }

  //--------------------------------------------------------------------------------------------------------------
  // Whether any failure concerns a file marker; also true when there are no failures.
  private boolean isFailOnFileAsset(DeploymentFailure[] pFailures) {

      // No failure details count as a file-asset failure, so a multi-CA target gets no
      // auto-rollback in that case.
      if (pFailures == null || pFailures.length == 0) 
          return true;

      for (int fItr = 0; fItr < pFailures.length; fItr++) {
          RepositoryItem marker = pFailures[fItr].getSubject();
          if (marker != null) {
              String type = (String)marker.getPropertyValue("type"); 
              if ("fileMarker".equals(type))      {
                  return true;
              }
          }
      }
      return false;
  }

  private void handleAutoRollbackDeploymentFailure(String pDeploymentId, boolean pCommitted, 
          Exception pSourceException) throws DeploymentException {
      // Set the status appropriately

      if (pSourceException != null && mLogger.isLoggingError()) 
          mLogger.logError(pSourceException);

      Status deploymentStatus = mDeployment.getStatusForUpdate();
      // State 1303 makes isRollbackable return false from then on.
      StatusUtil.update(deploymentStatus, Status.ERROR_ROLLBACK);
      // Committed is set to true whatever pCommitted says. pCommitted only decides whether the
      // agents are told that the rollback failed.
      deploymentStatus.setDeploymentCommitted(true);

      if (pCommitted) {
        // Tell the agents that the rollback deployment failed.
        Map statusProperties = new Hashtable();
        statusProperties.put("DPLY_CMD_SNAPSHOT", "RollbackDeploymentFailure");
        mDeployment.setAgentStatus(statusProperties);
      }
      deploymentStatus.setErrorMsgResourceKey("DEP_ERR_DISTRIUBTED_EXCEPTION_AUTO_ROLLBACK_FAILURE");
      deploymentStatus.setErrorMsgResourceArguments(pDeploymentId, mDeployment.getTarget().getID());
      StatusUtil.update(deploymentStatus);
  }

  //--------------------------------------------------------------------------------------------------------------
  private void displayDeploymentFailures(String pDeploymentId, DeploymentFailure[] pFailures, 
                                         Status pStatus) throws DeploymentException {

    if (pFailures != null && pFailures.length > 0)
      mLogger.logDebug("found " + pFailures.length + " failure messages");

    // Record each failure in the status.
    for (int i = 0; pFailures != null && i < pFailures.length; i++) {
      // Repository markers have information about attempted repository operations
      RepositoryItem marker = pFailures[i].getSubject();
    
      // Extract details about the failed item for the purpose of displaying
      // them in delivery status.
      String action = null, type = null, itemDesc = null, itemId = null,
        filePath = null, fileId = null;
      
      // Find out whether it has been removed.
      if (marker != null && ! ((GSAItem)marker).isRemoved()) {
        // A missing or removed marker leaves all detail fields null. The subject must be a
        // GSAItem.
        action = (String) marker.getPropertyValue
          ("action");
        type = (String) marker.getPropertyValue
          ("type");
        if (type.equals("repositoryMarker")) {
          itemDesc = (String) marker.getPropertyValue
            ("itemDescriptorName");
          itemId = (String) marker.getPropertyValue
            ("itemId");
        }
        if (type.equals("fileMarker")) {
          filePath = (String) marker.getPropertyValue
            ("filePath");
          fileId = (String) marker.getPropertyValue
            ("id");
        }
      }

      // Figure out whether the failure is an error or a warning.
      String severity = null;
      // Severity stays null for a failure that is neither a warning nor an error.
      if(pFailures[i].isWarning())
        severity = RConstants.SEVERITY_WARNING;
      else if (pFailures[i].isError())
        severity = RConstants.SEVERITY_ERROR;

      // store the failure
      mLogger.logDebug("adding failure message " + pFailures[i].getMessage() +
                       " with severity " + severity);
      // Messages from an ID containing "-auto_rb" are flagged as auto-rollback failures.
      pStatus.addFailureMessage(pDeploymentId.indexOf(AUTO_ROLLBACK_ID_SUFFIX) != -1,
                                pFailures[i].getMessage(), 
                                pFailures[i].getStackTrace(),
                                pFailures[i].getFailureTime(),
                                severity, action, itemDesc, itemId, 
                                filePath, fileId);
    }
    // Save the status update.
    StatusUtil.update(pStatus);
  }

  //---------------------------------------------------------------------------
  /**
   * Waits until the DAF deployment has completed, failed or been cancelled,
   * recording the committed state and failures along the way.
   *
   * @param pDeploymentId The deployment ID of the distributed deployment
   *
   * @throws        DeploymentException   If the data polling does not complete
   */
  private void pollTillDataApplied(String pDeploymentId) 
    throws DistributedDeploymentException, DeploymentException {

    mLogger.logDebug("Polling Until Data Appplied");
    Status deploymentStatus = mDeployment.getStatusForUpdate();

    // Loop until the deployment is no longer running or a stop is requested.
    while ( ! mDeployment.isStop()) {
      
      synchronized (this){
        // The loop ends as soon as a listener callback or verifyDeploymentProgress clears
        // mDeploying.
        if ( ! mDeploying) 
          break;

        // Once items have been modified the apply is committed.
        if (deploymentStatus.getState() == Status.ACTIVE_APPLY && 
                mDeploymentManager.isDeploymentRunning(pDeploymentId) &&
                isDeploymentCommitted(pDeploymentId)) {
          // The state 701 check makes this happen once per apply. ApplyCommittedSynchronization
          // may do the same, and whichever runs first moves the state to 702.
          setDeploymentCommitted();
          StatusUtil.update(deploymentStatus, Status.ACTIVE_APPLY_COMMITTED);
        }
        
        // Record the current failure messages.
        {
          DeploymentReporter reporter = mDeploymentManager.getDeploymentReporter();
          DeploymentFailure[] failures = reporter.getFailures(pDeploymentId);
          displayDeploymentFailures(pDeploymentId, failures, deploymentStatus);
        }

        // If we haven't told the DAF to stop, go ahead. 
        // Sometime the call to isDeploymentRunning will return false
        // before the listener notifies us.
        if (! mDeployment.isStop() && ! mDeploymentManager.isDeploymentRunning(pDeploymentId))  
          verifyDeploymentProgress(pDeploymentId);

        // If the distributed deployment has not yet completed, continue to wait.
        try {
          // wait releases this object's monitor, so the listener callbacks can enter their
          // synchronized blocks, set the outcome flags and call notifyAll to end the wait early.
          // The poll sleep time is in seconds: 5 becomes 5000 ms. A sleep time of 0 becomes
          // wait(0), which has no timeout and returns only on a notify. An interrupt is ignored
          // and the loop checks again.
          wait(mDeploymentServer.getDeploymentPollSleepTime() * 1000);
        }
        catch (InterruptedException ie) {}
      }
    }

    // After a stop request, wait for the DAF deployment to end.
    if (mDeployment.isStop()) {
      // After a stop, only the end of the DAF deployment is awaited. Commit and failure handling
      // is left to deployData.
      mLogger.logDebug("Deployment stopped. Polling again.");
 
      while (true) {
        
        synchronized (this){
          if ( ! mDeploying) 
          break;

          if ( ! mDeploymentManager.isDeploymentRunning(pDeploymentId))  
            verifyDeploymentProgress(pDeploymentId);

          // If the distributed deployment has not yet completed, continue to wait.
          try {
            wait(mDeploymentServer.getDeploymentPollSleepTime() * 1000);
          }
          catch (InterruptedException ie) {}
        }
      }
    }
  }

  //--------------------------------------------------------------------------
  private void verifyDeploymentProgress(String pDeploymentId) {
      // Ask the DeploymentManager for the outcome and call the matching
      // listener method, failure first.

      DeploymentManager dm = getDeploymentManager(); 

      // A null answer counts as false. Failure takes precedence over cancellation, and
      // cancellation over completion.
      Boolean failed = dm.isDeploymentFailed(pDeploymentId);
      Boolean canceled = dm.isDeploymentCanceled(pDeploymentId);
      Boolean complete = dm.isDeploymentCompleted(pDeploymentId);
      if (failed != null && failed.equals(Boolean.TRUE)) {
        deploymentFailed(pDeploymentId);
      } else if (canceled != null && canceled.equals(Boolean.TRUE)) {
        deploymentCancelled(pDeploymentId);
      } else if (complete != null && complete.equals(Boolean.TRUE)) {
        deploymentCompleted(pDeploymentId);
      }
  }

  //---------------------------------------------------------------------------
  /**
   * @return true if the reporter lists any item modified by the DAF deployment.
   */
  private boolean isDeploymentCommitted(String pDafDeploymentId) throws DistributedDeploymentException {
    return mReporter.getModifiedCount(pDafDeploymentId) > 0;
  }

  /**
   * Marks the deployment as committed.
   */
  private void setDeploymentCommitted() throws DistributedDeploymentException, DeploymentException {
    setDeploymentCommitted(true);
  }
  
  private void setDeploymentCommitted(boolean pCommitted) throws DistributedDeploymentException, DeploymentException {
      Status deploymentStatus = mDeployment.getStatusForUpdate(); 
      deploymentStatus.setDeploymentCommitted(pCommitted);
      StatusUtil.update(deploymentStatus);

      // Pass the value on to the agents as well.
      Hashtable statusProperties = new Hashtable();
      // The agents receive the same committed flag as the status.
      statusProperties.put("DPLY_CMD_ACTIVE_APPLY_COMMITTED", new Boolean(pCommitted));
      mDeployment.setAgentStatus(statusProperties);
  }

  //---------------------------------------------------------------------------
  /**
   * Resumes a deployment using the Distributed Application Framework.
   * 
   * @param pDafDeploymentId   ID for the deployment.
   */
  private synchronized void resumeDafDeployment(String pDafDeploymentId)
    throws DistributedDeploymentException {

    mLogger.logDebug("Resuming DAF deployment with ID: " + pDafDeploymentId);

    // mDeploying is set before the DAF is asked to resume, so a completion event raised during the
    // call is not overwritten afterwards.
    mDeploying = true;   
    // Ask DAF to resume the deployment
    mDeploymentManager.deploy(pDafDeploymentId, 0);

  }

  //---------------------------------------------------------------------------
  /**
   * Initiates a deployment using the Distributed Application Framework.
   *
   * @param pDafDeploymentId   ID for the deployment.
   */
  private synchronized void startDafDeployment(String pDafDeploymentId)
          throws DistributedDeploymentException {

    mLogger.logDebug("Starting DAF deployment with ID: " + pDafDeploymentId);
    Status deploymentStatus = mDeployment.getStatusForUpdate(); 
    // A new DAF run starts uncommitted. The poll loop and ApplyCommittedSynchronization set the
    // flag once items are modified.
    deploymentStatus.setDeploymentCommitted(false);

    StatusUtil.update(deploymentStatus);

    Collection dataList = null;
    // A rollback sends the rollback map and a forward deployment sends the forward map.
    if (deploymentStatus.isDeploymentRollback()) {
      dataList = mRollbackDeploymentDataMap.values();
    } else {
      dataList = mDeploymentDataMap.values();
    }

    // Convert the list to an array, as the DAF wants an array of DeploymentData objects.
    Object[] dd = dataList.toArray(new DeploymentData[dataList.size()]);

    DeploymentOptions options = new DeploymentOptions();
    try {
      Target t = mDeployment.getTarget(); 
      options.setRepositoryMappings(t.getDestinations());
    } catch (DeploymentException e) {
      throw new DistributedDeploymentException(e);
    }

    // full deployment flag
    if (mDeployment.getType() == 1) 
      options.addOption("Full Deployment", "true");

    if (mDeployment.getMode() == 11) {
      options.addOption("Switched Deployment", "true");
    }
    // rollback deployment flag
    if (deploymentStatus.isDeploymentRollback()) 
      options.addOption("Rollback Deployment", "true");

    if (deploymentStatus.isDeploymentFirstPass()) {
      options.addOption("Deployment Apply Phase","Apply Phase Value One");
    } else {
      options.addOption("Deployment Apply Phase","Apply Phase Value Two");
    }

    // One-off deployments never use strict operations; otherwise use the
    // deployment's settings where present.
    if (deploymentStatus.isDeploymentOneOff()) {
      options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "false");
      options.addOption("strictRepositoryOperations", "false");
    } else {
      if (mDeployment.isStrictFileOps() != null) {
        if (mDeployment.isStrictFileOps())
          options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "true");
        else
          options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "false");
      }
      if (mDeployment.isStrictRepoOps() != null) {
        if (mDeployment.isStrictRepoOps())
          options.addOption("strictRepositoryOperations", "true");
        else
          options.addOption("strictRepositoryOperations", "false");
      }
    }
    if (! deploymentStatus.isDeploymentRollback()) {
      // Forward deployment: from the deployment's from snapshot to its to snapshot.

      // Latest snapshot
      options.addOption("To Snapshot Id", mDeployment.getDeploymentToSnapshot().getID());

      // From Snapshot Id is added only when the target has an installed snapshot. Without one, the
      // DAF gets only the to snapshot.
      if (mDeployment.getTargetInstalledSnapshot() != null) 
        options.addOption("From Snapshot Id", mDeployment.getDeploymentFromSnapshot().getID()); 

    } else { // Rollback deployment
      // The snapshots are swapped for a rollback.

      if (mDeployment.getDeploymentFromSnapshot() != null)
        options.addOption("To Snapshot Id", mDeployment.getDeploymentFromSnapshot().getID());

      options.addOption("From Snapshot Id", mDeployment.getDeploymentToSnapshot().getID());

      // set strict deployment flag to false.
      options.addOption(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS, "false");
      options.addOption("strictRepositoryOperations", "false");
    }
    // mDeploying is set before deploy is called. A listener event fired while deploy is still
    // running therefore clears a flag that is already true, and the poll loop sees the end.
    mDeploying = true;   
      
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("Number of deployment operations:");
      for (int i = 0; dd != null && i < dd.length; i++) {
        DeploymentData myDD = (DeploymentData)dd[i];
        NameUnresolver nameUnresolver = Nucleus.getGlobalNucleus().getNameUnresolver();
        if (myDD instanceof FileDeploymentData) {
          FileDeploymentData data = (FileDeploymentData)myDD;      
          mLogger.logDebug("    Filesystem '" + 
                          nameUnresolver.unresolveName(data.getSourceFileSystem()) + 
                          "==>" +
                          data.getDestinationFileSystemPath() + "'");
          mLogger.logDebug("          add operations: " + data.mFileURIsToAddInput.size());
          mLogger.logDebug("       update operations: " + data.mFileURIsToUpdateInput.size());
          mLogger.logDebug("       delete operations: " + data.mFileURIsToDeleteInput.size());
        }
        else if (myDD instanceof RepositoryDeploymentData) {
          RepositoryDeploymentData data = (RepositoryDeploymentData)myDD;      
          mLogger.logDebug("    Repository '" + 
                          nameUnresolver.unresolveName(data.getSourceRepository()) + 
                          "==>" +
                          nameUnresolver.unresolveName(data.getDestinationRepository()) + "'");

          // Each value is itself a map, and their key counts are summed. Example: inner maps with
          // 3 and 2 keys log 5 add operations.
          Collection values = data.mIdsToAddMap.values();
          Iterator iter = values.iterator();
          int count = 0;
          while (iter.hasNext())  {
            Map element = (Map)iter.next();
            count += element.keySet().size();
          }
          mLogger.logDebug("          add operations: " + count);
          values = data.mIdsToUpdateMap.values();
          iter = values.iterator();
          count = 0;
          while (iter.hasNext())  {
            Map element = (Map)iter.next();
            count += element.keySet().size();
          }
          mLogger.logDebug("       update operations: " + count);
          
          values = data.mIdsToDeleteMap.values();
          iter = values.iterator();
          count = 0;
          while (iter.hasNext())  {
            Map element = (Map)iter.next();
            count += element.keySet().size();
          }

          mLogger.logDebug("       delete operations: " + count);
        }
        else {
          mLogger.logDebug("    unknown DeploymentData type '" + myDD.getClass() + "' operations: " +
                           myDD.getMarkerCount());
        }
      }
    }

    mDeploymentManager.deploy((DeploymentData[])dd, options, pDafDeploymentId);
  }

  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  //--------------------------------------------------------------------------------
  private String getDafDeploymentId() {
    Status deploymentStatus = mDeployment.getStatusForUpdate();
    StringBuffer deploymentId = new StringBuffer(deploymentStatus.getDeploymentID());

    // An auto-rollback ID ignores the rollback and first-pass flags, so "D1" becomes "D1-auto_rb".
    // Otherwise the rollback suffix comes before the switch suffix, so a rollback in its second
    // pass is "D1-rb-switch". deployData builds the same order, and the listener methods compare
    // against this value, so the two must stay in step.
    if (deploymentStatus.isDeploymentAutoRollback()) {
      deploymentId.append(AUTO_ROLLBACK_ID_SUFFIX);
      return deploymentId.toString();
    }

    if (deploymentStatus.isDeploymentRollback()) 
      deploymentId.append(DistributedDeploymentAdapter.ROLLBACK_ID_SUFFIX);
    if (! deploymentStatus.isDeploymentFirstPass()) 
      deploymentId.append(DistributedDeploymentAdapter.SWITCH_ID_SUFFIX);
    return deploymentId.toString();
  }

  //--------------------------------------------------------------------------------
  private void invalidateDestinationRepositoryCaches() 
  {
    // Any failure, including a missing REPOSITORY list, is logged and does not fail the
    // deployment.
    try {
        Target target = mDeployment.getTarget();
        Map destinations = target.getDestinations();
        if (destinations == null) return;

        Status deploymentStatus = mDeployment.getStatusForUpdate();

        // The list holds underlying repository names from extractAssetDestinationNames, so source
        // keys are unwrapped the same way before comparing.
        List affectedRepositories = (List)deploymentStatus.getAssetDestinations().get("REPOSITORY");
        Iterator i = affectedRepositories.iterator();
        while (i.hasNext()) {
            String affectedSource = (String)i.next();
            Set<Map.Entry> entries = destinations.entrySet();
            for (Map.Entry entry : entries)  {
                // Match the source repository, using the underlying repository of
                // a secured repository.
                String src = (String)entry.getKey();
                Object srcRepo = Nucleus.getGlobalNucleus().resolveName(src);
                if (srcRepo instanceof GenericSecuredRepository) {
                    Repository gsr = ((GenericSecuredRepository)srcRepo).getRepository();
                    // Use the name of the underlying repository
                    if (gsr != null)
                        src = ((GenericService)gsr).getAbsoluteName();
                }
                if (affectedSource.equals(src)) {
                    // Invalidate the caches of the mapped destination repository
                    String affectedTargetRepo = (String)entry.getValue();
                    if (affectedTargetRepo != null) {
                        Object targetRepo = Nucleus.getGlobalNucleus().resolveName(affectedTargetRepo); 
                        if (targetRepo != null && targetRepo instanceof GSARepository) {
                            ((GSARepository)targetRepo).invalidateCaches();
                            // Only the first matching mapping whose destination is a GSARepository
                            // is invalidated for each affected source.
                            break;
                        }
                    }
                }
            }
        }
    } catch (Throwable t) {
        if (mLogger.isLoggingError()) 
            mLogger.logError(ResourceUtil.format("ERROR_DURING_CACHE_INVALIDATION"), t); 
    }
  }

  //--------------------------------------------------------------------------------
  /**
   * Called by the DAF when a deployment completes; wakes up the polling thread
   * if it is this adapter's deployment.
   */
  public void deploymentCompleted(String pDeploymentId) {
    mLogger.logDebug("DeploymentListener.deploymentCompleted called for deployment with ID: " + pDeploymentId);   
    // The manager notifies this listener about every deployment. An event counts only when its ID
    // equals the one for the current flags.
    if(getDafDeploymentId().equals(pDeploymentId)) {
      synchronized (this) {
        mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                         " matches DeploymmentID: " + pDeploymentId);
        mDeploymentCompleted = true;
        mDeploying = false;

        mDeploymentServer.updateDeploymentProgress(getDafDeploymentId(), 
            mDeployment.getMode(),
            mDeployment.getStatusForUpdate().isDeploymentFirstPass());

        mLogger.logDebug("DeploymentListener.deploymentCompleted");
        notifyAll();
      }
    } else { 
      mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                       " doesn't match DeploymmentID: " + pDeploymentId);
    }
  }
      
  //--------------------------------------------------------------------------------
  // Called by the DAF when a deployment fails; wakes up the polling thread
  // if it is this adapter's deployment.
  public void deploymentFailed(String pDeploymentId) {
    mLogger.logDebug("DeploymentListener.deploymentFailed called for deployment with ID: " + pDeploymentId);

    if(getDafDeploymentId().equals(pDeploymentId)) {
      synchronized (this) {
        mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                         " matches DeploymmentID: " + pDeploymentId);
        mDeploymentFailed = true;
        mDeploying = false;
        mLogger.logDebug("DeploymentListener.deploymentFailed");

        notifyAll();
      }
    } else { 
      mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                       " doesn't match DeploymmentID: " + pDeploymentId);
    }
  }

  //--------------------------------------------------------------------------------
  // Called by the DAF when a deployment is cancelled; handled only once.
  public void deploymentCancelled(String pDeploymentId) {
      mLogger.logDebug("DeploymentListener.deploymentCancelled called for deployment with ID: " + pDeploymentId);
      
      // This is checked outside the lock, so a repeated event for an already cancelled run returns
      // at once. initializeDeployment clears the flag for the next run.
      if (mDeploymentCancelled) return;

      if(getDafDeploymentId().equals(pDeploymentId)) {
          synchronized (this) {
              mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                      " matches DeploymmentID: " + pDeploymentId);
              mDeploymentCancelled = true;
              mDeploying = false;
              notifyAll();
          }
      } else { 
          mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                  " doesn't match DeploymmentID: " + pDeploymentId);
      }
  }

  //--------------------------------------------------------------------------------
  // Marks the apply as committed once the current transaction commits, or
  // right away if there is no transaction.
  public void deleteAllComplete(String pDeploymentId) {

      mLogger.logDebug("DeploymentListener.deleteAllComplete called for deployment with ID: " + pDeploymentId);
      if(getDafDeploymentId().equals(pDeploymentId)) {
          mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                  " matches DeploymmentID: " + pDeploymentId);
          try {
              Transaction currentTransaction = mDeploymentManager.
                  getTransactionManager().getTransaction();
              ApplyCommittedSynchronization synchronization = 
                  new ApplyCommittedSynchronization();
              // Without a transaction the committed flag is set at once; otherwise it is set only
              // after the transaction commits.
              if (currentTransaction == null) { 
                  synchronization.afterCompletion(javax.transaction.Status.STATUS_COMMITTED);
              } else {
                  currentTransaction.
                      registerSynchronization(synchronization);
              }
          } catch (Throwable t) {
              if (mLogger.isLoggingDebug()) 
                  mLogger.logDebug(t);
          }
      } else { 
          mLogger.logDebug("DAFDeploymentID: " + getDafDeploymentId() + 
                  " doesn't match DeploymmentID: " + pDeploymentId);
      }
  }

  /**
   * This runs at the end of the transaction that was current when deleteAllComplete was called.
   */
  class ApplyCommittedSynchronization implements Synchronization {
      public void beforeCompletion() {}
      public void afterCompletion(int pStatus) {
          mLogger.logDebug("ApplyCommittedSynchronization.afterCompletion");
          TransactionDemarcation td = new TransactionDemarcation();
          try {
              // afterCompletion runs once the outer transaction has ended, so the status update
              // gets a demarcation of its own, which is always ended in finally.
              td.begin(mDeploymentManager.getTransactionManager(), 
                      4);
              // A rolled-back transaction leaves the committed flag and the state untouched.
              if (pStatus == javax.transaction.Status.STATUS_COMMITTED) {
                  // Do not mess with the apply committed flag if already past apply.
                  Status deploymentStatus = mDeployment.getStatusForUpdate(); 
                  if (deploymentStatus.getState() == Status.ACTIVE_APPLY) {
                      setDeploymentCommitted();
                      StatusUtil.update(deploymentStatus, Status.ACTIVE_APPLY_COMMITTED);
                  }
              }
          } catch (Throwable t) {
              if (mLogger.isLoggingDebug()) 
                  mLogger.logDebug(t);
          } finally {
              try {
                  td.end();
              } catch (TransactionDemarcationException tde) {
                  if (mLogger.isLoggingDebug()) 
                      mLogger.logDebug(tde);
              }
          }
      }
  }

    public void setLogger(TraceApplicationLogging pLogger) {
        mLogger = pLogger;
    }
}
