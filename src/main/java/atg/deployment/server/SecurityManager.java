package atg.deployment.server;

/**
 * The identity the deployment server works under. Work the server does on its own account (a
 * deployment thread, the queue, topology changes) runs as the publishing super admin: the
 * current thread becomes the super admin with becomeTheSuperDood and drops it with
 * becomeNOTTheSuperDood, always in pairs, which may nest.
 */
public class SecurityManager
{
  /** The name of the publishing super admin. */
  static volatile String sPublishingSuperAdmin = "publishingSuperAdmin";

  /** How deep the current thread is in becomeTheSuperDood calls. */
  static final ThreadLocal sDepth = new ThreadLocal() {
    protected Object initialValue() {
      return new int[1];
    }
  };

  /** The name of the user the server performs its own work as. */
  public static String getPublishingSuperAdmin() {
    return sPublishingSuperAdmin;
  }

  /** Sets the name of the user the server performs its own work as. */
  public static void setPublishingSuperAdmin(String pName) {
    if (pName != null) {
      sPublishingSuperAdmin = pName;
    }
  }

  /** Makes the current thread work as the publishing super admin. */
  public static void becomeTheSuperDood() {
    ((int[]) sDepth.get())[0]++;
  }

  /** Ends the matching becomeTheSuperDood of the current thread. */
  public static void becomeNOTTheSuperDood() {
    int[] depth = (int[]) sDepth.get();
    if (depth[0] > 0) {
      depth[0]--;
    }
  }

  /** True while the current thread works as the publishing super admin. */
  public static boolean isTheSuperDood() {
    return ((int[]) sDepth.get())[0] > 0;
  }
}
