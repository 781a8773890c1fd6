// Stand-in for the host platform's repository item: an id, a type and named property values.
package atg.repository;

public interface RepositoryItem {
  String getRepositoryId();
  Object getPropertyValue(String pPropertyName);
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  String getItemDisplayName();
  Repository getRepository();
  /** True until the item is added to its repository. */
  boolean isTransient();
}
