/*
 * Workflow action that approves the project's deployment to one target, named by the action's
 * required target parameter. initialize registers that parameter as a required String.
 * executeAction resolves the Target from the context and the action's configuration, calls
 * approveDeployment on the project and then checks its assets. Finder, lock, publishing and
 * version failures become ProcessException, and an EJBException is replaced by one built from its
 * cause.
 */
package atg.epub.workflow.process.action;

import atg.deployment.server.Target;
import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.exceptions.VersionException;

import java.util.Map;
import java.util.ResourceBundle;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class ApproveProject extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveProject.java#2 $$Change: 532316 $";

  /**
   * Bundle of messages for the workflow process actions, loaded once with the licensed default
   * locale.
   */
  static final String RESOURCE_NAME = "atg.epub.workflow.process.WorkflowProcessResources";
  static ResourceBundle sResourceBundle = ResourceBundle.getBundle( RESOURCE_NAME,
                                                                    LangLicense.getLicensedDefault() );
  //---------------------------------------------
  public ApproveProject() {
  }

  //---------------------------------------------
  public void initialize( Map pParameters ) throws ProcessException {
    storeRequiredParameter( pParameters, "target", String.class );
  }

  //---------------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    Target target = getTarget( pContext, getActionConfiguration().getConfiguration() );

    try {
      Project project = getProject( pContext );

      project.approveDeployment( target );

      // The up-to-date check runs after approveDeployment and only for projects that are not yet
      // checked in, so a checked-in project passes without it. The ProcessException thrown here
      // matches none of the handlers below, so it reaches the caller carrying the assetsOutOfDate
      // message with the project's display name.
      if( !project.isCheckedIn() && !project.assetsUpToDate() )
        throw new ProcessException( getResource("assetsOutOfDate", new String[]{project.getDisplayName()})  );

    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch ( AssetLockException e ) {
      throw new ProcessException( e );
    } catch ( PublishingException e ) {
      throw new ProcessException( e );
    } catch( VersionException e ) {
      throw new ProcessException( e );
    } catch (EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }
  }

  //---------------------------------------------
  public String getActionName() {
    return "approveProject";
  }
}
