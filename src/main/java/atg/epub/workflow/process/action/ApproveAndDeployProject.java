/*
 * Workflow action that approves the project for one target and then deploys it there. It reuses
 * ApproveProject's executeAction for the approval and the asset check, and it inherits that
 * class's initialize, so the same required target parameter applies. Only after approval succeeds
 * does it resolve the target again and ask it to deploy the single project id on behalf of the
 * context's user.
 */
package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class ApproveAndDeployProject extends ApproveProject {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveAndDeployProject.java#2 $$Change: 532316 $";

  //----------------------------------------
  public ApproveAndDeployProject() {}

  //----------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    super.executeAction(pContext);
    Target target = getTarget( pContext, getActionConfiguration().getConfiguration() );

    try {
      Project project = getProject( pContext );

      target.deployProjects( new String[]{ project.getId() }, false, null, getUser( pContext ) );
    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch( DeploymentException e ) {
      // A DeploymentException's user-facing message is used when one exists; otherwise the
      // exception itself is wrapped.
      if( e.createUserMessage() != null )
        throw new ProcessException( e.createUserMessage() );
      throw new ProcessException( e );
    } catch (EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }
  }

  //----------------------------------------
  public String getActionName() {
    return "approveAndDeployProject";
  }
}
