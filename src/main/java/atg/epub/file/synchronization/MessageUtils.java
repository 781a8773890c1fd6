package atg.epub.file.synchronization;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Looks up the messages of the file synchronization classes in their resource bundle.
 */
public class MessageUtils
{
  /** The resource bundle of the file synchronization messages. */
  static final String RESOURCE_NAME = "atg.epub.file.synchronization.Resources";

  private static ResourceBundle sResourceBundle =
    ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * @return the message under pKey
   */
  public static String getResourceString(String pKey)
  {
    return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, sResourceBundle);
  }

  /**
   * @return the message under pKey, with pArgs in its {0}, {1}... places
   */
  public static String getResourceString(String pKey, Object... pArgs)
  {
    return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, sResourceBundle, pArgs);
  }
}
