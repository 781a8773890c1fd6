package atg.epub.util;

import atg.epub.servlet.AssetInfo;
import atg.servlet.DynamoHttpServletRequest;

/**
 * This class is a collection of static utility methods that 
 * are specific to the management of form handlers.
 * 
 **/
public class FormHandlerUtils {
    
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/util/FormHandlerUtils.java#2 $$Change: 532316 $";

  /**
   * The name of the AssetInfo component.
   */
  public static final String ASSET_INFO_COMPONENT_PATH = "/atg/epub/servlet/AssetInfo";

  /**
   * This is a convenience method for resolving the 
   * AssetInfo component.
   * 
   * @param pRequest the current servlet request
   * 
   * @return the AssetInfo state holder
   */
  public static AssetInfo getAssetInfo(DynamoHttpServletRequest pRequest) {
    // The cast throws ClassCastException if the component at that path is not an AssetInfo. If
    // resolveName returns null, null is returned.
    return (AssetInfo)pRequest.resolveName(ASSET_INFO_COMPONENT_PATH);
  }  
}
