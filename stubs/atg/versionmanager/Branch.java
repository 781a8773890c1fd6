// Stand-in for the host's branch: a line of checked-in asset versions, each asset's newest one
// being its head.
package atg.versionmanager;

import java.util.LinkedHashMap;
import java.util.Map;

public class Branch extends DevelopmentLine {
  final Branch mParent;
  final Map<Asset, AssetVersion> mHeads = new LinkedHashMap<>();

  Branch(VersionManager pVersionManager, String pID, String pName, Branch pParent) {
    super(pVersionManager, pID, pName);
    mParent = pParent;
    if (pParent != null) mHeads.putAll(pParent.mHeads);
  }

  public Branch getParent() { return mParent; }
  int getURIType() { return VersionManagerURI.TYPE_BRANCH; }
  public AssetVersion getAssetVersion(Asset pAsset) { synchronized (mVersionManager) { return mHeads.get(pAsset); } }
  /** The head version of pAsset on this branch, or null. */
  public AssetVersion getHead(Asset pAsset) { return getAssetVersion(pAsset); }
}
