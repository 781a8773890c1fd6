/*
 * Reopens the project of the process in the execution context so it can take further edits. The
 * project is resolved through getProject, and each caught failure is rethrown wrapped in a
 * ProcessException.
 */
package atg.epub.workflow.process.action;

import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

// ReopenProject
/**
 * Process action to re-open the associated project for additional
 * edits. 
 *
 */
public class ReopenProject extends PublishingAction {
    
    /**
     * Class version information.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ReopenProject.java#2 $$Change: 532316 $";

    //---------------------------------------
    
    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) 
        throws ProcessException {
        try {
            Project project = getProject(pContext);
            // Failures while reopening arrive as VersionException or PublishingException and are
            // wrapped below.
            project.reopen();
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        } catch (VersionException ve) {
            throw new ProcessException(ve);
        } catch (PublishingException pe) {
            throw new ProcessException(pe);
        }
        catch (EJBException ejbe) {
            // The EJBException itself is wrapped here, not its getCausedByException cause as in
            // ReleaseAssetLocks.
            throw new ProcessException(ejbe);
        }
    }

    /**
     * Get the unique name of this action.
     *
     * @return the name
     */
    public String getActionName() {
      return "reopenProject";
    }
    
}
