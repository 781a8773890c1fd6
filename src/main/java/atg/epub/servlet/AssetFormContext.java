package atg.epub.servlet;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The state of one asset editor, kept on the AssetInfo stack of the user's session: the named
 * values an asset form handler saves before a page is left (view, asset, assetURI, transient,
 * itemType, componentPath, displayName, formHandlerAttributes, ...) and loads again on the next
 * request, together with the form handler that saved it last.
 */
public class AssetFormContext implements Serializable {
  private static final long serialVersionUID = 1L;

  /** The saved values, in the order they were first set. */
  private final Map mAttributes = new LinkedHashMap();

  /** The form handler that saved this context last; not kept when the session is serialized. */
  private transient AssetFormHandler mAssetFormHandler;

  /**
   * Returns the value saved under pName, or null when none is.
   */
  public Object getAttribute(String pName) {
    return mAttributes.get(pName);
  }

  /**
   * Saves pValue under pName; a null value removes the name.
   */
  public void setAttribute(String pName, Object pValue) {
    if (pValue == null)
      mAttributes.remove(pName);
    else
      mAttributes.put(pName, pValue);
  }

  /**
   * Removes the value saved under pName.
   */
  public void removeAttribute(String pName) {
    mAttributes.remove(pName);
  }

  /**
   * Returns the saved values by name (the live map).
   */
  public Map getAttributes() {
    return mAttributes;
  }

  /**
   * Returns the asset form handler that saved this context last, or null.
   */
  public AssetFormHandler getAssetFormHandler() {
    return mAssetFormHandler;
  }

  /**
   * Records the asset form handler that edits the asset of this context.
   */
  public void setAssetFormHandler(AssetFormHandler pAssetFormHandler) {
    mAssetFormHandler = pAssetFormHandler;
  }

  public String toString() {
    return "AssetFormContext" + mAttributes;
  }
}
