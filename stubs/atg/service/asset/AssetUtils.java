// Stand-in for the host's asset helpers: turns an asset URI of the form
// atgasset:/<repository path>/<item type>/<id> (or atgasset:<repository path>/...) into the URI the
// version manager /atg/epub/version/VersionManagerService gives that asset. Other strings pass as
// they are.
package atg.service.asset;

import atg.nucleus.Nucleus;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;

public class AssetUtils {
  public static final String ASSET_URI_PREFIX = "atgasset:";
  public static final String VERSION_MANAGER_PATH = "/atg/epub/version/VersionManagerService";

  public static String convertAssetUriToVMUri(String pURI) {
    if (pURI == null || !pURI.startsWith(ASSET_URI_PREFIX)) return pURI;
    String path = pURI.substring(ASSET_URI_PREFIX.length());
    if (!path.startsWith("/")) path = "/" + path;
    int idSlash = path.lastIndexOf('/');
    int typeSlash = idSlash <= 0 ? -1 : path.lastIndexOf('/', idSlash - 1);
    Nucleus nucleus = Nucleus.getGlobalNucleus();
    Object vm = nucleus == null ? null : nucleus.resolveName(VERSION_MANAGER_PATH);
    if (typeSlash <= 0 || !(vm instanceof VersionManager)) return pURI;
    VersionManager manager = (VersionManager) vm;
    String repository = manager.getRepositoryNameInVersionManager(path.substring(0, typeSlash));
    if (repository == null) return pURI;
    String type = path.substring(typeSlash + 1, idSlash), id = path.substring(idSlash + 1);
    VersionManagerURI uri = manager.isVVFSRepository(manager.getVersionContainer(repository))
      ? VersionManagerURI.getRVFSURI(manager.getName(), repository, type, id, null)
      : VersionManagerURI.getURI(manager.getName(), repository, type, id);
    return uri.getURIString();
  }

  /** The asset URI of an item of a repository at that component path. */
  public static String getAssetUri(String pRepositoryPath, String pItemType, String pId) {
    return ASSET_URI_PREFIX + pRepositoryPath + "/" + pItemType + "/" + pId;
  }
}
