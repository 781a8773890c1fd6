// Stand-in for the host platform's desktop helpers: shows the wait cursor on a component while a (nestable)
// busy operation runs.
package atg.ui.common;

import java.awt.Component;
import java.awt.Cursor;
import java.util.Map;
import java.util.WeakHashMap;

public class UIUtilities {
  static final Map<Component, Integer> sBusy = new WeakHashMap<>();

  public static synchronized void startBusyOperation(Component pComponent) {
    int depth = sBusy.getOrDefault(pComponent, 0);
    sBusy.put(pComponent, depth + 1);
    if (depth == 0) pComponent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
  }

  public static synchronized void endBusyOperation(Component pComponent) {
    int depth = sBusy.getOrDefault(pComponent, 0) - 1;
    if (depth > 0) { sBusy.put(pComponent, depth); return; }
    sBusy.remove(pComponent);
    pComponent.setCursor(Cursor.getDefaultCursor());
  }

  public static synchronized boolean isBusy(Component pComponent) { return sBusy.containsKey(pComponent); }
}
