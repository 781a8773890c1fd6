package atg.deployment.server.topology;

import java.util.Map;
import java.util.Set;

/**
 * The deployment server's view of a target definition. The stored target
 * (atg.epub.project.TargetDef) is this definition, so a Target reads and writes its settings
 * (halted, initial snapshot, flag agents) straight through to the repository.
 */
public interface TargetDef
{
  /** The repository id of the target; project deployment markers are keyed by it. */
  public String getId();

  /** The ID of the target, the same as getId. */
  default String getID() {
    return getId();
  }

  /** The name of the target. */
  public String getDisplayName();

  /** The description of the target. */
  public String getDescription();

  /** The AgentDef elements of this target. */
  public Set getAgents();

  /** Source repository path to destination repository path. */
  public Map getDestinations();

  /** Whether an initial deployment only flags the agents with the initial snapshot. */
  public boolean isFlagAgents();

  public void setFlagAgents(boolean pFlagAgents);

  /** Whether the queue of this target is halted. */
  public boolean isHalted();

  public void setHalted(boolean pHalted);

  /** The name of the snapshot the target was initialized with, or null. */
  public String getInitialSnapshotName();

  public void setInitialSnapshotName(String pInitialSnapshotName);

  /**
   * Whether the target takes one-off deployments (deploy type ONE-OFF in the definition file)
   * rather than workflow deployments.
   */
  public boolean isOneOffTarget();
}
