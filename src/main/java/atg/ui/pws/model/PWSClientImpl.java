package atg.ui.pws.model;

import atg.ui.common.model.BasicClientImpl;
import atg.ui.pws.ProjectCreator;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryItemNode;

import java.rmi.RemoteException;
import java.util.Map;

//-------------------------------------
/**
 * This is the implentation class of the PWSClient interface.
 * 
 */
public class PWSClientImpl 
  extends BasicClientImpl
  implements PWSClient
{
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/pws/model/PWSClientImpl.java#3 $$Change: 534451 $";

  //-------------------------------------
  /**
   * This is the BackAgent used to get data.
   */
  private PWSAgent mAgent;

  //-------------------------------------  
  /**
   * This is used to cache the DisplayName of the current project
   * so we don't have to always get it remotely.
   */
  private String mCurrentProjectDisplayName;    

  //-------------------------------------
  /**
   * Creates an instance of PWSClientImpl.
   */
  public PWSClientImpl( PWSAgent pAgent )
  {
    // Every method below calls through this agent, so it must be non-null.
    mAgent = pAgent;
  } 

  //-------------------------------------
  // Project related methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Returns the project types from the PWS Agent.
   */
  public String[]
    getProjectTypes()
  {
    // Each remote call here follows one pattern. A RemoteException goes to handleRemoteException
    // and the method falls through to a default, so a failed call looks like an empty answer.
    try {
      return mAgent.getProjectTypes();
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    // Reached only after a failed remote call. Callers get null, the same as when no types are
    // returned.
    return null;
  } // getProjectTypes()

  //-------------------------------------
  /**
   * Returns the creatable projects that a user has access to.
   */
  public RepositoryItemNode[] 
    getProjects( int pStartIndex, 
                 int pCount )
  {
    try {
      // Paging values are passed on unchanged; the agent applies the start index and count.
      return mAgent.getProjects( pStartIndex, pCount );
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    return null;
  } // getProjects( int, int )

  //-------------------------------------
  /**
   * Returns the number of creatable projects that a user has access to.
   */
  public int
    getProjectCount()
  {
    try {
      return mAgent.getProjectCount();
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    // A failed call reports 0, which a caller cannot tell apart from having no projects.
    return 0;
  } // getProjectCount()

  //-------------------------------------
  /**
   * Delegate to PWS Agent.
   */
  public RepositoryItemNode
    createProject( String pType,
                   String pProjectName )
  {
    // Either failure ends in a null return. The difference is who reports it: ProjectCreator shows
    // a creation failure to the user, handleRemoteException handles a transport failure.
    try {
      return mAgent.createProject( pProjectName, pType );
      
    } catch( ProjectCreationException cexc ){
      // The exception's message is what the user sees, so it should be readable text.
      ProjectCreator.showErrorMessage(cexc);
      
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    return null;
  } // createProject( String, String )

  //-------------------------------------
  // Session layer methods
  //-------------------------------------

  //-------------------------------------
  /**
   * Sets the session layer through the PWS Agent.
   */
  public void
    setSessionLayer( String pLayer )
  {
    try {
      mAgent.setSessionLayer( pLayer );
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
  } // setSessionLayer( String )

  //-------------------------------------
  /**
   * Sets the session layer to use the layer associated with the given
   * project.
   */
  public void
    setSessionLayerFromProject( ClientRepositoryItem pNode )
  {
    try {
      mAgent.setSessionLayerFromProject( pNode );
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }    
  } // setSessionLayerFromProject( ClientRepositoryItem )

  //-------------------------------------
  /**
   * Returns the publishing repository name.
   */
  public String
    getPublishingRepositoryName()
  {
    // Stays null if the remote call fails.
    String result = null;
    try {
      result = mAgent.getPublishingRepositoryName();
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    
    return result;
  }// getPublishingRepositoryName() 

  //-------------------------------------
  /**
   * Returns the project descriptor name.
   */
  public String
    getProjectDescriptorName()
  {
    String result = null;
    try {
      result = mAgent.getProjectDescriptorName();
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    } 
    
    return result;
  } // getProjectDescriptorName()

  //-------------------------------------
  /**
   * Returns the layer name associated with the given project item.
   */
  public String
    getLayerFromProject( ClientRepositoryItem pNode )
  {
    String result = null;
    try {
      result = mAgent.getLayerFromProject( pNode );
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    } 
    
    return result;
  } // getLayerFromProject( ClientRepositoryItem )

  //-------------------------------------
  /**
   * Sets the current project through the PWS Agent.
   */
  public void
    setCurrentProject( ClientRepositoryItem pProject )
  {
    try {
      mAgent.setCurrentProject( pProject );
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
  }// setCurrentProject( ClientRepositoryItem )

  //-------------------------------------
  /**
   * Caches the given display name for the project.
   */
  public void
    setCurrentProjectDisplayName( String pName )
  {
    // Only stored locally, with no remote call. setCurrentProject does not update it, so callers
    // must keep the two in step.
    mCurrentProjectDisplayName = pName;
  } // setCurrentProjectDisplayName( String )

  //-------------------------------------
  /**
   * Returns the cached display name for the project.
   */
  public String
    getCurrentProjectDisplayName()
  {
    // Null until setCurrentProjectDisplayName has been called.
    return mCurrentProjectDisplayName;
  } // getCurrentProjectDisplayName()

  //-------------------------------------
  /**
   * Returns an array of AssetInfoObjects for the current project.
   */
  public AssetInfoObject[]
    listCurrentProjectAssets()
  {
    try {
      // A failed call returns null rather than an empty array.
      return mAgent.listCurrentProjectAssets();
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    return null;
  } // listCurrentProjectAssets()

  //-------------------------------------
  /**
   * Checks to see if any of the asset information for the current project
   * has changed so that the cached version needs to be recalculated.
   */
  public boolean
    isCurrentProjectAssetListDirty()
  {
    try {
      return mAgent.isCurrentProjectAssetListDirty();
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
    // A failed check reports "not dirty", so cached asset info is kept rather than recalculated.
    return false;
  }

  //-------------------------------------
  /**
   * Sets whether or not the list of assets in the current project is dirty.
   */
  public void
      setCurrentProjectAssetListDirty( boolean pFlag )
  {
    try {
      mAgent.setCurrentProjectAssetListDirty( pFlag );
    } catch( RemoteException exc ){
      handleRemoteException( exc );
    }
  }

  //-------------------------------------
  /**
   * Returns the map of deployment targets from the PWS Agent.
   */
  public Map
    getDeploymentTargets()
  {
    try {
      // A failed call returns null rather than an empty map.
      return mAgent.getDeploymentTargets();
    } catch( RemoteException exc ) { 
      handleRemoteException( exc );
    }
    return null;
  }// getDeploymentTargets()

  //-------------------------------------
  /**
   * Returns whether workflow targets are queried by ID.
   */
  public boolean
    getQueryWorkflowTargetByID()
  {
    try {
      return mAgent.getQueryWorkflowTargetByID();
    } catch( RemoteException exc ) { 
      // On failure this falls through to the default of true, so targets are treated as queried by
      // ID.
      handleRemoteException( exc );
    }
    
    // Default
    return true;
  }

} // end class PWSClientImpl
