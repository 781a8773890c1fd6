package atg.epub.workflow.process.action;

import atg.core.util.ResourceUtils;
import atg.core.util.StringUtils;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Process;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;

import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

// CreateProcessData
/**
 * Base process action that creates a process data item of the
 * given type and assigns it to the process.
 *
 */
public class CreateProcessData extends PublishingAction {

    /**
     * Class version information.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/CreateProcessData.java#2 $$Change: 532316 $";

    //-----------------------------------
    // member variables
    //-----------------------------------
    private static final String sProcessDataType = "processDataType";

    //-----------------------------------
    /**
     * Stores the initial parameters of the action.
     */
    public void initialize(Map pParameters) throws ProcessException { 
        // Registered as required. A value that is present but blank is still rejected later, in
        // executeAction.
        storeRequiredParameter(pParameters, sProcessDataType, String.class);        
    }

    /**
     * Execute the action. 
     */
    protected void executeAction(ProcessExecutionContext pContext) throws ProcessException {
        // configure() must have run first; otherwise the action configuration is null and this
        // line fails.
        PublishingConfiguration configuration = getActionConfiguration().getConfiguration();
        String type = (String)getParameterValue(sProcessDataType, pContext);
        // A blank type is rejected before any repository work. A null type is shown as "null" in
        // the message.
        if (StringUtils.isBlank(type)) {
            // No valid type passed in.
            throw new ProcessException(ResourceUtils.getMsgResource(
                "invalidProjectDataType",
                RESOURCE_NAME, sResourceBundle, 
                new String[]{ type==null?"null":type }));
        }
        try {
            Process process = getProcess(pContext);
            // Create the new process data object.
            MutableRepository prjDataRep = 
                (MutableRepository)configuration.getProcessDataRepository();
            // addItem stores the new item before the process refers to it. The item is updated
            // after the assignment, and the process is written last so it is stored with the
            // reference.
            MutableRepositoryItem item = prjDataRep.createItem(type);
            prjDataRep.addItem(item);
            // Assign it to the process.
            process.setProcessData(item);
            // Save the process data if needed.
            prjDataRep.updateItem(item);
            // Save the process.
            process.writeInstance();
        }
        catch (FinderException fe) {
            throw new ProcessException(fe);
        }
        catch (RepositoryException re) {
            throw new ProcessException(re);
        }
        catch (EJBException ejbe) {
            // Only the cause of the EJBException is kept, not the EJBException itself.
            throw new ProcessException(ejbe.getCausedByException());
        }
    }
    
    /**
     * Get the unique name of this action.
     *
     * @return the name
     */
    public String getActionName() {
      return "createProcessData";
    }
    
}
