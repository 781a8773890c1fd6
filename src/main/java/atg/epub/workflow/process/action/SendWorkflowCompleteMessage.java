package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.messaging.PublishingWorkflowMessage;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;

import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;
import javax.jms.JMSException;

/**
 * This action sends out a workflow status message for the current process.
 */
public class SendWorkflowCompleteMessage extends PublishingAction {
    public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/SendWorkflowCompleteMessage.java#2 $$Change: 532316 $";
    
    /**
     * Initialize parameters.
     * 
     * @param pParameters
     *            the map of parameters names and types.
     *            
     * @exception  ProcessException if an error occurs            
     * 
     */
    public void initialize(Map pParameters) throws ProcessException {
        // The status is stored as a String but must be numeric; executeAction parses it, so "0"
        // passes here and a value like "done" only fails when the action runs.
        storeRequiredParameter(pParameters, "status", String.class); //$NON-NLS-1$
    }

    /**
     * Execute the action.
     * 
     * @param pContext
     *            the execution context for the process.
     * @exception  ProcessException if an error occurs         
     * 
     */
    protected void executeAction(ProcessExecutionContext pContext)
            throws ProcessException {
        
        String status = 
            (String) getParameterValue("status", pContext);
        // This parse runs outside the try block, so a non-numeric status escapes as a raw
        // NumberFormatException, not as a ProcessException.
        int statusInt = Integer.parseInt(status); //NOTE: this might throw
                                                  // NumberFormatException 
                                                  // which is a
                                                  // RuntimeException.
        try {
            // Send out the workflow status message.
            PublishingWorkflowMessage.sendMessage(statusInt , 
                      getProject(pContext).getId(), 
                      pContext.getSubject().getRepositoryId());
            
            // If we are successful executing the workflow 
            // we need to update the reference to workflowId on the project.
            if (statusInt == 0) {
                // The project is touched only for status 0, and only after sendMessage has
                // returned; if sending throws, the project keeps its old workflow id.
                atg.epub.project.Process process = 
                    getProcess(pContext);
                Iterator iter = process.getWorkflowInstances().iterator();
                while (iter.hasNext()) {
                    RepositoryItem inst = (RepositoryItem)iter.next();
                    // When no instance id equals the process's workflow id, the loop ends and the
                    // project is left unchanged.
                    if (inst.getRepositoryId().equals(process.getWorkflowId())) {
                        process.getProject().
                            setWorkflowId(inst.getRepositoryId());
                        break;
                    }
                }
            }
        }
        catch (TransactionDemarcationException e) {
            // Each checked failure is wrapped with its cause, so callers only ever see
            // ProcessException.
            throw new ProcessException(e);
        }
        catch (JMSException e) {
            throw new ProcessException(e);
        }
        catch (FinderException e) {
            throw new ProcessException(e);
        }
    }
    
    /**
     * Return the action name.
     * 
     * @return sendWorkflowCompleteMessage
     */
    public String getActionName() {
        return "sendWorkflowCompleteMessage"; //$NON-NLS-1$
    }

}
