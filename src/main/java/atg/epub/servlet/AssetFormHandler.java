package atg.epub.servlet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletException;

/**
 * The contract of an asset editor's form handler (repository items: RepositoryAssetFormHandler;
 * files and folders: BaseFileAssetFormHandler and its subclasses). The handler edits one asset at a
 * time and keeps its state between requests in the current AssetFormContext of the session's
 * AssetInfo (found by assetInfoPath): it saves itself there after each action and loads itself
 * from there when the asset info is set. The contextOp property pushes, pops, clears or loads that
 * context (the CONTEXT_* values of atg.repository.servlet.RepositoryFormHandler).
 */
public interface AssetFormHandler {

  // ---- the session state

  /** Session name of the AssetInfo holding the editor contexts. */
  String getAssetInfoPath();

  /** Sets the asset info path, resolves the asset info in the current request and loads the saved form attributes. */
  void setAssetInfoPath(String pPath) throws ServletException, IOException;

  AssetInfo getAssetInfo();

  /** Makes pAssetInfo the current asset info and loads the handler from its current context. */
  void setAssetInfo(AssetInfo pAssetInfo) throws ServletException, IOException;

  /** The context operation of this request. */
  int getContextOp();

  /** Sets the context operation and applies it to the asset info at once. */
  void setContextOp(int pContextOp) throws ServletException, IOException;

  /** Saves the handler's state into pContext. */
  void updateContextInformation(AssetFormContext pContext) throws ServletException, IOException;

  // ---- the asset

  /** The asset edited: a repository item or a virtual file. */
  Object getItem();

  void setItem(Object pItem);

  /** Edits a new asset that is not stored yet. */
  void setTransientItem(Object pItem);

  /** True while the asset edited is not stored yet. */
  boolean isTransient();

  String getId();

  String getItemDisplayName();

  String getAssetURI();

  void setAssetURI(String pAssetURI);

  /** The component path of the repository or file system holding the asset. */
  String getComponentPath();

  void setComponentPath(String pPath);

  String getItemType();

  void setItemType(String pType);

  /** Component path and item type in one value, for hidden form fields. */
  String getEncodedPathAndItemType();

  void setEncodedPathAndItemType(String pValue);

  // ---- the editor

  Object getAssetEditor();

  String getDisplayName();

  void setDisplayName(String pDisplayName);

  /** The editor view shown; "0" when none is set. */
  String getView();

  void setView(String pView);

  boolean isEditMode();

  void setEditMode(boolean pEditMode);

  /** The attributes of the editor form, kept with the context. */
  Map getAttributes();

  void setAttributes(Map pAttributes);

  /** The action handleSubmitAction runs: setView, update, create, ... */
  String getActionType();

  void setActionType(String pActionType);

  String getActionURL();

  void setActionURL(String pURL);

  // ---- the actions

  /** Runs the action named by actionType. */
  boolean handleSubmitAction(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;

  /** Starts editing a new, not yet stored asset. */
  boolean handleCreateTransient(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;

  /** Stores the changes of the asset (a transient one is created). */
  boolean handleUpdate(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;

  /** Changes the view. */
  boolean handleChangeView(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException;
}
