package atg.epub.validation;

import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.repository.MutableRepository;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 *
 * This class validates all branches in a publishing repository.  It checks
 * that there is a single integer branch, and that the parent of each branch,
 * if not null, is an integer branch.
 *
 **/

public class BranchValidator implements SingletonValidationService {

  //-------------------------------------
  // class variables
  //-------------------------------------
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/BranchValidator.java#2 $$Change: 532316 $";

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
    return ResourceUtils.getMsgResource("BranchValidatorName", 
                                        RESOURCE_BUNDLE_NAME,
                                        sResourceBundle);
  }

  /**
   * Reports every branch whose parent has a parent of its own. Then, only if the number of
   * parentless branches is not exactly one, it reports that once.
   */
  public void execute(ErrorHandler pHandler) {
    // Get all branches of the version manager's repository
    PublishingConfiguration config = 
      PublishingConfiguration.getPublishingConfiguration();
    MutableRepository rep = config.getVersionManager().getRepository();

    RepositoryItem[] branches = null;
    int i;
    // Sized for the single main branch that is expected.
    List mainBranches = new ArrayList(1);

    try {
      RepositoryView rv = rep.getView("branch");
      QueryBuilder qb = rv.getQueryBuilder();
      Query q = qb.createUnconstrainedQuery();
      branches = rv.executeQuery(q);
    } catch (RepositoryException e) {
      pHandler.addError(ResourceUtils.getMsgResource("cantGetBranches", 
                                                     RESOURCE_BUNDLE_NAME,
                                                     sResourceBundle,
                                                     new String[]{e.getMessage()}),
                        this);
      if (pHandler.isLoggingError()) {
        pHandler.logError(e);
      }
      // If the branch query fails, one error is added and no branch is checked.
      return;
    }

    for (i = 0; branches != null && i < branches.length; i++) {
      RepositoryItem parent = (RepositoryItem) 
        branches[i].getPropertyValue("parent");
      if (parent == null) {
        mainBranches.add(branches[i]);
      } else {
        // Check if the parent is the main project branch
        try {
          // The parent is looked up again by id in the branch view. A branch two or more levels
          // below a parentless branch is an error.
          RepositoryItem queriedParent = rep.getItem(parent.getRepositoryId(), "branch");
          if (queriedParent.getPropertyValue("parent") != null) {
            pHandler.addError(ResourceUtils.getMsgResource("branchParentNotMainBranch",
                                                           RESOURCE_BUNDLE_NAME,
                                                           sResourceBundle,
                                                           new String[]{(String) branches[i].getPropertyValue("name") + "(id: " + branches[i].getRepositoryId() + ")", 
                                                                        (String) queriedParent.getPropertyValue("name") + "(id: " + queriedParent.getRepositoryId() + ")"}),
                              this);
          }
        } catch (RepositoryException e) {
          // Since we just pulled from the repository, we shouldn't get 
          // anything here.
          pHandler.addError(e.getMessage(), this);
        }
      }
    }
    
    // There should be exactly one "main" branch.  If there were 0 or
    // > 1 then reflect the error to the user.
    if (mainBranches.size() != 1) {
      // The message lists every parentless branch as name(id: ...), separated by commas. With no
      // main branch, the list is empty.
      StringBuffer buf = new StringBuffer();
      Iterator iter = mainBranches.iterator();
      while (iter.hasNext()) {
        RepositoryItem branch = (RepositoryItem) iter.next();
        buf.append((String) branch.getPropertyValue("name"));
        buf.append("(id: ");
        buf.append(branch.getRepositoryId());
        buf.append(")");
        if (iter.hasNext()) {
          buf.append(", ");
        }
      }
      pHandler.
        addError(ResourceUtils.getMsgResource("invalidMainBranchCount",
                                              RESOURCE_BUNDLE_NAME,
                                              sResourceBundle,
                                              new String[]{buf.toString()}),
                 this);
    }
  }

}
