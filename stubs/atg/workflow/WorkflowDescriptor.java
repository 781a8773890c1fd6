// Stand-in for the host's workflow descriptor: one workflow definition (process and segment name,
// the start, the tasks with their outcomes, the waits with their branches), read from a plain
// text file. The format, one statement a line ("#" starts a comment, indentation is free):
//
//   workflow <process name> [display name]   begins a definition (segment "main")
//   segment <segment name>
//   description <text>                      of the workflow, task or outcome just named
//   start                                    the step run when the workflow starts
//   task <element id> [display name]         a task, with:
//     acl <persona:right,right;...>           who may execute / write / read it ("!" denies)
//     priority <n>     assignable <true|false>
//     outcome <element id> [display name]    a way out of the task: a step
//   wait <element id>                        waits for a message, with branches:
//     on <element id> <condition> [operand ...]   a step taken when the condition passes
//   action <action> [name=value ...]         an action of the current step, run in order
//   next <element id of a task or wait> | end   where the current step goes
//
// <action> and <condition> are names the WorkflowManager maps to classes, or class names.
package atg.workflow;

import atg.process.ProcessWaitState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkflowDescriptor {
  final String mProcessName;
  final String mDisplayName;
  String mSegmentName = "main";
  String mDescription;
  OutcomeDescriptor mStart;
  final Map<String, TaskDescriptor> mTasks = new LinkedHashMap<>();
  final Map<String, ProcessWaitState> mWaits = new LinkedHashMap<>();

  WorkflowDescriptor(String pProcessName, String pDisplayName) {
    mProcessName = pProcessName;
    mDisplayName = pDisplayName;
  }

  public String getProcessName() { return mProcessName; }
  public String getSegmentName() { return mSegmentName; }
  public String getDisplayName() { return mDisplayName; }
  public String getDescription() { return mDescription; }
  /** The step run when the workflow starts. */
  public OutcomeDescriptor getStart() { return mStart; }
  public List<TaskDescriptor> getTasks() { return new ArrayList<>(mTasks.values()); }
  public TaskDescriptor getTask(String pElementId) { return mTasks.get(pElementId); }
  public List<ProcessWaitState> getWaitStates() { return new ArrayList<>(mWaits.values()); }
  public ProcessWaitState getWaitState(String pElementId) { return mWaits.get(pElementId); }

  public String toString() { return mProcessName + "/" + mSegmentName; }

  /** Reads the definitions of a file; a mistake is reported with its line. */
  public static List<WorkflowDescriptor> read(File pFile) throws IOException, WorkflowException {
    List<WorkflowDescriptor> workflows = new ArrayList<>();
    WorkflowDescriptor workflow = null;
    TaskDescriptor task = null;
    ProcessWaitState wait = null;
    OutcomeDescriptor step = null;
    Object described = null;
    int number = 0;
    try (BufferedReader in = new BufferedReader(new FileReader(pFile))) {
      for (String line; (line = in.readLine()) != null; ) {
        number++;
        int hash = line.indexOf('#');
        String[] words = (hash < 0 ? line : line.substring(0, hash)).trim().split("\\s+", 3);
        if (words[0].isEmpty()) continue;
        String keyword = words[0];
        String arg = words.length > 1 ? words[1] : null;
        String rest = words.length > 2 ? words[2] : null;
        String where = pFile + ":" + number + ": ";
        if (!keyword.equals("workflow") && workflow == null) throw new WorkflowException(where + "no workflow line before " + keyword);
        if (arg == null && !keyword.equals("start")) throw new WorkflowException(where + keyword + " needs a value");
        switch (keyword) {
          case "workflow":
            workflows.add(workflow = new WorkflowDescriptor(arg, rest == null ? arg : rest));
            described = workflow;
            task = null; wait = null; step = null;
            break;
          case "segment":
            workflow.mSegmentName = arg;
            break;
          case "description":
            String text = rest == null ? arg : arg + " " + rest;
            if (described instanceof WorkflowDescriptor) ((WorkflowDescriptor) described).mDescription = text;
            else if (described instanceof TaskDescriptor) ((TaskDescriptor) described).mDescription = text;
            else if (described instanceof OutcomeDescriptor) ((OutcomeDescriptor) described).mDescription = text;
            break;
          case "start":
            step = workflow.mStart = new OutcomeDescriptor("start", "start", null);
            task = null; wait = null;
            break;
          case "task":
            if (workflow.mTasks.containsKey(arg) || workflow.mWaits.containsKey(arg)) throw new WorkflowException(where + "element " + arg + " defined twice");
            task = new TaskDescriptor(workflow, arg, rest == null ? arg : rest, workflow.mTasks.size());
            workflow.mTasks.put(arg, task);
            described = task;
            wait = null; step = null;
            break;
          case "acl":
          case "priority":
          case "assignable":
            if (task == null) throw new WorkflowException(where + keyword + " outside a task");
            String value = rest == null ? arg : arg + " " + rest;
            if (keyword.equals("acl")) task.mAcl = value;
            else if (keyword.equals("priority")) task.mPriority = Integer.parseInt(value);
            else task.mAssignable = Boolean.parseBoolean(value);
            break;
          case "outcome":
            if (task == null) throw new WorkflowException(where + "outcome outside a task");
            if (task.getOutcomeByElementId(arg) != null) throw new WorkflowException(where + "outcome " + arg + " defined twice");
            step = new OutcomeDescriptor(arg, rest == null ? arg : rest, task);
            task.mOutcomes.add(step);
            described = step;
            break;
          case "wait":
            if (workflow.mTasks.containsKey(arg) || workflow.mWaits.containsKey(arg)) throw new WorkflowException(where + "element " + arg + " defined twice");
            wait = new ProcessWaitState(arg);
            workflow.mWaits.put(arg, wait);
            task = null; step = null;
            break;
          case "on":
            if (wait == null || rest == null) throw new WorkflowException(where + "on needs a wait and a condition");
            step = new OutcomeDescriptor(arg, arg, null);
            String[] condition = rest.split("\\s+");
            step.mConditionType = condition[0];
            step.mOperands = Arrays.copyOfRange(condition, 1, condition.length);
            wait.getBranches().add(step);
            described = step;
            break;
          case "action":
            if (step == null) throw new WorkflowException(where + "action outside a start, outcome or branch");
            OutcomeDescriptor.ActionCall call = new OutcomeDescriptor.ActionCall(arg);
            if (rest != null) {
              for (String parameter : rest.split("\\s+")) {
                int eq = parameter.indexOf('=');
                if (eq <= 0) throw new WorkflowException(where + "parameter " + parameter + " is not name=value");
                call.mParameters.put(parameter.substring(0, eq), parameter.substring(eq + 1));
              }
            }
            step.mActions.add(call);
            break;
          case "next":
            if (step == null) throw new WorkflowException(where + "next outside a start, outcome or branch");
            step.mNext = arg;
            break;
          default:
            throw new WorkflowException(where + "unknown statement " + keyword);
        }
      }
    }
    for (WorkflowDescriptor read : workflows) read.check(pFile);
    return workflows;
  }

  /** Every step has a next element, and each names a task, a wait or the end. */
  void check(File pFile) throws WorkflowException {
    List<OutcomeDescriptor> steps = new ArrayList<>();
    if (mStart == null) throw new WorkflowException(pFile + ": workflow " + this + " has no start");
    steps.add(mStart);
    for (TaskDescriptor task : mTasks.values()) steps.addAll(task.getOutcomes());
    for (ProcessWaitState wait : mWaits.values()) steps.addAll(wait.getBranches());
    for (OutcomeDescriptor step : steps) {
      String next = step.getNextElementId();
      if (next == null || !(next.equals(OutcomeDescriptor.END) || mTasks.containsKey(next) || mWaits.containsKey(next))) {
        throw new WorkflowException(pFile + ": workflow " + this + ", " + step.getOutcomeElementId() + ": unknown next element " + next);
      }
    }
  }
}
