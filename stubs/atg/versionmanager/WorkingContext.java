// Stand-in for the host's working context: the development line (workspace, snapshot or branch)
// this thread reads and edits versioned assets in, as a stack. Empty means the main branch.
package atg.versionmanager;

import java.util.ArrayDeque;
import java.util.Deque;

public class WorkingContext {
  static final ThreadLocal<Deque<DevelopmentLine>> sLines = ThreadLocal.withInitial(ArrayDeque::new);

  /** The line on top of this thread's stack, or null. */
  public static DevelopmentLine getCurrentDevelopmentLine() { return sLines.get().peek(); }

  public static void pushDevelopmentLine(DevelopmentLine pLine) {
    if (pLine == null) throw new IllegalArgumentException("null development line");
    sLines.get().push(pLine);
  }

  /** Removes and returns the top line; null when the stack is empty. */
  public static DevelopmentLine popDevelopmentLine() { return sLines.get().poll(); }

  /** The current line when it is a workspace, else null. */
  public static Workspace getCurrentWorkspace() {
    DevelopmentLine line = getCurrentDevelopmentLine();
    return line instanceof Workspace ? (Workspace) line : null;
  }
}
