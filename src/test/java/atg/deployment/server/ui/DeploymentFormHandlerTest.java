/*
 * Drives each handler of the deployment administration form through the page framework. The
 * request's session profile is a repository user whose login is "admin". The test then checks the
 * deployments, queues, agents and projects on the shared test server. submit turns property and
 * value pairs into request parameters under the handler's path and returns the handler instance
 * that served them; errors reads that instance's form exceptions as messages. date, time and
 * daysFromNow build the US short-format text the form's date and time fields take. After each
 * test, cleanUp calls the shared release helper and resumes every halted queue, so a test that
 * halts a target or fails midway does not block the next one.
 */
package atg.deployment.server.ui;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.deployment.server.AgentRef;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.History;
import atg.epub.project.Project;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.PageFramework;
import atg.userprofiling.Profile;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

/** Each handler of the deployment administration form, submitted as the page framework does. */
public class DeploymentFormHandlerTest {
  /**
   * Also the prefix of every request parameter, so "deployTargetId" is sent as PATH +
   * ".deployTargetId".
   */
  static final String PATH = "/atg/epub/deployment/DeploymentFormHandler";
  /**
   * Created on first use and then reused by every submit in the run.
   */
  static RepositoryItem sAdmin;

  /**
   * Serves the form input (property, value pairs) as the page framework does, in a session the user
   * "admin" logged in to: the handler made for the request.
   */
  public static DeploymentFormHandler submit(Object... pInput) throws Exception {
    // LinkedHashMap keeps the pairs in argument order; each test passes the handler property, such
    // as "scheduleDeployment", last.
    Map<String, Object> input = new LinkedHashMap<>();
    // pInput alternates property and value, so an odd count throws ArrayIndexOutOfBoundsException;
    // a value may be a String or a String array, as the multi-ID properties show.
    for (int i = 0; i < pInput.length; i += 2) input.put(PATH + "." + pInput[i], pInput[i + 1]);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest(input);
    ((Profile) request.resolveSessionName(ServletUtil.PROFILE_PATH)).setDataSource(admin());
    // The profile is set before submitting, so the handler records "admin" as initiator; the
    // scheduling and stopping tests check this through getCreateInitiator and getStopInitiator.
    PageFramework.submitForm(PATH, request, new DynamoHttpServletResponse());
    // Resolving the path in the same request returns the handler instance that processed this
    // form, so its form exceptions belong to this submission.
    return (DeploymentFormHandler) request.resolveName(PATH);
  }

  /**
   * The method is synchronized and checks for null, so only one user item is added; later calls
   * return the same item.
   */
  static synchronized RepositoryItem admin() throws Exception {
    if (sAdmin == null) {
      GSARepository users = resolve("/atg/userprofiling/InternalProfileRepository");
      MutableRepositoryItem user = users.createItem("user");
      user.setPropertyValue("login", "admin");
      sAdmin = users.addItem(user);
    }
    return sAdmin;
  }

  static List<String> errors(DeploymentFormHandler pHandler) {
    List<String> messages = new ArrayList<>();
    // Only each exception's message is kept, so tests compare the exact error text.
    for (Object e : pHandler.getFormExceptions()) messages.add(((Throwable) e).getMessage());
    return messages;
  }

  public static void noErrors(DeploymentFormHandler pHandler) {
    assertEquals(List.of(), errors(pHandler));
  }

  /**
   * SHORT with Locale.US gives month/day/two-digit-year text; the matching SHORT time has hours
   * and minutes only.
   */
  static String date(Calendar pWhen) { return DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(pWhen.getTime()); }

  static String time(Calendar pWhen) { return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(pWhen.getTime()); }

  /**
   * The time is fixed at 10:30:00.000, so a time parsed back from the minute-only form text equals
   * this Calendar to the millisecond; negative pDays give a past time.
   */
  static Calendar daysFromNow(int pDays) {
    Calendar when = Calendar.getInstance();
    when.add(Calendar.DATE, pDays);
    when.set(Calendar.HOUR_OF_DAY, 10);
    when.set(Calendar.MINUTE, 30);
    when.set(Calendar.SECOND, 0);
    when.set(Calendar.MILLISECOND, 0);
    return when;
  }

  /**
   * Returns null once the server no longer has the deployment, which the delete and reset tests
   * rely on.
   */
  static Deployment pending(String pID) throws Exception { return server().getDeploymentByID(pID); }

  /** The state the server now gives the deployment. */
  static int state(Deployment pDeployment) throws Exception {
    // Looks the deployment up again by ID instead of reading pDeployment's own status, so the
    // state is the server's current one.
    return pending(pDeployment.getDeploymentID()).getStatus().getState();
  }

  static List<String> ids(Deployment[] pDeployments) {
    List<String> ids = new ArrayList<>();
    for (Deployment d : pDeployments) ids.add(d.getDeploymentID());
    return ids;
  }

  @After
  public void cleanUp() throws Exception {
    release();
    for (Target t : server().getTargets()) {
      // Only halted queues are resumed; a test that halts a queue and fails before resuming it
      // would otherwise leave the target blocked.
      if (t.isHalted()) t.resumeQueue();
    }
  }

  //-------------------------------------
  // scheduling

  @Test
  public void scheduleDeploymentAtTheDateAndTimeGiven() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("scheduled");
    Calendar when = daysFromNow(2);
    // The date and time are sent as formatted text, and "scheduleDeployment" selects the handler
    // that reads them.
    DeploymentFormHandler form = submit("deployTargetId", production.getID(), "deployProjectIDs", project.getId(),
                                        "formattedDate", date(when), "formattedTime", time(when), "scheduleDeployment", "go");
    noErrors(form);
    Deployment[] deployments = server().getPendingDeploymentsForProject(project.getId());
    assertEquals(1, deployments.length);
    Deployment d = deployments[0];
    assertEquals(Status.WAITING_SCHEDULED, d.getStatus().getState());
    // Equal to the millisecond because daysFromNow cleared seconds and milliseconds.
    assertEquals(when.getTimeInMillis(), d.getDeployTime().getTimeInMillis());
    assertEquals("admin", d.getCreateInitiator());
    // Deleted so the deployment neither runs nor counts in later tests.
    d.delete("test");
  }

  @Test
  public void badInputGivesTheFormError() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("refused");
    Calendar later = daysFromNow(1);
    // The target ID "tgtNone" matches no target; each bad submission must give exactly one error.
    assertEquals(List.of("There is no such target"),
                 errors(submit("deployTargetId", "tgtNone", "deployProjectIDs", project.getId(),
                               "useNowForTime", "true", "scheduleDeployment", "go")));
    // Three days back at 10:30 is in the past whatever the current time.
    Calendar past = daysFromNow(-3);
    assertEquals(List.of("The time given is in the past"),
                 errors(submit("deployTargetId", production.getID(), "deployProjectIDs", project.getId(),
                               "formattedDate", date(past), "formattedTime", time(past), "scheduleDeployment", "go")));
    // A day.month.year text does not parse in the US short format the form expects.
    assertEquals(List.of("The date is not in the expected format"),
                 errors(submit("deployTargetId", production.getID(), "deployProjectIDs", project.getId(),
                               "formattedDate", "31.12.2099", "formattedTime", time(later), "scheduleDeployment", "go")));
    // None of the three refused submissions may have created a deployment for the project.
    assertEquals(0, server().getCountOfPendingDeploymentsForProjects(new String[] { project.getId() }));
  }

  @Test
  public void updateScheduleMovesAScheduledDeploymentOnly() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("rescheduled");
    // Scheduled directly on the target; the form then moves it using only the deployment ID.
    Deployment d = production.deployProjects(new String[] { project.getId() }, false, daysFromNow(3), "test");
    Calendar later = daysFromNow(5);
    noErrors(submit("deploymentID", d.getDeploymentID(), "formattedDate", date(later), "formattedTime", time(later),
                    "updateSchedule", "go"));
    assertEquals(later.getTimeInMillis(), pending(d.getDeploymentID()).getDeployTime().getTimeInMillis());
    d.delete("test");
  }

  @Test
  public void deleteDeploymentsRemovesEachNamed() throws Exception {
    Target staging = target("Staging");
    Project project = checkedIn("deleted");
    Deployment one = staging.deployProjects(new String[] { project.getId() }, false, daysFromNow(3), "test");
    Deployment two = staging.deployProjects(new String[] { project.getId() }, false, daysFromNow(4), "test");
    int before = server().getCountOfScheduledDeployments();
    // The String array is one parameter value, so both IDs reach the handler under one property.
    noErrors(submit("deleteDeployments", new String[] { one.getDeploymentID(), two.getDeploymentID() }));
    assertNull(pending(one.getDeploymentID()));
    assertNull(pending(two.getDeploymentID()));
    // Compared against the count taken just before, since other scheduled deployments may exist.
    assertEquals(before - 2, server().getCountOfScheduledDeployments());
  }

  //-------------------------------------
  // running deployments

  @Test
  public void stopDeploymentStopsItAndResumeDeploymentFinishesIt() throws Exception {
    Target staging = target("Staging");
    Project project = checkedIn("stopped");
    Deployment d = heldAt(staging, project, "ACTIVE_APPLY");
    // The stop request is submitted while the helper holds the deployment at ACTIVE_APPLY; release
    // then lets it reach DONE_STOP.
    noErrors(submit("stopDeployment", d.getDeploymentID()));
    release();
    awaitState(d, Status.DONE_STOP);
    assertEquals("admin", pending(d.getDeploymentID()).getStopInitiator());
    assertFalse(Utils.isMarkedDeployed(reload(project), staging));
    // Once stopped, a deployment cannot be stopped again, and runDeploymentNext refuses it with
    // the running-deployment message.
    assertEquals(List.of("The deployment cannot be stopped in its present state"),
                 errors(submit("stopDeployment", d.getDeploymentID())));
    assertEquals(List.of("A running deployment cannot be changed"),
                 errors(submit("runDeploymentNext", d.getDeploymentID())));

    // Resuming continues the stopped deployment; only after it finishes is the project marked
    // deployed to Staging.
    noErrors(submit("resumeDeployment", d.getDeploymentID()));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    assertTrue(Utils.isMarkedDeployed(reload(project), staging));
  }

  @Test
  public void rollbackDeploymentUndoesAStoppedDeploymentOnTheTarget() throws Exception {
    Target staging = target("Staging");
    // The snapshot deployed before this test, which rollback must restore.
    String before = staging.getStatus().getDeployedSnapshot();
    Project project = newProject("rolled back");
    String article = editArticle(project, null, "rolled back");
    project = checkin(project);
    // Held after the apply committed, so the article is already in the Staging copy when the
    // deployment stops, as the next check confirms.
    Deployment d = heldAt(staging, project, "ACTIVE_APPLY_COMMITTED");
    noErrors(submit("stopDeployment", d.getDeploymentID()));
    release();
    awaitState(d, Status.DONE_STOP);
    assertNotNull(destinationArticle("Staging", article));

    noErrors(submit("rollbackDeployment", d.getDeploymentID()));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    assertNull(destinationArticle("Staging", article));
    assertFalse(Utils.isMarkedDeployed(reload(project), staging));
    assertEquals(before, staging.getStatus().getDeployedSnapshot());
  }

  @Test
  public void deleteDeploymentRemovesAFailedDeploymentAndFreesTheAgents() throws Exception {
    Target staging = target("Staging");
    Deployment d = failed(staging);
    noErrors(submit("deleteDeployment", d.getDeploymentID()));
    assertNull(pending(d.getDeploymentID()));
    assertNull(staging.getCurrentDeployment());
    Project next = checkedIn("after a deleted one");
    // A new deployment that finishes proves the agents are no longer tied to the deleted one.
    assertEquals(Status.DEPLOYMENT_DELETED, finish(staging.deployProjects(new String[] { next.getId() }, false, null, "test")));
  }

  @Test
  public void resetTargetClearsAFailedDeploymentAndResetsTheAgents() throws Exception {
    Target production = target("Production");
    Deployment d = failed(production);
    noErrors(submit("resetTarget", production.getID()));
    assertNull(production.getCurrentDeployment());
    assertNull(pending(d.getDeploymentID()));
    // Every agent of the target must report IDLE after the reset.
    for (AgentRef agent : production.getAgents()) assertEquals(Status.IDLE, agent.getStatus(false).getState());
    Project next = checkedIn("after a reset");
    assertEquals(Status.DEPLOYMENT_DELETED, finish(production.deployProjects(new String[] { next.getId() }, false, null, "test")));
  }

  //-------------------------------------
  // the queue

  @Test
  public void haltTargetHoldsItsQueueUntilResumeTarget() throws Exception {
    Target production = target("Production");
    noErrors(submit("haltTarget", production.getID()));
    assertTrue(production.isHalted());
    Deployment d = production.deployProjects(new String[] { checkedIn("held").getId() }, false, null, "test");
    // Allows the queue 1.5 seconds in which it could start the deployment; the halt must keep it
    // WAITING_QUEUED.
    Thread.sleep(1500);
    assertEquals(Status.WAITING_QUEUED, state(pending(d.getDeploymentID())));
    noErrors(submit("resumeTarget", production.getID()));
    assertFalse(production.isHalted());
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
  }

  @Test
  public void runDeploymentNextPutsItAtTheHeadOfTheQueue() throws Exception {
    Target staging = target("Staging");
    // Halting first keeps both deployments queued so their order can be read and changed.
    staging.haltQueue();
    Deployment first = staging.deployProjects(new String[] { checkedIn("first").getId() }, false, null, "test");
    Deployment second = staging.deployProjects(new String[] { checkedIn("second").getId() }, false, null, "test");
    assertEquals(List.of(first.getDeploymentID(), second.getDeploymentID()), ids(staging.getQueuedDeployments(0, -1)));
    noErrors(submit("runDeploymentNext", second.getDeploymentID()));
    assertEquals(List.of(second.getDeploymentID(), first.getDeploymentID()), ids(staging.getQueuedDeployments(0, -1)));
    staging.resumeQueue();
    // The second deployment is waited on first because it now heads the queue.
    assertEquals(Status.DEPLOYMENT_DELETED, finish(second));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(first));
  }

  @Test
  public void runDeploymentNowRunsItOnAHaltedTargetOnly() throws Exception {
    Target staging = target("Staging");
    Project project = checkedIn("now");
    Deployment later = staging.deployProjects(new String[] { project.getId() }, false, daysFromNow(3), "test");
    // A scheduled deployment on a running target is refused by runDeploymentNow.
    assertEquals(List.of("Only a deployment of a halted target can be run now"),
                 errors(submit("runDeploymentNow", later.getDeploymentID())));
    later.delete("test");

    staging.haltQueue();
    Deployment d = staging.deployProjects(new String[] { project.getId() }, false, null, "test");
    noErrors(submit("runDeploymentNow", d.getDeploymentID()));
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    // Running one deployment now does not resume the halted queue.
    assertTrue(staging.isHalted());
    assertTrue(Utils.isMarkedDeployed(reload(project), staging));
  }

  //-------------------------------------
  // targets and projects

  @Test
  public void fullDeployTargetPutsBackWhatTheTargetLost() throws Exception {
    Target staging = target("Staging");
    Project project = newProject("lost");
    String article = editArticle(project, null, "lost");
    project = checkin(project);
    assertEquals(Status.DEPLOYMENT_DELETED, finish(staging.deployProjects(new String[] { project.getId() }, false, null, "test")));
    GSARepository copy = resolve("/atg/epub/deployment/StagingContentRepository");
    // Removing the article from the Staging copy makes the target differ from what was deployed;
    // the full deployment must put it back.
    copy.removeItem(article, "article");

    noErrors(submit("fullDeployTarget", staging.getID()));
    Deployment[] queued = staging.getQueuedDeployments(0, -1);
    // If the full deployment has already left the queue, getQueuedDeployments returns null and the
    // target's current deployment is used instead.
    Deployment d = queued != null ? queued[0] : staging.getCurrentDeployment();
    assertTrue(d.getStatus().isDeploymentFull());
    assertEquals(Status.DEPLOYMENT_DELETED, finish(d));
    assertEquals("lost", destinationArticle("Staging", article).getPropertyValue("body"));
  }

  @Test
  public void createInitialDeploymentInitializesATargetOnce() throws Exception {
    Target staging = target("Staging");
    String before = versionManager().getSnapshotByName(staging.getInitialSnapshotName()).getID();
    // Clearing the initial snapshot name is what lets createInitialDeployment run on Staging here.
    staging.setInitialSnapshotName(null);
    noErrors(submit("initialDeploymentTargetID", staging.getID(), "flagAgents", "true", "createInitialDeployment", "go"));
    await(staging::isInitialized, "the initialization");
    String initial = versionManager().getSnapshotByName(staging.getInitialSnapshotName()).getID();
    // The new initial snapshot must differ from the old one and be the one the agent reports as
    // deployed.
    assertNotEquals(before, initial);
    assertEquals(initial, staging.getAgents()[0].getStatus(false).getDeployedSnapshot());
    assertEquals(List.of("The target is initialized already"),
                 errors(submit("initialDeploymentTargetID", staging.getID(), "flagAgents", "true", "createInitialDeployment", "go")));
  }

  @Test
  public void reverseDeploymentTakesTheTargetBackToAProject() throws Exception {
    Target staging = target("Staging");
    Project first = newProject("first version");
    String article = editArticle(first, null, "first");
    first = checkin(first);
    assertEquals(Status.DEPLOYMENT_DELETED, finish(staging.deployProjects(new String[] { first.getId() }, false, null, "test")));
    Project second = newProject("second version");
    editArticle(second, article, "second");
    second = checkin(second);
    assertEquals(Status.DEPLOYMENT_DELETED, finish(staging.deployProjects(new String[] { second.getId() }, false, null, "test")));
    assertEquals("second", destinationArticle("Staging", article).getPropertyValue("body"));

    // a target goes back only while no project deployed to it is active
    for (Project active : staging.getDeployedActiveProjects(0, -1)) active.complete();
    Calendar now = Calendar.getInstance();
    // reverseDeployment set to true with the current time schedules a deployment that takes
    // Staging back to the first project.
    noErrors(submit("deployTargetId", staging.getID(), "deployProjectIDs", first.getId(), "reverseDeployment", "true",
                    "formattedDate", date(now), "formattedTime", time(now), "scheduleDeployment", "go"));
    // Taken as the first pending deployment for the first project, which is the one just
    // scheduled.
    Deployment back = server().getPendingDeploymentsForProject(first.getId())[0];
    assertTrue(back.getStatus().isDeploymentBack());
    assertEquals(Status.DEPLOYMENT_DELETED, finish(back));
    assertEquals("first", destinationArticle("Staging", article).getPropertyValue("body"));
  }

  @Test
  public void rejectProjectsRevokesTheirApprovalForTheTarget() throws Exception {
    Target staging = target("Staging");
    Project approved = checkedIn("approved");
    // Approval records a deployment status for the target on the project; rejection must remove
    // it.
    approved.approveDeployment(staging);
    assertNotNull(reload(approved).getDeploymentStatuses().get(staging.getID()));
    noErrors(submit("rejectTargetId", staging.getID(), "rejectProjectIDs", new String[] { approved.getId() },
                    "note", "not this one", "rejectProjects", "go"));
    assertNull(reload(approved).getDeploymentStatuses().get(staging.getID()));
    boolean recorded = false;
    // Any history entry whose action is rejectDeployment counts as recorded.
    for (Object h : reload(approved).getHistory()) recorded |= "rejectDeployment".equals(((History) h).getAction());
    assertTrue(recorded);

    // A project that was never approved for or deployed to Staging is refused.
    Project orphan = checkedIn("orphan");
    assertEquals(List.of("The project was never deployed to this target"),
                 errors(submit("rejectTargetId", staging.getID(), "rejectProjectIDs", new String[] { orphan.getId() },
                               "rejectProjects", "go")));
  }

  @Test
  public void switchAgentDatastoresSwapsTheLiveStoreOfProductionsAgentsAndIsRefusedOnStaging() throws Exception {
    Target production = target("Production");
    AgentRef[] agents = production.getAgents();
    // Each value is an agent ID, then "||", then a datastore name; both Production agents are
    // given productionB.
    String[] both = { agents[0].getId() + "||productionB", agents[1].getId() + "||productionB" };
    noErrors(submit("switchTargetID", production.getID(), "agentIDs", both, "switchAgentDatastores", "go"));
    try {
      assertEquals(List.of("productionB"), List.of(production.getStatus().getLiveDatastores()));
      assertEquals(List.of("productionB"), List.of(agents[1].getStatus(false).getLiveDatastores()));
      // A request for "purple" is refused, and the message names that datastore.
      assertEquals(List.of("The datastores could not be switched: [purple]"),
                   errors(submit("switchTargetID", production.getID(), "agentIDs", new String[] { agents[0].getId() + "||purple" },
                                 "switchAgentDatastores", "go")));
      // the refusal is the agent's last answer, an error
      Status refused = agents[0].getStatus();
      assertEquals("ERROR_SWITCH", refused.getStateString());
      assertTrue(refused.isStateError());
    } finally {
      noErrors(submit("switchTargetID", production.getID(), "agentIDs", both, "switchAgentDatastores", "go"));
      // Invalidating the agent status cache makes later status reads go to the agents again.
      server().getAgentStatusCache().invalidateAll();
    }
    Target staging = target("Staging");
    // On Staging the refusal names the Staging agent's path.
    assertEquals(List.of("The datastores could not be switched: /atg/epub/deployment/agent/StagingAgent"),
                 errors(submit("switchTargetID", staging.getID(), "agentIDs",
                               new String[] { staging.getAgents()[0].getId() + "||productionA" }, "switchAgentDatastores", "go")));
  }
}
