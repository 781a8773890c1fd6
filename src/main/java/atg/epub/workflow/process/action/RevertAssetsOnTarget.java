package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

// RevertAssetsOnTarget
/**
 * Process action to revert assets onto a target associated with
 * a project.  See {@link atg.deployment.server.Target Target}
 * for more information on targets.
 * <p>
 * This action does the following:
 *   Retrieves the associated Project from the associated process.
 *   Reverts the deployment of the project on the passed-in target.
 * <p>
 * Required Parameters:
 *   target: The name or ID of the target to revert assets on.
 */
public class RevertAssetsOnTarget extends PublishingAction {
    
    /**
     * Class version information.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnTarget.java#2 $$Change: 532316 $";

    //---------------------------------------
    
    /**
     * Stores the initial parameters of the action.
     */
    public void initialize(Map pParameters) throws ProcessException { 
        // The target is required. Its value is read as an ID or as a name, depending on the
        // configuration flag.
        storeRequiredParameter(pParameters, sTargetParameterName, String.class);
    }

    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) 
        throws ProcessException {
        // Resolved before the try block, so an unknown or one-off target fails with its own
        // ProcessException before the project is looked up.
        Target target = getTarget(pContext, getActionConfiguration().getConfiguration());
        try {
            Project project = getProject(pContext);
            revert(project, target, pContext);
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
    protected void revert(Project project, Target target, ProcessExecutionContext pContext)
        throws PublishingException, DeploymentException, VersionException {
        // Only the given target is reverted, as the user from getUser, which may be null.
        project.revertDeployment(target, getUser(pContext), null);        
    }

    /**
     * Get the unique name of this action.
     *
     * @return the name
     */
    public String getActionName() {
      return "revertAssetsOnTarget";
    }
    
}
