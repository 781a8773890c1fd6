package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

// RevertAssetsOnTargetNow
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
public class RevertAssetsOnTargetNow extends RevertAssetsOnTarget {
    
    /**
     * Class version information.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnTargetNow.java#2 $$Change: 532316 $";

    //---------------------------------------

    /**
     * Revert the deployment, for use be sub classes.
     */
    @Override
    protected void revert(Project project, Target target, ProcessExecutionContext pContext)
        throws PublishingException, DeploymentException, VersionException {
        // Makes the same call as the parent's revert: only the resolved target is reverted, as the
        // user from getUser.
        project.revertDeployment(target, getUser(pContext), null);        
    }

    /**
     * Get the unique name of this action.
     *
     * @return the name
     */
    @Override
    public String getActionName() {
      // A separate action name. Target resolution and exception mapping come from the parent.
      return "revertAssetsOnTargetNow";
    }
    
}
