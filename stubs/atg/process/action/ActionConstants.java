// Stand-in for the host's action constants: the error responses that say what the workflow engine
// does when an action fails.
package atg.process.action;

public interface ActionConstants {
  /** Roll back the work of the step, leave the workflow where it was and report the failure. */
  int ERROR_RESPONSE_DEFAULT = 0;
  /** The subject is gone: drop the workflow instance, keep the work done and report the failure. */
  int ERROR_RESPONSE_DELETE = 4;
}
