// Stand-in for the host platform's desktop panel: a Swing panel.
package atg.ui.common;

import java.awt.LayoutManager;
import javax.swing.JPanel;

public class DevPanel extends JPanel {
  public DevPanel() {}
  public DevPanel(LayoutManager pLayout) { super(pLayout); }
}
