// Stand-in for the host's snapshot: the head versions of a branch at the time it was taken.
package atg.versionmanager;

import atg.versionmanager.exceptions.VersionException;
import atg.versionmanager.impl.VersionContainerIncludeChecker;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class Snapshot extends DevelopmentLine {
  final Branch mBranch;
  /** The non-deleted head versions of the branch when the snapshot was taken. */
  final Map<Asset, AssetVersion> mVersions = new LinkedHashMap<>();

  Snapshot(VersionManager pVersionManager, String pID, String pName, Branch pBranch) {
    super(pVersionManager, pID, pName);
    mBranch = pBranch;
    for (AssetVersion version : pBranch.mHeads.values()) if (!version.isDeleted()) mVersions.put(version.mAsset, version);
  }

  public Branch getBranch() { return mBranch; }
  int getURIType() { return VersionManagerURI.TYPE_SNAPSHOT; }
  public AssetVersion getAssetVersion(Asset pAsset) { return mVersions.get(pAsset); }

  /** The asset versions in this snapshot. */
  public Set getCurrentAssetVersions() { return new LinkedHashSet<>(mVersions.values()); }

  /** The asset versions in this snapshot whose container the checker takes in. */
  public Set getCurrentAssetVersions(VersionContainerIncludeChecker pChecker) throws VersionException {
    Set<AssetVersion> versions = new LinkedHashSet<>();
    for (AssetVersion version : mVersions.values()) if (includes(pChecker, version.mAsset)) versions.add(version);
    return versions;
  }

  static boolean includes(VersionContainerIncludeChecker pChecker, Asset pAsset) throws VersionException {
    return pChecker == null || pChecker.shouldInclude(pAsset.mContainer);
  }

  /** The differences from this snapshot to pTo. */
  public SnapshotDiff createSnapshotDiff(Snapshot pTo) throws VersionException { return createSnapshotDiff(pTo, null); }

  public SnapshotDiff createSnapshotDiff(Snapshot pTo, VersionContainerIncludeChecker pChecker) throws VersionException {
    SnapshotDiff diff = new SnapshotDiff(this, pTo);
    for (Map.Entry<Asset, AssetVersion> entry : pTo.mVersions.entrySet()) {
      if (!includes(pChecker, entry.getKey())) continue;
      AssetVersion mine = mVersions.get(entry.getKey());
      if (mine == null) diff.mAdded.add(entry.getValue());
      else if (mine != entry.getValue()) diff.mChanged.add(entry.getValue());
    }
    for (Map.Entry<Asset, AssetVersion> entry : mVersions.entrySet()) {
      if (!pTo.mVersions.containsKey(entry.getKey()) && includes(pChecker, entry.getKey())) diff.mDeleted.add(entry.getValue());
    }
    return diff;
  }

  /**
   * This snapshot's version of pVersion's file asset when it had another name or folder here, else
   * null (also for repository item assets).
   */
  public AssetVersion getVersionRenamed(AssetVersion pVersion) throws VersionException {
    AssetVersion mine = mVersions.get(pVersion.mAsset);
    if (mine == null || mine == pVersion) return null;
    RepositoryVirtualFileSystem vfs = mVersionManager.getVirtualFileSystemOf(pVersion.mAsset.mContainer);
    if (vfs == null) return null;
    return vfs.isSameLocation(mine.getRepositoryItem(), pVersion.getRepositoryItem()) ? null : mine;
  }
}
