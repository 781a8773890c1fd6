// Stand-in for the host's version manager URI: names the version manager, a development line, or
// an asset (repository item, file of a repository file system, file of a file system by path),
// with an optional version. String form: vm:/<manager>/<kind>/<container>/<item type>/<id>[;<version>],
// vm:/<manager>/vfs/<file system><path>[;<version>], vm:/<manager>/<workspace|branch|snapshot>/<id>.
package atg.versionmanager;

import atg.adapter.version.RepositoryVersionContainer;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFileSystem;

public class VersionManagerURI implements java.io.Serializable {
  public static final String SCHEME = "vm:/";
  public static final int TYPE_WORKSPACE = -1;
  public static final int TYPE_BRANCH = -2;
  public static final int TYPE_REPOSITORY_ITEM = -3;
  public static final int TYPE_VFS_FILE = -4;
  public static final int TYPE_RVFS_FILE = -5;
  public static final int TYPE_SNAPSHOT = -6;
  public static final int TYPE_VERSION_MANAGER = -7;
  static final String[] KINDS = { "workspace", "branch", "repository", "vfs", "rvfs", "snapshot", "" };

  final String mManager;
  final int mType;
  final String mContainer;
  final String mDescriptor;
  final String mId;
  final String mVersion;

  VersionManagerURI(String pManager, int pType, String pContainer, String pDescriptor, String pId, String pVersion) {
    mManager = pManager;
    mType = pType;
    mContainer = pContainer;
    mDescriptor = pDescriptor;
    mId = pId;
    mVersion = pVersion == null || pVersion.trim().length() == 0 ? null : pVersion.trim();
  }

  /** Parses a URI string; null when it is not one. */
  public static VersionManagerURI getURI(String pURI, VersionManager pVersionManager) {
    if (pURI == null || !pURI.startsWith(SCHEME)) return null;
    String rest = pURI.substring(SCHEME.length());
    String version = null;
    int semi = rest.lastIndexOf(';');
    if (semi > 0 && rest.substring(semi + 1).matches("\\d+")) {
      version = rest.substring(semi + 1);
      rest = rest.substring(0, semi);
    }
    String[] parts = rest.split("/", 3);
    if (parts[0].length() == 0) return null;
    if (parts.length == 1) return new VersionManagerURI(parts[0], TYPE_VERSION_MANAGER, null, null, null, null);
    int type = kindType(parts[1]);
    if (type == 0 || parts.length < 3 || parts[2].length() == 0) return null;
    if (type == TYPE_VFS_FILE) {
      int slash = parts[2].indexOf('/');
      if (slash <= 0) return null;
      return new VersionManagerURI(parts[0], type, parts[2].substring(0, slash), null, parts[2].substring(slash), version);
    }
    if (type == TYPE_REPOSITORY_ITEM || type == TYPE_RVFS_FILE) {
      String[] item = parts[2].split("/", 3);
      if (item.length < 3) return null;
      return new VersionManagerURI(parts[0], type, item[0], item[1], item[2], version);
    }
    return new VersionManagerURI(parts[0], type, null, null, parts[2], null);
  }

  static int kindType(String pKind) {
    for (int i = 0; i < KINDS.length - 1; i++) if (KINDS[i].equals(pKind)) return -1 - i;
    return 0;
  }

  /** The URI of a repository item asset, without version. */
  public static VersionManagerURI getURI(String pManager, String pRepository, String pItemDescriptor, String pId) {
    return getURI(pManager, pRepository, pItemDescriptor, pId, null);
  }

  public static VersionManagerURI getURI(String pManager, String pRepository, String pItemDescriptor, String pId,
                                         String pVersion) {
    return new VersionManagerURI(pManager, TYPE_REPOSITORY_ITEM, pRepository, pItemDescriptor, pId, pVersion);
  }

  /** The URI of a file asset of a repository file system, by its item. */
  public static VersionManagerURI getRVFSURI(String pManager, String pRepository, String pItemDescriptor, String pId,
                                             String pVersion) {
    return new VersionManagerURI(pManager, TYPE_RVFS_FILE, pRepository, pItemDescriptor, pId, pVersion);
  }

  /** The URI of a file of a versioned file system, by its path. */
  public static VersionManagerURI getVFSURI(String pManager, String pFileSystem, String pPath, String pVersion) {
    String path = pPath == null ? "/" : pPath.startsWith("/") ? pPath : "/" + pPath;
    return new VersionManagerURI(pManager, TYPE_VFS_FILE, pFileSystem, null, path, pVersion);
  }

  static VersionManagerURI getLineURI(String pManager, int pType, String pId) {
    return new VersionManagerURI(pManager, pType, null, null, pId, null);
  }

  static VersionManagerURI getManagerURI(String pManager) {
    return new VersionManagerURI(pManager, TYPE_VERSION_MANAGER, null, null, null, null);
  }

  public int getType() { return mType; }
  /** The version manager's name part. */
  public String getNameURIPart() { return mManager; }
  /** The repository (or file system) name as the version manager knows it. */
  public String getContainerName() { return mContainer; }
  public String getItemDescriptorName() { return mDescriptor; }
  /** The item id of an asset, the path of a file system file, or the id of a development line. */
  public String getRepositoryID() { return mId; }
  /** The version, or null for a versionless URI. */
  public String getVersion() { return mVersion; }
  public boolean isAsset() { return mType == TYPE_REPOSITORY_ITEM || mType == TYPE_RVFS_FILE || mType == TYPE_VFS_FILE; }

  public VersionManagerURI getVersionlessURI() {
    return mVersion == null ? this : new VersionManagerURI(mManager, mType, mContainer, mDescriptor, mId, null);
  }

  public VersionManagerURI getVersionedURI(int pVersion) {
    return new VersionManagerURI(mManager, mType, mContainer, mDescriptor, mId, String.valueOf(pVersion));
  }

  /** The repository holding the asset (the file system's repository for a file). */
  public Repository getRepository(VersionManager pVersionManager) {
    if (mType == TYPE_VFS_FILE) {
      VirtualFileSystem vfs = getVirtualFileSystem(pVersionManager);
      return vfs instanceof RepositoryVirtualFileSystem ? ((RepositoryVirtualFileSystem) vfs).getRepository() : null;
    }
    RepositoryVersionContainer container = pVersionManager.getVersionContainer(mContainer);
    return container instanceof Repository ? (Repository) container : null;
  }

  public RepositoryItemDescriptor getRepositoryItemDescriptor(VersionManager pVersionManager) throws RepositoryException {
    Repository repository = getRepository(pVersionManager);
    if (repository == null) throw new RepositoryException("No versioned repository for " + this);
    if (mDescriptor != null) return repository.getItemDescriptor(mDescriptor);
    try {
      Asset asset = pVersionManager.getAsset(this);
      return asset == null ? null : repository.getItemDescriptor(asset.getItemDescriptorName());
    } catch (RuntimeException e) {
      throw new RepositoryException(e);
    }
  }

  /** The versioned file system of a file asset, or null. */
  public VirtualFileSystem getVirtualFileSystem(VersionManager pVersionManager) {
    if (mType == TYPE_VFS_FILE) return pVersionManager.getVirtualFileSystem(mContainer);
    if (mType == TYPE_RVFS_FILE) return pVersionManager.getVirtualFileSystemOf(pVersionManager.getVersionContainer(mContainer));
    return null;
  }

  /** True when the file asset is a folder. */
  public boolean isFileFolder(VersionManager pVersionManager) throws VersionException {
    VirtualFileSystem vfs = getVirtualFileSystem(pVersionManager);
    if (mType == TYPE_RVFS_FILE && vfs instanceof RepositoryVirtualFileSystem)
      return mDescriptor.equals(((RepositoryVirtualFileSystem) vfs).getFolderItemType());
    Asset asset = pVersionManager.getAsset(this);
    if (asset == null) throw new VersionException("No asset for " + this);
    AssetVersion version = asset.getVersion(pVersionManager.getMainBranch());
    return version != null && version.getVirtualFile() != null && version.getVirtualFile().isDirectory();
  }

  public String getURIString() {
    StringBuilder b = new StringBuilder(SCHEME).append(mManager);
    if (mType == TYPE_VERSION_MANAGER) return b.toString();
    b.append('/').append(KINDS[-1 - mType]).append('/');
    if (mType == TYPE_VFS_FILE) b.append(mContainer).append(mId);
    else if (mContainer != null) b.append(mContainer).append('/').append(mDescriptor).append('/').append(mId);
    else b.append(mId);
    if (mVersion != null) b.append(';').append(mVersion);
    return b.toString();
  }

  public String toString() { return getURIString(); }
  public boolean equals(Object pOther) {
    return pOther instanceof VersionManagerURI && getURIString().equals(((VersionManagerURI) pOther).getURIString());
  }
  public int hashCode() { return getURIString().hashCode(); }
}
