package atg.epub.workflow.process.action;

import atg.deployment.common.DeploymentException;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.Project;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.versionmanager.exceptions.VersionException;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

// RevertProject
/**
 * Base process action to revert the project of a given process.
 */
public class RevertProject extends PublishingAction {

    /**
     * Class version information.
     */
    public static final String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/RevertProject.java#2 $";

    //-----------------------------------
    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) 
        throws ProcessException {
        // Every checked failure is rewrapped as ProcessException.
        try {
            // getProject finds and writes the process before returning its project.
            Project project = getProject(pContext);
            // Revert the project specifying the message directory users name.
            project.delete(2, getUser(pContext));
        }
        catch (JMSException e) {
            throw new ProcessException(e);
        } catch (DeploymentException e) {
            throw new ProcessException(e);
        } catch (VersionException e) {
            throw new ProcessException(e);
        } catch (PublishingException e) {
            throw new ProcessException(e);
        } catch (RemoveException e) {
            throw new ProcessException(e);
        } catch (FinderException e) {
            throw new ProcessException(e);
        } catch (TransactionDemarcationException tde) {
            throw new ProcessException(tde);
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
        // Always ends with ActionException code 4 for the context, even after the base execution
        // succeeds.
        super.execute(pContext);
        throw new ActionException(new FailedActionInfo(pContext), 
        4);
    }

    /**
     * Execute the action on an array of context objects.
     *
     * @param pContexts an array of context objects
     */
    @Override
    public void execute(ProcessExecutionContext[] pContexts) throws ActionException {
        super.execute(pContexts);
        // One FailedActionInfo is built per context, in input order, so the batch exception lists
        // them all.
        FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];
        for (int i=0; i<infos.length; i++)
        infos[i] = new FailedActionInfo(pContexts[i]);
        throw new ActionException(infos, 
            4);
    }

    /**
     * Get the unique name of this action.
     *
     * @return "revertProject"
     */
    public String getActionName() {
        return "revertProject";
    }
   
}
