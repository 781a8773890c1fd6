// Stand-in for the host platform's registry: a tree of folders and named items under a path prefix of a file system.
package atg.service.registry;

public interface Registry {
  /** The folder (ending with "/") the registry's paths are relative to. */
  String getPathPrefix();
  /** Whether its items are kept by a version manager (edits go into a workspace). */
  boolean isVersioned();
  /** The folder or item at the path, or null when there is none. */
  RegistryTreeObject getTreeObject(String pPath) throws RegistryException;
  /** The folders and items in a folder (with pCheckSubdirs, those of its subfolders too) that the filter (if any) accepts. */
  RegistryTreeObject[] listObjects(String pPath, RegistryFilter pFilter, boolean pCheckSubdirs) throws RegistryException;
  /** The item at the path (through the translator, if any), or null when there is none. */
  Object getItem(String pPath, Object pContext, Translator pTranslator) throws RegistryException;
  /** Stores an item at the path (through the translator, if any); true when stored. */
  boolean putItem(String pPath, Object pItem, Object pContext, Translator pTranslator) throws RegistryException;
  /** Makes a folder and the missing folders above it; true when made. */
  boolean addDirectory(String pPath) throws RegistryException;
  boolean removeItem(String pPath) throws RegistryException;
  boolean renameItem(String pPath, String pNewPath) throws RegistryException;
  boolean copyItem(String pPath, String pCopyPath) throws RegistryException;
}
