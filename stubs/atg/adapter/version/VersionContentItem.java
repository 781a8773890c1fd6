// Stand-in for the host's versioned content item: a folder or file item of the repository behind a
// versioned file system, with its path and (for a folder) its children as the current line shows.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryFolder;
import atg.repository.content.ContentRepositoryItem;
import atg.vfs.repository.RepositoryVirtualFile;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.util.ArrayList;
import java.util.List;

public class VersionContentItem extends RepositoryWorkingVersionItem implements ContentRepositoryItem, ContentRepositoryFolder {
  public VersionContentItem(VersionRepository pRepository, GSAItemDescriptor pDescriptor, String pId, Integer pVersion,
                            boolean pTransient) {
    super(pRepository, pDescriptor, pId, pVersion, pTransient);
  }

  RepositoryVirtualFileSystem fileSystem() { return repository().getVersionManager().getVirtualFileSystemOf(repository()); }

  public String getItemPath() {
    RepositoryVirtualFile file = fileSystem().getFile(this);
    return file == null ? null : file.getPath();
  }

  public String getParentFolderId() {
    Object parent = getPropertyValue(fileSystem().getParentFolderProperty());
    return parent instanceof RepositoryItem ? ((RepositoryItem) parent).getRepositoryId() : (String) parent;
  }

  public String[] getChildContentIds() { return childIds(false); }
  public String[] getChildFolderIds() { return childIds(true); }

  String[] childIds(boolean pFolders) {
    List<String> ids = new ArrayList<>();
    RepositoryVirtualFileSystem vfs = fileSystem();
    try {
      if (vfs.getFolderItemType().equals(mDescriptor.getItemDescriptorName()))
        for (Object o : vfs.getFile(this).listFiles()) {
          RepositoryVirtualFile file = (RepositoryVirtualFile) o;
          if (file.isDirectory() == pFolders) ids.add(file.getRepositoryItem().getRepositoryId());
        }
    } catch (RuntimeException e) {
      throw new IllegalStateException("Cannot list " + this, e);
    }
    return ids.toArray(new String[0]);
  }
}
