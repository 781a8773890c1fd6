package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

// RevertAssetsOnAllTargets
/**
 * Process action to revert assets onto all targets associated with
 * a project.
 *
 */
public class RevertAssetsOnAllTargets extends PublishingAction {
   
    /**
     * Class version information.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnAllTargets.java#2 $$Change: 532316 $";
    
    //---------------------------------------    
    
    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) 
        throws ProcessException {
        try {
            Project project = getProject(pContext);
            // The revert is kept in an overridable method, so subclasses change only the revert
            // and keep the lookup and exception mapping.
            revert(project, pContext);
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        } catch (DeploymentException de) {
            throw new ProcessException(de);
        } catch (VersionException ve) {
            throw new ProcessException(ve);
        } catch (PublishingException pe) {
            throw new ProcessException(pe);
        }
        catch (EJBException ejbe) {
            // Only the cause of the EJBException is kept.
            throw new ProcessException(ejbe.getCausedByException());
        }
    }

    /**
     * Revert the deployment, for use be sub classes.
     */
    protected void revert(Project project, ProcessExecutionContext pContext)
        throws PublishingException, DeploymentException, VersionException {
        // All deployments are reverted as the user from getUser, which may be null. Null is passed
        // as the last argument.
        project.revertDeployments(getUser(pContext), null);        
    }
    
    /**
     * Get the unique name of this action.
     *
     * @return the name of this action
     */
    public String getActionName() {
      return "revertAssetsOnAllTargets";
    }
    
}
