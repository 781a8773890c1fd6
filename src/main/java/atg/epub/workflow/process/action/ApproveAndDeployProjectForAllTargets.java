/*
 * Workflow action that approves the project for every target and then deploys it to each target
 * the deployment server lists. Approval runs first through ApproveProjectForAllTargets and the
 * target list is read afterwards. A missing or empty list therefore fails with the
 * noTargetsDefined message after approval has already been requested.
 */
package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class ApproveAndDeployProjectForAllTargets extends ApproveProjectForAllTargets{
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveAndDeployProjectForAllTargets.java#2 $$Change: 532316 $";

  //----------------------------------------
  public ApproveAndDeployProjectForAllTargets() {
  }
  //----------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    super.executeAction(pContext);

    Target[] targets = getActionConfiguration().getConfiguration().getDeploymentServer().getTargets();

    if( (targets == null) || (targets.length == 0) )
      throw new ProcessException( getResource( "noTargetsDefined" ) );

    try {
      // Targets are deployed in array order, with one deployProjects call per target carrying the
      // single project id. The first exception ends the loop, so later targets receive no
      // deployment request.
      for( int i = 0;(targets != null) && (i < targets.length); i++ ) {
        Project project = getProject( pContext );

        targets[i].deployProjects( new String[]{ project.getId() }, false, null, getUser( pContext ) );
      }
    } catch( DeploymentException e ) {
      // The user-facing message is used when one exists; otherwise the exception itself is
      // wrapped.
      if( e.createUserMessage() != null )
        throw new ProcessException( e.createUserMessage() );
      throw new ProcessException( e );
    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch (EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }
  }

  //----------------------------------------
  public String getActionName() {
    return "approveAndDeployProjectForAllTargets";
  }

}
