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

// DeleteProject
/**
 * Base process action to delete the project of a given process.
 */
public class DeleteProject extends PublishingAction {

    /**
     * Class version information.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/DeleteProject.java#2 $$Change: 532316 $";

    //-----------------------------------
    /**
     * Execute the action. 
     * @throws ProcessException An exception occurred executing the action.
     */
    protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
        // Every checked failure is rewrapped as ProcessException. For an EJBException only its
        // cause is kept.
        try {
            // getProject finds and writes the process first, so a missing process surfaces here as
            // FinderException.
            Project project = getProject(pContext);
            // Delete the project with the message directory user's name.
            project.delete(getUser(pContext));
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
            throw new ProcessException(ejbe.getCausedByException());
        }
    }

    /**
     * Execute the action on context objects. 
     * @throws ActionException An exception occurred executing the action.
     */
    @Override
    public void execute(ProcessExecutionContext pContext) throws ActionException {
        // Even when the base execution returns normally, this always throws ActionException with
        // code 4 for the context.
        super.execute(pContext);
        throw new ActionException(new FailedActionInfo(pContext), 
            4);
    }

    /**
     * Execute the action on an array of context objects.
     *
     * @param pContexts an array of context objects
     * @throws ActionException An exception occurred executing the action.
     */
    @Override
    public void execute(ProcessExecutionContext[] pContexts) throws ActionException {
        super.execute(pContexts);
        // One FailedActionInfo is built per context, so the batch exception lists every context in
        // input order.
        FailedActionInfo[] infos = new FailedActionInfo[pContexts.length];
        for (int i=0; i<infos.length; i++)
            infos[i] = new FailedActionInfo(pContexts[i]);
        throw new ActionException(infos, 4);
    }

    /**
     * Get the unique name of this action.
     *
     * @return The unique name of this action.
     */
    public String getActionName() {
        return "deleteProject";
    }
   
}
