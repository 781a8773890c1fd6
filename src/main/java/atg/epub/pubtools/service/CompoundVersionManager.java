package atg.epub.pubtools.service;

import atg.epub.project.Project;
import atg.nucleus.GenericService;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

/**
 * The version manager as the publishing service sees it: the assets of its repositories and its
 * file systems alike, by URI, and the workspace of each project.
 */
public class CompoundVersionManager extends GenericService {

  VersionManager mVersionManager;

  /**
   * Sets the VersionManager property
   * @beaninfo description: the version manager of the publishing repositories and file systems
   */
  public void setVersionManager(VersionManager pVersionManager) {
    mVersionManager = pVersionManager;
  }

  public VersionManager getVersionManager() {
    return mVersionManager;
  }

  /**
   * @return the workspace of the project
   * @throws VersionException when there is no such project or it has no workspace
   */
  public Workspace getWorkspace(String pProjectId) throws VersionException {
    Project project = ProjectUtils.getProject(pProjectId);
    if (project == null)
      throw new VersionException("No project " + pProjectId);
    Workspace workspace = (project.getWorkspace() == null) ? null
      : getVersionManager().getWorkspaceByName(project.getWorkspace());
    if (workspace == null)
      throw new VersionException("Project " + pProjectId + " has no workspace");
    return workspace;
  }

  /**
   * @return the asset a URI (repository item or file) names, or null when there is none
   */
  public Asset getAsset(String pURI) {
    return getVersionManager().getAsset(VersionManagerURI.getURI(pURI, getVersionManager()));
  }

  /**
   * @return the version a URI names; for a URI without a version, the version the current
   *         development line shows
   */
  public AssetVersion getAssetVersion(String pURI) throws VersionException {
    VersionManagerURI uri = VersionManagerURI.getURI(pURI, getVersionManager());
    if (uri == null)
      throw new VersionException("Not an asset URI: " + pURI);
    return getVersionManager().getAssetVersion(uri);
  }
}
