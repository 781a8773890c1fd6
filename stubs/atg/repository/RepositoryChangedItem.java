// Stand-in for the host platform's changed item handed to change listeners: the item and its values before
// the change.
package atg.repository;

public interface RepositoryChangedItem extends RepositoryItem {
  /** The value the property had before the change the event tells of. */
  Object getOldPropertyValue(RepositoryPropertyDescriptor pProperty);
}
