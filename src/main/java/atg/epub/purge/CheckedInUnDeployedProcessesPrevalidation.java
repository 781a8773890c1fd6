/*
 * Blocks a purge when a project checked in at or before the purge timestamp is still waiting to be
 * deployed to an initialized target that is not one-off. It first runs the inherited
 * deployment-server check and stops if that check failed. It then walks each target of the
 * deployment server and asks the project home for checked-in projects not yet deployed there.
 * Projects checked in later, or renounced for that target, are dropped. The remaining projects are
 * joined into one string that becomes the single error argument, and any throwable ends as a
 * validation exception on the result.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.Constants;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.SecurityManager;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Prevalidation -- Fails when there exists checked-in processes not deployed
 * to all targets.
 **/
public class CheckedInUnDeployedProcessesPrevalidation
  extends DeploymentServerPrevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/CheckedInUnDeployedProcessesPrevalidation.java#1 $$Change: 534451 $";


  //-------------------------------------
  // public methods
  //-------------------------------------
  
  /**
   * Validates the ability to purge for a given purge timestamp. Validation will fail
   * if at least one checked-in process has not been deployed to each target.
   * 
   * @see atg.epub.purge.Prevalidation#validate(long)
   */
  @SuppressWarnings("unchecked")
  public PrevalidationResult validate(long pTimestamp) {
    // The base check confirms that a server is present and its topology is current. The base class
    // creates the result with this instance, so getValidation on the returned result names this
    // subclass.
    PrevalidationResultImpl result = 
      (PrevalidationResultImpl) super.validate(pTimestamp);
    if (!result.wasSuccess()) return result;
    try {
      // Paired with becomeNOTTheSuperDood in the finally block, so it is undone on every exit,
      // including the early return below.
      SecurityManager.becomeTheSuperDood();
      
      PublishingConfiguration publishingConfiguration = 
        PublishingConfiguration.getPublishingConfiguration();
      
      if (publishingConfiguration == null
          || publishingConfiguration.getDeploymentServer() == null) {
        result.addError(MessageConstants.RESOURCE_NAME,
            MessageConstants.ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE, null, null);
        return result;
      }
      
      DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
      ProjectHome projectHome = ProjectConstants.getPersistentHomes().
        getProjectHome();
      
      Collection checkedIn = new ArrayList(); 
      Target[] targets = depServer.getTargets();
      StringBuffer buf = new StringBuffer();
      // A null target array skips the loop and leaves the buffer empty, so the result stays
      // successful.
      for (int i = 0; targets != null && i < targets.length; i++) {
        // skip uninitialized and one-off targets
        if (!targets[i].isInitialized() || targets[i].isOneOff()) continue;
        Collection notDeployed = projectHome.
          findCheckedInNotDeployedToTarget(targets[i].getID(), 0, -1);
        Iterator iter = notDeployed.iterator();
        while (iter.hasNext()) {
          Project project = (Project) iter.next();
          
          // after() is strict, so a project checked in exactly at pTimestamp is still counted,
          // while one checked in a millisecond later is skipped.
          if (project.getCheckinDate().after(new Timestamp(pTimestamp))) {
            continue;
          }
          
          // Statuses are keyed by target ID, and a missing entry means the project is reported.
          // The value is parsed from its string form, so a non-numeric value throws and ends in
          // the validation exception below.
          Object object = project.getDeploymentStatuses().get(targets[i].getID());
          if (object != null) {
            Integer deploymentStatus = new Integer(object+"");
            if(deploymentStatus.equals(Constants.RENOUNCED_FOR_TARGET)) continue;
          }
          
          // Collect the display name and ID for the error message
          buf.append(project.getDisplayName());
          // Each entry reads like "Catalog(id: prj10) ". A project pending on two targets appears
          // twice.
          buf.append("(id: ");
          buf.append(project.getId());
          buf.append(") ");
        }
      }
      // All pending projects share one error rather than getting one error each.
      if (buf.length() != 0) {
        result.addError(MessageConstants.RESOURCE_NAME, 
            MessageConstants.ERR_CHECKED_IN_UNDEPLOYED_PROCESSES_EXIST,
            new String[] {buf.toString()}, null);
      }
    }
    catch (Throwable ex) {
      result.setValidationException(new ValidationException(ex));
    }
    finally {
      SecurityManager.becomeNOTTheSuperDood();      
    }
    return result;
  }

  /** 
   * @see  atg.epub.purge.Prevalidation#getDescription(java.util.Locale)
   */
  public String getDescription(Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(
        MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(
        MessageConstants.MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION,
        null, bundle, null);
  }

  /** 
   * @see  atg.epub.purge.Prevalidation#getName(java.util.Locale)
   */
  public String getName(Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(
        MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(
        MessageConstants.MSG_CHECKED_IN_UNDEPLOYED_PROCESSES_VALIDATION_NAME,
        null, bundle, null);
  }
  
}
