package atg.ui.pws.model;

import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;
import atg.ui.common.EditingStatusFlaggedObject;
import atg.ui.pws.PWSResources;
import atg.ui.repository.model.ClientRepositoryItem;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.model.RepositoryAgentImpl;
import atg.ui.repository.model.RepositoryItemNode;
import atg.ui.repository.model.RepositoryItemState;
import atg.ui.repository.model.RepositoryLinkNode;
import atg.versionmanager.VersionManagerURI;

import java.beans.IntrospectionException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Repository agent for publishing. It checks items out by adding their version manager URIs to the
 * current project, refuses writes while that project is not editable, and sets checked-out and
 * added flags on client objects.
 */
public class PublishingRepositoryAgentImpl
  extends RepositoryAgentImpl
  implements RepositoryAgent
{
  //---------------------------------------
  public static final String CLASS_VERSION =
    "$Change: 532316 $$DateTime: 2009/04/14 15:26:59 $$Author: devuser $";
  
  //---------------------------------------
  /**
   * This is the message string returned when someone attempts to edit work 
   * that is not checked out.
   */
  private static final String NOT_EDITABLE_EXCEPTION =
      PWSResources.getString( "processNotEditable" );
  
  //---------------------------------------
  private PublishingConfiguration mConfiguration;
  
  //---------------------------------------
  /**
   * The PWS agent used to check out assets and to query the current project.
   */
  private PWSAgentImpl mPwsAgent;
     
  //---------------------------------------
  /**
   * @throws RemoteException
   */
  public PublishingRepositoryAgentImpl()
    throws RemoteException
  {
    super();
  } // PublishingRepositoryAgentImpl()

  //---------------------------------------
  public void
    setConfiguration( PublishingConfiguration pConfiguration )
  {
    mConfiguration = pConfiguration;
  } // setConfiguration( PublishingConfiguration )

  //---------------------------------------
  public PublishingConfiguration 
    getConfiguration()
  {
    return mConfiguration;
  } // getConfiguration()
  
  //---------------------------------------
  public void
    setPwsAgent( PWSAgentImpl pPwsAgent )
  {
    mPwsAgent = pPwsAgent;
  } // setPwsAgent( PWSAgentImpl )
  
  //---------------------------------------
  public PWSAgentImpl
    getPwsAgent()
  {
    return mPwsAgent;
  } // getPwsAgent()
  
  //---------------------------------------
  private boolean mSettingEditingFlags = true;
  
  //---------------------------------------
  public void
    setSettingEditingFlags( boolean pSettingEditingFlags )
  {
    mSettingEditingFlags = pSettingEditingFlags;
  }
  
  //---------------------------------------
  public boolean
    isSettingEditingFlags()
  {
    return mSettingEditingFlags;
  }
  
  //---------------------------------------
  /**
   * This method checks out an array of items by adding them to the
   * current project.  
   * It returns whether the check-out succeeded.
   * 
   * @param pItems
   *          the items to checkout
   */
  public boolean
    checkOutItems( ClientRepositoryItem [] pItems )
  {
    // Nothing to check out counts as success; the asset list is not marked dirty.
    if ( ( pItems == null ) ||
         ( pItems.length == 0 ) )
    {
      return true;
    }
    
    // Don't allow editing of uneditable projects.
    if ( workingWithUneditableProject( pItems[ 0 ] ) ) {
      return false;
    }

    // This check ignores the repository type, so an uneditable project blocks check-out even for
    // unversioned repositories.
    if ( ( mPwsAgent.getCurrentProjectObject() != null ) && 
        !mPwsAgent.getCurrentProjectObject().isEditable() )
    {
      return false;
    }
    
    String versionManagerName = getConfiguration().getVersionManager().getName();

    Vector v = new Vector();
    
    for ( int i = 0; i < pItems.length; i++ ) {
      ClientRepositoryItem item = pItems[ i ];
      
      // The URI is built from repository name, item descriptor and repository id, so all three
      // must be set on each item.
      String assetPath =
        VersionManagerURI.getURI( versionManagerName, 
                                  item.getRepositoryName(), 
                                  item.getItemDescriptorName(), 
                                  item.getRepositoryId() ).getURIString();
      if ( isLoggingDebug() ) {
        logDebug( "Check out asset " + assetPath );
      }
      v.addElement( assetPath );
    }
    
    String[] assets = new String[ v.size() ];
    v.copyInto( assets );
    // All assets are added in one call, and one status covers them all.
    boolean status = getPwsAgent().addAssetsToCurrentProject( assets );
    
    // Mark that assets have changed, so any cached asset info should be refreshed
    if ( status ) {
      getPwsAgent().setCurrentProjectAssetListDirty( true );
    }
    return status;
  } // checkOutItems( ClientRepositoryItem[] )
  
  //---------------------------------------
  @Override
  public RepositoryItemNode
    convertRepositoryItemNode( String pRep, Object pItem )
  {
    RepositoryItemNode node = super.convertRepositoryItemNode( pRep, pItem );
    // Nodes, states and link nodes built by the superclass all pass through setEditingFlags, so
    // every client object carries the editing status.
    setEditingFlags( node, pItem );
    return node;
  } // convertRepositoryItemNode( String, Object )
  
  
  //---------------------------------------
  /**
   * Creates a bean state from a repository item
   * @param pItem
   * @return  Bean state
   */
  @Override
  public RepositoryItemState
    createRepositoryItemState( Object pItem )
    throws IntrospectionException
  {
    RepositoryItemState state = super.createRepositoryItemState( pItem );
    setEditingFlags( state, pItem );
    return state;
  } // createRepositoryItemState( Object )
  

  //---------------------------------------
  @Override
  public RepositoryLinkNode
    createRepositoryLinkNode( RepositoryItem pItem,
                              RepositoryPropertyDescriptor pPropertyDescriptor,
                              String pParentRepositoryName )
  {
    RepositoryLinkNode node = 
        super.createRepositoryLinkNode( pItem, 
                                        pPropertyDescriptor, 
                                        pParentRepositoryName );
    
    setEditingFlags( node, pItem );
    return node;
  } // createRepositoryLinkNode( RepositoryItem, RepositoryPropertyDescriptor, String )
  
  //---------------------------------------
  /**
   * Determines the editing status of an item.  It inspects the
   * CurrentVersionItem wrapper item if it exists: if its workspace is the
   * current one, isCheckedOut is set. If the workspace is the current one and
   * there is no predecessor, isAdded is also set.
   * 
   * @param pClientItem - the client object that represents pItem
   * @param pItem - the actual item
   */
  public void
    setEditingFlags( EditingStatusFlaggedObject pClientItem, Object pItem )
  {
    if ( ! isSettingEditingFlags() ) {
      return;
    }
    
    // Get the actual item from any secured container
    if ( pItem instanceof GenericSecuredRepositoryItem ) {
      // The secured wrapper must be removed before the CurrentVersionItem test, or versioned items
      // would be skipped.
      pItem = ((GenericSecuredRepositoryItem) pItem).getRepositoryItem();
    }
    
    // Unversioned items get no flags here. Unlike the registry agent, nothing is marked foreign.
    if ( ! ( pItem instanceof CurrentVersionItem ) ) {
      return;
    }
    
    // Get the id of the current workspace.
    String currentWorkspaceId = getPwsAgent().getCurrentWorkspaceId();
    // Without a current workspace nothing can count as checked out.
    if ( currentWorkspaceId == null ) {
      return;
    }
    
    CurrentVersionItem item = (CurrentVersionItem) pItem;
    
    // Check that this is a versioned repository.
    Repository repository = item.getRepository();
    
    if ( ! ( repository instanceof RepositoryVersionContainer ) ) {
      return;
    }
    
    // Get the wrapped item.
    RepositoryItem versionItem =
        VersionUtils.unwrapCurrentVersionItem( item );
          
    // What the heck, do a sanity check here.
    if ( versionItem == null ) {
      if ( isLoggingError() ) {
        logError( "Can't unwrap CurrentVersionItem " + item.toString() );
      }
      return;
    }
      
    // Figure out if this thing is checked out - ie, it's workspace
    // matches our current workspace.
    //
    VersionRepository versionRepository = (VersionRepository) repository;
    String workspaceId =
        (String) versionItem.getPropertyValue( versionRepository.getWorkspaceColumnName() );
      
    // An item with no workspace value is never treated as checked out.
    if ( currentWorkspaceId.equals( workspaceId ) ) {
      pClientItem.setCheckedOut( true );
      
      // One more test to see if this thing is a new item.  If there
      // is no predecessor, then it's a new item.
      Integer predecessor = (Integer)
          versionItem.getPropertyValue( versionRepository.getPredecessorColumnName() );
      // isAdded is only set together with isCheckedOut.
      if ( predecessor == null ) {
        pClientItem.setAdded( true );
      }

      if ( isLoggingDebug() ) {
        logDebug( ( pClientItem.isAdded() ? "isAdded: " : "isCheckedOut: ")
                  + item.toString() );
      }
    }
  } // setEditingFlags( EditingStatusFlaggedObject, Object )
  
  //---------------------------------------
  @Override
  public void
    updateRepositoryItems( RepositoryItemState[] pItems )
    throws RepositoryException
  {
    // Only the first item's repository is tested. A null or empty array goes straight to the
    // superclass.
    if ( ( pItems != null ) &&
         ( pItems.length > 0 ) &&
         ( workingWithUneditableProject( pItems[ 0 ] ) ) )
    {
      throw new RepositoryException( NOT_EDITABLE_EXCEPTION );
    } 
    super.updateRepositoryItems( pItems );        
  } // updateRepositoryItems( RepositoryItemState[] )  
    
  //---------------------------------------
  @Override
  public void
      updateRepositoryItem( RepositoryItemState pItem )
      throws RepositoryException
  {
    // A null item is not blocked here (see workingWithUneditableProject).
    if ( workingWithUneditableProject( pItem ) ) {
      throw new RepositoryException( NOT_EDITABLE_EXCEPTION );
    } 
    super.updateRepositoryItem( pItem );        
  } // updateRepositoryItem( RepositoryItemState )
    
  //---------------------------------------
  @Override
  public RepositoryItemState
   createRepositoryItem( String pRepositoryName, 
                          String pId, 
                          String pItemDescriptor )
    throws RepositoryException
  {
    if ( workingWithUneditableProject( pRepositoryName ) ) {
      throw new RepositoryException( NOT_EDITABLE_EXCEPTION );
    } else {
      return super.createRepositoryItem( pRepositoryName, 
                                    pId, 
                                    pItemDescriptor );        
    }
  } // createRepositoryItem( String, String, String )
  
  //---------------------------------------
  @Override
  public RepositoryItemNode
    createRepositoryItemNode( String pRepositoryName, 
                              String pItemId, 
                              String pItemDescriptor )
    throws RepositoryException
  {
    if ( workingWithUneditableProject( pRepositoryName ) ) {
      throw new RepositoryException( NOT_EDITABLE_EXCEPTION );
    } else {
      return super.createRepositoryItemNode( pRepositoryName, 
                                        pItemId, 
                                        pItemDescriptor );        
    }
  } // createRepositoryItemNode( String, String, String )  

  //---------------------------------------
  @Override
  public void
    removeRepositoryItem( ClientRepositoryItem pItem )
    throws RepositoryException
  {
    if ( workingWithUneditableProject( pItem ) ) {
      throw new RepositoryException( NOT_EDITABLE_EXCEPTION );
    } else {
      super.removeRepositoryItem( pItem );
    }
  } // removeRepositoryItem( ClientRepositoryItem )
    
  //---------------------------------------
  @Override
  public void
    removeRepositoryItems( ClientRepositoryItem[] pItems )
    throws RepositoryException
  {
    if ( ( pItems != null ) &&
         ( pItems.length > 0 ) &&
         ( workingWithUneditableProject( pItems[ 0 ] ) ) )
    {
      throw new RepositoryException( NOT_EDITABLE_EXCEPTION );
    } 
    super.removeRepositoryItems( pItems );        
  } // removeRepositoryItems( ClientRepositoryItem[] )

  //---------------------------------------
  /**
   * Return whether the specified repository is versioned and currently configured 
   * to be uneditable.
   * 
   * @param pRepositoryName 
   *          the name of the repository
   */
  boolean
    workingWithUneditableProject( String pRepositoryName )
  {
    Repository rep = getRepositoryManager().
      getRepository( pRepositoryName );
    // A repository that is not a RepositoryVersionContainer, including a null lookup result,
    // counts as editable, and so does a null current project.
    if ( ( rep instanceof RepositoryVersionContainer ) &&
         ( mPwsAgent.getCurrentProjectObject() != null ) && 
          !mPwsAgent.getCurrentProjectObject().isEditable() )
    {
      return true;
    } else { 
      return false;
    }
  } // workingWithUneditableProject( String )

  //---------------------------------------
  /**
   * Return whether a repository item is versioned and currently configured 
   * to be uneditable.
   * 
   * @param pItem 
   *          the clientRepositoryItem
   */
  boolean
    workingWithUneditableProject( ClientRepositoryItem pItem )
  {
    // A null item counts as editable, so the guard does not block the call.
    if ( pItem != null ) {
      return workingWithUneditableProject( pItem.getRepositoryName() );
    } else {
      return false;
    }
  } // workingWithUneditableProject( ClientRepositoryItem )

}
