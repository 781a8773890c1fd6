package atg.ui.pws.model;

import atg.adapter.secure.GenericSecuredRepositoryItem;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionRepository;
import atg.adapter.version.VersionUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.service.registry.Registry;
import atg.service.registry.RegistryException;
import atg.service.registry.RegistryFilter;
import atg.service.registry.RegistryTreeObject;
import atg.service.registry.Translator;
import atg.ui.common.model.RegistryAgent;
import atg.ui.common.model.RegistryAgentImpl;
import atg.ui.component.model.ComponentManager;
import atg.ui.pws.PWSResources;
import atg.ui.targeting.common.registry.SimpleComponentRegistry;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.repository.RepositoryVirtualFile;

import java.rmi.RemoteException;

/**
 * Registry agent for publishing. It refuses writes while the current project is not editable, and
 * checks items out either by adding them to the current project or, for foreign items, by copying
 * them. It also marks listed objects as foreign, checked out or added.
 */
public class PublishingRegistryAgentImpl
  extends RegistryAgentImpl
  implements RegistryAgent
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
  
  //-------------------------------------
  private ComponentManager mComponentManager;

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
  public PublishingRegistryAgentImpl()
    throws RemoteException
  {
    super();
  } // PublishingRegistryAgentImpl()

  //---------------------------------------
  /**
   * @param pComponentManager 
   */
  public void
  setComponentManager( ComponentManager pComponentManager )
  {
    mComponentManager = pComponentManager;
  } // setComponentManager( ComponentManager )

  //---------------------------------------
  public ComponentManager
    getComponentManager()
  {
    return mComponentManager;
  } // getComponentManager()
  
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
    // When false, setEditingFlags returns at once, so listed objects get none of the flags
    // computed in this class.
    mSettingEditingFlags = pSettingEditingFlags;
  } // setSettingEditingFlags( boolean )
  
  //---------------------------------------
  public boolean
    isSettingEditingFlags()
  {
    return mSettingEditingFlags;
  } // isSettingEditingFlags()
  
  //---------------------------------------
  public boolean 
    checkOutItem ( String pRegistry, RegistryTreeObject pItem )
  {
    // Don't allow editing of uneditable projects.
    if ( workingWithUneditableProject( pRegistry ) ) {
      // Check-out reports failure with false here rather than throwing, unlike the write methods
      // below.
      return false;
    }

    Registry registry = null;
    
    try {
      // A registry lookup failure is logged and treated as a failed check-out.
      registry = findRegistry( pRegistry );
    } catch ( RegistryException e ) {
      if ( isLoggingError() ) {
        logError( e );
      }
      return false;
    }
    
    // The path of the item within the registry.
    String itemPath = pItem.getPathname();

    // The path to the file in the filesystem.
    String nucleusPath = registry.getPathPrefix() + itemPath;

    // Tack on the appropriate suffix (if the item is a directory just 
    // us the pathPrefix).
    String filePath;
    // The file path must match the one setEditingFlags builds. For example, prefix /a/ and item
    // b/C in a component registry give /a/b/C.properties, while a directory b gives /a/b.
    if ( pItem.isDirectory() ) {
      filePath = nucleusPath;
    } else {
      filePath = nucleusPath + getRegistryItemPathSuffix(registry);
    }

    boolean status = false;

    // Foreign objects have no CurrentVersionItem behind them (see setEditingFlags), so there is no
    // versioned asset to add to the project. Checking one out copies it into the registry instead.
    if (pItem.isForeign()) {
      // Make a private copy of a foreign object on check out.
      try {
        if ( pItem.isDirectory() ) {
          status = registry.addDirectory( itemPath );
        } else {
          // Get the item, and then put it right back in.
          Object item = registry.getItem( itemPath, null, null );
          // If the item is not found in a component registry, fetch its
          // configuration from the component manager and copy that instead.
          if( (item == null) &&
              ( registry instanceof SimpleComponentRegistry ) ){
            // The component manager is asked with the path without the .properties suffix.
            item = getComponentManager().getConfigurationState( nucleusPath );
          }
          // If neither lookup found anything, item is still null here and is passed on as is.
          status = registry.putItem( itemPath, item, null, null );
        }
      } catch ( RegistryException e ) {
        if ( isLoggingError() ) {
          logError( e );
        }
        status = false;
      }
    } else {
      // Get the managerName and the vfsName for the file system.
      VersionManager versionManager = getConfiguration().getVersionManager();
      String versionManagerName = versionManager.getName();
      String vfsName = getConfiguration().getConfigurationFileSystem().getVFSName();
      // The VFS name must be translated into the version manager's own name for it before building
      // the URI.
      String vfsServiceName = versionManager.getVFSNameInVersionManager( vfsName );
      
      // Get the uri.
      String assetPath = 
        VersionManagerURI.getVFSURI( versionManagerName, vfsServiceName, filePath, null ).getURIString();

      if ( isLoggingDebug() ) {
        logDebug( "Check out asset " + assetPath );
      }
      
      // Call through to PWS Agent to check it out.
      status = getPwsAgent().addAssetsToCurrentProject( new String[] { assetPath } );
    }
    
    // Mark that assets have changed, so any cached asset info should be refreshed
    if ( status ) {
      // Only a successful check-out marks the list dirty; a failed one leaves cached asset info in
      // place.
      getPwsAgent().setCurrentProjectAssetListDirty( true );
    }
    
    return status;
  } // checkOutItem( String, RegistryTreeObject )

  //---------------------------------------
  @Override
  public RegistryTreeObject 
    getTreeObject ( String pRegistry, String pPath )
    throws RegistryException
  {
    // Single lookups and all listings below pass their results through setEditingFlags, so clients
    // always see the editing status.
    RegistryTreeObject obj = super.getTreeObject( pRegistry, pPath );
    setEditingFlags( pRegistry, new RegistryTreeObject[] { obj } );
    return obj;
  } // getTreeObject( String, String )
     
  //---------------------------------------
  @Override
  public RegistryTreeObject[] 
    listObjects ( String pRegistry, String pPath, RegistryFilter pFilter, boolean pCheckSubdirs )
    throws RegistryException 
  {
    RegistryTreeObject [] objs =
         super.listObjects( pRegistry, pPath, pFilter, pCheckSubdirs );
    
    // objs may be null; setEditingFlags returns early on null.
    setEditingFlags( pRegistry, objs );
    return objs;
  } // listObjects( String, String, RegistryFilter, boolean )

  //---------------------------------------
  @Override
  public RegistryTreeObject[] 
    listDirectories ( String pRegistry, String pPath, boolean pCheckSubdirs )
    throws RegistryException 
  {
    RegistryTreeObject[] objs =
         super.listDirectories( pRegistry, pPath, pCheckSubdirs );
    
    setEditingFlags( pRegistry, objs );
    return objs;
  } // listDirectories( String, String, boolean )

  //---------------------------------------
  @Override
  public RegistryTreeObject[] 
    listItems ( String pRegistry, String pPath )
    throws RegistryException 
  {
    RegistryTreeObject[] objs =
         super.listItems( pRegistry, pPath );
    
    setEditingFlags( pRegistry, objs );
    return objs;
  } // listItems( String, String )
  
  //---------------------------------------
  private String
    getRegistryItemPathSuffix( Registry pRegistry )
  {
    // Only component registries store items as .properties files; other registries use the item
    // path unchanged.
    if ( pRegistry instanceof SimpleComponentRegistry ) {
      return ".properties";
    } else {
      return "";
    }
  } // getRegistryItemPathSuffix( Registry )

  //---------------------------------------
  /**
   * Determines the editing status of registry objects.  Objects whose files
   * are not backed by a CurrentVersionItem are marked foreign.  Otherwise, if
   * the item's workspace is the current one, isCheckedOut is set; if it also
   * has no predecessor, isAdded is set.
   * 
   * @param pObjs - the Objects to set the flags for
   */
  public void
    setEditingFlags( String pRegistry, RegistryTreeObject[] pObjs )
  {
    // Each early return below leaves every object without flags: flags disabled, null array,
    // failed registry lookup, unversioned registry, or no current workspace.
    if ( ! isSettingEditingFlags() ) {
      return;
    }
    
    if ( pObjs == null ) {
      return;
    }
    
    // Grab a registry
    Registry registry = null;
    
    try {
      registry = findRegistry( pRegistry );
    } catch ( RegistryException e ) {
      if ( isLoggingError() ) {
        logError( e );
      }
      return;
    }

    // Don't bother doing anything if this isn't a versioned registry.
    if ( ! registry.isVersioned() ) {
      return;
    }

    // Get the id of the current workspace.
    String currentWorkspaceId = getPwsAgent().getCurrentWorkspaceId();
    // Without a current workspace nothing can count as checked out, so nothing is marked.
    if ( currentWorkspaceId == null ) {
      return;
    }

    // The path to the file in the filesystem.
    String rootPath = registry.getPathPrefix();
    
    // Get the VFS the registry item is stored in order to check its properties.
    VirtualFileSystem vfs =
      getConfiguration().getConfigurationFileSystem();
    
    for ( int i = 0; i < pObjs.length; i++ ) {
      // Skip null entries.
      RegistryTreeObject obj = pObjs[ i ];
      if ( obj != null ) {
        // Get the VirtualFile associated with this Object.

        String nucleusPath = rootPath + obj.getPathname();
        // Tack on the appropriate suffix (if the item is a directory just 
        // use the pathPrefix).
        String filePath;
        if ( obj.isDirectory() ) {
          filePath = nucleusPath;
        } else {
          filePath = nucleusPath + getRegistryItemPathSuffix( registry );
        }
        // Built the same way as in checkOutItem, so flags and check-out refer to the same file.
        VirtualFile file = vfs.getFile( filePath );
    
        // If this is a RepositoryVirtualFile, let's inspect its item to see if it's
        // not being versioned.  If it is being versioned, then this will be a CurrentVersionItem.
        if ( file instanceof RepositoryVirtualFile ) {
          // Files that are not RepositoryVirtualFiles get no flags at all, neither foreign nor
          // checked out.
          RepositoryVirtualFile repFile = (RepositoryVirtualFile) file;
          RepositoryItem repItem = repFile.getRepositoryItem();
          
          if ( repItem instanceof GenericSecuredRepositoryItem ) {
            // The secured wrapper must be removed first. Otherwise a versioned item behind it
            // would fail the CurrentVersionItem test and be marked foreign.
            repItem = ((GenericSecuredRepositoryItem) repItem).getRepositoryItem();
          }
          
          // OK, it this is a CurrentVersionItem, it's pretty likely that we're versioned, and we
          // can test the properties of it to see if it corresponds with the current
          // setup.
          if ( ! ( repItem instanceof CurrentVersionItem ) ) { 
            // Looks like it isn't, so we're going to mark it as foreign.
            obj.setForeign( true );
            if ( isLoggingDebug() ) {
              logDebug( "foreign: " + pRegistry + ":" + obj.getPathname() );
            }
          } else {
            CurrentVersionItem item = (CurrentVersionItem) repItem;
            
            // Check that this is a versioned repository.
            Repository repository = item.getRepository();
            
            // Items whose repository is not a RepositoryVersionContainer are left unflagged.
            if ( repository instanceof RepositoryVersionContainer ) {
              // Get the wrapped item.
              RepositoryItem versionItem =
                VersionUtils.unwrapCurrentVersionItem( item );
              
              // What the heck, do a sanity check here.
              if ( versionItem == null ) {
                if ( isLoggingError() ) {
                  logError( "Can't unwrap CurrentVersionItem " + item.toString() );
                }
                // Skips only this object; the rest of the array is still processed.
                continue;
              }
              
              // Figure out if this thing is checked out - ie, it's workspace
              // matches our current workspace.
              VersionRepository versionRepository =
                (VersionRepository) repository;
              String workspaceId =
                (String) versionItem.getPropertyValue( versionRepository.getWorkspaceColumnName() );
              // Called on the non-null current id, so an item with no workspace value counts as
              // not checked out.
              if ( currentWorkspaceId.equals( workspaceId ) ) {
                obj.setCheckedOut( true );

                // One more test to see if this thing is a new item.  If there
                // is no predecessor, then it's a new item.
                Integer predecessor = (Integer)
                  versionItem.getPropertyValue( versionRepository.getPredecessorColumnName() );
                // isAdded is only set inside the checked-out branch, so an added object is always
                // also checked out.
                if ( predecessor == null ) {
                  obj.setAdded( true );
                }

                if ( isLoggingDebug() ) {
                  logDebug( ( obj.isAdded() ? "isAdded: " : "isCheckedOut: ")
                      + pRegistry + ":" + obj.getPathname() );
                }
              }
            }
          }
        }
      }
    }
  } // setEditingFlags( String, RegistryTreeObject[] )
  
  //---------------------------------------  
  @Override
  public boolean
    putItem( String pRegistry, String pPath, Object pItem, Object pContext, Translator pTranslator )
    throws RegistryException
  {
    // Write operations throw when the project is uneditable, instead of returning false.
    if ( workingWithUneditableProject( pRegistry ) ) {
      throw new RegistryException( NOT_EDITABLE_EXCEPTION );
    } else {
      return super.putItem( pRegistry, pPath, pItem, pContext, pTranslator );
    }
  }
  
  //---------------------------------------
  @Override
  public boolean
    removeItem( String pRegistry, String pPath )
    throws RegistryException
  {
    if ( workingWithUneditableProject( pRegistry ) ) {
      throw new RegistryException( NOT_EDITABLE_EXCEPTION );
    } else {
      return super.removeItem( pRegistry, pPath );
    }
  } // removeItem( String, String )

  //---------------------------------------
  @Override
  public boolean
    renameItem( String pRegistry, String pPath, String pRenamedPath )
    throws RegistryException
  {
    if ( workingWithUneditableProject( pRegistry ) ) {
      throw new RegistryException( NOT_EDITABLE_EXCEPTION );
    } else {
      return super.renameItem( pRegistry, pPath, pRenamedPath );
    }
  } // renameItem( String, String, String )

  //---------------------------------------
  @Override
  public boolean
    copyItem( String pRegistry, String pPath, String pCopyPath )
    throws RegistryException
  {
    if ( workingWithUneditableProject( pRegistry ) ) {
      throw new RegistryException( NOT_EDITABLE_EXCEPTION );
    } else {
      return super.copyItem( pRegistry, pPath, pCopyPath );
    }
  } // copyItem( String, String, String )
 
  //---------------------------------------
  /**
   * Return whether the specified registry is versioned and currently configured 
   * to be uneditable.
   * 
   * @param pRegistry 
   *          the name of the registry
   */
  boolean
    workingWithUneditableProject( String pRegistry )
  {
    // A registry that cannot be found or looked up counts as editable, so the write guard does not
    // block the call.
    Registry registry = null;
    
    try {
      registry = findRegistry( pRegistry );
    } catch ( RegistryException e ) {
      if ( isLoggingError() ) {
        logError( e );
      }
      return false;
    }
    
    // Unversioned registries are always editable, and a null current project counts as editable.
    // mPwsAgent must be set before this is reached.
    if ( registry != null && registry.isVersioned() ) {
      if ( ( mPwsAgent.getCurrentProjectObject() != null ) && 
          !mPwsAgent.getCurrentProjectObject().isEditable() ) {
        return true;
      } else { 
        return false;
      }
    } else
      return false;
  } // workingWithUneditableProject( String )
}
