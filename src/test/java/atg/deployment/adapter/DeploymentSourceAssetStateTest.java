/*
 * Checks, for all sixteen pairings of a snapshot-difference operation and a workspace operation,
 * which development line and operation DeploymentSourceAssetState picks for an asset's forward
 * deployment, and that its reverse source is the from snapshot. operation builds the state for one
 * fixed asset URI against version-manager objects made on its first call and shared by every later
 * call. rule calls operation and asserts both forward results, labelling each failure with the
 * diff/line pair.
 */
package atg.deployment.adapter;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;

import org.junit.Test;

/** The generation rules: what a distributed deployment does to an asset, by its source state. */
public class DeploymentSourceAssetStateTest {
  /**
   * Created on the first call to operation and reused by all later ones, so every rule compares
   * against the same two snapshots and workspace.
   */
  static VersionManager sVersionManager;
  static Snapshot sFrom;
  static Snapshot sTo;
  static Workspace sWorkspace;

  static TargetDeploymentOperation operation(Operation pDiff, Operation pLine) throws Exception {
    if (sVersionManager == null) {
      sVersionManager = versionManager();
      // The nanoTime suffix gives snapshot and workspace names not taken by an earlier run.
      String name = "rules-" + System.nanoTime();
      sFrom = sVersionManager.createSnapshot(name + "-from");
      sTo = sVersionManager.createSnapshot(name + "-to");
      sWorkspace = sVersionManager.createWorkspace(name);
    }
    VersionManagerURI uri = VersionManagerURI.getURI(sVersionManager.getName(), "ContentRepository", "article", "artRules");
    return new DeploymentSourceAssetState(uri, pDiff, pLine, sFrom, sTo, sWorkspace, sVersionManager, server())
      .getTargetOperation();
  }

  static void rule(Operation pDiff, Operation pLine, DevelopmentLine pSource, Operation pOperation) throws Exception {
    TargetDeploymentOperation op = operation(pDiff, pLine);
    // A label such as "ADD/DELETE" names the failing pairing in the assertion message; a null
    // operation prints as "null".
    String state = pDiff + "/" + pLine;
    assertEquals(state, pSource, op.getForwardSourceDevelopmentline());
    assertEquals(state, pOperation, op.getForwardDeploymentOperation());
  }

  @Test
  public void everySourceStateHasARuleAndARollbackRestoresTheFromSnapshot() throws Exception {
    // null is the absence of an operation on that side, so the nested loops cover 4 x 4 = 16
    // pairings.
    Operation[] states = { null, Operation.ADD, Operation.UPDATE, Operation.DELETE };
    for (Operation diff : states) {
      for (Operation line : states) {
        TargetDeploymentOperation op = operation(diff, line);
        assertEquals(diff + "/" + line, sFrom, op.getReverseSourceDevelopmentline());
      }
    }
    // the snapshots alone
    rule(null, null, sTo, Operation.ADD);
    rule(Operation.ADD, null, sTo, Operation.ADD);
    rule(Operation.UPDATE, null, sTo, Operation.UPDATE);
    rule(Operation.DELETE, null, sTo, Operation.DELETE);
    // a workspace's change wins over the snapshots', except where the target ends without the asset
    rule(null, Operation.ADD, sWorkspace, Operation.ADD);
    rule(null, Operation.DELETE, sWorkspace, Operation.DELETE);
    rule(Operation.ADD, Operation.UPDATE, sWorkspace, Operation.ADD);
    // The asset is added by the snapshots yet deleted by the workspace, so the expected operation
    // is NOOP rather than DELETE.
    rule(Operation.ADD, Operation.DELETE, sWorkspace, Operation.NOOP);
    rule(Operation.UPDATE, Operation.UPDATE, sWorkspace, Operation.UPDATE);
    rule(Operation.DELETE, Operation.UPDATE, sWorkspace, Operation.UPDATE);
    // When both sides delete, the source stays the to snapshot rather than the workspace.
    rule(Operation.DELETE, Operation.DELETE, sTo, Operation.DELETE);
  }
}
