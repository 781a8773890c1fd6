// Stand-in for the host platform's folder item: a repository item with a folder path.
package atg.repository.content;

import atg.repository.RepositoryItem;

public interface FolderItem extends RepositoryItem {
  String getItemPath();
  String getParentFolderId();
}
