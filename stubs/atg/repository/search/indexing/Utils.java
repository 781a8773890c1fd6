// Stand-in for the search indexing helpers: item type comparison.
package atg.repository.search.indexing;

import atg.repository.RepositoryItemDescriptor;

public class Utils {
  /**
   * True when pType is pBaseType or a type of the same name in the same repository. The stand-in
   * repositories have no item type inheritance, so a type is only a subtype of itself.
   */
  public static boolean isSubTypeOfItemDesc(RepositoryItemDescriptor pType, RepositoryItemDescriptor pBaseType) {
    if (pType == null || pBaseType == null) return false;
    if (pType == pBaseType || pType.equals(pBaseType)) return true;
    return pType.getRepository() == pBaseType.getRepository()
        && pType.getItemDescriptorName() != null
        && pType.getItemDescriptorName().equals(pBaseType.getItemDescriptorName());
  }
}
