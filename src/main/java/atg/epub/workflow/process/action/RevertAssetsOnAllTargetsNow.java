package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

// RevertAssetsOnAllTargetsNow
/**
 * Process action to revert assets onto all targets associated with
 * a project.
 *
 */
public class RevertAssetsOnAllTargetsNow extends RevertAssetsOnAllTargets {
    
    /**
     * Class version information.
     */
    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/RevertAssetsOnAllTargetsNow.java#2 $$Change: 532316 $";
    
    //---------------------------------------    

    /**
     * Revert the deployment, for use be sub classes.
     */
    @Override
    protected void revert(Project project, ProcessExecutionContext pContext)
        throws PublishingException, DeploymentException, VersionException {
        // Makes the same call as the parent: all deployments are reverted as the current user,
        // with null as the last argument.
        project.revertDeployments(getUser(pContext), null);        
    }
    
    /**
     * Get the unique name of this action.
     *
     * @return the name of this action
     */
    @Override
    public String getActionName() {
      // A distinct name, so this action registers separately from its parent.
      return "revertAssetsOnAllTargetsNow";
    }
    
}
