/*
 * Carries out the data-side steps of publishing project operations: completing, abandoning,
 * deleting, checking in, reopening and reverting projects; adding, discarding and reverting their
 * assets; locking and unlocking those assets; and keeping the project's per-target deployment
 * maps. The class holds no instance fields, so each method gets the project and its collaborators
 * (transaction manager, version manager, deployment server, services) as arguments. Most methods
 * wrap their work in a TransactionDemarcation begun as REQUIRED, with a rollback flag that is
 * cleared only as the last successful step. The update* methods instead retry the project write
 * when it fails with ConcurrentUpdateException. Several methods call back into Project_PV for
 * writing, locking, resolving the workspace and updating statuses.
 */
package atg.epub.project;

import atg.adapter.gsa.ChangeAwareMap;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.WorkflowAdvancer;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.epub.messaging.PublishingStatusMessage;
import atg.epub.project.pv.Project_PV;
import atg.epub.servlet.VersioningLayerTools;
import atg.repository.ConcurrentUpdateException;
import atg.repository.MutableRepository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositorySecurityException;
import atg.security.PermissionDeniedException;
import atg.security.StandardAccessRights;
import atg.service.asset.AssetUtils;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.DeadlockException;
import atg.service.lockmanager.LockManagerException;
import atg.service.lockmanager.LockReleaser;
import atg.service.util.CurrentDate;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionID;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.TaskQueryOptions;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowSubjectAccess;
import atg.workflow.process.action.VersionConflictException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * Implementation methods for Project operations.
 **/
public class ProjectMethods {

    /**
     * Reserved for debugging purposes (e.g. default logging).  The
     * value of this String constant should be maintained in sync with the
     * RCS revision number for the associated file, plus any customer
     * identifiers as may be appropriate for your application.
     **/
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/ProjectMethods.java#4 $" +
        "$Change: 587690 $";


 //-------------------------------------
 /**
  * Call <code>complete(true)</code>.  Will force the completed
  * status message firing.  See <code>complete(boolean)</code> for more
  * information.
  */
  public void complete (Project_PV project, 
                        TransactionManager pTransactionManager,
                        WorkflowManager pWorkflowManager,
                        WorkflowSubjectAccess pSubjectAccess,
                        CurrentDate pCurrentDate,
                        EPubService pServices)
      throws  TransactionDemarcationException,
              FinderException,
              WorkflowException,
              JMSException,
              EJBException {
    project.complete(true);
  }


  
 //-------------------------------------
 /**
  * <ul>
  * <li>Marks <code>Project</code> complete (status == COMPLETED).
  * <li>Marks associated <code>Process</code> EDIT as DEPLOYED.
  * <li>Marks associated <code>Process</code> EDIT_RUNNING as RUNNING. 
  * </ul>
  */
    public void complete (boolean pFireCompleteMessage,
                          Project_PV project,
                          TransactionManager pTransactionManager,
                          WorkflowManager pWorkflowManager,
                          WorkflowSubjectAccess pSubjectAccess,
                          CurrentDate pCurrentDate,
                          EPubService pServices)
      throws  TransactionDemarcationException,
              FinderException,
              WorkflowException,
              JMSException,
              EJBException {

        // The Process entity comes from the persistent homes registry and is looked up by project
        // id inside the transaction begun below.
        ProcessHome processHome = ProjectConstants.getPersistentHomes ().getProcessHome ();
        Process process = null;
        TransactionDemarcation td = new TransactionDemarcation();
        // rollback stays true until every step has succeeded, so any exception leaves the
        // demarcation to roll back in the finally block.
        boolean rollback = true;

        // exceptionThrown records that one of the caught exception types is already propagating.
        // The finally block uses it to decide whether a failure in td.end is rethrown or only
        // logged, so the caller sees the first error.
        boolean exceptionThrown = false;

        // REQUIRED joins a transaction already bound to the thread or starts a new one, so these
        // writes commit together with any enclosing work of the caller.
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        try {

             // Status and completion date are set before the process lookup. If
             // findProcessByProjectId throws FinderException, both changes are discarded by the
             // rollback.
             project.setStatus (ProjectEnumStatus.getCompleted());
             project.setCompletionDate(pCurrentDate.getTimeAsTimestamp());
             process = processHome.findProcessByProjectId(project.getId());

             // Only the two editing states move on: EDIT becomes DEPLOYED and EDIT_RUNNING becomes
             // RUNNING. A process in any other state keeps its status.
             if (process.getStatus ().equals (ProcessEnumStatus.getEdit())) {
                 process.setStatus (ProcessEnumStatus.getDeployed());
             }
             else if (process.getStatus ().equals (ProcessEnumStatus.getEditRunning())) {
                 process.setStatus (ProcessEnumStatus.getRunning());
             }

            // Now that the Workflow is complete, clear the task owner
            // of every task of the workflow.
            RepositoryItem workflow = project.getWorkflow();
            // A project without a workflow item skips the owner clearing and keeps its workflow
            // id.
            if (workflow != null) {            
                // The workflow item's subject gives the repository id under which the tasks are
                // stored, and its processName and segmentName narrow the task query to this one
                // workflow.
                RepositoryItem subject = (RepositoryItem)workflow.getPropertyValue("subject");
                String subjectId = subject.getRepositoryId();

                // Create a query options based on the workflow
                TaskQueryOptions queryOptions = new TaskQueryOptions((String)workflow.getPropertyValue("processName"),
                            (String)workflow.getPropertyValue("segmentName"));

                // Get all the tasks associated with the workflow process
                Collection taskInfos = pWorkflowManager
                                        .getGlobalWorkflowView()
                                        .getAllTasks(subjectId, queryOptions,
                                            TaskAccessRights.WRITE, 
                                            0);
                // For every task, remove the task owner id from the subject
                for (Iterator iter = taskInfos.iterator(); iter.hasNext();) {
                    // Passing a null owner clears the owner of each task that the global view
                    // returned for this subject with WRITE access.
                    TaskInfo info = (TaskInfo) iter.next();
                    pSubjectAccess.setTaskOwner(subjectId, 
                            info.getTaskDescriptor(), null, false, null);
                }            
                // The workflow id is cleared only after every owner has been reset. If a reset
                // fails partway, the rollback keeps the id.
                project.setWorkflowId(null);   
            }

            // write project
            project.writeInstance(); 
            // write the process
            process.writeInstance();


            // The message is sent inside the transaction, before the commit. A JMSException from
            // it is rethrown and rolls back both the project write and the process write.
            if (pFireCompleteMessage)
            {
                PublishingStatusMessage.sendMessage(1,
                                                    project.getId(),
                                                    process.getId());
            }

            rollback = false;

        } catch (WorkflowException e) {
            // Each catch only flags the failure and rethrows the same exception, so the finally
            // block knows that a transaction-end error must not replace it.
            exceptionThrown = true;
            throw e;
        } catch (FinderException e) {
            exceptionThrown = true;
            throw e;
        } catch (JMSException e) {
            exceptionThrown = true;
            throw e;
        } catch (EJBException e) {
            exceptionThrown = true;
            throw e;
        }  finally {
            try {

                // Ends the demarcation: it commits when rollback has been cleared and rolls back
                // otherwise.
                td.end(rollback);

            } catch (TransactionDemarcationException tde) {

                // When nothing else failed, a transaction-end failure is the caller's only signal
                // and is rethrown. When another exception is already propagating, this one is only
                // logged so that it does not replace the original.
                if (exceptionThrown == false) throw tde;
                if (pServices.isLoggingError()){
                    pServices.logError(tde);
                }
            }
        }

    } // complete


     
 //-------------------------------------
 /**
  * <ul>
  * <li>Marks <code>Project</code> complete (status = COMPLETED).
  * <li> Fires a status message via PublishingStatusMessage.
  * </ul>
  */
    public void abandon (Project_PV project,
                         TransactionManager pTransactionManager,
                         DeploymentServer pDeploymentServer,
                         EPubService pServices)
      throws  TransactionDemarcationException,
              FinderException,
              WorkflowException,
              JMSException,
              EJBException {

        // Uses the same transaction pattern as complete: a REQUIRED demarcation, a rollback flag
        // cleared last, and td.end failures rethrown only when nothing else failed.
        ProcessHome processHome =
            ProjectConstants.getPersistentHomes ().getProcessHome ();
        Process process = null;
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollback = true;
        boolean exceptionThrown = false;

        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        try {  
            // The process is looked up before the project is touched, so a missing process fails
            // with FinderException first. Its id is also needed for the status message.
            process = processHome.findProcessByProjectId(project.getId());

            // The project completes itself through its own no-argument complete. Unlike the longer
            // complete overload, this method does not change the process status or clear task
            // owners.
            project.complete ();

            // write the project
            project.writeInstance ();     
            // The status message carries the project and process ids and is sent before the
            // commit, so a JMSException rolls back the project write.
            PublishingStatusMessage.sendMessage(0,
                                                project.getId(),
                                                process.getId());

            rollback = false;

        } catch (WorkflowException e) {
            exceptionThrown = true;
            throw e;
        } catch (FinderException e) {
            exceptionThrown = true;
            throw e;
        } catch (JMSException e) {
            exceptionThrown = true;
            throw e;
        } catch (EJBException e) {
            exceptionThrown = true;
            throw e;
        }  finally {
            try {
                td.end(rollback);
            } catch (TransactionDemarcationException tde) {
                if (exceptionThrown == false) throw tde;
                if (pServices.isLoggingError()){
                    pServices.logError(tde);
                }
            }
        }

    } // abandon


 //-------------------------------------------------
 /**
  * Copy other project's assets into my workspace.
  */
  public void cloneAssets(Project pSourceProject,
                          Project_PV project,
                          TransactionManager pTransactionManager,
                          EPubService pServices)
      throws  RepositoryException,
              VersionException,
              TransactionDemarcationException,
              EJBException,
              PublishingException,
              LockManagerException {

    // A null source project is a no-op: no transaction is begun and nothing is written.
    if (pSourceProject == null) {
      return;
    }

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;

    boolean exceptionThrown = false;

    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {

        // Fetch all the assets in the source project.
        // (Including assets removed in this project)
        Set checkedInAssets = pSourceProject.getCheckedInAssets();
        // Both the source's checked-in assets and its current assets are scanned. An asset found
        // in both sets therefore contributes its URI twice before addAsset is called.
        Set assets = pSourceProject.getAssets();

        Set[] allAssetSets = { checkedInAssets, assets };

        // The capacity is the sum of both set sizes, which is the largest number of URIs the loop
        // can collect.
        List tempUris = new ArrayList((checkedInAssets.size() + assets.size()));

        for (int i = 0; i < allAssetSets.length; i++) {

           // extract the URIs of the asset versions
           //
           Iterator iter = (allAssetSets [i]).iterator();
           // Each element is cast to AssetVersion. Deleted versions are skipped, so assets deleted
           // in the source are not brought into this workspace.
           while (iter.hasNext ()) {
                // fetch the virtual asset
                AssetVersion av = (AssetVersion) iter.next ();

                // if not deleted, get the current asset URI
                // and add it to the list
                if (!av.isDeleted()) {

                    try {

                        // The URI is taken from the asset rather than from the version, so this
                        // project checks out the asset itself. An asset whose URI cannot be
                        // resolved is skipped instead of failing the clone.
                        tempUris.add (av.getAsset().getURI().toString ());

                    } catch (VersionException e) {
                       // skip assets whose URI can't be resolved
                    }
                } // end if asset not deleted

            } // while (iter.hasNext ())
        } // for(int i=0;i<assetSets.length;i++)

        // add assets (only adds to workspace if not already present)

        int j = 0;
        String [] uris;
        // The list is copied into an array because project.addAsset takes String[]. Afterwards j
        // equals the number of URIs collected.
        uris = new String[tempUris.size ()];
        Iterator uriIter = tempUris.iterator ();
        while (uriIter.hasNext ()) {
          uris[j++] = (String) uriIter.next ();
        }

        // When no URI was collected, addAsset is not called, but the project is still written
        // below.
        if (j > 0) {
            project.addAsset (uris);
        }

        // be sure latest changes written
        project.writeInstance ();     

        rollback = false;

    } catch (RepositoryException e) {
       exceptionThrown = true;
      throw e;
    } catch (VersionException e) {
       exceptionThrown = true;
      throw e;
    } catch (InvalidAssetException e) {
       exceptionThrown = true;
      throw e;
    } catch (EJBException e) {
       exceptionThrown = true;
      throw e;
    }  finally {
       try {
         td.end(rollback);
       } catch (TransactionDemarcationException tde) {
         if (exceptionThrown == false) throw tde;
         if (pServices.isLoggingError()){
             pServices.logError(tde);
         }
       }
    }

  } // cloneAssets



 //-------------------------------------------------
 /**
  * Discard user's work to asset and restore default asset version.
  * Asset must exist in this project.
  */
    public void discardAsset(String[] pAssetURIs, Project_PV pProject,
            VersionManager pVersionManager,
            TransactionManager pTransactionManager, EPubService pServices)
            throws VersionException,
            TransactionDemarcationException,
            PublishingException {
        // insure context not checked out
        checkEditable(pProject, pServices);
        // checkEditable runs before the transaction begins, so a project that is not editable
        // fails with EJBException before any demarcation is opened.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollback = true;
        boolean exceptionThrown = false;

        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        try {

            // get working version and revert
            Workspace wksp = pVersionManager.getWorkspaceByName(pProject.getWorkspace());

            // A HashSet collapses URIs that resolve to the same working version, so each working
            // version is reverted once.
            Collection wvs = new HashSet(pAssetURIs.length);

            // Every URI is resolved and checked before anything is reverted. The first URI that
            // fails to resolve to an asset, or that has no working version in this workspace,
            // throws InvalidAssetException and nothing is reverted.
            for (int i = 0; i < pAssetURIs.length; i++) {
                // Asset URIs are converted to version-manager form before VersionManagerURI.getURI
                // parses them, and the error message reports the converted string.
                String uriString = AssetUtils.convertAssetUriToVMUri(pAssetURIs[i]);
                VersionManagerURI uri = VersionManagerURI.getURI(uriString, pVersionManager);
                if (uri == null) {
                    throw new InvalidAssetException(pServices.getResource("CannotResolveAsset", new String[]{uriString}));
                }
                Asset asset = pVersionManager.getAsset(uri);
                if (asset == null) {
                    throw new InvalidAssetException(pServices.getResource("CannotResolveAsset", new String[]{uriString}));
                }
                WorkingVersion wv = wksp.getWorkingVersion(asset);
                if (wv == null) {
                    throw new InvalidAssetException(pServices.getResource("CannotFindAssetInProject", new String[]{uri.toString(), pProject.getDisplayName()}));
                }
                wvs.add(wv);
            }
            // All collected working versions are reverted in a single workspace call inside the
            // transaction.
            wksp.revert(wvs);

            rollback = false;
        } catch (VersionException e) {
            exceptionThrown = true;
            throw e;
        } catch (InvalidAssetException e) {
            exceptionThrown = true;
            throw e;
        } finally {
            try {

                td.end(rollback);
            } catch (TransactionDemarcationException tde) {

                if (exceptionThrown == false) {
                    throw tde;
                }
                if (pServices.isLoggingError()) {
                    pServices.logError(tde);
                }
            }
        }
    }



 //-------------------------------------------------
 /**
  * Revert from referenced asset working version to desired version.
  */
    public void revertAsset(VersionManagerURI pAssetURI,
                            String pVersion,
                            Project_PV pProject,
                            VersionManager pVersionManager,
                            TransactionManager pTransactionManager,
                            EPubService pServices)
      throws  InvalidAssetException,
              VersionException,
              RepositoryException,
              TransactionDemarcationException {

    // insure context not checked out
    checkEditable(pProject, pServices);

    // Same demarcation pattern; here InvalidAssetException, VersionException and
    // RepositoryException are the types that set exceptionThrown.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;

    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {

        // check out desired version and revert
        Workspace wksp = pVersionManager.getWorkspaceByName (pProject.getWorkspace ());
        // A missing workspace is reported as VersionException rather than InvalidAssetException,
        // and the message names both the project and the workspace.
        if (wksp == null) {
            throw new VersionException (
                pServices.getResource (
                            "CannotFindWorkspace",
                            new String [] { pProject.getDisplayName (), pProject.getWorkspace ()
                }));
        }

        WorkingVersion wv = null;

        // get working version
        wv = wksp.getWorkingVersion (pAssetURI);
        if (wv == null) {
           throw new InvalidAssetException (
                       pServices.getResource (
                                   "CannotFindAssetInProject",
                                   new String [] { pAssetURI.toString (),
                                                   pProject.getDisplayName ()}));
         }

        // The current working version id is read so that a request naming that same version is
        // handled like an empty request.
        VersionID verId = wv.getVersion ();
        // get specified asset if present
        AssetVersion assetVersion = null;
        // Chooses the version to restore. A blank pVersion, or one equal to the working version's
        // own id, selects the parent version the working copy came from; any other string is
        // looked up on the asset. For example, a pVersion of two spaces trims to empty and picks
        // the parent.
        if (pVersion != null && pVersion.trim ().length () != 0 &&
            !pVersion.equals (verId.getVersionAsString ())) {
          assetVersion = wv.getAsset ().getVersion (pVersion);
        } else {
          assetVersion = wv.getParentVersion ();
        }

        // Either lookup may find nothing, for example with an unknown version string. That case is
        // reported as the asset not being found in the project, before anything is reverted.
        if (assetVersion == null) {
           throw new InvalidAssetException (
                       pServices.getResource (
                                   "CannotFindAssetInProject",
                                   new String [] { pAssetURI.toString (),
                                                   pProject.getDisplayName ()}));
        }

        // revert to parent
        wv.revert ();
        // check out specified version
        wksp.checkOut (assetVersion);       

        // Reached only after the working copy has been reverted and the chosen version checked
        // out. A failing checkout leaves rollback set, which undoes the revert as well.
        rollback = false;

    } catch (InvalidAssetException e) {
       exceptionThrown = true;
      throw e;
    } catch (VersionException e) {
       exceptionThrown = true;
      throw e;
    } catch (RepositoryException e) {
       exceptionThrown = true;
      throw e;
    } finally {
       try {

           td.end(rollback);
       } catch (TransactionDemarcationException tde) {
          if (exceptionThrown == false) throw tde;
          if (pServices.isLoggingError()){
            pServices.logError(tde);
          }
       }
    }

  }


 //-------------------------------------------------
 /**
  * Add assets to the current project.
  * Checks out assets from the Version Manager.
  */
    public void addAsset(String[] pAssetURIs,
                         Project_PV pProject,
                         VersionManager pVersionManager,
                         TransactionManager pTransactionManager,
                         ClientLockManager pClientLockManager,
                         EPubService pServices)
      throws  VersionException,
              RepositoryException,
              TransactionDemarcationException,
              LockManagerException,
              PublishingException {

    // insure context not checked out
    checkEditable(pProject, pServices);

    // Same demarcation pattern; the lock manager argument plays no part in the steps below.
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    boolean exceptionThrown = false;

    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

    try {

        // get workspace
        Workspace wksp = pVersionManager.getWorkspaceByName (pProject.getWorkspace ());

        // Holds only assets that have no working version in this workspace yet. URIs already in
        // the project are skipped silently rather than reported.
        List assets = new ArrayList (pAssetURIs.length);
        // identify assets referenced that are not already in this
        // project.  Add to list.

        // first verify valid asset uris
        for (int i=0; i<pAssetURIs.length; i++) {
            // Validation runs over every URI before any checkout, so one unresolvable URI fails
            // the whole call with nothing checked out.
            String uriString = AssetUtils.convertAssetUriToVMUri (pAssetURIs[i]);
            VersionManagerURI uri=VersionManagerURI.getURI(uriString, pVersionManager);
            if (uri == null) {
              throw new InvalidAssetException(
                                       pServices.getResource(
                                       "CannotResolveAsset",
                                       new String[] {uriString}));
            }

            Asset asset=pVersionManager.getAsset(uri);

            if (asset == null) {
                throw new InvalidAssetException(
                                       pServices.getResource(
                                       "CannotResolveAsset",
                                       new String[] {uriString}));
            }

            if (wksp.getWorkingVersion(asset) == null) {
              assets.add(asset);
            }
        }

        // check out assets.
        Iterator iter = assets.iterator();
        while (iter.hasNext()) {
          // Checkouts happen after validation and in list order. A VersionException partway
          // through leaves rollback true, so earlier checkouts in this call are undone.
          wksp.checkOut((Asset)iter.next());
        }

        rollback = false;

    } catch (InvalidAssetException e) {
       exceptionThrown = true;
      throw e;
    } catch (VersionException e) {
       exceptionThrown = true;
      throw e;
    } catch (RepositoryException e) {
       exceptionThrown = true;
      throw e;
    } finally {
        try {
            td.end(rollback);
        } catch (TransactionDemarcationException tde) {
            if (exceptionThrown == false) throw tde;
            if (pServices.isLoggingError()){
                pServices.logError(tde);
            }
        }
    }

  } // addAsset

 //----------------------------------------------------
  /**
   * Is this asset already referenced by this student project and thus in the
   * student's Workspace?
   */
   public boolean assetInProject(VersionManagerURI pAssetURI,
                                 Project_PV pProject,
                                 VersionManager pVersionManager,
                                 EPubService pServices)
          throws InvalidAssetException {

      // The checks run in order and each has its own error: an unknown asset, a project without a
      // workspace name, then a name the version manager cannot find.
      Asset asset = pVersionManager.getAsset(pAssetURI);
      if (asset == null) {
          throw new InvalidAssetException(pServices.getResource(
                                          "CannotResolveAsset",
                                          new String[] {pAssetURI.toString()}));
      }

      String workspaceName = pProject.getWorkspace();
      if (workspaceName == null) {
          throw new InvalidAssetException (pServices.getResource(
                                     "WorkspaceNotSetInProject",
                                     new String [] {pProject.getId()}));
      }

      Workspace workspace = null;
      // A VersionException from the lookup is folded into the null case, so both are reported as
      // InvalidWorkspaceName.
      try {
          workspace = pVersionManager.getWorkspaceByName(workspaceName);
      }
      catch (VersionException ve) {
          // carry on, workspace will be null
      }
      if (workspace == null) {
          throw new InvalidAssetException(pServices.getResource(
                                               "InvalidWorkspaceName",
                                               new String[] {workspaceName}));
      }

      // The debug message calls getWorkingVersion separately from the return statement, so with
      // debug logging on the lookup runs twice.
      if (pServices.isLoggingDebug()) {
          pServices.logDebug("assetInProject: " + pAssetURI.toString() + " is" +
                 ((workspace.getWorkingVersion(asset) != null)?"":" NOT") +
                 " in project " + pProject.getId());
      }
      // True exactly when the workspace holds a working version of the asset. No transaction is
      // begun for this read.
      return workspace.getWorkingVersion(asset) != null;

  }


 //-------------------------------------------------
 /**
  * Check in all of the project's assets.  Fails if the project is part
  * of a current deployment or if its assets are out of date.
  */
    public void checkin(String pUsername, String pComment, Project_PV pProject,
            DeploymentServer pDeploymentServer, VersionManager pVersionManager,
            TransactionManager pTransactionManager, ClientLockManager pClientLockManager,
            EPubService pServices)
            throws LockManagerException,
            VersionException,
            VersionConflictException,
            PublishingException,
            AssetLockException,
            TransactionDemarcationException {

        // Here exceptionThrown is set for every failure, because the last catch takes any
        // Throwable.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollback = true;
        boolean exceptionThrown = false;

        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        try {
            // refuse to check in while the project is part of a current deployment
            Target[] targets = pDeploymentServer.getTargets();
            // The null test sits in the loop condition, so a server without targets skips the
            // scan. The same targets array is reused later to take snapshots.
            for (int i = 0; ((targets != null) && (i < targets.length)); i++) {
                Target target = targets[i];
                Deployment currentDeployment = target.getCurrentDeployment();

                if (currentDeployment != null) {
                    if (currentDeployment.getStatus().getState() != Status.DEPLOYMENT_DELETED) {
                        String[] projectIDs = currentDeployment.getProjectIDs();
                        if (projectIDs != null && projectIDs.length > 0 && Arrays.asList(projectIDs).contains(pProject.getId())) {
                            if (currentDeployment.getStatus().isStateError()) {
                                throw new PublishingException(pServices.getResource("ProjectInCurrentDeploymentFailed", new String[] { target.getName() }));
                            } else {
                                throw new PublishingException(pServices.getResource("ProjectInCurrentDeploymentRunning", new String[] { target.getName() }));
                            }
                        }
                    }
                }
            }

            // LOCK - the user project, released with the transaction
            //
            try {
                // The write lock name joins a fixed prefix with the project id, so two check-ins
                // of the same project run one after the other while different projects proceed in
                // parallel. Acquisition can block until the lock is free.
                pClientLockManager.acquireWriteLock("atg.workflow.process.action.CheckInWorkspace-" + pProject.getId());
                try {
                    // LockReleaser ties the lock to the current transaction so it is released when
                    // the transaction ends. If that registration fails, the lock is released right
                    // here so it is not left held.
                    LockReleaser lr = new LockReleaser(pClientLockManager, pTransactionManager.getTransaction());
                    lr.addWriteLock("atg.workflow.process.action.CheckInWorkspace-" + pProject.getId());
                } catch (LockManagerException e) {
                    if (pServices.isLoggingError()) {
                        pServices.logError(e.getMessage());
                    }
                    pClientLockManager.releaseWriteLock("atg.workflow.process.action.CheckInWorkspace-" + pProject.getId());
                    throw e;
                }
            } catch (DeadlockException e) {
                // DeadlockException from acquiring the lock and SystemException from
                // getTransaction both surface as LockManagerException, which the outer catch then
                // rethrows.
                throw new LockManagerException(e);
            } catch (SystemException e) {
                throw new LockManagerException(e);
            }

            // When the publishing configuration asks for it, asset locks are taken before check-in
            // unless the workspace already holds them. An AssetLockException from this aborts the
            // check-in.
            if (PublishingConfiguration.getPublishingConfiguration().getAcquireAssetLocksOnCheckin()) {
                if (!pProject.resolveWorkspace().isLocked()) {
                    pProject.acquireAssetLocks();
                }
            }

            // Verify that all assets are up to date before checking in.

            try {
                // Out-of-date assets stop the check-in with VersionConflictException, naming the
                // workspace.
                if (!pProject.assetsUpToDate()) {
                    throw new VersionConflictException(
                                       pServices.getResource("OutOfDateWorkspace",
                                                             new String[] {pProject.getWorkspace()}));
                }
            }
            catch (VersionException ve) {
                // Permission failures arrive as a VersionException wrapping
                // RepositorySecurityException. If that wraps a PermissionDeniedException, its
                // message is joined with a hint naming the READ right; otherwise a generic
                // no-rights message is used. Any other VersionException is rethrown unchanged.
                if (ve.getCause() instanceof RepositorySecurityException) {
                    RepositorySecurityException ae = (RepositorySecurityException)ve.getCause();
                    if (ae.getCause() instanceof PermissionDeniedException) {
                        throw new VersionException(((PermissionDeniedException)ae.getCause()).getMessage() + " " + pServices.getResource(
                            "NoRightsToCheckinArg", new String[] {StandardAccessRights.READ.getDisplayName()}), ae);
                    }
                    else {
                        throw new VersionException(pServices.getResource(
                                                       "NoRightsToCheckin"), ae);
                    }
                } else throw ve;
            }

            // checkin
            Workspace workspace = pVersionManager.getWorkspaceByName(pProject.getWorkspace());
            // Checks in every asset of the workspace under the given user name and comment.
            // Afterwards the project and the workspace are both marked non-editable, and the
            // project takes the workspace's check-in time.
            workspace.checkInAll(pUsername, pComment);

            pProject.setCheckedIn(true);
            pProject.setEditable(false);
            workspace.setEditable(false);
            // The workspace check-in time is a millisecond count, wrapped in a Timestamp for the
            // project record.
            pProject.setCheckinDate(new Timestamp(workspace.getCheckInTime()));

            // Take a snapshot for all targets that the project is deployed to
            for (int i = 0; ((targets != null) && (i < targets.length)); i++) {
                Target target = targets[i];
                Map deploymentStatuses = pProject.getDeploymentStatuses();
                Object object = deploymentStatuses.get(target.getID());
                // Only targets whose stored status equals DEPLOYED_TO_TARGET get a snapshot. The
                // status is parsed from its string form, so a stored value that prints as "7"
                // becomes Integer 7 before the comparison. The snapshot id is then recorded
                // against the target.
                if (object != null &&
                         new Integer(object + "").equals(atg.deployment.common.Constants.DEPLOYED_TO_TARGET)) {
                    Snapshot snapshot = target.createOrGetDeploymentSnapshot(pVersionManager, pProject);
                    pProject.updateDeploymentSnapshots(target.getID(), snapshot.getID());
                }

            } // loop through all targets

            // release asset locks held by this project
            if (workspace.isLocked()) {
                // Asset locks are released only after the snapshot loop, and only if the workspace
                // reports them as held.
                pProject.releaseAssetLocks();
            }

            // record the check-in in the project history
            try {
                // The history entry records the action, its type and the comment with an empty
                // parameter list. A CreateException here does not stop the check-in.
                pProject.addHistory("checkin", "workflow", pComment, Collections.EMPTY_LIST);
            }
            catch (CreateException ce) {
                // ignored
            }

            // A single write persists the checked-in flags, the check-in date, the snapshots and
            // the history entry.
            pProject.writeInstance();

            rollback = false;

        } catch (LockManagerException e) {
            exceptionThrown = true;
            throw e;
        } catch (VersionException e) {
            exceptionThrown = true;
            throw e;
        } catch (VersionConflictException e) {
            exceptionThrown = true;
            throw e;
        } catch (AssetLockException e) {
            exceptionThrown = true;
            throw e;
        } catch (PublishingException e) {
            exceptionThrown = true;
            throw e;
        } catch (Throwable t) {
            // Any other throwable, including runtime failures from the steps above, is wrapped in
            // a PublishingException whose message carries its text, and the transaction rolls
            // back.
            exceptionThrown = true;
            String[] args = new String[] {t.toString()};
            throw new PublishingException(pServices.getResource("CaughtThrowableAtCheckin", args), t);
        } finally {
            try {
                td.end(rollback);
            } catch (TransactionDemarcationException tde) {
                if (exceptionThrown == false) throw tde;
                if (pServices.isLoggingError()) {
                    pServices.logError(tde);
                }
            }
        } // finally

    } // method checkin()



 //-------------------------------------------------
 /**
  * Reveals whether project's assets are up-to-date.
  */
    public boolean assetsUpToDate(Project_PV project,
                                  VersionManager pVersionManager,
                                  EPubService pServices)
        throws VersionException {

      // No transaction is begun; the workspace is looked up by the project's workspace name and
      // asked directly.
      Workspace workspace = pVersionManager.getWorkspaceByName (project.getWorkspace ());
      try {
        return workspace.isUpToDate();
      }
      catch (VersionException ve) {
        // A security cause is reported with the ImproperAccessRights message, with the original
        // cause attached. Other version errors pass through unchanged.
        if (ve.getCause() instanceof RepositorySecurityException) {
            throw new VersionException(pServices.getResource(
                                           "ImproperAccessRights"), ve.getCause());
        }
        else {
            throw ve;
        }
      }
    }

 //-------------------------------------------------

    /**
     * Find any cross project deletion dependencies between
     * the given project candidates and the specified project.
     *
     * Return a <code>VirtualCrossProjectReference</code> for any
     * asset deleted in this project's workspace which is
     * referenced by an asset in any candidate project's workspace,
     * and for any asset deleted in a candidate project's workspace
     * which is referenced by an asset in this project's workspace.
     */
    public Collection findCrossProjectDeleteDependencies(
      Collection pCandidateProjects,
      Project_PV project,
      VersionManager pVersionManager,
      TransactionManager pTransactionManager,
      EPubService pServices)
      throws  VersionException, TransactionDemarcationException {

       // Same demarcation pattern, except that td.begin sits inside the try, so a begin failure
       // also passes through the finally block.
       TransactionDemarcation td = new TransactionDemarcation();
       boolean rollback = true;
       boolean exceptionThrown = false;

       // Collects VirtualCrossProjectReference objects. It stays empty when neither side has
       // deletions or when no reference crosses between projects.
       Collection transProjectReferences = new HashSet ();

       try {
         td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

         // copy the candidates
         Collection candidates = new HashSet ();
         // The candidates are copied so that removing this project from the copy leaves the
         // caller's collection unchanged. The HashSet also drops duplicate candidates.
         candidates.addAll (pCandidateProjects);
         // .. don't compare against self
         candidates.remove (project);

         // fetch all deletes in this project
         Workspace thisPrjWS = pVersionManager.getWorkspaceByName ( project.getWorkspace ());
         // This project's deleted working versions are fetched once and reused against every
         // candidate.
         Set thisPrjDelAVs = thisPrjWS.getDeletedAssetVersions();

         int deletedAssetCount = thisPrjDelAVs.size ();
         // map so we don't have to keep track of versions iterated
         Map projectToDeletedAssets = new HashMap ();

         boolean skip = false;
         Project otherPrj = null;
         // The first pass caches each candidate's deleted asset versions in
         // projectToDeletedAssets, so the second pass does not fetch them again.
         for (Iterator otherPrjIter = candidates.iterator ();
              otherPrjIter.hasNext () && skip == false;
         ) {
           otherPrj = (Project) otherPrjIter.next ();
           Workspace otherWS = pVersionManager.getWorkspaceByName (otherPrj.getWorkspace ());
           // fetch deleted asset collection
           Set otherWSDelWVSet = otherWS.getDeletedAssetVersions ();
           projectToDeletedAssets.put (otherPrj, otherWSDelWVSet);
           deletedAssetCount+=otherWSDelWVSet.size ();
         } // for otherPrjIter

         // The second pass checks both directions for each candidate: this project's deletions
         // referenced from the candidate's workspace, then the candidate's deletions referenced
         // from this workspace.
         for (Iterator otherPrjIter = candidates.iterator ();
              otherPrjIter.hasNext ();
         ) {
           otherPrj = (Project) otherPrjIter.next ();
           // get the other workspace in this iteration
           Workspace otherWS = pVersionManager.getWorkspaceByName ((otherPrj).getWorkspace ());

           // go through all deleted assets in this project's workspace
           for (Iterator thisPrjDelAssetIter = thisPrjDelAVs.iterator ();
                thisPrjDelAssetIter.hasNext ();
           ) {
             WorkingVersion thisPrjsDelWV = (WorkingVersion) thisPrjDelAssetIter.next ();
             Collection referencingAssetsInOtherWorkspace =
                                 otherWS.findWorkingReferencesToAsset (thisPrjsDelWV);
             if (!referencingAssetsInOtherWorkspace.isEmpty ()) {
               // for each found reference, create a virtual cross project reference
               WorkingVersion referencingWV = null;
               for (Iterator referencingIter = referencingAssetsInOtherWorkspace.iterator ();
                    referencingIter.hasNext ();) {
                referencingWV = (WorkingVersion) referencingIter.next ();
                // A reference counts as cross-project only when the candidate workspace has no
                // working version of the deleted asset itself. Example: this project deletes X,
                // candidate B's asset Y refers to X, and B has no copy of X; that gives one
                // reference built from X's version, this project, Y's version and B.
                if (otherWS.getWorkingVersion(thisPrjsDelWV.getAsset ()) == null) {
                  // add to return collection
                  transProjectReferences.add (
                    new VirtualCrossProjectReference (thisPrjsDelWV,
                                                      project,
                                                      referencingWV,
                                                      otherPrj));
                }
               } // for referencingIter
              } // inner re loop
              // so far none found in this workspace, next...
           } // end this prj workspace loop


           // next find deleted assets in candidate project that are
           // referenced by assets in this workspace.
           // retrieve deleted from the map
           Set otherWSDelWVSet = (Set) projectToDeletedAssets.get (otherPrj);
           // go through all deleted assets in the candidate project's workspace
           for (Iterator otherWSDelWVIter = otherWSDelWVSet.iterator ();
                otherWSDelWVIter.hasNext ();
           ) {
             // get working version of deleted asset
             WorkingVersion delWV = (WorkingVersion) otherWSDelWVIter.next ();
             // is it referenced by any assets in this project?
             Collection referencingAssetsInThisPrj = thisPrjWS.findWorkingReferencesToAsset (delWV);
             for (Iterator refIter = referencingAssetsInThisPrj.iterator ();
                      refIter.hasNext ();) {
               WorkingVersion refWV = (WorkingVersion) refIter.next ();
               // Mirror test for the other direction: the pair is skipped when this workspace
               // holds its own working version of the asset the candidate deleted. Without braces,
               // this if governs only the add statement that follows.
               if (thisPrjWS.getWorkingVersion (delWV.getAsset ()) == null)
               // asset reference NOT within the same project?  add to return collection
               transProjectReferences.add (
                    new VirtualCrossProjectReference (delWV, otherPrj,
                                                      refWV, project));
               // else continue loop
             } // inner re loop
          } // other ws loop

       } // for otherPrjIter

       rollback = false;

     } catch (VersionException e) {
         exceptionThrown = true;
         // Security causes are rewrapped with the ImproperAccessRights message. An EJBException is
         // converted to VersionException, so callers see one checked exception type.
         if (e.getCause() instanceof RepositorySecurityException) {
             throw new VersionException(pServices.getResource(
                                            "ImproperAccessRights"), e.getCause());
              }
         else {
             throw e;
         }
     } catch (EJBException e) {
        exceptionThrown = true;
       throw new VersionException(e);
     }  finally {
        try {
        td.end(rollback);
        } catch (TransactionDemarcationException tde) {
          if (exceptionThrown == false) throw tde;
          if (pServices.isLoggingError()){
              pServices.logError(tde);
          }
        }
     }

     // Returned after the transaction has ended; the references hold working versions and projects
     // that were fetched inside it.
     return transProjectReferences;

   }


 //-------------------------------------------------
 /**
  * Delete the project, sending the default status message.
  */
    public void delete(String  pInitiatorID,
                       Project_PV pProject,
                       VersionManager pVersionManager,
                       DeploymentServer pDeploymentServer,
                       TransactionManager pTransactionManager,
                       VersioningLayerTools pVLTools,
                       EPubService pServices)
       throws  RemoveException,
               VersionException,
               DeploymentException,
               PublishingException,
               JMSException,
               TransactionDemarcationException {

        // Hands deletion to the project's own delete, passing message status 0 and the initiator
        // id.
        pProject.delete(0, pInitiatorID);
    }


 //-------------------------------------------------
 /**
  * Completely wipe out student project and its resources
  * from the back office system.
  */
    public void delete(int pMessageStatus,
                       String  pInitiatorID,
                       Project_PV pProject,
                       VersionManager pVersionManager,
                       DeploymentServer pDeploymentServer,
                       TransactionManager pTransactionManager,
                       VersioningLayerTools pVLTools,
                       EPubService pServices)
        throws  RemoveException,
                VersionException,
                DeploymentException,
                PublishingException,
                JMSException,
                TransactionDemarcationException {

        ProcessHome processHome = ProjectConstants.getPersistentHomes ().getProcessHome ();
        ProjectHome projectHome = ProjectConstants.getPersistentHomes ().getProjectHome ();
        Process process = null;
        Workspace wksp = null;
        // The id is captured once and used for the process lookups and the status message.
        String projectId = pProject.getId();
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollback = true;

        boolean exceptionThrown = false;
        // isSingleWorkflow decides, after the transaction, whether the process entity itself is
        // deleted.
        boolean isSingleWorkflow = false;
        // isPreviousProject is set when no process is found for this project id.
        boolean isPreviousProject = false;

        // Check to see if any deployments exist for this project.  If so, throw a
        // publishing exception and don't allow the deletion.
        Deployment[] ds = pDeploymentServer.getDeploymentsForProject (pProject);
        // Any deployment that involves the project blocks deletion. The loop throws on the first
        // entry, naming its target, before any transaction is begun.
        int dIdx = 0;
        for ( ; ((ds != null)&&(dIdx < ds.length)); dIdx++) {
          // Fail if any deployments exist that includes this project.

          Object[] args = new String[] {pProject.getDisplayName(), pProject.getId(), ds[dIdx].getTarget ().getName ()};
          throw new PublishingException (pServices.getResource(),
                             "CannotDeleteProjectPartOfDeployment", args);
        }

        // The transaction begins only after the deployment check, so a refused delete never opens
        // one.
        td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

        // Check to see if we are deleting a previous project id
        try {
            // A FinderException here is not an error. It marks the project as a previous project
            // with no process of its own, and that choice changes every later step.
            process = processHome.findProcessByProjectId(projectId);
        } 
        catch (FinderException fe) {
            // We're deleting a previous Project
            isPreviousProject = true;
            if (pServices.isLoggingDebug())
            {
                pServices.logDebug("Attempting to delete project with id " +
                        projectId + " which is a previous project");
            }
        }

        // Wrap the operation in a try/finally clause to ensure that transactional
        // integrity is maintained and follow-on actions can be met.
        try {
            // only delete process if one exists and not for previous Project
            if (!isPreviousProject) {

                // Determine whether we are deleting components of a single workflow
                isSingleWorkflow = (((process.getWorkflow() != null) && (pProject.getWorkflow() == null)) || process.getWorkflowId().equals(pProject.getWorkflowId()));
                

                // isSingleWorkflow, set just above, is true when the process has a workflow but
                // the project has none, or when their workflow ids match. The process status then
                // moves exactly as in complete.
                if (process.getStatus ().equals (ProcessEnumStatus.getEdit())) {
                    process.setStatus (
                        ProcessEnumStatus.getDeployed());
                }
                else if (process.getStatus ().equals (
                                 ProcessEnumStatus.getEditRunning())) {
                    process.setStatus (
                        ProcessEnumStatus.getRunning());
                }

                // Remove the workflow's task associations and instance data
                // from the process and the publishing repository.
                RepositoryItem workflow = pProject.getWorkflow();
                // Workflow cleanup runs only when the project has a workflow item. Task infos with
                // a matching process name are removed, the matching workflow instance entry is
                // dropped from the process, and the workflow item is removed from the publishing
                // repository.
                if (workflow != null) {            
                    // Remove the task associations 
                    String processName = (String) workflow.getPropertyValue("processName");
                    // Removal goes through the iterator so the process's task list can be edited
                    // while it is walked.
                    for (Iterator iter = process.getTaskInfos().iterator(); iter.hasNext();) {
                        ProcessTaskInfo pti = (ProcessTaskInfo) iter.next();
                        if (processName.equals(pti.getProcessName())) {
                            iter.remove();
                        }
                    }

                    // Now ensure to remove the workflow XML entry from the process
                    MutableRepository pubRep = (MutableRepository) PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
                    for (Iterator iter = process.getWorkflowInstances().iterator(); iter.hasNext();) {
                        RepositoryItem inst = (RepositoryItem) iter.next();
                        // Instances are matched by repository id, and only the first match is
                        // removed.
                        if (workflow.getRepositoryId().equals(inst.getRepositoryId())) {
                            iter.remove();
                            break;
                        }
                    }
                    // Remove the workflow instance from the publishing repository
                    try {
                        pubRep.removeItem(workflow.getRepositoryId(), workflow.getItemDescriptor().getItemDescriptorName());
                    } catch (RepositoryException re) {
                        // Failing to remove the workflow item only logs a warning; the deletion
                        // continues.
                        if (pServices.isLoggingWarning())
                        pServices.logWarning(pServices.getResource("CannotDeleteWorkflowData", new String[] { pProject.getDisplayName(), pProject.getId() }));
                    }
                }
            
                // delete workspace
                if (pProject.getStatus () != ProjectEnumStatus.getCompleted()) {

                    // first revert all assets in the workspace
                    try {
                        // Completed projects keep their workspace. For other projects, a failed
                        // workspace lookup is only a warning and the workspace step is skipped.
                        wksp = pVersionManager.getWorkspaceByName(pProject.getWorkspace());
                    }
                    catch (VersionException ve) {
                        wksp = null;
                        if (pServices.isLoggingWarning()) {
                            pServices.logWarning
                                (pServices.getResource
                                 ("CannotFindWorkspaceForDelete",
                                  new String[] {pProject.getDisplayName(),
                                                pProject.getId()}));
                        }
                    }

                    if (wksp != null) {
                        try {
                            // revert at most 100 times

                            for (int loopCount = 1;
                                 wksp.getAllAssetVersionsCount() > 0 &&
                                 loopCount <= 100; loopCount++) {
                                // revertAll repeats while the workspace still reports asset
                                // versions, at most 100 passes. If one pass empties it, the loop
                                // stops after that pass; after 100 passes, delete is attempted
                                // with whatever remains.
                                wksp.revertAll();
                            }
                            wksp.delete();
                        }
                        catch (VersionException ve) {
                            
                          if (pServices.isLoggingError ()) {
                              pServices.logError(ve);
                          }
                          // Unlike the previous-project branch, a workspace that cannot be
                          // reverted or deleted aborts the whole delete with RemoveException, and
                          // the process and workflow changes roll back.
                          throw new RemoveException (pServices.getResource (
                                     "CannotDeleteWorkspace",
                                     new String [] {pProject.getDisplayName (),
                                                    pProject.getWorkspace ()
                          }));
                      }
                    } // If the Workspace is non-null
                }
            }
            // This is a previous project so look for and delete the Workspace
            // instance associated with it and if found, do that now. There
            // is no need to deal with a Process for a Previous Project.
            else
            {
                // A previous project has no process of its own to update, so only its workspace is
                // removed. Failing to find or delete the workspace gives a warning only.
                try {
                    wksp = pVersionManager
                            .getWorkspaceByName(pProject.getWorkspace());
                } catch (VersionException ve) {
                    wksp = null;
                    if (pServices.isLoggingWarning()) {
                        pServices.logWarning(pServices.getResource(
                                "CannotFindWorkspaceForDelete", new String[] {
                                        pProject.getDisplayName(),
                                        pProject.getId() }));
                    }
                }
                if (wksp != null) {
                    try {
                        wksp.delete();
                    }
                    catch (VersionException ve) {
                        if (pServices.isLoggingWarning()) {
                            pServices.logWarning(pServices.getResource(
                                            "CannotDeleteWorkspaceForPreviousProject",
                                            new String[] { pProject.getDisplayName(),
                                                    pProject.getId() }));
                        }
                    }
                    
                }
            }

            // After removing the specified Project instance,
            // we need to ensure that the Process will point to a project that
            // still exists. If the list of
            // previous projects is not empty, then we remove the most recent
            // one of those and set it as the "Project" for the Process.
            // If there are no previous projects then the "Project" of the Process
            // should be null
            if (!isPreviousProject)
            {
                // The process must keep pointing at an existing project, so the last previous
                // project id becomes its project and is taken off the list. For example, ids [p1,
                // p2] leave the process on p2 with [p1] remaining; an empty list sets the project
                // to null.
                List prevIds = process.getPreviousProjectIds();
                if (prevIds.size() > 0)
                {
                    // findById can throw FinderException; the catch below turns it into
                    // PublishingException.
                    Project prj = projectHome.findById((String) prevIds.get(prevIds.size()-1));
                    process.setProject(prj);
                    // remove with an int argument drops by index, here the last entry just
                    // promoted.
                    prevIds.remove(prevIds.size() -1);
                }
                else
                {
                    process.setProject(null);
                }
            }

            // If we are removing a Previous Project then we need to look for
            // the Process entity and remove the matching previous project ID.
            else
            {
                // Look to see if there is a Process entity with a matching
                // Previous Project ID. If so, remove it and save the change.
                try
                {
                    // For a previous project, the owning process is found through the previous id.
                    // If none exists, process stays null and nothing is updated.
                    process = processHome.findProcessByPreviousProjectId(projectId);
                }
                catch (FinderException fe)
                {
                    // do nothing just catch
                }
                if (process != null)
                {
                    List prevIds = process.getPreviousProjectIds();
                    // remove with a String argument drops the id by value; the list is then set
                    // back and the process written.
                    prevIds.remove(projectId);
                    process.setPreviousProjectIds(prevIds);
                    process.writeInstance();
                }
            }

            // no status message for completed projects
            //
            if (pProject.getStatus () != ProjectEnumStatus.getCompleted()) {
                // Completed projects get no message. Otherwise the caller's status is sent with
                // the process id, or with null when no process was found.
                PublishingStatusMessage.sendMessage(pMessageStatus,
                                                    projectId,
                                                    (process != null) ? process.getId() : null);
            }     

            // The project is removed before the process is written, and both happen in the same
            // transaction.
            pProject.remove();
            if (process != null) {
                process.writeInstance();
            }

            rollback = false;
       } catch (JMSException e) {
             exceptionThrown = true;
	       throw e;
       } catch (RemoveException e) {
             exceptionThrown = true;
           throw e;
       } catch (FinderException e) {
             exceptionThrown = true;
	       // FinderException, for example from findById, reaches the caller as
	       // PublishingException.
	       throw new PublishingException(e);
       }  finally {
          try {
             td.end(rollback);
          } catch (TransactionDemarcationException tde) {
             if (exceptionThrown == false) throw tde;
             if (pServices.isLoggingError()){
                 pServices.logError(tde);
             }
          }
        
       }
        
       // remove the process only when it belongs to this project's workflow
       //
       if (isSingleWorkflow) {
			// Runs only after the transaction has ended without error, because any exception above
			// propagates before this point. Previous projects never set isSingleWorkflow, so their
			// process is kept.
			process.delete();
       }     

       // Clears the versioning layer's project context last, after all deletion work.
       pVLTools.unsetProjectContext();

  }

 //-------------------------------------------------
 /**
  * Add a history entry to the project, retrying on concurrent updates.
  */
    public History addHistory(String pAction,
                              String pActionType,
                              String pDescription,
                              Collection pParams,
                              Project_PV pProject,
                              TransactionManager pTransactionManager,
                              CurrentDate pCurrentDate,
                              EPubService pServices)
            throws  CreateException, TransactionDemarcationException {
        
        HistoryHome historyHome = 
            ProjectConstants.getPersistentHomes().getHistoryHome();

        History history = null;
        boolean success = false;
        // attemptCount allows 10 retries: the test attemptCount-- > 0 passes for the values 10
        // down to 1, so the eleventh concurrent-update failure is rethrown. The loop ends only by
        // returning or throwing.
        int attemptCount = 10;
        while (!success) {
            try {
                // Each attempt creates a new History entity; a retry does not reuse the one
                // created by the failed attempt.
                history = historyHome.create();
                // The current user profile, if any, becomes the history's profile. A Profile
                // contributes its data source item, anything else is cast to RepositoryItem, and
                // no profile leaves the field unset.
                Object profile = ServletUtil.getCurrentUserProfile();
                if (profile instanceof Profile &&
                    profile != null) {
                    history.setProfile(((Profile)profile).getDataSource());
                } else if (profile != null) {
                     history.setProfile((RepositoryItem)profile);
                }
                history.setAction(pAction);
                history.setActionType(pActionType);
                history.setDescription(pDescription);
                history.setTimestamp(pCurrentDate.getTimeAsTimestamp());
                // Parameters are stored as a List: a collection that is not a List is copied into
                // an ArrayList, and null leaves them unset.
                if (pParams != null) {
                    if (pParams instanceof List) {
                        history.setActionParams((List)pParams);
                    } else {
                        history.setActionParams(new ArrayList(pParams));
                    }
                }
                // Save newly created history.
                history.writeInstance();
                // Save history in project.
                List histList = pProject.getHistory();
                // The history is written before it is appended to the project's list and the
                // project is written. A ConcurrentUpdateException from either write restarts the
                // attempt.
                histList.add(history);
                pProject.writeInstance();
                return history;
            } catch (EJBException ejbe) {
                // Only EJBExceptions caused by ConcurrentUpdateException are retried. The debug
                // message shows the remaining count, for example "9 of 10" on the first retry.
                if (ejbe.getCausedByException() != null &&
                    ejbe.getCausedByException() instanceof ConcurrentUpdateException) {
                    if (attemptCount-- > 0) {
                        if (pServices.isLoggingDebug()) {
                            pServices.logDebug(
                                "ConcurrentUpdateException caught updating Project history " +
                                pProject.getDisplayName() + ":" + pProject.getId() +
                                " trying again " +
                                attemptCount + " of " +
                                10 +
                                " times.",
                                ejbe.getCausedByException());
                        }
                        continue;  // try again
                    } else {
                        throw ejbe;  // EJBException
                    }
                } else {   // throw original exception
                    throw ejbe;  // EJBException
                }
            }
        }
        return null;
    }


 //----------------------------------------------------
 /**
  * Throws if the project or its workspace is not editable.
  */
    void checkEditable(Project_PV pProject, EPubService pServices)
            throws  EJBException {

      // Both the project flag and its workspace's flag must be true. If the workspace cannot be
      // resolved, the project's flag alone decides. A failure throws the unchecked EJBException,
      // and the callers above run this check before their transactions begin.
      boolean editable = pProject.isEditable();
      if (editable) {
         try {
           editable = pProject.resolveWorkspace().isEditable();
         }
         catch (PublishingException pe) { }
         catch (VersionException ve) { }
      }
      if (!editable) throw new EJBException(
                            pServices.getResource("ProjectNotEditable")
      );
  }


  // ------------------------------------
  /**
   * Set or clear the deployment status of the project for a target,
   * retrying on concurrent updates.
   **/
  public void updateDeploymentStatuses(
     String pTargetID,
     Integer pApprovalFlag,
     Project_PV pProject,
     DeploymentServer pDeploymentServer,
     EPubService pServices) {

    // Retries the whole read-modify-write up to 10 times when writing fails with
    // ConcurrentUpdateException, reading the maps again each time. There is no pause between
    // attempts here, unlike the snapshot, time and id updaters.
    boolean success = false;
    int attemptCount = 10;
    while (!success) {
        try {
            Map approvals = pProject.getDeploymentStatuses();
            Map approvalTimes = pProject.getDeploymentApprovalTimes();
            Map deployTimes = pProject.getDeploymentTimes();
            // A non-null flag records the status for the target. The approved and deployed flags
            // also stamp the current time into the matching time map, replacing any earlier stamp
            // for that target.
            if (pApprovalFlag != null) {

                approvals.put(pTargetID, pApprovalFlag);
                // The setter is called only when the map is not a ChangeAwareMap; for that type
                // the in-place put is what gets persisted.
                if (!(approvals instanceof ChangeAwareMap)) {
                    pProject.setDeploymentStatuses(approvals);
                }
                if (pApprovalFlag.equals(atg.deployment.common.Constants.APPROVED_FOR_TARGET)) {
                    approvalTimes.put(pTargetID, new Timestamp(System.currentTimeMillis()));
                    if (!(approvalTimes instanceof ChangeAwareMap)) {
                        pProject.setDeploymentApprovalTimes(approvalTimes);
                    }
                }
                if (pApprovalFlag.equals(atg.deployment.common.Constants.DEPLOYED_TO_TARGET)) {
                    deployTimes.put(pTargetID, new Timestamp(System.currentTimeMillis()));
                    if (!(deployTimes instanceof ChangeAwareMap)) {
                        pProject.setDeploymentTimes(deployTimes);
                    }
                }
            } else {
                // If the project was deployed to the current target,
                // remove its deploy time stamp.
                Object current = approvals.get(pTargetID);
                // A null flag clears the target. The deploy time is removed only if the stored
                // status, parsed through its string form, was deployed; the status and approval
                // time are removed in every case, and other targets' entries are untouched.
                if (current != null &&
                          new Integer(current + "").equals(atg.deployment.common.Constants.DEPLOYED_TO_TARGET)) {
                    deployTimes.remove(pTargetID);
                }

                // Remove all but history time for the target for the project
                approvals.remove(pTargetID);
                pProject.setDeploymentStatuses(approvals);
                approvalTimes.remove(pTargetID);
                pProject.setDeploymentApprovalTimes(approvalTimes);
            }
            pProject.writeInstance();
            success = true;
        } catch (EJBException ejbe) {
            if (ejbe.getCausedByException() != null &&
                  ejbe.getCausedByException() instanceof ConcurrentUpdateException) {

                // Example: the first conflict drops the count from 10 to 9 and logs "trying again
                // 9 of 10"; after the tenth retry the count is 0 and the next conflict is
                // rethrown. EJBExceptions with any other cause are rethrown at once.
                if (attemptCount-- > 0) {

                    if (pDeploymentServer.isLoggingDebug()) {
                        pDeploymentServer.logDebug(
                            "ConcurrentUpdateException caught updating Project " +
                            pProject.getDisplayName() + ":" + pProject.getId () +
                            " for target " + pTargetID +
                            ", trying again " +
                            attemptCount + " of " +
                            10 +
                            " times.",
                            ejbe.getCausedByException());
                    }
                    continue;  // try again
                } else {
                    throw ejbe;  // EJBException
                }
            } else {
                // throw original exception
                throw ejbe;  // EJBException
            }
        }
    }
  }


  // ------------------------------------
  /**
   * Set or clear the deployment snapshot of the project for a target,
   * retrying on concurrent updates.
   **/
  public void updateDeploymentSnapshots(
    String pTargetID,
    String pSnapshotID,
    Project_PV pProject,
    DeploymentServer pDeploymentServer,
    EPubService pServices) {

    // Same retry pattern as the status updater, but each retry waits before starting.
    boolean success = false;
    int attemptCount = 10;
    while (!success) {
        try {
            Map snapshots = pProject.getDeploymentSnapshots();
            if (pSnapshotID != null) {
                snapshots.put(pTargetID, pSnapshotID);
                if (!(snapshots instanceof ChangeAwareMap)) {
                    pProject.setDeploymentSnapshots(snapshots);
                }
            } else {
                // Clearing removes the target's entry and returns its old id. The snapshot itself
                // is removed from the version manager only when an id existed, so a target without
                // a snapshot only causes the write.
                String snapshotId = (String)snapshots.remove(pTargetID);
                if (!(snapshots instanceof ChangeAwareMap)) {
                    pProject.setDeploymentSnapshots(snapshots);
                }
                if (snapshotId != null) {
                    // Remove Snapshot from Versioning Layer
                    VersionManager versionManager =
                        pDeploymentServer.getVersionManager();
                    versionManager.removeSnapshot(
                        versionManager.getSnapshotByID(snapshotId));
                }
            }
            pProject.writeInstance();
            success = true;
        } catch (EJBException ejbe) {
            if (ejbe.getCausedByException() != null &&
                  ejbe.getCausedByException() instanceof ConcurrentUpdateException) {

                // Each retry first waits 5000 ms, so ten retries add up to 50 seconds of waiting.
                // An interrupt ends the wait early and the retry goes ahead.
                if (attemptCount-- > 0) {
                    // back off briefly before retrying
                    try { Thread.sleep(5000); } catch (InterruptedException ex) { }
                    if (pDeploymentServer.isLoggingDebug()) {
                        pDeploymentServer.logDebug(
                            "ConcurrentUpdateException caught updating Project " +
                            pProject.getDisplayName() + ":" + pProject.getId () +
                            " for target " + pTargetID +
                            ", trying again " +
                            attemptCount + " of " +
                            10 +
                            " times.",
                            ejbe.getCausedByException());
                    }
                    continue;  // try again
                } else {
                    throw ejbe;  // EJBException
                }
            } else {
                // throw original exception
                throw ejbe;  // EJBException
            }
        } catch (VersionException ve) {
            // ignored
        }
    }
  }


  // ------------------------------------
  /**
   * Set or clear the deployment time of the project for a target,
   * retrying on concurrent updates.
   **/
  public void updateDeploymentTimes(
    String pTargetID,
    Timestamp pDeploymentTime,
    Project_PV pProject,
    DeploymentServer pDeploymentServer,
    EPubService pServices) {

    // Same retry-with-pause pattern as the snapshot updater: a non-null time is stored for the
    // target, null removes the entry, and the setter is called only for maps that are not
    // ChangeAwareMap.
    boolean success = false;
    int attemptCount = 10;
    while (!success) {
        try {
            Map deploymentTimes = pProject.getDeploymentTimes();
            if (pDeploymentTime != null) {
                deploymentTimes.put(pTargetID, pDeploymentTime);
                if (!(deploymentTimes instanceof ChangeAwareMap)) {
                    pProject.setDeploymentTimes(deploymentTimes);
                }
            } else {
                deploymentTimes.remove(pTargetID);
                if (!(deploymentTimes instanceof ChangeAwareMap)) {
                    pProject.setDeploymentTimes(deploymentTimes);
                }
            }
            pProject.writeInstance();
            success = true;
        } catch (EJBException ejbe) {
            if (ejbe.getCausedByException() != null &&
                  ejbe.getCausedByException() instanceof ConcurrentUpdateException) {

                // Up to ten retries, each after a 5000 ms pause; the eleventh conflict is
                // rethrown.
                if (attemptCount-- > 0) {

                    // back off briefly before retrying
                    try { Thread.sleep(5000); } catch (InterruptedException ex) { }
                    if (pDeploymentServer.isLoggingDebug()) {
                        pDeploymentServer.logDebug(
                            "ConcurrentUpdateException caught updating Project " +
                            pProject.getDisplayName() + ":" + pProject.getId () +
                            " for target " + pTargetID +
                            ", trying again " +
                            attemptCount + " of " +
                            10 +
                            " times.",
                            ejbe.getCausedByException());
                    }
                    continue;  // try again
                } else {
                    throw ejbe;  // EJBException
                }
            } else {
                // throw original exception
                throw ejbe;  // EJBException
            }
        }
    }
}


  // ------------------------------------
  /**
   * Set or clear the deployment id of the project for a target,
   * retrying on concurrent updates.
   **/
  public void updateDeploymentIds(
    String pTargetID,
    String pDeploymentId,
    Project_PV pProject,
    DeploymentServer pDeploymentServer,
    EPubService pServices) {

    // Same pattern again for the deployment id map: a non-null id is stored for the target and
    // null removes the entry.
    boolean success = false;
    int attemptCount = 10;
    while (!success) {
        try {
            Map deploymentIds = pProject.getDeploymentIds();
            if (pDeploymentId != null) {
                deploymentIds.put(pTargetID, pDeploymentId);
                if (!(deploymentIds instanceof ChangeAwareMap)) {
                    pProject.setDeploymentIds(deploymentIds);
                }
            } else {
                deploymentIds.remove(pTargetID);
                if (!(deploymentIds instanceof ChangeAwareMap)) {
                    pProject.setDeploymentIds(deploymentIds);
                }
            }
            pProject.writeInstance();
            success = true;
        } catch (EJBException ejbe) {
            if (ejbe.getCausedByException() != null &&
                  ejbe.getCausedByException() instanceof ConcurrentUpdateException) {

                // Ten retries with a 5000 ms pause each; once the count reaches zero, the next
                // conflict is rethrown.
                if (attemptCount-- > 0) {

                    // back off briefly before retrying
                    try { Thread.sleep(5000); } catch (InterruptedException ex) { }
                    if (pDeploymentServer.isLoggingDebug()) {
                        pDeploymentServer.logDebug(
                            "ConcurrentUpdateException caught updating Project " +
                            pProject.getDisplayName() + ":" + pProject.getId () +
                            " for target " + pTargetID +
                            ", trying again " +
                            attemptCount + " of " +
                            10 +
                            " times.",
                            ejbe.getCausedByException());
                    }
                    continue;  // try again
                } else {
                    throw ejbe;  // EJBException
                }
            } else {
                // throw original exception
                throw ejbe;  // EJBException
            }
        }
    }
  }


  /**
   * Return the project's workspace, throwing if it can't be found.
   **/
    public Workspace resolveWorkspace (Project_PV pProject,
                                       VersionManager pVersionManager,
                                       EPubService pServices)
            throws PublishingException, VersionException {

      // Two failures get separate message keys: a project with no workspace name, and a name for
      // which the version manager returns null. A VersionException from the lookup propagates
      // unchanged.
      String workspaceName = pProject.getWorkspace ();
      if (workspaceName == null) {
        Object [] args = new String[] {pProject.getDisplayName(),
                                       pProject.getId()};
        throw new PublishingException(pServices.getResource(),
                                      "CannotRevertNoWorkspace", args);
      }

      Workspace w
         = pVersionManager.getWorkspaceByName (workspaceName);
      if (w == null) {
        Object [] args = new String [] {workspaceName,
                                        pProject.getDisplayName(),
                                        pProject.getId()};
        throw new PublishingException(pServices.getResource(),
                                      "WorkspaceNotFoundForProject", args);
      }
      return w;
    }


  /**
   * Approve the project for deployment to the given target.
   **/
    public void approveDeployment (Target pTarget, Project_PV pProject,
                                   VersionManager pVersionManager,
                                   TransactionManager pTransactionManager,
                                   EPubService pServices)
            throws PublishingException, VersionException, AssetLockException {


        // Nested try: the inner finally always ends the transaction, and the outer catch handles
        // only a TransactionDemarcationException from begin or end. Inner failures are saved
        // first, so if ending the transaction also fails, the saved exception is logged over and
        // rethrown rather than lost.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbackTransaction = true;
        VersionException innerVE = null;
        PublishingException innerPE = null;

        try {
          try {

            td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

            // nothing to do if already checked in and marked deployed

            if (pProject.isCheckedIn() && Utils.isMarkedDeployed(pProject, pTarget)) {
                // Nothing to do when the project is already checked in and marked deployed for
                // this target. Returning still runs the finally, which ends the transaction with
                // the rollback flag set although nothing was changed.
                return;
            }

            // If the project hasn't been checked in, then the workspace must be locked
            // prior to approval.

            if (!pProject.isCheckedIn()) {
                // A project that is not checked in must hold its asset locks before approval. An
                // AssetLockException from this call is not saved, and the transaction ends with
                // rollback.
                pProject.acquireAssetLocks();
            }

            // Update status information related to approval flags and approval timestamps.
            pProject.updateDeploymentStatuses(
                          pTarget.getID(),
                          atg.deployment.common.Constants.APPROVED_FOR_TARGET);
            // Reached after the project has recorded APPROVED_FOR_TARGET for the target, together
            // with its approval time.
            rollbackTransaction = false;

          } catch (VersionException ve) {
            innerVE = ve;
            throw innerVE;
          } catch (PublishingException de) {
            innerPE = de;
            throw innerPE;
          } finally {
            td.end(rollbackTransaction); 
          }
        } catch (TransactionDemarcationException tde) {
            Object[] args = new String[] {pProject.getDisplayName(), pProject.getId()};
            // A transaction failure on its own is wrapped as TransactionError naming the project.
            // If an inner exception was already propagating, that exception wins.
            if (innerVE == null && innerPE == null) {
                throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);
            }
            if (pServices.isLoggingError()) {
                pServices.logError(tde);
            }
            if (innerVE != null) throw innerVE;
            if (innerPE != null) throw innerPE;
        }
   }


  /**
   * Approve the project for deployment to all targets.
   **/
    public void approveDeployment (Project_PV pProject,
                                   DeploymentServer pDeploymentServer,
                                   TransactionManager pTransactionManager,
                                   EPubService pServices)
            throws PublishingException, VersionException, AssetLockException {


        // Approves every target through the project's per-target approveDeployment inside the
        // transaction begun here. A failure on any target leaves rollback set for the whole loop.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbackTransaction = true;
        VersionException innerVE = null;
        PublishingException innerPE = null;

        try {
          try {

            td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

            Target[] targets = pDeploymentServer.getTargets();
            // A server with no targets approves nothing, but the transaction still commits.
            if (targets != null) {
              for (int i = 0; i < targets.length; i++) {
                pProject.approveDeployment(targets[i]);
              }
            }
            rollbackTransaction = false;

          } catch (VersionException ve) {
            innerVE = ve;
            throw innerVE;
          } catch (PublishingException de) {
            innerPE = de;
            throw innerPE;
          } finally {
            td.end(rollbackTransaction); 
          }
        } catch (TransactionDemarcationException tde) {
            Object[] args = new String[] {pProject.getDisplayName(), pProject.getId()};
            if (innerVE == null && innerPE == null) {
                throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);
            }
            if (pServices.isLoggingError()) {
                pServices.logError(tde);
            }
            if (innerVE != null) throw innerVE;
            if (innerPE != null) throw innerPE;
        }
    }


  /**
   * Acquire asset locks for all assets in this Project's workspace.
   **/
    public void acquireAssetLocks (Project_PV pProject,
                                   VersionManager pVersionManager,
                                   EPubService pServices)
      throws  PublishingException,
              VersionException,
              AssetLockException {

      // A checked-in workspace cannot be locked, and the request fails with
      // CannotLockProjectCheckedin.
      Workspace w = pProject.resolveWorkspace();
      if (w.isCheckedIn()) {
        Object [] args = new String[] {pProject.getDisplayName(),
                                       pProject.getId()};
        throw new PublishingException(pServices.getResource(),
                                      "CannotLockProjectCheckedin",
                                      args);
      }

      // lockAllAssets returning false means some asset is locked elsewhere. The AssetLockException
      // receives the project, workspace and services so it can describe the lock holders, and that
      // description goes to the debug log.
      if (!w.lockAllAssets()) {

        Object[] args = new String[] {pProject.getDisplayName(),
                                       pProject.getId()};
        AssetLockException ale
            = new AssetLockException (pServices.getResource(),
                                      "CannotLockProjectAssetsLockedByOther",
                                      args, pProject, w, pServices);
        if (pServices.isLoggingDebug()) {
          pServices.logDebug (ale.getMessage () + "\n" +
                      ale.getAssetsLockedByProjectString () );
        }
        throw ale;
      }

      // mark project as locked
      pProject.setLocked (true);
      // mark workspace as non-editable
      w = pProject.resolveWorkspace();
      // The workspace is resolved again through the project before being made non-editable, and
      // the project is then written with its locked flag set.
      w.setEditable (false);
      // save the project

      pProject.writeInstance ();
     
    }


 //-----------------------------------------------------------------
 /**
  * Unlocks the assets of this project if they are locked.  Unless the
  * workspace is checked in, the unlock fails (exception) if any target
  * that is not one-off has the project approved, accepted or deployed.
  */
  public void releaseAssetLocks (Project_PV pProject,
                                 DeploymentServer pDeploymentServer,
                                 VersionManager pVersionManager,
                                 EPubService pServices)
      throws  PublishingException, VersionException {

      // Does nothing unless the workspace is currently locked; no transaction is begun here.
      Workspace w = pProject.resolveWorkspace();
      if (w.isLocked()) {

        // A checked-in workspace unlocks without checks; otherwise every target status is scanned
        // first.
        if (!w.isCheckedIn()) {
          // Find targets with established approval flags, skipping
          // one-off targets.  If any, fail to unlock.
          Map approvals = pProject.getDeploymentStatuses();
          Set entries = approvals.entrySet();
          Iterator i = entries.iterator();
          while (i.hasNext()) {
            Map.Entry e = (Map.Entry) i.next();
            String targetID = (String) e.getKey();
            Target t = pDeploymentServer.getTargetByID(targetID);
            // One-off targets are skipped. An id with no target on the server is not skipped, and
            // it appears as "null" in the message.
            if ((t != null) && (t.isOneOff())) continue;
            Object object = e.getValue();
            // Statuses are parsed through their string form. Approved, accepted or deployed on any
            // other target blocks the unlock with CannotUnlockAssetsForProject, and a stored value
            // that is not numeric throws NumberFormatException.
            Integer approvalState = new Integer(object+"");
            if (atg.deployment.common.Constants.APPROVED_FOR_TARGET.equals(approvalState) ||
                atg.deployment.common.Constants.ACCEPTED_FOR_TARGET.equals(approvalState) ||
                atg.deployment.common.Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
              String tname = (t == null) ? "null" : t.getName();
              Object [] args = new String[] {pProject.getDisplayName(),
                                             pProject.getId(), tname, targetID };
              throw new PublishingException(pServices.getResource(),
                                            "CannotUnlockAssetsForProject",
                                            args);
            }
          }
        }

        // After the unlock, the project's locked flag is cleared, the workspace is made editable
        // again and the project is written.
        w.unlockAllAssets();

        // mark project as unlocked
        pProject.setLocked (false);
        // mark workspace as editable
        w = pProject.resolveWorkspace();
        w.setEditable (true);
        // save the project
        pProject.writeInstance ();
      }
    }




 //-----------------------------------------------------
 /** 
  * Given the target in question, revoke the project's deployment
  * approval for that target and fail its workflow step for
  * that target.
  */
    public void revokeDeploymentApproval(Target pTarget,
                                         Project_PV pProject,
                                         TransactionManager pTransactionManager,
                                         WorkflowAdvancer pWorkflowAdvancer,
                                         EPubService pServices)
            throws PublishingException, JMSException, TransactionDemarcationException {

        // Each inner exception is saved before it is rethrown. A TransactionDemarcationException
        // raised inside also reaches the outer handler, which finds innerTDE set, logs it and
        // rethrows it unchanged instead of wrapping it.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbackTransaction = true;
        PublishingException innerPE = null;
        JMSException innerJMSE = null;
        TransactionDemarcationException innerTDE = null;

        try {
          try {

            td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

            // update current project status
            Map approvals = pProject.getDeploymentStatuses();
            pProject.getDeploymentApprovalTimes();
            // With no status for the target there is nothing to revoke, and the transaction
            // commits unchanged.
            Object object = approvals.get(pTarget.getID());
            if (object != null) {
                Integer approvalState = new Integer(object+"");
                // Only an APPROVED status can be revoked. Accepted or deployed states fail with
                // CannotRevokeDeploymentApprovalItMoved, naming the target.
                if (!atg.deployment.common.Constants.APPROVED_FOR_TARGET.equals(approvalState)) {
                    // the project has moved past approval for this target

                    Object[] args = new String[] {pProject.getDisplayName(),
                                                    pProject.getId (),
                                                    pTarget.getName(),
                                                    pTarget.getID () };
                    throw new PublishingException(pServices.getResource(),
                                           "CannotRevokeDeploymentApprovalItMoved",
                                           args );
                }

                // Approval flags should get removed if the project was not deployed to target.
                // If the project was deployed to a target, it's states should be left as-is.
                if (!atg.deployment.common.Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
                    // Clearing through updateDeploymentStatuses with null removes the target's
                    // status and approval time and writes the project. The workflow advancer is
                    // then told this project's step failed, and a JMSException from it rolls back
                    // the cleared status.
                    pProject.updateDeploymentStatuses(pTarget.getID(), null);
                }

                // tell the workflow advancer that this step has failed
                pWorkflowAdvancer.advanceWorkflowFailure (new String [] {pProject.getId ()}, pTarget);
            }

            // if none matched, we don't care
            rollbackTransaction = false;

          } catch (PublishingException pe) {
            innerPE = pe;
            throw innerPE;
          } catch (JMSException jmse) {
            innerJMSE = jmse;
            throw innerJMSE;
          } catch (TransactionDemarcationException tde) {
            innerTDE = tde;
            throw innerTDE;
          } finally {
            td.end(rollbackTransaction);
          } // finally
        } catch (TransactionDemarcationException tde) {
            Object[] args = new String[] {pProject.getDisplayName(), pProject.getId()};
            if (innerPE == null && innerJMSE == null && innerTDE == null) {
                throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);
            }
            if (pServices.isLoggingError()) {
                pServices.logError(tde);
            }
            if (innerPE != null) throw innerPE;
            if (innerJMSE != null) throw innerJMSE;
            if (innerTDE != null) throw innerTDE;
        }

    } // revoke deployment approval


    //-----------------------------------------------------
    /**
     * Revoke the approval granted for the given project and target, and
     * advance the associated workflow with a failure.
     */
    void revokeApproval (Target pTarget,
                        Project_PV pProject,
                        WorkflowAdvancer pWorkflowAdvancer,
                        EPubService pServices)
            throws PublishingException, JMSException, TransactionDemarcationException {

        // update the approval flags on the project
        Map approvals = pProject.getDeploymentStatuses();
        // Begins no transaction and edits the status and approval-time maps in place instead of
        // calling updateDeploymentStatuses. Nothing here writes the project, so the changes are
        // persisted only through the maps or the caller.
        Map approvalTimes = pProject.getDeploymentApprovalTimes();
        Object object = approvals.get(pTarget.getID());
        if (object != null) {
            Integer approvalState = new Integer(object+"");
            // Same rule as above: any status other than APPROVED has moved on and cannot be
            // revoked.
            if (!atg.deployment.common.Constants.APPROVED_FOR_TARGET.equals(approvalState)) {
                // the project has moved past approval for this target
                Object[] args = new String[] {pProject.getDisplayName(),
                                                pProject.getId (),
                                                pTarget.getName(),
                                                pTarget.getID () };

                throw new PublishingException(pServices.getResource(),
                                       "CannotRevokeDeploymentApprovalItMoved",
                                       args );
            }

            // Remove the approval flag and approval time for the target
            // unless the project was deployed to it.

            if (!atg.deployment.common.Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
                approvals.remove( pTarget.getID() );
                approvalTimes.remove( pTarget.getID() );
            }

            // Advance the workflow with a failure so tasks get reset
            pWorkflowAdvancer.advanceWorkflowFailure (new String [] {pProject.getId ()}, pTarget);
        }
    }


 //-------------------------------------------------
 /**
  * Reopen the project for editing, unless a deployment
  * approval is pending for any target.
  */
    public void reopen(Project_PV pProject,
                       DeploymentServer pDeploymentServer,
                       VersionManager pVersionManager,
                       TransactionManager pTransactionManager,
                       EPubService pServices)
            throws PublishingException, VersionException {

        // A checked-in project cannot be reopened, and this check runs before any transaction
        // begins.
        insureWorkspaceOpen("reopen()", pProject, pVersionManager, pServices);


        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbackTransaction = true;
        PublishingException innerPE = null;

        try {
          try {
            td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);

            // get my approval flags
            Map approvals = pProject.getDeploymentStatuses();
            Set entries = approvals.entrySet();
            Iterator i = entries.iterator();
            // Any target with an approved or accepted status blocks reopening, and the message
            // names the target ("null" when the server does not know the id). Deployed and other
            // statuses do not block.
            while (i.hasNext()) {
                Map.Entry e = (Map.Entry) i.next();
                String targetID = (String) e.getKey();
                Object object = e.getValue();
                Integer approvalState = new Integer(object+"");
                if (atg.deployment.common.Constants.APPROVED_FOR_TARGET.equals(approvalState) ||
                    atg.deployment.common.Constants.ACCEPTED_FOR_TARGET.equals(approvalState)) {
                    Target t = pDeploymentServer.getTargetByID(targetID);
                    String tname = (t == null) ? "null" : t.getName();
                    if (pDeploymentServer.isLoggingDebug()) {
                      pDeploymentServer.logDebug("Project " + pProject.getDisplayName() +
                                                 ":" + pProject.getId() +
                                                 " reopen failed because of " + tname +
                                                 " = " + approvalState);
                    }
                    Object [] args = new String[] {pProject.getDisplayName(),
                                                   pProject.getId(), tname};

                    throw new PublishingException(pServices.getResource(),
                                          "CannotReopenProjectDeploymentPending",
                                           args );
                }
            } // while

            // project is open again
            pProject.setStatus(ProjectEnumStatus.getActive());
            // The project becomes active and editable and its workspace editable, all saved by a
            // single project write. A VersionException from resolveWorkspace propagates without
            // being saved.
            pProject.setEditable(true);
            Workspace workspace = pProject.resolveWorkspace();
            workspace.setEditable(true);
            pProject.writeInstance();
            
            rollbackTransaction = false;

          } catch (PublishingException de) {
            innerPE = de;
            throw innerPE;
          } finally {
            td.end(rollbackTransaction);
          }
        } catch (TransactionDemarcationException tde) {
            Object[] args = new String[] {pProject.getDisplayName(), pProject.getId()};
            if (innerPE == null) {
                throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);
            }
            if (pServices.isLoggingError()) {
                pServices.logError(tde);
            }
            if (innerPE != null) throw innerPE;
        }
    }


 //-------------------------------------------------
 /**
  * Revert the project's deployment on the given target.
  * @param pTarget optional
  * @param pInitiatorID the initiator of the revert
  */
    public void revertDeployment(Target pTarget,
                                 String pInitiatorID,
                                 Calendar pDeployTime,
                                 Project_PV pProject,
                                 DeploymentServer pDeploymentServer,
                                 VersionManager pVersionManager,
                                 TransactionManager pTransactionManager,
                                 EPubService pServices)
             throws PublishingException, VersionException, DeploymentException {

        // Runs the shared revertDeployments for one target inside a transaction.
        // DeploymentException, VersionException and PublishingException are saved before the
        // finally block, so a failing td.end cannot hide them.
        TransactionDemarcation td = new TransactionDemarcation();
        boolean rollbackTransaction = true;
        DeploymentException innerDE = null;
        VersionException innerVE = null;
        PublishingException innerPE = null;

        try {
          try {
            td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
            revertDeployments(pTarget,
                       pInitiatorID,
                       pDeployTime,
                       pProject,
                       pDeploymentServer,
                       pVersionManager,
                       pServices);

            rollbackTransaction = false;

          } catch (DeploymentException de) {
            innerDE = de;
            throw innerDE;
          } catch (VersionException ve) {
            innerVE = ve;
            throw innerVE;
          } catch (PublishingException de) {
            innerPE = de;
            throw innerPE;
          } finally {
            td.end(rollbackTransaction);
          }
        } catch (TransactionDemarcationException tde) {
            Object[] args = new String[] {pProject.getDisplayName(), pProject.getId()};
            if (innerDE == null && innerVE == null && innerPE == null) {
                throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);
            }
            if (pServices.isLoggingError()) {
                pServices.logError(tde);
            }
            if (innerDE != null) throw innerDE;
            if (innerVE != null) throw innerVE;
            if (innerPE != null) throw innerPE;
        }
   }

 //-------------------------------------------------
 /**
  * Revert the project's deployments on all targets.
  */
    public void revertDeployments (String pInitiatorID,
                       Calendar pDeployTime,
                       Project_PV pProject,
                       DeploymentServer pDeploymentServer,
                       VersionManager pVersionManager,
                       TransactionManager pTransactionManager,
                       EPubService pServices)
            throws PublishingException, VersionException, DeploymentException {

       TransactionDemarcation td = new TransactionDemarcation();
       boolean rollbackTransaction = true;
       DeploymentException innerDE = null;
       VersionException innerVE = null;
       PublishingException innerPE = null;

       try {
         try {
           td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
           // Passing a null target makes the shared implementation revert every target marked
           // deployed.
           revertDeployments(null,
                       pInitiatorID,
                       pDeployTime,
                       pProject,
                       pDeploymentServer,
                       pVersionManager,
                       pServices);

           rollbackTransaction = false;

         } catch (VersionException ve) {
           innerVE = ve;
           throw innerVE;
         } catch (PublishingException de) {
           innerPE = de;
           throw innerPE;
         } finally {
           td.end(rollbackTransaction);
         }
       } catch (TransactionDemarcationException tde) {
           Object[] args = new String[] {pProject.getDisplayName(), pProject.getId()};
           if (innerDE == null && innerVE == null && innerPE == null) {
               throw new PublishingException(pServices.getResource(), "TransactionError", args, tde);
           }
           if (pServices.isLoggingError()) {
               pServices.logError(tde);
           }
           if (innerDE != null) throw innerDE;
           if (innerVE != null) throw innerVE;
           if (innerPE != null) throw innerPE;
       }
    }

 //---------------------------
 /**
  * Shared implementation of revertDeployment and revertDeployments.
  * @param pTarget optional
  */
    void revertDeployments (Target pTarget,
                                    String pInitiatorID,
                                    Calendar pDeployTime,
                                    Project_PV pProject,
                                    DeploymentServer pDeploymentServer,
                                    VersionManager pVersionManager,
                                    EPubService pServices)
            throws PublishingException, VersionException, DeploymentException {

        // Checked-in projects cannot be reverted.
        insureWorkspaceOpen("revertDeployments()", pProject, pVersionManager, pServices);

        String projectID = pProject.getId(); // project in question
        int dIdx;

        // Check to see if any deployments are active for this project.  If so, throw a
        // publishing exception and don't allow the revert.

        Deployment[] ds = pDeploymentServer.getDeploymentsForProject (pProject);
        // An active deployment blocks the revert when it is on the requested target, or on any
        // target when none was given, unless it is itself a revert deployment.
        for ( dIdx = 0 ; ((ds != null)&&(dIdx < ds.length)); dIdx++) {
          // fail if the project is part of a deployment on the target being
          // reverted (or on any target) that is not itself a revert

          if (((pTarget == null) || ds[dIdx].getTarget ().getID ().equals(pTarget.getID ()))
                && !ds[dIdx].isRevertDeployment()) {
            Object[] args = new String[] {pProject.getDisplayName(), pProject.getId(), ds[dIdx].getTarget ().getName ()};
            throw new PublishingException (pServices.getResource(),
                               "CannotReopenProjectPartOfDeployment", args);
          }
        }

        // Revert each target the project has been deployed to, as identified
        // via the deployment status flags.
        Map statuses = pProject.getDeploymentStatuses();
        Set keys = statuses.keySet();
        Iterator i = keys.iterator();
        Target t;
        String targetID;
        while (i.hasNext()) {
            targetID = (String)i.next();
            Object object = statuses.get(targetID);
            if (object != null) {
                Integer approvalState = new Integer(object+"");
                // Only targets marked deployed are reverted, and only the requested one when a
                // target was given. A stored id with no target on the server is logged and
                // skipped.
                if (atg.deployment.common.Constants.DEPLOYED_TO_TARGET.equals(approvalState)) {
                    if ((pTarget == null) || (pTarget.getID().equals(targetID))) {
                        t = pDeploymentServer.getTargetByID(targetID);
                        if (t == null) {       
                            if (pDeploymentServer.isLoggingError()) {
                                pDeploymentServer.logError(pServices.getResource(
                                                               "RevertCalledOnNonExistentTarget",
                                                               new String[] {pProject.getDisplayName(),
                                                                             targetID}));
                            }
                            continue;
                        }           

                        // Starts a revert of this project on the target with the given time and
                        // initiator. Targets are handled in turn, so a DeploymentException stops
                        // the loop after earlier targets have already started reverting.
                        t.deployRevert(projectID,
                                       pDeployTime,  
                                       pInitiatorID);
                    }

                } // status indicates deployed
            } // have status

        } // loop through targets
    }


    // --------------------------------------------------------------------
    void insureWorkspaceOpen (String pMethodName, Project pProject,
                              VersionManager pVersionManager, EPubService pServices)
      throws PublishingException, VersionException {

      // Only the checked-in flag is tested. The method name goes into the message so the error
      // shows which operation was refused.
      if (pProject.isCheckedIn()) {

          Object [] args = new String[] {pMethodName, pProject.getDisplayName ()};
          throw new atg.epub.PublishingException (
                                 pServices.getResource (),
                                 "CannotCallMethodProjectImmutable",
                                 args);
      }
    }


    /**
     * No longer supported.
     */
    public void renounce (String pComment, Project_PV pProject,
                          DeploymentServer pDeploymentServer,
                          TransactionManager pTransactionManager,
                          EPubService pServices)
        throws  EJBException, PublishingException, JMSException {

        // Always throws the unchecked UnsupportedOperationException, whatever the arguments.
        throw new UnsupportedOperationException ("Operation can not be supported anymore due to systemic changes");
    }


    /**
     * No longer supported.
     */
    public void renounce (Target pTarget, String pComment,
                          Project_PV pProject,
                          TransactionManager pTransactionManager,
                          EPubService pServices)
        throws  EJBException, PublishingException, JMSException {

        // Always throws UnsupportedOperationException, just like the other renounce overload.
        throw new UnsupportedOperationException ("Operation can not be supported anymore due to systemic changes");
    }
}
