// Stand-in for the host's outcome descriptor: one way out of a task (or of the workflow's start,
// or one branch of a wait, which adds the condition to wait for): the actions to run, in order,
// and the element that follows.
package atg.workflow;

import atg.process.action.ActionImpl;
import atg.process.filter.Filter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OutcomeDescriptor {
  /** The element id of the end of the workflow, as a next element. */
  public static final String END = "end";

  final String mElementId;
  final String mDisplayName;
  final TaskDescriptor mTask;
  String mDescription;
  final List<ActionCall> mActions = new ArrayList<>();
  String mNext;
  String mConditionType;
  String[] mOperands;
  Filter mFilter;

  /** One action of an outcome: its type (name or class), its parameters and, once made, the action. */
  static class ActionCall {
    final String mType;
    final Map<String, Object> mParameters = new LinkedHashMap<>();
    ActionImpl mAction;

    ActionCall(String pType) { mType = pType; }

    public String toString() { return mType + mParameters; }
  }

  OutcomeDescriptor(String pElementId, String pDisplayName, TaskDescriptor pTask) {
    mElementId = pElementId;
    mDisplayName = pDisplayName;
    mTask = pTask;
  }

  public String getOutcomeElementId() { return mElementId; }
  /** The name of the outcome: its element id. */
  public String getName() { return mElementId; }
  public String getDisplayName() { return mDisplayName; }
  public String getDescription() { return mDescription; }
  /** The task this outcome leaves, or null for the start or a wait branch. */
  public TaskDescriptor getTask() { return mTask; }
  /** The element id of the task or wait that follows, or END. */
  public String getNextElementId() { return mNext; }
  /** The condition type of a wait branch, or null. */
  public String getConditionType() { return mConditionType; }

  public String toString() { return "outcome " + mElementId + " -> " + mNext; }
}
