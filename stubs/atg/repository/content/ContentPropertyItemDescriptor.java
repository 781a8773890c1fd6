// Stand-in for the host platform's content item type: names the properties that hold the folder, the item
// name and the content.
package atg.repository.content;

import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;

public interface ContentPropertyItemDescriptor extends RepositoryItemDescriptor {
  /** The item-valued property that refers to the parent folder. */
  RepositoryPropertyDescriptor getFolderIdProperty();
  RepositoryPropertyDescriptor getContentNameProperty();
  RepositoryPropertyDescriptor getContentProperty();
}
