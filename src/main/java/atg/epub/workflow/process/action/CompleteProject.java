/*
 * Workflow action that completes the project tied to the running process, rather than the process
 * itself as CompleteProcess does. It looks up the project with getProject and calls complete on
 * it. Finder, workflow, transaction-demarcation and JMS failures are wrapped in ProcessException.
 */
package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.workflow.WorkflowException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;

public class CompleteProject extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/CompleteProject.java#2 $$Change: 532316 $";

  //-------------------------------------
  public CompleteProject() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      Project project = getProject( pContext );
      project.complete();
    } catch( FinderException e ) {
      throw new ProcessException(e);
    } catch (WorkflowException e) {
      throw new ProcessException(e);
    } catch(TransactionDemarcationException e) {
      throw new ProcessException(e);
    } catch (JMSException e) {
      throw new ProcessException(e);
    } catch (EJBException e) {
      // The cause of the EJBException, not the wrapper, becomes the ProcessException's content.
      throw new ProcessException(e.getCausedByException());
    }
  }

  //-------------------------------------
  public String getActionName() {
    return "completeProject";
  }
}
