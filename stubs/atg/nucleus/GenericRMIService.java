// Stand-in for the host's remote service base: a component that is a java.rmi Remote object.
package atg.nucleus;

import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The RMI server component (atg.server.rmi.RmiServer, setting exportedServices) exports it on its
 * host and binds it under its absolute name, so Naming.lookup("rmi://host:port" + absoluteName)
 * finds it; stopping the service unexports it.
 */
public class GenericRMIService extends GenericService implements Remote {
  public GenericRMIService() throws RemoteException {}

  public void doStopService() throws ServiceException {
    try {
      UnicastRemoteObject.unexportObject(this, true);
    } catch (NoSuchObjectException e) {
      // never exported, or unexported already
    }
  }
}
