// Stand-in for the host platform's interface of a plain-bean data model object (no repository item).
package atg.repository.tojava.runtime;

public interface RJBeanObject {
  boolean _isMutable();
  void prepareInstanceForWrite();
  void writeInstance();
}
