package atg.ui.pws;

import atg.ui.common.DevApp;
import atg.ui.common.model.ProjectModel;
import atg.ui.pws.model.PWSAgent;
import atg.ui.pws.model.PWSClient;
import atg.ui.pws.model.PWSClientImpl;
import atg.ui.repository.model.RepositoryItemNode;

import java.awt.BorderLayout;
import java.rmi.Naming;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * An example of the desktop client's part: connects a PWSClientImpl to the PWS agent of a running
 * program (rmi://host:port/atg/devtools/PWSAgent) and shows the project picker in a window. A
 * project picked there becomes the agent's current project; a button creates a project.
 * Arguments: [host [port]], by default localhost 8860 (the program's RMI server).
 */
public class PWSClientWindow {

  PWSClient mClient;
  ProjectModel mModel = new ProjectModel();
  JFrame mFrame = new JFrame(PWSResources.getString("windowTitle"));
  JLabel mCurrent = new JLabel(PWSResources.format("currentProject", "-"));
  ProjectPickerPanel mPicker;

  PWSClientWindow(PWSClient pClient) {
    mClient = pClient;
    mModel.setTool("pwsClient", pClient);
    new DevApp(mModel);
    JButton create = new JButton(PWSResources.getString("createProjectTitle") + "...");
    create.addActionListener(e -> {
      if (ProjectCreator.showDialog(mFrame, mClient) != null)
        showProjects();
    });
    mFrame.add(mCurrent, BorderLayout.NORTH);
    mFrame.add(create, BorderLayout.SOUTH);
    showProjects();
    mFrame.setSize(420, 360);
    mFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    mFrame.setVisible(true);
  }

  /** Shows a new picker (it counts the projects when made). */
  void showProjects() {
    if (mPicker != null)
      mFrame.remove(mPicker);
    mPicker = new ProjectPickerPanel(mModel);
    mPicker.initialize();
    mPicker.addListSelectionListener(e -> {
      RepositoryItemNode project = mPicker.getProject();
      if (e.getValueIsAdjusting() || project == null)
        return;
      mClient.setCurrentProject(project);
      mClient.setCurrentProjectDisplayName(project.getDisplayName());
      mCurrent.setText(PWSResources.format("currentProject", project.getDisplayName()
                                           + " (" + mClient.listCurrentProjectAssets().length + ")"));
    });
    mFrame.add(mPicker, BorderLayout.CENTER);
    mFrame.revalidate();
  }

  public static void main(String[] pArgs) throws Exception {
    String host = (pArgs.length > 0) ? pArgs[0] : "localhost";
    String port = (pArgs.length > 1) ? pArgs[1] : "8860";
    PWSAgent agent = (PWSAgent) Naming.lookup("rmi://" + host + ":" + port + PWSAgent.PWS_AGENT);
    PWSClient client = new PWSClientImpl(agent);
    SwingUtilities.invokeAndWait(() -> new PWSClientWindow(client));
  }
}
