# A process of successive projects, each approved and deployed to every target, then checked in;
# the next project starts from the assets of the last one.
workflow deployAllTargets Edit and deploy to every target
description Each project of the process is approved, deployed to every target and checked in; the next project starts from the assets of the last one.
start
  action createProjectForProcess
  next author

task author Author
  outcome review Ready for approval
    action assetsUpToDate
    next approve
  outcome discard Discard the project
    action revertProject
    next end

task approve Approve
  outcome deploy Approve and deploy to every target
    action approveAndDeployProjectForAllTargets
    next deploying
  outcome approve Approve for every target, deploy later
    action approveProjectForAllTargets
    next deploying
  outcome reopen Back to the author
    action reopenProject
    next author

wait deploying
  on deployed DeploymentStatusCondition 1
    next deployed
  on failed DeploymentStatusCondition 0
    next approve

task deployed Deployed
  outcome nextProject Check in and start the next project
    action checkInProject
    action completeProject
    action createProjectForProcess
    action cloneProject
    next author
  outcome finish Check in and finish the process
    action checkInProject
    action completeProject
    action completeProcess
    next end
  outcome revertAll Revert the assets on every target
    action revertAssetsOnAllTargets
    next approve
  outcome revertAllNow Revert the assets on every target now
    action revertAssetsOnAllTargetsNow
    next approve
  outcome revertNow Revert the assets on Production now
    action revertAssetsOnTargetNow target=Production
    next approve
