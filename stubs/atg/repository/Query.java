// Stand-in for the host platform's repository query: a condition an item matches or not.
package atg.repository;

public interface Query {
  boolean matches(RepositoryItem pItem) throws RepositoryException;
  String getQueryRepresentation();
}
