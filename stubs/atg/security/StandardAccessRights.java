// Stand-in for the host's standard access rights.
package atg.security;

public class StandardAccessRights {
  public static final AccessRight READ = new AccessRight("read", "Read");
  public static final AccessRight WRITE = new AccessRight("write", "Write");
  public static final AccessRight LIST = new AccessRight("list", "List");
  public static final AccessRight DESTROY = new AccessRight("destroy", "Destroy");
  public static final AccessRight EXECUTE = new AccessRight("execute", "Execute");

  static final AccessRight[] ALL = { READ, WRITE, LIST, DESTROY, EXECUTE };

  /** The standard right of that name, or null. */
  public static AccessRight getAccessRight(String pName) {
    for (AccessRight right : ALL) if (right.getName().equalsIgnoreCase(pName)) return right;
    return null;
  }
}
