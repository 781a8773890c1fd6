package atg.epub.util;

import atg.adapter.version.RepositoryVersionContainer;
import atg.core.util.StringUtils;
import atg.epub.PublishingConfiguration;
import atg.nucleus.GenericService;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.asset.AssetUtils;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFile;

/**
 * This class is a collection of static utility methods
 * for obtaining and manipulating repository items.
 *
 **/
public class RepositoryUtils
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/util/RepositoryUtils.java#2 $$Change: 532316 $";

  // The name of the publishing configuration's version manager,
  // used when building URIs
  private static final String DEFAULT_VERSION_MANAGER_NAME =
    PublishingConfiguration.getPublishingConfiguration().getVersionManager().getName();

  //----------------------------------------
  
  /**
   * This method will return an updateable repository item based on
   * the passed in item. This method will only work for items that
   * belong to a local repository.
   *
   * @param pItem the repository item to get the updateable version of
   * @return a MutableRepositoryItem
   * @exception RepositoryException if there was an error with the repository
   *
   **/
  public static MutableRepositoryItem getMutableItem (RepositoryItem pItem)
    throws RepositoryException
  {
    // Mutable items come back as is. Otherwise the repository must be a MutableRepository or the
    // cast throws ClassCastException, and the item is looked up again by id and item descriptor
    // name.
    if (pItem instanceof MutableRepositoryItem)
      return (MutableRepositoryItem) pItem;
    
    return ((MutableRepository) pItem.getRepository()).getItemForUpdate(
      pItem.getRepositoryId(),
      pItem.getItemDescriptor().getItemDescriptorName());
  }

  /**
   * This method will return the asset object from the passed in URI.
   *
   * @param pURI the URI of the asset to get
   * @return the asset based on the URI
   * @see #getURIFromAsset
   *
   **/
  public static Asset getAssetFromURI(String pURI)
  {
    // Null, empty or blank URIs give null without consulting the version manager.
    if (StringUtils.isBlank(pURI))
      return null;
    
    VersionManager vm =
      PublishingConfiguration.getPublishingConfiguration().
        getVersionManager();
    // Only the "atgasset:/" form is converted to a version manager URI. Any other string goes to
    // VersionManagerURI.getURI unchanged.
    if (pURI.startsWith("atgasset:/"))
      pURI = AssetUtils.convertAssetUriToVMUri(pURI);
    return vm.getAsset(VersionManagerURI.getURI(pURI, vm));
  }
  
  /**
   * This method will return the URI for the passed in object.
   *
   * @param pAsset the object which is an asset to get the URI for
   * @return the URI based on the type of pAsset
   * @see #getAssetFromURI
   *
   **/
  public static String getURIFromAsset(Object pAsset)
  {
    // Stays null unless a branch below builds a URI. Null input, other object types and caught
    // RepositoryExceptions therefore all return null.
    VersionManagerURI uri = null;
    PublishingConfiguration config = 
      PublishingConfiguration.getPublishingConfiguration();
    if (pAsset != null)
    {
      if (pAsset instanceof RepositoryItem)
      {
        try
        {
          RepositoryItem item = (RepositoryItem) pAsset;
  
          // Get the full name of the repository
          String repName = config.getVersionManager().getRepositoryNameInVersionManager(((GenericService)item.getRepository()).getAbsoluteName());
          Repository rep = item.getRepository();
          // This cast is not guarded: a repository that is not a RepositoryVersionContainer throws
          // ClassCastException, which the catch below does not handle. Repositories that
          // isVVFSRepository accepts get an RVFS URI even when repName is null. Other repositories
          // get a URI only when repName is non-null.
          if (config.getVersionManager().isVVFSRepository((RepositoryVersionContainer)rep))
          {
            // The version manager name was read once, when this class loaded.
            uri =
              VersionManagerURI.getRVFSURI(DEFAULT_VERSION_MANAGER_NAME,
                                           repName,
                                           item.getItemDescriptor().getItemDescriptorName(),
                                           item.getRepositoryId(),
                                           null);
          }
          else if (repName != null)
          {
            uri = VersionManagerURI.getURI(DEFAULT_VERSION_MANAGER_NAME,
                                           repName, 
                                           item.getItemDescriptor().getItemDescriptorName(),
                                           item.getRepositoryId());
          }
        }
        catch (RepositoryException e)
        {
          // Ignored; no URI is returned
        }
      }
      else if (pAsset instanceof RepositoryVirtualFile)
      {
        try
        {
          // A virtual file is addressed through its backing repository item and always gets an
          // RVFS URI, whatever its repository.
          RepositoryVirtualFile rvf = (RepositoryVirtualFile) pAsset;
          RepositoryItem repFileItem = rvf.getRepositoryItem();
  
          // Get the full name of the repository
          String repName = config.getVersionManager().
            getRepositoryNameInVersionManager(
              ((GenericService) repFileItem.getRepository()).getAbsoluteName());
          uri = VersionManagerURI.getRVFSURI(DEFAULT_VERSION_MANAGER_NAME,
                                             repName,
                                             repFileItem.getItemDescriptor().getItemDescriptorName(),
                                             repFileItem.getRepositoryId(),
                                             null);
        }
        catch (RepositoryException e)
        {
          // Ignored; no URI is returned
        }
      }
    }
    
    return (uri != null)?uri.getURIString():null;
  }
  
  /**
   * Returns the working version of an asset given a URI that identifies it on a branch in a workspace.
   * 
   * @param pURI the VersionManager URI of the asset.
   * @param pWorkspaceName the name of the workspace
   * @return the working version of the asset on the specified workspace
   * @throws VersionException if there is an error retrieving the version
   */
  public static WorkingVersion getWorkingVersion (String pURI, String pWorkspaceName)
    throws VersionException
  {
    // Null when the URI resolves to no asset or when no workspace has that name.
    WorkingVersion result = null;
    Asset asset = getAssetFromURI(pURI);

    if (asset != null)
    {
      VersionManager vm = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
      Workspace ws = vm.getWorkspaceByName(pWorkspaceName);
      if (ws != null)
        result = asset.getWorkingVersion(ws);
    }

    return result;
  }
  
  /**
   * Returns the repository item in the specified workspace at the given version for the asset specified.
   * 
   * @param pAssetURI the VersionManager URI of the asset.
   * @param pWorkspaceName the name of the workspace
   * @param pVersion the version number of the asset to retrieve, or null for the working version
   * @return the RepositoryItem for the specified workspace with the version number requested.
   * @throws VersionException if there is an error retrieving the version
   * @throws RepositoryException if there is an error retrieving the version's repository item
   */
  public static RepositoryItem getVersionRepositoryItem (String pAssetURI, String pWorkspaceName, String pVersion)
    throws VersionException, RepositoryException
  {
    AssetVersion av = null;
    // An empty or null version selects the working version in the named workspace. A non-empty
    // version ignores pWorkspaceName and asks the asset directly.
    if (StringUtils.isEmpty(pVersion))
    {
      av = RepositoryUtils.getWorkingVersion(pAssetURI, pWorkspaceName);
    }
    else
    {
      Asset asset = RepositoryUtils.getAssetFromURI(pAssetURI);
      if (asset != null)
        av = asset.getVersion(pVersion);
    }  
        
    if (av != null)
      return av.getRepositoryItem();
    
    return null;
  }
  
  /**
   * Separates out the repository path part of an encoded repository path/item descriptor name
   * string.
   * @param pEncodedValue the raw form of the repository path/item descriptor name ("path:name")
   * @return the repository part of the encoded value
   */
  public static String decodeRepositoryPath (String pEncodedValue)
  {
    // Splits at the first ':', e.g. "/atg/Repo:item" -> "/atg/Repo". With no ':' indexOf gives -1,
    // and substring(0, -1) throws StringIndexOutOfBoundsException.
    int delimPos = pEncodedValue.indexOf(':');
    return pEncodedValue.substring(0,delimPos);
  }
  
  /**
   * Separates out the item descriptor name part of an encoded repository path/item descriptor name
   * string.
   * @param pEncodedValue the raw form of the repository path/item descriptor name ("path:name")
   * @return the item descriptor name part of the encoded value
   */
  public static String decodeItemDescriptorName (String pEncodedValue)
  {
    // Splits at the first ':', so "/a/R:x:y" -> "x:y". With no ':' delimPos + 1 is 0 and the whole
    // string comes back.
    int delimPos = pEncodedValue.indexOf(':');
    return pEncodedValue.substring(delimPos + 1);
  }

  /**
   * Returns the projects in the publishing repository whose workspace
   * property equals the given workspace name.
   */
  public static RepositoryItem[] getProjectByWorkspaceName(String pWorkspaceName)
    throws RepositoryException
  {
    Repository repository =
      PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    // Every project whose "workspace" property matches is returned, so the array can hold more
    // than one item.
    RepositoryView projectView = repository.getView("project");
    QueryBuilder qb = projectView.getQueryBuilder();
    // comparison operator 4: equality
    return projectView.executeQuery(qb.createComparisonQuery(
                                                         qb.createPropertyQueryExpression("workspace"), 
                                                         qb.createConstantQueryExpression(pWorkspaceName), 
                                                         4));
  }
  
}
