// Stand-in for the host's performance monitor: times named operations per thread and keeps totals.
package atg.service.perfmonitor;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Map;
import java.util.TreeMap;

public class PerformanceMonitor {
  static volatile boolean sEnabled = true;

  /** Totals by "name: parameter": { count, total milliseconds }. */
  static final Map<String, long[]> sTotals = new TreeMap<>();

  static final ThreadLocal<Deque<Object[]>> sRunning = ThreadLocal.withInitial(ArrayDeque::new);

  public static boolean isEnabled() { return sEnabled; }

  public static void setEnabled(boolean pEnabled) { sEnabled = pEnabled; }

  /** Starts timing an operation on this thread; operations nest. */
  public static void startOperation(String pName, String pParameter) {
    if (sEnabled) sRunning.get().push(new Object[] { pName + ": " + pParameter, System.nanoTime() });
  }

  /** Ends the operation started last on this thread and adds its time to the totals. */
  public static void endOperation() {
    Object[] op = sRunning.get().poll();
    if (op != null) record((String) op[0], (Long) op[1]);
  }

  /** Ends the most recent operation of this name and parameter on this thread. */
  public static void endOperation(String pName, String pParameter) {
    Object[] op = remove(pName + ": " + pParameter);
    if (op != null) record((String) op[0], (Long) op[1]);
  }

  /** Drops the most recent operation of this name and parameter without counting it. */
  public static void cancelOperation(String pName, String pParameter) {
    remove(pName + ": " + pParameter);
  }

  static Object[] remove(String pKey) {
    for (java.util.Iterator<Object[]> i = sRunning.get().iterator(); i.hasNext();) {
      Object[] op = i.next();
      if (op[0].equals(pKey)) {
        i.remove();
        return op;
      }
    }
    return null;
  }

  static void record(String pKey, long pStart) {
    synchronized (sTotals) {
      long[] total = sTotals.computeIfAbsent(pKey, k -> new long[2]);
      total[0]++;
      total[1] += (System.nanoTime() - pStart) / 1000000L;
    }
  }

  /** A copy of the totals: operation -> { count, total milliseconds }. */
  public static Map<String, long[]> getTotals() {
    synchronized (sTotals) {
      Map<String, long[]> copy = new TreeMap<>();
      for (Map.Entry<String, long[]> e : sTotals.entrySet()) copy.put(e.getKey(), e.getValue().clone());
      return copy;
    }
  }
}
