// Stand-in for the host's versioned item: an item of a version type of a VersionRepository, either
// bound to one version of the asset, or showing the version the current development line shows.
package atg.adapter.version;

import atg.adapter.gsa.GSAItem;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;

import java.util.Map;

public class RepositoryVersionItemImpl extends GSAItem {
  /** The version this item is bound to; null when it shows the current line's version. */
  final Integer mVersion;

  public RepositoryVersionItemImpl(VersionRepository pRepository, GSAItemDescriptor pDescriptor, String pId, Integer pVersion,
                                   boolean pTransient) {
    super(pRepository, pDescriptor, pId, pTransient);
    mVersion = pVersion;
  }

  VersionRepository repository() { return (VersionRepository) mRepository; }

  /** The version this item is bound to, or null. */
  public Integer getBoundVersion() { return mVersion; }

  /** The number of the version this item shows now; null when it shows none. */
  public Integer getShownVersion() { return mVersion != null ? mVersion : repository().visibleVersion(mDescriptor, mId); }

  /** The item of the version this item shows (with its version metadata); null when none. */
  public GSAItem getVersionItem() {
    Integer version = getShownVersion();
    return version == null ? null : repository().versionItem(mDescriptor, mId, version);
  }

  protected Map<String, Object> getRow() {
    return mVersion == null ? super.getRow() : repository().loadVersionRow(mDescriptor, mId, mVersion);
  }

  protected Object getRaw(GSAPropertyDescriptor pProperty) {
    if (mVersion == null) return super.getRaw(pProperty);
    if (pProperty.isMultiValued()) return repository().loadVersionMultiValue(mDescriptor, mId, mVersion, pProperty);
    Map<String, Object> row = getRow();
    return row == null ? null : row.get(pProperty.getName());
  }

  /** A bound item takes writes only while it is the working version the current workspace shows. */
  public void setPropertyValue(String pName, Object pValue) {
    if (mVersion != null && !mVersion.equals(repository().visibleVersion(mDescriptor, mId)))
      throw new IllegalStateException("Version " + mVersion + " of " + this + " is not the current workspace's working version");
    super.setPropertyValue(pName, pValue);
  }

  public String toString() { return super.toString() + (mVersion == null ? "" : ";" + mVersion); }
}
