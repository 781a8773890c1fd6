/*
 * Covers a workflow whose review runs as a second workflow instance on the same process.
 * sendToReview starts a process, edits an article and fires review, then checks that the project
 * has moved to a new workflow id while the process holds both instances. Review outcomes are fired
 * under the workflow name review, and the parent either finishes or returns to author depending on
 * the outcome. At the end a completed project is deployed to every target, and the test waits
 * until each target shows it deployed.
 */
package atg.epub.workflow.process.action;

import static atg.epub.workflow.WorkflowFixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.deployment.server.Target;
import atg.epub.messaging.PublishingStatusMessage;
import atg.epub.messaging.PublishingWorkflowMessage;
import atg.epub.project.Process;
import atg.epub.project.ProcessEnumStatus;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectEnumStatus;
import atg.repository.RepositoryItem;

import java.util.Arrays;

import javax.ejb.FinderException;

import org.junit.Test;

/**
 * The processWithReview workflow: its review runs as a child workflow on the same process, and
 * the parent goes on on the child's workflow status message.
 */
public class ProcessWithReviewWorkflowTest {
  static final String WF = "processWithReview";

  /** A process at its author task, sent to review: the child review workflow is at its task. */
  static Process sendToReview(String pName) throws Exception {
    Process process = start(WF, pName);
    editArticle(project(process), null, pName);
    // Read before review so that the child workflow's id can be told apart from it.
    String parentWorkflow = reload(process).getWorkflowId();
    fire(process, WF, "review");
    assertEquals(Arrays.asList("review"), tasks(process.getId()));
    // the project now follows the child workflow
    String childWorkflow = project(process).getWorkflowId();
    assertNotNull(childWorkflow);
    assertNotEquals(parentWorkflow, childWorkflow);
    // The process now holds both the parent and the child instance.
    assertEquals(2, reload(process).getWorkflowInstances().size());
    return process;
  }

  @Test
  public void approvedReviewCompletesTheProcess() throws Exception {
    Process process = start(WF, "data");
    RepositoryItem data = reload(process).getProcessData();
    assertNotNull(data);
    // Starting the workflow gives the process a data item of type processData.
    assertEquals("processData", data.getItemDescriptor().getItemDescriptorName());
    assertEquals("author", task(process));

    process = sendToReview("approved");
    // WorkflowStatusCondition: another process's status, or another kind of message, is not its own
    PublishingWorkflowMessage.sendMessage(0, project(process).getId(), "prc-other");
    PublishingStatusMessage.sendMessage(0, project(process).getId(), process.getId());
    assertEquals(Arrays.asList("review"), tasks(process.getId()));
    assertEquals(ProjectEnumStatus.getActive(), project(process).getStatus());

    // Outcomes of the review are fired under the child workflow's name.
    fire(process, "review", "approve");
    assertNull(task(process));
    Project project = project(process);
    assertTrue(project.isCheckedIn());
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertEquals(ProcessEnumStatus.getCompleted(), reload(process).getStatus());

    // the checked-in project deploys (as later deployments need it deployed first)
    for (Target target : server().getTargets()) {
      target.deployProjects(new String[] {project.getId()}, false, null, null);
    }
    String id = project.getId();
    await(() -> {
      Project deployed = ProjectConstants.getPersistentHomes().getProjectHome().findById(id);
      for (Target target : server().getTargets()) {
        if (!Constants.DEPLOYED_TO_TARGET.equals(status(deployed, target.getName()))) return false;
      }
      return deployments(deployed).length == 0;
    });
  }

  @Test
  public void rejectedReviewGoesBackToTheAuthor() throws Exception {
    Process process = sendToReview("rejected");
    fire(process, "review", "reject");
    assertEquals("author", task(process));
    assertFalse(project(process).isCheckedIn());
  }

  @Test
  public void deleteAbandonsTheProjectAndDeletesTheProcess() throws Exception {
    Process process = start(WF, "deleted");
    Project project = project(process);
    // Deleting removes the process record but keeps the project, now completed.
    fireDeleting(process, WF, "delete");
    try {
      reload(process);
      fail("the deleted process is still found");
    } catch (FinderException expected) {
    }
    project = ProjectConstants.getPersistentHomes().getProjectHome().findById(project.getId());
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertNull(task(process));
  }
}
