package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;

import java.util.Collection;
import java.util.Map;

/**
 * The server's connection to one deployment agent. Failures to reach the agent come back as a
 * status in state 4 (ERROR_TRANSPORT), never as exceptions, so the AgentRef can retry with a new
 * transport.
 */
public interface AgentTransport
{
  /** The kind of transport: "RMI" or "JNDI". */
  public String getTransportType();

  /** The deployment state of the agent, or 4 when it cannot be reached. */
  public int getState();

  /** The status of the agent. */
  public Status getStatus();

  /** The status of the agent's cluster member with the given ID. */
  public Status getStatus(String pClusterID);

  /** The status of every member of the agent's clusters. Never null. */
  public Collection getAllClusterStatus();

  /** Sends a command packet (DPLY_CMD_* keys) to the agent and returns its answer. */
  public Status sendCommand(Map pCommand);

  /** Releases the connection; later calls answer with state 4, as a broken connection does. */
  public void close() throws DeploymentException;
}
