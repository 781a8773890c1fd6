package atg.deployment.server.topology;

/**
 * The deployment server's view of how an agent is reached. The stored transport
 * (atg.epub.project.TransportDef) is this definition.
 */
public interface TransportDef
{
  /** The JNDI name of a JNDI transport. */
  public String getJndiName();

  /** The URI of an RMI transport, for example rmi://localhost:8860/atg/epub/AgentTransport. */
  public String getRmiURI();

  /**
   * The transport type as one of the literals "RMI" or "JNDI" (the very string constants, since
   * the Topology compares them by reference), or null when none is set.
   */
  public String getTransportTypeAsConstant();
}
