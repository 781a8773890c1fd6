// Stand-in for the host's report that no workflow definition has the given process and segment name.
package atg.workflow;

public class MissingWorkflowDescriptionException extends WorkflowException {
  public MissingWorkflowDescriptionException(String pMessage) { super(pMessage); }
}
