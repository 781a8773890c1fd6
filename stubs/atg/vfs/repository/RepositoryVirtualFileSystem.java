// Stand-in for the host's repository file system: a virtual file system whose folders and files
// are items of a (versioned) repository: the folder type, and file types (fileItemType the one
// new files get by default), each item naming its parent folder and its own name; a file item
// holds its contents. Items are read as the current
// development line shows them.
package atg.vfs.repository;

import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.util.ArrayList;
import java.util.List;

public class RepositoryVirtualFileSystem extends GenericService implements VirtualFileSystem {
  MutableRepository mRepository;
  String mFolderItemType = "fileFolder";
  String mFileItemType = "fileAsset";
  String mNameProperty = "filename";
  String mParentFolderProperty = "parentFolder";
  String mContentProperty = "content";
  String mSizeProperty = "size";
  String mLastModifiedProperty = "lastModified";
  String mVFSName;

  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public String getFolderItemType() { return mFolderItemType; }
  public void setFolderItemType(String p) { mFolderItemType = p; }
  public String getFileItemType() { return mFileItemType; }
  public void setFileItemType(String p) { mFileItemType = p; }
  public String getNameProperty() { return mNameProperty; }
  public void setNameProperty(String p) { mNameProperty = p; }
  public String getParentFolderProperty() { return mParentFolderProperty; }
  public void setParentFolderProperty(String p) { mParentFolderProperty = p; }
  public String getContentProperty() { return mContentProperty; }
  public void setContentProperty(String p) { mContentProperty = p; }
  public String getSizeProperty() { return mSizeProperty; }
  public void setSizeProperty(String p) { mSizeProperty = p; }
  public String getLastModifiedProperty() { return mLastModifiedProperty; }
  public void setLastModifiedProperty(String p) { mLastModifiedProperty = p; }
  public String getVFSName() { return mVFSName != null ? mVFSName : getAbsoluteName(); }
  public void setVFSName(String pName) { mVFSName = pName; }

  public String separator() { return "/"; }

  public VirtualFile getFile(String pPath) { return getFile(new VirtualPath(pPath, separator())); }

  public VirtualFile getFile(VirtualPath pPath) {
    try {
      return new RepositoryVirtualFile(this, pPath, findItem(pPath));
    } catch (RepositoryException e) {
      if (isLoggingError()) logError("Cannot look up " + pPath, e);
      return new RepositoryVirtualFile(this, pPath, null);
    }
  }

  /** The file of a folder or file item. */
  public RepositoryVirtualFile getFile(RepositoryItem pItem) {
    if (pItem == null) return null;
    List<String> names = new ArrayList<>();
    try {
      for (RepositoryItem item = pItem; item != null; item = parentOf(item)) names.add(0, (String) item.getPropertyValue(mNameProperty));
    } catch (RepositoryException e) {
      if (isLoggingError()) logError("Cannot find the folders of " + pItem, e);
    }
    return new RepositoryVirtualFile(this, new VirtualPath(String.join("/", names), "/"), pItem);
  }

  RepositoryItem parentOf(RepositoryItem pItem) throws RepositoryException {
    Object parent = pItem.getPropertyValue(mParentFolderProperty);
    if (parent instanceof RepositoryItem) return (RepositoryItem) parent;
    return parent instanceof String ? mRepository.getItem((String) parent, mFolderItemType) : null;
  }

  /** The item at a path as the current line shows it; null for the root or a missing path. */
  RepositoryItem findItem(VirtualPath pPath) throws RepositoryException {
    RepositoryItem item = null;
    for (String name : pPath.getElements()) {
      RepositoryItem child = null;
      for (RepositoryItem candidate : children(item)) {
        if (name.equals(candidate.getPropertyValue(mNameProperty))) { child = candidate; break; }
      }
      if (child == null) return null;
      item = child;
    }
    return item;
  }

  /** The folder and file items (of every type with a name and a parent folder) directly in a folder item (null: the root). */
  List<RepositoryItem> children(RepositoryItem pFolder) throws RepositoryException {
    List<RepositoryItem> found = new ArrayList<>();
    if (pFolder != null && !isFolder(pFolder)) return found;
    for (String type : mRepository.getItemDescriptorNames()) {
      RepositoryItemDescriptor desc = mRepository.getItemDescriptor(type);
      if (!desc.hasProperty(mNameProperty) || !desc.hasProperty(mParentFolderProperty)) continue;
      RepositoryView view = mRepository.getView(type);
      QueryBuilder qb = view.getQueryBuilder();
      RepositoryItem[] items = view.executeQuery(pFolder == null
        ? qb.createIsNullQuery(qb.createPropertyQueryExpression(mParentFolderProperty))
        : qb.createComparisonQuery(qb.createPropertyQueryExpression(mParentFolderProperty),
                                   qb.createConstantQueryExpression(pFolder.getRepositoryId()), QueryBuilder.EQUALS));
      for (int i = 0; items != null && i < items.length; i++) found.add(items[i]);
    }
    return found;
  }

  boolean isFolder(RepositoryItem pItem) throws RepositoryException {
    return pItem != null && mFolderItemType.equals(pItem.getItemDescriptor().getItemDescriptorName());
  }

  /** True when the two items (versions of one file) have the same name and folder. */
  public boolean isSameLocation(RepositoryItem pA, RepositoryItem pB) {
    if (pA == null || pB == null) return pA == pB;
    Object nameA = pA.getPropertyValue(mNameProperty), nameB = pB.getPropertyValue(mNameProperty);
    if (nameA == null ? nameB != null : !nameA.equals(nameB)) return false;
    return idOf(pA.getPropertyValue(mParentFolderProperty)).equals(idOf(pB.getPropertyValue(mParentFolderProperty)));
  }

  static String idOf(Object pValue) {
    return pValue instanceof RepositoryItem ? ((RepositoryItem) pValue).getRepositoryId() : String.valueOf(pValue);
  }

  public String toString() { return "RepositoryVirtualFileSystem[" + getVFSName() + "]"; }
}
