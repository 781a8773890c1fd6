/*
 * Reports every deployment-server target that currently has a deployment, and ignores the purge
 * timestamp. Unlike the checked-in check, it looks at all targets, including uninitialized and
 * one-off ones, and it does not switch security state. Errors accumulate, one per busy target, so
 * a caller sees every blocking target at once.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Prevalidation ALWAYS fails when a deployment is running.
 **/
public class DeploymentRunningPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/DeploymentRunningPrevalidation.java#1 $$Change: 534451 $";
    
  /**
   * Validates that no targets currently have deployments on them.
   * @param pTimestamp is not used in this validation -- the purge timestamp is
   * ignored
   * 
   * @see atg.epub.purge.Prevalidation#validate(long)
   */
  public PrevalidationResult validate(long pTimestamp) {
    PrevalidationResultImpl result = new PrevalidationResultImpl(this);
    try{
      PublishingConfiguration publishingConfiguration = 
        PublishingConfiguration.getPublishingConfiguration();
      
      if (publishingConfiguration == null
          || publishingConfiguration.getDeploymentServer() == null) {
        result.addError(MessageConstants.RESOURCE_NAME,
            MessageConstants.ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE, null, null);
        return result;
      }
      
      DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
      Target[] targets = depServer.getTargets();
      // A null target array leaves the result successful.
      for (int i = 0; targets != null && i < targets.length; i++) {
        Object deployment = null;
        // A read failure is recorded for that target with the exception as its cause. Because
        // deployment stays null, that target gets only this error, and the loop goes on to the
        // next target.
        try {
          deployment = targets[i].getCurrentDeployment();
        }
        catch (DeploymentException e) {
          result.addError(MessageConstants.RESOURCE_NAME,
                          MessageConstants.ERR_READING_CURRENT_DEPLOYMENT, new String[]{targets[i].getName()}, e);
        }
        
        if (deployment != null) {
          result.addError(MessageConstants.RESOURCE_NAME,
            MessageConstants.ERR_CURRENT_DEPLOYMENT_FOUND, 
            new String[] {targets[i].getName()}, null);
        } 
      }  
     
    }
    catch (Throwable ex) {
      result.setValidationException(new ValidationException(ex));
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
      MessageConstants.MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION,
      null, bundle, null);
  }

  /** 
   * @see  atg.epub.purge.Prevalidation#getName(java.util.Locale)
   */
  public String getName(Locale pLocale) {
    ResourceBundle bundle = ResourceUtils.getBundle(
      MessageConstants.RESOURCE_NAME, pLocale);
    return ResourceUtils.getMsgResource(
      MessageConstants.MSG_CURRENT_DEPLOYMENT_EXIST_VALIDATION_NAME,
      null, bundle, null);
  }

}
