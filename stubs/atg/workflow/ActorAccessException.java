// Stand-in for the host's refusal of a workflow operation to a user without the task's access right.
package atg.workflow;

public class ActorAccessException extends WorkflowException {
  public ActorAccessException(String pMessage) { super(pMessage); }
}
