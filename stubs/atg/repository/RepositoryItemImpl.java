// Stand-in for the host platform's base repository item: what derived property descriptors read.
package atg.repository;

public abstract class RepositoryItemImpl implements MutableRepositoryItem {
  public abstract RepositoryItemDescriptor getItemDescriptor();

  public String getItemDisplayName() {
    RepositoryItemDescriptor desc = getItemDescriptor();
    String property = getDisplayPropertyName();
    if (desc != null && desc.hasProperty(property)) {
      Object name = getPropertyValue(property);
      if (name != null) return name.toString();
    }
    return getRepositoryId();
  }

  /** The property holding the display name. */
  protected String getDisplayPropertyName() { return "displayName"; }

  public String toString() {
    RepositoryItemDescriptor desc = getItemDescriptor();
    return (desc == null ? "item" : desc.getItemDescriptorName()) + ":" + getRepositoryId();
  }
}
