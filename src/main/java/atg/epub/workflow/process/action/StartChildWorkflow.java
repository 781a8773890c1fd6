package atg.epub.workflow.process.action;

import atg.epub.PublishingConfiguration;
import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.repository.RepositoryItem;
import atg.security.Persona;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.Iterator;
import java.util.Map;

import javax.ejb.FinderException;

/**
 * Starts a workflow using the WorkflowManager's global WorkflowView, or the
 * WorkflowView of the given starter. The only required parameter is the
 * processName, using this parameter alone will start workflow on the "main"
 * segment, using the current workflow subject id and having the
 * errorResponse value of 0.
 */
public class StartChildWorkflow extends PublishingAction {
  // -------------------------------------
  // Static Variables / Constants
  // -------------------------------------
  public static final String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/StartChildWorkflow.java#2 $";

  /**
   * Name of the parameter whose value is the process name of the workflow to
   * be started.
   */
  public static final String PARAM_PROCESS_NAME = "processName";

  /**
   * Name of the parameter whose value is the id of the workflow subject on
   * which the subworkflow process is being performed.
   */
  public static final String PARAM_WORKFLOW_SUBJECT_ID = "workflowSubjectId";

  /**
   * Name of the parameter whose value is the segment of the workflow
   * process into which workflow processing will enter. Defaults to "main".
   */
  public static final String PARAM_SEGMENT_NAME = "segmentName";

  /**
   * Name of the parameter whose value is the user directory id of the user
   * whose persona is used to acquire the WorkflowView by which the workflow
   * is to be started. If not given, the global WorkflowView is used.
   */
  public static final String PARAM_STARTER_ID = "starterId";

  /**
   * Name of the parameter whose value is the integer value to be used as the
   * error response value when starting the workflow. Defaults to 0.
   */
  public static final String PARAM_ERROR_RESPONSE = "errorResponse";

  // -------------------------------------
  // Initialization
  // -------------------------------------

  /**
   * Invoked to initialize the action.
   */
  public void initialize(Map parameters) throws ProcessException {
    // Only processName is required; the other four may be absent and get defaults in
    // executeAction.
    storeRequiredParameter(parameters, PARAM_PROCESS_NAME, String.class);
    storeOptionalParameter(parameters, PARAM_WORKFLOW_SUBJECT_ID, String.class);
    storeOptionalParameter(parameters, PARAM_SEGMENT_NAME, String.class);
    storeOptionalParameter(parameters, PARAM_STARTER_ID, String.class);
    // Unlike the others this parameter is an Integer; a null value becomes 0 before the workflow
    // starts.
    storeOptionalParameter(parameters, PARAM_ERROR_RESPONSE, Integer.class);
  }

  // -------------------------------------
  // Method / Operations
  // -------------------------------------

  // ---------------
  /**
   * Provides implementation of abstract method in base action class that
   * does the work of the action.  This method implementation starts a
   * workflow based on the configured parameter.
   *
   * @param context
   *   Process execution context.
   * @exception ProcessException
   *   If a process error occurs.
   * @see PublishingAction#executeAction
   */
  protected void executeAction(ProcessExecutionContext context) throws ProcessException {
    PublishingConfiguration config =
      getActionConfiguration().getConfiguration();
    UserDirectory userDir = config.getUserDirectory();
    UserDirectoryUserAuthority userDirAuthority =
      config.getUserDirectoryUserAuthority();
    WorkflowManager workflowMgr = config.getWorkflowManager();
    Persona starterPersona = null;
    String name = null;

    String processName =
      (String) getParameterValue(PARAM_PROCESS_NAME, context);
    String segmentName =
      (String) getParameterValue(PARAM_SEGMENT_NAME, context);
    String workflowSubjectId =
      (String) getParameterValue(PARAM_WORKFLOW_SUBJECT_ID, context);
    String starterId =
      (String) getParameterValue(PARAM_STARTER_ID, context);
    Integer errorResponse =
      (Integer) getParameterValue(PARAM_ERROR_RESPONSE, context);

    /*
     * Defaults to the current workflow subject as the subject id.
     */
    if(workflowSubjectId == null || workflowSubjectId.trim().length() == 0) {
      // A null, empty or whitespace-only subject id falls back to the current subject's repository
      // id.
      workflowSubjectId = context.getSubject().getRepositoryId();
    }
    
    WorkflowView workflowView = null;
    // Any non-null starterId, even an empty one, goes through the user directory lookup; only null
    // selects the global view.
    if(starterId != null) {
      User starter = userDir.findUserByPrimaryKey(starterId);
      if(starter == null) {
        name = getResource(
                 "startWorkflowStarterNotFound",
                 new String[] { starterId , userDir.getUserDirectoryName() });
        throw new ProcessException(name);
      }
      // Finding the user is not enough; without a persona no view can be built, so this also
      // throws.
      starterPersona = userDirAuthority.getPersonaForPrincipal(starter);
      if(starterPersona == null) {
        name = getResource(
                 "startWorkflowNoPrincipal",
                 new String[] { starterId , getActionName() });
        throw new ProcessException(name);
      }
      // The view is requested for a new security user holding only the starter's persona, so the
      // workflow starts under that persona's view.
      atg.security.User atgUser = new atg.security.User();
      atgUser.addPersona(starterPersona);
      workflowView = workflowMgr.getWorkflowView(atgUser);
    }
    else {
      workflowView = workflowMgr.getGlobalWorkflowView();
    }

    // A null view is an error in both branches; only the message differs, naming the starter when
    // one was given.
    if(workflowView == null) {
      if(starterId == null) {
        name = getResource(
                 "startWorkflowNoWorkflowViewGlobal",
                 new String[] { getActionName() });
      }
      else {
        name = getResource(
                 "startWorkflowNoWorkflowViewUser",
                 new String[] { starterId , getActionName() });
      }
      throw new ProcessException(name);
    }

    // Only null becomes "main"; an empty segment name is passed on as it is.
    if(segmentName == null) {
      segmentName = "main";
    }
    
    int errorRespValue =
      (errorResponse == null) ? 0 :
        errorResponse.intValue();

    // Any exception from startWorkflow, checked or runtime, is wrapped with a generic message and
    // the cause kept.
    try {
      /*
       * Arguments are: 
       * wfprocessName, 
       * wfsegment, 
       * workflowSubjectId, 
       * errResponse
       */
      workflowView.startWorkflow(processName, segmentName,
        workflowSubjectId, errorRespValue);
    }
    catch(Exception exc) {
      name = getResource(
               "startWorkflowErrorStarting",
               new String[] { getActionName() });
      throw new ProcessException(name, exc);
    }

    // This lookup runs after the child workflow has started; a FinderException here is reported,
    // but nothing in this method undoes the start.
    atg.epub.project.Process process = null;
    try
    {
      // The process is found by the current subject's id, not by workflowSubjectId, so this reads
      // the running process even when another subject was given.
      process = getProcessHome().findById(context.getSubject().getRepositoryId());
    }
    catch (FinderException e)
    {
      throw new ProcessException(
          getResource("startWorkflowErrorProcessWorkflowId"), e);
    }
    // Point the project at the first workflow instance other than the
    // process's own workflow.
    Iterator iter = process.getWorkflowInstances().iterator();
    // If every instance matches the process's own workflow id, or there are none, the project
    // keeps its workflow id. With several candidates, the collection's iteration order decides.
    while (iter.hasNext()) {
      RepositoryItem inst = (RepositoryItem)iter.next();
      if (!inst.getRepositoryId().equals(process.getWorkflowId())) {
        process.getProject().
          setWorkflowId(inst.getRepositoryId());
        break;
      }
    }
  }

  // ---------------
  /**
   * Returns the action name.
   * @return startChildWorkflow.
   */
  public String getActionName() {
    return "startChildWorkflow";
  }
}
