package atg.deployment.server.topology;

import java.util.Map;
import java.util.Set;

/**
 * The deployment server's view of an agent definition, as an AgentRef reads it. The stored agent
 * (atg.epub.project.AgentDef) is this definition.
 */
public interface AgentDef
{
  /** The repository id of the agent. */
  public String getId();

  /** The ID of the agent, the same as getId. */
  default String getID() {
    return getId();
  }

  /** The name of the agent. */
  public String getDisplayName();

  /** The assets the agent is principal for: ALL, REPOSITORY, VFS or NONE. */
  public Set getPrincipalAssets();

  /** The asset destinations deployed to the agent. */
  public Set getIncludeAssetDestinations();

  /** The asset destinations not deployed to the agent. */
  public Set getExcludeAssetDestinations();

  /** Source VFS path to the agent's VFS path. */
  public Map getDestinationMap();

  /** How the server reaches the agent. */
  public TransportDef getTransport();
}
