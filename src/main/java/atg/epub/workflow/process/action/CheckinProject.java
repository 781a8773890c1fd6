/*
 * Workflow action that checks in the project's workspace on behalf of the process's user.
 * executeAction looks up the project, builds a check-in comment from the checkInWorkspaceComment
 * message and passes the user and the comment to checkin. Finder, lock manager, version, version
 * conflict, transaction, asset lock and publishing failures become ProcessException, and an
 * EJBException is replaced by one built from its cause.
 */
package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.process.action.VersionConflictException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class CheckinProject extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/CheckinProject.java#2 $$Change: 532316 $";

  //-------------------------------------
  public CheckinProject() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      Project project = getProject( pContext );

      // The message's two arguments are the workspace name and this action's name, so the stored
      // comment contains checkInProject as returned by getActionName.
      String comment = getResource( "checkInWorkspaceComment",
                                    new String[]{project.getWorkspace(), getActionName()} );
      project.checkin( getUser( pContext ), comment );
    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch( LockManagerException e ) {
      throw new ProcessException( e );
    } catch( VersionException e ) {
      throw new ProcessException( e );
    } catch( VersionConflictException e ) {
      throw new ProcessException( e );
    } catch( TransactionDemarcationException e ) {
      throw new ProcessException( e );
    } catch( AssetLockException e ) {
      throw new ProcessException( e );
    } catch( PublishingException e ) {
      throw new ProcessException( e );
    } catch (EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }
  }

  //-------------------------------------
  public String getActionName() {
    // This value also appears inside the check-in comment, so renaming it changes that text.
    return "checkInProject";
  }
}
