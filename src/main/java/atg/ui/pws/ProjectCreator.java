package atg.ui.pws;

import atg.ui.pws.model.PWSClient;
import atg.ui.pws.model.ProjectCreationException;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A panel to create a project: its type (one of the project types the server offers) and its
 * name. It also shows the errors of a failed creation.
 */
public class ProjectCreator extends JPanel {

  /** The message of the last error shown. */
  static String sLastErrorMessage;

  PWSClient mPWSClient;
  JComboBox mTypes;
  JTextField mName = new JTextField(20);

  /**
   * @param pPWSClient the client the project types come from and the project is created through
   */
  public ProjectCreator(PWSClient pPWSClient) {
    super(new GridLayout(2, 2, 4, 4));
    mPWSClient = pPWSClient;
    String[] types = pPWSClient.getProjectTypes();
    mTypes = new JComboBox((types == null) ? new String[0] : types);
    add(new JLabel(PWSResources.getString("projectType")));
    add(mTypes);
    add(new JLabel(PWSResources.getString("projectName")));
    add(mName);
  }

  public JComboBox getTypeChooser() { return mTypes; }
  public JTextField getNameField() { return mName; }

  /**
   * Creates a project of the chosen type with the entered name.
   * @return the new project, or null when none was made (the reason has been shown)
   */
  public RepositoryItemNode createProject() {
    if (mTypes.getSelectedItem() == null) {
      showErrorMessage(new ProjectCreationException(PWSResources.getString("projectTypeMissing")));
      return null;
    }
    if (mName.getText().trim().length() == 0) {
      showErrorMessage(new ProjectCreationException(PWSResources.getString("projectNameMissing")));
      return null;
    }
    return mPWSClient.createProject((String) mTypes.getSelectedItem(), mName.getText().trim());
  }

  /**
   * Asks for a type and a name in a dialog, and creates the project.
   * @return the new project, or null when none was made
   */
  public static RepositoryItemNode showDialog(java.awt.Component pParent, PWSClient pPWSClient) {
    ProjectCreator creator = new ProjectCreator(pPWSClient);
    int answer = JOptionPane.showConfirmDialog(pParent, creator, PWSResources.getString("createProjectTitle"),
                                               JOptionPane.OK_CANCEL_OPTION);
    return (answer == JOptionPane.OK_OPTION) ? creator.createProject() : null;
  }

  /**
   * Shows why a project was not created: in a dialog, or on standard error without a display.
   */
  public static void showErrorMessage(ProjectCreationException pException) {
    sLastErrorMessage = pException.getMessage();
    if (GraphicsEnvironment.isHeadless())
      System.err.println(PWSResources.getString("createProjectError") + ": " + sLastErrorMessage);
    else
      JOptionPane.showMessageDialog(null, sLastErrorMessage, PWSResources.getString("createProjectError"),
                                    JOptionPane.ERROR_MESSAGE);
  }

  /** @return the message of the last error shown, or null */
  public static String getLastErrorMessage() {
    return sLastErrorMessage;
  }
}
