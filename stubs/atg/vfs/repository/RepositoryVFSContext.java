// Stand-in for the host's repository file system context: the item type this thread's next new
// file or folder gets.
package atg.vfs.repository;

public class RepositoryVFSContext {
  static final ThreadLocal<String> sItemType = new ThreadLocal<>();

  public static void setItemTypeContext(String pItemType) { sItemType.set(pItemType); }
  public static String getItemTypeContext() { return sItemType.get(); }
  public static void clearItemTypeContext() { sItemType.remove(); }
}
