/*
 * Checks that every deployment target has a deployed snapshot that the version manager can find.
 * validate first runs the parent's deployment server check and returns early if it failed. Then,
 * for each target, it reads the deployed snapshot ID from the target's status and looks that ID
 * up. Each of these cases adds an error with the same message key and the target's name: a missing
 * ID on a target that is not initializing, a lookup that returns null, or an exception from either
 * step. Other exceptions are stored on the result, and getName and getDescription read localized
 * text from the purging resource bundle.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.versionmanager.Snapshot;
import atg.versionmanager.exceptions.VersionException;

import java.util.Locale;
import java.util.ResourceBundle;

public class TargetsHealthyPrevalidation 
	extends DeploymentServerPrevalidation
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/TargetsHealthyPrevalidation.java#1 $$Change: 534451 $";
  // exit Creator edit block

  //-------------------------------------
  // method overrides
  //-------------------------------------

  public PrevalidationResult validate(long pTimestamp)
  {
    PrevalidationResultImpl result = 
      (PrevalidationResultImpl)super.validate(pTimestamp);
    if(!result.wasSuccess())
      return result;
    try
    {
      PublishingConfiguration publishingConfiguration= PublishingConfiguration.getPublishingConfiguration();
      if (   publishingConfiguration == null
          || publishingConfiguration.getDeploymentServer() == null)
      {
        result.addError("atg.epub.purge.PurgingResources", "errDeploymentServerNoAvailable", null, null);
      }
      else
      {
        DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
        Target[] targets = depServer.getTargets();

        for ( int i = 0;targets != null && i < targets.length; i++)
        {
          // Reset to null for each target, so a failed status read skips the snapshot lookup
          // below.
          String snapshotID = null;
          
          try
          {
            snapshotID = targets[i].getStatus().getDeployedSnapshot();
            // A target that reports itself as initializing is allowed to have no deployed snapshot
            // ID.
            if(snapshotID == null && !targets[i].isInitializing())
            {
              result.addError(
                "atg.epub.purge.PurgingResources",
                "errCurrentSnapshotNull",
                new String[]{targets[i].getName()},
                null);
            }
          }
          catch(DeploymentException e)
          {
            // The exception is passed as the error's cause, and the loop carries on with the next
            // target.
            result.addError(
                "atg.epub.purge.PurgingResources",
                "errCurrentSnapshotNull",
                new String[]{targets[i].getName()},
                e);
          }

          if(snapshotID != null)
          {
            try
            {
              Snapshot snapshot = 
                publishingConfiguration.getVersionManager().getSnapshotByID(snapshotID);
              // An ID the version manager cannot resolve counts the same as having no deployed
              // snapshot.
              if(snapshot == null)
              {
                result.addError(
                  "atg.epub.purge.PurgingResources",
                  "errCurrentSnapshotNull",
                  new String[]{targets[i].getName()},
                  null);
              }
            }
            catch(VersionException e)
            {
              result.addError(
                "atg.epub.purge.PurgingResources",
                "errCurrentSnapshotNull",
                new String[]{targets[i].getName()},
                e);
            }
          }
        }
      }
    }
    catch (Throwable ex)
    {
      // Failures outside the per-target handlers end the loop here and are stored as a
      // ValidationException; errors already added remain on the result.
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }

  public String getDescription(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgDeployedSnapshotValidValidation", null, bundle, null);
  }

  
  
  public String getName(Locale pLocale) 
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgDeployedSnapshotValidValidationName", null, bundle, null);
  }
}
