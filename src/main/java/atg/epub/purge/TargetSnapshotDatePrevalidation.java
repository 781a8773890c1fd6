/*
 * Blocks a purge when any deployment target still depends on a snapshot created at or before the
 * cutoff time. validate runs its parent's target health check first and returns early if that
 * failed. Otherwise it walks every target from the deployment server and checks two snapshots
 * against pTimestamp: the one recorded as deployed in the target's status, and the target's
 * effective deployed snapshot. It adds one error for each offending snapshot. Exceptions end up on
 * the result rather than being thrown, and getName and getDescription read localized text from the
 * purging resource bundle.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.versionmanager.Snapshot;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

public class TargetSnapshotDatePrevalidation 
	extends TargetsHealthyPrevalidation
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/TargetSnapshotDatePrevalidation.java#1 $$Change: 534451 $";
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

        // A null target array skips the loop, so no target errors are added.
        for ( int i = 0;targets != null && i < targets.length; i++)
        {
          String snapshotID = targets[i].getStatus().getDeployedSnapshot();
          if(snapshotID != null)
          {
            try
            {
              Snapshot snapshot = 
                publishingConfiguration.getVersionManager().getSnapshotByID(snapshotID);
              // The comparison is inclusive: with a cutoff of 1000, a snapshot created at 900 or
              // at 1000 is reported, and one created at 1001 is not.
              if(   snapshot != null 
                 && snapshot.getDateCreated() <= pTimestamp)
              {
                result.addError(
                  "atg.epub.purge.PurgingResources",
                  "errSnapshotInPurgeRange",
                  new Object[]{
                    targets[i].getName(),
                    new Timestamp(snapshot.getDateCreated()),
                    new Timestamp(pTimestamp)},
                  null);
              }
            }
            catch(VersionException e)
            {
              // A failed lookup is reported with that target's name, and the loop moves on to the
              // next target.
              result.addError(
                "atg.epub.purge.PurgingResources",
                "errCurrentSnapshotNull",
                new Object[]{targets[i].getName()},
                e);
            }
          }
          Snapshot effectiveSnapshot = targets[i].getEffectiveDeployedSnapshot();
          // The effective snapshot is reported only when its ID differs from the deployed one, so
          // a target whose two snapshots are the same yields a single error, from the check above.
          if( 
              effectiveSnapshot != null 
            &&effectiveSnapshot.getDateCreated() <= pTimestamp
            && (snapshotID == null || 
                 !snapshotID.equals(effectiveSnapshot.getID())))
          {
            result.addError(
              "atg.epub.purge.PurgingResources",
              "errEffectiveSnapshotInPurgeRange",
              new Object[]{
                targets[i].getName(),
                new Timestamp(effectiveSnapshot.getDateCreated()),
                new Timestamp(pTimestamp)},
              null);
          }
        }
      }
    }
    catch (Throwable ex)
    {
      // Any exception outside the inner VersionException handler, such as one from reading a
      // target's status, lands here and stops checking the remaining targets; errors already added
      // stay on the result.
      result.setValidationException(new ValidationException(ex));
    }

    return result;
  }

  public String getDescription(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgSnapshotInPurgeRangeValidation", null, bundle, null);
  }

  
  
  public String getName(Locale pLocale) 
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgSnapshotInPurgeRangeValidationName", null, bundle, null);
  }
}
