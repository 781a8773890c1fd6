/*
 * Workflow action that approves the project's deployment without naming a target, unlike
 * ApproveProject, which approves for one given target. After approveDeployment it applies the same
 * out-of-date check. Finder, lock, publishing and version failures become ProcessException, and an
 * EJBException is replaced by one built from its cause.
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

public class ApproveProjectForAllTargets extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/ApproveProjectForAllTargets.java#2 $$Change: 532316 $";

  //-------------------------------------
  public ApproveProjectForAllTargets() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      Project project = getProject( pContext );
      project.approveDeployment();

      // Checked-in projects skip the asset check. For any other project, stale assets fail the
      // action after approval has already been requested.
      if( !project.isCheckedIn() && !project.assetsUpToDate() )
        throw new ProcessException( getResource("assetsOutOfDate", new String[]{project.getDisplayName()}) );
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

  //-------------------------------------
  public String getActionName() {
    return "approveProjectForAllTargets";
  }
}
