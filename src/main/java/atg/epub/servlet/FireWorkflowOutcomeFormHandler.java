package atg.epub.servlet;

import atg.core.util.StringUtils;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.process.action.ActionConstants;
import atg.process.action.ActionException;
import atg.process.action.FailedActionInfo;
import atg.repository.RemovedItemException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.workflow.ActorAccessException;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.portlet.PortletRequest;
import javax.portlet.PortletResponse;
import javax.servlet.ServletException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

/**
 * Fires one outcome of an active task in the workflow of the current process. It then keeps the
 * session's project context and the history in step with the result.
 */
public class FireWorkflowOutcomeFormHandler
  extends PublishingPortletFormHandler
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/FireWorkflowOutcomeFormHandler.java#2 $$Change: 532316 $";

  //-------------------------------------
  private String mTaskElementId = null;

  public String getTaskElementId() {
    return mTaskElementId;
  }

  public void setTaskElementId(String pTaskElementId) {
    mTaskElementId = pTaskElementId;

  }
  //-------------------------------------
  private String mOutcomeElementId = null;

  public String getOutcomeElementId() {
    return mOutcomeElementId;
  }

  public void setOutcomeElementId(String pOutcomeElementId) {
    mOutcomeElementId = pOutcomeElementId;

  }
  //-------------------------------------
  private String mFireWorkflowOutcome= null;

  public String getFireWorkflowOutcome() {
    return mFireWorkflowOutcome;
  }

  public void setFireWorkflowOutcome(String pFireWorkflowOutcome) {
    mFireWorkflowOutcome = pFireWorkflowOutcome;
  }

  //-------------------------------------
  private String mActionNote = null;

  public String getActionNote() {
    return mActionNote;
  }

  public void setActionNote(String pActionNote) {
    mActionNote = pActionNote;
  }

  //-------------------------------------
  /**
   * Called prior to firing the outcome. Derived classes can implement
   * this method if they need to do additional processing.
   * @param pRequest the current servlet request
   * @param pResponse the current servlet response
   */
  public void preFireWorkflowOutcome(DynamoHttpServletRequest pRequest,
                              DynamoHttpServletResponse pResponse){
  }

  //-------------------------------------
  /**
   * Called following the firing of the outcome. Derived classes can implement
   * this method if they need to do additional processing. The process and
   * task objects are not guaranteed to be still valid. If a task was gotten rid of
   * then the task handle will not be valid. In addition if there is an exception
   * in the execution of the outcome then process may not be valid.
   * @param pRequest the current servlet request
   * @param pResponse the current servlet response
   */
  public void postFireWorkflowOutcome(DynamoHttpServletRequest pRequest,
                                  DynamoHttpServletResponse pResponse){
  }

  //-------------------------------------
  /**
   * handle Fire workflow outcome for portlet request
   * @param pRequest the current portlet request
   * @param pResponse the current portlet response
   * @throws ServletException
   */
  public void handleFireWorkflowOutcome(
               PortletRequest pRequest,
               PortletResponse pResponse)
    throws ServletException {

    DynamoHttpServletRequest dynRequest = ServletUtil.getCurrentRequest();
    DynamoHttpServletResponse dynResponse = ServletUtil.getCurrentResponse();

    handleFireWorkflowOutcome(dynRequest, dynResponse);
  }

  /**
   * Fires the configured outcome of the specified task in the workflow
   * of the current process.
   *
   * @param pRequest current servlet request
   * @param pResponse current servlet response
   *
   */
  public void handleFireWorkflowOutcome(DynamoHttpServletRequest pRequest,
                                        DynamoHttpServletResponse pResponse) throws ServletException {

    //----------------------------------------------------------
    // if the FireWorkflowOutcome property was used then swap this to the OutcomeElementId
    // property.

    if((!StringUtils.isBlank(getFireWorkflowOutcome())) && StringUtils.isBlank(getOutcomeElementId())) {
      // The fireWorkflowOutcome value is used only when outcomeElementId is blank, so an explicit
      // outcomeElementId always wins.
      setOutcomeElementId(getFireWorkflowOutcome());
    }

    //----------------------------------------------------------
    // check for missing properties

    if(StringUtils.isBlank(getOutcomeElementId())) {
      // The required-property checks run in order and return at the first blank value, so at most
      // one missing-property error is reported. preFireWorkflowOutcome never runs for an
      // incomplete form.
      addFormException(new ServletException(getResource("missingOutcomeElementId")));
      return;
    }

    if(StringUtils.isBlank(getTaskElementId())) {
      addFormException(new ServletException(getResource("missingTaskElementId")));
      return;
    }

    if(StringUtils.isBlank(getProcessId())) {
      addFormException(new ServletException(getResource("missingProcess")));
      return;
    }

    if(isLoggingDebug()) {
      logDebug(getTaskElementId() + "   " + getOutcomeElementId() + "   " + getProcessId());
    }

    //----------------------------------------------------------
    // call preFireWorkflowOutcome

    preFireWorkflowOutcome(pRequest, pResponse);

    atg.epub.project.Process process = null;
    Project project = null;

    // First get workflow process from process id
    try {
      // A failed lookup is recorded as a form error, and the handler then returns.
      process = getProcess();
    } catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToFindProcess", new String[] {getProcessId()}),e));
      if(isLoggingError()) {
        logError(e);
      }
      return;
    }

    try {
      // The project is looked up only when a project id is set. A null id leaves project null with
      // no error.
      if(getProjectId() != null) {
        project = getProject();
      }
    } catch (FinderException e) {
      addFormException(new ServletException(getResource("unableToFindProject", new String[] {getProcessId()}),e));
      if(isLoggingError()) {
        logError(e);
      }
    }

    // Next go and get task info for the specified task
    TaskInfo ti = getTaskInfo(getProcessId(), getTaskElementId());

    if (ti == null) {
      // Only tasks with EXECUTE access are searched, so an unknown task id and a lack of rights
      // both end here. This is thrown rather than added as a form error.
      throw new ServletException(getResource("unableToFindTask", new String[] {getTaskElementId(), getProcessId()}));
    }

    // Get work flow descriptor that is the key to using the workflow
    //  from the task info.
    WorkflowDescriptor wd =  ti.getTaskDescriptor().getWorkflow();

    if(isLoggingDebug()) {
      logDebug("Firing: " + wd.getProcessName() + " " + wd.getSegmentName() + " "+ process.getId() + " " +
               getOutcomeElementId());
    }

    // This is captured before firing so the project id afterwards can be compared against it to
    // see whether the outcome moved the process to another project.
    String processProjectId = process.getProject() == null ? null : process.getProject().getId();

    // Any exception from firing ends the handler with form errors, except the case accepted below.
    // In that case addHistory is skipped.
    try {
      // execute it. This will cause the process to finish or move to a new
      // task assignment.
      getWorkflowView().fireTaskOutcome(wd.getProcessName(), wd.getSegmentName(),
                         process.getId(), getOutcomeElementId(), ActionConstants.ERROR_RESPONSE_DEFAULT);

    } catch (ActionException e) {

      //---------------------------------------------------------------------------------------
      // catch ActionException and get the linked failed actions.
      // Multiple linked actions may have failed, so we loop over all of the
      // FailedActionInfo objects and display their exceptions.

      try {
        // An ActionException is treated as success only when the transaction is not rolled back
        // and either the project no longer exists or the error response is ERROR_RESPONSE_DELETE.
        // The rollback check comes first, so a rolled-back transaction always falls through to
        // error reporting.
        if ((! isCurrentTransactionRolledBack(sTransactionManager))
            &&
             (checkForProjectDeletion()
              ||
              (e.getErrorResponse() == ActionConstants.ERROR_RESPONSE_DELETE))) {

          // reset state and fire post handler
          postFireWorkflowOutcome(pRequest, pResponse);
          // This is compared with the id captured before firing. A new non-null project re-points
          // the session, while the same project or no project clears the context.
          String postProjectId = process.getProject() == null ? null : process.getProject().getId();
          if ((postProjectId != null) && (! postProjectId.equals(processProjectId))) {
            // re-init the context in the users session to the new state
            setProjectContext(process, pRequest, pResponse);
          } else {
            unsetProjectContext(pRequest, pResponse);
          }

          // do not set an exception
          return;
        }

      } catch (SystemException ex) {

        // If the transaction status cannot be read, the original ActionException is reported, not
        // the SystemException.
        addFormException(e);

        return;
      }

     // loop over all failed actions
      FailedActionInfo[] fai = e.getFailedActionInfos();
      for (int i = 0; i < fai.length; i++) {
        addFormException(fai[i].getException());
      }

      // With no linked failed actions, the ActionException itself is reported, so this path never
      // ends without a form error.
      if (fai.length == 0) {
        addFormException(e);
      }

      return;

    } catch (ActorAccessException e) {

      // come here if user does not have appropriate workflow roles
      // to be able to execute the outcome
      addFormException(new ServletException(getResource("noAccessToExecuteOutcome"), e));

      return;

    } catch (MissingWorkflowDescriptionException e) {

      // come here if the workflow description could not be found
      addFormException(e);

      return;

    } catch (EJBException e) {

      addFormException(e);

      return;
    }

    // The action has been processed successfully
    // if the process has finished. Then we should unset the project context,
    // otherwise we should update the project context.

    if (process.getStatus() == ProcessEnumStatus.getCompleted())
      unsetProjectContext(pRequest, pResponse);

    // This sets the context when the process gained a project or moved to a different one. It runs
    // after the completion check, so a completed process that changed project ends with the new
    // project set.
    if (((processProjectId == null) && (process.getProject() != null)) ||
        ((processProjectId != null) && (process.getProject() != null) &&
         (! processProjectId.equals(process.getProject().getId()))))
      setProjectContext(process, pRequest, pResponse);

    // Add information to the history list
    addHistory(ti, process);

    // call postFireWorkflowOutcome
    postFireWorkflowOutcome(pRequest, pResponse);
  }


  /**
   * Returns true when the current project id no longer resolves, and any FinderException counts as
   * deleted. With no project id set it returns false.
   */
  private boolean checkForProjectDeletion() {
    try {
      if (getProjectId() != null)
        getProjectHome().findById(getProjectId());

      return false;

    } catch(ObjectNotFoundException ee) {

      return true;

    } catch(FinderException ee) {

      return true;
    }
  }

  //-----------------------------------------------------------
  private void addHistory(TaskInfo ti,
                          atg.epub.project.Process process) {

    // Records the fired outcome in history. The process is re-read by id because firing may have
    // removed it, and in that case nothing is recorded.
    if (ti == null) return;

    try {
      // We should now make sure this process is still in the repository
      process = getProcessHome().findById(getProcessId());

    } catch(RemovedItemException e) {

      // Process was removed by execution of outcome. No problem.
      return;

    } catch(FinderException e) {

      // Process was removed by execution of outcome. No problem.
      return;
    }

    //  make a history entry.
    String note = getActionNote();

    // If no action note was specified use description
    //  for triggered outcome as default.
    OutcomeDescriptor outcome =
      ti.getTaskDescriptor().getOutcomeByElementId(getOutcomeElementId());

    // A note entered by the user wins; the outcome description is used only when the note is
    // blank.
    if ((StringUtils.isBlank(note)) && outcome != null)
      note = outcome.getDescription();

    try {
      // add note to the work flow object history lists

      // add notes to process that is tied to project that outcome acts on or
      // if no actual project exists then to the processes history
      if (getProjectId() == null) {
        // With no project id the entry goes on the process, otherwise on the process's project,
        // and the changed object is written back. Failures here are only logged and never reach
        // the form.
        process.addHistory(outcome.getDisplayName(), "workflow",
                         note, null);
        process.writeInstance();

      } else {
        process.getProject().addHistory(outcome.getDisplayName(), "workflow",
                                note, null);
        process.getProject().writeInstance();
      }

    } catch(CreateException e) {
      if(isLoggingError()) {
        logError(getResource("unableToAddNote"), e);
      }
    } catch(TransactionDemarcationException e) {
      if(isLoggingError()) {
        logError(getResource("unableToAddNote"), e);
      }
    }
  }

  /**
   * Points the session's versioning layer at the process's project. A failure becomes a form error
   * rather than an exception.
   */
  private void setProjectContext(atg.epub.project.Process pProcess,
                                 DynamoHttpServletRequest pRequest,
                                 DynamoHttpServletResponse pResponse) {

    try {
      getConfiguration().getVersioningLayerTools()
                          .setProjectInSession(pRequest, pProcess.getProject().getId());

    } catch (ServletException e) {
      addFormException(new ServletException(getResource("unableToSetNewProjectContext"),e));
    }
  }

  private void unsetProjectContext(DynamoHttpServletRequest pRequest,
                                    DynamoHttpServletResponse pResponse) {

    // Clears the current project context and the previous and suspended projects in the session. A
    // failure clearing the context is ignored so the session clears still run.
    VersioningLayerTools vlt = getConfiguration().getVersioningLayerTools();

    // On a null project id set the version layer context to null
    // this will unset any old project ids that might have been set.

    try {
      vlt.setProjectContext(null);
    } catch (ServletException e) { }

    vlt.clearPrevProjectInSession(pRequest);
    vlt.clearSuspendedProjectInSession(pRequest);
  }

  //-----------------------------------------------------------------------
  // gets the TaskInfo using the workflow view. Needed to get the outcome
  // that needs to be fired.

  private TaskInfo getTaskInfo(String pProcessId, String pTaskElementId) {

    // Returns the first active task with EXECUTE access whose element id matches, or null when
    // none matches or the lookup fails.
    TaskInfo info = null;
    Collection tasks = null;

    try {
      tasks = getWorkflowView().getActiveTasks(pProcessId, null,TaskAccessRights.EXECUTE,
                                             0);
    } catch (WorkflowException e) {
      if(isLoggingError()) {
        logError(e);
      }
      return null;
    }

    Iterator iter = tasks.iterator();
    while (iter.hasNext()) {
      info = (TaskInfo) iter.next();

      if (pTaskElementId.equals(info.getTaskDescriptor().getTaskElementId()))
        return info;
    }

    return null;
  }

  /**
   * This method queries the transaction manager to see if the current transaction is rolled back.
   *
   * @exception  javax.transaction.SystemException
   * @return  true if the transaction has been rolled back else false
   */
  protected boolean isCurrentTransactionRolledBack(TransactionManager pTransactionManager) throws SystemException{

    // A transaction marked for rollback counts as rolled back too, since it can only end in
    // rollback.
    int transactionStatus = pTransactionManager.getStatus();

    switch (transactionStatus) {
      case Status.STATUS_MARKED_ROLLBACK:
      case Status.STATUS_ROLLEDBACK:
      case Status.STATUS_ROLLING_BACK:
        return true;
      default:
        return false;
    }
  }
}
