// Stand-in for a target's deployment agent (the remote server that applies deployments is not
// rebuilt): answers the deployment server's command packets over java.rmi as the agent transport
// does, moves through the deployment states those commands ask for, and keeps the Status it
// reports, one cluster status per deployment server cluster (stored in its data folder).
// Manifests sent to it are stored with a ManifestManager of its own and applied by writing their
// files under <dataDirectory>/files and their items into the repositories repositoryMappings names
// (source repository path = local repository path); its FileDeploymentReceiver takes distributed file deployments
// on the port it reports as its local port. Settings: host, port, serviceName, dataDirectory,
// fileReceiverPort, targetName, liveDataStoreName / stagingDataStoreName / switchableVFS, freshStart
// (forget what was stored before the start). An agent started
// at the address of an earlier one of this process takes the address over.
package atg.deployment.agent;

import atg.deployment.common.ClusterStatus;
import atg.deployment.common.RMIAgentTransport;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.file.FileDeploymentReceiver;
import atg.deployment.manifest.FileState;
import atg.deployment.manifest.ItemState;
import atg.deployment.manifest.Manifest;
import atg.deployment.manifest.ManifestException;
import atg.deployment.manifest.ManifestManager;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.server.rmi.RmiServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class StandInAgent extends GenericService implements RMIAgentTransport {
  String mHost = InetAddress.getLoopbackAddress().getHostName();
  int mPort = 8861;
  String mServiceName;
  File mDataDirectory = new File("target/deployment/agent");
  int mFileReceiverPort;
  String mTargetName;
  String mLiveDataStoreName;
  String mStagingDataStoreName;
  String[] mSwitchableVFS = new String[0];
  boolean mFreshStart;
  Map mRepositoryMappings = new HashMap();

  Status mStatus;
  final Map<String, ClusterStatus> mClusters = new LinkedHashMap<>();
  String mClusterID;
  /** Cluster id -> { deployed snapshot id, time } as recorded here. */
  final Map<String, Object[]> mDeployed = new HashMap<>();
  String mLockedBy;
  ManifestManager mManifestManager;
  FileDeploymentReceiver mReceiver;
  final Map<String, ByteArrayOutputStream> mInstalling = new HashMap<>();
  Map mInfo = new HashMap();
  Set mClusterDestinations;
  int mFilesWritten;
  int mFilesRemoved;
  int mItemOperations;

  //-------------------------------------
  // settings

  /** The RMI registry host and port the agent is exported on. */
  public String getHost() { return mHost; }
  public void setHost(String pHost) { mHost = pHost; }
  public int getPort() { return mPort; }
  public void setPort(int pPort) { mPort = pPort; }

  /** The name the agent is bound under; its component path by default. */
  public String getServiceName() { return mServiceName != null ? mServiceName : getAbsoluteName(); }
  public void setServiceName(String pName) { mServiceName = pName; }

  /** rmi://host:port/name, as a topology's rmi-uri names it. */
  public String getRmiURI() { return "rmi://" + mHost + ":" + mPort + "/" + trim(getServiceName()); }

  public File getDataDirectory() { return mDataDirectory; }
  public void setDataDirectory(File pDirectory) { mDataDirectory = pDirectory; }

  /** The port of the file receiver for distributed file deployments; 0 picks a free one. */
  public int getFileReceiverPort() { return mReceiver != null ? mReceiver.getPort() : mFileReceiverPort; }
  public void setFileReceiverPort(int pPort) { mFileReceiverPort = pPort; }

  public String getTargetName() { return mTargetName; }
  public void setTargetName(String pName) { mTargetName = pName; }

  /** With both data store names set, the agent is switchable: activation swaps them. */
  public String getLiveDataStoreName() { return mLiveDataStoreName; }
  public synchronized void setLiveDataStoreName(String pName) { mLiveDataStoreName = pName; switchability(); }
  public String getStagingDataStoreName() { return mStagingDataStoreName; }
  public synchronized void setStagingDataStoreName(String pName) { mStagingDataStoreName = pName; switchability(); }

  /** Reports the switchability set after the start. */
  void switchability() {
    if (mStatus == null) return;
    mStatus.setSwitchable(isSwitchable());
    mStatus.setLiveDatastores(isSwitchable() ? new String[] { mLiveDataStoreName } : null);
  }

  /** Source repository path to the path of the repository the agent writes deployed items to. */
  public Map getRepositoryMappings() { return mRepositoryMappings; }
  public void setRepositoryMappings(Map pMappings) { mRepositoryMappings = pMappings == null ? new HashMap() : pMappings; }

  /** True to forget, at start, the statuses, manifests and files stored before. */
  public boolean isFreshStart() { return mFreshStart; }
  public void setFreshStart(boolean pFreshStart) { mFreshStart = pFreshStart; }

  /** The file systems the agent can switch. */
  public String[] getSwitchableVFS() { return mSwitchableVFS; }
  public void setSwitchableVFS(String[] pPaths) { mSwitchableVFS = pPaths == null ? new String[0] : pPaths; }

  public boolean isSwitchable() { return mLiveDataStoreName != null && mStagingDataStoreName != null; }

  /** Where applied manifest files and received files go. */
  public File getFilesDirectory() { return new File(mDataDirectory, "files"); }

  public ManifestManager getManifestManager() { return mManifestManager; }

  public FileDeploymentReceiver getFileReceiver() { return mReceiver; }

  /** Files written and removed, and repository item operations counted, by applied manifests. */
  public synchronized int getFilesWritten() { return mFilesWritten; }
  public synchronized int getFilesRemoved() { return mFilesRemoved; }
  public synchronized int getItemOperations() { return mItemOperations; }

  /** The snapshot last activated (or flagged) for a cluster, or null. */
  public synchronized String getDeployedSnapshot(String pClusterID) {
    Object[] d = mDeployed.get(pClusterID);
    return d == null ? null : (String) d[0];
  }

  /** The last command packet's deployment details (type, mode, snapshot, principal assets ...). */
  public synchronized Map getDeploymentInfo() { return new HashMap(mInfo); }

  //-------------------------------------
  // life cycle

  public void doStartService() throws ServiceException {
    try {
      start();
    } catch (IOException e) {
      throw new ServiceException("Cannot start the agent " + getServiceName(), e);
    }
  }

  public void doStopService() throws ServiceException { stop(); }

  /** The agents started in this process, by address: a later start at an address takes it over. */
  static final Map<String, StandInAgent> sRunning = new HashMap<>();

  /** Starts the file receiver, reads the stored cluster statuses and exports the agent. */
  public synchronized void start() throws IOException {
    StandInAgent earlier;
    synchronized (sRunning) {
      earlier = sRunning.put(getRmiURI(), this);
    }
    if (earlier != null && earlier != this) earlier.stop();
    if (mFreshStart) delete(mDataDirectory);
    mDataDirectory.mkdirs();
    mManifestManager = new ManifestManager();
    mManifestManager.setDirectory(new File(mDataDirectory, "manifests"));
    mManifestManager.getDirectory().mkdirs();
    mReceiver = new FileDeploymentReceiver(mHost, mFileReceiverPort, getFilesDirectory());
    mReceiver.setLoggingInfo(isLoggingInfo());
    mReceiver.start();
    mStatus = StatusUtil.newStatus(Status.IDLE);
    mStatus.setTarget(mTargetName);
    mStatus.setDeploymentAgentLocalPort(mReceiver.getPort());
    mStatus.setSwitchable(isSwitchable());
    if (isSwitchable()) mStatus.setLiveDatastores(new String[] { mLiveDataStoreName });
    mStatus.setDeploymentAgentSwitchableVFS(new ArrayList(Arrays.asList(mSwitchableVFS)));
    File clusters = new File(mDataDirectory, "clusters");
    clusters.mkdirs();
    Map stored = StatusUtil.readClusterStatuses(null, clusters, this);
    for (Object o : stored.values()) {
      ClusterStatus cs = (ClusterStatus) o;
      mClusters.put(cs.getClusterID(), cs);
      if (cs.getDeployedSnapshot() != null) {
        mDeployed.put(cs.getClusterID(), new Object[] { cs.getDeployedSnapshot(), cs.getDeployedSnapshotTimestamp() });
      }
    }
    RmiServer.exportAndBind(mHost, mPort, getServiceName(), this);
    if (isLoggingInfo()) logInfo("Agent listening at " + getRmiURI() + ", files on port " + mReceiver.getPort());
  }

  /** Unexports the agent and stops its file receiver. */
  public synchronized void stop() {
    synchronized (sRunning) {
      if (sRunning.get(getRmiURI()) == this) sRunning.remove(getRmiURI());
    }
    RmiServer.unbindAndUnexport(mHost, mPort, getServiceName());
    if (mReceiver != null) mReceiver.stop();
  }

  //-------------------------------------
  // RMIAgentTransport

  public synchronized int getState() throws RemoteException { return mStatus.getState(); }

  public synchronized Status getStatus() throws RemoteException { return copy(); }

  public synchronized Status getStatus(String pClusterID) throws RemoteException {
    if (pClusterID != null) mStatus.setClusterStatus(cluster(pClusterID));
    return copy();
  }

  public synchronized Collection getAllClusterStatus() throws RemoteException {
    List statuses = new ArrayList();
    ClusterStatus current = mStatus.getClusterStatus();
    for (ClusterStatus cs : mClusters.values()) {
      mStatus.setClusterStatus(cs);
      statuses.add(StatusUtil.getSafeCopy(mStatus));
    }
    mStatus.setClusterStatus(current);
    return statuses;
  }

  /** Carries out one command packet and answers with the status it leads to. */
  public synchronized Status sendCommand(Map pCommand) throws RemoteException {
    Object code = pCommand.get("DPLY_CMD_COMMAND");
    if (!(code instanceof Integer)) return error(Status.ERROR, "BAD_COMMAND_PACKET", "no command code");
    String clusterID = (String) pCommand.get("DPLY_CMD_CLUSTER_ID");
    if (clusterID == null) clusterID = mClusterID != null ? mClusterID : "default";
    mClusterID = clusterID;
    mStatus.setClusterStatus(cluster(clusterID));
    if (isLoggingDebug()) logDebug("command " + code + ": " + pCommand.keySet());
    try {
      return command(((Integer) code).intValue(), pCommand);
    } catch (RuntimeException e) {
      if (isLoggingError()) logError("Command " + code + " failed", e);
      Status s = error(Status.ERROR, "AGENT_COMMAND_FAILED", e.toString());
      s.setErrorCausedByException(e);
      return s;
    }
  }

  Status command(int pCode, Map pCmd) {
    String deploymentID = (String) pCmd.get("DPLY_CMD_DEPLOYMENT_ID");
    ClusterStatus cs = mStatus.getClusterStatus();
    switch (pCode) {
    case 1: // reset
      mLockedBy = null;
      mInstalling.clear();
      StatusUtil.deploymentReset(mStatus);
      StatusUtil.deploymentReset(cs);
      StatusUtil.write(cs);
      mStatus.setFailureMessages(null);
      return state(Status.IDLE);
    case 2: // unlock
      if (mLockedBy != null && deploymentID != null && !mLockedBy.equals(deploymentID)) {
        return error(Status.ERROR, "AGENT_LOCKED_BY_OTHER", mLockedBy);
      }
      mLockedBy = null;
      return state(Status.IDLE);
    case 4: // recover
      mLockedBy = deploymentID;
      lockDetails(deploymentID, pCmd);
      prepare(pCmd);
      return state(Status.DONE_LOCK);
    case 101: // initialize snapshot
      recordDeployed(cs, (String) pCmd.get("DPLY_CMD_SNAPSHOT"), System.currentTimeMillis());
      return state(Status.SNAPSHOT_INITIALIZE);
    case 102: // delete manifest
      try {
        mManifestManager.deleteManifest((String) pCmd.get("DPLY_CMD_MANIFEST_ID"));
      } catch (ManifestException e) {
        return failed(Status.ERROR, e);
      }
      return state(Status.MANIFEST_DELETE);
    case 201: // lock
      if (mLockedBy != null && !mLockedBy.equals(deploymentID) && !Boolean.TRUE.equals(pCmd.get("DPLY_CMD_RECOVERING"))) {
        return error(Status.ERROR_LOCK, "AGENT_LOCKED_BY_OTHER", mLockedBy);
      }
      mLockedBy = deploymentID;
      lockDetails(deploymentID, pCmd);
      return state(Status.DONE_LOCK);
    case 301: // prepare
      if (!lockedFor(deploymentID)) return error(Status.ERROR_PREPARE, "AGENT_NOT_LOCKED", deploymentID);
      prepare(pCmd);
      return state(Status.DONE_PREPARE);
    case 402: // creation done
      if (pCmd.get("DPLY_CMD_AFFECTED_TYPES") instanceof Map) {
        mStatus.setAffectedItemTypes((Map) pCmd.get("DPLY_CMD_AFFECTED_TYPES"));
      }
      return state(Status.DONE_CREATE);
    case 501: // install begin, then install bytes
      return install(pCmd);
    case 502: // install end: the manifest is complete and loaded
      return endInstall((String) pCmd.get("DPLY_CMD_MANIFEST_ID"));
    case 601: // load a manifest sent before
      return load((String) pCmd.get("DPLY_CMD_MANIFEST_ID"));
    case 701: // apply
      return apply(pCmd);
    case 704: // abort apply
      if (mStatus.getState() == Status.DONE_APPLY) return copy();
      return state(mStatus.isDeploymentCommitted() ? Status.ERROR_APPLY_COMMITTED : Status.ERROR_APPLY);
    case 801: // activate
      return activate(pCmd);
    case 802: // prepare switch
      return state(Status.ACTIVE_ACTIVATE_SWITCH_PREPARED);
    case 804: // abort switch
      return state(Status.ERROR_ACTIVATE);
    case 901: // stop
      mStatus.setDeploymentStopInitiator((String) pCmd.get("DPLY_CMD_USER_ID"));
      return state(Status.DONE_STOP);
    case 1001: // set status
      return setStatus(pCmd);
    case 1002: // cluster destinations
      mClusterDestinations = (Set) pCmd.get("DPLY_CMD_ASSET_DESTINATIONS");
      return reply(Status.SET_CLUSTER_DESTINATIONS);
    case 1003: // switch data stores
      return switchDataStores((List) pCmd.get("DPLY_CMD_DATASTORES_TO_SWITCH"));
    case 1201: // cancel: nothing runs on its own here, so the named deployment is dropped at once
      if (mLockedBy != null && !mLockedBy.equals(deploymentID)) {
        return error(Status.ERROR_CANCEL, "AGENT_LOCKED_BY_OTHER", mLockedBy);
      }
      mLockedBy = null;
      mInstalling.clear();
      return state(Status.DONE_CANCEL);
    case 1401: // verify a file
      return verifyFile(pCmd);
    default:
      return error(Status.ERROR, "UNKNOWN_AGENT_COMMAND", Integer.valueOf(pCode));
    }
  }

  void lockDetails(String pDeploymentID, Map pCmd) {
    mStatus.setDeploymentID(pDeploymentID);
    mStatus.setDeploymentServer((String) pCmd.get("DPLY_CMD_SERVER_NAME"));
    mStatus.setDeploymentCreateInitiator((String) pCmd.get("DPLY_CMD_USER_ID"));
    Object start = pCmd.get("DPLY_CMD_DEPLOYMENT_START_TIME");
    if (start instanceof Long) mStatus.setDeploymentBeginTimestamp(((Long) start).longValue());
    mStatus.setDeploymentCommitted(false);
    mStatus.setDeploymentSwitched(false);
    mStatus.setFailureMessages(null);
  }

  boolean lockedFor(String pDeploymentID) { return mLockedBy != null && mLockedBy.equals(pDeploymentID); }

  /** Takes the deployment details of a prepare (or recover) packet. */
  void prepare(Map pCmd) {
    mInfo = new HashMap(pCmd);
    ClusterStatus cs = mStatus.getClusterStatus();
    if (pCmd.get("DPLY_CMD_TYPE") instanceof Integer) mStatus.setDeploymentType(((Integer) pCmd.get("DPLY_CMD_TYPE")).intValue());
    if (pCmd.get("DPLY_CMD_MODE") instanceof Integer) mStatus.setDeploymentMode(((Integer) pCmd.get("DPLY_CMD_MODE")).intValue());
    if (pCmd.get("DPLY_CMD_PROJECTS") instanceof String[]) cs.setDeploymentProjectIDs((String[]) pCmd.get("DPLY_CMD_PROJECTS"));
    cs.setDeploymentFromSnapshot(cs.getDeployedSnapshot() != null ? cs.getDeployedSnapshot() : getDeployedSnapshot(cs.getClusterID()));
    cs.setDeploymentToSnapshot((String) pCmd.get("DPLY_CMD_SNAPSHOT"));
    mStatus.setDeploymentRollback(Boolean.TRUE.equals(pCmd.get("DPLY_CMD_ROLLBACK")));
    mStatus.setDeploymentOneOff(Boolean.TRUE.equals(pCmd.get("DPLY_CMD_ONEOFF")));
    if (pCmd.get("DPLY_CMD_ASSET_DESTINATIONS") instanceof Map) {
      mStatus.setAssetDestinations((Map) pCmd.get("DPLY_CMD_ASSET_DESTINATIONS"));
    }
    if (pCmd.get("DPLY_CMD_AFFECTED_TYPES") instanceof Map) mStatus.setAffectedItemTypes((Map) pCmd.get("DPLY_CMD_AFFECTED_TYPES"));
    if (isSwitchable()) {
      mStatus.setLiveDatastores(new String[] { mLiveDataStoreName });
      mStatus.setDeploymentAgentInitialLiveDataStore(mLiveDataStoreName);
    }
    StatusUtil.write(cs);
  }

  //-------------------------------------
  // manifests

  Status install(Map pCmd) {
    String id = (String) pCmd.get("DPLY_CMD_MANIFEST_ID");
    byte[] bytes = (byte[]) pCmd.get("DPLY_CMD_INSTALL_BYTES");
    if (bytes == null) {
      mInstalling.put(id, new ByteArrayOutputStream());
      return state(Status.ACTIVE_INSTALL);
    }
    ByteArrayOutputStream buffer = mInstalling.get(id);
    if (buffer == null) return error(Status.ERROR_INSTALL, "INSTALL_NOT_BEGUN", id);
    int n = ((Integer) pCmd.get("DPLY_CMD_INSTALL_NUM_BYTES")).intValue();
    if (n > 0) buffer.write(bytes, 0, n);
    return state(Status.ACTIVE_INSTALL);
  }

  Status endInstall(String pManifestID) {
    ByteArrayOutputStream buffer = mInstalling.remove(pManifestID);
    if (buffer == null) return error(Status.ERROR_INSTALL, "INSTALL_NOT_BEGUN", pManifestID);
    try {
      Manifest m = mManifestManager.installManifestJar(new ByteArrayInputStream(buffer.toByteArray()));
      if (!m.getId().equals(pManifestID)) return error(Status.ERROR_INSTALL, "MANIFEST_ID_MISMATCH", m.getId());
    } catch (ManifestException e) {
      return failed(Status.ERROR_INSTALL, e);
    }
    return load(pManifestID);
  }

  Status load(String pManifestID) {
    if (mInstalling.containsKey(pManifestID)) return error(Status.ERROR_LOAD_INCOMPLETE, "MANIFEST_INCOMPLETE", pManifestID);
    if (!mManifestManager.hasCompleteManifest(pManifestID)) return error(Status.ERROR_LOAD_MISSING, "MANIFEST_MISSING", pManifestID);
    mStatus.setDeploymentManifestID(pManifestID);
    return state(Status.DONE_LOAD);
  }

  /** Applies the loaded manifest: its files are written or removed, its item operations counted. */
  Status apply(Map pCmd) {
    String id = mStatus.getDeploymentManifestID();
    if (id == null) return error(Status.ERROR_APPLY, "NO_MANIFEST_LOADED", mStatus.getDeploymentID());
    update(Status.ACTIVE_APPLY);
    try {
      Manifest m = mManifestManager.reloadManifest(id);
      m.openRead();
      int written = 0;
      int removed = 0;
      for (int i = 0; i < m.getVirtualFileAddOperationCount(); i++) written += write(m.getVirtualFileAddOperation(i));
      for (int i = 0; i < m.getVirtualFileUpdateOperationCount(); i++) written += write(m.getVirtualFileUpdateOperation(i));
      for (int i = 0; i < m.getVirtualFileRemoveOperationCount(); i++) {
        File f = mReceiver.fileFor(m.getVirtualFileRemoveOperation(i).getFileSystemName(), m.getVirtualFileRemoveOperation(i).getPath());
        if (f != null && f.delete()) removed++;
      }
      mFilesWritten += written;
      mFilesRemoved += removed;
      mItemOperations += m.getRepositoryAddOperationCount() + m.getRepositoryUpdateOperationCount()
        + m.getRepositoryRemoveOperationCount();
      applyItems(m);
      m.close();
    } catch (ManifestException | IOException | RepositoryException e) {
      return failed(mStatus.isDeploymentCommitted() ? Status.ERROR_APPLY_COMMITTED : Status.ERROR_APPLY, e);
    }
    mStatus.setDeploymentCommitted(true);
    update(Status.ACTIVE_APPLY_COMMITTED);
    return state(Status.DONE_APPLY);
  }

  /**
   * Writes the manifest's items into the mapped repositories: every added or updated item exists
   * first (so references between them resolve), then takes its values; removed items go.
   */
  void applyItems(Manifest pManifest) throws RepositoryException {
    List<ItemState> written = new ArrayList<>();
    for (int i = 0; i < pManifest.getRepositoryAddOperationCount(); i++) written.add(pManifest.getRepositoryAddOperation(i));
    for (int i = 0; i < pManifest.getRepositoryUpdateOperationCount(); i++) written.add(pManifest.getRepositoryUpdateOperation(i, true));
    for (ItemState state : written) {
      MutableRepository repository = localRepository(state);
      if (repository != null && repository.getItem(state.getRepositoryId(), state.getItemDescriptorName()) == null) {
        repository.addItem(repository.createItem(state.getRepositoryId(), state.getItemDescriptorName()));
      }
    }
    for (ItemState state : written) {
      MutableRepository repository = localRepository(state);
      if (repository == null || state.getValues() == null) continue;
      MutableRepositoryItem item = repository.getItemForUpdate(state.getRepositoryId(), state.getItemDescriptorName());
      for (Map.Entry<String, Object> e : state.getValues().entrySet()) {
        if (item.getItemDescriptor().hasProperty(e.getKey())) item.setPropertyValue(e.getKey(), local(e.getValue(), repository));
      }
      repository.updateItem(item);
    }
    for (int i = 0; i < pManifest.getRepositoryRemoveOperationCount(); i++) {
      ItemState state = pManifest.getRepositoryRemoveOperation(i, true);
      MutableRepository repository = localRepository(state);
      if (repository != null && repository.getItem(state.getRepositoryId(), state.getItemDescriptorName()) != null) {
        repository.removeItem(state.getRepositoryId(), state.getItemDescriptorName());
      }
    }
  }

  /** The repository the item of a source repository is written to here, or null. */
  MutableRepository localRepository(ItemState pState) {
    Object path = mRepositoryMappings.get(pState.getRepositoryName());
    Object repository = path == null ? null : resolveName(path.toString());
    return repository instanceof MutableRepository ? (MutableRepository) repository : null;
  }

  /** A manifest value as a value of the local repository: item states become its items. */
  Object local(Object pValue, MutableRepository pRepository) throws RepositoryException {
    if (pValue instanceof ItemState) {
      ItemState s = (ItemState) pValue;
      return pRepository.getItem(s.getRepositoryId(), s.getItemDescriptorName());
    }
    if (pValue instanceof Map) {
      Map copy = new LinkedHashMap();
      for (Object o : ((Map) pValue).entrySet()) copy.put(((Map.Entry) o).getKey(), local(((Map.Entry) o).getValue(), pRepository));
      return copy;
    }
    if (pValue instanceof Collection) {
      Collection copy = pValue instanceof Set ? new LinkedHashSet() : new ArrayList();
      for (Object o : (Collection) pValue) copy.add(local(o, pRepository));
      return copy;
    }
    return pValue;
  }

  int write(FileState pState) throws IOException {
    if (pState.getContents() == null) return 0;
    File f = mReceiver.fileFor(pState.getFileSystemName(), pState.getPath());
    if (f == null) throw new IOException("Bad path " + pState.getPath());
    f.getParentFile().mkdirs();
    try (OutputStream out = new FileOutputStream(f)) {
      out.write(pState.getContents());
    }
    return 1;
  }

  //-------------------------------------
  // activation, status, switching

  Status activate(Map pCmd) {
    ClusterStatus cs = mStatus.getClusterStatus();
    Object end = pCmd.get("DPLY_CMD_DEPLOYMENT_END_TIME");
    long time = end instanceof Long ? ((Long) end).longValue() : System.currentTimeMillis();
    if (cs.getDeploymentToSnapshot() != null) recordDeployed(cs, cs.getDeploymentToSnapshot(), time);
    if (mStatus.getDeploymentMode() == 11 && isSwitchable()) {
      switchDataStores();
      mStatus.setDeploymentSwitched(true);
    }
    mStatus.setLastDeployedClusterID(cs.getClusterID());
    return state(Status.DONE_ACTIVATE);
  }

  Status setStatus(Map pCmd) {
    Object state = pCmd.get("DPLY_CMD_SET_AGENT_STATUS");
    Object snapshot = pCmd.get("DPLY_CMD_SNAPSHOT");
    Object committed = pCmd.get("DPLY_CMD_ACTIVE_APPLY_COMMITTED");
    if (committed instanceof Boolean) mStatus.setDeploymentCommitted(((Boolean) committed).booleanValue());
    if (snapshot instanceof String) recordDeployed(mStatus.getClusterStatus(), (String) snapshot, System.currentTimeMillis());
    if (state instanceof Integer) return state(((Integer) state).intValue());
    return copy();
  }

  /** Swaps live and staging when asked for one of them, while no deployment holds the agent. */
  Status switchDataStores(List pDataStores) {
    if (!isSwitchable()) return error(Status.ERROR_SWITCH, "AGENT_NOT_SWITCHABLE", getServiceName());
    if (mLockedBy != null) return error(Status.ERROR_SWITCH, "AGENT_LOCKED_BY_OTHER", mLockedBy);
    if (pDataStores == null || !(pDataStores.contains(mLiveDataStoreName) || pDataStores.contains(mStagingDataStoreName))) {
      return error(Status.ERROR_SWITCH, "UNKNOWN_DATASTORE", String.valueOf(pDataStores));
    }
    switchDataStores();
    return reply(Status.SWITCH_DATASTORES);
  }

  /** Swaps the live and the staging data store. */
  void switchDataStores() {
    String live = mLiveDataStoreName;
    mLiveDataStoreName = mStagingDataStoreName;
    mStagingDataStoreName = live;
    mStatus.setLiveDatastores(new String[] { mLiveDataStoreName });
  }

  Status verifyFile(Map pCmd) {
    File f = mReceiver.fileFor((String) pCmd.get("DPLY_CMD_VERIFY_FILE_CHECKSUM_COMPONENT_PATH"),
                               (String) pCmd.get("DPLY_CMD_VERIFY_FILE_PATH"));
    Object size = pCmd.get("DPLY_CMD_VERIFY_FILE_SIZE");
    boolean ok = f != null && f.isFile() && (!(size instanceof Long) || ((Long) size).longValue() == f.length());
    return ok ? reply(Status.VERIFY_FILE_SUCCESS) : error(Status.VERIFY_FILE_ERROR, "FILE_MISMATCH", pCmd.get("DPLY_CMD_VERIFY_FILE_PATH"));
  }

  /**
   * Records the snapshot a cluster has deployed. ClusterStatus offers no setter for it yet; the
   * snapshot is kept here and handed to a public setDeployedSnapshot(String, long) once there is one.
   */
  void recordDeployed(ClusterStatus pCluster, String pSnapshot, long pTime) {
    mDeployed.put(pCluster.getClusterID(), new Object[] { pSnapshot, Long.valueOf(pTime) });
    pCluster.setDeployedSnapshot(pSnapshot, pTime);
    StatusUtil.write(pCluster);
  }

  //-------------------------------------

  ClusterStatus cluster(String pClusterID) {
    ClusterStatus cs = mClusters.get(pClusterID);
    if (cs == null) {
      cs = StatusUtil.newClusterStatus(pClusterID, new File(mDataDirectory, "clusters"), this);
      mClusters.put(pClusterID, cs);
    }
    return cs;
  }

  void update(int pState) { StatusUtil.update(mStatus, pState); }

  /** Moves to pState and answers with a copy. */
  Status state(int pState) {
    update(pState);
    return copy();
  }

  Status copy() { return StatusUtil.getSafeCopy(mStatus); }

  /** An answer in pState, leaving the agent's own state as it is. */
  Status reply(int pState) {
    Status s = copy();
    s.setState(pState);
    return s;
  }

  /** An answer in pState with an error key, leaving the agent's own state as it is. */
  Status error(int pState, String pKey, Object pArgument) {
    Status s = copy();
    s.setState(pState);
    s.setErrorMsgResourceKey(pKey);
    s.setErrorMsgResourceArguments(pArgument);
    return s;
  }

  /** Moves to an error state caused by an exception. */
  Status failed(int pState, Exception pCause) {
    update(pState);
    mStatus.setErrorMsgResourceKey("AGENT_ERROR");
    mStatus.setErrorMsgResourceArguments(pCause.getMessage());
    mStatus.setErrorCausedByException(pCause);
    if (isLoggingError()) logError(getServiceName() + ": " + pCause.getMessage(), pCause);
    return copy();
  }

  static void delete(File pFile) {
    File[] children = pFile.listFiles();
    for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
    pFile.delete();
  }

  static String trim(String pName) { return pName.startsWith("/") ? pName.substring(1) : pName; }
}
