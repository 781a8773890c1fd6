// Stand-in for the host's distributed deployment data: the operations that carry one source
// (a repository or a file system) to one destination. Each operation is keyed and remembers the
// development line to copy from going forward and the one to restore from when rolled back.
package atg.deployment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class DeploymentData {
  /** Operation codes. */
  public static final int ADD = 0;
  public static final int UPDATE = 1;
  public static final int DELETE = 2;

  boolean mRollback;

  /** True once converted to rollback data. */
  public boolean isRollback() { return mRollback; }

  /** The three operation maps, indexed by ADD, UPDATE and DELETE. */
  protected abstract Map[] getOperationMaps();

  /**
   * Turns the data into the data that undoes it: adds become deletes, deletes become adds, and
   * every operation takes its content from its reverse line.
   */
  public void convertToRollbackData() {
    Map[] maps = getOperationMaps();
    Map adds = copy(maps[ADD]);
    maps[ADD].clear();
    maps[ADD].putAll(swapLines(maps[DELETE]));
    maps[DELETE].clear();
    maps[DELETE].putAll(swapLines(adds));
    Map updates = swapLines(maps[UPDATE]);
    maps[UPDATE].clear();
    maps[UPDATE].putAll(updates);
    mRollback = !mRollback;
  }

  /** The number of operations held. */
  public int getMarkerCount() {
    int count = 0;
    for (Map m : getOperationMaps()) count += countOperations(m);
    return count;
  }

  /** Operations under a key of one map: String[] {forwardLine, reverseLine} values, maybe nested one level. */
  static int countOperations(Map pMap) {
    int count = 0;
    for (Object v : pMap.values()) count += (v instanceof Map) ? ((Map) v).size() : 1;
    return count;
  }

  static Map copy(Map pMap) {
    Map copy = new LinkedHashMap();
    for (Object o : pMap.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      copy.put(e.getKey(), e.getValue() instanceof Map ? new LinkedHashMap((Map) e.getValue()) : e.getValue());
    }
    return copy;
  }

  static Map swapLines(Map pMap) {
    Map swapped = new LinkedHashMap();
    for (Object o : pMap.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      Object v = e.getValue();
      if (v instanceof Map) {
        swapped.put(e.getKey(), swapLines((Map) v));
      } else {
        String[] lines = (String[]) v;
        swapped.put(e.getKey(), new String[] { lines[1], lines[0] });
      }
    }
    return swapped;
  }

  /** The codes of the operations held for one key of the given per-key maps, or null when none. */
  protected static Integer[] operationsFor(Map[] pMaps, Object pOuterKey, Object pKey) {
    List<Integer> ops = new ArrayList<>();
    for (int op = 0; op < pMaps.length; op++) {
      Object v = pOuterKey == null ? pMaps[op].get(pKey) : pMaps[op].get(pOuterKey);
      if (pOuterKey != null && v != null) v = ((Map) v).get(pKey);
      if (v != null) ops.add(op);
    }
    return ops.isEmpty() ? null : ops.toArray(new Integer[ops.size()]);
  }
}
