// Stand-in for the host platform's writable repository: transient items, add, update, remove.
package atg.repository;

public interface MutableRepository extends Repository {
  /** A new transient item with a generated id; addItem stores it. */
  MutableRepositoryItem createItem(String pDescriptorName) throws RepositoryException;
  /** A new transient item with the given id (a generated one when null). */
  MutableRepositoryItem createItem(String pId, String pDescriptorName) throws RepositoryException;
  /** Stores a transient item; returns the stored item. */
  RepositoryItem addItem(MutableRepositoryItem pItem) throws RepositoryException;
  MutableRepositoryItem getItemForUpdate(String pId, String pDescriptorName) throws RepositoryException;
  /** Stores the changes of an item obtained for update (or adds it when transient). */
  void updateItem(MutableRepositoryItem pItem) throws RepositoryException;
  void removeItem(String pId, String pDescriptorName) throws RepositoryException;
}
