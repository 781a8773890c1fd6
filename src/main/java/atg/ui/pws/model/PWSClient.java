package atg.ui.pws.model;

import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.util.Map;

/**
 * The client of the PWS tool: what the desktop client's panels and editors ask of the publishing
 * server (through its PWS agent). A failed call to the server gives null, 0 or false.
 */
public interface PWSClient {

  /** @return the project types (workflows) a project can be created with */
  String[] getProjectTypes();

  /** @return a batch of projects, from pStartIndex, at most pCount of them (-1: all) */
  RepositoryItemNode[] getProjects(int pStartIndex, int pCount);

  /** @return the number of projects */
  int getProjectCount();

  /** Creates a project of the given type (workflow) and name. */
  RepositoryItemNode createProject(String pType, String pProjectName);

  void setSessionLayer(String pLayer);
  void setSessionLayerFromProject(ClientRepositoryItem pNode);
  String getPublishingRepositoryName();
  String getProjectDescriptorName();
  String getLayerFromProject(ClientRepositoryItem pNode);

  /** Makes the project the one the client works in. */
  void setCurrentProject(ClientRepositoryItem pProject);
  void setCurrentProjectDisplayName(String pName);
  String getCurrentProjectDisplayName();

  /** @return the assets of the current project */
  AssetInfoObject[] listCurrentProjectAssets();
  boolean isCurrentProjectAssetListDirty();
  void setCurrentProjectAssetListDirty(boolean pFlag);

  /** @return the deployment targets, by id, with their names */
  Map getDeploymentTargets();

  /** @return whether workflows name targets by id (else by name) */
  boolean getQueryWorkflowTargetByID();
}
