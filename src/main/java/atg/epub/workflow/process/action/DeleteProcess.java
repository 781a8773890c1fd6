package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.InvalidStateException;
import atg.epub.project.Process;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

// DeleteProcess
/**
 * Base process action to delete a given process.
 */
public class DeleteProcess extends PublishingAction {

    /**
     * Class version information.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/DeleteProcess.java#2 $$Change: 532316 $";
    
    //-----------------------------------
    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
        try {
            Process process = getProcess(pContext);
            // getProcess has already found and written the process before it is deleted.
            process.delete();
        }
        catch (InvalidStateException ise) {
            throw new ProcessException(ise);
        }
        catch (RemoveException re) {
            throw new ProcessException(re);
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        }
        catch (TransactionDemarcationException te) {
            throw new ProcessException(te);
        }
        catch (EJBException ejbe) {
            // Only the cause of the EJBException is kept.
            throw new ProcessException(ejbe.getCausedByException());
        }
    }

    /**
     * Execute the action on context objects. 
     */
    @Override
    public void execute(ProcessExecutionContext pContext) throws ActionException {
        // After the base execution returns, this always throws ActionException with code 4 naming
        // the context, so callers never see a normal return.
        super.execute(pContext);
      throw new ActionException(new FailedActionInfo(pContext), 4);
    }

    /**
     * Execute the action on an array of context objects.
     *
     * @param pContexts an array of context objects
     */
    @Override
    public void execute(ProcessExecutionContext[] pContexts) throws ActionException {
        super.execute(pContexts);
        // One FailedActionInfo is built per context, in input order. An empty array gives an
        // exception with no entries.
        FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];
        for (int i=0; i<infos.length; i++)
            infos[i] = new FailedActionInfo(pContexts[i]);
      throw new ActionException(infos, 
          4);
    }

    /**
     * Get the unique name of this action.
     *
     * @return "deleteProcess"
     */
    public String getActionName() {
      return "deleteProcess";
    }
    
}
