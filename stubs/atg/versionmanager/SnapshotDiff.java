// Stand-in for the host's snapshot difference: the asset versions added, changed (the newer
// version) and deleted (the older version) from one snapshot to another.
package atg.versionmanager;

import java.util.LinkedHashSet;
import java.util.Set;

public class SnapshotDiff {
  final Snapshot mFrom;
  final Snapshot mTo;
  final Set<AssetVersion> mAdded = new LinkedHashSet<>();
  final Set<AssetVersion> mChanged = new LinkedHashSet<>();
  final Set<AssetVersion> mDeleted = new LinkedHashSet<>();

  SnapshotDiff(Snapshot pFrom, Snapshot pTo) { mFrom = pFrom; mTo = pTo; }

  public Snapshot getFromSnapshot() { return mFrom; }
  public Snapshot getToSnapshot() { return mTo; }
  public Set getAdded() { return mAdded; }
  public Set getChanged() { return mChanged; }
  public Set getDeleted() { return mDeleted; }
  public String toString() {
    return "SnapshotDiff[" + mFrom.getName() + " -> " + mTo.getName() + ": added=" + mAdded + " changed=" + mChanged
           + " deleted=" + mDeleted + "]";
  }
}
