// Stand-in for the host platform's repository view: runs queries over the items of one type. A query
// matching nothing gives null.
package atg.repository;

public interface RepositoryView {
  String getViewName();
  RepositoryItemDescriptor getItemDescriptor() throws RepositoryException;
  QueryBuilder getQueryBuilder();
  RepositoryItem[] executeQuery(Query pQuery) throws RepositoryException;
  /** Items pStartIndex (inclusive) to pEndIndex (exclusive; -1 for all), sorted. */
  RepositoryItem[] executeQuery(Query pQuery, int pStartIndex, int pEndIndex, SortDirectives pSort) throws RepositoryException;
  int executeCountQuery(Query pQuery) throws RepositoryException;
}
