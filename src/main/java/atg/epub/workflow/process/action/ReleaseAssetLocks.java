/*
 * Releases the asset locks held by the project of the process in the execution context. The
 * project is resolved through getProject. Lookup, version, asset-lock and publishing failures are
 * each rethrown wrapped in a ProcessException.
 */
package atg.epub.workflow.process.action;

import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

// ReleaseAssetLocks
/**
 * Process action to release any asset locks associated with
 * a project.
 *
 */
public class ReleaseAssetLocks extends PublishingAction {
    
    /**
     * Class version information.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ReleaseAssetLocks.java#2 $$Change: 532316 $";

    //---------------------------------------
    
    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) 
        throws ProcessException {
        try {
            // getProject finds the process by the subject's repository id, calls writeInstance on
            // it, and then returns its project.
            Project project = getProject(pContext);
            project.releaseAssetLocks();
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        } catch (VersionException ve) {
            throw new ProcessException(ve);
        } catch (AssetLockException ale) {
            throw new ProcessException(ale);
        } catch (PublishingException pe) {
            throw new ProcessException(pe);
        }
        catch (EJBException ejbe) {
            // Wraps the EJBException's own cause rather than the EJBException, so callers see the
            // underlying failure directly.
            throw new ProcessException(ejbe.getCausedByException());
        }
    }

    /**
     * Get the unique name of this action.
     *
     * @return the name
     */
    public String getActionName() {
      return "releaseAssetLocks";
    }
    
}
