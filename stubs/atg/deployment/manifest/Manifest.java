// Stand-in for the host's deployment manifest: the repository item and file operations of one
// deployment (adds, updates, removes, in order), its editions, type and mode, and named object
// stores. A ManifestManager stores it in its data folder; it is written between openWrite and
// completeWrite, and read after openRead.
package atg.deployment.manifest;

import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Manifest implements Serializable {
  static final int CLOSED = 0;
  static final int WRITING = 1;
  static final int READING = 2;

  final String mId;
  String mFromEdition;
  String mToEdition;
  int mDeploymentType;
  int mDeploymentMode;
  List mFullDeployRepositoryList = new ArrayList();
  List mFullDeployVFSList = new ArrayList();
  final List<ItemState> mRepositoryAdds = new ArrayList<>();
  final List<ItemState> mRepositoryUpdates = new ArrayList<>();
  final List<ItemState> mRepositoryRemoves = new ArrayList<>();
  final List<FileState> mFileAdds = new ArrayList<>();
  final List<FileState> mFileUpdates = new ArrayList<>();
  final List<FileState> mFileRemoves = new ArrayList<>();
  final Map<String, ObjectStore> mObjectStores = new LinkedHashMap<>();
  boolean mComplete;
  long mCreated = System.currentTimeMillis();

  transient ManifestManager mManager;
  transient int mMode = CLOSED;
  transient Map mAffectedItemDescriptors;
  transient Map mVirtualFileSystems;

  Manifest(String pId, ManifestManager pManager) {
    mId = pId;
    mManager = pManager;
  }

  public String getId() { return mId; }

  /** The manager that stores this manifest. */
  public ManifestManager getManager() { return mManager; }

  public String getFromEdition() { return mFromEdition; }
  public void setFromEdition(String pEdition) { mFromEdition = pEdition; }

  public String getToEdition() { return mToEdition; }
  public void setToEdition(String pEdition) { mToEdition = pEdition; }

  public int getDeploymentType() { return mDeploymentType; }
  public void setDeploymentType(int pType) { mDeploymentType = pType; }

  public int getDeploymentMode() { return mDeploymentMode; }
  public void setDeploymentMode(int pMode) { mDeploymentMode = pMode; }

  /** Component paths of every repository a full deployment replaces. */
  public List getFullDeployRepositoryList() { return mFullDeployRepositoryList; }
  public void setFullDeployRepositoryList(List pList) { mFullDeployRepositoryList = pList == null ? new ArrayList() : new ArrayList(pList); }

  /** Component paths of every file system a full deployment replaces. */
  public List getFullDeployVFSList() { return mFullDeployVFSList; }
  public void setFullDeployVFSList(List pList) { mFullDeployVFSList = pList == null ? new ArrayList() : new ArrayList(pList); }

  /** True once completeWrite ran. */
  public boolean isComplete() { return mComplete; }

  public long getCreationTime() { return mCreated; }

  //-------------------------------------
  // open and close

  /** Opens the manifest for adding operations; it is incomplete until completeWrite. */
  public void openWrite() throws ManifestException {
    if (mMode == READING) throw new ManifestException("Manifest " + mId + " is open for read");
    mMode = WRITING;
    mComplete = false;
  }

  /** Opens a complete manifest for reading. */
  public void openRead() throws ManifestException {
    if (!mComplete) throw new ManifestException("Manifest " + mId + " is incomplete");
    mMode = READING;
  }

  /** Marks the manifest complete and stores it. */
  public void completeWrite() throws ManifestException {
    checkWriting();
    for (ObjectStore store : mObjectStores.values()) store.close();
    mComplete = true;
    mManager.store(this);
  }

  /** Stores what was written (when open for write) and closes the manifest. */
  public void close() throws ManifestException {
    if (mMode == WRITING) mManager.store(this);
    mMode = CLOSED;
  }

  /** Checks that the manifest is complete and that its stored copy matches it. */
  public void verify() throws ManifestException {
    if (!mComplete) throw new ManifestException("Manifest " + mId + " is incomplete");
    Manifest stored = mManager.load(mId);
    if (stored == null) throw new ManifestException("Manifest " + mId + " is not stored in " + mManager.getDirectory());
    if (!stored.mComplete || stored.getOperationCount() != getOperationCount()) {
      throw new ManifestException("The stored manifest " + mId + " differs from this one");
    }
  }

  void checkWriting() {
    if (mMode != WRITING) throw new ManifestRuntimeException("Manifest " + mId + " is not open for write");
  }

  /** The number of repository and file operations. */
  public int getOperationCount() {
    return mRepositoryAdds.size() + mRepositoryUpdates.size() + mRepositoryRemoves.size()
      + mFileAdds.size() + mFileUpdates.size() + mFileRemoves.size();
  }

  //-------------------------------------
  // repository operations

  public void addRepositoryAddOperation(RepositoryItem pItem) throws ManifestException, RepositoryException {
    checkWriting();
    mRepositoryAdds.add(withValues(pItem));
  }

  public void addRepositoryUpdateOperation(RepositoryItem pItem) throws ManifestException, RepositoryException {
    checkWriting();
    mRepositoryUpdates.add(withValues(pItem));
  }

  /** The state of a deployed item with its stored property values. */
  static ItemState withValues(RepositoryItem pItem) throws RepositoryException {
    ItemState state = stateOf(pItem, false);
    state.mValues = new LinkedHashMap<>();
    RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
    for (String name : descriptor.getPropertyNames()) {
      RepositoryPropertyDescriptor pd = descriptor.getPropertyDescriptor(name);
      if (pd == null || pd.isIdProperty() || pd.isDerived()) continue;
      state.mValues.put(name, value(pItem.getPropertyValue(name)));
    }
    return state;
  }

  /** A value for the manifest: items become their states, containers are copied. */
  static Object value(Object pValue) throws RepositoryException {
    if (pValue instanceof RepositoryItem) return stateOf((RepositoryItem) pValue, true);
    if (pValue instanceof Map) {
      Map copy = new LinkedHashMap();
      for (Object o : ((Map) pValue).entrySet()) copy.put(((Map.Entry) o).getKey(), value(((Map.Entry) o).getValue()));
      return copy;
    }
    if (pValue instanceof Collection) {
      Collection copy = pValue instanceof Set ? new LinkedHashSet() : new ArrayList();
      for (Object o : (Collection) pValue) copy.add(value(o));
      return copy;
    }
    return pValue;
  }

  public void addRepositoryRemoveOperation(RepositoryItem pItem) throws ManifestException, RepositoryException {
    checkWriting();
    mRepositoryRemoves.add(stateOf(pItem, false));
  }

  public void addRepositoryRemoveOperation(ItemState pState) throws ManifestException {
    checkWriting();
    mRepositoryRemoves.add(pState);
  }

  /** The state of an item that the deployment affects without deploying it. */
  public ItemState createAffectedItemState(RepositoryItem pItem, boolean pAffected) throws RepositoryException {
    return stateOf(pItem, pAffected);
  }

  static ItemState stateOf(RepositoryItem pItem, boolean pAffected) throws RepositoryException {
    Repository repository = pItem.getRepository();
    String name = repository instanceof GenericService ? ((GenericService) repository).getAbsoluteName()
      : repository.getRepositoryName();
    return new ItemState(name, pItem.getItemDescriptor().getItemDescriptorName(), pItem.getRepositoryId(), pAffected);
  }

  public int getRepositoryAddOperationCount() { return mRepositoryAdds.size(); }
  public int getRepositoryUpdateOperationCount() { return mRepositoryUpdates.size(); }
  public int getRepositoryRemoveOperationCount() { return mRepositoryRemoves.size(); }

  public ItemState getRepositoryAddOperation(int pIndex) { return mRepositoryAdds.get(pIndex); }

  /** pResolve is accepted for the callers' sake; states are always held resolved. */
  public ItemState getRepositoryUpdateOperation(int pIndex, boolean pResolve) { return mRepositoryUpdates.get(pIndex); }

  public ItemState getRepositoryRemoveOperation(int pIndex, boolean pResolve) { return mRepositoryRemoves.get(pIndex); }

  //-------------------------------------
  // file operations

  public void addVirtualFileAddOperation(String pFileSystemName, VirtualFile pFile, String pVersionManagerURI)
    throws ManifestException
  {
    checkWriting();
    mFileAdds.add(fileState(pFileSystemName, pFile, pVersionManagerURI, true));
  }

  public void addVirtualFileUpdateOperation(String pFileSystemName, VirtualFile pFile, String pVersionManagerURI)
    throws ManifestException
  {
    checkWriting();
    mFileUpdates.add(fileState(pFileSystemName, pFile, pVersionManagerURI, true));
  }

  public void addVirtualFileRemoveOperation(String pFileSystemName, VirtualFile pFile, String pVersionManagerURI)
    throws ManifestException
  {
    checkWriting();
    mFileRemoves.add(fileState(pFileSystemName, pFile, pVersionManagerURI, false));
  }

  public void addVirtualFileRemoveOperation(String pFileSystemName, VirtualPath pPath, String pVersionManagerURI)
    throws ManifestException
  {
    checkWriting();
    mFileRemoves.add(new FileState(pFileSystemName, pPath, "/", pVersionManagerURI, null));
  }

  FileState fileState(String pFileSystemName, VirtualFile pFile, String pURI, boolean pWithContents)
    throws ManifestException
  {
    byte[] contents = null;
    if (pWithContents && !pFile.isDirectory()) {
      try (InputStream in = pFile.getInputStream()) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
        contents = out.toByteArray();
      } catch (IOException e) {
        throw new ManifestException("Cannot read " + pFile.getPath(), e);
      }
    }
    return new FileState(pFileSystemName, pFile.getVirtualPath(), "/", pURI, contents);
  }

  public int getVirtualFileAddOperationCount() { return mFileAdds.size(); }
  public int getVirtualFileUpdateOperationCount() { return mFileUpdates.size(); }
  public int getVirtualFileRemoveOperationCount() { return mFileRemoves.size(); }

  public FileState getVirtualFileAddOperation(int pIndex) { return mFileAdds.get(pIndex); }
  public FileState getVirtualFileUpdateOperation(int pIndex) { return mFileUpdates.get(pIndex); }
  public FileState getVirtualFileRemoveOperation(int pIndex) { return mFileRemoves.get(pIndex); }

  //-------------------------------------
  // object stores

  /** The named store, or null when the manifest has none of that name. */
  public ObjectStore getObjectStore(String pName) { return mObjectStores.get(pName); }

  public ObjectStore findOrCreateObjectStore(String pName) {
    checkWriting();
    return mObjectStores.computeIfAbsent(pName, ObjectStore::new);
  }

  public ItemState resolveItemState(ObjectStore pStore, int pIndex, boolean pResolve) { return pStore.read(pIndex); }

  //-------------------------------------
  // ordering and clean-up

  static final Comparator<ItemState> ITEM_ORDER = Comparator
    .comparing((ItemState s) -> String.valueOf(s.getRepositoryName()))
    .thenComparing(s -> String.valueOf(s.getItemDescriptorName()));

  /** Groups the adds by repository and item descriptor, keeping their order within a group. */
  public void sortAdds() {
    mRepositoryAdds.sort(ITEM_ORDER);
    mFileAdds.sort(Comparator.comparing(FileState::getFileSystemName).thenComparing(FileState::getPath));
  }

  /** Groups the removes by repository and item descriptor; files deepest path first. */
  public void sortRemoves() {
    mRepositoryRemoves.sort(ITEM_ORDER);
    mFileRemoves.sort(Comparator.comparing(FileState::getFileSystemName)
                      .thenComparing(FileState::getPath, Comparator.reverseOrder()));
  }

  /**
   * Drops operations that a later one makes pointless: updates and adds of removed items, and
   * repeated states. With pRollback, removes win over adds of the same item as well.
   */
  public void clearDefunctReferences(boolean pRollback) {
    dedupe(mRepositoryAdds);
    dedupe(mRepositoryUpdates);
    dedupe(mRepositoryRemoves);
    for (ItemState removed : mRepositoryRemoves) {
      mRepositoryUpdates.removeIf(removed::sameItem);
      if (pRollback) mRepositoryAdds.removeIf(removed::sameItem);
    }
    for (ItemState added : mRepositoryAdds) mRepositoryUpdates.removeIf(added::sameItem);
  }

  static void dedupe(List<ItemState> pStates) {
    Set<ItemState> seen = new HashSet<>();
    pStates.removeIf(s -> !seen.add(s));
  }

  //-------------------------------------
  // resolution

  /** Resolves the repositories of all item states into getAffectedItemDescriptors. */
  public void resolveItemDescriptors() {
    Map affected = new LinkedHashMap();
    List<ItemState> all = new ArrayList<>();
    all.addAll(mRepositoryAdds);
    all.addAll(mRepositoryUpdates);
    all.addAll(mRepositoryRemoves);
    for (ObjectStore store : mObjectStores.values()) all.addAll(store.mObjects);
    for (ItemState state : all) {
      Object repository = resolve(state.getRepositoryName());
      if (!(repository instanceof Repository)) continue;
      Set names = (Set) affected.get(repository);
      if (names == null) affected.put(repository, names = new LinkedHashSet());
      names.add(state.getItemDescriptorName());
    }
    mAffectedItemDescriptors = affected;
  }

  /** Repository -> Set of the item descriptor names the manifest touches; null before resolveItemDescriptors. */
  public Map getAffectedItemDescriptors() { return mAffectedItemDescriptors; }

  /** Resolves the file systems of all file states into getVirtualFileSystems. */
  public void resolveVirtualFileSystems() {
    Map systems = new LinkedHashMap();
    List<FileState> all = new ArrayList<>();
    all.addAll(mFileAdds);
    all.addAll(mFileUpdates);
    all.addAll(mFileRemoves);
    for (FileState state : all) {
      Object vfs = resolve(state.getFileSystemName());
      if (vfs instanceof VirtualFileSystem) systems.put(state.getFileSystemName(), vfs);
    }
    mVirtualFileSystems = systems;
  }

  /** File system path -> VirtualFileSystem; null before resolveVirtualFileSystems. */
  public Map getVirtualFileSystems() { return mVirtualFileSystems; }

  static Object resolve(String pPath) {
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    return (nucleus == null || pPath == null) ? null : nucleus.resolveName(pPath);
  }

  public String toString() {
    return "Manifest[" + mId + ", type " + mDeploymentType + ", mode " + mDeploymentMode + ", " + mFromEdition + " -> "
      + mToEdition + ", repository " + mRepositoryAdds.size() + "/" + mRepositoryUpdates.size() + "/"
      + mRepositoryRemoves.size() + ", files " + mFileAdds.size() + "/" + mFileUpdates.size() + "/"
      + mFileRemoves.size() + (mComplete ? "" : ", incomplete") + "]";
  }
}
