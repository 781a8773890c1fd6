// Stand-in for the host platform's component registry: component settings kept as "<path>.properties" files
// under a path prefix of a (possibly versioned) file system; an item is the settings (Properties).
// With a component manager set, the container's own components are listed too, where the file
// system has none of that path yet.
package atg.ui.targeting.common.registry;

import atg.adapter.version.RepositoryVersionContainer;
import atg.nucleus.GenericService;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.component.model.ComponentManager;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SimpleComponentRegistry extends GenericService implements Registry {
  static final String SUFFIX = ".properties";

  VirtualFileSystem mFileSystem;
  String mPathPrefix = "/";
  ComponentManager mComponentManager;

  public VirtualFileSystem getFileSystem() { return mFileSystem; }
  public void setFileSystem(VirtualFileSystem pFileSystem) { mFileSystem = pFileSystem; }
  public String getPathPrefix() { return mPathPrefix; }
  public void setPathPrefix(String pPrefix) { mPathPrefix = pPrefix.endsWith("/") ? pPrefix : pPrefix + "/"; }
  public ComponentManager getComponentManager() { return mComponentManager; }
  public void setComponentManager(ComponentManager pManager) { mComponentManager = pManager; }

  public boolean isVersioned() {
    return mFileSystem instanceof RepositoryVirtualFileSystem
           && ((RepositoryVirtualFileSystem) mFileSystem).getRepository() instanceof RepositoryVersionContainer;
  }

  String clean(String pPath) {
    String path = pPath == null ? "" : pPath.trim();
    while (path.startsWith("/")) path = path.substring(1);
    while (path.endsWith("/")) path = path.substring(0, path.length() - 1);
    return path;
  }

  VirtualFile folder(String pPath) { return mFileSystem.getFile(mPathPrefix + clean(pPath)); }
  VirtualFile file(String pPath) { return mFileSystem.getFile(mPathPrefix + clean(pPath) + SUFFIX); }

  public RegistryTreeObject getTreeObject(String pPath) {
    String path = clean(pPath);
    if (folder(path).isDirectory() && folder(path).exists()) return new RegistryTreeObject(path, true);
    if (file(path).exists()) return new RegistryTreeObject(path, false);
    if (mComponentManager != null && mComponentManager.getConfigurationState("/" + path) != null)
      return new RegistryTreeObject(path, false);
    return null;
  }

  public RegistryTreeObject[] listObjects(String pPath, RegistryFilter pFilter, boolean pCheckSubdirs) {
    List<RegistryTreeObject> found = new ArrayList<>();
    list(clean(pPath), pFilter, pCheckSubdirs, found);
    return found.toArray(new RegistryTreeObject[0]);
  }

  void list(String pPath, RegistryFilter pFilter, boolean pCheckSubdirs, List<RegistryTreeObject> pFound) {
    String base = pPath.isEmpty() ? "" : pPath + "/";
    Map<String, RegistryTreeObject> entries = new LinkedHashMap<>();
    VirtualFile folder = folder(pPath);
    VirtualFile[] files = folder.exists() ? folder.listFiles() : null;
    for (int i = 0; files != null && i < files.length; i++) {
      String name = files[i].getName();
      if (files[i].isDirectory()) entries.put(base + name, new RegistryTreeObject(base + name, true));
      else if (name.endsWith(SUFFIX)) {
        String item = base + name.substring(0, name.length() - SUFFIX.length());
        entries.put(item, new RegistryTreeObject(item, false));
      }
    }
    String[] components = mComponentManager == null ? new String[0] : mComponentManager.listComponents("/" + pPath);
    for (String name : components) {
      boolean directory = name.endsWith("/");
      String path = base + (directory ? name.substring(0, name.length() - 1) : name);
      entries.putIfAbsent(path, new RegistryTreeObject(path, directory));
    }
    for (RegistryTreeObject entry : entries.values()) {
      if (pFilter == null || pFilter.accept(entry)) pFound.add(entry);
      if (pCheckSubdirs && entry.isDirectory()) list(entry.getPathname(), pFilter, true, pFound);
    }
  }

  public Object getItem(String pPath, Object pContext, Translator pTranslator) throws RegistryException {
    VirtualFile file = file(pPath);
    if (!file.exists()) return null;
    Properties settings = new Properties();
    try (InputStream in = file.getInputStream()) {
      settings.load(in);
    } catch (IOException e) {
      throw new RegistryException("Cannot read " + file, e);
    }
    return pTranslator == null ? settings : pTranslator.toItem(settings, pContext);
  }

  public boolean putItem(String pPath, Object pItem, Object pContext, Translator pTranslator) throws RegistryException {
    Object stored = pTranslator == null ? pItem : pTranslator.toStored(pItem, pContext);
    if (!(stored instanceof Map)) throw new RegistryException("Not settings: " + stored);
    Properties settings = new Properties();
    settings.putAll((Map<?, ?>) stored);
    VirtualFile file = file(pPath);
    try {
      VirtualFile parent = file.getParentFile();
      if (parent != null && !parent.exists()) parent.mkdirs();
      if (!file.exists() && !file.createNewFile()) return false;
      try (OutputStream out = file.getOutputStream()) {
        settings.store(out, null);
      }
      return true;
    } catch (IOException e) {
      throw new RegistryException("Cannot write " + file, e);
    }
  }

  public boolean addDirectory(String pPath) {
    VirtualFile folder = folder(pPath);
    return !folder.exists() && folder.mkdirs();
  }

  public boolean removeItem(String pPath) {
    VirtualFile file = file(pPath);
    return file.exists() ? file.delete() : folder(pPath).delete();
  }

  public boolean renameItem(String pPath, String pNewPath) {
    VirtualFile file = file(pPath);
    return file.exists() ? file.renameTo(file(pNewPath)) : folder(pPath).renameTo(folder(pNewPath));
  }

  public boolean copyItem(String pPath, String pCopyPath) throws RegistryException {
    Object item = getItem(pPath, null, null);
    return item != null && putItem(pCopyPath, item, null, null);
  }

  public String toString() { return "SimpleComponentRegistry[" + mPathPrefix + " of " + mFileSystem + "]"; }
}
