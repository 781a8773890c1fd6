// Stand-in for the host platform's base repository item: what derived property descriptors read.
package atg.repository;

public abstract class RepositoryItemImpl implements MutableRepositoryItem {
  public abstract RepositoryItemDescriptor getItemDescriptor();

  public String getItemDisplayName() {
    RepositoryItemDescriptor desc = getItemDescriptor();
    if (desc != null && desc.hasProperty("displayName")) {
      Object name = getPropertyValue("displayName");
      if (name != null) return name.toString();
    }
    return getRepositoryId();
  }

  public String toString() {
    RepositoryItemDescriptor desc = getItemDescriptor();
    return (desc == null ? "item" : desc.getItemDescriptorName()) + ":" + getRepositoryId();
  }
}
