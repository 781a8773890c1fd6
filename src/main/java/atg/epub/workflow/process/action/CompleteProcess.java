/*
 * Workflow action that marks the whole publishing process complete, whereas CompleteProject
 * completes the project. It fetches the Process through getProcess and calls complete on it.
 * Finder and transaction-demarcation failures become ProcessException, and an EJBException is
 * replaced by one built from its cause.
 */
package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

public class CompleteProcess extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/CompleteProcess.java#2 $$Change: 532316 $";

  //-------------------------------------
  public CompleteProcess() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      atg.epub.project.Process process = getProcess( pContext );
      process.complete();
    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch( TransactionDemarcationException e ) {
      throw new ProcessException( e );
    } catch (EJBException e) {
      throw new ProcessException(e.getCausedByException());
    }
  }

  //-------------------------------------
  public String getActionName() {
    return "completeProcess";
  }
}
