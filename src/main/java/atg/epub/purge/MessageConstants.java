/*
 * Holds the resource bundle name and the lookup keys that the purge prevalidations and their
 * results resolve against it. Keys come in a group for each check. The MSG_..._VALIDATION key is
 * read by getDescription, the matching _NAME key is read by getName, and the ERR_ keys are passed
 * to addError.
 */
package atg.epub.purge;

public class MessageConstants {

  /**
   * Package-private. Every message construct built by these checks resolves its key against this
   * bundle for the caller's locale.
   */
  static final String RESOURCE_NAME = "atg.epub.purge.PurgingResources";

  // Prevalidation Messages
  
  // Solid and MySQL not supported
  public static final String MSG_SUPPORTED_DB_VALIDATION        = "msgSupportedDBValidation";
  public static final String MSG_SUPPORTED_DB_VALIDATION_NAME   = "msgSupportedDBValidationName";
  /**
   * Both database errors take one argument, the repository's absolute name.
   */
  public static final String ERR_SOLID_NOT_SUPPORTED            = "errSolidNotSupported";
  public static final String ERR_MYSQL_NOT_SUPPORTED            = "errMySQLNotSupported";
 
  // Active processes exist
  public static final String MSG_ACTIVE_PROCESSES_VALIDATION        = "msgActiveProcessExistValidation";
  public static final String MSG_ACTIVE_PROCESSES_VALIDATION_NAME   = "msgActiveProcessExistValidationName";
  /**
   * Takes one argument: the joined "name(id: x) " list of matching processes.
   */
  public static final String ERR_ACTIVE_PROCESSES_EXIST             = "errActiveProcessesExist";
  
  // Deployment server not available
  public static final String MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION      = "msgDeploymentServerAvailableValidation";
  public static final String MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION_NAME = "msgDeploymentServerAvailableValidationName";
  /**
   * Used by three checks when the configuration or its deployment server is null, and takes no
   * arguments.
   */
  public static final String ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE              = "errDeploymentServerNoAvailable";
  /**
   * Takes no arguments, and is recorded only once a server is known to be present.
   */
  public static final String ERR_DEPLOYMENT_TOPOLOGY_NOT_UPTODATE            = "errDeploymentTopologyNotUptodate";
  
  // Checked in, Undeployed processes exist
  public static final String MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION         = "msgCheckedInUndeployedProcessesExistValidation"; 
  public static final String MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION_NAME    = "msgCheckedInUndeployedProcessesExistValidationName";
  /**
   * Takes one argument listing each pending project with its id, repeated for each target it
   * awaits.
   */
  public static final String ERR_CHECKED_IN_UNDEPLOYED_PROCESSES_EXIST               = "errCheckedInUndeployedProcessesExist";

  // Current deployment exists
  public static final String MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION         = "msgCurrentDeploymentExistValidation"; 
  public static final String MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION_NAME    = "msgCurrentDeploymentExistValidationName";
  /**
   * Takes the target name as its single argument, once for each busy target.
   */
  public static final String ERR_CURRENT_DEPLOYMENT_FOUND               = "errCurrentDeploymentFound";
  /**
   * Takes the target name as its argument and carries the DeploymentException as its cause.
   */
  public static final String ERR_READING_CURRENT_DEPLOYMENT					 = "errReadingCurrentDeployment";
  
  // Deployed snapshot is valid
  public static final String MSG_DEPLOYED_SNAPSHOT_VALID_VALIDATION       = "msgDeployedSnapshotValidValidation";
  public static final String MSG_DEPLOYED_SNAPSHOT_VALID_VALIDATION_NAME  = "msgDeployedSnapshotValidValidationName";
  public static final String ERR_CURRENT_SNAPSHOT_NULL                              = "errCurrentSnapshotNull";
  
  // Deployed snapshot in purge range
  public static final String MSG_SNAPSHOT_IN_PURGE_RANGE_VALIDATION        = "msgSnapshotInPurgeRangeValidation";
  public static final String MSG_SNAPSHOT_IN_PURGE_RANGE_VALIDATION_NAME   = "msgSnapshotInPurgeRangeValidationName";
  public static final String ERR_SNAPSHOT_IN_PURGE_RANGE                             = "errSnapshotInPurgeRange";
  public static final String ERR_EFFECTIVE_SNAPSHOT_IN_PURGE_RANGE                     = "errEffectiveSnapshotInPurgeRange";
  
  // Projects in scheduled deployments in purge range
  public static final String MSG_PROJECTS_IN_SCHEDULED_DEPLOYMENT_IN_PURGE_RANGE_VALIDATION       = "msgProjectsInScheduledDeploymentInPurgeRangeValidation";
  public static final String MSG_PROJECTS_IN_SCHEDULED_DEPLOYMENT_IN_PURGE_RANGE_VALIDATION_NAME  = "msgProjectsInScheduledDeploymentInPurgeRangeValidationName";
  public static final String ERR_SCHEDULED_DEPLOYMENTS_HOLDING_PURGE_CANDIDATE_PROJECTS           = "errScheduledDeploymentsHoldingPurgeCandidateProjects";
  
  // Validation ended in unexpected error
  public static final String ERR_VALIDATION_ENDED_IN_UNEXPECTED_ERROR = "errValidationEndedInUnexpectdError";

}
