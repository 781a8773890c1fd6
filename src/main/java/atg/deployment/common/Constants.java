package atg.deployment.common;

/**
 * Values shared by the deployment server, its agents and the publishing data model.
 */
public interface Constants {

  /** A project's deployment status on a target, as kept in its deploymentStatuses map. */
  public static final Integer APPROVED_FOR_TARGET = Integer.valueOf(1);
  public static final Integer ACCEPTED_FOR_TARGET = Integer.valueOf(2);
  public static final Integer DEPLOYED_TO_TARGET = Integer.valueOf(3);
  public static final Integer RENOUNCED_FOR_TARGET = Integer.valueOf(4);

}
