package atg.epub.pubtools.service;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.EPubHomes;
import atg.epub.project.ProcessTaskInfo;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.deployment.common.DeploymentException;
import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskDescriptor;
import atg.workflow.WorkflowDescriptor;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * Project services of the publishing service: finds projects and processes, creates a project
 * (a process whose workflow makes the project) and deletes one.
 */
public class ProjectUtils extends GenericService {

  WorkflowManager mWorkflowManager;
  TransactionManager mTransactionManager;

  /**
   * Sets the WorkflowManager property
   * @beaninfo description: the workflow engine, whose definitions give the tasks of a project
   */
  public void setWorkflowManager(WorkflowManager pWorkflowManager) {
    mWorkflowManager = pWorkflowManager;
  }

  public WorkflowManager getWorkflowManager() {
    return mWorkflowManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  public TransactionManager getTransactionManager() {
    return mTransactionManager;
  }

  /**
   * @return the persistent homes of the data model
   * @throws IllegalStateException when the data model is not running
   */
  static EPubHomes getHomes() {
    EPubHomes homes = ProjectConstants.getPersistentHomes();
    if (homes == null)
      throw new IllegalStateException("The publishing data model is not running");
    return homes;
  }

  /**
   * @return the project of the given id, or null when there is none
   */
  public static Project getProject(String pProjectId) {
    if (pProjectId == null)
      return null;
    try {
      return getHomes().getProjectHome().findById(pProjectId);
    }
    catch (FinderException e) {
      return null;
    }
  }

  /**
   * @return the process of the given id, or null when there is none
   */
  public static atg.epub.project.Process getProcess(String pProcessId) {
    if (pProcessId == null)
      return null;
    try {
      return getHomes().getProcessHome().findById(pProcessId);
    }
    catch (FinderException e) {
      return null;
    }
  }

  /**
   * @return the process the project belongs to, or null when there is none
   */
  public static atg.epub.project.Process getProcessForProject(String pProjectId) {
    if (pProjectId == null)
      return null;
    try {
      return getHomes().getProcessHome().findProcessByProjectId(pProjectId);
    }
    catch (FinderException e) {
      return null;
    }
  }

  /**
   * Creates a process with the given workflow; its workflow makes the project. A priority other
   * than 0 becomes the priority of every task of the workflow for this project.
   * @return the id of the new project
   */
  public String createProject(String pWorkflowName, String pProjectName, String pProjectDescription, int pProjectPriority)
    throws WorkflowException, ActionException, CreateException, TransactionDemarcationException
  {
    atg.epub.project.Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(pProjectName);
    bean.setDescription(pProjectDescription);
    atg.epub.project.Process process = getHomes().getProcessHome().initializeProcess(bean, pWorkflowName);
    Project project = process.getProject();
    if (project == null)
      throw new CreateException("The workflow " + pWorkflowName + " made no project for " + pProjectName);
    if (pProjectDescription != null && project.getDescription() == null) {
      project.setDescription(pProjectDescription);
      project.writeInstance();
    }
    if (pProjectPriority != 0)
      setTaskPriority(process, pProjectPriority);
    if (isLoggingDebug())
      logDebug("created project " + project.getId() + " of process " + process.getId());
    return project.getId();
  }

  /**
   * Gives every task of the process's workflows the priority, in the process's task infos.
   */
  void setTaskPriority(atg.epub.project.Process pProcess, int pPriority)
    throws WorkflowException, CreateException, TransactionDemarcationException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
    try {
      Set infos = new HashSet(pProcess.getTaskInfos());
      for (Iterator it = pProcess.getWorkflowInstances().iterator(); it.hasNext(); ) {
        RepositoryItem instance = (RepositoryItem) it.next();
        WorkflowDescriptor workflow = getWorkflowManager().getWorkflowDescriptor(
          (String) instance.getPropertyValue("processName"), (String) instance.getPropertyValue("segmentName"));
        for (Iterator tasks = workflow.getTasks().iterator(); tasks.hasNext(); ) {
          TaskDescriptor task = (TaskDescriptor) tasks.next();
          ProcessTaskInfo info = findTaskInfo(infos, task);
          if (info == null) {
            info = getHomes().getProcessTaskInfoHome().create();
            info.setProcess(pProcess);
            info.setProcessName(workflow.getProcessName());
            info.setSegmentName(workflow.getSegmentName());
            info.setTaskElementId(task.getTaskElementId());
            infos.add(info);
          }
          info.setPriority(pPriority);
          info.writeInstance();
        }
      }
      pProcess.setTaskInfos(infos);
      pProcess.writeInstance();
      rollback = false;
    }
    finally {
      td.end(rollback);
    }
  }

  static ProcessTaskInfo findTaskInfo(Set pInfos, TaskDescriptor pTask) {
    for (Iterator it = pInfos.iterator(); it.hasNext(); ) {
      ProcessTaskInfo info = (ProcessTaskInfo) it.next();
      if (pTask.getTaskElementId().equals(info.getTaskElementId())
          && pTask.getWorkflow().getProcessName().equals(info.getProcessName())
          && pTask.getWorkflow().getSegmentName().equals(info.getSegmentName()))
        return info;
    }
    return null;
  }

  /**
   * Deletes a project (and its workspace) for the given user.
   */
  public void deleteProject(String pProjectId, String pUserId)
    throws RemoveException, VersionException, DeploymentException, PublishingException,
           TransactionDemarcationException, JMSException
  {
    Project project = getProject(pProjectId);
    if (project == null)
      throw new RemoveException("No project " + pProjectId);
    project.delete(pUserId);
    if (isLoggingDebug())
      logDebug("deleted project " + pProjectId + " for user " + pUserId);
  }
}
