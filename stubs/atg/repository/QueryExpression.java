// Stand-in for the host platform's query expression: a property of the item or a constant.
package atg.repository;

public interface QueryExpression {
  Object getValue(RepositoryItem pItem) throws RepositoryException;
  String getQueryRepresentation();
}
