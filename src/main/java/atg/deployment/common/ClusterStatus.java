package atg.deployment.common;

import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The deployment state of one cluster behind a target: what it has deployed and what the running
 * deployment moves it from and to. A Status holds one; with a file directory it is also kept in a
 * file of its own, named after the cluster.
 */
public class ClusterStatus implements Cloneable, Serializable {

  /** Filename prefix of cluster status files. */
  static final String FILE_PREFIX = "dep-clus-";

  String mClusterID;
  String mDeployedSnapshot;
  long mDeployedSnapshotTimestamp;
  String mDeploymentToSnapshot;
  String mDeploymentFromSnapshot;
  String[] mDeploymentProjectIDs;
  String[] mPrerequisiteDeploymentProjectIDs;

  transient File mFileDirectory;
  transient ApplicationLogging mLog;

  ClusterStatus() {
  }

  ClusterStatus(String pClusterID) {
    mClusterID = pClusterID;
  }

  ClusterStatus(String pClusterID, File pFileDirectory, ApplicationLogging pLog) {
    mClusterID = pClusterID;
    mFileDirectory = pFileDirectory;
    mLog = pLog;
  }

  public String getClusterID() {
    return mClusterID;
  }

  public String getDeployedSnapshot() {
    return mDeployedSnapshot;
  }

  public long getDeployedSnapshotTimestamp() {
    return mDeployedSnapshotTimestamp;
  }

  /**
   * Records the snapshot the cluster now has deployed, and when.
   */
  public void setDeployedSnapshot(String pDeployedSnapshot, long pTimestamp) {
    mDeployedSnapshot = pDeployedSnapshot;
    mDeployedSnapshotTimestamp = pTimestamp;
  }

  public String getDeploymentToSnapshot() {
    return mDeploymentToSnapshot;
  }

  public void setDeploymentToSnapshot(String pDeploymentToSnapshot) {
    mDeploymentToSnapshot = pDeploymentToSnapshot;
  }

  public String getDeploymentFromSnapshot() {
    return mDeploymentFromSnapshot;
  }

  public void setDeploymentFromSnapshot(String pDeploymentFromSnapshot) {
    mDeploymentFromSnapshot = pDeploymentFromSnapshot;
  }

  public void setDeploymentProjectIDs(String[] pDeploymentProjectIDs) {
    mDeploymentProjectIDs = pDeploymentProjectIDs;
  }

  /**
   * Clears what belongs to the running deployment; the deployed snapshot stays.
   */
  void deploymentReset() {
    mDeploymentToSnapshot = null;
    mDeploymentFromSnapshot = null;
    mDeploymentProjectIDs = null;
    mPrerequisiteDeploymentProjectIDs = null;
  }

  /**
   * A copy that shares no file: writing it stores nothing.
   */
  ClusterStatus getSafeCopy() {
    try {
      ClusterStatus copy = (ClusterStatus) clone();
      copy.mFileDirectory = null;
      copy.mLog = null;
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  File getFile() {
    return new File(mFileDirectory, FILE_PREFIX + mClusterID);
  }

  /**
   * Stores the instance in its file when a file directory is configured.
   */
  void write() {
    if (mFileDirectory == null) {
      return;
    }
    try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(getFile()))) {
      oos.writeObject(this);
    } catch (Exception e) {
      if (mLog != null && mLog.isLoggingError()) {
        mLog.logError(ResourceUtil.format(RConstants.FAILED_STATUS_WRITE, this), e);
      }
    }
  }

  /**
   * Deletes the file of this instance, if it has one.
   */
  void delete() {
    if (mFileDirectory != null && getFile().exists() && !getFile().delete()) {
      if (mLog != null && mLog.isLoggingError()) {
        mLog.logError(ResourceUtil.format(RConstants.FAILED_STATUS_DELETE, getFile().getAbsolutePath()));
      }
    }
  }

  /**
   * @return the cluster statuses stored in pFileDirectory, by cluster ID
   */
  static Map read(DeploymentEventSender pSender, File pFileDirectory, ApplicationLogging pLog) {
    Map statuses = new HashMap();
    File[] files = pFileDirectory.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      if (!files[i].getName().startsWith(FILE_PREFIX)) {
        continue;
      }
      try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(files[i]))) {
        Object o = ois.readObject();
        if (o instanceof ClusterStatus) {
          ClusterStatus cs = (ClusterStatus) o;
          cs.mFileDirectory = pFileDirectory;
          cs.mLog = pLog;
          statuses.put(cs.getClusterID(), cs);
        }
      } catch (Exception e) {
        if (pLog != null && pLog.isLoggingError()) {
          pLog.logError(RConstants.FAILED_STATUS_READ, e);
        }
      }
    }
    return statuses;
  }

  public String toString() {
    return "cluster = " + mClusterID + " : deployedSnapshot = " + mDeployedSnapshot
      + " : deploymentToSnapshot = " + mDeploymentToSnapshot
      + " : deploymentFromSnapshot = " + mDeploymentFromSnapshot;
  }
}
