package atg.epub.pubtools.beans;

import atg.epub.pubtools.service.ProjectUtils;
import atg.process.ProcessWaitState;
import atg.security.AccessControlList;
import atg.security.StandardAccessRights;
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
 Implementation of {@link Task}
 */
public class TaskImpl extends PubBean implements Task {
  public static String CLASS_VERSION =
      "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/beans/TaskImpl.java#2 $$Change: 532316 $";

  // for debugging
  static final boolean DEBUG = false;

  /**
   * Instance state such as owner, priority, ACL and last action is read from this object. The
   * getters assume it is non-null.
   */
  TaskInfo mTaskInfo;
  public void setTaskInfo(TaskInfo pTaskInfo) {
    mTaskInfo = pTaskInfo;
  }
  public TaskInfo getTaskInfo() {
    return mTaskInfo;
  }

  /**
    Constructor.
    @param pTaskInfo is the TaskInfo for the task represented by this Task
    @throws IllegalArgumentException if pTaskInfo is null
   */
  public TaskImpl(TaskInfo pTaskInfo) {
    // Rejecting null here lets every getter dereference getTaskInfo() without its own check. This
    // holds only while setTaskInfo is never given null.
    if (pTaskInfo == null)
      throw new IllegalArgumentException("A non-null TaskInfo is required to create a Task");
    setTaskInfo(pTaskInfo);
  } // end of constructor

  /**
    Returns the TaskDescriptor for the TaskInfo.
    @return The TaskDescriptor for the TaskInfo.
  */
  public TaskDescriptor getTaskDescriptor() {
    // Values that come through the descriptor belong to the task template and are shared by every
    // task built from it. Values read from the TaskInfo belong to this one instance.
    return getTaskInfo().getTaskDescriptor();
  }

  /**
    Returns the id of the process associated with the TaskInfo.
    @return The id of the process of the TaskInfo.
   */
  public String getProcessId() {
    // The subject of the TaskInfo is taken to be the workflow process this task runs in.
    return getTaskInfo().getSubjectId();
  }

/**
 * Gets the id of the project that this task is associated with.
 * The project is obtained from the associated process.
 *
**/
  public String getProjectId() {
    // Goes from process id to process to project with no null check along the way. It assumes a
    // process exists for this id and has a project.
    return (ProjectUtils.getProcess(getProcessId())).getProject().getId();
  } // end of getProjectId()

  /**
    Determines whether the TaskInfo is active.
    @return true if the TaskInfo is active, false otherwise.
   */
  public boolean getIsActive() {
    return getTaskInfo().isActive();
  }

  /**
    Returns the runtime ACL string of the TaskInfo.
    @return The runtime ACL string of the TaskInfo.
   */
  public String getRuntimeAclString() {
    return getTaskInfo().getRuntimeAclString();
  }

  /**
    Returns the ACL of the TaskInfo.
    @return The ACL of the TaskInfo.
   */
  public AccessControlList getAccessControlList() {
    return getTaskInfo().getAccessControlList();
  }

  /**
    Returns the users who may be assigned to this task.
    The list is derived from the AccessControlList.
    @return The users who may be assigned to this task.
   */
   public Collection getAssignableUsers() {
     // Stays null, not an empty collection, when the task has no runtime ACL. Callers must check
     // for null.
     Collection users = null;
     if (getAccessControlList() != null)
       users = getPublishingService().getUserUtils().expandACL(getAccessControlList(), StandardAccessRights.EXECUTE);
     return users;
   }

    /**
      Returns the priority of task instantiated for a process that differs from the priority of the task template.
      @return Returns the priority of task instantiated for a process that differs from the priority of the task template.
     */
    public int getPriority() {
      // The runtime priority of this instance; the template value comes from getDefaultPriority().
      return getTaskInfo().getPriority();
    }

  /**
    Returns the name of the owner of a particular task.
    @return The name of the owner of the task.
   */
  public String getOwnerName() {
    return getTaskInfo().getOwnerName();
  }

  /**
    Returns the owner of a particular task.
    @return The owner of the task.
   */
   public DirectoryPrincipal getOwner() {
     return getTaskInfo().getOwner();
   }

  /**
    Returns the name of the last actor on the task.
    @return The name of the last actor on the task.
   */
  public String getLastActorName() {
    return getTaskInfo().getLastActorName();
  }

  /**
    Returns the last actor on the task.
    @return The last actor on the task.
   */
  public DirectoryPrincipal getLastActor() {
    return getTaskInfo().getLastActor();
  }

  /**
    Returns the time at which the last action on the task was
    taken.
    @return The time at which the last action on the task was taken.
   */
  public Timestamp getLastActionDate() {
    return getTaskInfo().getLastActionDate();
  }

  /**
    Determines whether an action has been taken on the task
    @return True if an action has been taken on the task
   */
  public boolean getIsActionTaken() {
    return getTaskInfo().isActionTaken();
  }

  /**
    Returns the most recent outcome element id associated
    with the task.
    @return The most recent outcome element id associated
        with the task.
   */
  public String getLastOutcomeElementId() {
    return getTaskInfo().getLastOutcomeElementId();
  }


  /**
    Obtains the workflow descriptor associated with the task.
    @return the workflow descriptor associated with the task.
   */
  public WorkflowDescriptor getWorkflow() {
    return getTaskDescriptor().getWorkflow();
  }

  /**
    Obtains the process element id associated with this task.
    @returns The process element id associated with this task.
   */
  public String getTaskElementId() {
    return getTaskDescriptor().getTaskElementId();
  }

  /**
    Obtains the default ACL.
    @returns The default ACL
   */
  public AccessControlList getDefaultAccessControlList() {
    // The template ACL, which may differ from the runtime ACL returned by getAccessControlList().
    return getTaskDescriptor().getAccessControlList();
  }

  /**
    Obtains the default priority of a task.  Used if run-time defined priority is absent.
    @returns The default priority of a task.
   */
  public int getDefaultPriority() {
    return getTaskDescriptor().getPriority();
  }

  /**
    Determines whether the task is assignable at run time
    @returns True if the task is assignable at run time.
   */
   public boolean getIsAssignable() {
     return getTaskDescriptor().isAssignable();
   }

   /**
    Determines if a user is able to claim the task.
    @return true if the user can claim the task, false otherwise.
    @throws MissingWorkflowDescriptionException If the workflow description is missing.
    */
   public boolean getCanClaim() throws MissingWorkflowDescriptionException {
     // The claim, release and assign checks all pass this bean itself to the workflow utilities,
     // so the rules live there, not here.
     return getPublishingService().getWorkflowUtils().canClaimTask(this);
   }

   /**
    Determines if a user is able to release the task.
    @return true if the user can release the task, false otherwise.
    @throws MissingWorkflowDescriptionException If the workflow description is missing.
   */
  public boolean getCanRelease() throws MissingWorkflowDescriptionException {
    return getPublishingService().getWorkflowUtils().canReleaseTask(this);
  }

  /**
    Determines whether a user is able to manually assign the task.
    @return true if the user can manually assign the task, false otherwise.
    @throws MissingWorkflowDescriptionException If the workflow description is missing.
   */
  public boolean getCanAssign() throws MissingWorkflowDescriptionException {
    return getPublishingService().getWorkflowUtils().canAssignTask(this);
  }

  /**
    Returns the named outcomes associated with the task.
    @return The named outcomes associated with the task.
   */
  public java.util.List getOutcomes() {
    // Returned as the descriptor gives it; outcomes are per template, not per instance.
    java.util.List outcomes = getTaskDescriptor().getOutcomes();
    return outcomes;
  } // end of getOutcomes

  /**
    Obtains the {@link OutcomeDescriptor} associated with the element id of the task.
    @param pOutcomeElementId is the element id of the outcome associated with the task.
    @returns The outcome for the task with the given elementId
   */
  public OutcomeDescriptor getOutcomeByElementId(String pOutcomeElementId) {
    return getTaskDescriptor().getOutcomeByElementId(pOutcomeElementId);
  } // end of getOutcomeByElementId


   /**
     Obtains the {@link OutcomeDescriptor} associated with the name.
     @param pName is the name of the desired outcome associated with the task.
     @returns The OutcomeDescriptor for the given name.
    */
  public OutcomeDescriptor getOutcomeByName(String pName) {
    return getTaskDescriptor().getOutcomeByName(pName);
  } // end of getOutcomeByName

   /**
    Returns the list of elementIds of the wait states on which the task depends
    @returns The wait state element ids
   */
  public java.util.List getWaitElementIds() {
    // Wait state data comes from the template, so every instance of the same task reports the same
    // ids.
    return getTaskDescriptor().getWaitElementIds();
  } // end of getWaitElementIds()

   /**
    Returns the process wait state for the task
        @returns The wait state for the task.
   */
  public ProcessWaitState getWaitState() {
    return getTaskDescriptor().getWaitState();
  }

   /**
    Returns the name for the TaskInfo's task descriptor.
    @returns The name for the TaskInfo's task descriptor.
   */
  public String getName() {
    return getTaskDescriptor().getName();
  }

   /**
    Returns the display name of the TaskInfo's task descriptor
    @returns the display name of the TaskInfo's task descriptor
   */
  public String getDisplayName() {
    return getTaskDescriptor().getDisplayName();
  }

   /**
    Returns the translated display name of the TaskInfo's task descriptor
    @returns the translated display name of the TaskInfo's task descriptor
   */
  public String getDisplayName(Locale pLocale) {
    return getTaskDescriptor().getDisplayName(pLocale);
  }

   /**
    Returns the description of the TaskInfo's task template.
    @returns The description of the TaskInfo's task descriptor
   */
  public String getDescription() {
    return getTaskDescriptor().getDescription();
  }

   /**
    Returns the translated description of the TaskInfo's task descriptor.
    @returns The translated description of the TaskInfo's task descriptor
   */
   public String getDescription(Locale pLocale) {
     return getTaskDescriptor().getDescription(pLocale);
   }

  @Override
  public String toString() {
    // Delegates so that log output shows the underlying TaskInfo rather than the bean.
    return getTaskInfo().toString();
  }

  public int getPresentationOrdinal() {
    // Ordering value taken from the template and shared by all instances of the task.
    return getTaskDescriptor().getPresentationOrdinal();
  }



} // end of TaskImpl class
