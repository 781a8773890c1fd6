/*
 * Tests project deletion and deployment reverts: removing a project with its workspace and, for a
 * process's only project, the process and workflow instance; removing a previous project without
 * touching the process's current one; and refusing both actions while the project is in a
 * scheduled deployment. The finally blocks delete each deployment made and roll back any
 * transaction a failing call left open, so later tests don't start with them.
 */
package atg.epub.project;

import static atg.epub.project.Fixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;
import atg.deployment.server.Deployment;
import atg.epub.PublishingConfiguration;
import atg.epub.PublishingException;
import atg.repository.Repository;

import javax.ejb.ObjectNotFoundException;
import javax.transaction.Transaction;

import org.junit.Test;

public class ProjectDeleteTest {

  /**
   * Passes only if findById no longer finds the project.
   */
  static void assertGone(Project pProject) throws Exception {
    try {
      PROJECTS.findById(pProject.getId());
      fail("project " + pProject.getId() + " is still there");
    }
    catch (ObjectNotFoundException expected) {
    }
  }

  @Test
  public void deleteRemovesTheProjectItsWorkspaceAndItsProcess() throws Exception {
    Process process = process("delete");
    Project project = process.getProject();
    add(project, "image", null);
    // Workspace and workflow ids are read before delete, since the project and process can't be
    // loaded afterwards.
    String workspace = project.getWorkspace(), workflow = process.getWorkflowId();

    // Deleting a process's only project also deletes the process and its workflow instance.
    project.delete("admin");
    assertGone(project);
    assertNull(VM.getWorkspaceByName(workspace));
    try {
      PROCESSES.findById(process.getId());
      fail("the process of the deleted project is still there");
    }
    catch (ObjectNotFoundException expected) {
    }
    Repository publishing = PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    assertNull(publishing.getItem(workflow, "workflowInstance"));
  }

  @Test
  public void deletingAPreviousProjectLeavesTheProcessWithItsCurrentProject() throws Exception {
    Process process = process("previous");
    Project previous = process.getProject();
    previous.complete();
    Project current = PROJECTS.createProject(PROCESSES.findById(process.getId()), "current", null);
    String workspace = previous.getWorkspace();

    // The previous project's id is dropped from the process's previous-project ids, while the
    // current project and its workspace are untouched.
    previous.delete("admin");
    assertGone(previous);
    assertNull(VM.getWorkspaceByName(workspace));
    process = PROCESSES.findById(process.getId());
    assertTrue(process.getPreviousProjectIds().isEmpty());
    assertEquals(current.getId(), process.getProject().getId());
    assertNotNull(workspace(current));
  }

  @Test
  public void aProjectInADeploymentIsNotDeletedAndNoTransactionIsLeftOpen() throws Exception {
    Project project = project("scheduled");
    add(project, "image", null);
    project.approveDeployment(PRODUCTION);
    // deployProjects schedules a deployment containing the project for a later time, so delete
    // must refuse with PublishingException.
    Deployment deployment = PRODUCTION.deployProjects(new String[] { project.getId() }, false, later(), "admin");
    Transaction left = null;
    try {
      project.delete("admin");
      fail("a project in a deployment was deleted");
    }
    catch (PublishingException expected) {
    }
    finally {
      // A transaction still open is recorded before it is rolled back, so the assertNull below
      // fails if delete left one open; the deployment is deleted either way.
      left = TM.getTransaction();
      if (left != null) TM.rollback();
      deployment.delete("admin");
    }
    assertNull(left);
    assertEquals(project.getWorkspace(), PROJECTS.findById(project.getId()).getWorkspace());
    assertNotNull(workspace(project));
  }

  @Test
  public void revertDeploymentQueuesARevertOnTheTargetDeployedTo() throws Exception {
    Project project = project("revert");
    // A project marked deployed to production can be reverted, which queues exactly one revert
    // deployment on that target; it is deleted before its properties are checked.
    project.updateDeploymentStatuses(PRODUCTION.getID(), Constants.DEPLOYED_TO_TARGET);
    project.revertDeployment(PRODUCTION, "admin", later());
    Deployment[] deployments = SERVER.getDeploymentsForProject(project);
    assertEquals(1, deployments.length);
    deployments[0].delete("admin");
    assertTrue(deployments[0].isRevertDeployment());
    assertEquals(PRODUCTION.getID(), deployments[0].getTarget().getID());

    Project deploying = project("deploying");
    add(deploying, "image", null);
    deploying.approveDeployment(PRODUCTION);
    Deployment deployment = PRODUCTION.deployProjects(new String[] { deploying.getId() }, false, later(), "admin");
    deploying.updateDeploymentStatuses(PRODUCTION.getID(), Constants.DEPLOYED_TO_TARGET);
    // A project already in a scheduled deployment can't be reverted, and once that deployment is
    // deleted no deployment remains for it.
    try {
      deploying.revertDeployment(PRODUCTION, "admin", later());
      fail("a project in a deployment was reverted");
    }
    catch (PublishingException expected) {
    }
    finally {
      deployment.delete("admin");
    }
    assertEquals(0, SERVER.getDeploymentsForProject(deploying).length);
  }
}
