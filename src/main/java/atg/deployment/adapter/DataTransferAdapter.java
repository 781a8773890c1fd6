package atg.deployment.adapter;

import atg.deployment.common.DeploymentException;
import atg.nucleus.logging.TraceApplicationLogging;

import java.util.Map;

/**
 * <p>
 * This interface is intended to be implemented by classes that will handle the actual transfer of data. A DataTransferAgent will class out to an DataTransferAdapter to move the deployment data.
 *
 * @version $$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/adapter/DataTransferAdapter.java#2 $$Change: 532316 $$
 */
public interface DataTransferAdapter {

  /**
   * Fields in an interface are implicitly public, static and final, so every implementation shares
   * this one constant.
   */
  public static String CLASS_VERSION =
      "$$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/adapter/DataTransferAdapter.java#2 $$Change: 532316 $$";

  /**
   * Perform the data transfer form the source to the target. The physical transfer itself can be achieved in many ways (be using a existing tool, web services etc...). This method provides a convenient way of encapsulating these
   * methodologies (details) and provide a common interface to the rest of the deployment framework. Alternative implementations can simply be swapped in and out as needed.
   *
   * @throws DeploymentException In situations, such a a source resource is not valid
   */
  public abstract void transferData()
      throws DeploymentException;

  /**
   * Determines with a data transfer can be rolled back. This would be tru in the forward case, (where the current transfer can be undone and the target asset restored to the previous state). It would be false in a deployment of an empty file (typically against
   * a VersionTransferDataAdapter, where the source does NOT exist and therefore does NOT need to be rolled back as nothing has been changed on the target.)
   *
   * @return true if the transfer can be rolled back
   */
  public abstract boolean isRollbackable();

  /**
   * Like transferData, this may fail with DeploymentException, which callers must handle.
   */
  public abstract void clearDeploymentData()
      throws DeploymentException;

  /**
   * Declares no checked exception, so implementations must deal with their own failures rather
   * than report them as DeploymentException.
   */
  public abstract void purgeDeploymentData();

  /**
   * Receives the recovery information in pRecoverInfo and returns a Map of its own. It may throw
   * DeploymentException, so callers cannot count on getting a map back.
   */
  public abstract Map getAgentRecoverInfo(Map pRecoverInfo)
      throws DeploymentException;

  /**
   * Stop the transfer of data.
   *
   * @throws DeploymentException if the transfer cannot be stopped
   */
  public abstract void stopTransfer()
      throws DeploymentException;

  /**
   * Retrieve the an id unique to this data transfer operation. This is a key item needed when notifications are in "named queue" mode. The notifications need to know who the listener is and this information is available from this method. There are other
   * ways to get this information (like a TransferRequest) but through an interface up.
   *
   * @return an unique Id identfying the object being transferred
   */
  public abstract String getTransferId();

  /**
   * Sets the trace object that the adapter should use. Its generally a good idea to use the same trace object as the one the the agent that is using the adapter. Since most of the low level work is done by the the adapters, preserving a single
   * point of control provides the same degree of manageability as setting the logging level for the agent.
   *
   * @param pLogger an instance that can be used for logging
   */
  public abstract void setLogger(TraceApplicationLogging pLogger);

}
