// Stand-in for the host's distributed deployment progress: operations done out of the total.
package atg.deployment;

import java.io.Serializable;

public class DeploymentProgress implements Serializable {
  final long mTotalWork;
  final long mWorkCompleted;

  public DeploymentProgress(long pTotalWork, long pWorkCompleted) {
    mTotalWork = pTotalWork;
    mWorkCompleted = pWorkCompleted;
  }

  public long getTotalWork() { return mTotalWork; }

  public long getWorkCompleted() { return mWorkCompleted; }

  public String toString() { return mWorkCompleted + "/" + mTotalWork; }
}
