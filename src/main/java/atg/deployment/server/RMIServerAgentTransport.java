package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.RMIAgentTransport;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;

import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * The RMI transport to a deployment agent: looks up the agent's RMIAgentTransport at the URI of
 * the agent's transport definition (rmi://host:port/name) and forwards each call to it. A call
 * that fails remotely, or comes after close, answers with a status in state 4 (ERROR_TRANSPORT),
 * the broken connection the AgentRef answers by opening a new transport.
 */
public class RMIServerAgentTransport implements AgentTransport
{
  DeploymentServer mServer;
  String mAgentName;
  String mURI;
  volatile RMIAgentTransport mAgent;

  /**
   * Connects to the agent.
   *
   * @param pServer the deployment server
   * @param pAgentName the name of the agent, for messages
   * @param pURI the RMI URI the agent's transport is bound at
   * @throws Exception if the agent cannot be looked up at the URI
   */
  public RMIServerAgentTransport(DeploymentServer pServer, String pAgentName, String pURI)
    throws Exception
  {
    mServer = pServer;
    mAgentName = pAgentName;
    mURI = pURI;
    mAgent = (RMIAgentTransport) Naming.lookup(pURI);
  }

  /** The URI the agent is reached at. */
  public String getURI() {
    return mURI;
  }

  public String getTransportType() {
    return "RMI";
  }

  public int getState() {
    RMIAgentTransport agent = mAgent;
    if (agent == null) {
      return 4;
    }
    try {
      return agent.getState();
    } catch (RemoteException re) {
      log(re);
      return 4;
    }
  }

  public Status getStatus() {
    RMIAgentTransport agent = mAgent;
    if (agent == null) {
      return closed();
    }
    try {
      return agent.getStatus();
    } catch (RemoteException re) {
      return failed(re);
    }
  }

  public Status getStatus(String pClusterID) {
    RMIAgentTransport agent = mAgent;
    if (agent == null) {
      return closed();
    }
    try {
      return agent.getStatus(pClusterID);
    } catch (RemoteException re) {
      return failed(re);
    }
  }

  public Collection getAllClusterStatus() {
    RMIAgentTransport agent = mAgent;
    if (agent == null) {
      return new ArrayList();
    }
    try {
      Collection statuses = agent.getAllClusterStatus();
      return (statuses == null) ? new ArrayList() : statuses;
    } catch (RemoteException re) {
      log(re);
      return new ArrayList();
    }
  }

  public Status sendCommand(Map pCommand) {
    RMIAgentTransport agent = mAgent;
    if (agent == null) {
      return closed();
    }
    try {
      return agent.sendCommand(pCommand);
    } catch (RemoteException re) {
      return failed(re);
    }
  }

  public void close() throws DeploymentException {
    mAgent = null;
  }

  //-------------------------------------
  Status failed(RemoteException pException) {
    log(pException);
    Status s = StatusUtil.newStatus(4, "ERROR_TRANSPORT_CALL");
    s.setErrorMsgResourceArguments(mAgentName, mURI);
    s.setErrorCausedByException(pException);
    s.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));
    return s;
  }

  Status closed() {
    Status s = StatusUtil.newStatus(4, "ERROR_TRANSPORT_CLOSED");
    s.setErrorMsgResourceArguments(mAgentName, mURI);
    s.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));
    return s;
  }

  void log(RemoteException pException) {
    if (mServer.isLoggingDebug()) {
      mServer.logDebug("Agent " + mAgentName + " at " + mURI + " cannot be reached: " + pException);
    }
  }

  public String toString() {
    return "RMIServerAgentTransport(" + mAgentName + " at " + mURI + ")";
  }
}
