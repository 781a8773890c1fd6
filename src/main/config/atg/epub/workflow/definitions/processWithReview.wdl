# A process whose review runs as a child workflow on the same process; the parent waits for the
# child's status message (0: approved, 1: rejected).
workflow processWithReview Process with a review workflow
start
  action createProjectForProcess
  action createProcessData processDataType=processData
  next author

task author Author
  outcome review Send to review
    action startChildWorkflow processName=review
    next reviewing
  outcome delete Abandon the project and delete the process
    action abandonProject
    action deleteProcess
    next end

wait reviewing
  on approved WorkflowStatusCondition 0
    action completeProject
    action completeProcess
    next end
  on rejected WorkflowStatusCondition 1
    next author

workflow review Review
description The review of a process, started by its parent workflow.
start
  next review

task review Review
  outcome approve Approve
    action checkInProject
    action sendWorkflowCompleteMessage status=0
    next end
  outcome reject Reject
    action sendWorkflowCompleteMessage status=1
    next end
