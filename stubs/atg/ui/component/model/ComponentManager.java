// Stand-in for the host platform's component manager: the settings the container runs each component with,
// read (merged in order) from its configuration roots, and the components a settings folder holds.
package atg.ui.component.model;

import atg.nucleus.GenericService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.TreeSet;

public class ComponentManager extends GenericService {
  File[] mConfigurationRoots = { new File("src/main/config") };

  public File[] getConfigurationRoots() { return mConfigurationRoots; }
  public void setConfigurationRoots(File[] pRoots) { mConfigurationRoots = pRoots; }

  /** The settings of the component at that path ("/a/B"), or null when no root has them. */
  public Properties getConfigurationState(String pComponentPath) {
    Properties state = null;
    for (File root : mConfigurationRoots) {
      File file = new File(root, strip(pComponentPath) + ".properties");
      if (!file.isFile()) continue;
      if (state == null) state = new Properties();
      try (InputStream in = new FileInputStream(file)) {
        state.load(in);
      } catch (IOException e) {
        if (isLoggingError()) logError("Cannot read " + file, e);
      }
    }
    return state;
  }

  /** The names in a settings folder ("/a"): subfolders end with "/", components have no suffix. */
  public String[] listComponents(String pFolder) {
    TreeSet<String> names = new TreeSet<>();
    for (File root : mConfigurationRoots) {
      File[] files = new File(root, strip(pFolder)).listFiles();
      for (int i = 0; files != null && i < files.length; i++) {
        String name = files[i].getName();
        if (files[i].isDirectory()) names.add(name + "/");
        else if (name.endsWith(".properties")) names.add(name.substring(0, name.length() - ".properties".length()));
      }
    }
    return names.toArray(new String[0]);
  }

  static String strip(String pPath) {
    String path = pPath == null ? "" : pPath;
    while (path.startsWith("/")) path = path.substring(1);
    return path;
  }
}
