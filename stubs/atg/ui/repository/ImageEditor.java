// Stand-in for the host platform's image editor: shows the image made of a media item's bytes, with its file name.
package atg.ui.repository;

import java.awt.BorderLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ImageEditor extends JPanel {
  final JLabel mImage = new JLabel();
  final JLabel mFileName = new JLabel();
  byte[] mImageBytes;

  public ImageEditor() {
    super(new BorderLayout());
    add(mImage, BorderLayout.CENTER);
    add(mFileName, BorderLayout.SOUTH);
  }

  public byte[] getImageBytes() { return mImageBytes; }

  public void setImageBytes(byte[] pBytes) {
    mImageBytes = pBytes;
    mImage.setIcon(pBytes == null ? null : new ImageIcon(pBytes));
  }

  public String getFileName() { return mFileName.getText(); }
  public void setFileName(String pName) { mFileName.setText(pName); }
}
