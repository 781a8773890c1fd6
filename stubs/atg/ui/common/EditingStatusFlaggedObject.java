// Stand-in for the host platform's editing flags of a client object: checked out into the current project, added there.
package atg.ui.common;

public interface EditingStatusFlaggedObject {
  boolean isCheckedOut();
  void setCheckedOut(boolean pCheckedOut);
  boolean isAdded();
  void setAdded(boolean pAdded);
}
