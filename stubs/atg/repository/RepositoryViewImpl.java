// Stand-in for the host platform's repository view: filters the candidate items of one type with the
// query, then sorts and cuts the range.
package atg.repository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class RepositoryViewImpl implements RepositoryView {
  protected final String mViewName;
  protected QueryBuilder mQueryBuilder;

  protected RepositoryViewImpl(String pViewName) { mViewName = pViewName; }

  /** The items of this view's type that the query is checked against. */
  protected abstract List<RepositoryItem> getCandidates(Query pQuery) throws RepositoryException;

  public String getViewName() { return mViewName; }

  public QueryBuilder getQueryBuilder() {
    if (mQueryBuilder == null) mQueryBuilder = new QueryBuilderImpl(this);
    return mQueryBuilder;
  }

  public RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException {
    return executeQuery(pQuery, 0, -1, null);
  }

  public RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSort)
      throws RepositoryException {
    if (pSort != null) {
      RepositoryItemDescriptor desc = getItemDescriptor();
      for (SortDirective d : pSort.getDirectives()) {
        String first = d.getPropertyName().split("\\.")[0];
        if (desc != null && !"id".equals(first) && !desc.hasProperty(first))
          throw new RepositoryException("Cannot sort by " + d.getPropertyName() + ": no such property in " + mViewName);
      }
    }
    List<RepositoryItem> found = select(pQuery);
    if (pSort != null && pSort.getDirectiveCount() > 0) found.sort(comparator(pSort));
    int start = Math.max(0, pStartIndex);
    int end = pEndIndex < 0 ? found.size() : Math.min(found.size(), pEndIndex);
    if (start >= end) return null;
    return found.subList(start, end).toArray(new RepositoryItem[0]);
  }

  public int executeCountQuery(Query pQuery) throws RepositoryException { return select(pQuery).size(); }

  protected List<RepositoryItem> select(Query pQuery) throws RepositoryException {
    List<RepositoryItem> found = new ArrayList<>();
    for (RepositoryItem item : getCandidates(pQuery)) if (pQuery == null || pQuery.matches(item)) found.add(item);
    return found;
  }

  /** Orders items by the directives' properties; nulls first. */
  public static Comparator<RepositoryItem> comparator(final SortDirectives pSort) {
    return (a, b) -> {
      for (SortDirective d : pSort.getDirectives()) {
        Object va = QueryBuilderImpl.propertyPath(a, d.getPropertyName());
        Object vb = QueryBuilderImpl.propertyPath(b, d.getPropertyName());
        if (!d.isCaseSensitive()) {
          if (va instanceof String) va = ((String) va).toLowerCase();
          if (vb instanceof String) vb = ((String) vb).toLowerCase();
        }
        Integer c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : QueryBuilderImpl.compare(va, vb);
        if (c != null && c != 0) return d.getDirection() == SortDirective.DIR_DESCENDING ? -c : c;
      }
      return 0;
    };
  }

  public String toString() { return getClass().getSimpleName() + "[" + mViewName + "]"; }
}
