package atg.epub.workflow.process.action;

import atg.core.util.ResourceUtils;
import atg.deployment.server.Target;
import atg.epub.PublishingConfiguration;
import atg.epub.project.Process;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.action.ActionConstants;
import atg.process.action.ActionImpl;
import atg.repository.RepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.servlet.ServletUtil;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.workflow.WorkflowMessage;

import java.util.ResourceBundle;

import javax.ejb.FinderException;

// PublishingAction
/**
 * Base process action for working with epub project objects.
 * This action is configured with a PublishingActionConfiguration
 * object, which contains values common to the processing of 
 * publishing process actions.  (Such as a PublishingConfiguration
 * object.)
 *
 */
public abstract class PublishingAction extends ActionImpl implements ActionConstants {

    /**
     * Class version information.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/PublishingAction.java#3 $$Change: 534451 $";

    //-----------------------------------
    static final String RESOURCE_NAME = "atg.epub.workflow.process.WorkflowProcessResources";
    
    /**
     * Resource bundle holding the messages of the workflow process actions.
     */
    static ResourceBundle sResourceBundle =
        ResourceBundle.getBundle(RESOURCE_NAME, LangLicense.getLicensedDefault());


    //-----------------------------------
    // Member variables
    //-----------------------------------
    private static ProcessHome mProcessHome = null;
    /**
     * Both homes are static, so the first lookup is shared by every instance of every subclass.
     */
    private static ProjectHome mProjectHome = null;
    /**
     * This parameter is read by getTarget. Subclasses that use it must register it in their own
     * initialize.
     */
    protected static final String sTargetParameterName = "target";
    // Action configuration
    private PublishingActionConfiguration mConfiguration = null;
    
    //-----------------------------------
    /**
     * Get the PublishingActionConfiguration object that configures this action.
     *
     * @return The configuration
     */
    public PublishingActionConfiguration getActionConfiguration() {
        return mConfiguration;
    }

    /**
     * Set the PublishingActionConfiguration object that configures this action.     
     *
     * @param pConfiguration The configuration
     */
    public void setActionConfiguration(PublishingActionConfiguration pConfiguration) {
        mConfiguration = pConfiguration;
    }

    //-----------------------------------
    // Publishing Specific Methods
    //-----------------------------------
    /**
     * Get the process home.
     *
     * @return The process home
     */
    protected final ProcessHome getProcessHome() {
        // Fetched on first use and reused afterwards. It is never reset once set.
        if (mProcessHome == null) {
            mProcessHome = ProjectConstants.getPersistentHomes().getProcessHome();
        }
        return mProcessHome;
    }

    /**
     * Get the project home.
     *
     * @return The project home
     */
    protected final ProjectHome getProjectHome() {
        if (mProjectHome == null) {
            mProjectHome = ProjectConstants.getPersistentHomes().getProjectHome();
        }
        return mProjectHome;
    }
    
    //-----------------------------------
    /**
     * Sets the PublishingActionConfiguration of this action from the
     * given configuration object.
     */
    public void configure(Object pConfiguration) throws ProcessException {
        // The object must be a PublishingActionConfiguration, or the cast throws
        // ClassCastException.
        setActionConfiguration((PublishingActionConfiguration)pConfiguration);
    }
    
    //-----------------------------------
    /**
     * Get the process associated with the given process execution context
     *
     * @param pContext  The process execution context
     *
     */
    protected Process getProcess(ProcessExecutionContext pContext) throws FinderException {
        // The subject's repository id is used as the process id.
        String processId = pContext.getSubject().getRepositoryId();
        Process process = getProcessHome().findById(processId);
        // The process is written on every lookup, before the caller changes or deletes anything.
        process.writeInstance();
        return process;
    }

    /**
     * Get the project associated with the given process execution context
     *
     * @param pContext  The process execution context
     *
     */
    protected Project getProject(ProcessExecutionContext pContext) throws FinderException {
        String processId = pContext.getSubject().getRepositoryId();
        // This is the same lookup and write as getProcess, but only the project is returned.
        Process process = getProcessHome().findById(processId);
        process.writeInstance();
        return process.getProject();
    }    

    /**
     * Get the user name of the user executing this action.
     *
     * @param pContext the context
     * @return the user name
     */
    protected String getUser(ProcessExecutionContext pContext) { 
        // Stays null unless the message is a WorkflowMessage and a login can be found.
        String username = null;
        Object msg = pContext.getMessage();
        if (msg instanceof WorkflowMessage) {
            WorkflowMessage wmsg = (WorkflowMessage)msg;
            User user = wmsg.getDirectoryUser();
            // The directory user on the message wins. The current profile is consulted only when
            // that user is absent.
            if (user != null) {
                username = user.getLogin();
            }
            else { 
                // Find the user via the profile repository id.
                RepositoryItem profile = ServletUtil.getCurrentUserProfile();
                if (profile != null) {
                    UserDirectory userDirectory = 
                        PublishingConfiguration.getPublishingConfiguration().getUserDirectory();
                    User profileUser = 
                        userDirectory.findUserByPrimaryKey(profile.getRepositoryId());
                    username = profileUser == null ? null : profileUser.getLogin();
                }
            }
        }
        return username;
    }

    /**
     * Get the target to use.
     *
     * @param pContext the context
     * @param pConfig the publishing configuration
     * @return the target named by the target parameter
     */
    protected Target getTarget(ProcessExecutionContext pContext, 
                               PublishingConfiguration pConfig) throws ProcessException {
        String targetId = (String)getParameterValue(sTargetParameterName, pContext);
        Target target = null;
        // The flag in this action's configuration decides whether the parameter is matched against
        // target IDs or target names.
        if (getActionConfiguration().getConfiguration().getQueryWorkflowTargetByID()) {
            target = pConfig.getDeploymentServer().getTargetByID(targetId);
        }
        else {
            target = pConfig.getDeploymentServer().getTargetByName(targetId);    
        }
        // An unknown target fails with the invalidTarget message, which names the parameter value
        // as given.
        if (target == null) {
            throw new ProcessException(ResourceUtils.getMsgResource(
                "invalidTarget", RESOURCE_NAME, sResourceBundle, new String[] {targetId}));
        }
        // One-off targets are refused even when they exist.
        if (target.isOneOff()) {
            throw new ProcessException(
                getResource("oneOffTargetCannotBeUsedInWorkflowAction", 
                    new String[] {target.getName()}));
        }
        return target;
    }
    
    /**
     * The bundle is loaded once, for the licensed default locale, and is shared by all actions.
     */
    protected String getResource(String pKey) {
        return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, sResourceBundle);
    }

    protected String getResource(String pKey, String[] pArgs) {
        return ResourceUtils.getMsgResource(pKey, RESOURCE_NAME, sResourceBundle, pArgs);
    }
}
