package atg.epub.workflow;

import atg.deployment.server.Deployment;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.messaging.DeploymentStatusMessage;
import atg.epub.project.Process;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.TestPlatform;
import atg.process.action.ActionConstants;
import atg.process.action.ActionException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.transaction.TransactionManager;

/**
 * What the workflow tests share: the started program, processes made with a shipped workflow,
 * articles edited in a project's workspace, outcomes fired in the global workflow view, and waits
 * for the deployment server (its fulfiller is woken while waiting).
 */
public class WorkflowFixture {

  public static <T> T resolve(String pPath) {
    @SuppressWarnings("unchecked") T component = (T) TestPlatform.resolve(pPath);
    return component;
  }

  public static WorkflowManager manager() { return resolve("/atg/epub/workflow/WorkflowManager"); }
  public static WorkflowView view() { return manager().getGlobalWorkflowView(); }
  public static DeploymentServer server() { return resolve("/atg/epub/DeploymentServer"); }
  public static ProcessHome processes() { TestPlatform.start(); return ProjectConstants.getPersistentHomes().getProcessHome(); }
  public static VersionManager versions() { return resolve("/atg/epub/version/VersionManagerService"); }
  public static MutableRepository content() { return resolve("/atg/epub/version/ContentRepository"); }
  public static TransactionManager transactions() { return resolve("/atg/dynamo/transaction/TransactionManager"); }

  /** A new process running the named shipped workflow; every target is initialized first. */
  public static Process start(String pWorkflow, String pName) throws Exception {
    initializeTargets();
    return processes().createProcess(pName + " " + System.nanoTime(), pWorkflow);
  }

  /** Initializes every target not initialized yet. */
  public static void initializeTargets() throws Exception {
    // the deployment server's polls (agents' states, its queue) at their shortest, a second
    server().setDeploymentPollSleepTime(1);
    for (Target target : server().getTargets()) {
      if (!target.isInitialized() && !target.isInitializing()) target.deployInitial(false, null);
      await(target::isInitialized);
    }
  }

  /** The id of the target of that name. */
  public static String targetId(String pName) { return server().getTargetByName(pName).getID(); }

  /** The project's deployment status for the target (Constants: approved, deployed...), or null. */
  public static Integer status(Project pProject, String pTarget) {
    Object status = pProject.getDeploymentStatuses().get(targetId(pTarget));
    return status == null ? null : Integer.valueOf(status.toString());
  }

  public static Process reload(Process pProcess) throws Exception { return processes().findById(pProcess.getId()); }
  public static Project project(Process pProcess) throws Exception { return reload(pProcess).getProject(); }

  /** Adds an article (or edits the one of that id) in the project's workspace; returns its id. */
  public static String editArticle(Project pProject, String pId, String pBody) throws Exception {
    WorkingContext.pushDevelopmentLine(versions().getWorkspaceByName(pProject.getWorkspace()));
    TransactionManager tm = transactions();
    tm.begin();
    try {
      MutableRepositoryItem article;
      if (pId == null) {
        article = content().createItem("article");
        article.setPropertyValue("displayName", "article of " + pProject.getDisplayName());
        article.setPropertyValue("body", pBody);
        content().addItem(article);
      } else {
        article = content().getItemForUpdate(pId, "article");
        article.setPropertyValue("body", pBody);
        content().updateItem(article);
      }
      tm.commit();
      return article.getRepositoryId();
    } finally {
      if (tm.getTransaction() != null) tm.rollback();
      WorkingContext.popDevelopmentLine();
    }
  }

  /** The article as the main branch shows it (null when it has none). */
  public static RepositoryItem mainArticle(String pId) throws Exception {
    return content().getItem(pId, "article");
  }

  /** Sends a deployment status message for the process's project, as the deployment server does. */
  public static void send(int pStatus, String pTarget, Process pProcess) throws Exception {
    DeploymentStatusMessage.sendMessage(pStatus, pTarget, new String[] {project(pProcess).getId()});
  }

  /** Hands the workflow engine a deployment status message of another process. */
  public static void sendForOther(int pStatus, String pTarget) {
    manager().sendMessage(DeploymentStatusMessage.MESSAGE_TYPE,
                          new DeploymentStatusMessage(pStatus, pTarget, null, "prc-other"));
  }

  public static void fire(Process pProcess, String pWorkflow, String pOutcome) throws Exception {
    view().fireTaskOutcome(pWorkflow, "main", pProcess.getId(), pOutcome, 0);
  }

  /** Fires an outcome that an action must refuse, with a message holding each of the texts. */
  public static void assertRefused(Process pProcess, String pWorkflow, String pOutcome, String... pTexts)
      throws Exception {
    try {
      fire(pProcess, pWorkflow, pOutcome);
    } catch (ActionException e) {
      for (String text : pTexts) {
        if (!e.toString().contains(text)) throw new AssertionError("Refused for another reason: " + e);
      }
      return;
    }
    throw new AssertionError(pOutcome + " was not refused");
  }

  /** Fires an outcome whose action deletes the subject: the engine answers with a delete response. */
  public static void fireDeleting(Process pProcess, String pWorkflow, String pOutcome) throws Exception {
    try {
      fire(pProcess, pWorkflow, pOutcome);
    } catch (ActionException e) {
      if (e.getErrorResponse() == ActionConstants.ERROR_RESPONSE_DELETE) return;
      throw e;
    }
    throw new AssertionError(pOutcome + " ended without a delete response");
  }

  /** The element ids of the subject's active tasks. */
  public static List<String> tasks(String pSubjectId) throws Exception {
    List<String> ids = new ArrayList<>();
    for (TaskInfo info : view().getActiveTasks(pSubjectId, null, null, 0)) {
      ids.add(info.getTaskDescriptor().getTaskElementId());
    }
    return ids;
  }

  public static String task(Process pProcess) throws Exception {
    List<String> ids = tasks(pProcess.getId());
    return ids.isEmpty() ? null : String.join(",", ids);
  }

  /** Waits (at most 60 s, waking the deployment fulfiller) until the process is at the task. */
  public static void awaitTask(Process pProcess, String pTask) throws Exception {
    await(() -> pTask.equals(task(pProcess)));
  }

  /** Waits at most 60 s for the condition, waking the deployment fulfiller meanwhile. */
  public static void await(Callable<Boolean> pCondition) throws Exception {
    long end = System.currentTimeMillis() + 60000;
    while (!pCondition.call()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting");
      if (server().getDeploymentFulfiller() != null) server().getDeploymentFulfiller().poke(null);
      Thread.sleep(50);
    }
  }

  /** The deployments (queued or running) the project is part of. */
  public static Deployment[] deployments(Project pProject) throws Exception {
    Deployment[] deployments = server().getDeploymentsForProject(pProject);
    return deployments == null ? new Deployment[0] : deployments;
  }

  /** Whether the target's deployed, still active projects include the project. */
  public static boolean deployedTo(String pTarget, Project pProject) {
    try {
      for (Project each : server().getTargetByName(pTarget).getDeployedActiveProjects(0, -1)) {
        if (each.getId().equals(pProject.getId())) return true;
      }
      return false;
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }
}
