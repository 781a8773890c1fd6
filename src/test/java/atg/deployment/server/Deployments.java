package atg.deployment.server;

import atg.adapter.version.VersionRepository;
import atg.deployment.common.DeploymentInterrupter;
import atg.deployment.common.Status;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

/**
 * The deployment tests' setup: the started program, initialized targets, checked-in projects of
 * new articles, and the deployment events of each deployment as the server fires them.
 */
public class Deployments {
  /** The states each deployment went through, by deployment ID, as fired to the listeners. */
  static final Map<String, List<Integer>> sStates = new ConcurrentHashMap<>();
  /** When each deployment fired its first event, by deployment ID. */
  static final Map<String, Long> sBegun = new ConcurrentHashMap<>();
  static boolean sListening;

  public static DeploymentServer server() {
    DeploymentServer server = (DeploymentServer) TestPlatform.resolve("/atg/epub/DeploymentServer");
    synchronized (Deployments.class) {
      if (!sListening) {
        server.addDeploymentEventListener(new DeploymentEventListener() {
          public void deploymentEvent(DeploymentEvent pEvent) {
            sBegun.putIfAbsent(pEvent.getDeploymentID(), System.currentTimeMillis());
            sStates.computeIfAbsent(pEvent.getDeploymentID(), k -> new ArrayList<>()).add(pEvent.getNewState());
          }
        });
        sListening = true;
      }
    }
    return server;
  }

  @SuppressWarnings("unchecked")
  public static <T> T resolve(String pPath) { return (T) TestPlatform.resolve(pPath); }

  /** The named target, initialized (its agents flagged) when it was not, with an idle queue. */
  public static Target target(String pName) throws Exception {
    Target target = server().getTargetByName(pName);
    idle(target);
    if (!target.isInitialized()) {
      target.deployInitial(false, "test");
      await(target::isInitialized, "initialization of " + pName);
      idle(target);
    }
    return target;
  }

  /**
   * Waits until the target has no current deployment and an empty queue; a deployment an earlier
   * test left failed is cleared first, as an administrator resets the target.
   */
  public static void idle(Target pTarget) throws Exception {
    await(() -> hasFailed(pTarget) || settled(pTarget), "an idle queue on " + pTarget.getName());
    if (hasFailed(pTarget)) {
      pTarget.criticalReset("test");
      await(() -> settled(pTarget), "an idle queue on " + pTarget.getName());
    }
  }

  static boolean hasFailed(Target pTarget) {
    try {
      Deployment d = pTarget.getCurrentDeployment();
      return d != null && d.getStatus().isStateError();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static boolean settled(Target pTarget) {
    try {
      return pTarget.getCurrentDeployment() == null && pTarget.getQueuedDeployments(0, -1) == null;
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static void await(BooleanSupplier pCondition, String pWhat) throws InterruptedException {
    long end = System.currentTimeMillis() + 30000;
    while (!pCondition.getAsBoolean()) {
      if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + pWhat);
      Thread.sleep(50);
    }
  }

  /** The states the deployment went through so far. */
  public static List<Integer> states(String pDeploymentID) {
    List<Integer> states = sStates.get(pDeploymentID);
    return states == null ? new ArrayList<>() : new ArrayList<>(states);
  }

  /** When the deployment fired its first event, or null. */
  public static Long begun(String pDeploymentID) { return sBegun.get(pDeploymentID); }

  /** Waits until the deployment is deleted (after success) or ends in an error; its last state. */
  public static int finish(Deployment pDeployment) throws Exception {
    String id = pDeployment.getDeploymentID();
    await(() -> states(id).contains(Status.DEPLOYMENT_DELETED) || inError(id), "the end of " + id);
    Deployment d = server().getDeploymentByID(id);
    return d != null ? d.getStatus().getState() : Status.DEPLOYMENT_DELETED;
  }

  static boolean inError(String pID) {
    try {
      Deployment d = server().getDeploymentByID(pID);
      return d != null && d.getStatus().isStateError();
    } catch (Exception e) {
      return false;
    }
  }

  //-------------------------------------
  // projects

  public static VersionRepository content() { return resolve("/atg/epub/version/ContentRepository"); }

  public static VersionManager versionManager() { return resolve("/atg/epub/version/VersionManagerService"); }

  /** The project of a new process. */
  public static Project newProject(String pName) throws Exception {
    server();
    Process process = ProjectConstants.getPersistentHomes().getProcessHome()
      .createProcess(pName + "-" + System.nanoTime(), null);
    return process.getProject();
  }

  /**
   * Sets the article's body (a new article named pBody when pArticleID is null) in the project's
   * workspace; the article's ID.
   */
  public static String editArticle(Project pProject, String pArticleID, String pBody) throws Exception {
    WorkingContext.pushDevelopmentLine(versionManager().getWorkspaceByName(pProject.getWorkspace()));
    try {
      VersionRepository content = content();
      if (pArticleID == null) {
        MutableRepositoryItem article = content.createItem("article");
        article.setPropertyValue("displayName", pBody);
        article.setPropertyValue("body", pBody);
        return content.addItem(article).getRepositoryId();
      }
      MutableRepositoryItem article = content.getItemForUpdate(pArticleID, "article");
      article.setPropertyValue("body", pBody);
      content.updateItem(article);
      return pArticleID;
    } finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** Checks the project in and completes it, as a workflow ends it; the project as stored. */
  public static Project checkin(Project pProject) throws Exception {
    pProject.checkin("test", "checked in by a deployment test");
    reload(pProject).complete();
    return reload(pProject);
  }

  public static Project reload(Project pProject) throws Exception {
    return ProjectConstants.getPersistentHomes().getProjectHome().findById(pProject.getId());
  }

  /** The article of that ID in the target's destination copy of the content, or null. */
  public static RepositoryItem destinationArticle(String pTarget, String pArticleID) throws Exception {
    atg.repository.Repository copy = resolve("/atg/epub/deployment/" + pTarget + "ContentRepository");
    return copy.getItem(pArticleID, "article");
  }

  /** A checked-in project of a new article. */
  public static Project checkedIn(String pName) throws Exception {
    Project project = newProject(pName);
    editArticle(project, null, pName);
    return checkin(project);
  }

  //-------------------------------------
  // holding and failing deployments with the deployment interrupter

  public static DeploymentInterrupter interrupter() { return resolve("/atg/epub/deployment/DeploymentInterrupter"); }

  /** Starts a deployment of the project and holds it at the state (the interrupter pauses it). */
  public static Deployment heldAt(Target pTarget, Project pProject, String pState) throws Exception {
    DeploymentInterrupter interrupter = interrupter();
    interrupter.setPauseInsteadOfInterrupt(true);
    interrupter.setStateToInterrupt(pState);
    interrupter.setActive(true);
    Deployment d = pTarget.deployProjects(new String[] { pProject.getId() }, false, null, "test");
    await(interrupter::isPaused, "a pause at " + pState);
    return d;
  }

  /** Lets a held deployment go on; the interrupter is off. */
  public static void release() {
    interrupter().setActive(false);
    interrupter().setPaused(false);
    interrupter().setPauseInsteadOfInterrupt(false);
  }

  /** A deployment of a new project that the interrupter ended in error after its preparation. */
  public static Deployment failed(Target pTarget) throws Exception {
    DeploymentInterrupter interrupter = interrupter();
    interrupter.setPauseInsteadOfInterrupt(false);
    interrupter.setStateToInterrupt("DONE_PREPARE");
    interrupter.setActive(true);
    try {
      Deployment d = pTarget.deployProjects(new String[] { checkedIn("failing").getId() }, false, null, "test");
      if (finish(d) != Status.ERROR_EVENT_INTERRUPT) throw new AssertionError("not interrupted: " + states(d.getDeploymentID()));
      // the listeners hear of the error before its run ends
      Deployment run = server().getDeploymentByID(d.getDeploymentID());
      await(() -> !run.mRunning, "the end of the run of " + d.getDeploymentID());
      return d;
    } finally {
      interrupter.setActive(false);
    }
  }

  /** Waits until the server gives the deployment that state. */
  public static void awaitState(Deployment pDeployment, int pState) throws Exception {
    String id = pDeployment.getDeploymentID();
    await(() -> {
      try {
        Deployment d = server().getDeploymentByID(id);
        return d != null && d.getStatus().getState() == pState;
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }, Status.stateToString(pState) + " of " + id);
  }

  /** The server forgets the target's deployments, as a restart does, and recovers them from its status files. */
  public static void restart(Target pTarget) {
    server().getDeploymentQueueManager().setCurrent(pTarget.getID(), null);
    server().getDeploymentQueueManager().setLastStatus(pTarget.getID(), null);
    server().recoverDeployments();
  }

  /** Deletes the article in the project's workspace. */
  public static void deleteArticle(Project pProject, String pArticleID) throws Exception {
    WorkingContext.pushDevelopmentLine(versionManager().getWorkspaceByName(pProject.getWorkspace()));
    try {
      content().removeItem(pArticleID, "article");
    } finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  /** Deploys the projects to the target now; the deployment. */
  public static Deployment deploy(Target pTarget, Project... pProjects) throws Exception {
    String[] ids = new String[pProjects.length];
    for (int i = 0; i < ids.length; i++) ids[i] = pProjects[i].getId();
    return pTarget.deployProjects(ids, false, null, "test");
  }
}
