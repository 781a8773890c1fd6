package atg.epub.file;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.version.RepositoryVersionItemImpl;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * The content property of a versioned file asset. The bytes of each version are stored with the
 * version, and each version also has a file of its own under the path prefix (see
 * FileAssetUtils for the layout). Reading the property gives that file, written from the stored
 * bytes whenever it is missing or differs from them; writing it takes bytes, a File, a stream or
 * text. After each add, content change, rename or check-out of an asset the descriptor writes the
 * file of the version shown, and on a rename also the file under the old name, so that the
 * FileChangeListener finds the files it copies and synchronizes. When the transaction of a content
 * change rolls back, the file is written again from the bytes left stored.
 * <p>
 * Set in the repository definition file, with the attributes pathPrefix (a folder of this
 * machine, by default target/file-mirror), removeFilesOnPurge and removeFilesOnBranchDeletion:
 * <pre>
 *   &lt;property name="content" type="binary" class="atg.epub.file.VersionFilePropertyDescriptor"&gt;
 *     &lt;attribute name="pathPrefix" value="target/file-mirror"/&gt;
 *   &lt;/property&gt;
 * </pre>
 */
public class VersionFilePropertyDescriptor
  extends GSAPropertyDescriptor
  implements PropertiesChangedListener
{
  /** The folder the files are kept under unless the pathPrefix attribute says otherwise. */
  public static final String DEFAULT_PATH_PREFIX = "target/file-mirror";

  /** Should the files of purged versions be removed from disk? */
  protected boolean mRemoveFilesOnPurge = true;

  /** Should the files of the versions of a removed branch be removed from disk? */
  protected boolean mRemoveFilesOnBranchDeletion = true;

  private String mPathPrefix = DEFAULT_PATH_PREFIX;

  public VersionFilePropertyDescriptor()
  {
    super.setDataType("binary");
    setPropertyType(File.class);
  }

  /**
   * @return the folder the files of the versions are kept under
   */
  public String getPathPrefix()
  {
    return mPathPrefix;
  }

  /**
   * Sets the folder; trailing separators are dropped, so that the prefix and a path from
   * FileAssetUtils join with one separator.
   */
  public void setPathPrefix(String pPathPrefix)
  {
    String prefix = pPathPrefix;
    while (prefix != null && prefix.length() > 1 && prefix.endsWith(File.separator))
      prefix = prefix.substring(0, prefix.length() - File.separator.length());
    mPathPrefix = prefix;
  }

  public boolean isRemoveFilesOnPurge()
  {
    return mRemoveFilesOnPurge;
  }

  public void setRemoveFilesOnPurge(boolean pRemoveFilesOnPurge)
  {
    mRemoveFilesOnPurge = pRemoveFilesOnPurge;
  }

  public boolean isRemoveFilesOnBranchDeletion()
  {
    return mRemoveFilesOnBranchDeletion;
  }

  public void setRemoveFilesOnBranchDeletion(boolean pRemoveFilesOnBranchDeletion)
  {
    mRemoveFilesOnBranchDeletion = pRemoveFilesOnBranchDeletion;
  }

  /**
   * The stored data is always bytes, whatever type the definition file names.
   */
  public void setDataType(String pType)
  {
    super.setDataType("binary");
  }

  /**
   * Takes the attributes of the definition file: pathPrefix, removeFilesOnPurge and
   * removeFilesOnBranchDeletion.
   */
  public void setValue(String pAttributeName, Object pValue)
  {
    super.setValue(pAttributeName, pValue);
    if (pValue == null)
      return;
    if ("pathPrefix".equals(pAttributeName))
      setPathPrefix(pValue.toString().trim());
    else if ("removeFilesOnPurge".equals(pAttributeName))
      setRemoveFilesOnPurge(Boolean.parseBoolean(pValue.toString().trim()));
    else if ("removeFilesOnBranchDeletion".equals(pAttributeName))
      setRemoveFilesOnBranchDeletion(Boolean.parseBoolean(pValue.toString().trim()));
  }

  /**
   * Listens to the changes of the items of its type, to write their files.
   */
  public void setItemDescriptor(RepositoryItemDescriptor pDesc)
  {
    super.setItemDescriptor(pDesc);
    if (pDesc instanceof GSAItemDescriptor) {
      ((GSAItemDescriptor) pDesc).removePropertiesChangedListener(this);
      ((GSAItemDescriptor) pDesc).addPropertiesChangedListener(this);
    }
  }

  //-------------------------------------
  // values

  /**
   * @return the file of the item's version, up to date with the stored bytes; the stored bytes
   * for an item that has no version yet
   */
  public Object getPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    File file = getFile(pItem);
    if (file == null)
      return pValue;
    if (pValue instanceof byte[])
      mirror(file, (byte[]) pValue);
    return file;
  }

  /**
   * @return the bytes to store for pValue: bytes, a File or stream to read, or text (UTF-8)
   */
  public Object setPropertyValue(RepositoryItemImpl pItem, Object pValue)
  {
    try {
      if (pValue == null || pValue instanceof byte[])
        return pValue;
      if (pValue instanceof File)
        return Files.readAllBytes(((File) pValue).toPath());
      if (pValue instanceof InputStream) {
        try (InputStream in = (InputStream) pValue) {
          return in.readAllBytes();
        }
      }
      if (pValue instanceof CharSequence)
        return pValue.toString().getBytes(StandardCharsets.UTF_8);
    }
    catch (IOException e) {
      throw new IllegalArgumentException("Cannot read the content given for " + pItem + ": " + e.getMessage(), e);
    }
    throw new IllegalArgumentException("The content of " + pItem + " cannot be a " + pValue.getClass().getName());
  }

  /**
   * @return the file of the version the item shows; null for a transient item or one that shows
   * no version
   */
  public File getFile(RepositoryItemImpl pItem)
  {
    if (pItem == null || pItem.isTransient())
      return null;
    if (pItem instanceof RepositoryVersionItemImpl &&
        ((RepositoryVersionItemImpl) pItem).getShownVersion() == null)
      return null;
    try {
      return new File(getPathPrefix() + FileAssetUtils.generateFileAssetFilePath((RepositoryItem) pItem));
    }
    catch (RepositoryException e) {
      throw new IllegalStateException(e.getMessage(), e);
    }
  }

  /**
   * Writes the bytes to the file unless it holds them already. The bytes go to a temporary file
   * first, which then replaces the file.
   */
  void mirror(File pFile, byte[] pBytes)
  {
    try {
      if (pFile.isFile() && pFile.length() == pBytes.length &&
          Arrays.equals(Files.readAllBytes(pFile.toPath()), pBytes))
        return;
      File folder = pFile.getAbsoluteFile().getParentFile();
      folder.mkdirs();
      Path temp = Files.createTempFile(folder.toPath(), ".mirror", null);
      try {
        Files.write(temp, pBytes);
        Files.move(temp, pFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
      }
      finally {
        Files.deleteIfExists(temp);
      }
    }
    catch (IOException e) {
      throw new IllegalStateException("Cannot write " + pFile + ": " + e.getMessage(), e);
    }
  }

  /**
   * When the transaction of a content change rolls back, writes the file of the version again
   * from the bytes left stored (removes it when the version is gone).
   */
  void restoreOnRollback(RepositoryItem pItem, final String pType, final File pFile)
  {
    if (!(pItem instanceof RepositoryVersionItemImpl) || !(pItem.getRepository() instanceof RepositoryImpl))
      return;
    final Repository repository = pItem.getRepository();
    TransactionManager tm = ((RepositoryImpl) repository).getTransactionManager();
    Integer version = ((RepositoryVersionItemImpl) pItem).getShownVersion();
    final String id = pItem.getRepositoryId() + ":" + version;
    try {
      Transaction t = tm == null || version == null ? null : tm.getTransaction();
      if (t == null || t.getStatus() != Status.STATUS_ACTIVE)
        return;
      t.registerSynchronization(new Synchronization() {
        public void beforeCompletion() {}
        public void afterCompletion(int pStatus) {
          if (pStatus == Status.STATUS_COMMITTED)
            return;
          try {
            RepositoryItem stored = repository.getItem(id, pType);
            if (stored != null && stored.getPropertyValue(getName()) instanceof File)
              return;
          }
          catch (RepositoryException | RuntimeException e) {
            // the file cannot be written again: remove it, it may not stay stale
          }
          pFile.delete();
        }
      });
    }
    catch (Exception e) {
      // no transaction to follow: the change is stored already
    }
  }

  //-------------------------------------
  // PropertiesChangedListener

  /**
   * After an add, a change or a check-out, writes the file of the version the item shows; after
   * a rename, also the file under the old name.
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent)
  {
    if (pEvent.getType() == PropertiesChangedEvent.DELETE)
      return;
    RepositoryChangedItem item = pEvent.getItem();
    RepositoryItemDescriptor desc;
    try {
      desc = item == null ? null : item.getItemDescriptor();
    }
    catch (RepositoryException e) {
      return;
    }
    if (desc == null || desc.getPropertyDescriptor(getName()) != this || !(item instanceof RepositoryItemImpl))
      return;
    Object current = item.getPropertyValue(getName());
    if (current instanceof File && pEvent.getType() == PropertiesChangedEvent.UPDATE &&
        pEvent.getProperties().containsKey(this))
      restoreOnRollback(item, desc.getItemDescriptorName(), (File) current);
    RepositoryPropertyDescriptor nameDesc = desc.getPropertyDescriptor(FileAssetUtils.FILENAME_PROPERTY);
    if (!(current instanceof File) || nameDesc == null || !pEvent.getProperties().containsKey(nameDesc))
      return;
    Object oldName = item.getOldPropertyValue(nameDesc);
    if (oldName == null)
      return;
    try {
      File oldFile = new File(((File) current).getParentFile(),
                              FileAssetUtils.generateFileAssetFileName(item, oldName.toString()));
      if (!oldFile.exists())
        mirror(oldFile, Files.readAllBytes(((File) current).toPath()));
    }
    catch (IOException | RepositoryException e) {
      throw new IllegalStateException("Cannot keep the file of " + item + " under its old name " + oldName + ": " +
                                      e.getMessage(), e);
    }
  }
}
