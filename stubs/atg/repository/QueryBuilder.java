// Stand-in for the host platform's query builder. Comparison operators are passed as the int constants below.
package atg.repository;

public interface QueryBuilder {
  int GREATER_THAN = 0;
  int GREATER_THAN_OR_EQUALS = 1;
  int LESS_THAN = 2;
  int LESS_THAN_OR_EQUALS = 3;
  int EQUALS = 4;
  int NOT_EQUALS = 5;

  int CONTAINS = 0;
  int STARTS_WITH = 1;
  int ENDS_WITH = 2;

  Query createUnconstrainedQuery() throws RepositoryException;
  Query createAndQuery(Query[] pQueries) throws RepositoryException;
  Query createOrQuery(Query[] pQueries) throws RepositoryException;
  Query createNotQuery(Query pQuery) throws RepositoryException;
  Query createComparisonQuery(QueryExpression pLeft, QueryExpression pRight, int pOperator) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperator, boolean pIgnoreCase) throws RepositoryException;
  Query createPatternMatchQuery(QueryExpression pProperty, QueryExpression pPattern, int pOperator) throws RepositoryException;
  /** The multi-valued property includes the value. */
  Query createIncludesQuery(QueryExpression pCollection, QueryExpression pValue) throws RepositoryException;
  /** The multi-valued property includes any of the values of a collection constant. */
  Query createIncludesAnyQuery(QueryExpression pCollection, QueryExpression pValues) throws RepositoryException;
  /** The multi-valued item property includes an item matching the query. */
  Query createIncludesItemQuery(QueryExpression pCollection, Query pQuery) throws RepositoryException;
  Query createIsNullQuery(QueryExpression pProperty) throws RepositoryException;
  Query createIdMatchingQuery(String[] pIds) throws RepositoryException;
  QueryExpression createPropertyQueryExpression(String pPropertyName) throws RepositoryException;
  QueryExpression createPropertyQueryExpression(QueryExpression pItem, String pPropertyName) throws RepositoryException;
  QueryExpression createConstantQueryExpression(Object pValue) throws RepositoryException;
}
