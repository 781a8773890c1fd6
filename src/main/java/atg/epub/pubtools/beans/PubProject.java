package atg.epub.pubtools.beans;

import atg.epub.project.Project;
import atg.epub.pubtools.service.ProjectUtils;
import atg.epub.pubtools.service.WorkflowUtils;
import atg.workflow.WorkflowException;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Collections;
import java.util.Set;

/**
 * A project as the publishing service shows it: its data, its process and the active tasks of its
 * workflow.
 */
public class PubProject extends PubBean {

  Project mProject;

  /**
   * @param pProject the project
   * @throws IllegalArgumentException if pProject is null (no such project)
   */
  public PubProject(Project pProject) {
    if (pProject == null)
      throw new IllegalArgumentException("No such project");
    mProject = pProject;
  }

  public Project getProject() { return mProject; }
  public String getId() { return mProject.getId(); }
  public String getDisplayName() { return mProject.getDisplayName(); }
  public String getDescription() { return mProject.getDescription(); }
  public String getStatus() { return String.valueOf(mProject.getStatus()); }
  public String getStatusDetail() { return mProject.getStatusDetail(); }
  public Timestamp getCreationDate() { return mProject.getCreationDate(); }
  public Timestamp getCheckinDate() { return mProject.getCheckinDate(); }
  public Timestamp getCompletionDate() { return mProject.getCompletionDate(); }
  public boolean isEditable() { return mProject.isEditable(); }
  public boolean isCheckedIn() { return mProject.isCheckedIn(); }
  public String getWorkspace() { return mProject.getWorkspace(); }
  public String getWorkflowId() { return mProject.getWorkflowId(); }

  /** @return the asset versions the project holds */
  public Set getAssets() { return mProject.getAssets(); }

  /** @return the process of the project, or null when it has none */
  public atg.epub.project.Process getProcess() {
    return ProjectUtils.getProcessForProject(getId());
  }

  /** @return the active tasks (Task beans) of the project's workflow that the current user may act on */
  public Collection getActiveTasks() {
    try {
      return getPublishingService().getWorkflowUtils().getActiveProjectTasks(getId());
    }
    catch (WorkflowException e) {
      WorkflowUtils utils = getPublishingService().getWorkflowUtils();
      if (utils.isLoggingError())
        utils.logError("Could not list the active tasks of project " + getId(), e);
      return Collections.EMPTY_LIST;
    }
  }

  public String toString() {
    return "PubProject[" + getId() + " " + getDisplayName() + "]";
  }
}
