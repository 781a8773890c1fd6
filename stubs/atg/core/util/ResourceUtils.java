// Stand-in for the host's resource bundle helpers: bundle lookup and message formatting.
package atg.core.util;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

public class ResourceUtils {
  public static ResourceBundle getBundle(String pBundleName) {
    return ResourceBundle.getBundle(pBundleName);
  }

  public static ResourceBundle getBundle(String pBundleName, Locale pLocale) {
    return ResourceBundle.getBundle(pBundleName, pLocale == null ? Locale.getDefault() : pLocale);
  }

  /** The message under pKey in pBundle, or in the bundle named pBundleName when pBundle is null. */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pBundleName, pBundle, (Object[]) null);
  }

  /** The message under pKey formatted with pArgs; the raw message when there are no arguments. */
  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle,
                                      Object[] pArgs) {
    ResourceBundle bundle = pBundle != null ? pBundle : getBundle(pBundleName);
    String message = bundle.getString(pKey);
    return pArgs == null ? message : MessageFormat.format(message, pArgs);
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle,
                                      Object pArg) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg });
  }

  public static String getMsgResource(String pKey, String pBundleName, ResourceBundle pBundle,
                                      Object pArg1, Object pArg2) {
    return getMsgResource(pKey, pBundleName, pBundle, new Object[] { pArg1, pArg2 });
  }

  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle) {
    return getMsgResource(pKey, pBundleName, pBundle);
  }

  public static String getUserMsgResource(String pKey, String pBundleName, ResourceBundle pBundle,
                                          Object[] pArgs) {
    return getMsgResource(pKey, pBundleName, pBundle, pArgs);
  }
}
