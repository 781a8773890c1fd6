// Stand-in for the host's working version: an asset version being edited in a workspace, made from
// its parent version (none when the asset was added there), possibly marked deleted.
package atg.versionmanager;

import atg.repository.RepositoryException;
import atg.versionmanager.exceptions.VersionException;

public class WorkingVersion extends AssetVersion {
  final AssetVersion mParentVersion;

  WorkingVersion(Asset pAsset, int pVersion, Workspace pWorkspace, AssetVersion pParent) {
    super(pAsset, pVersion);
    mWorkspace = pWorkspace;
    mParentVersion = pParent;
    mPredecessor = pParent;
    mBranch = pWorkspace.mBranch;
  }

  /** The version this one was checked out from; null when the asset was added in the workspace. */
  public AssetVersion getParentVersion() { return mParentVersion; }
  public boolean isAdded() { return mParentVersion == null || mParentVersion.isDeleted(); }
  public boolean isHead() { return false; }

  /** Marks the asset deleted (or not) in the workspace; a check-in then deletes it from the branch. */
  public void setDeleted(boolean pDeleted) throws VersionException {
    synchronized (mAsset.mVersionManager) {
      mWorkspace.checkWritable();
      if (mWorkspace.mWorkingVersions.get(mAsset) != this) throw new VersionException(this + " is no longer in " + mWorkspace);
      boolean before = mDeleted;
      mDeleted = pDeleted;
      mAsset.mVersionManager.undoOnRollback(() -> mDeleted = before);
      try {
        mAsset.mContainer.updateVersion(this);
      } catch (RepositoryException e) {
        throw new VersionException(e);
      }
    }
  }

  /** Drops this working version: the workspace no longer holds the asset. */
  public void revert() throws VersionException {
    mAsset.mVersionManager.revert(mWorkspace, this);
  }
}
