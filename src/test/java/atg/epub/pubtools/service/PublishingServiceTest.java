/*
 * Drives the publishing service as a logged-in session would: creating projects from a workflow
 * name, completing and removing them, merge conflicts on completion, an editAndDeploy flow
 * finished at verify, task permissions and suspending the project context. login adds a user and
 * makes a request holding its profile current on this thread; the After method clears it, and
 * calling login again inside a test switches the current user. edit writes article bodies in a
 * chosen project's workspace, and mainBody reads a body with no workspace pushed by this class.
 */
package atg.epub.pubtools.service;

import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.beans.Task;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;

import atg.epub.pubtools.beans.AssetVersionDiffContainer;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.epub.pubtools.exceptions.WhackException;
import atg.epub.workflow.WorkflowFixture;
import atg.repository.MutableRepository;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;

import java.util.List;

import javax.transaction.TransactionManager;

import org.junit.After;
import org.junit.Test;

/** The publishing service API, called as a page of a logged-in user's session does. */
public class PublishingServiceTest {

  /**
   * Resolves the service component from the test platform on each call.
   */
  static PublishingService service() {
    return (PublishingService) TestPlatform.resolve("/atg/epub/pubtools/PublishingService");
  }

  /** A new user logged in: a request of a session holding the user's profile, current on this thread. */
  public static Profile login() throws Exception {
    // The login gets System.nanoTime appended, so every call adds a distinct user.
    GSARepository users = (GSARepository) TestPlatform.resolve("/atg/userprofiling/InternalProfileRepository");
    MutableRepositoryItem user = users.createItem("user");
    user.setPropertyValue("login", "author" + System.nanoTime());
    Profile profile = new Profile(users.addItem(user), (ProfileTools) TestPlatform.resolve("/atg/userprofiling/ProfileTools"));
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    // The profile goes into the session under ServletUtil.PROFILE_PATH and the request becomes
    // current; the service's user-dependent results in these tests follow whichever request was
    // made current here.
    request.getSession().setAttribute(ServletUtil.PROFILE_PATH, profile);
    ServletUtil.setCurrentRequest(request);
    return profile;
  }

  @After
  public void logout() {
    // Clearing the current request keeps one test's user from leaking into the next test on this
    // thread.
    ServletUtil.setCurrentRequest(null);
  }

  @Test
  public void aProjectIsCreatedCompletedAndRemovedThroughTheServiceAPI() throws Exception {
    Profile user = login();
    PublishingService service = service();
    String name = "api " + System.nanoTime();
    // Going by these tests, the fifth argument makes the new project the current context and the
    // sixth claims its first task for the caller; the fourth shows up as the task priority, here
    // 3.
    String id = service.createAndInitializeProject("processWithReview", name, "made by the API", 3, true, true);

    PubProject project = service.getProject(id);
    assertEquals(name, project.getDisplayName());
    assertEquals("made by the API", project.getDescription());
    assertEquals(id, service.getCurrentProjectId());
    assertTrue(service.isProjectEditable(id));
    List tasks = (List) project.getActiveTasks();
    Task author = (Task) tasks.get(0);
    assertEquals("author", author.getTaskElementId());
    assertEquals(user.getRepositoryId(), author.getOwnerName());
    assertEquals(3, author.getPriority());
    assertEquals(id, author.getProjectId());
    assertTrue(author.getCanRelease());
    assertFalse(author.getCanClaim());

    // completeProject checks the project in, sets its completion date and clears the current
    // project, after which the project is no longer editable.
    service.completeProject(id, null);
    Project completed = service.getProject(id).getProject();
    assertTrue(completed.isCheckedIn());
    assertNotNull(completed.getCompletionDate());
    assertNull(service.getCurrentProjectId());
    assertFalse(service.isProjectEditable(id));

    String removed = service.createAndInitializeProject("processWithReview", name + " removed", null, 0, false, false);
    assertNull(service.getCurrentProjectId());
    // An article is added so the workspace has content; removeProject must delete the workspace
    // and leave the project unfindable.
    edit(removed, null, "draft");
    String workspace = ProjectUtils.getProject(removed).getWorkspace();
    service.removeProject(removed);
    assertNull(((VersionManager) TestPlatform.resolve("/atg/epub/version/VersionManagerService")).getWorkspaceByName(workspace));
    assertNull(ProjectUtils.getProject(removed));
  }

  /** Adds an article (pId null) or edits one in the project's workspace; returns its id. */
  static String edit(String pProjectId, String pId, String pBody) throws Exception {
    VersionManager versions = (VersionManager) TestPlatform.resolve("/atg/epub/version/VersionManagerService");
    MutableRepository content = (MutableRepository) TestPlatform.resolve("/atg/epub/version/ContentRepository");
    TransactionManager tm = (TransactionManager) TestPlatform.resolve("/atg/dynamo/transaction/TransactionManager");
    // Pushing the project's workspace as the development line sends the repository writes there;
    // the pop in finally must pair with it even when the write fails.
    WorkingContext.pushDevelopmentLine(versions.getWorkspaceByName(ProjectUtils.getProject(pProjectId).getWorkspace()));
    tm.begin();
    try {
      MutableRepositoryItem article = pId == null ? content.createItem("article") : content.getItemForUpdate(pId, "article");
      article.setPropertyValue("body", pBody);
      if (pId == null) content.addItem(article);
      else content.updateItem(article);
      tm.commit();
      return article.getRepositoryId();
    } finally {
      // A transaction is still present only if commit wasn't reached, so it is rolled back before
      // the workspace is popped.
      if (tm.getTransaction() != null) tm.rollback();
      WorkingContext.popDevelopmentLine();
    }
  }

  static Object mainBody(String pId) throws Exception {
    return ((MutableRepository) TestPlatform.resolve("/atg/epub/version/ContentRepository"))
      .getItem(pId, "article").getPropertyValue("body");
  }

  @Test
  public void completingMergesAndReportsTheChangesItOverwrote() throws Exception {
    login();
    PublishingService service = service();
    String base = service.createAndInitializeProject("processWithReview", "base " + System.nanoTime(), null, 0, false, false);
    // base checks in an article, then mine and theirs each edit its body; another user completes
    // theirs first, so the main body reads theirs.
    String article = edit(base, null, "base");
    service.completeProject(base, null);
    String mine = service.createAndInitializeProject("processWithReview", "mine " + System.nanoTime(), null, 0, false, false);
    String theirs = service.createAndInitializeProject("processWithReview", "theirs " + System.nanoTime(), null, 0, false, false);
    edit(mine, article, "mine");
    edit(theirs, article, "theirs");
    Profile other = login();
    service.completeProject(theirs, null);
    assertEquals("theirs", mainBody(article));
    login();
    // Completing mine overwrites a change it never saw, so completeProject throws WhackException
    // after clearing the context, naming the other user's login and listing one body difference
    // with their value and ours.
    service.setProjectContext(mine);
    try {
      service.completeProject(mine, null);
      fail();
    } catch (WhackException e) {
      assertNull(service.getCurrentProjectId());
      assertEquals(other.getPropertyValue("login"), e.getWhackedUser());
      AssetVersionDiffContainer diffs = e.getDifferences();
      String uri = diffs.getAssetURIs().iterator().next();
      AssetVersionDiffContainer.Difference body = diffs.getDifferences(uri).iterator().next();
      assertEquals(1, diffs.getDifferences(uri).size());
      assertEquals("body", body.getPropertyName());
      assertEquals("theirs", body.getTheirValue());
      assertEquals("mine", body.getOurValue());
    }
    // Despite the exception, mine's value reaches the main body and mine is checked in: the
    // exception reports what was overwritten rather than stopping the merge.
    assertEquals("mine", mainBody(article));
    assertTrue(ProjectUtils.getProject(mine).isCheckedIn());
  }

  /** An editAndDeploy project: the first call deploys it, the second, at verify, accepts it. */
  @Test
  public void anEditAndDeployProjectIsCompletedAtVerify() throws Exception {
    login();
    PublishingService service = service();
    // Deployment targets are set up first, since this flow deploys the project.
    WorkflowFixture.initializeTargets();
    String id = service.createAndInitializeProject("editAndDeploy", "deployed " + System.nanoTime(), null, 0, false, false);
    String article = edit(id, null, "deployed");
    // The first completeProject starts the deployment; the test waits until the workflow reaches
    // the verify task, and the second call completes the project, leaving it checked in and
    // completed with the body on the main line.
    service.completeProject(id, null);
    WorkflowFixture.await(() -> service.getProject(id).getActiveTasks().stream().anyMatch(t -> "verify".equals(((Task) t).getTaskElementId())));
    service.completeProject(id, null);
    Project project = ProjectUtils.getProject(id);
    assertTrue(project.isCheckedIn());
    assertEquals(ProjectEnumStatus.getCompleted(), project.getStatus());
    assertEquals("deployed", mainBody(article));
  }

  @Test
  public void theFirstTaskIsClaimedOnlyForAUser() throws Exception {
    try {
      // The After method has cleared the request and this test never logs in, so the claim flag
      // can't be honoured.
      service().createAndInitializeProject("processWithReview", "nobody's " + System.nanoTime(), null, 0, false, true);
      fail();
    } catch (PubSecurityException e) {
      // no current user: nobody to claim it for
    }
  }

  @Test
  public void whatTheCurrentUserMayDoWithATask() throws Exception {
    Profile owner = login();
    String id = service().createAndInitializeProject("processWithReview", "tasks " + System.nanoTime(), null, 0, false, true);
    Task task = (Task) service().getProject(id).getActiveTasks().iterator().next();
    // The task's info leads back to the same project through the service.
    assertEquals(id, service().getProject(task.getTaskInfo()).getId());
    assertTrue(task.getCanRelease());
    assertFalse(task.getCanClaim());
    // The task's permissions follow whoever is current at each call: the owner may release,
    // another user may claim, and with no request neither is allowed, while the owner stays the
    // same throughout.
    login();
    assertFalse(task.getCanRelease());
    assertTrue(task.getCanClaim());
    ServletUtil.setCurrentRequest(null);
    assertFalse(task.getCanRelease());
    assertFalse(task.getCanClaim());
    assertEquals(owner.getRepositoryId(), task.getOwnerName());
  }

  @Test
  public void aSuspendedProjectContextIsRestored() throws Exception {
    login();
    PublishingService service = service();
    String id = service.createAndInitializeProject("processWithReview", "context " + System.nanoTime(), null, 0, true, false);
    // suspendContext leaves no current project until restoreContext brings the suspended one back.
    service.suspendContext();
    assertNull(service.getCurrentProject());
    service.restoreContext();
    assertEquals(id, service.getCurrentProject().getId());
    // Switching to the main branch clears the current project id.
    service.setProjectContextToMain();
    service.restoreContext(); // nothing suspended: stays on the main branch
    assertNull(service.getCurrentProjectId());
  }
}
