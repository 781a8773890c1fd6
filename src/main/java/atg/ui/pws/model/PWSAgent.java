package atg.ui.pws.model;

import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The interface for the PWS tool.
 */
public interface PWSAgent extends Remote
{
  /**
   * Every method may throw RemoteException because calls cross RMI. Serializable results such as
   * AssetInfoObject arrive as copies, so client edits to them do not reach the agent.
   * ProjectPickerPanel calls getProjects with a batch size of -1 when batching is off.
   */
  public static final String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/pws/model/PWSAgent.java#3 $$Change: 534451 $";

  /**
   * All callers share this one path constant for the agent, so it must stay in step wherever the
   * agent is registered.
   */
  public static final String PWS_AGENT = "/atg/devtools/PWSAgent";

  /**
   * Return a list of the project types.
   */
  public String[] getProjectTypes()
    throws RemoteException;

  /**
   * Return a batch of projects.
   */
  public RepositoryItemNode[] getProjects(int pStartIndex, int pBatchSize)
    throws RemoteException;

  // Get the number of projects.
  public int getProjectCount()
    throws RemoteException;

  /**
   * Create a new project.
   */
  public RepositoryItemNode createProject(String pProjectName, String pProjectType)
    throws ProjectCreationException, RemoteException;

  /**
   * Set the Publishing Client's request session layer to pLayer
   */
  public void setSessionLayer(String pLayer)
    throws RemoteException;
    
  /**
   * Set the Publishing Client's request session layer
   * from the given project
   */
  public void setSessionLayerFromProject(ClientRepositoryItem pProject)
    throws RemoteException;
    
  /**
   * Returns the name of the Publishing Agent's side Repository
   */
  public String getPublishingRepositoryName()
    throws RemoteException;

  /**
   * Returns the name of the project descriptor item
   */
  public String getProjectDescriptorName()
    throws RemoteException;
    
  /**
   * Returns the Repository layer for the given project
   */
  public String getLayerFromProject(ClientRepositoryItem pProject)
    throws RemoteException;

  /**
   * Set the current project.
   */
  public void setCurrentProject(ClientRepositoryItem pProject)
    throws RemoteException;

  /**
   * Returns an array of AssetInfoObjects which represent the
   * assets of the current project.
   */
  public AssetInfoObject[] listCurrentProjectAssets()
    throws RemoteException;

  /**
   * Returns whether the current project asset list is dirty 
   */
  public boolean isCurrentProjectAssetListDirty()
    throws RemoteException;

  /**
   * Sets the current project asset list state 
   */
  public void setCurrentProjectAssetListDirty(boolean pDirty)
    throws RemoteException;

  /**
   * Returns a map of deployment targets.
   */
  public Map getDeploymentTargets()
    throws RemoteException;
  
  /**
   * Get boolean indicating if workflow targets should be queried by id or name.
   */
  public boolean getQueryWorkflowTargetByID()
     throws RemoteException;
}
