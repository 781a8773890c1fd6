// Stand-in for the host platform's repository editor texts.
package atg.ui.repository;

import java.util.ListResourceBundle;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class RepositoryResources {
  static class Texts extends ListResourceBundle {
    protected Object[][] getContents() {
      return new Object[][] { { "next", "Next" }, { "prev", "Previous" } };
    }
  }

  static final ResourceBundle sTexts = new Texts();

  /** The text of a key; the key itself when it has none. */
  public static String getString(String pKey) {
    try {
      return sTexts.getString(pKey);
    } catch (MissingResourceException e) {
      return pKey;
    }
  }
}
