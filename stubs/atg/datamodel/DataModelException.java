// Stand-in for the host platform's data model checked exception.
package atg.datamodel;

import atg.core.exception.ContainerException;

public class DataModelException extends ContainerException {
  public DataModelException(String pMessage) { super(pMessage); }
  public DataModelException(Throwable pCause) { super(pCause); }
  public DataModelException(String pMessage, Throwable pCause) { super(pMessage, pCause); }
}
