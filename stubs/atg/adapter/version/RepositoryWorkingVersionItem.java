// Stand-in for the host's working-version item: a versioned item that tells whether the version it
// shows is marked deleted.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;

import java.util.Map;

public class RepositoryWorkingVersionItem extends CurrentVersionItem {
  public RepositoryWorkingVersionItem(VersionRepository pRepository, GSAItemDescriptor pDescriptor, String pId, Integer pVersion,
                                      boolean pTransient) {
    super(pRepository, pDescriptor, pId, pVersion, pTransient);
  }

  /** True when the version shown (or the working version being removed) is marked deleted. */
  public boolean isDeleted() {
    Integer version = getShownVersion();
    Map<String, Object> row = version == null ? null : repository().loadVersionRow(mDescriptor, mId, version);
    return row != null && Boolean.TRUE.equals(row.get(repository().getVersionDeletedColumnName()));
  }
}
