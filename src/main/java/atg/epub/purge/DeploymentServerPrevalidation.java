/*
 * Checks that a deployment server is configured and that its topology manager does not report the
 * primary as out of date. It also serves as the first step of the checked-in undeployed
 * prevalidation, which extends it. Both failures are recorded as plain errors, while anything
 * thrown becomes a validation exception.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.server.SecurityManager;
import atg.epub.PublishingConfiguration;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Prevalidation -- Fails unless a deployment server is available and its
 * topology is up to date
 **/
public class DeploymentServerPrevalidation implements Prevalidation
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/DeploymentServerPrevalidation.java#1 $$Change: 534451 $";

    /**
     * Validates if a deployment server is available
     * @param pTimestamp -- not used in this validation
     * 
     * @see atg.epub.purge.Prevalidation#validate(long)
     */
    public PrevalidationResult validate(long pTimestamp)
    {
      PrevalidationResultImpl result = new PrevalidationResultImpl(this);
      try {
        // Undone in the finally block, which also runs for the early return when no server is
        // configured.
        SecurityManager.becomeTheSuperDood();

        PublishingConfiguration publishingConfiguration = 
          PublishingConfiguration.getPublishingConfiguration();
        
        if (publishingConfiguration == null
            || publishingConfiguration.getDeploymentServer() == null) {
          result.addError(MessageConstants.RESOURCE_NAME,
                          MessageConstants.ERR_DEPLOYMENT_SERVER_NOT_AVAILABLE, null, null);
          return result;
        }
        // Reached only with a server present. An out-of-date primary adds an error, but the result
        // is still returned normally.
        if (publishingConfiguration.getDeploymentServer() != null && 
            publishingConfiguration.getDeploymentServer().getTopologyManager().isPrimaryOutOfDate()) 
        {
          result.addError(MessageConstants.RESOURCE_NAME,
                          MessageConstants.ERR_DEPLOYMENT_TOPOLOGY_NOT_UPTODATE, null, null);          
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
        MessageConstants.MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION,
        null, bundle, null);
    }

    /** 
     * @see  atg.epub.purge.Prevalidation#getName(java.util.Locale)
     */
    public String getName(Locale pLocale) {
      ResourceBundle bundle = ResourceUtils.getBundle(
        MessageConstants.RESOURCE_NAME, pLocale);
      return ResourceUtils.getMsgResource(
        MessageConstants.MSG_DEPLOYMENT_SERVER_AVAILABLE_VALIDATION_NAME,
        null, bundle, null);
    }
    
}
