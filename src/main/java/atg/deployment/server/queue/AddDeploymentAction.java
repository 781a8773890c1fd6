package atg.deployment.server.queue;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;

import java.sql.Timestamp;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/**
 * Adds a new pending deployment to the queue of a target: at the end of the queue when it has no
 * deploy time, else as a scheduled deployment that the fulfiller queues when its time comes.
 */
public class AddDeploymentAction extends QueueAction
{
  PendingDeploymentType mType;
  String[] mProjectIDs;
  boolean mForceFull;
  Timestamp mDeployTime;
  String mCreator;
  int mStrictFileOps;
  int mStrictRepoOps;
  PendingDeployment mPendingDeployment;

  public AddDeploymentAction(DeploymentServer pServer, PendingDeploymentType pType,
                             String[] pProjectIDs, boolean pForceFull, Timestamp pDeployTime,
                             String pCreator, int pStrictFileOps, int pStrictRepoOps) {
    super(pServer);
    mType = pType;
    mProjectIDs = (pProjectIDs == null) ? new String[0] : pProjectIDs;
    mForceFull = pForceFull;
    mDeployTime = pDeployTime;
    mCreator = pCreator;
    mStrictFileOps = pStrictFileOps;
    mStrictRepoOps = pStrictRepoOps;
  }

  /** The pending deployment the action created, once performed. */
  public PendingDeployment getPendingDeployment() {
    return mPendingDeployment;
  }

  protected void perform(Target pTarget) throws DeploymentException, FinderException {
    try {
      PendingDeployment p = getPendingHome().create();
      p.setTargetID(pTarget.getID());
      p.setType(mType);
      p.setProjectIDs(mProjectIDs);
      p.setForceFull(mForceFull);
      p.setCreator(mCreator);
      p.setCreationTime(new Timestamp(System.currentTimeMillis()));
      p.setDeployTime(mDeployTime);
      p.setStrictFileOps(mStrictFileOps);
      p.setStrictRepoOps(mStrictRepoOps);
      if (mDeployTime == null) {
        append(p);
      } else {
        p.setStatus(WAITING_SCHEDULED);
        p.writeInstance();
      }
      mPendingDeployment = p;
    } catch (CreateException ce) {
      throw new DeploymentException(ce);
    }
  }
}
