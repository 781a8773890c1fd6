/*
 * Renders, as a servlet bean, the assets that the project named by lockingProjectId holds locks
 * on, as returned by the deployment server for that project and currentProjectId. Output opens
 * with OUTPUT_START and closes with OUTPUT_END. Between them it renders one of three things: an
 * error for a missing parameter or unknown project; EMPTY with a message in "element" when the
 * locking project is checked in, unlocked or yields no readable assets; or OUTPUT once per asset,
 * with a Result in "element" and its position in "index". Assets are read while the locking
 * project's workspace is pushed as the working development line.
 */
package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.ServletException;

public class LockingAssetsDroplet extends BaseLockingDroplet {

  /**
   * Class version
   **/

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/LockingAssetsDroplet.java#3 $$Change: 534451 $";

  /**
   * Principal entry point for droplet processing.
   **/

  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
       throws ServletException, IOException {

    // Every return below still passes through the finally block, so OUTPUT_END follows
    // OUTPUT_START on every path, including early validation failures and exceptions.
    try {
      pRequest.serviceLocalParameter(OUTPUT_START, pRequest, pResponse);

      // obtain and validate the 'currentProjectId' parameter
      String projectId = (String) pRequest.getObjectParameter(CURRENT_PROJECT_ID);
      // A missing currentProjectId stops processing before any project lookup or deployment-server
      // call; the error is rendered and the method returns.
      if (StringUtils.isEmpty(projectId)) {
        String errorMsg = ResourceUtils.getMsgResource("lockingAssetsDroplet.currentProjectIdNull",
                                                       "atg.epub.project.LockingAssetsResources", sResourceBundle);
        renderError(pRequest, pResponse, errorMsg);
        return;
      }

      // obtain and validate the 'lockingProjectId' parameter
      String lockingProjectId = (String) pRequest.getObjectParameter(LOCKING_PROJECT_ID);
      if (StringUtils.isEmpty(lockingProjectId)) {
        String errorMsg = ResourceUtils.getMsgResource("lockingAssetsDroplet.lockingProjectIdNull",
                                                       "atg.epub.project.LockingAssetsResources", sResourceBundle);
        renderError(pRequest, pResponse, errorMsg);
        return;
      }

      // A non-empty id that resolves to no project gets its own message, with the id substituted
      // into it.
      Project lockingProject = getProject(lockingProjectId);
      if (lockingProject == null) {
        String errorMsg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotFoundForId",
                                                       "atg.epub.project.LockingAssetsResources",
                                                       sResourceBundle, lockingProjectId);
        renderError(pRequest, pResponse, errorMsg);
        return;
      }

      // make sure that the "locking" project actually holds locks
      if (lockingProject.isCheckedIn()) {
        // A checked-in project is treated as holding no locks, so the outcome goes through EMPTY
        // rather than as an error, with the message passed in the element parameter.
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectCheckedIn",
                                                  "atg.epub.project.LockingAssetsResources",
                                                  sResourceBundle, lockingProject.getDisplayName());
        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
        return;
      }
      else if (! lockingProject.isLocked()) {
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotLocked",
                                                  "atg.epub.project.LockingAssetsResources",
                                                  sResourceBundle, lockingProject.getDisplayName());
        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
        return;
      }

      // Assets are fetched only after both ids and the locking project's state pass the checks
      // above; a null or empty set falls through to the EMPTY branch at the end.
      Set<ManagedElement> intersectingAssets = mDeploymentServer.getLockedAssets(projectId,
                                                                                 lockingProjectId);

      if ((intersectingAssets != null) && (! intersectingAssets.isEmpty())) {
        /**
         * Resolve each locked asset within the locking project's workspace,
         * skipping assets whose repository item the current user may not access.
         **/
        Set<Result> results = new HashSet<>(intersectingAssets.size());
        Workspace ws = getVersionManager().getWorkspaceByName(lockingProject.getWorkspace());
        try {
          // The push is matched by the pop in the finally block, so the working context is
          // restored even when the loop rethrows.
          WorkingContext.pushDevelopmentLine(ws);
          for (ManagedElement lockedAsset : intersectingAssets) {
            try {
              // Each element must be a WorkingVersion; any other type throws ClassCastException,
              // which the outer catch logs and renders as an error.
              WorkingVersion wv = (WorkingVersion) lockedAsset;
              RepositoryItem ri = wv.getRepositoryItem();
              results.add(new Result(wv.getDisplayName(),
                                     ri.getItemDescriptor().getItemDescriptorName(),
                                     wv.getParentVersion().getVersion().toString(),
                                     wv.getVersion().toString(),
                                     wv.isAdded(),
                                     wv.isDeleted()));
            }
            catch (VersionException ve) {
              // if the original exception was anything but RepositorySecurityException, re-throw
              if (! (ve.getCause() instanceof RepositorySecurityException)) {
                // Only a RepositorySecurityException cause is swallowed, which drops that one
                // asset from the list; any other VersionException aborts the loop and reaches the
                // outer catch.
                throw ve;
              }
            }
          }
        }
        finally {
          WorkingContext.popDevelopmentLine();
        }
        
        // Results can be empty even though assets were found, when every asset was skipped for
        // security; for example, three assets that all fail that way render the same not-locked
        // message as a project without locks.
        if (results.isEmpty()) {
          String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotLocked",
                                                    "atg.epub.project.LockingAssetsResources",
                                                    sResourceBundle, lockingProject.getDisplayName());
          pRequest.setParameter("element", msg);
          pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
        }
        else {
          // Result does not override equals or hashCode, so the HashSet keeps every Result added.
          // Its iteration order is unspecified, so index numbers the rows 0, 1, 2 in whatever
          // order the set yields, not in the order of the locked assets.
          int index = 0;
          for (Result result : results) {
            pRequest.setParameter("element", result);
            pRequest.setParameter("index", new Integer(index));
            pRequest.serviceLocalParameter(OUTPUT, pRequest, pResponse);
            index++;
          }
        }
      } 
      else {
        String msg = ResourceUtils.getMsgResource("lockingAssetsDroplet.projectNotLocked",
                                                  "atg.epub.project.LockingAssetsResources",
                                                  sResourceBundle, lockingProject.getDisplayName());
        pRequest.setParameter("element", msg);
        pRequest.serviceLocalParameter(EMPTY, pRequest, pResponse);
      }
    }
    catch (Exception e) {
      // Any exception from validation, lookup, asset reading or rendering ends up here; the
      // rendered text is the localized prefix followed directly by the exception's toString.
      if (isLoggingError()) {
        logError(e);
      }
      String errorMsg = ResourceUtils.getMsgResource("errorDuringProcessing", 
                                                     "atg.epub.project.LockingAssetsResources",
                                                     sResourceBundle);
      renderError(pRequest, pResponse, errorMsg + e.toString());
    }
    finally {
      pRequest.serviceLocalParameter(OUTPUT_END, pRequest, pResponse);
    }
  }


  //-------------------------------------------------------------------------
  //
  // Value objects
  //
  //-------------------------------------------------------------------------

  /**
   * a class to hold the return value of this servlet bean
   **/

  public class Result {

    /**
     * Values are set once by the package-private constructor and exposed only through getters, so
     * pages rendering OUTPUT can read but not change them; type holds the repository item's
     * descriptor name.
     */
    private String mDisplayName;
    private String mType;
    /**
     * Base version is the parent version's version and current version is the working version's
     * own, each converted to a string with toString when the Result is built.
     */
    private String mBaseVersion;
    private String mCurrentVersion;
    private boolean mAdded;
    private boolean mDeleted;

    /**
     * constructor
     **/
    
    Result(String pDisplayName, String pType,
           String pBaseVersion, String pCurrentVersion,
           boolean pAdded, boolean pDeleted) {
      mDisplayName = pDisplayName;
      mType = pType;
      mBaseVersion = pBaseVersion;
      mCurrentVersion = pCurrentVersion;
      mAdded = pAdded;
      mDeleted = pDeleted;
    }

    public String getDisplayName() { return mDisplayName; }
    public String getType() { return mType; }
    public String getBaseVersion() { return mBaseVersion; }
    public String getCurrentVersion() { return mCurrentVersion; }
    public boolean isAdded() { return mAdded; }
    public boolean isDeleted() { return mDeleted; }
  }
}
