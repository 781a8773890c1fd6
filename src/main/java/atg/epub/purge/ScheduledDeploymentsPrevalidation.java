/*
 * Blocks a purge when projects found for the purge cutoff still have deployments pending on the
 * deployment server. validate first runs the parent's check and goes on only if that succeeded. It
 * then gathers the projects the project home finds checked in for the cutoff, turns them into
 * project IDs and asks the deployment server how many deployments are pending for them; a positive
 * count adds an error. Problems are recorded on the returned result rather than thrown, and
 * getName and getDescription read localized text from the purging resource bundle.
 */
package atg.epub.purge;

import atg.core.util.ResourceUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * A prevalidation to check for pending deployments of projects
 * that fall inside the range that is a candidate for purging.
 *
 */

public class ScheduledDeploymentsPrevalidation
  extends DeploymentServerPrevalidation
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/ScheduledDeploymentsPrevalidation.java#1 $$Change: 534451 $";
  // exit Creator edit block
  //-------------------------------------

  //-------------------------------------
  /**
   * Checks the deployment server with the given timestamp
   *
   */
  public PrevalidationResult validate(long pTimestamp)
  {
    // The cast relies on the parent returning a PrevalidationResultImpl, since errors and
    // exceptions are added to it below; it sits outside the try, so a failure here is not caught
    // by this method.
    PrevalidationResultImpl result = 
      (PrevalidationResultImpl)super.validate(pTimestamp);
    if(!result.wasSuccess())
      return result;
    try
    {
      PublishingConfiguration publishingConfiguration= PublishingConfiguration.getPublishingConfiguration();
      // A missing configuration or deployment server becomes an error on the result instead of an
      // exception.
      if (   publishingConfiguration == null
          || publishingConfiguration.getDeploymentServer() == null)
      {
        result.addError("atg.epub.purge.PurgingResources", "errDeploymentServerNoAvailable", null, null);
      }
      else
      {
        DeploymentServer depServer = publishingConfiguration.getDeploymentServer();
        ProjectHome projectHome = 
            ProjectConstants.getPersistentHomes().getProjectHome();
        Collection projectsInsidePurgeDate = 
                    projectHome.findCheckedInPriorToInclusive(
                     new Timestamp(pTimestamp), 0, -1);
        // An empty collection skips the deployment server call and leaves the result without an
        // added error.
        if(!projectsInsidePurgeDate.isEmpty())
        {
          // toArray into a Project[] requires every element of the collection to be a Project.
          int count = 
            depServer.getCountOfPendingDeploymentsForProjects(
              DeploymentServer.getProjectIDs(
                (Project[])projectsInsidePurgeDate.toArray(new Project [0])));
              
          if(count > 0)
          {
            result.addError(
              "atg.epub.purge.PurgingResources",
              "errScheduledDeploymentsHoldingPurgeCandidateProjects",
              null, 
              null);
          }
        }
      }
    }
    catch(EJBException ex)
    {
      // Each handler wraps the cause in a ValidationException on the result, so the method still
      // returns normally and keeps any error added before the failure.
      result.setValidationException(new ValidationException(ex));
    }
    catch(FinderException ex)
    {
      result.setValidationException(new ValidationException(ex));
    }    
    catch (DeploymentException ex)
    {
      result.setValidationException(new ValidationException(ex));
    }
    catch (Throwable ex)
    {
      result.setValidationException(new ValidationException(ex));
    }


    return result;
  }

  //-------------------------------------
  public String getDescription(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgProjectsInScheduledDeploymentInPurgeRangeValidation", null, bundle, null);
  }
  //-------------------------------------
  public String getName(Locale pLocale)
  {
    ResourceBundle bundle = ResourceUtils.getBundle("atg.epub.purge.PurgingResources", pLocale);
    return ResourceUtils.getMsgResource("msgProjectsInScheduledDeploymentInPurgeRangeValidationName", null, bundle, null);
  }
  //-------------------------------------
}
