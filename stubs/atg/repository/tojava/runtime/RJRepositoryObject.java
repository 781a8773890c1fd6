// Stand-in for the host platform's interface of a repository-backed data model object.
package atg.repository.tojava.runtime;

public interface RJRepositoryObject {
  boolean isNewlyCreated();
  boolean _isMutable();
  void prepareInstanceForWrite();
  void writeInstance();
  /** A property of the backing item, by name. */
  Object getPropertyValue(String pName);
  /** Sets a property of the backing mutable item (after prepareInstanceForWrite). */
  void setPropertyValue(String pName, Object pValue);
}
