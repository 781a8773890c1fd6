// Stand-in for the host platform's repository: item types (descriptors), items by id, and views to query.
package atg.repository;

public interface Repository {
  String getRepositoryName();
  /** The item of that type and id, or null. */
  RepositoryItem getItem(String pId, String pDescriptorName) throws RepositoryException;
  /** The item of the default type and that id, or null. */
  RepositoryItem getItem(String pId) throws RepositoryException;
  RepositoryItem[] getItems(String[] pIds, String pDescriptorName) throws RepositoryException;
  RepositoryItemDescriptor getItemDescriptor(String pName) throws RepositoryException;
  String[] getItemDescriptorNames();
  String getDefaultViewName();
  RepositoryView getView(String pName) throws RepositoryException;
}
