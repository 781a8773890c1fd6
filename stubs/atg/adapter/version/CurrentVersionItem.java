// Stand-in for the host's current-version item: a versioned item as the current development line
// shows it; during the change event of a revert, the item of the reverted version is its old item.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.RepositoryItem;

public class CurrentVersionItem extends RepositoryVersionItemImpl {
  RepositoryItem mOldItem;

  public CurrentVersionItem(VersionRepository pRepository, GSAItemDescriptor pDescriptor, String pId, Integer pVersion,
                            boolean pTransient) {
    super(pRepository, pDescriptor, pId, pVersion, pTransient);
  }

  /** The reverted version's item while a revert is told to listeners; null otherwise. */
  public RepositoryItem getOldItem() { return mOldItem; }
}
