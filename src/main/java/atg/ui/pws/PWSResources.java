package atg.ui.pws;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The texts of the desktop client pieces and their server agents, from the bundle
 * atg/ui/pws/PWSResources.properties.
 */
public class PWSResources {

  /** The bundle's name; the bundle is a properties file, not this class. */
  public static final String BUNDLE_NAME = "atg.ui.pws.PWSResources";

  static ResourceBundle sBundle;

  static synchronized ResourceBundle getBundle() {
    if (sBundle == null)
      sBundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault(),
        ResourceBundle.Control.getControl(ResourceBundle.Control.FORMAT_PROPERTIES));
    return sBundle;
  }

  /**
   * @return the text of the key; the key itself when the bundle has none
   */
  public static String getString(String pKey) {
    try {
      return getBundle().getString(pKey);
    }
    catch (MissingResourceException e) {
      return pKey;
    }
  }

  /**
   * @return the text of the key with the arguments put in its {0}, {1}... places
   */
  public static String format(String pKey, Object... pArgs) {
    return MessageFormat.format(getString(pKey), pArgs);
  }
}
