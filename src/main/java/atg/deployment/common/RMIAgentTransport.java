package atg.deployment.common;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Collection;
import java.util.Map;

/**
 * This RMI Server Remote interface is used to pass information between
 * the RMI client and server.
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/RMIAgentTransport.java#2 $$Change: 532316 $
 */
public interface RMIAgentTransport extends Remote {
  /**
   * Every method declares RemoteException because calls cross the RMI boundary. Status results and
   * collection contents arrive as serialized copies unless they are themselves remote objects.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/RMIAgentTransport.java#2 $$Change: 532316 $";

  /**
   * Get server's deployment state
   */
  int getState() throws RemoteException;

  /**
   * Get server's Status
   */
  Status getStatus() throws RemoteException;

  /**
   * Get specified cluster member's Status
   */
  Status getStatus(String pClusterID) throws RemoteException;

  /**
   * Get status for all deployable clusters. This method returns a snapshot
   * of the current status, and may not reflect the status of what
   * is in fact going on right now.
   */
  Collection getAllClusterStatus() throws RemoteException;

  /**
   * Send a command to the server.
   */
  Status sendCommand(Map pCommand) throws RemoteException;

}//end interface
