// Stand-in for the host's process wait state: a workflow element that waits for messages; each
// branch has a condition and, like a task outcome, the actions to run and the element that follows.
package atg.process;

import atg.workflow.OutcomeDescriptor;

import java.util.ArrayList;
import java.util.List;

public class ProcessWaitState {
  final String mElementId;
  final List<OutcomeDescriptor> mBranches = new ArrayList<>();

  public ProcessWaitState(String pElementId) { mElementId = pElementId; }

  public String getElementId() { return mElementId; }

  /** The branches, in definition order; the first whose condition passes is taken. */
  public List<OutcomeDescriptor> getBranches() { return mBranches; }

  public String toString() { return "wait " + mElementId; }
}
