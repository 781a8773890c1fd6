/*
 * Holds shared string keys for history actions and types, workflow task and outcome names, and the
 * access rights list, and gives lazy, cached access to two EPubHomes lookups. Each getter looks
 * its homes up through Homes.getHomes on the first call and returns the stored instance on every
 * later call.
 */
package atg.epub.project;

import atg.datamodel.Homes;
import atg.security.AccessRight;
import atg.security.StandardAccessRights;

public class ProjectConstants
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/ProjectConstants.java#2 $$Change: 532316 $";
  /**
   * Cached results of the two lookups; while a field is null, the next call to its getter looks it
   * up again, so a null lookup result is retried rather than stored.
   */
  private static EPubHomes sPersistentHomes = null;
  private static EPubHomes sBeanHomes = null;
  /**
   * The two getters pass the same string literals directly instead of these constants, so changing
   * a value here alone does not change what they look up.
   */
  static final String EPUB_REPOSITORY_HOME = "EPublishing/repository";
  static final String EPUB_BEAN_HOME = "EPublishing/bean";
  static final String EPUB_WORKSPACE_PREFIX = "epub-";
  public static final String HISTORY_CREATE_ACTION = "create";
  public static final String HISTORY_COMMENT_ACTION = "comment";
  public static final String HISTORY_CHECKIN_ACTION = "checkin";
  public static final String HISTORY_REJECT_FOR_DEPLOYMENT_ACTION = "rejectDeployment";
  public static final String HISTORY_RENOUNCE_ACTION = "renounceProject";
  public static final String HISTORY_SYSTEM_TYPE = "system";
  public static final String HISTORY_WORKFLOW_TYPE = "workflow";
  static final String WRITE_LOCK_KEY = "atg.workflow.process.action.CheckInWorkspace";
  public static final String WAIT_FOR_DEPLOYMENT_COMPLETION_TASK = "waitForDeploymentCompletion";
  public static final String DEPLOYMENT_SUCCESS_OUTCOME = "deploymentSuccess";
  public static final String CANCEL_DEPLOYMENT_OUTCOME = "cancelDeployment";
  public static final String IMPORT_ASSETS_TASK = "importAssets";
  public static final String CHECKIN_AND_DEPLOY_OUTCOME = "checkinAndDeploy";
  public static final AccessRight[] ACCESS_RIGHTS = { StandardAccessRights.READ, StandardAccessRights.WRITE, StandardAccessRights.LIST, StandardAccessRights.DESTROY };
  
  public static EPubHomes getPersistentHomes()
  {
    if (sPersistentHomes == null) {
      // The cast throws ClassCastException if the registered homes object is not an EPubHomes.
      sPersistentHomes = (EPubHomes)Homes.getHomes("EPublishing/repository");
    }
    return sPersistentHomes;
  }
  
  public static EPubHomes getBeanHomes()
  {
    if (sBeanHomes == null) {
      sBeanHomes = (EPubHomes)Homes.getHomes("EPublishing/bean");
    }
    return sBeanHomes;
  }
}
