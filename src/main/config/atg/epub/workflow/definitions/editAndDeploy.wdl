# The project workflow: author, review, approve and deploy to Production, verify, then check in
# and complete (or revert the assets on Production and reopen the project).
# Format: see atg.workflow.WorkflowDescriptor. Targets are named as the topology names them.
workflow editAndDeploy Edit and deploy
description A project is authored, reviewed, approved and deployed to the Production target, verified, checked in and completed.
start
  action createProjectForProcess
  next author

task author Author
  description Edit the assets of the project.
  outcome review Ready for review
    action assetsUpToDate
    next review
  outcome abandon Abandon the project
    action releaseAssetLocks
    action abandonProject
    next abandoning
  outcome delete Delete the project
    action deleteProject
    next end

task review Review
  description Review the project and approve its deployment.
  outcome deploy Approve and deploy to Production
    action approveAndDeployProject target=Production
    next deploying
  outcome approve Approve, deploy later
    action approveProject target=Production
    next deploying
  outcome reject Reject
    next author

wait deploying
  on deployed DeploymentCompletedCondition 1 Production
    action validateProjectDeployment target=Production
    next verify
  on failed DeploymentStatusCondition 0
    next review

task verify Verify the deployment
  outcome accept Accept
    action checkInProject
    action completeProject
    action completeProcess
    next end
  outcome revert Revert the assets on Production
    action revertAssetsOnTarget target=Production
    next reverting

wait reverting
  on reverted DeploymentTargetCondition Production
    action reopenProject
    next author

wait abandoning
  on abandoned ProjectStatusCondition 0
    action completeProcess
    next end
