// Stand-in for the host's access to workflow subjects and their workflow data, kept in the
// subjects' repository (the publishing repository): the subject items (processes), the workflow
// instance items listed in a subject's workflowInstances (the first one also becomes its
// workflowId), and the task info items in its taskInfos (owner, last outcome, actor and time).
// An instance item also keeps where its workflow stands (currentElementId), read back at start.
package atg.workflow;

import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import atg.nucleus.GenericService;

public class WorkflowSubjectAccess extends GenericService {
  static final String WORKFLOW_INSTANCES = "workflowInstances";
  static final String WORKFLOW_ID = "workflowId";
  static final String TASK_INFOS = "taskInfos";
  static final String SUBJECT = "subject";
  static final String PROCESS = "process";
  static final String PROCESS_NAME = "processName";
  static final String SEGMENT_NAME = "segmentName";
  static final String TASK_ELEMENT_ID = "taskElementId";
  static final String OWNER_NAME = "ownerName";
  static final String LAST_ACTOR_NAME = "lastActorName";
  static final String LAST_OUTCOME = "lastOutcomeElementId";
  static final String LAST_ACTION_DATE = "lastActionDate";
  static final String ACL = "acl";
  static final String PRIORITY = "priority";
  static final String CURRENT_ELEMENT_ID = "currentElementId";

  MutableRepository mRepository;
  String mSubjectItemDescriptor = "process";
  String mInstanceItemDescriptor = "workflowInstance";
  String mTaskInfoItemDescriptor = "processTaskInfo";

  public MutableRepository getRepository() { return mRepository; }
  public void setRepository(MutableRepository pRepository) { mRepository = pRepository; }
  public String getSubjectItemDescriptor() { return mSubjectItemDescriptor; }
  public void setSubjectItemDescriptor(String pName) { mSubjectItemDescriptor = pName; }
  public String getInstanceItemDescriptor() { return mInstanceItemDescriptor; }
  public void setInstanceItemDescriptor(String pName) { mInstanceItemDescriptor = pName; }
  public String getTaskInfoItemDescriptor() { return mTaskInfoItemDescriptor; }
  public void setTaskInfoItemDescriptor(String pName) { mTaskInfoItemDescriptor = pName; }

  /** The subject item with that id, or null. */
  public RepositoryItem getSubject(String pSubjectId) throws WorkflowException {
    try {
      return pSubjectId == null ? null : mRepository.getItem(pSubjectId, mSubjectItemDescriptor);
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot read workflow subject " + pSubjectId, e);
    }
  }

  /**
   * Makes the instance item of a workflow started for a subject, adds it to the subject's
   * workflowInstances (and makes it the workflowId when there is none); returns its id.
   */
  public String addWorkflowInstance(String pSubjectId, WorkflowDescriptor pWorkflow) throws WorkflowException {
    try {
      MutableRepositoryItem subject = mRepository.getItemForUpdate(pSubjectId, mSubjectItemDescriptor);
      if (subject == null) throw new WorkflowException("No workflow subject " + pSubjectId);
      MutableRepositoryItem instance = mRepository.createItem(mInstanceItemDescriptor);
      instance.setPropertyValue(SUBJECT, subject);
      instance.setPropertyValue(PROCESS_NAME, pWorkflow.getProcessName());
      instance.setPropertyValue(SEGMENT_NAME, pWorkflow.getSegmentName());
      RepositoryItem added = mRepository.addItem(instance);
      subject.setPropertyValue(WORKFLOW_INSTANCES, with(subject.getPropertyValue(WORKFLOW_INSTANCES), added));
      if (subject.getPropertyValue(WORKFLOW_ID) == null) subject.setPropertyValue(WORKFLOW_ID, added.getRepositoryId());
      mRepository.updateItem(subject);
      return added.getRepositoryId();
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot record workflow " + pWorkflow + " for subject " + pSubjectId, e);
    }
  }

  /** Whether the workflow instance item still exists (deleting a project removes it). */
  public boolean hasWorkflowInstance(String pInstanceId) throws WorkflowException {
    try {
      return mRepository.getItem(pInstanceId, mInstanceItemDescriptor) != null;
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot read workflow instance " + pInstanceId, e);
    }
  }

  /** Records where a workflow instance stands (a task or wait id, END); nothing when its item is gone. */
  public void setWorkflowInstanceAt(String pInstanceId, String pElementId) throws WorkflowException {
    try {
      MutableRepositoryItem instance = mRepository.getItemForUpdate(pInstanceId, mInstanceItemDescriptor);
      if (instance == null) return;
      instance.setPropertyValue(CURRENT_ELEMENT_ID, pElementId);
      mRepository.updateItem(instance);
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot record where workflow instance " + pInstanceId + " stands", e);
    }
  }

  /** Every stored workflow instance item. */
  public RepositoryItem[] getWorkflowInstances() throws WorkflowException {
    try {
      RepositoryView view = mRepository.getView(mInstanceItemDescriptor);
      RepositoryItem[] found = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
      return found == null ? new RepositoryItem[0] : found;
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot read the workflow instances", e);
    }
  }

  /** The task as it stands for the subject. */
  public TaskInfo getTaskInfo(WorkflowManager pManager, String pSubjectId, TaskDescriptor pTask, boolean pActive)
      throws WorkflowException {
    return new TaskInfo(pManager, pTask, pSubjectId, pActive, findTaskInfoItem(getSubject(pSubjectId), pTask));
  }

  /**
   * Sets (null: clears) the owner of a task for a subject; with pRecordActor the actor and the time
   * are recorded too.
   */
  public void setTaskOwner(String pSubjectId, TaskDescriptor pTask, String pOwnerName, boolean pRecordActor,
                           String pActorName) throws WorkflowException {
    if (pOwnerName == null && !pRecordActor && findTaskInfoItem(getSubject(pSubjectId), pTask) == null) return;
    MutableRepositoryItem info = taskInfoForUpdate(pSubjectId, pTask);
    info.setPropertyValue(OWNER_NAME, pOwnerName);
    if (pRecordActor) {
      info.setPropertyValue(LAST_ACTOR_NAME, pActorName);
      info.setPropertyValue(LAST_ACTION_DATE, new Timestamp(System.currentTimeMillis()));
    }
    update(info);
  }

  /** Records that an outcome of a task was fired for a subject, by whom and when. */
  public void recordOutcome(String pSubjectId, TaskDescriptor pTask, String pOutcomeElementId, String pActorName)
      throws WorkflowException {
    MutableRepositoryItem info = taskInfoForUpdate(pSubjectId, pTask);
    info.setPropertyValue(LAST_OUTCOME, pOutcomeElementId);
    info.setPropertyValue(LAST_ACTOR_NAME, pActorName);
    info.setPropertyValue(LAST_ACTION_DATE, new Timestamp(System.currentTimeMillis()));
    update(info);
  }

  /** The subject's task info item of the task, or null. */
  RepositoryItem findTaskInfoItem(RepositoryItem pSubject, TaskDescriptor pTask) {
    Object infos = pSubject == null ? null : pSubject.getPropertyValue(TASK_INFOS);
    if (infos instanceof Collection) {
      for (Object each : (Collection<?>) infos) {
        RepositoryItem info = (RepositoryItem) each;
        if (pTask.getTaskElementId().equals(info.getPropertyValue(TASK_ELEMENT_ID))
            && pTask.getWorkflow().getProcessName().equals(info.getPropertyValue(PROCESS_NAME))
            && pTask.getWorkflow().getSegmentName().equals(info.getPropertyValue(SEGMENT_NAME))) {
          return info;
        }
      }
    }
    return null;
  }

  /** The subject's task info item of the task, for update; made and added to the subject when missing. */
  MutableRepositoryItem taskInfoForUpdate(String pSubjectId, TaskDescriptor pTask) throws WorkflowException {
    try {
      RepositoryItem found = findTaskInfoItem(getSubject(pSubjectId), pTask);
      if (found != null) return mRepository.getItemForUpdate(found.getRepositoryId(), mTaskInfoItemDescriptor);
      MutableRepositoryItem subject = mRepository.getItemForUpdate(pSubjectId, mSubjectItemDescriptor);
      if (subject == null) throw new WorkflowException("No workflow subject " + pSubjectId);
      MutableRepositoryItem info = mRepository.createItem(mTaskInfoItemDescriptor);
      info.setPropertyValue(PROCESS, subject);
      info.setPropertyValue(PROCESS_NAME, pTask.getWorkflow().getProcessName());
      info.setPropertyValue(SEGMENT_NAME, pTask.getWorkflow().getSegmentName());
      info.setPropertyValue(TASK_ELEMENT_ID, pTask.getTaskElementId());
      RepositoryItem added = mRepository.addItem(info);
      subject.setPropertyValue(TASK_INFOS, with(subject.getPropertyValue(TASK_INFOS), added));
      mRepository.updateItem(subject);
      return mRepository.getItemForUpdate(added.getRepositoryId(), mTaskInfoItemDescriptor);
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot write the task info of " + pTask + " for subject " + pSubjectId, e);
    }
  }

  void update(MutableRepositoryItem pItem) throws WorkflowException {
    try {
      mRepository.updateItem(pItem);
    } catch (RepositoryException e) {
      throw new WorkflowException("Cannot write task info " + pItem.getRepositoryId(), e);
    }
  }

  /** A copy of a set-valued property with one more item. */
  static Set<Object> with(Object pSet, RepositoryItem pItem) {
    Set<Object> set = new LinkedHashSet<>();
    if (pSet instanceof Collection) set.addAll((Collection<?>) pSet);
    set.add(pItem);
    return set;
  }
}
