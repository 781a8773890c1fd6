package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.ResourceBundle;

/**
 *
 * This class validates all snapshots in a publishing repository.  It checks
 * that there is a parent for each snapshot.
 *
 **/

public class SnapshotValidator implements SingletonValidationService {

  //-------------------------------------
  // class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/SnapshotValidator.java#2 $$Change: 532316 $";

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

  /**
   * Returns the name of this validation service.
   **/
  public String getValidationServiceName() {
    return ResourceUtils.getMsgResource("SnapshotValidatorName", 
                                        RESOURCE_BUNDLE_NAME,
                                        sResourceBundle);
  }

  public void resetService() {
    // This class does not involve state.  So, do nothing.
  }

  /**
   * Reports each snapshot that has no parent, one error per snapshot. If the snapshot query fails,
   * a single error is added and nothing is checked.
   */
  public void execute(ErrorHandler pHandler) {
    // Get all snapshots of the version manager's repository
    PublishingConfiguration config = 
      PublishingConfiguration.getPublishingConfiguration();
    MutableRepository rep = config.getVersionManager().getRepository();

    RepositoryItem[] snapshots = null;
    int i;

    try {
      RepositoryView rv = rep.getView("snapshot");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      snapshots = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetSnapshots", 
                                                     RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle,
                                                     new String[]{e.getMessage()}),
                        this);
      if (pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
      return;
    }

    // A null result from the query is treated as no snapshots.
    for (i = 0; snapshots != null && i < snapshots.length; i++) {
      RepositoryItem parent = (RepositoryItem) 
        snapshots[i].getPropertyValue("parent");
      // Each parentless snapshot is named in the message as name(id: ...).
      if (parent == null) {
        pHandler.addError(ResourceUtils.getMsgResource("snapshotParentIsNull",
                                                       RESOURCE_BUNDLE_NAME,
                                                       sResourceBundle,
                                                       new String[]{(String) snapshots[i].getPropertyValue("name") + "(id: " + snapshots[i].getRepositoryId() + ")"}),
                          this);
      }
    }
  }

}
