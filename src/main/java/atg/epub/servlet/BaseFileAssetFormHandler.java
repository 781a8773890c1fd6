package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.droplet.DropletException;
import atg.droplet.DropletFormException;
import atg.epub.PublishingConfiguration;
import atg.epub.util.FileValidator;
import atg.epub.util.RepositoryUtils;
import atg.nucleus.Nucleus;
import atg.repository.RepositoryException;
import atg.service.charsettyper.CharSetTyper;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.UploadedFile;
import atg.versionmanager.Asset;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;

public abstract class BaseFileAssetFormHandler
    extends PublishingPortletFormHandler
    implements AssetFormHandler {

  //-------------------------------------
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/BaseFileAssetFormHandler.java#2 $$Change: 532316 $";

  //-------------------------------------
  // constants
  //-------------------------------------

  /** Number of bytes in a megabyte. */
  private static int MEGABYTE = 1024 * 1024;

  /** The default set of characters considered illegal in a file name. */
  private static String ILLEGAL_FILE_NAME_CHARS = "['\\\\/:;%$&*?\"<>|]";
  // Above is used instead of '[\'\\/:;%$&*?"<>|]'

  /** The default substitute for illegal characters. */
  private static String ILLEGAL_FILE_NAME_SUBSITUTE = "_";

  /** the default encoding */
  private static String DEFAULT_ENCODING = "UTF8";

  /** default temp file name */
  private static String TEMP_FILE_NAME = "Untitled";

  //-------------------------------------
  // property: file - the associated VFS file
  //-------------------------------------
  private VirtualFile mFile;

  //-------------------------------------
  // property: illegalFileNameChars - set of characters not allowed in a file name
  //-------------------------------------
  private String mIllegalFileNameChars = ILLEGAL_FILE_NAME_CHARS;

  /**
   * Set the regular expression of illegal characters that should be stripped
   * out from new names.
   */
  public void setIllegalFileNameChars(String pIllegalFileNameChars) {
    mIllegalFileNameChars = pIllegalFileNameChars;
  }

  /**
   * Get the regular expression of illegal characters that are stripped
   * out from new names.
   */
  public String getIllegalFileNameChars() {
    return mIllegalFileNameChars;
  }

  //-------------------------------------
  // property: illegalFileNameSubstitute -
  //-------------------------------------
  private String mIllegalFileNameSubstitute = ILLEGAL_FILE_NAME_SUBSITUTE;

  /**
   * Set string to substitute for any illegal characters encountered in a new
   * file name.
   */
  public void setIllegalFileNameSubstitute(String pSubstitue) {
    mIllegalFileNameSubstitute = pSubstitue;
  }

  /**
   * Get the string used to substitute for any illegal characters encountered
   * in a new file name.
   */
  public String getIllegalFileNameSubstitute() {
    return mIllegalFileNameSubstitute;
  }

  //---------------------------------------------
  // property: charSetTyper
  //---------------------------------------------
  private CharSetTyper mCharSetTyper;
  /** Set the char-set typer */
  public void setCharSetTyper(CharSetTyper pCharSetTyper) {
    if (isLoggingDebug())
      logDebug("setCharSetTyper() pCharSetTyper = " + pCharSetTyper);
    mCharSetTyper = pCharSetTyper;
  }
  /** Get the char-set typer */
  public CharSetTyper getCharSetTyper() {
    return mCharSetTyper;
  }

  //-------------------------------------
  // property: defaultEncoding - the default file encoding
  //-------------------------------------
  private String mDefaultEncoding = DEFAULT_ENCODING;

  /** Sets the default encoding for imported files. */
  public void setDefaultEncoding(String pDefaultEncoding) {
    mDefaultEncoding = pDefaultEncoding;
  }

  /** Gets the default encoding for imported files. */
  public String getDefaultEncoding() {
    return mDefaultEncoding;
  }

  //-------------------------------------
  // property: uploadFileEncoding
  //-------------------------------------
  private String mUploadFileEncoding = DEFAULT_ENCODING;

  /** Get the file encoding for uploaded files. */
  public String getUploadFileEncoding() {
    return mUploadFileEncoding;
  }

  /** Sets the file encoding for uploaded files. */
  public void setUploadFileEncoding(String pEncoding) {
    mUploadFileEncoding = pEncoding;
  }

  /** Get the char set for a file by looking it up with a charset typer.  The file
    * must exist on disk */
  protected String findEncoding(VirtualFile pFile) {
    String encoding = getDefaultEncoding();
    CharSetTyper cst = getCharSetTyper();
    if (cst != null) {
      try {
        // Any failure of the typer falls back to the default encoding. A null result from the
        // typer is passed through, and getTextContents then uses the platform charset.
        encoding = cst.getCharSet(pFile, false);
      }
      catch (Exception ex) {
        if (isLoggingDebug()) {
          logDebug("findEncoding()");
          ex.printStackTrace();
        }
      }
    }
    return encoding;
  }

  /** Get the char set for a file by looking it up with a charset typer.  The file
    * does not have to exist on disk */
  protected String findEncoding(VirtualFile pFile, String pContent) {
    String encoding = getDefaultEncoding();
    CharSetTyper cst = getCharSetTyper();
    if (cst != null) {
      try {
        String filename = pFile.getAbsolutePath();
        // The charset typer may choose by extension. When the stored path does not end with the
        // pending name, the pending name alone is passed instead. For example, "/docs/Untitled"
        // with a pending name of "page.html" makes the typer see "page.html".
        if ((filename != null) && ! filename.endsWith(getFileName())) {
          filename = this.getFileName();
        }
        encoding = cst.getUncachedCharSet(filename, pContent, false);
      }
      catch (Exception ex) {
        if (isLoggingDebug()) {
          logDebug("findEncoding()");
          ex.printStackTrace();
        }
      }
    }
    return encoding;
  }

  //-------------------------------------
  /**
   * property: assetInfoPath - session name of the AssetInfo that links the
   * form handler and asset editor...
   */
  private String mAssetInfoPath;

  public void setAssetInfoPath(String pPath)
    throws ServletException, IOException {

    if (isLoggingDebug())
      logDebug("setAssetInfoPath() pPath = " + pPath);

    mAssetInfoPath = pPath;

    // retrieve the asset info as it is needed to setup the context
    mAssetInfo = getAssetInfoFromRequest(mRequest);

    // load attributes if present
    if (mAssetInfo != null)
      setAttributes((Map)getAssetInfo().getContext().getAttribute("formHandlerAttributes"));

  }

  public String getAssetInfoPath() {
    return mAssetInfoPath;
  }


  //-------------------------------------
  /**
   * property: editMode - whether or not this form handler is used for
   * editing assets.
   */
  private boolean mEditMode = false;

  public void setEditMode(boolean pEditMode) {
    mEditMode = pEditMode;
  }

  public boolean isEditMode() {
    return mEditMode;
  }


  //-------------------------------------
  /**
   * property: assetInfo - session managed bean
   *
   */
  private AssetInfo mAssetInfo;

  public void setAssetInfo(AssetInfo pAssetInfo)
      throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("setAssetInfo() pAssetInfo = " + pAssetInfo);
    // Null is ignored. Otherwise the handler's fields are reloaded from the context, which may
    // replace the edited file.
    if (pAssetInfo != null) {
      mAssetInfo = pAssetInfo;
      loadContext (pAssetInfo.getContext());
    }
  }

  public AssetInfo getAssetInfo() {
    return mAssetInfo;
  }


  //-------------------------------------
  /**
   * property: contextOp - int value indicated the operation to be
   * performed on the context.
   */
  private int mContexOp = 0;

  public int getContextOp() {
    return mContexOp;
  }

  /**
   * Sets the operation to be performed on the asset context and
   * immediately applies it through the AssetInfo.
   */
  public void setContextOp(int pContextOp)
    throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("setContextOp() pContextOp = " + pContextOp);
    mContexOp = pContextOp;
    // The operation is applied as soon as it is set, so it should be set after the properties it
    // depends on.
    updateAssetInfo();
  }

  /** Looks up the AssetInfo by resolving the assetInfoPath in the session of the given request.  If
   * it cannot be found, an error is logged. */
  protected AssetInfo getAssetInfoFromRequest(DynamoHttpServletRequest pRequest) {
    AssetInfo ai = null;
    if (!StringUtils.isEmpty(getAssetInfoPath())) {
      // With no path set, or an unresolved name, this returns null and logs an error.
      ai = (AssetInfo)pRequest.resolveSessionName(getAssetInfoPath());
    }
    if (ai == null) {
      logError("unable to retrieve asset info: \"" + getAssetInfoPath() + "\" from request. "
                  + "Make sure the 'assetInfoPath' property is set in the form.");
    }
    return ai;
  }

  //-------------------------------------
  @Override
  public void afterGet(DynamoHttpServletRequest pRequest,
                       DynamoHttpServletResponse pResponse) {
    super.afterGet(pRequest, pResponse);
    // keep the form attributes on the context
    if (getAssetInfo() != null) {
      // This is paired with setAssetInfoPath and loadContext, which read the same
      // "formHandlerAttributes" key back.
      getAssetInfo().getContext().setAttribute("formHandlerAttributes", getAttributes());
    }
  }

  //-------------------------------------
  /**
   * property: updateSuccessURL
   *
   */
  private String mUpdateSuccessURL = null;

  public String getUpdateSuccessURL()
  {
    return mUpdateSuccessURL;
  }

  public void setUpdateSuccessURL (String pUpdateSuccessURL)
  {
    mUpdateSuccessURL = pUpdateSuccessURL;
  }


  //-------------------------------------
  /**
   * property: UploadedFile - uploaded file.
   */
  private UploadedFile mUploadedFile;

  public UploadedFile getUploadedFile() {
    return mUploadedFile;
  }

  public void setUploadedFile( UploadedFile pUploadedFile ) {
    if (isLoggingDebug())
      logDebug("in set uploaded file" + pUploadedFile);
    mUploadedFile = pUploadedFile;
  }


  //-------------------------------------
  /*
   * Returns the absolute path of the file, or null if there is no file.
   */
  public String getId() {
    String result = null;
    if (getFile() != null) {
      // Null when there is no file. getFile() may create an untitled file first.
      result = getFile().getAbsolutePath();
    }
    return result;
  }

  public String getItemDisplayName() {
    return getId();
  }

  //-------------------------------------
  /** Base attributes for all file based asset RA forms/. */

  /** form attributes */
  private Map mAttributes;

  public Map getAttributes () {
    // This is created on first use, so callers never see null.
    if (mAttributes == null) {
      mAttributes = new HashMap ();
    }
    return mAttributes;
  }

  public void setAttributes (Map pAttributes) {
    mAttributes = pAttributes;
  }

  /** Get a named attribute.  Returns null if the attribute is not found. If you are looking for a class level
   *   property, you must define an attribute using the attribute mechanism and then define a variable
   *   in your subclass that will act as a cache, so the attribute does not have to be looked up over and over. */
  protected String getAttribute (String pName) {
    if (getAttributes() != null) {
      // Stored values are cast to String, so a non-String attribute fails here.
      return (String)getAttributes().get(pName);
    }
    return null;
  }

  //-------------------------------------
  /**
   * property: view - the current editor view; defaults to "0".
   */
  private String mView;

  public void setView(String pView) {
    if (isLoggingDebug())
      logDebug("setView() = " + pView);
    mView = pView;
  }

  public String getView() {
    if (StringUtils.isEmpty(mView)) {
      // An empty or unset view reads as "0".
      return "0";
    }
    return mView;
  }

  //-------------------------------------
  /**
   * property: assetEditor
   */
  public Object getAssetEditor() {
    return this;
  }


  //-------------------------------------
  /* Properties */
  /**
   * property: actionType
   */
  private String mActionType;

  public void setActionType(String pActionType) {
    mActionType = pActionType;
  }

  public String getActionType() {
    return mActionType;
  }


  //-------------------------------------
  /**
   * property: componentPath
   */
  private String mComponentPath;

  public void setComponentPath (String pPath) {
    mComponentPath = pPath;
  }

  public String getComponentPath() {
    return mComponentPath;
  }

  //-------------------------------------
  /**
   * property: type
   */
  private String mType;

  public void setItemType(String pType) {
    mType = pType;
  }

  public String getItemType() {
    return mType;
  }


  //-----------------------------------
  // property: item
  //-----------------------------------

  public void setItem(Object pItem) {
    // Null, or the item already being edited, is ignored so pending attributes and name survive.
    // Otherwise the attributes and pending name are cleared before the new file is set, and then
    // reset() lets subclasses clear their own state.
    if (pItem != null && pItem != getItem()) {
      setAttributes(null);
      setFileName(null);
      setFile((VirtualFile)pItem);
      // a file set here is stored (setTransientItem marks it transient afterwards)
      setTransient(false);
      reset();
    }
  }

  public void setTransientItem (Object pItem) {
    setItem(pItem);
    // setTransient must follow setItem, because setFile does not change the flag.
    setTransient(true);
  }

  public Object getItem(){
    return getFile();
  }

  public boolean isTransient() {
    // getFile() is called only for its side effect, which may create an untitled file and set
    // mIsTransient before the flag is read.
    getFile();
    return mIsTransient;
  }

  public void setTransient(boolean pTransient) {
    mIsTransient = pTransient;
  }


  //-------------------------------------
  /**
   * property: assetURI
   */
  private String mAssetURI;

  public void setAssetURI(String pAssetURI) {
    if (isLoggingDebug())
      logDebug("setAssetURI() pAssetURI = " + pAssetURI);
    mAssetURI = pAssetURI;
  }

  public String getAssetURI() {
    return mAssetURI;
  }


  //-------------------------------------
  /**
   * property: encodedPathAndItemType
   * a form handler that is targeted for a set of path/item type params
   * returns this value which is encoded in a format that is appropriate
   * for hidden field form elements.
   */
  private String mEncodedPathAndItemType;

  public void setEncodedPathAndItemType(String pValue) {

    if(isLoggingDebug())
      logDebug("setEncodedPathAndItemType: " + pValue);
    mEncodedPathAndItemType = pValue;

    // componentPath and itemType are derived from this value, and getVFS() depends on
    // componentPath.
    setComponentPath(RepositoryUtils.decodeRepositoryPath(pValue));
    setItemType(RepositoryUtils.decodeItemDescriptorName(pValue));
  }

  public String getEncodedPathAndItemType() {
    return mEncodedPathAndItemType;
  }


  //-------------------------------------
  /**
   * property: isTransient
   */
  private boolean mIsTransient = false;

  private boolean mFileRenamed = false;

  //-------------------------------------
  /**
   * property: displayName
   */
  private String mDisplayName;

  public String getDisplayName() {
    return mDisplayName;
  }

  public void setDisplayName(String pDisplayName) {
    mDisplayName = pDisplayName;
  }


  //-------------------------------------
  /**
   * sets the following properties on the context
   *   via AssetFormContext.setAssetFormHandler(this)
   *   view
   *   asset
   *   assetURI
   *   transient
   *   itemType
   *   componentPath
   *   displayName
   *   formHandlerAttributes
   */
  protected void saveContext(AssetFormContext pContext)
  {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.saveContext() pContext = " + pContext);

    // These keys mirror those read by loadContext. Any key added here must also be read there.
    pContext.setAssetFormHandler(this);

    pContext.setAttribute("view", getView());
    pContext.setAttribute("asset", getItem());

    if (isLoggingDebug())
      logDebug("  saving assetURI: " + getAssetURI());

    pContext.setAttribute("assetURI", getAssetURI());

    pContext.setAttribute("transient", (isTransient () ? "true" : "false"));
    pContext.setAttribute("itemType", getItemType());
    pContext.setAttribute("componentPath", getComponentPath());
    pContext.setAttribute("displayName", getDisplayName());

    pContext.setAttribute ("formHandlerAttributes", getAttributes());
  }

  /** Load the context.  This will reset properties on the form handler */
  protected void loadContext(AssetFormContext pContext) {

    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.loadContext() pContext = " + pContext);

    Object asset = pContext.getAttribute("asset");

    // The transient flag travels as the string "true" or "false", as written by saveContext. Any
    // other value loads the asset as a persistent item.
    if ("true".equals(pContext.getAttribute("transient"))) {
      setTransientItem(asset);
    } else {
      setItem(asset);
    }

    setView(
        (String)pContext.getAttribute("view"));

    setAssetURI(
        (String)pContext.getAttribute("assetURI"));

    if (isLoggingDebug())
      logDebug("  saving loaded assetURI: " + getAssetURI());

    setComponentPath(
        (String)pContext.getAttribute("componentPath"));

    setItemType(
        (String)pContext.getAttribute("itemType"));

    setDisplayName(
        (String)pContext.getAttribute("displayName"));

    // Attributes are restored last, because setItem above clears them when the asset changes.
    setAttributes ((Map)pContext.getAttribute("formHandlerAttributes"));
  }


  /**
   * Gives the form handler a chance to put its context specific
   * information on the given context.
   */
  public void updateContextInformation(AssetFormContext pContext)
    throws ServletException, IOException  {

    if (isLoggingDebug())
      logDebug("updateContextInformation()");

    saveContext(pContext);
  }


  //-------------------------------------
  public boolean beforeSet(DynamoHttpServletRequest pRequest,
                           DynamoHttpServletResponse pResponse)
                                    throws DropletFormException{
    boolean res = super.beforeSet(pRequest, pResponse);
    // The request is kept for setAssetInfoPath, which runs during the set phase without receiving
    // the request as a parameter.
    mRequest = pRequest;
    return res;
  }

  private DynamoHttpServletRequest mRequest;

  //-------------------------------------
  public void beforeGet(DynamoHttpServletRequest pRequest,
                        DynamoHttpServletResponse pResponse){
    super.beforeGet(pRequest, pResponse);
    mRequest = pRequest;
  }

  //-------------------------------------
  // Methods
  //-------------------------------------
  /**
   * Uses the encodedPathAndItemType property to set up a new
   * *transient* file for the editor and saves it on the context.
   */
  public boolean handleCreateTransient(DynamoHttpServletRequest pRequest,
                                       DynamoHttpServletResponse pResponse)
                   throws ServletException, IOException{
    if (isLoggingDebug())
      logDebug("dynamo handleCreateTransient(), mFile was: "
                                +mFile);

    resetFormExceptions();

    String createType = getEncodedPathAndItemType();
    mAssetInfo = getAssetInfoFromRequest(pRequest);

    // The encoded value is re-applied so that componentPath and itemType are decoded before
    // getFile() resolves the VFS. Without this, no untitled file could be created.
    setEncodedPathAndItemType(createType);

    // Clearing the file forces getFile() to create a new untitled, transient file instead of
    // reusing the current one.
    mFile = null;
    getFile();
    saveContext(getAssetInfo().getContext());

    return true;
  }

  //-------------------------------------
  /*
   * Handles the submit.  Delegates to the specific action handler based on
   * a submit property.
   */
  public boolean handleSubmitAction(PortletRequest portletRequest, PortletResponse portletResponse)
      throws ServletException, IOException {
    DynamoHttpServletRequest request = getCurrentDynamoRequest(portletRequest);
    handleSubmitAction(request, getCurrentDynamoResponse(request));
    // The Dynamo handler's result is ignored, and the portlet path always returns false.
    return false;
  }

  public boolean handleSubmitAction(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
                   throws ServletException, IOException {
    resetFormExceptions();

    // get the submit property - we will switch on that...
    String actionType = getActionType();

    if (isLoggingDebug())
      logDebug("handleSubmitAction() submitType = " + actionType);

    return delegateSubmitByType(actionType, pRequest, pResponse);
  }

  //-------------------------------------
  /**
   * Used to delegate to the appropriate <type>Submit event handler.
   */
  protected boolean delegateSubmitByType(String pActionType,
                                         DynamoHttpServletRequest pRequest,
                                         DynamoHttpServletResponse pResponse)
                                  throws ServletException, IOException {
    // Action names are matched case-insensitively. An unknown or null action returns false without
    // adding a form exception.
    if ("setView".equalsIgnoreCase(pActionType)) {
      return handleChangeView(pRequest, pResponse);
    } else if ("update".equalsIgnoreCase(pActionType)) {
      return handleUpdate(pRequest, pResponse);
    } else if ("download".equalsIgnoreCase(pActionType)) {
      return handleDownloadFile(pRequest, pResponse);
    } else if ("create".equalsIgnoreCase(pActionType)) {
      return handleCreateTransient(pRequest, pResponse);
    } else {
      if (isLoggingDebug())
        logDebug("no handler for type: " + pActionType);
    }
    return false;
  }

  //-------------------------------------
  /**
   * Get the new name of the file.  If a file was uploaded, its extension
   * is carried over to the new name.
   */
  protected String getNewFileName() {
    UploadedFile uploadedFile = getUploadedFile();
    if (uploadedFile == null) {
      return mNewFileName;
    }
    String clientFileName = sanitizeNameString(uploadedFile.getFilename());
    if (StringUtils.isEmpty(clientFileName)) {
      return mNewFileName;
    }
    if (StringUtils.isEmpty(mNewFileName)) {
      return clientFileName;
    }
    // The uploaded file's extension overrides the typed one. A typed "notes.txt" with an upload of
    // "draft.html" gives "notes.html". A typed "notes" with "a.txt" gives "notes.txt". If the
    // upload has no dot, or the typed name already ends in the upload's extension, the typed name
    // is returned as is.
    int originalFileExtensionIdx = clientFileName.lastIndexOf('.');
    if (originalFileExtensionIdx < 0) {
      return mNewFileName;
    }
    String originalFileExtension = clientFileName.substring(originalFileExtensionIdx);
    if (mNewFileName.endsWith(originalFileExtension)) {
      return mNewFileName;
    }
    int fileExtensionIdx = mNewFileName.lastIndexOf('.');
    if (fileExtensionIdx >= 0) {
      // This also strips the extension from the stored name itself. Later calls still return the
      // same result, because the uploaded extension is appended again each time.
      mNewFileName = mNewFileName.substring(0, fileExtensionIdx);
    }
    return mNewFileName + originalFileExtension;
  }

                                         /** Set the new name of the file. */
  protected void setNewFileName(String pNewFileName) {
    mNewFileName = sanitizeNameString(pNewFileName);
  }

  //-------------------------------------
  private String mNewFileName;

  public String getFileName() {
    String newFileName = getNewFileName();
    if (!StringUtils.isEmpty(newFileName)) {
      return newFileName;
    }
    // Without a pending name, the current file's name is used. This can create an untitled file as
    // a side effect of getFile().
    return getFile().getName();
  }

  public void setFileName(String pFileName) {
    if (isLoggingDebug())
      logDebug("setFileName() pFileName = " + pFileName);
    setNewFileName(pFileName);
  }

  //-------------------------------------
  public String getParentFolderPath() {
    String result = null;

    // First check the instance variable which may be set
    // with a higher precedence than the actual file.
    if (!StringUtils.isBlank(mNewParentFolderPath)) {
      result = mNewParentFolderPath;
    }
    else
    {
      VirtualFile parentFolder = getParentFile();
      if (parentFolder != null) {
        result = parentFolder.getAbsolutePath();
      }
      else {
        // should never get here.
        if (isLoggingWarning())
          logWarning("BaseFileAssetFormHandler.getParentFolderPath(), no parent folder, using /");
        result = "/";
      }
    }
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.getParentFolderPath() = " + result);
    return result;
  }

  //-------------------------------------
  private String mNewParentFolderPath;
  public void setParentFolderPath(String pFolderPath) {
    mNewParentFolderPath = pFolderPath;
  }

  //-------------------------------------
  // property: untitledFileName-
  //-------------------------------------
  private String mUntitledName = TEMP_FILE_NAME;

  public void setUntitledFileName(String pUntitledName) {
    mUntitledName = pUntitledName;
  }

  public String getUntitledFileName() {
    return mUntitledName;
  }

  //-------------------------------------
  // property: defaultExtension-
  //-------------------------------------
  private String mDefaultExtension = "";

  public void setDefaultExtension(String pDefaultExtension) {
    mDefaultExtension = pDefaultExtension;
  }

  public String getDefaultExtension() {
    return mDefaultExtension;
  }

  //-------------------------------------
  // property: bufferSize-
  //-------------------------------------
  private int mBufferSize = 1024 * 10;

  public void setBufferSize(int pBuffSize) {
    mBufferSize = pBuffSize;
  }

  public int getBufferSize() {
    return mBufferSize;
  }

  //-------------------------------------
  // property: separator-
  //-------------------------------------
  private String mSeparator = "/";

  public void setFileSeparator(String pSeparator) {
    mSeparator = pSeparator;
  }

  public String getFileSeparator() {
    return mSeparator;
  }

  //-------------------------------------
  /** Get a new -- potentially untitled -- file. */
  public VirtualFile getNewUntitledFile() {
    // The first candidate is always the fixed "Untitled" with no extension. Later ones use the
    // configurable name, a counter and the default extension. With the defaults this gives
    // "Untitled", then "Untitled-1", then "Untitled-2". The loop only ends when a free name is
    // found.
    String tempFileName = TEMP_FILE_NAME;
    int fileNumber = 0;

    while (true) {
      VirtualPath path = new VirtualPath(tempFileName, getFileSeparator());
      VirtualFile file = getVFS().getFile(path);

      if (!file.exists()) {
        return file;
      }
      // Keep counting up till we hit a name that does not exist yet.
      tempFileName = getUntitledFileName() + "-" + (++fileNumber) + getDefaultExtension();
    }
  }


  //-------------------------------------
  // property: file - the associated VFS file
  //-------------------------------------

  public VirtualFile getFile() {
    // The file is created lazily. Any read of the file, including isTransient(), can create a new
    // untitled file and mark the handler transient, but only if componentPath resolves to a VFS.
    // Otherwise this returns null.
    if (mFile == null) {
      if (isLoggingDebug())
        logDebug("file is null, getting temp file");

      // Get the filesystem
      if (getVFS() != null) {
        mFile = getNewUntitledFile();
        mIsTransient = true;
      }
      else if (isLoggingDebug()) {
        logDebug("VFS is null, can't create temp file");
      }
    }
    return mFile;
  }

  public void setFile(VirtualFile pFile) {
    mFile = pFile;
    if (isLoggingDebug())
      logDebug("setFile() pFile = " + pFile);
  }

  //-------------------------------------
  // property: maxFileSize
  //-------------------------------------
  private int mMaxFileSize = -1;
  public void setMaxFileSize(int pMaxFileSize) {
    mMaxFileSize = pMaxFileSize;
  }
  public int getMaxFileSize() {
    return mMaxFileSize;
  }

  //-------------------------------------
  protected VirtualFileSystem getVFS() {
    VirtualFileSystem vfs = null;

    if (isLoggingDebug())
      logDebug("getVFS() ComponentPath = " + getComponentPath());

    Object obj = null;
    // Null when componentPath is empty or resolves to something that is not a VirtualFileSystem.
    // Callers that create or look up files depend on this lookup.
    if (!StringUtils.isEmpty(getComponentPath())) {
      obj = Nucleus.getGlobalNucleus().
        resolveName(getComponentPath());
      if (obj instanceof VirtualFileSystem) {
        vfs = (VirtualFileSystem)obj;
      }
    }
    if (isLoggingDebug())
      logDebug("getVFS() vfs = " + vfs);
    return vfs;
  }

  //-------------------------------------
  /**
   * A file validator can provide additional logic for uploaded file
   * content processing. This implementation returns null; subclasses
   * may override it.
   */
  protected FileValidator getFileValidator() {
   return null;
  }

  //-------------------------------------
  // form response
  //-------------------------------------
  /** action URL */
  private String mActionURL;

  /**
   * In the case an action URL should be used instead of the normal
   * submit event handler process the action URL is set and forwarded
   * to the form handler.
   */
  public void setActionURL(String pURL) {
    mActionURL = pURL;
  }
  public String getActionURL() {
    return mActionURL;
  }

  //-------------------------------------
  // file handling helper methods
  //-------------------------------------
  /** handle the event for when the Update button is pressed on the asset
   *  editor. We save the changes to the file, and redirect to update success URL. */
  public boolean handleUpdate(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse)
                   throws ServletException, IOException
  {
    if (isLoggingDebug())
      logDebug("handleUpdate()");

    saveChanges();
    if (isLoggingDebug())
      logDebug("handleUpdate() assetURI: " + getAssetURI());

    if (!hasFormExceptions()) {
      // save the context
      saveContext(getAssetInfo().getContext());

      // now we need to go to the successURL
      String successURL = getUpdateSuccessURL();
      if (!hasFormExceptions() && successURL != null) {
        if (isLoggingDebug())
          logDebug("success - redirecting to: " + successURL);

        // The context is saved before redirecting, so the next request reloads the updated asset
        // URI and state.
        pResponse.sendLocalRedirect(successURL, pRequest);
        // The redirect has committed the response, so false stops further page processing. Without
        // a success URL, or on errors, true renders the current page.
        return false;

      }
    }

    return true;
  }

  //-------------------------------------
  /**
   *  Copy all bytes from one stream to another.
   *
   * @param pIn         stream to copy from
   * @param pOut        stream to copy to
   * @param pClose      whether the streams should be immediately closed
   * @param pErrorMsg   error message (not used)
   * @return the number of copied bytes or <i>-1</i> if an error occurs
   */
  public int copyTo(InputStream pIn, OutputStream pOut, boolean pClose, String pErrorMsg) {
    // buffer the streams
    pIn = new BufferedInputStream(pIn);
    pOut = new BufferedOutputStream(pOut);

    // these variables are used for keeping track of the number of bytes read
    int read = 0;
    int total = 0;

    try {
      // allocate and use the buffer for copy
      byte[] buffer = new byte[getBufferSize()];
      while ((read = pIn.read(buffer)) != -1) {
        pOut.write(buffer, 0, read);
        total += read;
      }
      pOut.flush();
    } catch (IOException ioe) {
      // -1 signals a failed copy, and a form exception is added. The streams are closed only when
      // pClose is set, and closing the buffered wrappers also closes the streams passed in.
      total = -1;
      logError("error reading file contents", ioe);
      addFormException(new DropletException("unable to read file data", ioe));
    } finally {
      if (pClose) {
        try {
          pOut.close();
        } catch (IOException ioe) {
          logError("error closing output stream", ioe);
        }
        try {
          pIn.close();
        } catch (IOException ioe) {
          logError("error closing input stream", ioe);
        }
      }
    }

    return total;
  }

  //-------------------------------------
  /**
   * This method retrieves the data from the uploaded file. This method also
   * applies the file size check.
   */
  public InputStream getUploadedFileInputStream()
      throws IOException, ServletException {
    InputStream in = null;

    // The limit is given in megabytes. An empty upload comes back as null with no form exception,
    // so it is treated as no upload. No validator is applied here.
    UploadedFile uf = getDataFromUploadedFile(getUploadedFile(), getMaxFileSize(), null);
    if (uf != null)
      in = uf.getInputStream();

    return in;
  }


  //-------------------------------------
  /**
   * Writes the contents to the given file.
   */
  public boolean writeContents(InputStream pIn)
  {
    boolean result = true;

    VirtualFile vf = getFile();
    if (isLoggingDebug()) {
      logDebug("writeContents() file: " + vf);
      logDebug("  pIn = " + pIn);

      if (vf != null) {
        logDebug("  file.exists() = " + vf.exists());
        logDebug("  file.canWrite() = " + vf.canWrite());
      }
    }
    if (vf != null) {
      if (!vf.canWrite()) {
        logError("Unable to write to file: " + vf.getName());
      }
      try {
        // Writing happens only with non-null input to an existing, writable file. In every other
        // case nothing is written and true is still returned. False is returned only when the
        // output stream cannot be obtained.
        if (pIn != null && vf != null && vf.exists() && vf.canWrite()) {
          if (isLoggingDebug())
            logDebug("  file is: " + vf.getCanonicalPath());

          OutputStream out = vf.getOutputStream();
          if (pIn != null)
            copyTo(pIn, out, true, "error writing file");
        }
      } catch (IOException ioe) {
        logError("unable to get output stream", ioe);
        result = false;
      }
    }

    return result;
  }

  //---------------------------------------------------------------------------
  // getTextContents
  //---------------------------------------------------------------------------
  public String getTextContents() {
    // Null when there is no file, it is missing or unreadable, or reading fails.
    String result = null;

    VirtualFile vf = getFile();
    if (vf != null && vf.exists() && vf.canRead()) {
      if (isLoggingDebug())
        logDebug("reading file text");

      Reader reader = null;
      StringWriter writer = null;

      try {
        String charset = findEncoding(vf);
        if (isLoggingDebug()) logDebug("encoding is: " + charset);
        // An empty or null charset means the platform default charset is used to decode.
        if (StringUtils.isEmpty(charset)) {
          reader = new InputStreamReader(vf.getInputStream());
        } else {
          reader = new InputStreamReader(vf.getInputStream(), charset);
        }
        reader = new BufferedReader(reader);
        writer = new StringWriter();

        char [] buff = new char[1024 * 4];
        int read = 0;
        int total = 0;
        while ( (read = reader.read(buff)) != -1) {
          writer.write(buff, 0, read);
          total += read;
        }
        if (isLoggingDebug())
          logDebug("read " + total + " bytes");
        result = writer.getBuffer().toString();
      } catch (IOException ioe) {
          logError("error reading file contents", ioe);
      } finally {
        close(reader, "Virtual File Input");
        close(writer, "Text Contents");
      }
    }

    if (isLoggingDebug()) {
      logDebug("textContents = " + result);
    }
    return result;
  }

  //-------------------------------------
  /**
   * Retrieves the binary contents of the file.
   */
  public byte[] getBinaryContents()
  {
    InputStream in = null;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] data = null;

    VirtualFile vf = getFile();

    if (isLoggingDebug()) {
      logDebug("  vf: " + vf);
      if (vf != null) {
        logDebug("  exists: " + vf.exists());
        logDebug("  canRead: " + vf.canRead());
      }
    }
    if (vf != null && vf.exists() && vf.canRead()) {
      try {
        in = getFileContents();
        in = new BufferedInputStream(in);
        byte [] buff = new byte[1024 * 4];
        int read = 0;
        int total = 0;
        while ((read = in.read(buff)) != -1) {
          out.write(buff, 0, read);
          total += read;
        }
        if (isLoggingDebug()) {
          logDebug(" read a total of " + total + " bytes");
        }
      } catch (IOException ioe) {
        logError("error reading file contents", ioe);
        addFormException(new DropletException("unable to read file data", ioe));
      } finally {
        if (in != null) {
          try {
            in.close();
          } catch (IOException ioe) {
            logError("error closing file input stream", ioe);
          }
        }
      }
    }

    // This never returns null. A missing or unreadable file, or a read error, gives an empty or
    // partial array.
    return out.toByteArray();
  }

  //-------------------------------------
  /**
   * Handles the download submit event.
   */
  public boolean handleDownloadFile(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse)
      throws ServletException, IOException  {

    if (isLoggingDebug())
      logDebug("handleDownloadFile()");


    VirtualFile vf = getFile();
    if (vf != null && vf.canRead()) {
      byte [] data = getBinaryContents();
      if (data != null) {
        String filename = vf.getName();
        if (isLoggingDebug()) {
          logDebug("file data is not null, length is: " + data.length);
          logDebug("file name: " + filename);
        }
        // Write the file data to the response as a download attachment.
        pResponse.setContentType("application/x-download");
        pResponse.setHeader("Content-Disposition",
          "attachment; filename=" + filename);
        // The whole file is held in memory and then written as the response body.
        pResponse.getOutputStream().write(data);
      }
    }
    else
      if (isLoggingDebug())
        logDebug("file data is null");

    // False tells the form framework to stop page processing, since the response has already been
    // written.
    return false;
  }

  //---------------------------------------------------------------------------
  // getCanDownload
  //---------------------------------------------------------------------------
  public boolean getCanDownload() {
    boolean hasData = false;

    if (isLoggingDebug()) {
      logDebug("BaseFileAssetFormHandler.getCanDownload()");
    }

    InputStream in = null;
    try {
      in = getFileContents();
      in = new BufferedInputStream(in);
      byte [] buff = new byte[1024];
      int read = 0;

      // A single read of at most 1024 bytes is enough to tell whether the file has any content.
      // Any failure, including a missing file, counts as nothing to download.
      read = in.read(buff);
      hasData = read != -1;
    } catch (Exception ee) {
      if (isLoggingDebug()) {
        logDebug("BaseFileAssetFormHandler.getCanDownload():", ee);
      }
    } finally {
      if (in != null) {
        try { in.close(); } catch (IOException ioe) {}
      }
    }
    if (isLoggingDebug()) {
      logDebug("  canDownload? = " + hasData);
    }
    return hasData;
  }

  //-------------------------------------
  /**
   * Handles a change of the view; the view property itself is set by the form.
   */
  public boolean handleChangeView(DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse)
                              throws ServletException, IOException {
    if (isLoggingDebug())
      logDebug("handleChangeView (Dynamo): view = " + getView());
    return true;
  }

  //-------------------------------------
  public UploadedFile
    getDataFromUploadedFile(UploadedFile pUploadedFile, int pMaxMegabytes, FileValidator pValidator)
        throws ServletException, IOException {
    UploadedFile result = pUploadedFile;
    int fileSize = 0;
    if (result != null) {
      fileSize = result.getFileSize();
      if (isLoggingDebug())
        logDebug("File size = " + fileSize + " max size (MB) = " + pMaxMegabytes);

      // A zero-byte upload is treated as no upload rather than as an error.
      if (fileSize == 0) {
        result = null;
      }
      else if ((pMaxMegabytes != -1) && (fileSize > (pMaxMegabytes * MEGABYTE))) {
        if (isLoggingDebug())
          logDebug("File larger than max size.  Rejecting");

        addFormException(new DropletException(getAbsoluteName() + "uploadedFile", "FILE_TOO_BIG"));
        result = null;
      }
    }

    // Finally -- return whatever is in the result variable.
    return result;
  }

  //-------------------------------------
  // common routines
  //-------------------------------------

  protected void close(Reader pReader, String pDescription) {
    if (pReader != null) {
      try {
        pReader.close();
      } catch (IOException ioe) {
        logError("Error closing reader: " + pDescription, ioe);
      }
    }
  }

  protected void close(Writer pWriter, String pDescription) {
    if (pWriter != null) {
      try {
        pWriter.close();
      } catch (IOException ioe) {
        logError("Error closing writer: " + pDescription, ioe);
      }
    }
  }

  //-------------------------------------
  /**
   * When the changes are saved...
   */
  public boolean saveChanges()
      throws ServletException, IOException {
    if (isLoggingDebug()) {
      logDebug("saveChanges() getFile() = " + getFile());
      logDebug("  exists: " + getFile().exists());
      logDebug("  transient: " + isTransient());
    }

    // A transient file is created first.
    boolean isTransient = isTransient();
    if (isTransient) {
      VirtualFile vf = null;
      try {
        vf = create();
        // If the file was created successfully, then get a reference to the new
        // file before proceeding;
        if (vf != null) {
          setFile(vf);
          setTransient(false);
          mFileRenamed = true;
        }
      } catch (IOException ioe) {
        addFormException(new DropletException("unable to create file"));
      }
      if (vf == null) {
        // Fall back to a new transient file.
        setFile(null);
        setTransient(true);
      }
    }
    // Now update the file, unless creating it failed.
    if (!hasFormExceptions()) {
      // An existing file needs to be 'checked out' before it is updated.
      if (!isTransient) {
        // An existing file is replaced by its checked-out working copy before update(). A newly
        // created file is not checked out here.
        setFile(checkoutFile(getAssetURI()));
      }

      // On errors, update() is expected to add form exceptions, which suppress the rename and the
      // URI assignment.
      if (!hasFormExceptions())
        update();

      if (!hasFormExceptions()) {
        if (!isTransient) {
          // Only files that already existed are moved or renamed. A new file was created directly
          // at its target path by create().
          rename();
        }

        VirtualFile file = getFile();
        AssetInfo info = getAssetInfo();

        // mFileRenamed is also set by a successful create, so the stored name is recorded both for
        // new files and for renamed ones.
        if (mFileRenamed && file != null && info != null) {
          if (isLoggingDebug())
            logDebug("Setting form saver key \"fs_fileName\" to: " + file.getName());

          info.getContext().setAttribute("fs_fileName", file.getName());
        }

        if (isLoggingDebug()) logDebug("saveChanges() after update");

        if (isTransient) {
          if (hasFormExceptions()) {
            // Oops -- reset the transient state to true.
            setTransient(true);
          } else {
            // The file was set up above, so all we have to do here
            // is to set the asset URI.
            setAssetURI(RepositoryUtils.getURIFromAsset(getFile()));
          }
        }
      }
    }

    return !hasFormExceptions();
  }

  /* Rename/move the file to the new parent folder and file name. */
  protected boolean rename()
      throws ServletException  {
    boolean renamed = false;
    if (getFile() != null) {
      VirtualPath newPath = getParentFolderVirtualPath();
      // Now append the new file name, if there is one.
      String newFileName = getNewFileName();
      if (!StringUtils.isEmpty(newFileName)) {
        newPath = newPath.append(newFileName);
        if (isLoggingDebug())
          logDebug("new file name is: " + newFileName);
      }

      if (isLoggingDebug()) {
        logDebug("rename: current path = " + getFile().getVirtualPath());
        logDebug("rename: new path = '" + newPath + "'");
      }

      // Nothing is moved when the target equals the current path. An existing destination is
      // reported as a form exception and is never overwritten.
      if (!getFile().getVirtualPath().equals(newPath)) {
        try {
          VirtualFile dest = getVFS().getFile(newPath);
          if (dest.exists()) {
            addFormException(new
                                ServletException(
                                    "Destination File Exists: " +
                                    newPath));
          } else {
            // Send the file's log output to this form handler.
            ((RepositoryVirtualFile) getFile()).setLogger(this);
            try {
              getFile().getAbsolutePath();
                                          if (getFile().renameTo(dest)) {
                // After a successful move the pending name and folder are cleared, so a later save
                // does not try to move the file again. The file is then re-fetched from its new
                // path.
                setNewFileName(null);
                mNewParentFolderPath = null;
                // re-get the file
                setFile(getVFS().getFile(newPath));

                if (isLoggingDebug()) {
                  logDebug("getFile() after rename and reget: " + getFile());
                }
                renamed = true;
                mFileRenamed = true;
              }

            } catch (SecurityException se) {
              addFormException(new
                                  ServletException("Can't rename file", se));
            }
          }
        } catch (SecurityException se) {
          addFormException(new ServletException("Unable to rename file", se));
          if (isLoggingDebug())
            logDebug("Unable to rename file", se);
        }
      }
    }
    // False when the path was unchanged, the move failed, or renameTo returned false without
    // throwing.
    return renamed;
  }

  //-------------------------------------
  /**
   * Get the parent folder path as a VirtualPath.
   */
  public VirtualPath getParentFolderVirtualPath() {
    String parentFolderPath = getParentFolderPath();
    // The folder path is split with the VFS's own separator, not the fileSeparator property.
    return new VirtualPath(parentFolderPath, getVFS().separator());
  }

  //-------------------------------------
  /**
   * Returns the VirtualPath that can be used when creating the file.
   */
  public VirtualPath getCreatePath() {
    // First get the full parent path
    VirtualPath path = getParentFolderVirtualPath();

    if (isLoggingDebug())
      {
      logDebug("parent path = " + path);
      logDebug("file name = " + getFileName());
      }
        // For example, a parent of "/docs" and a name of "a.html" give "/docs/a.html". The name is
        // the pending one, or the current file's name.
        path = path.append(getFileName());

        if (isLoggingDebug()) logDebug("full create path: " + path);

        return path;
  }

  /**
   * This is expected to return the new file, or null on failure. Null keeps the handler transient.
   */
  protected abstract VirtualFile create()
                   throws IOException, ServletException;

  //-------------------------------------
  /**
   * Updates the file being edited.  This implementation does nothing
   * but log; subclasses perform the actual update.
   */
  public void update() throws IOException, ServletException {
    if (isLoggingDebug()) {
      logDebug("BaseFileAssetFormHandler.update()");
    }
  }

  protected RepositoryVirtualFile checkoutFile(String pAssetURI) {
    RepositoryVirtualFile checkedOutFile = null;
    if (isLoggingDebug())
      logDebug("checking out file asset: " + pAssetURI);

    VersionManager vm = PublishingConfiguration.
                             getPublishingConfiguration().
                             getVersionManager();
    DevelopmentLine line = WorkingContext.getCurrentDevelopmentLine();

    // Checkout needs a workspace as the current development line. Otherwise a form exception is
    // added and null is returned.
    if (!(line instanceof Workspace)) {
      logError("No development line for asset: " + pAssetURI);
      addFormException(new DropletException("no development line for file asset: " + pAssetURI));
    }
    else {
      Workspace wksp = (Workspace)line;


      // CHECKOUT the file asset (its assumed that the asset exists)
      VersionManagerURI uri = VersionManagerURI.getURI(pAssetURI, vm);

      Asset asset = vm.getAsset(uri);
      if (asset == null) {
        if (isLoggingDebug())
          logDebug("Asset: " + pAssetURI + " no longer exists");

        addFormException(new
                            DropletException("Asset no longer exists"));
      } else {
        // An asset already in the workspace reuses its working version rather than being checked
        // out again.
        WorkingVersion wver = wksp.getWorkingVersion(asset);

        if (wver == null) {
          try {
            if (isLoggingDebug())
              logDebug("Attempting to checkOut asset: " + pAssetURI);

            wver = wksp.checkOut(asset);
          } catch (RepositoryException re) {
            // Checkout failures are logged and a form exception is added. The method then
            // returns null.
            logError("Unable to check out asset: " + pAssetURI, re);
            addFormException(new DropletException("Unable to check out file asset", re));
          } catch (VersionException ve) {
            logError("Unable to check out asset: " + pAssetURI, ve);
            addFormException(new DropletException("Unable to check out file asset", ve));
          }
        }
        else
          if (isLoggingDebug())
            logDebug("Asset: " + pAssetURI + ", already in workspace");

        if (wver != null) {
          try {
            checkedOutFile = wver.getVirtualFile();
          }
          catch (VersionException ve) {
            logError("error checking out file asset: "
                       + pAssetURI, ve);
            addFormException(new
                         DropletException("Unable to check out file asset",
                                          ve));
          }
        }
      }
    }

    if (isLoggingDebug()) {
      logDebug("Asset: " + pAssetURI + ", checked into workspace?: " +
               (checkedOutFile != null));
    }
    return checkedOutFile;
  }


  //-------------------------------------
  public VirtualFile getParentFile() {
    VirtualFile result = null;
    if (getFile() != null) {
      result = getFile().getParentFile();
      if (isLoggingDebug()) {
        logDebug("BaseFileAssetFormHandler.getParentFile() using existing file's parent: " + result);
      }
    }
    else {
      // Default to the root folder.
      result = getVFS().getFile(new VirtualPath("/", "/"));
      if (isLoggingDebug())
        logDebug("BaseFileAssetFormHandler.getParentFile() defaulting to root parent file: " + result);
    }
    return result;
  }

  protected InputStream getFileContents() throws IOException {
    if (isLoggingDebug()) {
      logDebug("BaseFileAssetFormHandler.getFileContents()");
    }
    InputStream in = null;

    VirtualFile vf = getFile();
    // Null when there is no file or the path is not a regular file.
    if (vf != null && vf.isFile()) {
      in = vf.getInputStream();
    }
    return in;
  }

  public void reset() {
    if (isLoggingDebug())
      logDebug("BaseFileAssetFormHandler.reset()");
  }

  //-------------------------------------
  /* Helpers */

  private String sanitizeNameString(String pString) {
    // illegalFileNameChars is used as a regular expression and the substitute as a replacement
    // string, so a configured value must be a valid pattern, and "$" or "\" in the substitute are
    // special. With the defaults, "a/b:c?.txt" becomes "a_b_c_.txt".
    return pString == null ? null : pString.replaceAll(getIllegalFileNameChars(),getIllegalFileNameSubstitute());
  }

}
