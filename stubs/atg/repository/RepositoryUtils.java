// Stand-in for the host platform's repository helpers: finds and removes the references other items hold to an item.
package atg.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RepositoryUtils {
  /**
   * Clears every property of every item of the item's repository that refers to the item: single
   * references become null, the item is taken out of collections and maps.
   */
  /**
   * The references other items of the item's repository hold to it: each entry is the referring
   * item and the name of the referring property.
   */
  public static List<Object[]> findReferences(RepositoryItem pItem) throws RepositoryException {
    List<Object[]> references = new ArrayList<>();
    if (pItem == null || pItem.getRepository() == null) return references;
    Repository repository = pItem.getRepository();
    String target = pItem.getItemDescriptor().getItemDescriptorName();
    for (String name : repository.getItemDescriptorNames()) {
      RepositoryItemDescriptor desc = repository.getItemDescriptor(name);
      for (RepositoryPropertyDescriptor pd : desc.getPropertyDescriptors()) {
        RepositoryItemDescriptor ref = pd.getPropertyItemDescriptor() != null ? pd.getPropertyItemDescriptor()
                                                                              : pd.getComponentItemDescriptor();
        if (ref == null || !target.equals(ref.getItemDescriptorName()) || ref.getRepository() != repository
            || pd.isDerived() || !pd.isWritable()) continue;
        RepositoryView view = repository.getView(name);
        QueryBuilder qb = view.getQueryBuilder();
        Query q = pd.getPropertyItemDescriptor() != null
          ? qb.createComparisonQuery(qb.createPropertyQueryExpression(pd.getName()),
                                     qb.createConstantQueryExpression(pItem.getRepositoryId()), QueryBuilder.EQUALS)
          : qb.createIncludesQuery(qb.createPropertyQueryExpression(pd.getName()),
                                   qb.createConstantQueryExpression(pItem.getRepositoryId()));
        RepositoryItem[] items = view.executeQuery(q);
        for (int i = 0; items != null && i < items.length; i++) references.add(new Object[] { items[i], pd.getName() });
      }
    }
    return references;
  }

  /**
   * Clears every property of every item of the item's repository that refers to the item: single
   * references become null, the item is taken out of collections and maps.
   */
  public static void removeReferencesToItem(RepositoryItem pItem) throws RepositoryException {
    if (pItem == null || !(pItem.getRepository() instanceof MutableRepository)) return;
    MutableRepository repository = (MutableRepository) pItem.getRepository();
    for (Object[] reference : findReferences(pItem)) {
      RepositoryItem referring = (RepositoryItem) reference[0];
      String property = (String) reference[1];
      MutableRepositoryItem item = repository.getItemForUpdate(referring.getRepositoryId(),
                                                               referring.getItemDescriptor().getItemDescriptorName());
      Object value = item.getPropertyValue(property);
      if (value instanceof RepositoryItem) {
        item.setPropertyValue(property, null);
      } else if (value instanceof Collection) {
        ((Collection) value).removeIf(v -> v instanceof RepositoryItem
                                           && pItem.getRepositoryId().equals(((RepositoryItem) v).getRepositoryId()));
        item.setPropertyValue(property, value);
      } else if (value instanceof Map) {
        for (Iterator it = ((Map) value).values().iterator(); it.hasNext(); ) {
          Object v = it.next();
          if (v instanceof RepositoryItem && pItem.getRepositoryId().equals(((RepositoryItem) v).getRepositoryId()))
            it.remove();
        }
        item.setPropertyValue(property, value);
      }
      repository.updateItem(item);
    }
  }
}
