package atg.epub.file;

import atg.adapter.version.RepositoryVersionItemImpl;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.content.ContentRepositoryItem;

import java.io.File;

/**
 * Builds the disk paths of file asset versions. Each version of a file asset is kept in a file of
 * its own, relative to the content property's path prefix:
 * <pre>
 *   /&lt;repository name&gt;/&lt;folder&gt;/.../&lt;file name&gt;;&lt;version&gt;
 * </pre>
 * Every path starts with a separator, so that prefix + path names the file; the path of a folder
 * also ends with one. The version is the
 * one the item shows: its own version for an item bound to a version, else the version the
 * current development line shows.
 */
public class FileAssetUtils
{
  /** Separates the file name from the version number. */
  public static final String VERSION_SEPARATOR = ";";

  /** The property holding an asset's or folder's name. */
  static final String FILENAME_PROPERTY = "filename";

  /** The property holding a file asset's content; folders have none. */
  static final String CONTENT_PROPERTY = "content";

  /** The property holding the folder item an asset or folder lives in. */
  static final String PARENT_FOLDER_PROPERTY = "parentFolder";

  /**
   * @return the name of the repository holding the item, the first folder of its path
   */
  public static String getRepositoryName(RepositoryChangedItem pItem)
  {
    return repositoryName(pItem);
  }

  /**
   * @return the path from the repository folder to the item's folder, with a separator at both
   * ends; a separator alone for an item in the root folder
   */
  public static String getFileAssetFolderPath(RepositoryChangedItem pItem)
    throws RepositoryException
  {
    return folderPath(pItem);
  }

  /**
   * @return the disk name of the item's version when its file name is pFileName
   */
  public static String generateFileAssetFileName(RepositoryChangedItem pItem, String pFileName)
    throws RepositoryException
  {
    return fileName(pItem, pFileName);
  }

  /**
   * @return the path, below the path prefix, of the file of the version the changed item shows
   * @throws RepositoryException when the item is no file asset
   */
  public static String generateFileAssetFilePath(RepositoryChangedItem pItem)
    throws RepositoryException
  {
    return filePath(pItem);
  }

  /**
   * @return the path, below the path prefix, of the file of the content item's version
   */
  public static String generateFileAssetFilePath(ContentRepositoryItem pItem)
    throws RepositoryException
  {
    return filePath(pItem);
  }

  /**
   * @return the path, below the path prefix, of the file of the item's version
   */
  public static String generateFileAssetFilePath(RepositoryItem pItem)
    throws RepositoryException
  {
    return filePath(pItem);
  }

  //-------------------------------------

  /**
   * A folder (an item without content) has no versions on disk: its path is the disk folder's,
   * ending with a separator.
   */
  static String filePath(RepositoryItem pItem)
    throws RepositoryException
  {
    String name = (String) pItem.getPropertyValue(FILENAME_PROPERTY);
    if (!pItem.getItemDescriptor().hasProperty(CONTENT_PROPERTY))
      return File.separator + repositoryName(pItem) + folderPath(pItem) + name + File.separator;
    return File.separator + repositoryName(pItem) + folderPath(pItem) + fileName(pItem, name);
  }

  static String repositoryName(RepositoryItem pItem)
  {
    return pItem.getRepository().getRepositoryName();
  }

  /**
   * Walks up the parent folders; a folder met twice ends the walk, so a cycle cannot loop.
   */
  static String folderPath(RepositoryItem pItem)
    throws RepositoryException
  {
    StringBuilder path = new StringBuilder(File.separator);
    java.util.Set seen = new java.util.HashSet();
    for (RepositoryItem folder = parentOf(pItem);
         folder != null && seen.add(folder.getRepositoryId());
         folder = parentOf(folder)) {
      path.insert(0, File.separator + folder.getPropertyValue(FILENAME_PROPERTY));
    }
    return path.toString();
  }

  static RepositoryItem parentOf(RepositoryItem pItem)
  {
    Object parent = pItem.getPropertyValue(PARENT_FOLDER_PROPERTY);
    return parent instanceof RepositoryItem ? (RepositoryItem) parent : null;
  }

  static String fileName(RepositoryItem pItem, String pFileName)
    throws RepositoryException
  {
    if (!pItem.getItemDescriptor().hasProperty(FILENAME_PROPERTY))
      throw new RepositoryException(pItem + " is not a file asset: it has no " + FILENAME_PROPERTY);
    Integer version = (pItem instanceof RepositoryVersionItemImpl)
      ? ((RepositoryVersionItemImpl) pItem).getShownVersion() : null;
    return version == null ? pFileName : pFileName + VERSION_SEPARATOR + version;
  }
}
