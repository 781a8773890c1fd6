/*
 * Creates a project for the workflow process identified by the execution context's subject, using
 * the shared project home. The workflow and project-name parameters are both optional and are
 * resolved for each context. A blank name falls back to the process's display name. Whether the
 * context carries a request decides between the plain create path and the import create path. Each
 * caught failure is rethrown wrapped in a ProcessException.
 */
package atg.epub.workflow.process.action;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.InvalidStateException;
import atg.epub.project.Process;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

// CreateProjectForProcess
/**
 * Base process action to create a project for a given process.
 */
public class CreateProjectForProcess extends PublishingAction {

    /**
     * Class version information.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/CreateProjectForProcess.java#2 $$Change: 532316 $";

    //-----------------------------------
    // member variables
    //-----------------------------------
    protected static final String sWorkflowParameterName = "workflow";
    protected static final String sProjectNameParameterName = "projectName";

    //-----------------------------------
    /**
     * Stores the initial parameters of the action.
     */
    public void initialize(Map pParameters) throws ProcessException { 
        // Optional, so initialize accepts parameter maps with no workflow entry, and whatever
        // value is resolved is passed to the project home unchanged.
        storeOptionalParameter(pParameters, sWorkflowParameterName, String.class);
        // Optional as well; in executeAction a missing or blank value is replaced by the process
        // display name.
        storeOptionalParameter(pParameters, sProjectNameParameterName, String.class);
    }
    
    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
        String wfParameterName = (String)getParameterValue(sWorkflowParameterName, pContext);
        String projectName = (String)getParameterValue(sProjectNameParameterName, pContext);
        try {
            // getProcess finds the process by the subject's repository id and calls writeInstance
            // on it before returning it; a failed lookup surfaces as the FinderException caught
            // below.
            Process process = getProcess(pContext);
            // Null, empty and whitespace-only names all count as blank; for example "  " trims to
            // length 0, so the display name is used.
            if (projectName == null || projectName.trim().length() == 0) {
                projectName = process.getDisplayName();
            }
            // When the context has a request, createProject runs; otherwise createProjectForImport
            // runs with the same process, name and workflow plus a null final argument.
            if (pContext.getRequest() != null) {
                getProjectHome().createProject(process, projectName, wfParameterName);
            } else {
                getProjectHome().createProjectForImport(process, projectName, wfParameterName, null);
            }
        }
        catch (ActionException ae) {
            throw new ProcessException(ae);
        }
        catch (CreateException ce) {
            throw new ProcessException(ce);
        }
        catch (RemoveException re) {
            throw new ProcessException(re);
        }
        catch (InvalidStateException ise) {
            throw new ProcessException(ise);
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        }
        catch (VersionException ve) {
            throw new ProcessException(ve);
        }
        catch (WorkflowException we) {
            throw new ProcessException(we);
        }
        catch (TransactionDemarcationException tde) {
            throw new ProcessException(tde);
        }
        catch (EJBException ejbe) {
            // Unlike the actions that unwrap getCausedByException, this wraps the EJBException
            // itself, so the EJB layer stays in the cause chain.
            throw new ProcessException(ejbe);
        }
    }
    
    /**
     * Get the unique name of this action.
     *
     * @return the name
     */
    public String getActionName() {
      return "createProjectForProcess";
    }
    
}
