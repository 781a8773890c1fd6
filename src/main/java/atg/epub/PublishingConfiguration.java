package atg.epub;

import atg.deployment.server.DeploymentServer;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.repository.Repository;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.versionmanager.VersionManager;
import atg.vfs.VirtualFileSystem;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

/**
 * The services and switches the publishing code shares: the version manager, the publishing and
 * process data repositories, the deployment server, the workflow manager and view, the user
 * directory, the configuration file system and the versioning layer tools. One component, found
 * by getPublishingConfiguration at COMPONENT_NAME.
 */
public class PublishingConfiguration extends GenericService {

  /** Nucleus path of the shared configuration. */
  public static final String COMPONENT_NAME = "/atg/epub/PublishingConfiguration";

  static PublishingConfiguration sConfiguration;

  /**
   * The shared configuration: the last one made, else the component at COMPONENT_NAME, made on
   * first use; null when neither exists.
   */
  public static PublishingConfiguration getPublishingConfiguration() {
    if (sConfiguration == null && Nucleus.getGlobalNucleus() != null)
      Nucleus.getGlobalNucleus().resolveName(COMPONENT_NAME);
    return sConfiguration;
  }

  public PublishingConfiguration() {
    sConfiguration = this;
  }

  VersionManager mVersionManager;
  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  Repository mPublishingRepository;
  /** The repository of projects, processes and their workflow data. */
  public Repository getPublishingRepository() { return mPublishingRepository; }
  public void setPublishingRepository(Repository pRepository) { mPublishingRepository = pRepository; }

  Repository mProcessDataRepository;
  /** The repository the createProcessData action makes process metadata items in. */
  public Repository getProcessDataRepository() { return mProcessDataRepository; }
  public void setProcessDataRepository(Repository pRepository) { mProcessDataRepository = pRepository; }

  DeploymentServer mDeploymentServer;
  public DeploymentServer getDeploymentServer() { return mDeploymentServer; }
  public void setDeploymentServer(DeploymentServer pDeploymentServer) { mDeploymentServer = pDeploymentServer; }

  WorkflowManager mWorkflowManager;
  public WorkflowManager getWorkflowManager() { return mWorkflowManager; }
  public void setWorkflowManager(WorkflowManager pWorkflowManager) { mWorkflowManager = pWorkflowManager; }

  WorkflowView mWorkflowView;
  public WorkflowView getWorkflowView() { return mWorkflowView; }
  public void setWorkflowView(WorkflowView pWorkflowView) { mWorkflowView = pWorkflowView; }

  UserDirectory mUserDirectory;
  public UserDirectory getUserDirectory() { return mUserDirectory; }
  public void setUserDirectory(UserDirectory pUserDirectory) { mUserDirectory = pUserDirectory; }

  UserDirectoryUserAuthority mUserDirectoryUserAuthority;
  public UserDirectoryUserAuthority getUserDirectoryUserAuthority() { return mUserDirectoryUserAuthority; }
  public void setUserDirectoryUserAuthority(UserDirectoryUserAuthority pAuthority) { mUserDirectoryUserAuthority = pAuthority; }

  VirtualFileSystem mConfigurationFileSystem;
  /** The file system holding the versioned component configuration. */
  public VirtualFileSystem getConfigurationFileSystem() { return mConfigurationFileSystem; }
  public void setConfigurationFileSystem(VirtualFileSystem pFileSystem) { mConfigurationFileSystem = pFileSystem; }

  VersioningLayerTools mVersioningLayerTools;
  public VersioningLayerTools getVersioningLayerTools() { return mVersioningLayerTools; }
  public void setVersioningLayerTools(VersioningLayerTools pTools) { mVersioningLayerTools = pTools; }

  boolean mQueryWorkflowTargetByID;
  /**
   * Whether the workflows name deployment targets by id (true) or by name (false): the deployment
   * actions look targets up, and the deployment status messages name them, the same way.
   */
  public boolean getQueryWorkflowTargetByID() { return mQueryWorkflowTargetByID; }
  public void setQueryWorkflowTargetByID(boolean pById) { mQueryWorkflowTargetByID = pById; }

  boolean mAcquireAssetLocksOnCheckin;
  /** Whether checking a project in first locks its assets, when they are not locked yet. */
  public boolean getAcquireAssetLocksOnCheckin() { return mAcquireAssetLocksOnCheckin; }
  public void setAcquireAssetLocksOnCheckin(boolean pAcquire) { mAcquireAssetLocksOnCheckin = pAcquire; }
}
