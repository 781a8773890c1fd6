// Stand-in for the host platform's expression editor constants: the editor's texts.
package atg.ui.expreditor;

import java.util.ListResourceBundle;
import java.util.ResourceBundle;

public interface ExpressionConstants {
  ResourceBundle RESOURCES = new Texts();

  class Texts extends ListResourceBundle {
    protected Object[][] getContents() {
      return new Object[][] { { "noMatchingItem", "(no matching item)" } };
    }
  }
}
