// Stand-in for the host's switchable data store contract: a live and a staging store that swap.
package atg.deployment.agent;

public interface Switchable {
  /** The name of the data store currently serving as live. */
  String getLiveDataStoreName();

  /** The name of the data store currently serving as staging. */
  String getStagingDataStoreName();

  /** Readies the switch; after it performSwitch swaps live and staging. */
  void prepareSwitch();

  /** Swaps the live and the staging data store. */
  void performSwitch();
}
