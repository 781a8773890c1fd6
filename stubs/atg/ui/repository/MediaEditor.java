// Stand-in for the host platform's media editor: a card panel showing a media item as one of its kinds:
// external (a property sheet), internal text (property sheet and the text), internal binary
// (property sheet and the image, with an edit button), or blank. Listeners hear "validActionTypes"
// when the actions the editor offers change.
package atg.ui.repository;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.beans.IntrospectionException;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.nio.file.Files;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class MediaEditor extends JPanel implements PropertyChangeListener {
  /** The properties of a media item the editor shows apart from its property sheet. */
  public static final String BIG_STRING_PROPERTY = "textData";
  public static final String BINARY_DATA_PROPERTY = "binaryData";
  public static final String FILE_NAME_PROPERTY = "fileName";

  protected Object mBean;
  protected MediaEditorModel mMediaEditorModel;
  protected CardLayout mCardLayout = new CardLayout();
  protected JPanel mCardPanel = new JPanel(mCardLayout);
  protected PropertyTable mExternalPropertyTable = new PropertyTable();
  protected PropertyTable mTextPropertyTable = new PropertyTable();
  protected PropertyTable mBinaryPropertyTable = new PropertyTable();
  protected JTextArea mBigStringText = new JTextArea(10, 40);
  protected ImageEditor mImageEditor = new ImageEditor();
  protected JButton mEditButton = new JButton("Edit...");

  public MediaEditor() {
    super(new BorderLayout());
    card(new JPanel(), "blankPanel");
    card(new JScrollPane(mExternalPropertyTable), "externalPanel");
    JPanel text = new JPanel(new BorderLayout());
    text.add(new JScrollPane(mTextPropertyTable), BorderLayout.NORTH);
    text.add(new JScrollPane(mBigStringText), BorderLayout.CENTER);
    card(text, "internalTextPanel");
    JPanel binary = new JPanel(new BorderLayout());
    binary.add(new JScrollPane(mBinaryPropertyTable), BorderLayout.NORTH);
    binary.add(mImageEditor, BorderLayout.CENTER);
    binary.add(mEditButton, BorderLayout.SOUTH);
    card(binary, "internalBinaryPanel");
    add(mCardPanel, BorderLayout.CENTER);
    mEditButton.addActionListener(e -> chooseImage());
  }

  void card(Component pCard, String pName) {
    pCard.setName(pName);
    mCardPanel.add(pCard, pName);
  }

  /** The name of the card shown now. */
  public String getShownCard() {
    for (Component card : mCardPanel.getComponents()) if (card.isVisible()) return card.getName();
    return null;
  }

  public Object getBean() { return mBean; }
  public MediaEditorModel getMediaEditorModel() { return mMediaEditorModel; }
  public String getText() { return mBigStringText.getText(); }
  public ImageEditor getImageEditor() { return mImageEditor; }

  /** Shows a bean of no particular media kind: its property sheet. */
  public void setBean(Object pBean) throws IntrospectionException, PropertyNotFoundException {
    mBean = pBean;
    mMediaEditorModel = new MediaEditorModel(pBean);
    mCardLayout.show(mCardPanel, "externalPanel");
    mExternalPropertyTable.setBean(pBean);
    fireValidActionsEvent();
  }

  /** The action types the editor offers for its bean (none here). */
  public String[] getValidActionTypes() { return new String[0]; }

  protected void fireValidActionsEvent() { firePropertyChange("validActionTypes", null, getValidActionTypes()); }

  public boolean isShowEditButton() { return mEditButton.isVisible(); }
  public void setShowEditButton(boolean pShow) { mEditButton.setVisible(pShow); }

  /** The bean changed: shows its values again. */
  public void propertyChange(PropertyChangeEvent pEvent) {
    try {
      for (PropertyTable table : new PropertyTable[] { mExternalPropertyTable, mTextPropertyTable, mBinaryPropertyTable })
        if (table.getBean() == mBean) table.refresh();
      if (BIG_STRING_PROPERTY.equals(pEvent.getPropertyName())) mBigStringText.setText((String) pEvent.getNewValue());
      if (BINARY_DATA_PROPERTY.equals(pEvent.getPropertyName())) mImageEditor.setImageBytes((byte[]) pEvent.getNewValue());
    } catch (IntrospectionException e) {
      System.err.println("Cannot show " + mBean + ": " + e.getMessage());
    }
  }

  void chooseImage() {
    JFileChooser chooser = new JFileChooser();
    if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) return;
    try {
      byte[] bytes = Files.readAllBytes(chooser.getSelectedFile().toPath());
      DynamicBeans.setPropertyValue(mBean, BINARY_DATA_PROPERTY, bytes);
      DynamicBeans.setPropertyValue(mBean, FILE_NAME_PROPERTY, chooser.getSelectedFile().getName());
      mImageEditor.setImageBytes(bytes);
      mImageEditor.setFileName(chooser.getSelectedFile().getName());
    } catch (IOException | PropertyNotFoundException e) {
      System.err.println("Cannot set the image of " + mBean + ": " + e.getMessage());
    }
  }
}
