package atg.epub.servlet;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.version.RepositoryVersionItemImpl;
import atg.adapter.version.VersionItemDescriptor;
import atg.beans.DynamicPropertyDescriptor;
import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.util.RepositoryUtils;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.content.ContentRepositoryFolder;
import atg.service.lockmanager.LockManagerException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.repository.RepositoryVirtualFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

/**
 * This class includes the following methods:
 * <ul>
 *  <li>handleAddAssets</li>
 *  <li>handleDiscardAssets</li>
 *  <li>handleRevertAsset</li>
 *  <li>handleMoveAssets</li>
 *  <li>handlePerformAssetAction</li>
 * </ul>
 * The <code>handlePerformAssetAction</code> method calls one of the other
 * handlers, chosen by the <code>assetAction</code> property.
 *
 * <p>This handler provides the following properties:
 * <ul>
 *    <li><b>asset</b> - The URI of an asset.</li>
 *    <li><b>assets</b> - A list of asset URIs. The <code>pipeDelimitedAssetURIList</code> parameter is translated into this parameter.</li>
 *    <li><b>pipeDelimitedAssetURIList</b> - Contains a delimited string of asset URIs.</li>
 *    <li><b>placeholderName</b> - Specifies the name of the placeholder the added asset is put into.</li>
 *    <li><b>version</b> - The version asset to work on.</li>
 *    <li><b>moveAssetsProjectId</b> - The ID of the project that receives moved assets.</li>
 *    <li><b>successMessage</b> - Message set after assets were added successfully.</li>
 *    <li><b>confirmationMessage</b> - A confirmation message.</li>
 *    <li><b>assetAction</b> - Specifies what action to perform on the asset: 1 for Add, 2 for Discard, 3 for Delete, 4 for Revert, 5 for Move.</li>
 * </ul>
 */

public class ProjectFormHandler extends PublishingPortletFormHandler
{
  //---------------------------------------------------------------------------
  // static variables
    
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/ProjectFormHandler.java#3 $$Change: 534451 $";

  /**  Used to add an asset. */
  public static final int ADD_ASSET_ACTION = 1;
  /**  Used to discard an asset. */
  public static final int DISCARD_ASSET_ACTION = 2;
  /**  Used to delete an asset. */
  public static final int DEL_ASSET_ACTION = 3;
  /**  Revert an asset to a previous version. */
  public static final int REVERT_ASSET_ACTION = 4;
  /**  Move an asset from one project to another. */
  public static final int MOVE_ASSET_ACTION = 5;

  //---------------------------------------------------------------------------
  // property: assets

  private String[] mAssetURIs = null;

  public String[] getAssets() {
    return mAssetURIs;
  }
  public void setAssets(String[] pAssets) {
    mAssetURIs = pAssets;
  }

  //---------------------------------------------------------------------------
  // property: asset

  /**
   * @beaninfo description: The asset_uri of a single asset, used if the asset
   * handling methods are called one at a time for each asset rather than
   * allowing mulitple assets to be handled by one method call
   */
  private String mAssetURI = null;
  
  public String getAsset() {
    return mAssetURI;
  }
  public void setAsset(String pAsset) {
    mAssetURI = pAsset;
  }


  //---------------------------------------------------------------------------
  // property: assetAction
  private int mAssetAction = ADD_ASSET_ACTION;
  public int getAssetAction() {
    return mAssetAction;
  }
  public void setAssetAction(int pAssetAction) {
    mAssetAction = pAssetAction;
  }

  //---------------------------------------------------------------------------
  // property: Version

  private String mVersion = null;

  public String getVersion() {
    return mVersion;
  }
  public void setVersion(String pVersion) {
    mVersion = pVersion;
  }

  //---------------------------------------------------------------------------
  // property: Placeholder
  private String mPlaceholderName = null;

  public String getPlaceholderName() {
    return mPlaceholderName;
  }
  public void setPlaceholderName(String pPlaceholderName) {
    mPlaceholderName = pPlaceholderName;
  }
  
  //---------------------------------------------------------------------------
  // property: pipeDelimitedAssetURIList
  private String mPipeDelimitedAssetURIList;

  public String getPipeDelimitedAssetURIList() {
    return mPipeDelimitedAssetURIList;
  }
  public void setPipeDelimitedAssetURIList(String pPipeDelimitedAssetURIList) {
    // This overwrites the assets property. Whichever of setAssets and setPipeDelimitedAssetURIList
    // runs last decides the list. For example, "a|b|c" gives three URIs.
    mPipeDelimitedAssetURIList = pPipeDelimitedAssetURIList;
    mAssetURIs = StringUtils.splitStringAtString(pPipeDelimitedAssetURIList,
                                                 "|");
  }

  //---------------------------------------------------------------------------
  // property: moveAssetsProjectId


  private String mMoveAssetsProjectId = null;

  /**
   * Sets the id of project that will receive moved assets.
   */
  public void setMoveAssetsProjectId(String pMoveAssetsProjectId) {
    mMoveAssetsProjectId = pMoveAssetsProjectId;
  }

  /**
   * Returns the id of the project that will receive moved assets.
   */
  public String getMoveAssetsProjectId() {
    return mMoveAssetsProjectId;
  }

  //---------------------------------------------------------------------------
  // property: successMessage
  
  /**
   * Message set after assets were added successfully.
   */

  String mSuccessMessage;

  //---------------------------------------------------------------------------
  // property: confirmationMessage

  private String mConfirmationMessage = null;

  
  
  //
  // getters/setters
  //
  public void setConfirmationMessage(String pConfirmationMessage) {
    mConfirmationMessage = pConfirmationMessage;
  }
  public String getConfirmationMessage() {
    return mConfirmationMessage;
  }
  public void setSuccessMessage(String pSuccessMessage) {
    mSuccessMessage = pSuccessMessage;
  }
  public String getSuccessMessage() {
    return mSuccessMessage;
  }

  //
  // getters for the asset action constants
  //
  public int getADD_ASSET_ACTION() {
    return ADD_ASSET_ACTION;
  }
  public int getDISCARD_ASSET_ACTION() {
    return DISCARD_ASSET_ACTION;
  }
  public int getDEL_ASSET_ACTION() {
    return DEL_ASSET_ACTION;
  }
  public int getREVERT_ASSET_ACTION() {
    return REVERT_ASSET_ACTION;
  }
  public int getMOVE_ASSET_ACTION() {
    return MOVE_ASSET_ACTION;
  }
  



  //---------------------------------------------------------------------------
  // Constructor
  
  /** Empty Constructor */
  public ProjectFormHandler(){}

  
  
  //---------------------------------------------------------------------------
  // handleAddAssets
  
  public void preAddAssets(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {

  }
  public void postAddAssets(DynamoHttpServletRequest pRequest,
                            DynamoHttpServletResponse pResponse) {

    // Falls back to the single asset, as the handler does. Only the first URI is put into the
    // placeholder, and only when placeholderName is set.
    String[] assets = getAssets();

    if (assets == null)
    {
      assets = new String[] { getAsset() };
    }

    if (getPlaceholderName() != null && assets[0] != null)
    {
      setAssetPlaceholder(getPlaceholderName(), assets[0]);
    }
  }

  /**
   * Portlet entry point: converts to the Dynamo request and response and delegates. The other
   * portlet overloads follow the same pattern.
   */
  public void handleAddAssets(PortletRequest pRequest,
                               PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);

    handleAddAssets(request, response);
  }

  /**
   * Add assets to an existing project.
   */
  public void handleAddAssets(DynamoHttpServletRequest pRequest, 
			       DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    if (isLoggingDebug())
      logDebug("in handleAddAssets");
	
    String[] assets = getAssets();
    	
    // Validation fails only when both the assets list and the single asset are missing. If either
    // is present the handler proceeds.
    if (assets == null || assets.length == 0)
    {
      if (getAsset() == null)
      {
        addFormException(new ServletException(getResource("missingAssetURIsAddAssetToProject")));
        return;
      }
    }

    // A blank project id stops the handler before the version manager is touched.
    if (StringUtils.isBlank(getProjectId())) {
      addFormException(new ServletException(getResource("missingProjectAddAssetToProject")));
      return;
    }
    
    VersionManager vm
      = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
    
    try {

      // Only for deletion, every asset is checked on the main branch before anything is added. One
      // non-empty directory or folder aborts the whole batch, so no asset in the request is added
      // or marked deleted.
      if (assets != null && DEL_ASSET_ACTION == getAssetAction())
      {
        // directories and folders that still have children can not be deleted
        
        List nonEmptyDirs = new ArrayList(assets.length);

        Asset asset = null;
        if(assets != null)
        {
          for(int ii=0; ii < assets.length; ii++)
          {
            asset = RepositoryUtils.getAssetFromURI(assets[ii]);

            RepositoryVirtualFile vf = asset.getVersion(vm.getMainBranch()).getVirtualFile();
            // the list is not empty if there is a file or folder

            if( (vf != null &&
                vf.isDirectory() &&
                vf.list().length > 0 ))
            {
                nonEmptyDirs.add(asset);
            }

            RepositoryItem ri = asset.getVersion(vm.getMainBranch()).getRepositoryItem();
            if (ri instanceof ContentRepositoryFolder)
            {
              ContentRepositoryFolder rf = (ContentRepositoryFolder) ri;

              // the list is not empty if there is a file or folder
              if (rf.getChildContentIds().length > 0 || rf.getChildFolderIds().length > 0)
              {
                // A folder asset can be listed twice if both its virtual file and its repository
                // folder have children. The duplicate only repeats its name in the message.
                nonEmptyDirs.add(asset);
              }
            }
          }
          if(nonEmptyDirs.size() > 0)
          {
        	  StringBuffer res=new StringBuffer(getResource("directoriesNotEmpty"));
        	  for (Iterator iter = nonEmptyDirs.iterator(); iter.hasNext(); ) {
        		  asset = (Asset) iter.next();
        		  res.append(asset.getDisplayName());
        		  if (iter.hasNext())  {
        			  res.append(", ");
        		  }
			}
        	// The message is the "directoriesNotEmpty" resource followed by the display names
        	// joined with ", ". For two folders named a and b it ends in "a, b". The catch below
        	// turns this into an "unableToAddAsset" form error.
        	throw new InvalidAssetException(res.toString());
          }
        }
      }
      
      // The pre hook runs after validation and inside the try block. Exceptions of the caught
      // types that it throws become form errors.
      preAddAssets(pRequest, pResponse);
      
      // The single asset property is used only when no list was given at all.
      if (assets == null)
      {
        assets = new String[] { getAsset() };
      }
      
      // Assets are added first so that a working version exists in the project workspace for each
      // URI looked up below.
      getProject().addAsset(assets);
      for (int ii=0; ii < assets.length; ii++)
      {
        WorkingVersion wv = RepositoryUtils.getWorkingVersion(assets[ii], getProject().getWorkspace());
        if (isLoggingDebug())
          logDebug("WorkingVersion = " + wv);
        if (DEL_ASSET_ACTION == getAssetAction())
        {
          if (isLoggingDebug())
            logDebug("setting assets to deleted");

          if (wv.getVirtualFile() != null)
            wv.setDeleted(true);
          else
          {
            // ITEM CASE
            // clean up references to the item before marking it as deleted
            atg.repository.RepositoryUtils.removeReferencesToItem(wv.getRepositoryItem());
            wv.setDeleted(true);
          }
        }
        else
        {
          // Adding an asset whose working version was previously marked deleted clears that flag.
          wv.setDeleted(false);
        }
      }
      
      //
      // set the success message so it shows up on the redisplayed page
      //
      setSuccessMessage(getResource("assetsAddedSuccessfully", new String[] { Integer.toString(assets.length) }));

      postAddAssets(pRequest, pResponse);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToAddAsset"), e));
    }
    catch (InvalidAssetException e) {
      addFormException(new ServletException(getResource("unableToAddAsset"), e));
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("unableToAddAsset"), e));
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("unableToAddAsset"), e));
      
    }
    catch (LockManagerException e) {
      addFormException(new ServletException(getResource("unableToAddAsset"), e));
    }
    catch (PublishingException e) {
      addFormException( new ServletException( getResource("unableToAddAsset"), e) );
    }
    catch (TransactionDemarcationException e) {
      addFormException( new ServletException( getResource("unableToAddAsset"), e) );
    }
    catch (EJBException e) {
      // unwrap the cause of the EJB exception
      addFormException(new ServletException(getResource("unableToAddAsset"),e.getCausedByException()));
    }
  }



  //---------------------------------------------------------------------------
  // handleDiscardAssets


  public void preDiscardAssets(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
  {

  }

  public void postDiscardAssets(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  {

  }



  public void handleDiscardAssets(PortletRequest pRequest,
                                   PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);

    handleDiscardAssets(request, response);
  }


  /**
   * This method discards the specified assets from a project. 
   * When an asset is added to a project by the handleAddAssets() method,
   * a working version of the asset is created. This method is the opposite 
   * of that action - it discards the working copy of the asset. This is
   * different than above where we "delete" assets.
   */
  public void handleDiscardAssets(DynamoHttpServletRequest pRequest,
		       DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    if (isLoggingDebug())
      logDebug("in handleDiscardAssets");
    
    String[] assets = getAssets();
    
    if (assets == null || assets.length == 0)
    {
      if (getAsset() == null) 
      {
        addFormException(new ServletException(getResource("missingURIDiscard")));
        return;
      }
    }
   
    if (StringUtils.isBlank(getProjectId())) {
      addFormException(new ServletException(getResource("missingProjectDiscard")));
      return;
    }
   
    Project project = null;
    
    try {

      preDiscardAssets(pRequest, pResponse);
      
      project = getProject();
      
      // The placeholder is cleared before the discard. clearAssetPlaceholder records its own
      // failures as form errors and does not throw, so the discard still runs.
      if (assets != null) {
        // we might be discarding from a placeholder.  Clear it if necessary
        
        // Clear the placeholder (if any). Log but do not terminate on exceptions.
        clearAssetPlaceholder(assets);
        
        // Now delete the asset from the project
        project.discardAsset(assets);
      }
      else if (getAsset() != null) {
       assets = new String[] { getAsset() };

       // we might be discarding from a placeholder.  Clear it if necessary

       // Clear the placeholder (if any). Log but do not terminate on exceptions.
       clearAssetPlaceholder(assets);

       // Now delete the asset from the project
       project.discardAsset(assets);
      }
      
      postDiscardAssets(pRequest, pResponse);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToDiscardAssets"), e));
    } 
    catch (InvalidAssetException e) {
      addFormException(new ServletException(getResource("unableToDiscardAssets"), e));
    }
    catch (PublishingException e) {
      // Unlike the other failures here, a PublishingException is shown with its own user message
      // and not the generic resource.
      addFormException(new ServletException(e.createUserMessage()));
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("unableToDiscardAssets"), e));
    }
    catch (TransactionDemarcationException e) {
      addFormException(new ServletException(getResource("unableToDiscardAssets"), e));
    }
    catch (EJBException e) {
      // unwrap the cause of the EJB exception
      addFormException(new ServletException(getResource("unableToDiscardAssets",new String[] {project == null ? getProjectId() : project.getDisplayName()}),e.getCausedByException()));
    }
    
  }

  //---------------------------------------------------------------------------
  //   handleRevertAsset

  public void preRevertAsset(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
  {

  }

  public void postRevertAsset(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  {

  }

    
  /**
   * Revert this asset to a previous version.
   */
  public void handleRevertAsset(PortletRequest pRequest,
                                 PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);

    handleRevertAsset(request, response);
  }


  /**
   * Revert a working version of an asset back to the version given by the
   * version property.
   */
  public void handleRevertAsset(DynamoHttpServletRequest pRequest,
                 DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    if (isLoggingDebug())
      logDebug("in handleRevertAsset");

    String asset = getAsset();

    // Only one asset is reverted. The assets list is ignored here.
    if (StringUtils.isEmpty(asset)) {
      addFormException(new ServletException(getResource("missingURIRevert")));
      return;
    }

    if (StringUtils.isBlank(getProjectId())) {
      addFormException(new ServletException(getResource("missingProjectRevert")));
      return;
    }
    
    Project project = null;

    try {
      preRevertAsset(pRequest, pResponse);

      //revert the asset to a previous version on the back-end
      project = getProject();
      VersionManager vm
        = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
      // The asset URI is resolved against the version manager. The version string is passed on
      // unchanged.
      project.revertAsset(VersionManagerURI.getURI(asset, vm), getVersion());

      postRevertAsset(pRequest, pResponse);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset"), e));
    } 
    catch (InvalidAssetException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset"), e));
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset"), e));
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset"), e));
    }
    catch (TransactionDemarcationException e) {
      addFormException(new ServletException(getResource("unableToRevertAsset"), e));
    }
    catch (EJBException e) {
      // unwrap the cause of the EJB exception
      addFormException(new ServletException(getResource("unableToRevertAsset",new String[] {asset, getVersion(), project == null ? getProjectId() : project.getDisplayName()}),e.getCausedByException()));
    }
    
  }
  
  //---------------------------------------------------------------------------
  //   handleMoveAssets
  
  public void preMoveAssets(DynamoHttpServletRequest pRequest,
                               DynamoHttpServletResponse pResponse)
  {

  }

  public void postMoveAssets(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
  {

  }

  public void handleMoveAssets(PortletRequest pRequest,
                                PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);

    handleMoveAssets(request, response);
  }

  /**
   * Move assets from this project to another project. This is not supported.
   */
  public void handleMoveAssets(DynamoHttpServletRequest pRequest, 
                DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    // Every call ends in IllegalArgumentException. The move hooks and moveAssetsProjectId are
    // never reached from here.
    throw new IllegalArgumentException("move assets not supported in 2007.0");
    
  }

  
  //---------------------------------------------------------------------------
  //   handlePerformAssetAction

  public void handlePerformAssetAction(PortletRequest pRequest,
                                        PortletResponse pResponse)
    throws ServletException
  {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(pRequest);
    DynamoHttpServletResponse response = getCurrentDynamoResponse(request);

    handlePerformAssetAction(request, response);
  }

  
  /**
   * Performs the specified asset action on an asset.
   */
  public void handlePerformAssetAction(DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
    throws ServletException
  {
    if (isLoggingDebug())
      logDebug("in handlePerformAssetAction()");

    // Dispatches on assetAction, which defaults to ADD_ASSET_ACTION. Any value outside 1 to 5 only
    // records an "invalidAssetActionType" form error.
    switch(getAssetAction())
    {
      case ADD_ASSET_ACTION:
        handleAddAssets(pRequest, pResponse);
        break;
      case DISCARD_ASSET_ACTION:
        handleDiscardAssets(pRequest, pResponse);
        break;
      case DEL_ASSET_ACTION:
        // Deletion shares the add path on purpose: handleAddAssets adds the assets to the project,
        // reads assetAction again and marks each working version deleted when it equals
        // DEL_ASSET_ACTION.
        handleAddAssets(pRequest, pResponse);
        break;
      case REVERT_ASSET_ACTION:
        handleRevertAsset(pRequest, pResponse);
        break;
      case MOVE_ASSET_ACTION:
        handleMoveAssets(pRequest, pResponse);
        break;
      default:
        addFormException(new ServletException(getResource("invalidAssetActionType")));
        break;
    }
  }

  
  //--------------------------------------------------------------------------
  /** 
   * Helper method to set an object into a placeholder
   * This methods sets the place holder properly depending on the type of asset 
   * chosen.
   */
  public void setAssetPlaceholder(String pPlaceholderName, String pAssetURI)
  {
    try
    {
      RepositoryItem  workflow = getProject().getWorkflow();
      MutableRepository pubRepository = ((MutableRepository)getConfiguration().getPublishingRepository());
      MutableRepositoryItem mutWorkflow = pubRepository.getItemForUpdate(workflow.getRepositoryId(), workflow.getItemDescriptor().getItemDescriptorName());  
      
      VersionManager vm = getConfiguration().getVersionManager();
      VersionManagerURI uri = VersionManagerURI.getURI(pAssetURI, vm);
      AssetVersion asset = vm.getAssetVersion(uri);

      Class type = asset.getResourceType();

      Map itemMap;
      Map fileMap;
      VirtualFile file;
      RepositoryItem item;
      // The resource type decides the target map. Repository items go into the workflow's
      // "contextItems" and anything else goes into "contextFiles".
      if (RepositoryItem.class.isAssignableFrom(type))
      {
        // its an item
        item = asset.getRepositoryItem();

        itemMap = (Map)mutWorkflow.getPropertyValue("contextItems");
        // The placeholder name is the key, so an existing entry under the same name is replaced.
        itemMap.put(pPlaceholderName, item);
        // The workflow item was fetched for update. The changed map is persisted only by this
        // call.
        pubRepository.updateItem(mutWorkflow);
      }
      else
      {
        // its a file
        fileMap = (Map)mutWorkflow.getPropertyValue("contextFiles");
        file = asset.getVirtualFile();
        fileMap.put(pPlaceholderName, file);
        pubRepository.updateItem(mutWorkflow);
      }
    }
    catch (VersionException e) {
      // Failures become form errors and are logged, and are not rethrown to the caller.
      addFormException(new ServletException(getResource("versionManagerError")));
      logError(e);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("projectNotFound")));
      logError(e);
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("placeholderUpdateError")));
      logError(e);
    }
  }

  //--------------------------------------------------------------------------
  /** 
   * Helper method to clear an object from a placeholder
   * This methods clears the place holder properly depending on the type of asset 
   * chosen.
   *
   * This is a best effort method.  It will log but ignore any errors.
   */
  public void clearAssetPlaceholder(String[] assets)
  {
    try
    {
      RepositoryItem  workflow = getProject().getWorkflow();
      MutableRepository pubRepository = ((MutableRepository)getConfiguration().getPublishingRepository());
      MutableRepositoryItem mutWorkflow = pubRepository.getItemForUpdate(workflow.getRepositoryId(), workflow.getItemDescriptor().getItemDescriptorName());  
      
      VersionManager vm = getConfiguration().getVersionManager();

      // check for any existing placeholders to clear
      Map itemMap = (Map)mutWorkflow.getPropertyValue("contextItems");
      boolean noItems = (itemMap == null || itemMap.isEmpty());

      Map fileMap = (Map)mutWorkflow.getPropertyValue("contextFiles");
      boolean noFiles = (fileMap == null || fileMap.isEmpty());

      // nothing to clear
      if (noItems && noFiles)
        return;

      // go through each passed in asset and clear any place holders containing it
      RepositoryItem item;
      VirtualFile file;
      VersionManagerURI uri;
      AssetVersion asset;
      Class        type;
      int          i;
      Set       keySet;
      // Every placeholder key that holds one of the given assets is removed, not just the first
      // match.
      for (i = 0; i < assets.length; i++)
      {
        uri = VersionManagerURI.getURI(assets[i], vm);
        asset = vm.getAssetVersion(uri);

        type = asset.getResourceType();

        if (RepositoryItem.class.isAssignableFrom(type))
        {
          if (noItems)
            continue;
          // its an item
          item = asset.getRepositoryItem();

          if (itemMap.containsValue(item))
          {
            keySet = itemMap.keySet();
            Iterator iter;
            iter = keySet.iterator();
            while (iter.hasNext())
            {
              String key = (String) iter.next();
              RepositoryItem value = (RepositoryItem) itemMap.get(key);

              String objId = value.getRepositoryId();
              // Items are matched by repository id, not object identity.
              if (objId.equals(item.getRepositoryId()))
              {
                iter.remove();
              }
            }
          }
        }
        else
        {
          if (noFiles)
            continue;
          // its a file
          file = asset.getVirtualFile();

          if (fileMap.containsValue(file))
          {
            keySet = fileMap.keySet();
            Iterator iter;
            iter = keySet.iterator();
            while (iter.hasNext())
            {
              String key = (String) iter.next();
              VirtualFile value = (VirtualFile) fileMap.get(key);
              String filePath = value.getPath();
              // Files are matched by path.
              if (filePath.equals(file.getPath()))
              {
                iter.remove();
              }
            }
          }
        }
      }
      // A single update persists the removals for all given assets.
      pubRepository.updateItem(mutWorkflow);
    }
    catch (VersionException e) {
      addFormException(new ServletException(getResource("versionManagerError")));
      logError(e);
    }
    catch (FinderException e) {
      addFormException(new ServletException(getResource("projectNotFound")));
      logError(e);
    }
    catch (RepositoryException e) {
      addFormException(new ServletException(getResource("placeholderUpdateError")));
      logError(e);
    }
  }

  /**
   * Returns the working versions in the given workspace of the items the
   * given item refers to and of the items that refer to it.
   */
  protected Set getReferenceWorkingVersions(RepositoryItem pItem, Workspace pWorkspace) throws RepositoryException, VersionException{

    // Returns an empty set when the item is neither of a versioned item descriptor nor a versioned
    // item implementation.
    if(!((pItem.getItemDescriptor() instanceof VersionItemDescriptor) | (pItem instanceof RepositoryVersionItemImpl))) return Collections.EMPTY_SET;

    HashSet returnSet = new HashSet();
    // The workspace is pushed as the current development line so property reads and lookups use
    // it. The pop in the finally block restores the previous line even on failure.
    WorkingContext.pushDevelopmentLine(pWorkspace);

    try{
      VersionManager vm = pWorkspace.getVersionManager();
      DynamicPropertyDescriptor[] props = pItem.getItemDescriptor().getPropertyDescriptors();
      HashSet itemSet = new HashSet();
      // Collects outgoing references: single-valued item properties, plus the component items of
      // array, list, set and map-valued properties. For maps, only the values are taken.
      for (int j=0; j < props.length; j++) {
   	   if (props[j] instanceof GSAPropertyDescriptor) {
           GSAPropertyDescriptor prop = (GSAPropertyDescriptor) props[j];
           // scrolling each property

        	  //direct reference
           if (prop.getPropertyItemDescriptor() !=null){
             RepositoryItem rItem = (RepositoryItem) pItem.getPropertyValue(prop.getName());
             if(rItem != null) itemSet.add(rItem);
          }
          //look for multival
           if (prop.isMultiValued()) {
             RepositoryItemDescriptor ridM = prop.getComponentItemDescriptor ();
             if(ridM != null) {
               // map, list, array, set
               Object propertyValue = pItem.getPropertyValue(prop.getName());
               if (propertyValue != null) {
                 Class cl = prop.getPropertyType();
                 // to support arrays is easy
                 if (prop.getPropertyType().isArray()) {
                   RepositoryItem items[] = (RepositoryItem[])propertyValue;
                   // iterate throughout the array and add the items to our collection...
                   for(int k =0; k < items.length; k++) {
                     RepositoryItem aItem = (RepositoryItem)items[k];
                     itemSet.add(aItem);
                   } // end of array FOR
                 } else if (cl.isAssignableFrom (java.util.List.class)) {
                     // List support too
                     itemSet.addAll((java.util.List)propertyValue);
                 } else if (cl.isAssignableFrom (java.util.Set.class)) {
                      // support for set...
                    itemSet.addAll((java.util.Set)propertyValue);
                 } else if (cl.isAssignableFrom (java.util.Map.class)) {
                    itemSet.addAll(((java.util.Map) propertyValue).values());
                 }
              }
            }
          }
        }
      }
      // find the items with reference to the current one
      List itemList = atg.adapter.util.RepositoryUtils.getItemsWithReference(pItem);
      // Items that point to pItem are added too. The HashSet keeps each item once.
      if(itemList !=null) itemSet.addAll(itemList);

      Iterator iter = itemSet.iterator();
      // for each element get the working version if any.
      while(iter.hasNext()){
      	RepositoryItem item = (RepositoryItem) iter.next();
      	Asset asset = vm.getAsset(item);

        WorkingVersion workingVersion = pWorkspace.getWorkingVersion(asset);
        // Only items with a working version in this workspace are returned.
        if(workingVersion != null) returnSet.add(workingVersion);
      }
    }finally{
      WorkingContext.popDevelopmentLine();
    }

    return returnSet;
  }
}
