// Stand-in for the host's file deployment command: one operation a sender asks a receiver to do.
package atg.deployment.file;

public abstract class DeploymentCommand {
  /** The operation code. */
  public abstract int getOpcode();
}
