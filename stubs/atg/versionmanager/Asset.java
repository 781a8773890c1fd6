// Stand-in for the host's asset: a repository item (or file) of a versioned container, with its
// checked-in versions on the branches and its working versions in workspaces.
package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;

import java.util.ArrayList;
import java.util.List;

public class Asset implements ManagedElement {
  final VersionManager mVersionManager;
  final RepositoryVersionContainer mContainer;
  final String mItemDescriptorName;
  final String mItemId;
  /** Checked-in versions, oldest first. */
  final List<AssetVersion> mVersions = new ArrayList<>();
  int mLastVersion;
  Workspace mLockingWorkspace;

  Asset(VersionManager pVersionManager, RepositoryVersionContainer pContainer, String pItemDescriptorName, String pItemId) {
    mVersionManager = pVersionManager;
    mContainer = pContainer;
    mItemDescriptorName = pItemDescriptorName;
    mItemId = pItemId;
  }

  public VersionManager getVersionManager() { return mVersionManager; }
  public RepositoryVersionContainer getContainer() { return mContainer; }
  public String getItemDescriptorName() { return mItemDescriptorName; }
  public String getItemId() { return mItemId; }

  /** The versionless URI of the asset. */
  public VersionManagerURI getURI() { return mVersionManager.getAssetURI(this); }

  /** The workspace holding this asset's lock, or null. */
  public Workspace getLockingWorkspace() { synchronized (mVersionManager) { return mLockingWorkspace; } }

  /** The checked-in versions, oldest first. */
  public List getVersions() { synchronized (mVersionManager) { return new ArrayList<>(mVersions); } }

  /** The checked-in or working version with that number, or null. */
  public AssetVersion getVersion(String pVersion) throws VersionException {
    int number;
    try {
      number = Integer.parseInt(pVersion.trim());
    } catch (RuntimeException e) {
      throw new VersionException("Not a version: " + pVersion);
    }
    synchronized (mVersionManager) {
      for (AssetVersion version : mVersions) if (version.mVersion == number) return version;
      for (Workspace ws : mVersionManager.getWorkspaces()) {
        WorkingVersion wv = ws.mWorkingVersions.get(this);
        if (wv != null && wv.mVersion == number) return wv;
      }
    }
    return null;
  }

  /** The version the line shows: a branch's head, a snapshot's version, a workspace's working version or head. */
  public AssetVersion getVersion(DevelopmentLine pLine) { return pLine == null ? null : pLine.getAssetVersion(this); }

  public WorkingVersion getWorkingVersion(Workspace pWorkspace) { return pWorkspace == null ? null : pWorkspace.getWorkingVersion(this); }

  /** The display name of the item as the current line (else the main branch) shows it. */
  public String getDisplayName() {
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();
    AssetVersion version = getVersion(line != null ? line : mVersionManager.getMainBranch());
    if (version == null && !mVersions.isEmpty()) version = mVersions.get(mVersions.size() - 1);
    return version == null ? mItemId : version.getDisplayName();
  }

  public String toString() { return "Asset[" + getURI() + "]"; }
}
