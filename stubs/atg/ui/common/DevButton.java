// Stand-in for the host platform's desktop button: a Swing button.
package atg.ui.common;

import javax.swing.JButton;

public class DevButton extends JButton {
  public DevButton() {}
  public DevButton(String pText) { super(pText); }
}
