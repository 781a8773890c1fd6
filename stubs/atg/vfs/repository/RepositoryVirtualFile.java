// Stand-in for the host's repository file: a path of a repository file system and the folder or
// file item found there (none when it does not exist yet). Writes go through the repository, so
// a versioned one takes them into the current workspace. Serialized (e.g. in a stored map) as its
// file system's component path and its own path; read back as the file found there then.
package atg.vfs.repository;

import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RepositoryVirtualFile implements VirtualFile, java.io.Serializable {
  final RepositoryVirtualFileSystem mFileSystem;
  final VirtualPath mPath;
  RepositoryItem mItem;
  ApplicationLogging mLogger;

  RepositoryVirtualFile(RepositoryVirtualFileSystem pFileSystem, VirtualPath pPath, RepositoryItem pItem) {
    mFileSystem = pFileSystem;
    mPath = pPath;
    mItem = pItem;
  }

  /** The folder or file item; null when the file does not exist (and for the root). */
  public RepositoryItem getRepositoryItem() { return mItem; }
  public void setLogger(ApplicationLogging pLogger) { mLogger = pLogger; }

  public VirtualFileSystem getFileSystem() { return mFileSystem; }
  public String getVFSName() { return mFileSystem.getVFSName(); }
  public VirtualPath getVirtualPath() { return mPath; }
  public String getName() { return mPath.getName(); }
  public String getPath() { return mPath.toString(); }
  public String getAbsolutePath() { return mPath.toString(); }
  public String getCanonicalPath() { return mPath.toString(); }
  public VirtualFile getParentFile() { return mPath.isRoot() ? null : mFileSystem.getFile(mPath.getParent()); }
  /** The file at a path relative to this folder. */
  public VirtualFile getChild(VirtualPath pRelative) { return mFileSystem.getFile(mPath.append(pRelative)); }

  public boolean exists() { return mPath.isRoot() || mItem != null; }
  public boolean isDirectory() { return mPath.isRoot() || is(mFileSystem.mFolderItemType); }
  public boolean isFile() { return mItem != null && !is(mFileSystem.mFolderItemType); }
  public boolean canRead() { return exists(); }
  /** True when it exists and the current development line is an editable workspace. */
  public boolean canWrite() {
    Workspace ws = WorkingContext.getCurrentWorkspace();
    return exists() && (ws == null ? !(mFileSystem.mRepository instanceof atg.adapter.version.VersionRepository)
                                   : ws.isEditable() && !ws.isCheckedIn());
  }

  boolean is(String pType) {
    try {
      return mItem != null && pType.equals(mItem.getItemDescriptor().getItemDescriptorName());
    } catch (RepositoryException e) {
      return false;
    }
  }

  public long length() {
    Object size = mItem == null ? null : mItem.getPropertyValue(mFileSystem.mSizeProperty);
    if (size instanceof Number) return ((Number) size).longValue();
    try (InputStream in = getInputStream()) {
      return in.readAllBytes().length;
    } catch (IOException e) {
      return 0;
    }
  }

  public long lastModified() {
    Object date = mItem == null ? null : mItem.getPropertyValue(mFileSystem.mLastModifiedProperty);
    return date instanceof Date ? ((Date) date).getTime() : date instanceof Number ? ((Number) date).longValue() : 0;
  }

  public String[] list() {
    VirtualFile[] files = listFiles();
    if (files == null) return null;
    String[] names = new String[files.length];
    for (int i = 0; i < files.length; i++) names[i] = files[i].getName();
    return names;
  }

  public VirtualFile[] listFiles() {
    if (!isDirectory()) return null;
    List<VirtualFile> files = new ArrayList<>();
    try {
      for (RepositoryItem child : mFileSystem.children(mItem))
        files.add(new RepositoryVirtualFile(mFileSystem, mPath.append((String) child.getPropertyValue(mFileSystem.mNameProperty)), child));
    } catch (RepositoryException e) {
      log("Cannot list " + mPath, e);
    }
    return files.toArray(new VirtualFile[0]);
  }

  public InputStream getInputStream() throws IOException {
    if (!isFile()) throw new IOException("Not a file: " + mPath);
    Object content = mItem.getPropertyValue(mFileSystem.mContentProperty);
    if (content instanceof File) return new FileInputStream((File) content);
    if (content instanceof byte[]) return new ByteArrayInputStream((byte[]) content);
    return new ByteArrayInputStream(content == null ? new byte[0] : content.toString().getBytes(StandardCharsets.UTF_8));
  }

  public OutputStream getOutputStream() throws IOException {
    if (!isFile()) throw new IOException("Not a file: " + mPath);
    return new ByteArrayOutputStream() {
      boolean mClosed;
      public void close() throws IOException {
        if (mClosed) return;
        mClosed = true;
        final byte[] bytes = toByteArray();
        update(item -> {
          item.setPropertyValue(mFileSystem.mContentProperty, bytes);
          setIfPresent(item, mFileSystem.mSizeProperty, (long) bytes.length);
          setIfPresent(item, mFileSystem.mLastModifiedProperty, new java.sql.Timestamp(System.currentTimeMillis()));
        });
      }
    };
  }

  interface Change { void apply(MutableRepositoryItem pItem) throws RepositoryException; }

  void update(Change pChange) throws IOException {
    try {
      MutableRepository repository = mFileSystem.mRepository;
      MutableRepositoryItem item = repository.getItemForUpdate(mItem.getRepositoryId(), mItem.getItemDescriptor().getItemDescriptorName());
      pChange.apply(item);
      repository.updateItem(item);
      mItem = repository.getItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
    } catch (RepositoryException e) {
      throw new IOException("Cannot write " + mPath + ": " + e.getMessage(), e);
    }
  }

  static void setIfPresent(MutableRepositoryItem pItem, String pProperty, Object pValue) throws RepositoryException {
    if (pProperty != null && pItem.getItemDescriptor().hasProperty(pProperty)) pItem.setPropertyValue(pProperty, pValue);
  }

  /** Creates the file (of the thread's item type context, else the file type); false when it exists or its folder does not. */
  public boolean createNewFile() throws IOException {
    String type = RepositoryVFSContext.getItemTypeContext();
    try {
      return create(type != null ? type : mFileSystem.mFileItemType);
    } catch (RepositoryException e) {
      throw new IOException("Cannot create " + mPath + ": " + e.getMessage(), e);
    } finally {
      RepositoryVFSContext.clearItemTypeContext();
    }
  }

  boolean create(String pType) throws RepositoryException {
    if (exists()) return false;
    RepositoryVirtualFile parent = (RepositoryVirtualFile) getParentFile();
    if (parent == null || !parent.isDirectory() || !parent.exists()) return false;
    MutableRepository repository = mFileSystem.mRepository;
    MutableRepositoryItem item = repository.createItem(pType);
    item.setPropertyValue(mFileSystem.mNameProperty, getName());
    item.setPropertyValue(mFileSystem.mParentFolderProperty, parent.mItem);
    if (!pType.equals(mFileSystem.mFolderItemType)) {
      setIfPresent(item, mFileSystem.mContentProperty, new byte[0]);
      setIfPresent(item, mFileSystem.mSizeProperty, 0L);
    }
    setIfPresent(item, mFileSystem.mLastModifiedProperty, new java.sql.Timestamp(System.currentTimeMillis()));
    RepositoryItem added = repository.addItem(item);
    mItem = repository.getItem(added.getRepositoryId(), pType);
    return mItem != null;
  }

  public boolean mkdir() {
    String type = RepositoryVFSContext.getItemTypeContext();
    try {
      return create(type != null ? type : mFileSystem.mFolderItemType);
    } catch (RepositoryException e) {
      log("Cannot make folder " + mPath, e);
      return false;
    } finally {
      RepositoryVFSContext.clearItemTypeContext();
    }
  }

  /** Makes this folder and the missing folders above it. */
  public boolean mkdirs() {
    if (exists()) return false;
    String type = RepositoryVFSContext.getItemTypeContext();
    RepositoryVirtualFile parent = (RepositoryVirtualFile) getParentFile();
    if (parent != null && !parent.exists()) parent.mkdirs();
    if (type != null) RepositoryVFSContext.setItemTypeContext(type);
    return mkdir();
  }

  public boolean delete() {
    if (mItem == null) return false;
    try {
      if (isDirectory() && !mFileSystem.children(mItem).isEmpty()) return false;
      mFileSystem.mRepository.removeItem(mItem.getRepositoryId(), mItem.getItemDescriptor().getItemDescriptorName());
      mItem = null;
      return true;
    } catch (RepositoryException e) {
      log("Cannot delete " + mPath, e);
      return false;
    }
  }

  /** Moves the item to the destination's folder and name; false when the destination exists or its folder does not. */
  public boolean renameTo(VirtualFile pDestination) {
    if (mItem == null || !(pDestination instanceof RepositoryVirtualFile) || pDestination.exists()) return false;
    final RepositoryVirtualFile parent = (RepositoryVirtualFile) pDestination.getParentFile();
    if (parent == null || !parent.exists() || !parent.isDirectory()) return false;
    try {
      final String name = pDestination.getName();
      update(item -> {
        item.setPropertyValue(mFileSystem.mNameProperty, name);
        item.setPropertyValue(mFileSystem.mParentFolderProperty, parent.mItem);
      });
      ((RepositoryVirtualFile) pDestination).mItem = mItem;
      return true;
    } catch (IOException e) {
      log("Cannot rename " + mPath + " to " + pDestination, e);
      return false;
    }
  }

  void log(String pMessage, Exception pException) {
    ApplicationLogging log = mLogger != null ? mLogger : mFileSystem;
    if (log.isLoggingError()) log.logError(pMessage, pException);
  }

  Object writeReplace() { return new Handle(mFileSystem.getAbsoluteName(), getPath()); }

  /** A file as serialized: the path of its file system component and its path there. */
  static class Handle implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    final String mFileSystemPath, mPath;
    Handle(String pFileSystemPath, String pPath) { mFileSystemPath = pFileSystemPath; mPath = pPath; }
    Object readResolve() throws java.io.ObjectStreamException {
      Object fs = atg.nucleus.Nucleus.getGlobalNucleus() == null ? null : atg.nucleus.Nucleus.getGlobalNucleus().resolveName(mFileSystemPath);
      if (!(fs instanceof RepositoryVirtualFileSystem)) throw new java.io.InvalidObjectException("No file system " + mFileSystemPath);
      return ((RepositoryVirtualFileSystem) fs).getFile(mPath);
    }
  }

  public String toString() { return getVFSName() + ":" + mPath + (mItem == null ? " (none)" : " " + mItem); }
  public boolean equals(Object pOther) {
    return pOther instanceof RepositoryVirtualFile && ((RepositoryVirtualFile) pOther).mFileSystem == mFileSystem
           && ((RepositoryVirtualFile) pOther).mPath.equals(mPath);
  }
  public int hashCode() { return mPath.hashCode(); }
}
