/*
 * Workflow action that works through the Process returned by getProcess rather than through a
 * single project. Both the source and the destination project are read from that same Process.
 * Repository, invalid-asset, finder, version, transaction, lock manager and publishing failures
 * all become ProcessException.
 */
package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryException;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class CloneProject extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/CloneProject.java#2 $$Change: 532316 $";

  //-------------------------------------
  public CloneProject() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      // copy the assets of the process's last project into its current project
      atg.epub.project.Process process = getProcess( pContext );
      // Direction is set by which project the call is made on: the current project receives
      // cloneAssets and the last project is passed as the argument.
      process.getProject().cloneAssets(process.getLastProject());
    } catch ( RepositoryException re ) {
      throw new ProcessException( re );
    } catch( InvalidAssetException e ) {
      throw new ProcessException(e);
    } catch( FinderException e ) {
      throw new ProcessException( e );
    } catch( VersionException e ) {
      throw new ProcessException( e );
    } catch( TransactionDemarcationException e ) {
      throw new ProcessException( e );
    } catch (EJBException e) {
      // Here, as in the other catches, the ProcessException carries the EJBException's underlying
      // cause rather than the wrapper.
      throw new ProcessException(e.getCausedByException());
    } catch( LockManagerException e ) {
      throw new ProcessException(e);
    } catch( PublishingException e ) {
      throw new ProcessException(e);
    } 
  }

  //-------------------------------------
  public String getActionName() {
    return "cloneProject";
  }
}
