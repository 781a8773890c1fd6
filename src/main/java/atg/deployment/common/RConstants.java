/*
 * Holds each message pattern of the deployment server as a string constant, looked up by
 * ResourceUtil.getStringResource under a key written as the same literal as the field name.
 * Callers either pass a pattern to ResourceUtil.format with arguments or log it as it stands, as
 * ClusterStatus does with the FAILED_STATUS patterns.
 */
package atg.deployment.common;

/**
 * Log and error message patterns of the deployment server, read from
 * atg.deployment.common.Resources under the key of the same name.
 */
public interface RConstants {
  /**
   * Interface fields are implicitly public static final, but these are not compile-time constants,
   * so none is inlined into callers: every lookup runs once, in field order, when the interface is
   * first initialized. If a lookup throws, that initialization fails, and every later use of any
   * field fails with NoClassDefFoundError.
   */
  String BAD = ResourceUtil.getStringResource("BAD");
  /**
   * Each key is a literal of its own, so renaming a field does not change the key it reads; edit
   * the name and the literal together.
   */
  String CONTINUE_CONNECTION_ATTEMPT = ResourceUtil.getStringResource("CONTINUE_CONNECTION_ATTEMPT");
  String DEBUG_FOR_STACKTRACE = ResourceUtil.getStringResource("DEBUG_FOR_STACKTRACE");
  String DEP_ERR_DELETE = ResourceUtil.getStringResource("DEP_ERR_DELETE");
  String DEP_ERR_DEPLOY_TRANSACTION = ResourceUtil.getStringResource("DEP_ERR_DEPLOY_TRANSACTION");
  String ERROR_CLOSING_STREAM = ResourceUtil.getStringResource("ERROR_CLOSING_STREAM");
  String ERROR_CLOSING_TRANSPORT = ResourceUtil.getStringResource("ERROR_CLOSING_TRANSPORT");
  String ERROR_DELETING_MANIFEST = ResourceUtil.getStringResource("ERROR_DELETING_MANIFEST");
  String ERROR_READING_STREAM = ResourceUtil.getStringResource("ERROR_READING_STREAM");
  String ERROR_STOPPING = ResourceUtil.getStringResource("ERROR_STOPPING");
  String ERROR_UNLOCKING = ResourceUtil.getStringResource("ERROR_UNLOCKING");
  String ERR_TXN_ERROR_PREPARING_DEPLOYMENT = ResourceUtil.getStringResource("ERR_TXN_ERROR_PREPARING_DEPLOYMENT");
  String ESSENTIAL_AGENT_TRANSPORT = ResourceUtil.getStringResource("ESSENTIAL_AGENT_TRANSPORT");
  String EVENT_RUNTIME = ResourceUtil.getStringResource("EVENT_RUNTIME");
  /**
   * ClusterStatus.delete formats this with one argument: the absolute path of the status file that
   * exists but could not be deleted.
   */
  String FAILED_STATUS_DELETE = ResourceUtil.getStringResource("FAILED_STATUS_DELETE");
  /**
   * ClusterStatus.read logs this one without formatting, so no argument is filled into it; the
   * exception for the unreadable file goes with it.
   */
  String FAILED_STATUS_READ = ResourceUtil.getStringResource("FAILED_STATUS_READ");
  /**
   * ClusterStatus.write formats this with the status itself, whose toString gives the cluster ID
   * and its deployed, to and from snapshots.
   */
  String FAILED_STATUS_WRITE = ResourceUtil.getStringResource("FAILED_STATUS_WRITE");
  String INFO_NO_MAPPING_DEFINED = ResourceUtil.getStringResource("INFO_NO_MAPPING_DEFINED");
  String JNDI_TRANSPORT_LOOKUP = ResourceUtil.getStringResource("JNDI_TRANSPORT_LOOKUP");
  String JNDI_TRANSPORT_NOT_FOUND = ResourceUtil.getStringResource("JNDI_TRANSPORT_NOT_FOUND");
  String NONESSENTIAL_AGENT_TRANSPORT = ResourceUtil.getStringResource("NONESSENTIAL_AGENT_TRANSPORT");
  String NO_DEPLOYMENT_QUEUE_MANAGER = ResourceUtil.getStringResource("NO_DEPLOYMENT_QUEUE_MANAGER");
  String NO_MANIFEST_MANAGER = ResourceUtil.getStringResource("NO_MANIFEST_MANAGER");
  String NO_RMI_SERVER = ResourceUtil.getStringResource("NO_RMI_SERVER");
  String NO_SERVER_NAME_SERVICE = ResourceUtil.getStringResource("NO_SERVER_NAME_SERVICE");
  String NO_TARGETS_DEFINED = ResourceUtil.getStringResource("NO_TARGETS_DEFINED");
  String NO_TOPOLOGY_MANAGER = ResourceUtil.getStringResource("NO_TOPOLOGY_MANAGER");
  String NO_TRANSACTION_MANAGER = ResourceUtil.getStringResource("NO_TRANSACTION_MANAGER");
  String NO_VERSION_MANAGER = ResourceUtil.getStringResource("NO_VERSION_MANAGER");
  String RMI_INSTANTIATION = ResourceUtil.getStringResource("RMI_INSTANTIATION");
  String SERVER_STARTING_UNINITIALIZED = ResourceUtil.getStringResource("SERVER_STARTING_UNINITIALIZED");
  String SEVERITY_ERROR = ResourceUtil.getStringResource("SEVERITY_ERROR");
  String SEVERITY_WARNING = ResourceUtil.getStringResource("SEVERITY_WARNING");
  String SKIP_AGENT_NONSWITCH = ResourceUtil.getStringResource("SKIP_AGENT_NONSWITCH");
  String SKIP_AGENT_SWITCH = ResourceUtil.getStringResource("SKIP_AGENT_SWITCH");
  String TRANSPORT_ERROR_INSTALLING_MANIFEST = ResourceUtil.getStringResource("TRANSPORT_ERROR_INSTALLING_MANIFEST");
  String TRANSPORT_INIT_FAILED = ResourceUtil.getStringResource("TRANSPORT_INIT_FAILED");
  String TRANSPORT_REINIT = ResourceUtil.getStringResource("TRANSPORT_REINIT");
  String UNEXPECTED_APPLY_STATE = ResourceUtil.getStringResource("UNEXPECTED_APPLY_STATE");
  String UNEXPECTED_SWITCHABORT_STATE = ResourceUtil.getStringResource("UNEXPECTED_SWITCHABORT_STATE");
  String UNEXPECTED_SWITCH_STATE = ResourceUtil.getStringResource("UNEXPECTED_SWITCH_STATE");
  String UNKNOWN_RECOVERED_STATUS = ResourceUtil.getStringResource("UNKNOWN_RECOVERED_STATUS");
  String UNKNOWN_TARGET_SNAPSHOT = ResourceUtil.getStringResource("UNKNOWN_TARGET_SNAPSHOT");
}
