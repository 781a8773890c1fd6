// Stand-in for the host's task access rights: EXECUTE fires a task's outcomes, WRITE changes its
// owner and settings, READ sees it.
package atg.workflow;

import atg.security.AccessRight;
import atg.security.StandardAccessRights;

public final class TaskAccessRights {
  public static final AccessRight READ = StandardAccessRights.READ;
  public static final AccessRight WRITE = StandardAccessRights.WRITE;
  public static final AccessRight EXECUTE = StandardAccessRights.EXECUTE;

  private TaskAccessRights() {}
}
