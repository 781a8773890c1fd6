// Stand-in for the host's development line: a branch, a workspace or a snapshot, each showing one
// version (or none) of every asset.
package atg.versionmanager;

public abstract class DevelopmentLine implements ManagedElement {
  final VersionManager mVersionManager;
  final String mID;
  final String mName;
  long mDateCreated;

  DevelopmentLine(VersionManager pVersionManager, String pID, String pName) {
    mVersionManager = pVersionManager;
    mID = pID;
    mName = pName;
    mDateCreated = System.currentTimeMillis();
  }

  public String getID() { return mID; }
  public String getName() { return mName; }
  public VersionManager getVersionManager() { return mVersionManager; }
  public long getDateCreated() { return mDateCreated; }
  public VersionManagerURI getURI() { return VersionManagerURI.getLineURI(mVersionManager.getName(), getURIType(), mID); }

  abstract int getURIType();

  /** The version of pAsset this line shows (a deleted one included), or null. */
  public abstract AssetVersion getAssetVersion(Asset pAsset);

  public String toString() { return getClass().getSimpleName() + ":" + mName + "(" + mID + ")"; }
}
