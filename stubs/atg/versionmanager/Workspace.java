// Stand-in for the host's workspace: the working versions of the assets checked out (or added) on
// top of a branch, their locks, and their check-in as new head versions of the branch.
package atg.versionmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Workspace extends DevelopmentLine {
  final Branch mBranch;
  final Map<Asset, WorkingVersion> mWorkingVersions = new LinkedHashMap<>();
  final Set<Asset> mLockedAssets = new LinkedHashSet<>();
  final Set<AssetVersion> mAssetsChanged = new LinkedHashSet<>();
  boolean mEditable = true;
  boolean mCheckedIn;
  boolean mLocked;
  long mCheckInTime;
  String mCheckinUser;
  String mCheckinComment;

  Workspace(VersionManager pVersionManager, String pID, String pName, Branch pBranch) {
    super(pVersionManager, pID, pName);
    mBranch = pBranch;
  }

  int getURIType() { return VersionManagerURI.TYPE_WORKSPACE; }
  public Branch getBranch() { return mBranch; }

  /** The working version of pAsset, else the branch head. */
  public AssetVersion getAssetVersion(Asset pAsset) {
    synchronized (mVersionManager) {
      WorkingVersion wv = mWorkingVersions.get(pAsset);
      return wv != null ? wv : mBranch.getAssetVersion(pAsset);
    }
  }

  public WorkingVersion getWorkingVersion(Asset pAsset) { synchronized (mVersionManager) { return mWorkingVersions.get(pAsset); } }

  public WorkingVersion getWorkingVersion(VersionManagerURI pURI) {
    Asset asset = mVersionManager.getAsset(pURI);
    return asset == null ? null : getWorkingVersion(asset);
  }

  public Set getWorkingVersions() { synchronized (mVersionManager) { return new LinkedHashSet<>(mWorkingVersions.values()); } }
  public Set getAllAssetVersions() { return getWorkingVersions(); }
  public int getAllAssetVersionsCount() { synchronized (mVersionManager) { return mWorkingVersions.size(); } }

  /** The working versions marked deleted. */
  public Set getDeletedAssetVersions() {
    Set<WorkingVersion> deleted = new LinkedHashSet<>();
    for (Object wv : getWorkingVersions()) if (((WorkingVersion) wv).isDeleted()) deleted.add((WorkingVersion) wv);
    return deleted;
  }

  public boolean isEditable() { return mEditable; }
  public void setEditable(boolean pEditable) {
    synchronized (mVersionManager) {
      boolean before = mEditable;
      mEditable = pEditable;
      mVersionManager.record(this);
      mVersionManager.undoOnRollback(() -> mEditable = before);
    }
  }
  public boolean isCheckedIn() { return mCheckedIn; }
  public boolean isLocked() { return mLocked; }
  /** When the workspace was checked in; 0 before. */
  public long getCheckInTime() { return mCheckInTime; }
  public String getCheckinUser() { return mCheckinUser; }
  public String getCheckinComment() { return mCheckinComment; }

  void checkWritable() throws VersionException {
    if (mCheckedIn) throw new VersionException("Workspace " + mName + " is checked in");
    if (!mEditable) throw new VersionException("Workspace " + mName + " is not editable");
  }

  /** Checks out the branch head of pAsset (the working version it already has, if any). */
  public WorkingVersion checkOut(Asset pAsset) throws VersionException, RepositoryException {
    return mVersionManager.checkOut(this, pAsset, null);
  }

  /** Checks out pVersion's data as the asset's working version, on top of the branch head. */
  public WorkingVersion checkOut(AssetVersion pVersion) throws VersionException, RepositoryException {
    return mVersionManager.checkOut(this, pVersion.mAsset, pVersion);
  }

  public void revert(Collection pWorkingVersions) throws VersionException {
    for (Object wv : new ArrayList<Object>(pWorkingVersions)) mVersionManager.revert(this, (WorkingVersion) wv);
  }

  public void revertAll() throws VersionException { revert(getWorkingVersions()); }

  /** True when every working version was made from its asset's current branch head. */
  public boolean isUpToDate() throws VersionException {
    synchronized (mVersionManager) {
      for (WorkingVersion wv : mWorkingVersions.values()) if (mBranch.mHeads.get(wv.mAsset) != wv.mParentVersion) return false;
      return true;
    }
  }

  /** The working versions whose asset's branch head moved on since they were made. */
  public Set getOutOfDateWorkingVersions() {
    Set<WorkingVersion> stale = new LinkedHashSet<>();
    synchronized (mVersionManager) {
      for (WorkingVersion wv : mWorkingVersions.values()) if (mBranch.mHeads.get(wv.mAsset) != wv.mParentVersion) stale.add(wv);
    }
    return stale;
  }

  /** Brings out-of-date working versions up to the branch head, keeping this workspace's data (one it left unchanged takes the head's). */
  public void updateAll() throws VersionException { mVersionManager.update(this); }

  /**
   * Locks every asset of the workspace for it; false, with nothing locked, when another workspace
   * holds the lock of one of them.
   */
  public boolean lockAllAssets() throws VersionException { return mVersionManager.lockAll(this); }

  public void unlockAllAssets() throws VersionException { mVersionManager.unlockAll(this); }

  /** The assets of this workspace whose lock another workspace holds. */
  public Set getAssetsLockedByOthers() {
    Set<Asset> locked = new LinkedHashSet<>();
    synchronized (mVersionManager) {
      for (Asset asset : mWorkingVersions.keySet())
        if (asset.mLockingWorkspace != null && asset.mLockingWorkspace != this) locked.add(asset);
    }
    return locked;
  }

  /** Checks in every working version as the new head of its asset on the branch. */
  public void checkInAll(String pUser, String pComment) throws VersionException {
    mVersionManager.checkIn(this, pUser, pComment);
  }

  /** The versions this workspace checked in. */
  public Set getAssetsChanged() throws VersionException { synchronized (mVersionManager) { return new LinkedHashSet<>(mAssetsChanged); } }

  /** Removes the workspace, reverting what it still holds. */
  public void delete() throws VersionException { mVersionManager.deleteWorkspace(this); }

  /** The working versions of this workspace whose item refers to pVersion's asset. */
  public Collection findWorkingReferencesToAsset(WorkingVersion pVersion) throws VersionException {
    List<WorkingVersion> found = new ArrayList<>();
    Asset target = pVersion.mAsset;
    for (Object o : getWorkingVersions()) {
      WorkingVersion wv = (WorkingVersion) o;
      if (wv.mAsset == target) continue;
      RepositoryItem item = wv.getRepositoryItem();
      if (item == null) continue;
      try {
        for (String name : item.getItemDescriptor().getPropertyNames())
          if (refersTo(item.getPropertyValue(name), target)) { found.add(wv); break; }
      } catch (RepositoryException e) {
        throw new VersionException(e);
      }
    }
    return found;
  }

  static boolean refersTo(Object pValue, Asset pAsset) throws RepositoryException {
    if (pValue instanceof RepositoryItem) {
      RepositoryItem item = (RepositoryItem) pValue;
      return pAsset.mItemId.equals(item.getRepositoryId()) && item.getRepository() == pAsset.mContainer
             && pAsset.mItemDescriptorName.equals(item.getItemDescriptor().getItemDescriptorName());
    }
    if (pValue instanceof Map) pValue = ((Map) pValue).values();
    if (pValue instanceof Collection) {
      for (Object o : (Collection) pValue) if (refersTo(o, pAsset)) return true;
    } else if (pValue != null && pValue.getClass().isArray() && !pValue.getClass().getComponentType().isPrimitive()) {
      for (int i = 0; i < Array.getLength(pValue); i++) if (refersTo(Array.get(pValue, i), pAsset)) return true;
    }
    return false;
  }
}
