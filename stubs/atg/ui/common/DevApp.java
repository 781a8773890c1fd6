// Stand-in for the host platform's desktop application: the running client, holding the project model whose
// tools (e.g. "pwsClient") the panels and editors use; the last one made is the global app.
package atg.ui.common;

import atg.ui.common.model.ProjectModel;

public class DevApp {
  static DevApp sGlobalApp;
  final ProjectModel mProjectModel;

  public DevApp(ProjectModel pProjectModel) {
    mProjectModel = pProjectModel;
    sGlobalApp = this;
  }

  public static DevApp getGlobalApp() { return sGlobalApp; }
  public ProjectModel getProjectModel() { return mProjectModel; }
}
