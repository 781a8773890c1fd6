package atg.epub.pubtools.beans;

import atg.process.ProcessWaitState;
import atg.security.AccessControlList;
import atg.userdirectory.DirectoryPrincipal;
import atg.workflow.MissingWorkflowDescriptionException;
import atg.workflow.OutcomeDescriptor;
import atg.workflow.TaskDescriptor;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowDescriptor;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * A workflow task of a project as the publishing service shows it: the task template
 * (descriptor) with the state it has for one project (owner, last action, runtime priority and
 * ACL), and what the current user may do with it.
 */
public interface Task {
  TaskInfo getTaskInfo();
  TaskDescriptor getTaskDescriptor();
  String getProcessId();
  String getProjectId();
  boolean getIsActive();
  String getRuntimeAclString();
  AccessControlList getAccessControlList();
  Collection getAssignableUsers();
  int getPriority();
  String getOwnerName();
  DirectoryPrincipal getOwner();
  String getLastActorName();
  DirectoryPrincipal getLastActor();
  Timestamp getLastActionDate();
  boolean getIsActionTaken();
  String getLastOutcomeElementId();
  WorkflowDescriptor getWorkflow();
  String getTaskElementId();
  AccessControlList getDefaultAccessControlList();
  int getDefaultPriority();
  boolean getIsAssignable();
  boolean getCanClaim() throws MissingWorkflowDescriptionException;
  boolean getCanRelease() throws MissingWorkflowDescriptionException;
  boolean getCanAssign() throws MissingWorkflowDescriptionException;
  List getOutcomes();
  OutcomeDescriptor getOutcomeByElementId(String pOutcomeElementId);
  OutcomeDescriptor getOutcomeByName(String pName);
  List getWaitElementIds();
  ProcessWaitState getWaitState();
  String getName();
  String getDisplayName();
  String getDisplayName(Locale pLocale);
  String getDescription();
  String getDescription(Locale pLocale);
  int getPresentationOrdinal();
}
