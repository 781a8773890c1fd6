// Stand-in for the host's version manager: the versioned repositories and file systems it manages,
// their assets and asset versions, the branches (a main one), workspaces and snapshots, the
// check-in lock and version events. Branches, workspaces and snapshots are also written as items
// of its repository (types branch, workspace, snapshot) when one is set. A change made inside a JTA
// transaction is undone when that transaction rolls back (the containers' rows roll back with it).
// At start it reads back the stored lines (new ids go on from theirs) and, from each started
// container's version rows, the assets, their versions, heads, working versions and locks.
package atg.versionmanager;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionBatchEvent;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.service.lockmanager.TimeExceededException;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class VersionManager extends GenericService {
  VersionRepository[] mVersionedRepositories = new VersionRepository[0];
  RepositoryVirtualFileSystem[] mVersionedVirtualFileSystems = new RepositoryVirtualFileSystem[0];
  MutableRepository mRepository;
  TransactionManager mTransactionManager;
  String mMainBranchName = "main";
  long mCheckinLockTimeout = 60000;

  Branch mMainBranch;
  final Map<String, DevelopmentLine> mLines = new LinkedHashMap<>();
  final Map<String, Asset> mAssets = new LinkedHashMap<>();
  final List<VersionListener> mListeners = new CopyOnWriteArrayList<>();
  int mLastId;
  final Object mCheckinLock = new Object();
  Thread mCheckinLockOwner;
  int mCheckinLockCount;
  /**
   * Branches, heads, working versions and locks live only in this stub's memory, so a rolled-back
   * transaction undoes them through these lists, and a change made with no active transaction is
   * never undone; the host keeps that state in repository tables that roll back with the
   * transaction.
   */
  final Map<Transaction, Deque<Runnable>> mUndo = new ConcurrentHashMap<>();

  public VersionRepository[] getVersionedRepositories() { return mVersionedRepositories; }
  public void setVersionedRepositories(VersionRepository[] pRepositories) { mVersionedRepositories = pRepositories; }
  public RepositoryVirtualFileSystem[] getVersionedVirtualFileSystems() { return mVersionedVirtualFileSystems; }
  public void setVersionedVirtualFileSystems(RepositoryVirtualFileSystem[] pSystems) { mVersionedVirtualFileSystems = pSystems; }
  /** The repository the branches, workspaces and snapshots are written to. */
  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pManager) { mTransactionManager = pManager; }
  public String getMainBranchName() { return mMainBranchName; }
  public void setMainBranchName(String pName) { mMainBranchName = pName; }
  public long getCheckinLockTimeout() { return mCheckinLockTimeout; }
  public void setCheckinLockTimeout(long pMillis) { mCheckinLockTimeout = pMillis; }

  public String getName() { return super.getName() != null ? super.getName() : "VersionManagerService"; }

  public void doStartService() {
    List<DevelopmentLine> made = new ArrayList<>(mLines.values());
    restoreLines();
    Branch main = getMainBranch();
    for (DevelopmentLine line : made) record(line);
    for (VersionRepository repository : mVersionedRepositories) if (repository.isRunning()) restoreAssets(repository);
    if (isLoggingDebug()) logDebug("Main branch " + main + ", repositories " + getVersionedRepositoriesOnlySet());
  }

  public VersionManagerURI getURI() { return VersionManagerURI.getManagerURI(getName()); }

  //--- containers

  /** The versioned repositories, without the file systems. */
  public Set getVersionedRepositoriesOnlySet() { return new LinkedHashSet<>(Arrays.asList(mVersionedRepositories)); }

  /** Every versioned repository (those behind the file systems included). */
  public Set getVersionedRepositoriesSet() { return getVersionedRepositoriesOnlySet(); }

  public Set getVersionedVirtualFileSystemsSet() { return new LinkedHashSet<>(Arrays.asList(mVersionedVirtualFileSystems)); }

  /** True when pContainer is the repository behind a versioned file system. */
  public boolean isVVFSRepository(RepositoryVersionContainer pContainer) { return getVirtualFileSystemOf(pContainer) != null; }

  public RepositoryVirtualFileSystem getVirtualFileSystemOf(RepositoryVersionContainer pContainer) {
    for (RepositoryVirtualFileSystem vfs : mVersionedVirtualFileSystems) if (vfs.getRepository() == pContainer) return vfs;
    return null;
  }

  /** The versioned container with that name (its name in this manager, component name or path). */
  public RepositoryVersionContainer getVersionContainer(String pName) {
    for (VersionRepository repository : mVersionedRepositories)
      if (containerName(repository).equals(pName) || pName.equals(repository.getAbsoluteName())) return repository;
    return null;
  }

  /** The name this manager gives the repository at that component path; null when it is not versioned here. */
  public String getRepositoryNameInVersionManager(String pAbsoluteName) {
    for (VersionRepository repository : mVersionedRepositories)
      if (pAbsoluteName != null && (pAbsoluteName.equals(repository.getAbsoluteName()) || pAbsoluteName.equals(containerName(repository))))
        return containerName(repository);
    return null;
  }

  static String containerName(RepositoryVersionContainer pContainer) {
    return pContainer instanceof GenericService && ((GenericService) pContainer).getName() != null
           ? ((GenericService) pContainer).getName() : ((Repository) pContainer).getRepositoryName();
  }

  public VirtualFileSystem getVirtualFileSystem(String pName) {
    for (RepositoryVirtualFileSystem vfs : mVersionedVirtualFileSystems)
      if (pName.equals(vfs.getName()) || pName.equals(vfs.getAbsoluteName()) || pName.equals(vfs.getVFSName())) return vfs;
    return null;
  }

  /** The name this manager gives the versioned file system of that name or path; null when none. */
  public String getVFSNameInVersionManager(String pName) {
    VirtualFileSystem vfs = pName == null ? null : getVirtualFileSystem(pName);
    return vfs == null ? null : ((RepositoryVirtualFileSystem) vfs).getName();
  }

  //--- development lines

  public synchronized Branch getMainBranch() {
    if (mMainBranch == null) {
      mMainBranch = new Branch(this, nextId("br"), mMainBranchName, null);
      mLines.put(mMainBranch.mID, mMainBranch);
      record(mMainBranch);
    }
    return mMainBranch;
  }

  /** A new branch starting from the heads of pParent (the main branch when null). */
  public Branch createBranch(String pName, Branch pParent) throws VersionException {
    synchronized (this) {
      if (getBranchByName(pName) != null) throw new VersionException("A branch named " + pName + " exists");
      Branch branch = new Branch(this, nextId("br"), pName, pParent == null ? getMainBranch() : pParent);
      added(branch);
      return branch;
    }
  }

  public synchronized Branch getBranchByName(String pName) {
    for (DevelopmentLine line : mLines.values()) if (line instanceof Branch && line.mName.equals(pName)) return (Branch) line;
    return null;
  }

  /** The branch, workspace or snapshot with that id, or null. */
  public synchronized DevelopmentLine getDevelopmentLineByID(String pID) { getMainBranch(); return mLines.get(pID); }

  /** The development line a URI names, or null. */
  public DevelopmentLine getDevelopmentLine(VersionManagerURI pURI) {
    return pURI == null || pURI.isAsset() ? null : getDevelopmentLineByID(pURI.getRepositoryID());
  }

  public Workspace createWorkspace(String pName) throws VersionException { return createWorkspace(pName, null); }

  /** A new, empty, editable workspace on pBranch (the main branch when null). */
  public Workspace createWorkspace(String pName, Branch pBranch) throws VersionException {
    if (pName == null || pName.length() == 0) throw new VersionException("A workspace needs a name");
    synchronized (this) {
      if (getWorkspaceByName(pName) != null) throw new VersionException("A workspace named " + pName + " exists");
      Workspace ws = new Workspace(this, nextId("ws"), pName, pBranch == null ? getMainBranch() : pBranch);
      added(ws);
      return ws;
    }
  }

  public synchronized Workspace getWorkspaceByName(String pName) throws VersionException {
    if (pName == null) return null;
    for (DevelopmentLine line : mLines.values()) if (line instanceof Workspace && line.mName.equals(pName)) return (Workspace) line;
    return null;
  }

  public synchronized Workspace getWorkspaceById(String pID) throws VersionException {
    DevelopmentLine line = pID == null ? null : mLines.get(pID);
    return line instanceof Workspace ? (Workspace) line : null;
  }

  public Workspace getWorkspaceByID(String pID) throws VersionException { return getWorkspaceById(pID); }

  public synchronized List<Workspace> getWorkspaces() {
    List<Workspace> list = new ArrayList<>();
    for (DevelopmentLine line : mLines.values()) if (line instanceof Workspace) list.add((Workspace) line);
    return list;
  }

  /** The workspaces checked in after pTime. */
  public Set getWorkspacesCheckedInSince(long pTime) throws VersionException {
    Set<Workspace> found = new LinkedHashSet<>();
    for (Workspace ws : getWorkspaces()) if (ws.mCheckedIn && ws.mCheckInTime > pTime) found.add(ws);
    return found;
  }

  public Snapshot createSnapshot(String pName) throws VersionException { return createSnapshot(pName, getMainBranch()); }

  /** A snapshot of the current heads of pBranch. */
  public Snapshot createSnapshot(String pName, Branch pBranch) throws VersionException {
    if (pBranch == null) throw new VersionException("No branch to take snapshot " + pName + " of");
    synchronized (this) {
      Snapshot snapshot = new Snapshot(this, nextId("ss"), pName, pBranch);
      added(snapshot);
      return snapshot;
    }
  }

  public synchronized Snapshot getSnapshotByID(String pID) throws VersionException {
    DevelopmentLine line = pID == null ? null : mLines.get(pID);
    return line instanceof Snapshot ? (Snapshot) line : null;
  }

  /** The newest snapshot with that name, or null. */
  public synchronized Snapshot getSnapshotByName(String pName) throws VersionException {
    Snapshot found = null;
    for (DevelopmentLine line : mLines.values()) if (line instanceof Snapshot && line.mName.equals(pName)) found = (Snapshot) line;
    return found;
  }

  public void removeSnapshot(Snapshot pSnapshot) throws VersionException {
    if (pSnapshot == null) throw new VersionException("No snapshot to remove");
    synchronized (this) {
      if (mLines.remove(pSnapshot.mID) == null) throw new VersionException("Unknown snapshot " + pSnapshot);
      undoOnRollback(() -> mLines.put(pSnapshot.mID, pSnapshot));
    }
    forget(pSnapshot);
  }

  synchronized String nextId(String pPrefix) { return pPrefix + (++mLastId); }

  void added(DevelopmentLine pLine) {
    mLines.put(pLine.mID, pLine);
    record(pLine);
    undoOnRollback(() -> mLines.remove(pLine.mID));
  }

  //--- assets

  public VersionManagerURI getAssetURI(Asset pAsset) {
    String name = containerName(pAsset.mContainer);
    return isVVFSRepository(pAsset.mContainer)
           ? VersionManagerURI.getRVFSURI(getName(), name, pAsset.mItemDescriptorName, pAsset.mItemId, null)
           : VersionManagerURI.getURI(getName(), name, pAsset.mItemDescriptorName, pAsset.mItemId, null);
  }

  static String key(RepositoryVersionContainer pContainer, String pType, String pId) {
    return containerName(pContainer) + "/" + pType + "/" + pId;
  }

  /** The asset a URI names (a file system file is looked up by path on the main branch), or null. */
  public Asset getAsset(VersionManagerURI pURI) {
    if (pURI == null || !pURI.isAsset()) return null;
    if (pURI.getType() == VersionManagerURI.TYPE_VFS_FILE) {
      VirtualFileSystem vfs = pURI.getVirtualFileSystem(this);
      if (vfs == null) return null;
      WorkingContext.pushDevelopmentLine(getMainBranch());
      try {
        VirtualFile file = vfs.getFile(pURI.getRepositoryID());
        return file instanceof RepositoryVirtualFile ? getAsset(((RepositoryVirtualFile) file).getRepositoryItem()) : null;
      } finally {
        WorkingContext.popDevelopmentLine();
      }
    }
    RepositoryVersionContainer container = getVersionContainer(pURI.getContainerName());
    if (container == null) return null;
    return findAsset(container, pURI.getItemDescriptorName(), pURI.getRepositoryID());
  }

  /** The asset of a versioned repository's item, or null. */
  public Asset getAsset(RepositoryItem pItem) {
    if (pItem == null) return null;
    Repository repository = VersionUtils.unwrapSecuredRepository(pItem.getRepository());
    if (!(repository instanceof RepositoryVersionContainer)) return null;
    try {
      return findAsset((RepositoryVersionContainer) repository, pItem.getItemDescriptor().getItemDescriptorName(),
                       pItem.getRepositoryId());
    } catch (RepositoryException e) {
      return null;
    }
  }

  /** The assets of a container. */
  public synchronized List getAssets(RepositoryVersionContainer pContainer) {
    List<Asset> assets = new ArrayList<>();
    for (Asset asset : mAssets.values()) if (asset.mContainer == pContainer) assets.add(asset);
    return assets;
  }

  public synchronized Asset findAsset(RepositoryVersionContainer pContainer, String pType, String pId) {
    return mAssets.get(key(pContainer, pType, pId));
  }

  /** The version a URI names; for a versionless one, the version of the current line (else the main branch head). */
  public AssetVersion getAssetVersion(VersionManagerURI pURI) throws VersionException {
    Asset asset = getAsset(pURI);
    if (asset == null) throw new VersionException("No asset " + pURI);
    if (pURI.getVersion() != null) return asset.getVersion(pURI.getVersion());
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    return asset.getVersion(line != null ? line : getMainBranch());
  }

  /** The version of an asset a development line (given by its URI) shows. */
  public AssetVersion getAssetVersion(VersionManagerURI pAssetURI, VersionManagerURI pLineURI) throws VersionException {
    Asset asset = getAsset(pAssetURI);
    if (asset == null) throw new VersionException("No asset " + pAssetURI);
    DevelopmentLine line = getDevelopmentLine(pLineURI);
    if (line == null) throw new VersionException("No development line " + pLineURI);
    return line.getAssetVersion(asset);
  }

  /** Registers an asset created in a workspace; its container stores the data of the returned version. */
  public WorkingVersion addAsset(RepositoryVersionContainer pContainer, String pType, String pId, Workspace pWorkspace)
      throws VersionException {
    WorkingVersion wv;
    synchronized (this) {
      pWorkspace.checkWritable();
      String key = key(pContainer, pType, pId);
      Asset asset = mAssets.get(key);
      if (asset == null) {
        mAssets.put(key, asset = new Asset(this, pContainer, pType, pId));
        undoOnRollback(() -> mAssets.remove(key));
      }
      AssetVersion head = pWorkspace.mBranch.mHeads.get(asset);
      if (pWorkspace.mWorkingVersions.containsKey(asset) || (head != null && !head.isDeleted()))
        throw new VersionException("Asset " + asset.getURI() + " exists in " + pWorkspace.getName());
      wv = new WorkingVersion(asset, ++asset.mLastVersion, pWorkspace, head);
      pWorkspace.mWorkingVersions.put(asset, wv);
      Asset added = asset;
      undoOnRollback(() -> pWorkspace.mWorkingVersions.remove(added));
    }
    fire(VersionEvent.CHECKED_OUT, wv);
    return wv;
  }

  WorkingVersion checkOut(Workspace pWorkspace, Asset pAsset, AssetVersion pFrom) throws VersionException, RepositoryException {
    WorkingVersion wv;
    synchronized (this) {
      pWorkspace.checkWritable();
      wv = pWorkspace.mWorkingVersions.get(pAsset);
      if (wv != null && pFrom == null) return wv;
      if (wv != null) revert(pWorkspace, wv);
      AssetVersion head = pWorkspace.mBranch.mHeads.get(pAsset);
      AssetVersion source = pFrom != null ? pFrom : head;
      if (source == null) throw new VersionException("Asset " + pAsset.getURI() + " has no version on " + pWorkspace.mBranch.getName());
      wv = new WorkingVersion(pAsset, ++pAsset.mLastVersion, pWorkspace, head);
      wv.mDeleted = source.isDeleted();
      pAsset.mContainer.createVersion(source, wv);
      pWorkspace.mWorkingVersions.put(pAsset, wv);
      undoOnRollback(() -> pWorkspace.mWorkingVersions.remove(pAsset));
    }
    fire(VersionEvent.CHECKED_OUT, wv);
    return wv;
  }

  void revert(Workspace pWorkspace, WorkingVersion pVersion) throws VersionException {
    synchronized (this) {
      if (pWorkspace.mCheckedIn) throw new VersionException("Workspace " + pWorkspace.getName() + " is checked in");
      if (pWorkspace.mWorkingVersions.get(pVersion.mAsset) != pVersion) throw new VersionException(pVersion + " is not in " + pWorkspace.getName());
      try {
        pVersion.mAsset.mContainer.removeVersion(pVersion);
      } catch (RepositoryException e) {
        throw new VersionException("Cannot revert " + pVersion, e);
      }
      pWorkspace.mWorkingVersions.remove(pVersion.mAsset);
      Asset asset = pVersion.mAsset;
      String key = key(asset.mContainer, asset.mItemDescriptorName, asset.mItemId);
      if (asset.mVersions.isEmpty() && !hasWorkingVersion(asset)) mAssets.remove(key);
      undoOnRollback(() -> {
        pWorkspace.mWorkingVersions.put(asset, pVersion);
        mAssets.put(key, asset);
      });
    }
    fire(VersionEvent.REVERTED, pVersion);
  }

  boolean hasWorkingVersion(Asset pAsset) {
    for (DevelopmentLine line : mLines.values())
      if (line instanceof Workspace && ((Workspace) line).mWorkingVersions.containsKey(pAsset)) return true;
    return false;
  }

  /**
   * Brings the out-of-date working versions up to their branch heads. One the workspace left as it
   * was takes the head's data (as a new working version); the others keep the workspace's data. The
   * batch listeners of each item type hear of the versions merged from the heads (a merge event).
   */
  void update(Workspace pWorkspace) throws VersionException {
    Map<VersionItemDescriptor, Map<GSAId, GSAId>> merged = new LinkedHashMap<>();
    synchronized (this) {
      pWorkspace.checkWritable();
      Map<Asset, WorkingVersion> before = new LinkedHashMap<>(pWorkspace.mWorkingVersions);
      undoOnRollback(() -> pWorkspace.mWorkingVersions.putAll(before));
      for (Object o : pWorkspace.getOutOfDateWorkingVersions()) {
        WorkingVersion old = (WorkingVersion) o;
        Asset asset = old.mAsset;
        AssetVersion head = pWorkspace.mBranch.mHeads.get(asset);
        try {
          boolean take = head != null && !head.isDeleted() && !old.mDeleted && old.mParentVersion != null
                         && asset.mContainer.hasSameData(old, old.mParentVersion);
          WorkingVersion wv = new WorkingVersion(asset, take ? ++asset.mLastVersion : old.mVersion, pWorkspace, head);
          wv.mDeleted = old.mDeleted;
          pWorkspace.mWorkingVersions.put(asset, wv);
          if (!take) {
            asset.mContainer.updateVersion(wv);
            continue;
          }
          asset.mContainer.removeVersion(old);
          asset.mContainer.createVersion(head, wv);
          RepositoryItemDescriptor desc = asset.mContainer.getItemDescriptor(asset.mItemDescriptorName);
          if (desc instanceof VersionItemDescriptor)
            merged.computeIfAbsent((VersionItemDescriptor) desc, d -> new LinkedHashMap<>())
                  .put(new GSAId((GSAItemDescriptor) desc, asset.mItemId + ":" + head.mVersion),
                       new GSAId((GSAItemDescriptor) desc, asset.mItemId + ":" + wv.mVersion));
        } catch (RepositoryException e) {
          throw new VersionException(e);
        }
      }
    }
    for (Map.Entry<VersionItemDescriptor, Map<GSAId, GSAId>> entry : merged.entrySet())
      entry.getKey().fireVersionBatchEvent(new VersionBatchEvent(entry.getKey(), VersionBatchEvent.MERGE, pWorkspace.mBranch,
                                                                 pWorkspace, entry.getValue(), null));
  }

  synchronized boolean lockAll(Workspace pWorkspace) throws VersionException {
    if (pWorkspace.mCheckedIn) throw new VersionException("Workspace " + pWorkspace.getName() + " is checked in");
    if (!pWorkspace.getAssetsLockedByOthers().isEmpty()) return false;
    undoLocks(pWorkspace);
    for (Asset asset : pWorkspace.mWorkingVersions.keySet()) {
      asset.mLockingWorkspace = pWorkspace;
      pWorkspace.mLockedAssets.add(asset);
    }
    pWorkspace.mLocked = true;
    record(pWorkspace);
    return true;
  }

  synchronized void unlockAll(Workspace pWorkspace) {
    undoLocks(pWorkspace);
    for (Asset asset : pWorkspace.mLockedAssets) if (asset.mLockingWorkspace == pWorkspace) asset.mLockingWorkspace = null;
    pWorkspace.mLockedAssets.clear();
    pWorkspace.mLocked = false;
    record(pWorkspace);
  }

  /** On rollback, gives the workspace back the locks (and locked flag) it holds now. */
  void undoLocks(Workspace pWorkspace) {
    Map<Asset, Workspace> locks = new HashMap<>();
    for (Asset asset : pWorkspace.mLockedAssets) locks.put(asset, asset.mLockingWorkspace);
    for (Asset asset : pWorkspace.mWorkingVersions.keySet()) locks.put(asset, asset.mLockingWorkspace);
    boolean locked = pWorkspace.mLocked;
    Set<Asset> lockedAssets = new LinkedHashSet<>(pWorkspace.mLockedAssets);
    undoOnRollback(() -> {
      for (Map.Entry<Asset, Workspace> entry : locks.entrySet()) entry.getKey().mLockingWorkspace = entry.getValue();
      pWorkspace.mLockedAssets.clear();
      pWorkspace.mLockedAssets.addAll(lockedAssets);
      pWorkspace.mLocked = locked;
    });
  }

  void checkIn(Workspace pWorkspace, String pUser, String pComment) throws VersionException {
    List<AssetVersion> delivered = new ArrayList<>();
    holdCheckinLock();
    try {
      synchronized (this) {
        if (pWorkspace.mCheckedIn) throw new VersionException("Workspace " + pWorkspace.getName() + " is already checked in");
        Set locked = pWorkspace.getAssetsLockedByOthers();
        if (!locked.isEmpty()) throw new VersionException("Assets of " + pWorkspace.getName() + " are locked by other workspaces: " + locked);
        if (!pWorkspace.isUpToDate())
          throw new VersionException("Workspace " + pWorkspace.getName() + " is out of date: " + pWorkspace.getOutOfDateWorkingVersions());
        long now = System.currentTimeMillis();
        Branch branch = pWorkspace.mBranch;
        Map<Asset, AssetVersion> heads = new HashMap<>(branch.mHeads);
        Map<Asset, WorkingVersion> working = new LinkedHashMap<>(pWorkspace.mWorkingVersions);
        boolean editable = pWorkspace.mEditable;
        undoOnRollback(() -> {
          branch.mHeads.clear();
          branch.mHeads.putAll(heads);
          for (AssetVersion version : delivered) version.mAsset.mVersions.remove(version);
          pWorkspace.mAssetsChanged.removeAll(delivered);
          pWorkspace.mWorkingVersions.putAll(working);
          pWorkspace.mCheckedIn = false;
          pWorkspace.mCheckInTime = 0;
          pWorkspace.mCheckinUser = pWorkspace.mCheckinComment = null;
          pWorkspace.mEditable = editable;
        });
        try {
          for (WorkingVersion wv : pWorkspace.mWorkingVersions.values()) {
            AssetVersion version = new AssetVersion(wv.mAsset, wv.mVersion);
            version.mBranch = branch;
            version.mDeleted = wv.mDeleted;
            version.mPredecessor = wv.mParentVersion;
            version.mWorkspace = pWorkspace;
            version.mCheckinDate = now;
            AssetVersion old = branch.mHeads.put(wv.mAsset, version);
            wv.mAsset.mVersions.add(version);
            if (old != null) wv.mAsset.mContainer.updateVersion(old);
            wv.mAsset.mContainer.updateVersion(version);
            delivered.add(version);
          }
        } catch (RepositoryException e) {
          throw new VersionException("Check-in of " + pWorkspace.getName() + " failed", e);
        }
        pWorkspace.mAssetsChanged.addAll(delivered);
        pWorkspace.mWorkingVersions.clear();
        pWorkspace.mCheckedIn = true;
        pWorkspace.mCheckInTime = now;
        pWorkspace.mCheckinUser = pUser;
        pWorkspace.mCheckinComment = pComment;
        pWorkspace.mEditable = false;
        record(pWorkspace);
      }
    } finally {
      releaseCheckinLock(Thread.currentThread());
    }
    if (isLoggingDebug()) logDebug("Checked in " + pWorkspace + ": " + delivered);
    for (AssetVersion version : delivered) fire(VersionEvent.DELIVERED, version);
  }

  void deleteWorkspace(Workspace pWorkspace) throws VersionException {
    if (!pWorkspace.mCheckedIn) pWorkspace.revertAll();
    synchronized (this) {
      unlockAll(pWorkspace);
      if (mLines.remove(pWorkspace.mID) == null) throw new VersionException("Unknown workspace " + pWorkspace.getName());
      undoOnRollback(() -> mLines.put(pWorkspace.mID, pWorkspace));
    }
    forget(pWorkspace);
  }

  /**
   * Removes checked-in versions (their data included) that are no branch's head, in no snapshot and
   * the source of no working version; a kept version whose predecessor goes names the nearest kept
   * one instead.
   */
  public void purgeVersions(Collection pVersions) throws VersionException {
    synchronized (this) {
      Set<AssetVersion> purged = new LinkedHashSet<>();
      for (Object o : pVersions) {
        AssetVersion version = (AssetVersion) o;
        String refused = version instanceof WorkingVersion || !version.mAsset.mVersions.contains(version) ? "not a checked-in version" : null;
        for (DevelopmentLine line : mLines.values()) {
          if (refused != null) break;
          if (line instanceof Branch && ((Branch) line).mHeads.get(version.mAsset) == version) refused = "the head of " + line;
          if (line instanceof Snapshot && ((Snapshot) line).mVersions.get(version.mAsset) == version) refused = "in " + line;
          WorkingVersion wv = line instanceof Workspace ? ((Workspace) line).mWorkingVersions.get(version.mAsset) : null;
          if (wv != null && wv.mParentVersion == version) refused = "checked out in " + line;
        }
        if (refused != null) throw new VersionException("Version " + version + " cannot be purged: " + refused);
        purged.add(version);
      }
      Map<AssetVersion, AssetVersion> predecessors = new HashMap<>();
      undoOnRollback(() -> {
        for (AssetVersion version : purged) {
          if (!version.mAsset.mVersions.contains(version)) version.mAsset.mVersions.add(version);
          version.mAsset.mVersions.sort((a, b) -> Integer.compare(a.mVersion, b.mVersion));
        }
        for (Map.Entry<AssetVersion, AssetVersion> entry : predecessors.entrySet()) entry.getKey().mPredecessor = entry.getValue();
      });
      try {
        Set<Asset> assets = new LinkedHashSet<>();
        for (AssetVersion version : purged) {
          version.mAsset.mContainer.removeVersion(version);
          version.mAsset.mVersions.remove(version);
          assets.add(version.mAsset);
        }
        for (Asset asset : assets) {
          for (AssetVersion version : asset.mVersions) {
            AssetVersion predecessor = version.mPredecessor;
            while (predecessor != null && purged.contains(predecessor)) predecessor = predecessor.mPredecessor;
            if (predecessor == version.mPredecessor) continue;
            predecessors.put(version, version.mPredecessor);
            version.mPredecessor = predecessor;
            asset.mContainer.updateVersion(version);
          }
        }
      } catch (RepositoryException e) {
        throw new VersionException("The purge failed: " + e.getMessage(), e);
      }
    }
  }

  //--- rollback

  Transaction activeTransaction() {
    try {
      Transaction t = mTransactionManager == null ? null : mTransactionManager.getTransaction();
      return t != null && t.getStatus() == Status.STATUS_ACTIVE ? t : null;
    } catch (Exception e) {
      return null;
    }
  }

  /** Runs pUndo if the current transaction (when there is one) does not commit; later changes are undone first. */
  void undoOnRollback(Runnable pUndo) {
    Transaction t = activeTransaction();
    if (t == null) return;
    Deque<Runnable> undos = mUndo.get(t);
    if (undos == null) {
      Deque<Runnable> list = undos = new ArrayDeque<>();
      mUndo.put(t, list);
      try {
        t.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {}
          public void afterCompletion(int pStatus) {
            mUndo.remove(t);
            if (pStatus == Status.STATUS_COMMITTED) return;
            synchronized (VersionManager.this) {
              while (!list.isEmpty()) list.pop().run();
            }
            if (isLoggingDebug()) logDebug("Undid the version changes of rolled back transaction " + t);
          }
        });
      } catch (Exception e) {
        mUndo.remove(t);
        if (isLoggingError()) logError("Cannot undo version changes if " + t + " rolls back", e);
        return;
      }
    }
    undos.push(pUndo);
  }

  //--- check-in lock

  /**
   * Takes the lock that check-ins wait for; it is given back when the current transaction ends (or
   * by releaseCheckinLock when there is none). Waits up to checkinLockTimeout when pWait is true.
   */
  public void acquireCheckinLock(boolean pWait) throws VersionException, TimeExceededException {
    final Thread owner = Thread.currentThread();
    synchronized (mCheckinLock) {
      if (mCheckinLockOwner != owner) {
        long deadline = System.currentTimeMillis() + mCheckinLockTimeout;
        while (mCheckinLockOwner != null) {
          long left = deadline - System.currentTimeMillis();
          if (!pWait || left <= 0) throw new TimeExceededException("The check-in lock is held by " + mCheckinLockOwner.getName());
          try {
            mCheckinLock.wait(left);
          } catch (InterruptedException e) {
            throw new VersionException("Interrupted waiting for the check-in lock", e);
          }
        }
        mCheckinLockOwner = owner;
      }
      mCheckinLockCount++;
    }
    try {
      Transaction t = mTransactionManager == null ? null : mTransactionManager.getTransaction();
      if (t != null && t.getStatus() == Status.STATUS_ACTIVE) {
        t.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {}
          public void afterCompletion(int pStatus) { releaseCheckinLock(owner); }
        });
      }
    } catch (Exception e) {
      releaseCheckinLock(owner);
      throw new VersionException("Cannot tie the check-in lock to the transaction", e);
    }
  }

  public void releaseCheckinLock() { releaseCheckinLock(Thread.currentThread()); }

  void releaseCheckinLock(Thread pOwner) {
    synchronized (mCheckinLock) {
      if (mCheckinLockOwner == pOwner && --mCheckinLockCount == 0) {
        mCheckinLockOwner = null;
        mCheckinLock.notifyAll();
      }
    }
  }

  void holdCheckinLock() throws VersionException {
    Thread owner = Thread.currentThread();
    synchronized (mCheckinLock) {
      long deadline = System.currentTimeMillis() + mCheckinLockTimeout;
      while (mCheckinLockOwner != null && mCheckinLockOwner != owner) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) throw new VersionException("The check-in lock is held by " + mCheckinLockOwner.getName());
        try {
          mCheckinLock.wait(left);
        } catch (InterruptedException e) {
          throw new VersionException("Interrupted waiting for the check-in lock", e);
        }
      }
      mCheckinLockOwner = owner;
      mCheckinLockCount++;
    }
  }

  //--- events

  public void addVersionListener(VersionListener pListener) { if (!mListeners.contains(pListener)) mListeners.add(pListener); }
  public void removeVersionListener(VersionListener pListener) { mListeners.remove(pListener); }

  void fire(int pType, AssetVersion pVersion) {
    VersionEvent event = new VersionEvent(this, pType, pVersion);
    for (VersionListener listener : mListeners) {
      try {
        listener.managedItemChanged(event);
      } catch (RuntimeException e) {
        if (isLoggingError()) logError("Version listener " + listener + " failed on " + event, e);
      }
    }
  }

  //--- the branch, workspace and snapshot items

  static String itemType(DevelopmentLine pLine) {
    return pLine instanceof Branch ? "branch" : pLine instanceof Workspace ? "workspace" : "snapshot";
  }

  /** Writes a line's item into the repository, when there is one with that item type. */
  void record(DevelopmentLine pLine) {
    MutableRepository repository = mRepository;
    if (repository == null) return;
    String type = itemType(pLine);
    try {
      RepositoryItemDescriptor desc = repository.getItemDescriptor(type);
      if (desc == null) return;
      Map<String, Object> values = new LinkedHashMap<>();
      values.put("name", pLine.mName);
      values.put("creationDate", new Timestamp(pLine.mDateCreated));
      if (pLine instanceof Branch) values.put("parent", ((Branch) pLine).mParent);
      if (pLine instanceof Snapshot) {
        values.put("parent", ((Snapshot) pLine).mBranch);
        Map<String, Integer> versions = new LinkedHashMap<>();
        for (AssetVersion version : ((Snapshot) pLine).mVersions.values())
          versions.put(key(version.mAsset.mContainer, version.mAsset.mItemDescriptorName, version.mAsset.mItemId), version.mVersion);
        values.put("assetVersions", versions);
      }
      if (pLine instanceof Workspace) {
        Workspace ws = (Workspace) pLine;
        values.put("branch", ws.mBranch);
        values.put("editable", ws.mEditable);
        values.put("checkedIn", ws.mCheckedIn);
        values.put("locked", ws.mLocked);
        values.put("checkinDate", ws.mCheckedIn ? new Timestamp(ws.mCheckInTime) : null);
        values.put("checkinUser", ws.mCheckinUser);
        values.put("checkinComment", ws.mCheckinComment);
      }
      MutableRepositoryItem item = repository.getItemForUpdate(pLine.mID, type);
      boolean add = item == null;
      if (add) item = repository.createItem(pLine.mID, type);
      for (Map.Entry<String, Object> entry : values.entrySet()) {
        if (!desc.hasProperty(entry.getKey())) continue;
        Object value = entry.getValue();
        if (value instanceof DevelopmentLine) value = repository.getItem(((DevelopmentLine) value).mID, itemType((DevelopmentLine) value));
        item.setPropertyValue(entry.getKey(), value);
      }
      if (add) repository.addItem(item);
      else repository.updateItem(item);
    } catch (RepositoryException e) {
      if (isLoggingError()) logError("Cannot record " + pLine, e);
    }
  }

  //--- reading back what is stored

  /** Reads back the branches, workspaces and snapshots the repository holds; new ids go on from theirs. */
  synchronized void restoreLines() {
    if (mRepository == null) return;
    try {
      List<RepositoryItem> items = new ArrayList<>();
      for (String type : new String[] { "branch", "workspace", "snapshot" }) {
        if (mRepository.getItemDescriptor(type) == null) continue;
        RepositoryView view = mRepository.getView(type);
        RepositoryItem[] found = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
        if (found != null) items.addAll(Arrays.asList(found));
      }
      items.sort(Comparator.comparingInt(item -> number(item.getRepositoryId())));
      for (RepositoryItem item : items) {
        String id = item.getRepositoryId(), name = (String) item.getPropertyValue("name");
        mLastId = Math.max(mLastId, number(id));
        if (mLines.containsKey(id)) continue;
        DevelopmentLine line;
        String type = item.getItemDescriptor().getItemDescriptorName();
        if (type.equals("branch")) {
          Branch branch = new Branch(this, id, name, (Branch) lineOf(item.getPropertyValue("parent")));
          if (branch.mParent == null && name.equals(mMainBranchName)) mMainBranch = branch;
          line = branch;
        } else if (type.equals("workspace")) {
          Workspace ws = new Workspace(this, id, name, (Branch) lineOf(item.getPropertyValue("branch")));
          ws.mEditable = Boolean.TRUE.equals(item.getPropertyValue("editable"));
          ws.mCheckedIn = Boolean.TRUE.equals(item.getPropertyValue("checkedIn"));
          ws.mLocked = Boolean.TRUE.equals(item.getPropertyValue("locked"));
          Object checkin = item.getPropertyValue("checkinDate");
          ws.mCheckInTime = checkin instanceof java.util.Date ? ((java.util.Date) checkin).getTime() : 0;
          ws.mCheckinUser = (String) item.getPropertyValue("checkinUser");
          ws.mCheckinComment = (String) item.getPropertyValue("checkinComment");
          line = ws;
        } else {
          line = new Snapshot(this, id, name, (Branch) lineOf(item.getPropertyValue("parent")));
        }
        Object created = item.getPropertyValue("creationDate");
        if (created instanceof java.util.Date) line.mDateCreated = ((java.util.Date) created).getTime();
        mLines.put(id, line);
      }
    } catch (RepositoryException e) {
      if (isLoggingError()) logError("Cannot read back the stored branches, workspaces and snapshots", e);
    }
  }

  DevelopmentLine lineOf(Object pItem) { return pItem == null ? null : mLines.get(((RepositoryItem) pItem).getRepositoryId()); }

  static int number(String pId) { return Integer.parseInt("0" + pId.replaceAll("\\D", "")); }

  /**
   * Reads back a started container's assets from its stored version rows (oldest first): the
   * checked-in versions and branch heads, the working versions of the workspaces, the locks of the
   * locked workspaces, and the snapshots' versions.
   */
  public synchronized void restoreAssets(VersionRepository pContainer) {
    Map<Asset, Map<Integer, AssetVersion>> numbered = new HashMap<>();
    try {
      for (Object type : pContainer.getVersionTypeNames()) {
        for (Map<String, Object> row : pContainer.loadVersionRows((String) type)) {
          String id = (String) row.get("id");
          Asset asset = mAssets.computeIfAbsent(key(pContainer, (String) type, id), k -> new Asset(this, pContainer, (String) type, id));
          Map<Integer, AssetVersion> versions = numbered.computeIfAbsent(asset, k -> new HashMap<>());
          int number = (Integer) row.get(pContainer.getAssetVersionColumnName());
          asset.mLastVersion = Math.max(asset.mLastVersion, number);
          DevelopmentLine ws = mLines.get(row.get(pContainer.getWorkspaceColumnName()));
          DevelopmentLine branch = mLines.get(row.get(pContainer.getBranchColumnName()));
          AssetVersion predecessor = versions.get(row.get(pContainer.getPredecessorColumnName()));
          boolean deleted = Boolean.TRUE.equals(row.get(pContainer.getVersionDeletedColumnName()));
          Object checkin = row.get(pContainer.getCheckinDateColumnName());
          if (!(ws instanceof Workspace) && checkin == null) continue;
          if (checkin == null) {
            WorkingVersion wv = new WorkingVersion(asset, number, (Workspace) ws, predecessor);
            wv.mDeleted = deleted;
            ((Workspace) ws).mWorkingVersions.put(asset, wv);
          } else {
            AssetVersion version = new AssetVersion(asset, number);
            version.mBranch = (Branch) branch;
            version.mDeleted = deleted;
            version.mPredecessor = predecessor;
            version.mWorkspace = ws instanceof Workspace ? (Workspace) ws : null;
            version.mCheckinDate = ((java.util.Date) checkin).getTime();
            asset.mVersions.add(version);
            versions.put(number, version);
            if (branch instanceof Branch && Boolean.TRUE.equals(row.get(pContainer.getIsBranchHeadColumnName())))
              ((Branch) branch).mHeads.put(asset, version);
            if (ws instanceof Workspace) ((Workspace) ws).mAssetsChanged.add(version);
          }
          if (ws instanceof Workspace && ((Workspace) ws).mLocked && (checkin == null || ((Workspace) ws).mCheckedIn)) {
            asset.mLockingWorkspace = (Workspace) ws;
            ((Workspace) ws).mLockedAssets.add(asset);
          }
        }
      }
      String prefix = containerName(pContainer) + "/";
      for (DevelopmentLine line : mLines.values()) {
        RepositoryItem item = line instanceof Snapshot && mRepository != null ? mRepository.getItem(line.mID, "snapshot") : null;
        Object stored = item == null || !item.getItemDescriptor().hasProperty("assetVersions") ? null : item.getPropertyValue("assetVersions");
        if (!(stored instanceof Map)) continue;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) stored).entrySet()) {
          Asset asset = String.valueOf(entry.getKey()).startsWith(prefix) ? mAssets.get(entry.getKey()) : null;
          AssetVersion version = asset == null ? null : numbered.getOrDefault(asset, new HashMap<>()).get(entry.getValue());
          if (version != null) ((Snapshot) line).mVersions.put(asset, version);
        }
      }
    } catch (RepositoryException e) {
      if (isLoggingError()) logError("Cannot read back the versions of " + containerName(pContainer), e);
    }
  }

  void forget(DevelopmentLine pLine) {
    if (mRepository == null) return;
    try {
      if (mRepository.getItemDescriptor(itemType(pLine)) != null) mRepository.removeItem(pLine.mID, itemType(pLine));
    } catch (RepositoryException e) {
      if (isLoggingError()) logError("Cannot remove the item of " + pLine, e);
    }
  }
}
