// Stand-in for the host platform's content folder: a folder item that lists its child items and folders.
package atg.repository.content;

public interface ContentRepositoryFolder extends FolderItem {
  String[] getChildContentIds();
  String[] getChildFolderIds();
}
