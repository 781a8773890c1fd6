// Stand-in for the host's asset version: one numbered version of an asset, checked in on a branch
// (a WorkingVersion while it is being edited in a workspace), whose data the container holds.
package atg.versionmanager;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

public class AssetVersion implements ManagedElement {
  final Asset mAsset;
  final int mVersion;
  Branch mBranch;
  boolean mDeleted;
  /** The version this one was made from (its parent when it was a working version). */
  AssetVersion mPredecessor;
  /** The workspace it was checked in from. */
  Workspace mWorkspace;
  long mCheckinDate;

  AssetVersion(Asset pAsset, int pVersion) {
    mAsset = pAsset;
    mVersion = pVersion;
  }

  public Asset getAsset() throws VersionException { return mAsset; }
  public VersionID getVersion() { return new VersionID(mVersion); }
  public int getVersionNumber() { return mVersion; }
  public Branch getBranch() { return mBranch; }
  public boolean isDeleted() { return mDeleted; }
  public AssetVersion getPredecessor() { return mPredecessor; }
  public Workspace getWorkspace() { return mWorkspace; }
  public long getCheckinDate() { return mCheckinDate; }

  /** True when this is its branch's head version of the asset. */
  public boolean isHead() { return mBranch != null && mBranch.getAssetVersion(mAsset) == this; }

  public VersionManagerURI getURI() { return mAsset.getURI().getVersionedURI(mVersion); }

  /** The item holding this version's data. */
  public RepositoryItem getRepositoryItem() throws VersionException {
    try {
      return mAsset.mContainer.getVersionItem(this);
    } catch (RepositoryException e) {
      throw new VersionException("Cannot read " + getURI(), e);
    }
  }

  /** VirtualFile for a file asset, RepositoryItem otherwise. */
  public Class getResourceType() {
    return mAsset.mVersionManager.getVirtualFileSystemOf(mAsset.mContainer) != null ? VirtualFile.class : RepositoryItem.class;
  }

  /** This version's file, for a file asset; null for a repository item asset. */
  public RepositoryVirtualFile getVirtualFile() throws VersionException {
    RepositoryVirtualFileSystem vfs = mAsset.mVersionManager.getVirtualFileSystemOf(mAsset.mContainer);
    return vfs == null ? null : vfs.getFile(getRepositoryItem());
  }

  public String getDisplayName() {
    try {
      RepositoryItem item = getRepositoryItem();
      return item == null ? mAsset.mItemId : item.getItemDisplayName();
    } catch (VersionException e) {
      return mAsset.mItemId;
    }
  }

  public String toString() { return getURI().toString() + (mDeleted ? " (deleted)" : ""); }
}
