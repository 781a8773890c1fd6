package atg.deployment.common;

import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventSender;
import atg.nucleus.logging.ApplicationLogging;

import java.io.File;
import java.util.Map;

/**
 * Contains static methods to create, persist, read and change Status objects.
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/StatusUtil.java#2 $$Change: 532316 $
 */
public class StatusUtil implements Constants {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/StatusUtil.java#2 $$Change: 532316 $";

  public static Status newStatus(int pState) {
    return new Status(pState);
  }//end method

  /**
   * The state is set by the constructor and the error key afterwards. No message arguments are
   * set.
   */
  public static Status newStatus(int pState, String pErrorMsgResourceKey) {
    Status s = new Status(pState);
    s.setErrorMsgResourceKey(pErrorMsgResourceKey);
    return s;
  }//end method

  public static Status newStatus(DeploymentEventSender pEventSender) {
    return new Status(pEventSender);
  }//end method

  /**
   * Only this overload passes a file directory and log to Status; the other newStatus overloads
   * construct without them.
   */
  public static Status newStatus(
                         DeploymentEventSender pEventSender,
                         File pFileDirectory,
                         ApplicationLogging pLog) {
    return new Status(pEventSender, pFileDirectory, pLog);
  }//end method

  public static Status getSafeCopy(Status pStatus) {
    return pStatus.getSafeCopy();
  }//end method

  public static boolean isPersisted(Status pStatus) {
    // A status counts as persisted only when it holds a status file. This and the flag queries
    // below read Status fields directly, which works because both classes share the package.
    return(pStatus.mStatusFile != null);
  }//end method

  public static void setApplyCursor(Status pStatus, ApplyCursor pApplyCursor) {
    pStatus.setApplyCursor(pApplyCursor);
  }//end method

  public static ApplyCursor getApplyCursor(Status pStatus) {
    return pStatus.getApplyCursor();
  }//end method

  public static boolean isInitialDeployment(Status pStatus) {
    return pStatus.mInitialDeployment;
  }//end method

  public static void initialDeployment(Status pStatus) {
    pStatus.initialDeployment();
  }//end method

  public static boolean isProjectDeploymentSnapshotsCreated(Status pStatus) {
    return pStatus.mProjectDeploymentSnapshotsCreated;
  }//end method

  public static void projectDeploymentSnapshotCreated(Status pStatus) {
    pStatus.projectDeploymentSnapshotCreated();
  }//end method

  public static boolean isPrerequisiteSnapshotsCreated(Status pStatus) {
    return pStatus.mPrerequisiteSnapshotsCreated;
  }//end method

  public static void prerequisiteSnapshotsCreated(Status pStatus) {
    pStatus.prerequisiteSnapshotsCreated();
  }//end method

  public static boolean isDeploymentSnapshotsCalculated(Status pStatus) {
    return pStatus.mDeploymentSnapshotsCalculated;
  }//end method

  public static void deploymentSnapshotsCalculated(Status pStatus) {
    pStatus.deploymentSnapshotsCalculated();
  }//end method

  /**
   * Marks the deployment as committed.
   */
  public static void deploymentCommitted(Status pStatus) {
    pStatus.deploymentCommitted();
  }//end method

  /**
   * Indicates that deployment switch completed.
   */
  public static void deploymentSwitched(Status pStatus) {
    pStatus.deploymentSwitched();
  }//end method

  /**
   * Reset everything to prepare for next deployment
   */
  public static void deploymentReset(Status pStatus) {
    pStatus.deploymentReset();
  }//end method

  /**
   * Updates the status
   */
  public static void update(Status pStatus) {
    pStatus.update();
  }//end method

  /**
   * Updates the status with the given state.
   */
  public static void update(Status pStatus, int pState) {
    pStatus.update(pState);
  }//end method

  public static void write(Status pStatus) {
    pStatus.write();
  }//end method

  public static void delete(Status pStatus) {
    pStatus.delete();
  }//end method

  /**
   * Reads the persisted statuses from the given directory.
   */
  public static Status[] read(
                            DeploymentEventSender pSender,
                            File pFileDirectory,
                            ApplicationLogging pLog) {
    return Status.read(pSender, pFileDirectory, pLog);
  }//end method

  public static void update(ClusterStatus pClusterStatus) {
    // A ClusterStatus has no separate update step, so update and write both call write.
    pClusterStatus.write();
  }//end method

  public static void write(ClusterStatus pClusterStatus) {
    pClusterStatus.write();
  }//end method

  public static void delete(ClusterStatus pClusterStatus) {
    pClusterStatus.delete();
  }//end method

  /**
   * Reads cluster member status from file.
   */
  public static Map readClusterStatuses(
                    DeploymentEventSender pSender, File pFileDirectory,
                    ApplicationLogging pLog) {
    // Returns a raw Map whose keys and values are whatever ClusterStatus.read produces from
    // pFileDirectory.
    return ClusterStatus.read(pSender, pFileDirectory, pLog);
  }//end method

  public static void deploymentReset(ClusterStatus pClusterStatus) {
    pClusterStatus.deploymentReset();
  }//end method

  /**
   * This is used for cluster member status
   */
  public static ClusterStatus newClusterStatus(
                                String pClusterID,
                                File pFileDirectory,
                                ApplicationLogging pLog) {
    return new ClusterStatus(pClusterID, pFileDirectory, pLog);
  }//end method

  /**
   * This is used for cluster member status
   */
  public static ClusterStatus newClusterStatus(String pClusterID) {
    // Unlike the three-argument overload, this one and the no-argument one give the ClusterStatus
    // no file directory or log.
    return new ClusterStatus(pClusterID);
  }//end method

  /**
   * This is used for cluster member status
   */
  public static ClusterStatus newClusterStatus() {
    return new ClusterStatus();
  }//end method

  public static ClusterStatus getSafeCopy(ClusterStatus pClusterStatus) {
    return pClusterStatus.getSafeCopy();
  }//end method

  public static DeploymentEvent toDeploymentEvent(Status pStatus) {
    return pStatus.toDeploymentEvent();
  }//end method

  /**
   * The fillIn methods copy part of pSourceStatus into pStatus. The target comes first and the
   * source second, so swapping the arguments overwrites the source instead.
   */
  public static void fillInState(Status pStatus, Status pSourceStatus) {
    pStatus.fillInState(pSourceStatus);
  }//end method

  public static void fillInDeployedSnapshot(
                          Status pStatus, Status pSourceStatus) {
    pStatus.fillInDeployedSnapshot(pSourceStatus);
  }//end method

  public static void fillInDeployment(Status pStatus, Status pSourceStatus) {
    pStatus.fillInDeployment(pSourceStatus);
  }//end method

}//end class
