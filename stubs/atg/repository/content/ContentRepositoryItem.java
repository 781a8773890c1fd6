// Stand-in for the host platform's content item: a repository item that lives in a folder path.
package atg.repository.content;

import atg.repository.RepositoryItem;

public interface ContentRepositoryItem extends RepositoryItem {
  /** The item's path within its repository's folders, e.g. "/docs/a.txt". */
  String getItemPath();
  /** The id of the folder holding the item. */
  String getParentFolderId();
}
