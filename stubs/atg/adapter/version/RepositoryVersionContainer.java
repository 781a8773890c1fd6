// Stand-in for the host's versioned container (a versioned repository): the item types it
// versions and deploys, and the data of each asset version, which the version manager asks it to
// make (on check-out), drop (on revert), read, compare (on update) and mark (on check-in or delete).
package atg.adapter.version;

import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;

import java.util.List;

public interface RepositoryVersionContainer extends Repository {
  List getVersionTypeNames();
  List getDeployableTypeNames();
  VersionManager getVersionManager();
  /** The item of one version of an asset of this container. */
  RepositoryItem getVersionItem(AssetVersion pVersion) throws RepositoryException;
  /** Makes the data of a new working version as a copy of pFrom's. */
  void createVersion(AssetVersion pFrom, AssetVersion pNew) throws RepositoryException;
  /** Drops the data of a reverted working version (or a purged version). */
  void removeVersion(AssetVersion pVersion) throws RepositoryException;
  /** Writes a version's metadata after the version manager changed it (check-in, delete mark). */
  void updateVersion(AssetVersion pVersion) throws RepositoryException;
  /** True when two versions of an asset hold the same data (their version metadata aside). */
  boolean hasSameData(AssetVersion pVersion, AssetVersion pOther) throws RepositoryException;
}
