package atg.ui.pws.model;

import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.epub.project.EPubHomes;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.GenericService;
import atg.ui.common.model.RegistryAgentImpl;
import atg.ui.pws.PWSResources;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryAgentImpl;
import atg.ui.repository.model.RepositoryItemNode;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.workflow.WorkflowDescriptor;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;

/**
 * The server side of the PWS tool, exported over RMI at PWSAgent.PWS_AGENT. It serves one desktop
 * client: the active projects, in batches, the project types (workflows), project creation, the
 * current project with its assets, and the deployment targets. The current project's workspace is
 * the session layer of the repository and registry agents, whose check-outs it takes into the
 * current project.
 */
public class PWSAgentImpl extends GenericService implements PWSAgent {

  PublishingConfiguration mConfiguration;
  RepositoryAgentImpl[] mRepositoryAgents = new RepositoryAgentImpl[0];
  RegistryAgentImpl[] mRegistryAgents = new RegistryAgentImpl[0];
  String mProjectDescriptorName = "project";

  /** The id of the current project, or null. */
  volatile String mCurrentProjectId;
  /** The name of the workspace the agents work in, or null for the main branch. */
  volatile String mSessionLayer;
  volatile boolean mCurrentProjectAssetListDirty = true;

  /**
   * Sets the Configuration property
   * @beaninfo description: the publishing services (version manager, repository, workflows, deployment server)
   */
  public void setConfiguration(PublishingConfiguration pConfiguration) {
    mConfiguration = pConfiguration;
  }

  public PublishingConfiguration getConfiguration() {
    return mConfiguration;
  }

  /** The repository agents whose session layer is the current project's workspace. */
  public void setRepositoryAgents(RepositoryAgentImpl[] pAgents) {
    mRepositoryAgents = (pAgents == null) ? new RepositoryAgentImpl[0] : pAgents;
  }

  public RepositoryAgentImpl[] getRepositoryAgents() {
    return mRepositoryAgents;
  }

  /** The registry agents whose session layer is the current project's workspace. */
  public void setRegistryAgents(RegistryAgentImpl[] pAgents) {
    mRegistryAgents = (pAgents == null) ? new RegistryAgentImpl[0] : pAgents;
  }

  public RegistryAgentImpl[] getRegistryAgents() {
    return mRegistryAgents;
  }

  public void setProjectDescriptorName(String pName) {
    mProjectDescriptorName = pName;
  }

  public String getProjectDescriptorName() {
    return mProjectDescriptorName;
  }

  VersionManager getVersionManager() {
    return getConfiguration().getVersionManager();
  }

  static EPubHomes getHomes() throws RemoteException {
    EPubHomes homes = ProjectConstants.getPersistentHomes();
    if (homes == null)
      throw new RemoteException(PWSResources.getString("dataModelNotRunning"));
    return homes;
  }

  /** @return the project of the id; RemoteException when there is none */
  Project getProject(String pProjectId) throws RemoteException {
    try {
      return getHomes().getProjectHome().findById(pProjectId);
    }
    catch (FinderException e) {
      throw new RemoteException(PWSResources.format("noSuchProject", pProjectId), e);
    }
  }

  RepositoryItemNode toNode(Project pProject) {
    return new RepositoryItemNode(getPublishingRepositoryName(), getProjectDescriptorName(), pProject.getId(),
                                  pProject.getDisplayName());
  }

  //-------------------------------------
  // PWSAgent

  /** The process names of the workflow definitions. */
  public String[] getProjectTypes() {
    Set names = new LinkedHashSet();
    for (Iterator it = getConfiguration().getWorkflowManager().getWorkflowDescriptors().iterator(); it.hasNext(); )
      names.add(((WorkflowDescriptor) it.next()).getProcessName());
    return (String[]) names.toArray(new String[names.size()]);
  }

  /** The active projects, from pStartIndex, at most pBatchSize of them (-1: all). */
  public RepositoryItemNode[] getProjects(int pStartIndex, int pBatchSize) throws RemoteException {
    try {
      Collection projects = getHomes().getProjectHome().findActive(pStartIndex, pBatchSize);
      List nodes = new ArrayList();
      for (Iterator it = projects.iterator(); it.hasNext(); )
        nodes.add(toNode((Project) it.next()));
      return (RepositoryItemNode[]) nodes.toArray(new RepositoryItemNode[nodes.size()]);
    }
    catch (FinderException e) {
      throw new RemoteException(e.getMessage(), e);
    }
  }

  /** The number of active projects. */
  public int getProjectCount() throws RemoteException {
    try {
      return getHomes().getProjectHome().findActive(0, -1).size();
    }
    catch (FinderException e) {
      throw new RemoteException(e.getMessage(), e);
    }
  }

  /**
   * Creates a process of the workflow pProjectType, whose workflow makes the project.
   * @throws ProjectCreationException with a message for the user when no project is made
   */
  public RepositoryItemNode createProject(String pProjectName, String pProjectType)
    throws ProjectCreationException, RemoteException
  {
    if (pProjectName == null || pProjectName.trim().length() == 0)
      throw new ProjectCreationException(PWSResources.getString("projectNameMissing"));
    if (pProjectType == null || pProjectType.trim().length() == 0)
      throw new ProjectCreationException(PWSResources.getString("projectTypeMissing"));
    EPubHomes homes = getHomes();
    try {
      atg.epub.project.Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
      bean.setDisplayName(pProjectName.trim());
      atg.epub.project.Process process = homes.getProcessHome().initializeProcess(bean, pProjectType);
      if (isLoggingDebug())
        logDebug("created project " + process.getProject().getId() + " (" + pProjectType + ")");
      return toNode(process.getProject());
    }
    catch (Exception e) {
      if (isLoggingError())
        logError("Cannot create project " + pProjectName, e);
      String reason = (e.getMessage() != null) ? e.getMessage() : e.toString();
      throw new ProjectCreationException(PWSResources.format("cannotCreateProject", pProjectName, reason));
    }
  }

  /**
   * Makes the workspace of the given name (null: none, the main branch) the session layer of the
   * agents.
   */
  public void setSessionLayer(String pLayer) throws RemoteException {
    Workspace workspace = null;
    if (pLayer != null) {
      try {
        workspace = getVersionManager().getWorkspaceByName(pLayer);
      }
      catch (VersionException e) {
        throw new RemoteException(e.getMessage(), e);
      }
      if (workspace == null)
        throw new RemoteException("No workspace " + pLayer);
    }
    mSessionLayer = pLayer;
    for (int i = 0; i < mRepositoryAgents.length; i++)
      mRepositoryAgents[i].setSessionLayer(workspace);
    for (int i = 0; i < mRegistryAgents.length; i++)
      mRegistryAgents[i].setSessionLayer(workspace);
  }

  /** @return the name of the workspace the agents work in, or null */
  public String getSessionLayer() {
    return mSessionLayer;
  }

  public void setSessionLayerFromProject(ClientRepositoryItem pProject) throws RemoteException {
    setSessionLayer(getLayerFromProject(pProject));
  }

  public String getPublishingRepositoryName() {
    return getConfiguration().getPublishingRepository().getRepositoryName();
  }

  /** @return the name of the project's workspace */
  public String getLayerFromProject(ClientRepositoryItem pProject) throws RemoteException {
    return getProject(pProject.getRepositoryId()).getWorkspace();
  }

  /** Makes the project (null: none) the current one, and its workspace the session layer. */
  public void setCurrentProject(ClientRepositoryItem pProject) throws RemoteException {
    if (pProject == null) {
      setSessionLayer(null);
      mCurrentProjectId = null;
    }
    else {
      setSessionLayer(getLayerFromProject(pProject));
      mCurrentProjectId = pProject.getRepositoryId();
    }
    mCurrentProjectAssetListDirty = true;
  }

  /**
   * The assets of the current project (empty without one), by display name, as its workspace
   * shows them (files by name and path); the list is then no longer dirty.
   */
  public AssetInfoObject[] listCurrentProjectAssets() throws RemoteException {
    Project project = getCurrentProjectObject();
    if (project == null || project.getWorkspace() == null)
      return new AssetInfoObject[0];
    try {
      Workspace workspace = getVersionManager().getWorkspaceByName(project.getWorkspace());
      if (workspace == null)
        return new AssetInfoObject[0];
      List infos = new ArrayList();
      WorkingContext.pushDevelopmentLine(workspace);
      try {
        for (Iterator it = workspace.getWorkingVersions().iterator(); it.hasNext(); )
          infos.add(toAssetInfo(workspace, (WorkingVersion) it.next()));
      }
      finally {
        WorkingContext.popDevelopmentLine();
      }
      mCurrentProjectAssetListDirty = false;
      AssetInfoObject[] assets = (AssetInfoObject[]) infos.toArray(new AssetInfoObject[infos.size()]);
      Arrays.sort(assets);
      return assets;
    }
    catch (VersionException e) {
      throw new RemoteException(e.getMessage(), e);
    }
  }

  AssetInfoObject toAssetInfo(Workspace pWorkspace, WorkingVersion pVersion) throws VersionException {
    AssetInfoObject info = new AssetInfoObject();
    VersionManagerURI uri = pVersion.getAsset().getURI();
    AssetVersion base = pVersion.getParentVersion();
    AssetVersion head = pWorkspace.getBranch().getAssetVersion(pVersion.getAsset());
    String name = pVersion.getDisplayName();
    VirtualFile file = pVersion.getVirtualFile();
    info.setDisplayName((file != null) ? file.getName() : (name != null) ? name : pVersion.getAsset().getItemId());
    info.setAssetType(pVersion.getAsset().getItemDescriptorName());
    info.setPath((file != null) ? file.getPath() : uri.getURIString());
    info.setBaseVersion((base == null) ? null : String.valueOf(base.getVersionNumber()));
    info.setCurrentVersion((head == null) ? null : String.valueOf(head.getVersionNumber()));
    info.setUpToDate(head == base);
    info.setAdded(pVersion.isAdded());
    info.setDeleted(pVersion.isDeleted());
    info.setFileFolder(uri.isFileFolder(getVersionManager()));
    if (uri.getType() == VersionManagerURI.TYPE_REPOSITORY_ITEM)
      info.setRepositoryNode(new RepositoryItemNode(uri.getContainerName(), uri.getItemDescriptorName(),
                                                    uri.getRepositoryID(), info.getDisplayName()));
    return info;
  }

  public boolean isCurrentProjectAssetListDirty() {
    return mCurrentProjectAssetListDirty;
  }

  public void setCurrentProjectAssetListDirty(boolean pDirty) {
    mCurrentProjectAssetListDirty = pDirty;
  }

  /** The deployment targets of the deployment server's topology, by id, with their names. */
  public Map getDeploymentTargets() {
    Map targets = new LinkedHashMap();
    DeploymentServer server = getConfiguration().getDeploymentServer();
    Target[] all = (server == null) ? null : server.getTargets();
    for (int i = 0; all != null && i < all.length; i++)
      targets.put(all[i].getID(), all[i].getName());
    return targets;
  }

  public boolean getQueryWorkflowTargetByID() {
    return getConfiguration().getQueryWorkflowTargetByID();
  }

  //-------------------------------------
  // For the repository and registry agents

  /** @return the current project, or null when there is none */
  public Project getCurrentProjectObject() {
    String id = mCurrentProjectId;
    EPubHomes homes = ProjectConstants.getPersistentHomes();
    if (id == null || homes == null)
      return null;
    try {
      return homes.getProjectHome().findById(id);
    }
    catch (FinderException e) {
      return null;
    }
  }

  /** @return the id of the current project's workspace, or null */
  public String getCurrentWorkspaceId() {
    Project project = getCurrentProjectObject();
    if (project == null || project.getWorkspace() == null)
      return null;
    try {
      Workspace workspace = getVersionManager().getWorkspaceByName(project.getWorkspace());
      return (workspace == null) ? null : workspace.getID();
    }
    catch (VersionException e) {
      if (isLoggingError())
        logError(e);
      return null;
    }
  }

  /**
   * Checks the assets (version manager URIs) out into the current project.
   * @return whether they were; a failure is logged
   */
  public boolean addAssetsToCurrentProject(String[] pAssetURIs) {
    Project project = getCurrentProjectObject();
    if (project == null) {
      if (isLoggingError())
        logError("No current project to add " + Arrays.asList(pAssetURIs) + " to");
      return false;
    }
    try {
      project.addAsset(pAssetURIs);
      return true;
    }
    catch (Exception e) {
      if (isLoggingError())
        logError("Cannot add " + Arrays.asList(pAssetURIs) + " to project " + project.getId(), e);
      return false;
    }
  }
}
