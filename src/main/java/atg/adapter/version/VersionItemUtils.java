package atg.adapter.version;

import atg.adapter.gsa.GSAItem;

/**
 * This class is for package level access to methods inside the Version Adapter
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/adapter/version/VersionItemUtils.java#2 $$Change: 532316 $
 */
public class VersionItemUtils {

  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/adapter/version/VersionItemUtils.java#2 $$Change: 532316 $";

  /**
   * Returns the GSAItem wrapped by a RepositoryVersionItemImpl.  This is for package
   * level access only.
   */
  public static GSAItem getVersionItem (RepositoryVersionItemImpl pItem) {
    // Passes straight through to pItem.getVersionItem(), so a null pItem throws
    // NullPointerException.
    return pItem.getVersionItem();
  }
}
