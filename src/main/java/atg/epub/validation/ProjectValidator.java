/*
 * Checks every project item in the publishing repository against its version-manager workspace and
 * reports inconsistencies through the error handler. A single execute call queries all projects,
 * resolves each project's workspace by name, and compares the project's checkedIn, editable and
 * checkinDate properties with the workspace's checked-in state. A missing workspace name, failed
 * lookup or absent workspace skips only that project, and the loop moves on. The class keeps no
 * state, so resetService does nothing and execute can be called repeatedly.
 */
package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.ResourceBundle;

/**
 *
 * This validator checks each project: that its workspace exists, that the
 * checked_in flag corresponds to whether the workspace is checked in, and
 * that a checked-in project is not flagged as "editable" and has a
 * check-in date.
 *
 **/

public class ProjectValidator implements SingletonValidationService {

  //-------------------------------------
  // class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/ProjectValidator.java#2 $$Change: 532316 $";

  //-------------------------------------
  // static variables
  //-------------------------------------
  /** The name of the resource bundle */
  static final String RESOURCE_BUNDLE_NAME = "atg.epub.validation.Resources";
  /** The resource bundle that holds this class's messages */
  static ResourceBundle sResourceBundle = 
    ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME);

  //-------------------------------------
  // member methods
  //-------------------------------------

  public void resetService() {
    // This class does not involve state.  So, do nothing.
  }

  /**
   * Returns the name of this validation service.
   **/
  public String getValidationServiceName() {
    // The display name comes from the shared validation resource bundle under a fixed key, so
    // changing it means editing that bundle.
    return ResourceUtils.getMsgResource("ProjectValidatorName", 
                                        RESOURCE_BUNDLE_NAME, 
                                        sResourceBundle);
  }

  public void execute(ErrorHandler pHandler) {
    // Get all projects of the publishing repository
    PublishingConfiguration config = 
      PublishingConfiguration.getPublishingConfiguration();
    // Projects live in the publishing repository while workspaces come from the version manager;
    // the only link between them is the workspace name stored on each project.
    Repository rep = config.getPublishingRepository();
    VersionManager vm = config.getVersionManager();

    RepositoryItem[] projects = null;
    int i;
    // Declared outside the loop and reassigned for each project whose lookup succeeds; a failed
    // lookup continues before it is read, so a workspace left over from an earlier project is not
    // used.
    Workspace wksp = null;

    try {
      RepositoryView rv = rep.getView("project");
      QueryBuilder qb = rv.getQueryBuilder();
      // An unconstrained query returns every project, so the work grows with the total number of
      // projects.
      Query q = qb.createUnconstrainedQuery();
      projects = rv.executeQuery(q);
    } catch (RepositoryException e) {
      // Without the project list no per-project check is possible, so the repository message is
      // reported and execute ends.
      pHandler.addError(ResourceUtils.getMsgResource("cantGetProjects", 
                                                     RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle,
                                                     new String[]{e.getMessage()}),
                        this);
      if (pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
      return;
    }

    // The null guard covers a query result of null, in which case nothing is checked or reported.
    for (i = 0; projects != null && i < projects.length; i++) {
      String workspaceName = (String) 
        projects[i].getPropertyValue("workspace");
      // Without a workspace name there is nothing to look up, so the project is reported by
      // display name and id and its remaining checks are skipped.
      if (workspaceName == null) {
        pHandler.addError(ResourceUtils.getMsgResource("workspaceNameIsNull",
                                                       RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,
                                                       new String[]{(String) projects[i].getPropertyValue("displayName"), projects[i].getRepositoryId()}),
                          this);
        continue;
      }
      try {
        // A lookup exception is only logged, not added as a validation error, and the project is
        // skipped.
        wksp = vm.getWorkspaceByName(workspaceName);
      } catch (VersionException e) {
        if (pHandler.isLoggingError()) {
          pHandler.logError(e);
        }
        continue;
      }

      // A null result means no workspace carries that name; unlike a lookup exception, this is
      // reported as a validation error.
      if (wksp == null) {
        pHandler.addError(ResourceUtils.getMsgResource("workspaceDoesNotExist",
                                                       RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,
                                                       new String[]{workspaceName, (String) projects[i].getPropertyValue("displayName"), 
                                                                    projects[i].getRepositoryId()}),
                          this);
        continue;
      }
      // These properties are read as wrapper objects; the comparisons below unbox them.
      Boolean checkedIn = (Boolean) projects[i].getPropertyValue("checkedIn");
      Boolean editable = (Boolean) projects[i].getPropertyValue("editable");
      Timestamp checkinDate = 
        (Timestamp) projects[i].getPropertyValue("checkinDate");
      boolean workspaceCheckedIn = wksp.isCheckedIn();

      // The project's flag must equal the workspace's state: for example, a project marked checked
      // in whose workspace is not checked in yields checkedInFlagMismatch, naming both with their
      // ids.
      if (checkedIn.booleanValue() != workspaceCheckedIn) {
        pHandler.
          addError(ResourceUtils.getMsgResource("checkedInFlagMismatch",
                                                RESOURCE_BUNDLE_NAME,
                                                sResourceBundle,
                                                new String[]{(String) projects[i].getPropertyValue("displayName") + "(id: " + projects[i].getRepositoryId() + ")", wksp.getName() + "(id: " + wksp.getID() + ")"}),
                   this);
      }

      // A checked-in project must not also be flagged editable.
      if (checkedIn && editable) {
        pHandler.
          addError(ResourceUtils.getMsgResource("checkedInEditableFlagMismatch",
                                                RESOURCE_BUNDLE_NAME,
                                                sResourceBundle,
                                                new String[]{(String) projects[i].getPropertyValue("displayName") + "(id: " + projects[i].getRepositoryId() + ")"}),
                   this);
      }

      // A checked-in project must record when it was checked in; a project that is not checked in
      // may have no date.
      if (checkedIn && checkinDate == null) {
        pHandler.addError(ResourceUtils.getMsgResource("checkinDateIsNull",
                                                       RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,
                                                       new String[]{(String) projects[i].getPropertyValue("displayName"), 
                                                                    projects[i].getRepositoryId()}),
                          this);
      }
    }
  }

}
