// Stand-in for the host platform's desktop project model: the client tools (connections to server agents) by name.
package atg.ui.common.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProjectModel {
  final Map<String, Object> mTools = new LinkedHashMap<>();

  public synchronized Object getTool(String pName) { return mTools.get(pName); }
  public synchronized void setTool(String pName, Object pTool) { mTools.put(pName, pTool); }
  public synchronized String[] getToolNames() { return mTools.keySet().toArray(new String[0]); }
}
