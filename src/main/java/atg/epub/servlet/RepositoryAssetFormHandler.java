package atg.epub.servlet;

import atg.adapter.gsa.GSAPropertyDescriptor;
import atg.adapter.secure.GenericSecuredRepository;
import atg.adapter.secure.GenericSecuredRepositoryItemDescriptor;
import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.epub.PublishingConfiguration;
import atg.epub.util.FileUtilities;
import atg.epub.util.FileValidator;
import atg.epub.util.LocaleResources;
import atg.epub.util.RepositoryUtils;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.RepositorySecurityException;
import atg.repository.content.ContentPropertyItemDescriptor;
import atg.repository.content.FolderItem;
import atg.repository.servlet.RepositoryFormHandler;
import atg.security.PermissionDeniedException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;
import javax.transaction.TransactionManager;

/**
 * A repository form handler that has more asset manager specific logic in it
 * than its super class.
 */
public class RepositoryAssetFormHandler extends RepositoryFormHandler implements AssetFormHandler {
      
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/"
      + "src/atg/epub/servlet/RepositoryAssetFormHandler.java#2 $" + "$Change: 532316 $";

  protected static final String MSG_UNABLE_TO_ADD_ITEM_TO_PROPERTY = "unableToAddItemToProperty";
  protected static final String MSG_UNABLE_TO_GET_UPDATEABLE_ITEM = "unableToGetUpdateableItem";
  protected static final String MSG_UPDATEABLE_ITEM_CONFIG_ERROR = "updateableItemConfigError";
  protected static final String MSG_UPDATEABLE_CONTENT_ITEM_ERROR = "updateableContentItemError";


  protected static final String UPDATE_KEY = "UpdateKey";
  /**
   * 1024 * 1024 = 1048576 bytes, used to turn the megabyte limit of an upload into bytes.
   */
  private static int MEGABYTE = 1024 * 1024; 

  private int mContexOp = CONTEXT_NOOP;
  private String mAssetInfoPath;
  private String mAssetURI;
  private String mActionType;
  private String mView;
  private String mEncodedPathAndItemType;
  private String mDisplayName;
  private String[] mIllegalIdCharacters;
  private boolean mEditMode = false;
  private boolean mUseRequestLocale = true;

  /** transient item being edited in this form handler */
  private MutableRepositoryItem mTransientItem;

  /** we cache our asset info so we don't have to look it up every time */
  private AssetInfo mAssetInfo;

  private Map mAttributes;
  
  /**
   * Cache the request in case a later method call needs it and has no request
   * passed to it.
   */
  private DynamoHttpServletRequest mRequest;
  
  /** {@inheritDoc} */
  @Override
  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws DropletFormException {
    boolean res = super.beforeSet(pRequest, pResponse);
    // Setters such as setAssetInfoPath take no request argument, so they resolve the asset info
    // against the request cached here before any property is set.
    mRequest = pRequest;
    return res;
    
  }
  
  /** {@inheritDoc} */
  @Override
  public void beforeGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    super.beforeGet(pRequest, pResponse);
    mRequest = pRequest;
    
  }
  
  /**
   * sets the name of the form handlers asset info. Also loads the form handler
   * attributes from the asset info context as soon as asset info is set.
   * 
   * @param pPath
   *          the asset info path
   * @throws ServletException
   * @throws IOException
   * @see #getAssetInfoPath
   * @see #getAssetInfoFromRequest
   */
  public void setAssetInfoPath(String pPath) 
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("setAssetInfoPath() pPath = " + pPath);
    }
    mAssetInfoPath = pPath;
    // Resolves against the request cached by beforeSet or beforeGet. An empty path or an
    // unresolved name leaves the asset info null and logs an error.
    mAssetInfo = getAssetInfoFromRequest(mRequest);
        
    // Picks up the attribute map that afterGet stored in the context when the form was last
    // rendered.
    if (getAssetInfo() != null) {
      setAttributes((Map)getAssetInfo().getContext().getAttribute("formHandlerAttributes"));
    }
  }

  /**
   * returns the asset info fully qualified path on the request
   * @return the asset info path
   * @see #setAssetInfoPath
   */
  public String getAssetInfoPath() {
    return mAssetInfoPath;
  }

  /**
   * @return true if the "useAssetUri" attribute is set to "true"
   */
  public boolean isUseAssetUri() {
    // Only the exact, case-sensitive string "true" enables the URI lookup; "TRUE" or a Boolean
    // value does not.
    if (getAttributes() != null && getAttributes().get("useAssetUri") != null
        && getAttributes().get("useAssetUri").equals("true")) {
      return true;
    }
    return false;
  }

  public String[] getIllegalIdCharacters() {
    return mIllegalIdCharacters;
  }

  public void setIllegalIdCharacters(String[] pIllegalIdCharacters) {
    mIllegalIdCharacters = pIllegalIdCharacters;
  }
  
  /**
   * Stores an asset info object. The current state is saved into the previous
   * asset info's context and the state of the new one is loaded.
   * 
   * @param pAssetInfo
   *          the asset info
   * @throws ServletException
   * @throws IOException
   */
  public void setAssetInfo(AssetInfo pAssetInfo) 
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("setAssetInfo() pAssetInfo = " + pAssetInfo);
      if (pAssetInfo != null) {
        pAssetInfo.printStackInfo();
      }
    }
    if (pAssetInfo != null) {
      if (getAssetInfo() != null) {
        // The outgoing state has to be written into the old asset info's context before mAssetInfo
        // is replaced. Swapping the two steps would save it into the new context and then
        // overwrite it on load. A null argument is ignored and the current asset info stays.
        updateContextInformation(getAssetInfo().getContext());
      }
      mAssetInfo = pAssetInfo;
      loadContext(pAssetInfo.getContext());
    }
  }

  /**
   * sets the edit mode for this form. Item properties are only updated from
   * the form values while in edit mode.
   * 
   * @param pEditMode
   *          true/false to indicate edit mode
   */
  public void setEditMode(boolean pEditMode) {
    mEditMode = pEditMode;
  }

  public boolean isEditMode() {
    return mEditMode;
  }

  public AssetInfo getAssetInfo() {
    return mAssetInfo;
  }
  
  /**
   * returns the context operation to do that changes which context object the
   * form handler is working with.
   * 
   * @return the current context op
   * @see #CONTEXT_CLEAR
   * @see #CONTEXT_LOAD
   * @see #CONTEXT_NOOP
   * @see #CONTEXT_POP
   * @see #CONTEXT_PUSH
   */
  public int getContextOp() {
    return mContexOp;
  }

  /**
   * this method should be called prior to any processing so that
   * handleActionMethods know whether or not the associated assetinfo object
   * needs to be manipulated.
   * 
   * @param pContextOp
   *          the context op
   * @throws ServletException
   * @throws IOException
   * @see #getContextOp
   */
  public void setContextOp(int pContextOp) 
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("setContextOp() pContextOp = " + pContextOp);
    }
    mContexOp = pContextOp;
    // The op is applied as soon as it is set, so assetInfoPath must already have been set in the
    // same request. With no asset info, push, clear and load do nothing.
    updateAssetInfo();

  }

  public void setEncodedPathAndItemType(String pValue) {
    if (isLoggingDebug()) {
      logDebug("setEncodedPathAndItemType: " + pValue);
    }
    mEncodedPathAndItemType = pValue;
    // Both the repository path and the item descriptor name are decoded from the one encoded
    // value.
    setRepositoryPathName(RepositoryUtils.decodeRepositoryPath(pValue));
    setItemDescriptorName(RepositoryUtils.decodeItemDescriptorName(pValue));
  }

  public String getEncodedPathAndItemType() {
    return mEncodedPathAndItemType;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }

  public String getDisplayName() {
    return mDisplayName;
  }

  public String getId() {
    return getRepositoryId();
  }

  public String getItemDisplayName() {
    RepositoryItem ri = getRepositoryItem();
    return ri != null ? ri.getItemDisplayName() : "";
  }

  public Map getAttributes() {
    // always initialize
    if (mAttributes == null) mAttributes = new HashMap();
    return mAttributes;
  }

  public void setAttributes(Map pAttributes) {
    mAttributes = pAttributes;
  }

  public void setView(String pView) {
    if (isLoggingDebug()) {
      logDebug("setView() = " + pView);
    }
    mView = pView;
  }

  public String getView() {
    // A null or empty view is reported as "0".
    if (StringUtils.isEmpty(mView)) {
      return "0";
    }
    return mView;
  }

  public void setActionType(String pActionType) {
    mActionType = pActionType;
  }

  public String getActionType() {
    return mActionType;
  }
      
  /**
   * @return {@code null}
   */
  public Object getAssetEditor() {
    return null;
  }

  public void setAssetURI(String pAssetURI) {
    if (isLoggingDebug()) {
      logDebug("setAssetURI() pAssetURI = " + pAssetURI);
    }
    mAssetURI = pAssetURI;
  }

  public String getAssetURI() {
    return mAssetURI;
  }

  public void setComponentPath(String pPath) {
    setRepositoryPathName(pPath);
  }

  public String getComponentPath() {
    return getRepositoryPathName();
  }

  public void setItemType(String pType) {
    setItemDescriptorName(pType);
  }

  public String getItemType() {
    try {
      return getItemDescriptorName();
    } catch (RepositoryException re) {
      return null;
    }
  }
  /**
   * @return true if a transient item is being edited
   */
  public boolean isTransient() {
    return getTransientRepositoryItem() != null;
  }

  public void setTransientItem(Object pItem) {
    if (isLoggingDebug()) {
      logDebug("setTransientItem() pItem = " + pItem);
    }
    // A non-null transient item replaces the persistent item, which also clears the repository id
    // and the attributes. Passing null only drops the transient item.
    if (pItem != null) {
      setItem(null);
    }
    mTransientItem = (MutableRepositoryItem)pItem;
  }

  public void setItem(Object pItem) {
    // Every call, including one with null, discards the attribute map; getAttributes then hands
    // out a fresh empty one.
    setAttributes(null);

    if (isLoggingDebug()) {
      logDebug("setItem() pItem = " + pItem);
        
    }
    if (pItem != null) {
      RepositoryItem ri = (RepositoryItem)pItem;
      // The transient item is dropped before the id is set, so the overridden setRepositoryId
      // takes its persistent-item branch and only resets the view when the id actually changes.
      mTransientItem = null;
      setRepositoryId(ri.getRepositoryId());
      
      if (isLoggingDebug()) {
        logDebug("repository item is: " + getRepositoryItem());
      }
    } else {
      setRepositoryId(null);
    }

  }

  public Object getItem() {
    return getRepositoryItem();
  }

  @Override
  public RepositoryItem getRepositoryItem() {
    // Lookup order is the transient item, then the versioned asset named by assetURI, then the
    // superclass lookup by repository id.
    if (isTransient()) return getTransientRepositoryItem();
    if (isUseAssetUri()) {
      try {
        VersionManager versionManager = PublishingConfiguration.getPublishingConfiguration().getVersionManager();
        VersionManagerURI versionManagerURI = VersionManagerURI.getURI(getAssetURI(), versionManager);
        AssetVersion assetVersion = versionManager.getAssetVersion(versionManagerURI);
        return RepositoryUtils.getVersionRepositoryItem(
                getAssetURI(), null, assetVersion.getVersion().getVersionAsString());
      } catch (Exception e) {
        // Any failure resolving the URI is logged only at debug level and falls through to the
        // lookup by repository id.
        if (isLoggingDebug()) {
          logDebug(e);
        }
      }
    }
    return super.getRepositoryItem();
  }

  /**
   * returns an asset info object resolved from the given dynamo request using
   * the asset info path.
   * 
   * @param pRequest
   *          the request
   * @return the asset info from the request
   * @see #getAssetInfoPath
   * @see #setAssetInfoPath
   */
  protected AssetInfo getAssetInfoFromRequest(DynamoHttpServletRequest pRequest) {
    AssetInfo ai = null;
    if (!StringUtils.isEmpty(getAssetInfoPath())) {
      ai = (AssetInfo)pRequest.resolveSessionName(getAssetInfoPath());
    }
    if (ai == null) {
      logError("unable to retrieve asset info: \"" + getAssetInfoPath()
          + "\" from request. Make sure the 'assetInfoPath' property is set in the form.");
    }
    return ai;
  }

  /**
   * refreshes our asset info object reference from the dynamo request
   * 
   * @param pRequest
   *          the request from which to extract asset info
   * @throws ServletException
   * @throws IOException
   * @see #getAssetInfoFromRequest
   */
  protected void updateAssetInfo(DynamoHttpServletRequest pRequest) 
      throws ServletException, IOException {
    boolean clearOnSet = isClearValueOnSet();
    // The clear-on-set flag is switched off while the new asset info's context is loaded, because
    // loading calls setRepositoryId and that would otherwise discard the values submitted with
    // this request. The caller's setting is restored afterwards.
    setClearValueOnSet(false);
    setAssetInfo(getAssetInfoFromRequest(pRequest));
    setClearValueOnSet(clearOnSet);
  }

  @Override
  public void afterGet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) {
    super.afterGet(pRequest, pResponse);
    if (getAssetInfo() != null) {
      // Stores the attributes after each render so that setAssetInfoPath can restore them when the
      // form is next submitted.
      getAssetInfo().getContext().setAttribute("formHandlerAttributes", getAttributes());
    }
  }

  /**
   * Saves out the form info into the specified asset form context
   * 
   * @param pContext
   *          the context to save to
   */
  protected void saveContext(AssetFormContext pContext) {
    pContext.setAssetFormHandler(this);
    pContext.setAttribute("view", getView());
    pContext.setAttribute("asset", getRepositoryItem());
    pContext.setAttribute("assetURI", getAssetURI());
    // Stored as the string "true" or "false", which loadContext compares against "true".
    pContext.setAttribute("transient", isTransient() ? "true" : "false");
    try {
      // If the item type cannot be read, the previous "itemType" value stays in the context.
      pContext.setAttribute("itemType", getItemDescriptorName());
    } catch (RepositoryException re) {
      if (isLoggingDebug()) {
        logDebug(re);
      }
    }
    pContext.setAttribute("componentPath", getRepositoryPathName());
    pContext.setAttribute("displayName", getDisplayName());
    pContext.setAttribute("formHandlerAttributes", getAttributes());
    if (isLoggingDebug()) {
      logDebug("saveContext() saved context: " + pContext);
    }
  }

  /**
   * Load the state of the form handler from the context.
   * @param pContext the context containing the form handlers internal state
   */
  protected void loadContext(AssetFormContext pContext) {
    if (isLoggingDebug()) {
      logDebug("loadContext() loading context: " + pContext);
    }
    setView((String)pContext.getAttribute("view"));
    setAssetURI((String)pContext.getAttribute("assetURI"));
    setRepositoryPathName((String)pContext.getAttribute("componentPath"));
    setItemDescriptorName((String)pContext.getAttribute("itemType"));
    setDisplayName((String)pContext.getAttribute("displayName"));
    // Setting the asset goes through setRepositoryId, which blanks the view loaded above when the
    // id differs from the handler's current one.
    Object asset = pContext.getAttribute("asset");
    if ("true".equals(pContext.getAttribute("transient"))) {
      setTransientItem(asset);
    } else {
      setItem(asset);
    }
    // Restored after the asset, because setItem discards the attributes.
    setAttributes((Map)pContext.getAttribute("formHandlerAttributes"));

  }

  /**
   * packages up the state of the form handler and storres it in the form
   * context. this ensures that the form handlers data atates are maintained
   * across calls that require a form handler.
   * 
   * @param pContext the context to update with the form handlers internal state
   * @throws ServletException if there are servlet causing the problem updating the context
   * @throws IOException if there are io problems causing the updated operation to fail
   */
  public void updateContextInformation(AssetFormContext pContext) 
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("updateContextInformation");
    }
    saveContext(pContext);
  }

  /**
   * updates the asset info context according to the context op that was set
   * @throws ServletException if there are servlet causing the problem updating the context
   * @throws IOException if there are io problems causing the updated operation to fail
   */
  protected void updateAssetInfo() 
      throws ServletException, IOException {
    switch (getContextOp()) {
    case CONTEXT_NOOP:
      if (isLoggingDebug()) {
        logDebug("updateAssetInfo() CONTEXT_NOOP");

      }
      break;
    case CONTEXT_PUSH:
      if (isLoggingDebug()) {
        logDebug("updateAssetInfo() CONTEXT_PUSH");
      }
      if (getAssetInfo() != null) {
        getAssetInfo().pushContext();
      }
      break;
    case CONTEXT_POP:
      if (isLoggingDebug()) {
        logDebug("updateAssetInfo() CONTEXT_POP");
      }
      logError("Don't know how to pop context yet");
      break;
    case CONTEXT_CLEAR:
      if (isLoggingDebug()) {
        logDebug("updateAssetInfo() CONTEXT_CLEAR");
      }
      if (getAssetInfo() != null) {
        getAssetInfo().clearContext();
      }
      break;
    case CONTEXT_LOAD:
      if (isLoggingDebug()) {
        logDebug("updateAssetInfo() CONTEXT_LOAD");
      }
      if (getAssetInfo() != null) {
        loadContext(getAssetInfo().getContext());
      }
    }
  }

  /**
   * Parses "key=value" pairs separated by commas. The delimiters come back as tokens so empty
   * entries can be told apart. "a=1,b=2" gives {a=1, b=2}. A key with no "=", or an "=" with no
   * key, adds nothing. For a repeated key the last value wins, so "a=1=2" keeps "2". An empty
   * value, as in "a=,b=2", drops that key. Spaces are kept as part of keys and values. Each parsed
   * pair is also printed to standard output.
   */
  public HashMap parseSessionVariables(String pAttributes) {
    HashMap result = new HashMap();
    if (!StringUtils.isEmpty(pAttributes)) {
      StringTokenizer st = new StringTokenizer(pAttributes, ",=", true);
      String key = null;
      boolean foundEquals = false;
      while (st.hasMoreTokens()) {
        String token = st.nextToken();
        if (",".equals(token)) {
          key = null;
          foundEquals = false;
        } else if ("=".equals(token)) {
          foundEquals = true;
        } else if (!foundEquals) {
          key = token;
        } else {
          if (!StringUtils.isEmpty(key)) {
            System.out.println("parsed: " + key + "=" + token);
            result.put(key, token);
          }
        }
      }
    }
    return result;
  }

  public void setSessionVariables(HttpSession pSession, Map pSessionVarMap) {
    if (pSessionVarMap != null) {
      Iterator ii = pSessionVarMap.entrySet().iterator();
      while (ii.hasNext()) {
        Map.Entry sv = (Map.Entry)ii.next();
        System.out.println("setting sesstion vars: " + sv.getKey() + " to " + sv.getValue());
        // Keys and values must be Strings; any other type fails the cast with a
        // ClassCastException. A null map does nothing.
        pSession.setAttribute((String)sv.getKey(), (String)sv.getValue());
      }
    }
  }

  public MutableRepositoryItem getTransientRepositoryItem() {
    return mTransientItem;
  }

  public boolean isUseRequestLocale() {
    return mUseRequestLocale;
  }

  public void setUseRequestLocale(boolean pUseRequestLocale) {
    mUseRequestLocale = pUseRequestLocale;
  }

  protected void nonClearingSetRepositoryId(String pId) {
    boolean clearOnSet = isClearValueOnSet();
    setClearValueOnSet(false);
    setRepositoryId(pId);
    setClearValueOnSet(clearOnSet);
  }

  public boolean handleSubmitAction(PortletRequest pRequest, PortletResponse pResponse) 
      throws ServletException, IOException {    
    // The Dynamo request is taken from the portlet request's "atg.servlet.request" attribute. The
    // dispatch result is discarded and false is always returned.
    DynamoHttpServletRequest request = 
        (DynamoHttpServletRequest)pRequest.getAttribute("atg.servlet.request");
    handleSubmitAction(request, request.getResponse());
    return false;
    
  }
  
  public boolean handleSubmitAction(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    String actionType = getActionType();

    if (isLoggingDebug()) {
      logDebug("handleSubmitAction() submitType = " + getActionType());
    }

    // Action types match case-insensitively. A null or unknown type does nothing and returns
    // false.
    if ("setView".equalsIgnoreCase(actionType)) {
      return handleChangeView(pRequest, pResponse);
    } else if ("update".equalsIgnoreCase(actionType)) {
      return handleUpdate(pRequest, pResponse);
    } else if ("create".equalsIgnoreCase(actionType)) {
      return handleCreateTransient(pRequest, pResponse);
    } else if ("delete".equalsIgnoreCase(actionType)) {
      return handleDelete(pRequest, pResponse);
    } else if ("context".equalsIgnoreCase(actionType)) {
      return handleContextChange(pRequest, pResponse);
    }

    return false;
  }

  /**
   * The item is created but not added to the repository; saveTransientItem adds it when the form
   * is updated. Returns null when an item with the id already exists or creation fails, with the
   * reason recorded as a form exception.
   */
  protected MutableRepositoryItem createTransientItem() throws ServletException, IOException {
    MutableRepositoryItem item = null;
    // the id asked for the new item, read before the current item is cleared
    String id = getRepositoryId();

    // clear any current item
    setRepositoryId(null);
    setTransientItem(null);

    // creating repository item
    try {

      if (isLoggingDebug()) {
        logDebug("createTransientItem() formError?: " + getFormError());
      }

      // treat a blank id as no id
      if (id != null && id.trim().length() == 0) id = null;
      if (id == null && getRequireIdOnCreate()) {
        addFormException(new DropletException(FormHandlerResources.getMsgResource("noRepositoryId"),
            "noRepositoryId"));
      }
      String descriptorName = getItemDescriptorName();

      if (isLoggingDebug()) {
        logDebug("  itemDescriptorName: " + descriptorName);
        logDebug("  id: " + id);
      }

      if (id == null) {
        // With no repository id, an id submitted as an ordinary form value is used, but only when
        // it is a String.
        Object idObject = getSpecifiedIdPropertyValue();
        if (idObject != null && idObject instanceof String) {
          id = (String)idObject;
        }
      }

      if (isLoggingDebug()) {
        logDebug("  id: " + id);
      }

      if (id == null) {
        if (isLoggingDebug()) {
          logDebug("createTransientItem() using auto-generated id");
        }

        item = getRepository().createItem(descriptorName);

        // check for existing item
      } else if (getRepository().getItem(id, descriptorName) == null) {
        if (isLoggingDebug()) {
          logDebug("createTransientItem() creating item with id " + id);
        }

        item = getRepository().createItem(id, descriptorName);

      } else {
        // An existing item with this id is never overwritten. The form gets itemAlreadyExists and
        // null is returned.
        Object[] args = { id };

        addFormException(new DropletException(FormHandlerResources.getMsgResource(
            "itemAlreadyExists", args), "itemAlreadyExists"));
      }

      if (item != null) {
        if (isLoggingDebug()) {
          logDebug("createTransientItem() updating item properties " + item.getRepositoryId());
        }

        // created
        if (isLoggingDebug()) {
          logDebug("createTransientItem() created: " + item);
        }
      }

    } catch (RepositorySecurityException re) {
      // Permission refusals and other security failures are reported under different message keys,
      // each carrying the security exception's message.
      if ((re.getSecurityException()) instanceof PermissionDeniedException) {
        addFormException(new DropletException(FormHandlerResources.getMsgResource(
            "permissionDeniedCreatingItem", new String[] { re.getSecurityException().getMessage() }),
            re, "permissionDeniedCreatingItem"));
      } else {
        addFormException(new DropletException(FormHandlerResources.getMsgResource(
            "securityErrorCreatingItem", new String[] { re.getSecurityException().getMessage() }),
            re, "securityErrorCreatingItem"));
      }
    } catch (RepositoryException e) {
      addFormException(new DropletException(FormHandlerResources.getMsgResource("errorCreatingItem"), e,
          "errorCreatingItem"));

      if (isLoggingError()) {
        logError(e);
      }
    }

    return item;
  }

  protected RepositoryItem saveTransientItem(MutableRepositoryItem pItem) 
      throws ServletException, IOException {
    RepositoryItem item = null;
    if (isLoggingDebug()) {
      logDebug("saveItem() item id = " + item);
    }
    try {
      ContentPropertyItemDescriptor contentItemDesc = getContentItemDescriptor();

      if (contentItemDesc != null) {
        updateContentItemValues(null, null);
      }

      // check for required properties
      if (getCheckForRequiredProperties()) {
        checkForRequiredProperties(pItem);
        // A missing required property stops the save before any values are copied and before the
        // item is added, and null is returned.
        if (getFormError()) {
          // there's a form error so return
          return null;
        }
      }
      // update properties
      updateItemProperties(pItem, getValue(), null);
      // and call postUpdateItem
      postUpdateItemProperties(pItem);

      // Runs after the values are copied because it checks the id as stored on the item. It runs
      // before addItem so a rejected id is never added.
      validateIdProperty(pItem, getValue());

      if (isLoggingDebug()) {
        logDebug("saveTransientItem() adding item: " + pItem + " to repository");
      }
      item = getRepository().addItem(pItem);
      // The stored item's id is adopted without clearing the submitted values.
      nonClearingSetRepositoryId(item.getRepositoryId());
      if (isLoggingDebug()) {
        logDebug("saveItem() saved item: " + item);
      }
    } catch (RepositorySecurityException rse) {
      if ((rse.getSecurityException()) instanceof PermissionDeniedException) {
        addFormException(new DropletException(FormHandlerResources.getMsgResource(
            "permissionDeniedSavingItem", new String[] { rse.getSecurityException().getMessage() }),
            rse, "permissionDeniedSavingItem"));
      } else {
        addFormException(new DropletException(FormHandlerResources.getMsgResource(
            "securityErrorCreatingItem", new String[] { rse.getSecurityException().getMessage() }),
            rse, "securityErrorCreatingItem"));
      }
    } catch (RepositoryException re) {
      if (isLoggingDebug()) {
        logDebug("error in saveTransientItem()", re);
      }
      addFormException(new DropletException(FormHandlerResources.getMsgResource("errorCreatingItem"),
          re, "errorCreatingItem"));
      if (isLoggingError()) {
        logError(re);
      }
    } catch (IllegalIdCharacterException ie) {
      if (isLoggingDebug()) {
        logDebug("Illegal ID character used when trying to save item", ie);
      }
      addFormException(new DropletException(FormHandlerResources.getMsgResource("illegalCharacterId"),
          ie, "illegalCharacterId"));
    }
    return item;
  }

  private void validateIdProperty(MutableRepositoryItem pItem, Dictionary pValues) 
      throws RepositoryException, IllegalIdCharacterException {
    // Only properties named in the submitted values are checked, and only when they are id
    // properties holding a String. Each entry is matched as a substring: with entries "/" and " ",
    // the id "a/b" is rejected and "ab" passes. A null or empty list disables the check.
    Dictionary valueDict = pValues;
    String[] illegalChars = getIllegalIdCharacters();
    if (illegalChars != null && illegalChars.length > 0) {
      Enumeration keys = valueDict.keys();
      while (keys.hasMoreElements()) {
        String key = (String)keys.nextElement();
        RepositoryItemDescriptor descriptor = pItem.getItemDescriptor();
        RepositoryPropertyDescriptor pdesc = (RepositoryPropertyDescriptor)descriptor
            .getPropertyDescriptor(key);
        if (isIdProperty(pdesc)) {
          Object value = pItem.getPropertyValue(key);
          if (value instanceof String) {
            String id = (String)value;
            for (int i = 0; i < illegalChars.length; i++) {
              if (id.indexOf(illegalChars[i]) != -1) {
                throw new IllegalIdCharacterException(FormHandlerResources
                    .getMsgResource("illegalCharacterId"));
              }
            }
          }
        }
      }
    }
  }

  private boolean isIdProperty(RepositoryPropertyDescriptor pRpd) {
    int[] i = null;
    // A GSA property that is part of a composite id reports id part indices, so it counts as an id
    // property even when isIdProperty is false.
    if (pRpd instanceof GSAPropertyDescriptor) {
      GSAPropertyDescriptor gpd = (GSAPropertyDescriptor)pRpd;
      i = gpd.getIdPartIndices();
    }
    if (pRpd.isIdProperty() || (i != null)) { return true; }
    return false;
  }

  @Override
  public void setRepositoryId(String pId) {
    if (isLoggingDebug()) {
      logDebug("setRepositoryId()");
      logDebug("  new ID: " + pId);
      logDebug("  current: " + getRepositoryId());
      logDebug("  isEmpty(current): " + StringUtils.isEmpty(getRepositoryId()));
      logDebug("  transient?: " + isTransient());
    }
    // A null id never drops the transient item. A non-null id drops it unless it is the transient
    // item's own id.
    if (pId != null && isTransient()) {
      if (!pId.equals(getTransientRepositoryItem().getRepositoryId())) {
        // The new id doesn't match the transient item's id, so the transient
        // item is no longer the one being edited.
        if (isLoggingDebug()) {
          logDebug("  clearing transient item");
        }
        mTransientItem = null;
        setView(null);
      }
    } else if (!StringUtils.isEmpty(getRepositoryId()) && !getRepositoryId().equals(pId)) {
      // They changed the repository id, the previous view probably won't be valid anymore.
      // To fix this, we'll blank out the view, so the asset editor will be forced
      // to view the proper one for the repository item.
      setView(null);
    }
    super.setRepositoryId(pId);
  }

  public boolean handleChangeView(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    resetFormExceptions();

    if (isLoggingDebug()) {
      logDebug("handleChangeView (Dynamo): view = " + getView());
    }

    // A failed update is kept only as form exceptions; the view change still saves the context and
    // returns true.
    boolean result = updateItemProperties();

    if (!result) {
      if (isLoggingDebug()) {
        logDebug("handleChangeView() handleSetView = " + result);
      }
    }
    saveContext(getAssetInfo().getContext());
    return true;
  }

  protected boolean updateItemProperties() 
      throws ServletException, IOException {
    MutableRepositoryItem item = (MutableRepositoryItem) getRepositoryItem();
    if (isLoggingDebug()) {
      logDebug("updateItemProperties() item: " + item + " edit mode: " + isEditMode());
    }
    // Outside edit mode the submitted values are ignored and the update counts as successful.
    if (!isEditMode()) { return true; }

    try {
      ContentPropertyItemDescriptor contentItemDesc = getContentItemDescriptor();

      if (contentItemDesc != null) {
        updateContentItemValues(null, null);
      }

      updateItemProperties(item, getValue(), null);

      // call post update to do extra property manipulation
      postUpdateItemProperties(item);

    } catch (RepositoryException re) {
      if (isLoggingDebug()) {
        logDebug("updateItemProperties() re = ", re);
      }
      addFormException(new DropletException(FormHandlerResources.getMsgResource("errorCreatingItem"),
          re, "errorCreatingItem"));
    }

    return !getFormError();
  }

  /**
   * One URL serves as the success and error destination for create, update and delete;
   * getActionURL reads it back from createErrorURL.
   */
  public void setActionURL(String pURL) {
    setCreateErrorURL(pURL);
    setCreateSuccessURL(pURL);
    setUpdateErrorURL(pURL);
    setUpdateSuccessURL(pURL);
    setDeleteErrorURL(pURL);
    setDeleteSuccessURL(pURL);
  }

  public String getActionURL() {
    // all action urls share the same value, see setActionURL
    return getCreateErrorURL();
  }

  public boolean handleContextChange(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    resetFormExceptions();
    if (isLoggingDebug()) {
      logDebug("handleContextChange()");
    }

    // refresh the asset info from the request before applying the context op
    mAssetInfo = getAssetInfoFromRequest(pRequest);
    // mAssetInfo is replaced directly instead of through setAssetInfo, so the current state is not
    // saved into the old context. The op is then applied, and the state is written into whichever
    // context is current afterwards, e.g. a freshly pushed one.
    updateAssetInfo();
    saveContext(getAssetInfo().getContext());
    return true;
  }

  public boolean handleCreateTransient(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("handleCreateTransient()");
    }
    resetFormExceptions();
    // The encoded value is read before creation so the path and item type it names can be restored
    // afterwards.
    String createType = getEncodedPathAndItemType();

    preCreateItem(pRequest, pResponse);
    if (isLoggingDebug()) {
      logDebug("after preCreateItem(), form errors?: " + getFormError());
    }

    // A failed creation yields null, which leaves no transient item. The handler still returns
    // true and the errors stay on the form.
    setTransientItem(createTransientItem());

    postCreateItem(pRequest, pResponse);

    // restore the repository path and item type from the encoded value
    setEncodedPathAndItemType(createType);

    saveContext(getAssetInfo().getContext());

    return true;
  }

  public boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    resetFormExceptions();
    if (isLoggingDebug()) {
      logDebug("handleUpdate(Dynamo)");
      logDebug("  isTransient?: " + isTransient());
    }
    boolean result = false;
    // Persistent items go through the superclass update. A transient item is added to the
    // repository first and then becomes the persistent item being edited.
    if (!isTransient()) {
      result = super.handleUpdate(pRequest, pResponse);
      saveContext(getAssetInfo().getContext());
      return result;
    } else {
      if (getTransientRepositoryItem() != null) {
        RepositoryItem item = saveTransientItem(getTransientRepositoryItem());
        // setItem drops the transient item, so a later submit edits the stored item instead of
        // adding another.
        if (item != null) { setItem(item); }
        result = !getFormError();
        if (result) {
          saveContext(getAssetInfo().getContext());
          // Only a successful save redirects. Otherwise the context keeps the unsaved transient
          // item and the form stays on the page.
          return checkFormSuccess(getUpdateSuccessURL(), pRequest, pResponse);
        }
      }
    }
    saveContext(getAssetInfo().getContext());
    return true;
  }

  public boolean handleDelete(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    resetFormExceptions();
    if (isLoggingDebug()) {
      logDebug("handleDelete()");
    }
    // Nothing is deleted when no id is set, and the call reports true.
    if (getRepositoryId() == null) return true;
    // References to the deleted item from other items are removed along with it.
    setRemoveReferencesToDeletedItems(true);

    return super.handleDelete(pRequest, pResponse);
  }

  public void processException(Exception pException, String pMsgId, 
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) 
      throws ServletException, IOException {
    processException(pException, pMsgId, pRequest, pResponse, null);
  }

  public void processException(Exception pException, String pMsgId, 
      DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse, Object pParam)
      throws ServletException, IOException {

    // The message is formatted in the user's locale, with pParam filled in when given. The
    // exception's own message is appended after a space.
    Locale userLocale = LocaleResources.getUserLocale(pRequest, isUseRequestLocale());
    String msg = null;
    if (pParam != null) {
      msg = LocaleResources.format(pMsgId, pParam, userLocale);
    } else {
      msg = LocaleResources.format(pMsgId, userLocale);
    }
    if (pException != null) {
      String msg2 = pException.getLocalizedMessage();
      if (!StringUtils.isEmpty(msg2)) msg += " " + msg2;
    }

    DropletException de = null;
    if (pException == null) {
      de = new DropletException(msg);
    } else {
      // Only an error backed by an exception carries pMsgId as its error code.
      de = new DropletException(msg, pException, pMsgId);
    }

    addFormException(de);
    if (isLoggingError()) logError(pException);
  }

  protected TransactionManager getTransactionManager() {

    Repository r = getRepository();
    
    // Only one level of secured wrapper is removed. If the repository underneath is not a
    // RepositoryImpl, null is returned.
    if(r instanceof GenericSecuredRepository){
      r = ( (GenericSecuredRepository) r).getRepository();
    }
    
    if (r instanceof RepositoryImpl) {
      return ( (RepositoryImpl) r).getTransactionManager();
    }
    return null;
  }
  
  /** returns the item descriptor of the repository wrapped by a secured repository */
  protected RepositoryItemDescriptor getWrappedItemDescriptor() {
    RepositoryItemDescriptor itemDescriptor = null;

    try {
      itemDescriptor = getItemDescriptor();

      // For a secured descriptor, the descriptor of the same name is fetched from the wrapped
      // repository. A failure is logged and whatever was obtained so far, possibly null, is
      // returned.
      if (itemDescriptor instanceof GenericSecuredRepositoryItemDescriptor){
        Repository repository =  getRepository();
        
        if(repository instanceof GenericSecuredRepository){
          repository = ( (GenericSecuredRepository) repository ).getRepository();
        }
        
        itemDescriptor = repository.getItemDescriptor(itemDescriptor.getItemDescriptorName());
      }
    } catch (RepositoryException exc) {
      if (isLoggingError()) {
        logError(exc);
      }
    }

    if (isLoggingDebug()) {
      logDebug("getWrappedItemDescriptor() itemDescriptor = " + itemDescriptor);
    }

    return itemDescriptor;
  }

  /**
   * checks the size of the file to upload, then sets the file related values
   * to the properties
   * 
   * @param pFileRequired
   *          not used
   * @param pUploadedFile
   *          the file to upload
   * @param pMaxMegabytes
   *          the maximum file size in megabytes, or -1 for no limit
   * @param pFileSizePropertyName
   *          the property receiving the file size
   * @param pMimeTypePropertyName
   *          the property receiving the mime type
   * @param pFileDataPropertyName
   *          the property receiving the file data
   * @param pFilenamePropertyName
   *          the property receiving the file name
   * @param pParentFolderPropertyName
   *          the property holding the parent folder
   * @param pContentDescriptor
   *          the content item descriptor used to find the folder item type
   * @param pPathPropertyName
   *          the property receiving the file path
   * @param pLastModifiedPropertyName
   *          the property receiving the last modified time
   * @param pValidator
   *          not used
   * @return the uploaded file, which could be null, so we don't need to check
   *         for the existence of a file to upload again later on without
   *         re-checking everything else
   * 
   * @throws RepositoryException
   */
  public UploadedFile getDataFromUploadedFile(boolean pFileRequired, UploadedFile pUploadedFile, 
      int pMaxMegabytes, String pFileSizePropertyName, String pMimeTypePropertyName,
      String pFileDataPropertyName, String pFilenamePropertyName, String pParentFolderPropertyName, 
      ContentPropertyItemDescriptor pContentDescriptor, String pPathPropertyName, 
      String pLastModifiedPropertyName, FileValidator pValidator) 
      throws ServletException,IOException, RepositoryException {

    UploadedFile result = pUploadedFile;
    int fileSize = 0;

    if (result != null) {
      fileSize = result.getFileSize();
      
      if (isLoggingDebug()) {
        logDebug("File size = " + fileSize + " max size (MB) = " + pMaxMegabytes);
      }

      // A zero-byte upload counts as no file. pMaxMegabytes is in whole megabytes: with 2 the
      // limit is 2 * 1048576 = 2097152 bytes, and -1 accepts any size.
      if (fileSize == 0) { // an empty upload counts as no file
        result = null;
      } else if (pMaxMegabytes == -1 || fileSize <= pMaxMegabytes * MEGABYTE) {
      } else {
        if (isLoggingDebug()) {
          logDebug("File larger than max size.  Rejecting");
        }
        
        // The message holds the property path of the upload field and the error code is
        // FILE_TOO_BIG. The file is then treated as absent.
        addFormException(new DropletException(getAbsoluteName() + ".value." + "uploadedFile",
            "FILE_TOO_BIG"));
        result = null;
      }
    }

    if (result != null) {
      if (!StringUtils.isBlank(pFileSizePropertyName)) {
        // The uploaded size is stored as an Integer, while the text branch below stores a Long.
        setValueProperty(pFileSizePropertyName, new Integer(fileSize));
      }

      if (!StringUtils.isBlank(pMimeTypePropertyName)) {
        String mimeType = FileUtilities.getMimeType(pUploadedFile);
        setValueProperty(pMimeTypePropertyName, mimeType);

        if (isLoggingDebug()) {
          logDebug("Mime type for file is " + mimeType);
        }
      }

      if (isLoggingDebug()) {
        logDebug("pFileDataPropertyName = " + pFileDataPropertyName);
        logDebug("isBlank = " + StringUtils.isBlank(pFileDataPropertyName));
      }
    }

    String filename = null;

    if (!StringUtils.isBlank(pFilenamePropertyName)) {
      // A filename submitted with the form wins; the uploaded file's name is only used when that
      // value is blank.
      filename = (String) getValueProperty(pFilenamePropertyName);

      if (isLoggingDebug()) {
        logDebug("FileAssetFormHandler: fileName from form is " + filename);
      }

      if (result != null) {
        if (filename == null || filename.trim().length() == 0) {
          String fullfilename = result.getFilename();

          if (isLoggingDebug()) {
            logDebug("FileAssetFormHandler: fileName from uploaded file is " + fullfilename);
          }
          
          // strip any directory part from the uploaded file name
          int ix = fullfilename.lastIndexOf('\\');
          filename = fullfilename;

          if (ix != -1) {
            filename = fullfilename.substring(ix + 1);
          }

          // Backslashes are stripped first, then forward slashes, so "C:\docs\a.txt" gives "a.txt"
          // and "x\y/b.png" gives "b.png".
          ix = filename.lastIndexOf('/');

          if (ix != -1) {
            filename = filename.substring(ix + 1);
          }
        }
      }

      // add the new filename if the info from the upload was good
      if (!StringUtils.isBlank(filename)) {
        if (isLoggingDebug()) {
          logDebug("setting property: " + pFilenamePropertyName + " from uploaded file name: " + filename);
        }
        
        setValueProperty(pFilenamePropertyName, filename);
      }
    }

    // form the path
    String folderPath = null;

    if ((!StringUtils.isBlank(pParentFolderPropertyName)) && (!StringUtils.isBlank(pPathPropertyName))) {
      String parentFolderId = (String)getValueProperty(pParentFolderPropertyName + "." + "repositoryId");

      if (isLoggingDebug()) {
        logDebug("with parentFolderId " + parentFolderId);
      }

      // A blank id or the literal string "null" means no parent folder.
      if (!StringUtils.isBlank(parentFolderId) && !"null".equals(parentFolderId)) {
        String folderItemDescriptorName = null;
        if (pContentDescriptor != null) {
          if (isLoggingDebug()) {
            logDebug("getFolderIdProperty = " + pContentDescriptor.getFolderIdProperty());
          }

          // The folder item type comes from the content descriptor's folder id property. Without a
          // descriptor, the lookup is made with a null type name.
          folderItemDescriptorName = pContentDescriptor
              .getFolderIdProperty().getPropertyItemDescriptor().getItemDescriptorName();
        }

        if (isLoggingDebug()) {
          logDebug("folderItemDescriptorName is " + folderItemDescriptorName);
          logDebug("pContentDescriptor is " + pContentDescriptor);
        }

        RepositoryItem parentFolder = getRepository().getItem(parentFolderId, folderItemDescriptorName);

        // An item that is not a FolderItem leaves the folder path null.
        if (parentFolder != null && parentFolder instanceof FolderItem) {
          folderPath = ((FolderItem) parentFolder).getItemPath();
        }

        if (isLoggingDebug()) {
          logDebug("folderPath is " + folderPath);
        }
      }

      if (isLoggingDebug()) {
        logDebug("and folderPath " + folderPath);
      }
      
      // The path is written whenever both property names are given, even with no parent folder or
      // no filename.
      setValueProperty(pPathPropertyName, FileUtilities.constructPath(filename, folderPath));
    }

    // set the last modified date
    if (!StringUtils.isBlank(pLastModifiedPropertyName)) {
      // Set on every call, whether or not a new file was uploaded.
      setValueProperty(pLastModifiedPropertyName, new Timestamp(System.currentTimeMillis()));
    }

    // do we have text, but not a file?
    if ((result == null) && !StringUtils.isBlank(pFileSizePropertyName) 
                         && !StringUtils.isBlank(pFileDataPropertyName)) {
      // the text file size is the lngth of the string
      Object newValue = getValueProperty(pFileDataPropertyName);

      // For text content the size is the character count of the String, not its encoded byte
      // length, so "héllo" gives 5. Non-String data leaves the size unchanged.
      if (newValue instanceof String) {
        Long newLength = (newValue == null) ? null : new Long(((String) newValue).length());

        if (isLoggingDebug()) {
          logDebug("length of text " + newLength);
        }

        setValueProperty(pFileSizePropertyName, newLength);
      }
    }

    // a file has been specified, so set the file data now
    if ((result != null) && !StringUtils.isBlank(pFileDataPropertyName)) {

      try {
        if (isLoggingDebug()) {
          logDebug("setting uploaded file to:" + pFileDataPropertyName);          
        }

        // A failure reading the upload is recorded as an "IOE" form exception, and the returned
        // file is still non-null.
        setValueProperty(pFileDataPropertyName, result.toByteArray());
      } catch (IOException ioe) {
        addFormException(new DropletException(getAbsoluteName() + ".value." + "uploadedFile", "IOE"));        
      }
    }
    return result;
  }
}
