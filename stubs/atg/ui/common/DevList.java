// Stand-in for the host platform's desktop list: a Swing list over a list model.
package atg.ui.common;

import javax.swing.JList;
import javax.swing.ListModel;

public class DevList extends JList {
  public DevList(ListModel pModel) { super(pModel); }
}
