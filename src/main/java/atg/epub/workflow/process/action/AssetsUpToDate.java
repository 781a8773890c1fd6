/*
 * Workflow action that only checks that the project's assets are up to date and changes nothing.
 * Unlike the approve actions, it checks whether or not the project is checked in.
 */
package atg.epub.workflow.process.action;

import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class AssetsUpToDate extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/AssetsUpToDate.java#2 $$Change: 532316 $";

  //-------------------------------------
  public AssetsUpToDate() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      Project project = getProject( pContext );

      // Stale assets fail with the assetsOutOfDate message naming the project; a VersionException
      // raised by the check itself is wrapped the same way.
      if( !project.assetsUpToDate() )
        throw new ProcessException( getResource("assetsOutOfDate", new String[]{project.getDisplayName()}) );
    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch( VersionException e ) {
      throw new ProcessException( e );
    } catch (EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }
  }

  //-------------------------------------
  public String getActionName() {
    return "assetsUpToDate";
  }
}
