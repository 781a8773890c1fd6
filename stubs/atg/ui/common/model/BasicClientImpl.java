// Stand-in for the host platform's base of a desktop client tool: a failed call to its server agent is
// reported (standard error) and kept as the last failure.
package atg.ui.common.model;

import java.rmi.RemoteException;

public class BasicClientImpl {
  RemoteException mLastRemoteException;

  public void handleRemoteException(RemoteException pException) {
    mLastRemoteException = pException;
    System.err.println("Call to the server failed: " + pException.getMessage());
  }

  /** The last failed call's exception, or null. */
  public RemoteException getLastRemoteException() { return mLastRemoteException; }
}
