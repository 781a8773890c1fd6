package atg.epub.servlet;

import atg.core.util.ResourceUtils;

import java.util.ResourceBundle;

/**
 * Support class that provides access to the servlet package's resource bundle
 */

public class FormHandlerResources {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/FormHandlerResources.java#2 $ $Change: 532316 $";

  static String sBundleName = "atg.epub.servlet.FormHandlerResources";

  /** The resource bundle providing the messages */
  static ResourceBundle sBundle = null;

  /**
   * Returns a String from the resource bundle
   *
   * @param pKey A key to the messages in the resource bundle
   */
  public static String getString(String pKey) {
    // The bundle is loaded on first use and shared by all callers. Each accessor repeats the null
    // check, so any of them may be called first. An unknown key makes getString throw
    // MissingResourceException.
    if (sBundle == null)
      sBundle = ResourceUtils.getBundle(sBundleName);

    return sBundle.getString(pKey);
  }

  public static String getMsgResource(String pLookupKey) {
    if (sBundle == null)
      sBundle = ResourceUtils.getBundle(sBundleName);

    return ResourceUtils.getMsgResource(pLookupKey, sBundleName, sBundle);
  }

  public static String getMsgResource(String pLookupKey, Object[] pMsgArgs) {
    if (sBundle == null)
      sBundle = ResourceUtils.getBundle(sBundleName);

    return ResourceUtils.getMsgResource(pLookupKey, sBundleName, sBundle, pMsgArgs);
  }
}
