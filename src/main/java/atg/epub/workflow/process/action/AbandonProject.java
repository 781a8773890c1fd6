/*
 * Workflow action that abandons the project tied to the running process. executeAction looks up
 * the project through the inherited getProject and calls abandon on it. Finder, workflow, JMS and
 * transaction-demarcation failures are wrapped in ProcessException.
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

public class AbandonProject extends PublishingAction {
  public static String CLASS_VERSION =
                       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/AbandonProject.java#2 $$Change: 532316 $";

  //-------------------------------------
  public AbandonProject() {
  }

  //-------------------------------------
  protected void executeAction( ProcessExecutionContext pContext ) throws ProcessException {
    try {
      Project project = getProject( pContext );
      project.abandon();
    } catch(FinderException e) {
      throw new ProcessException(e);
    } catch (WorkflowException e) {
      throw new ProcessException(e);
    } catch (JMSException e) {
      throw new ProcessException(e);
    } catch(TransactionDemarcationException e) {
      throw new ProcessException(e);
    } catch (EJBException e) {
      // An EJBException is replaced by a ProcessException built from its underlying cause rather
      // than from the wrapper.
      throw new ProcessException(e.getCausedByException());
    }
  }

  //-------------------------------------
  public String getActionName() {
    // Fixed identifier that this action reports as its name.
    return "abandonProject";
  }
}
