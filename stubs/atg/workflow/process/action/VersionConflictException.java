// Stand-in for the host's report that a workspace cannot be checked in: its assets are out of date.
package atg.workflow.process.action;

import atg.process.ProcessException;

public class VersionConflictException extends ProcessException {
  public VersionConflictException(String pMessage) { super(pMessage); }
}
