// Stand-in for the host platform's repository adapter helpers: the items that refer to an item.
package atg.adapter.util;

import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;

import java.util.ArrayList;
import java.util.List;

public class RepositoryUtils {
  /** The items of the item's repository that refer to it, each once. */
  public static List getItemsWithReference(RepositoryItem pItem) throws RepositoryException {
    List items = new ArrayList();
    for (Object[] reference : atg.repository.RepositoryUtils.findReferences(pItem)) {
      if (!items.contains(reference[0])) items.add(reference[0]);
    }
    return items;
  }
}
