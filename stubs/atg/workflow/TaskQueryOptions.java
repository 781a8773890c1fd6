// Stand-in for the host's task query options: limits a task query to one workflow (process and
// segment name; a null name matches any).
package atg.workflow;

public class TaskQueryOptions {
  final String mProcessName;
  final String mSegmentName;

  public TaskQueryOptions(String pProcessName, String pSegmentName) {
    mProcessName = pProcessName;
    mSegmentName = pSegmentName;
  }

  public String getProcessName() { return mProcessName; }
  public String getSegmentName() { return mSegmentName; }

  /** Whether a workflow matches these options. */
  public boolean matches(WorkflowDescriptor pWorkflow) {
    return (mProcessName == null || mProcessName.equals(pWorkflow.getProcessName()))
        && (mSegmentName == null || mSegmentName.equals(pWorkflow.getSegmentName()));
  }
}
