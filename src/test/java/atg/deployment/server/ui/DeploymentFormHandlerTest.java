package atg.deployment.server.ui;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.deployment.common.DeploymentInterrupter;
import atg.deployment.common.Status;
import atg.deployment.common.Utils;
import atg.deployment.server.Deployment;
import atg.deployment.server.Target;
import atg.epub.project.Project;
import atg.nucleus.Nucleus;
import atg.repository.MutableRepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.userprofiling.Profile;
import atg.userprofiling.ProfileTools;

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
  static Profile sAdmin;

  /** Submits the form input (property, value pairs) to a new handler, as the user "admin". */
  static DeploymentFormHandler submit(Object... pInput) throws Exception {
    DeploymentFormHandler handler =
      (DeploymentFormHandler) Nucleus.getGlobalNucleus().createInstance("/atg/epub/deployment/DeploymentFormHandler");
    handler.setProfile(admin());
    Map<String, Object> input = new LinkedHashMap<>();
    for (int i = 0; i < pInput.length; i += 2) input.put(handler.getAbsoluteName() + "." + pInput[i], pInput[i + 1]);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest(input);
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    request.setResponse(response);
    handler.submitForm(request, response);
    return handler;
  }

  static synchronized Profile admin() throws Exception {
    if (sAdmin == null) {
      GSARepository users = resolve("/atg/userprofiling/InternalProfileRepository");
      MutableRepositoryItem user = users.createItem("user");
      user.setPropertyValue("login", "admin");
      sAdmin = new Profile(users.addItem(user), (ProfileTools) resolve("/atg/userprofiling/ProfileTools"));
    }
    return sAdmin;
  }

  static List<String> errors(DeploymentFormHandler pHandler) {
    List<String> messages = new ArrayList<>();
    for (Object e : pHandler.getFormExceptions()) messages.add(((Throwable) e).getMessage());
    return messages;
  }

  static void noErrors(DeploymentFormHandler pHandler) {
    assertEquals(List.of(), errors(pHandler));
  }

  static String date(Calendar pWhen) { return DateFormat.getDateInstance(DateFormat.SHORT, Locale.US).format(pWhen.getTime()); }

  static String time(Calendar pWhen) { return DateFormat.getTimeInstance(DateFormat.SHORT, Locale.US).format(pWhen.getTime()); }

  static Calendar daysFromNow(int pDays) {
    Calendar when = Calendar.getInstance();
    when.add(Calendar.DATE, pDays);
    when.set(Calendar.HOUR_OF_DAY, 10);
    when.set(Calendar.MINUTE, 30);
    when.set(Calendar.SECOND, 0);
    when.set(Calendar.MILLISECOND, 0);
    return when;
  }

  /** A checked-in project of a new article. */
  static Project checkedIn(String pName) throws Exception {
    Project project = newProject(pName);
    editArticle(project, null, pName);
    return checkin(project);
  }

  static Deployment pending(String pID) throws Exception { return server().getDeploymentByID(pID); }

  static DeploymentInterrupter interrupter() { return resolve("/atg/epub/deployment/DeploymentInterrupter"); }

  @After
  public void cleanUp() throws Exception {
    interrupter().setActive(false);
    interrupter().setPaused(false);
    server().setUseDafDeployment(false);
    for (Target t : server().getTargets()) {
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
    DeploymentFormHandler form = submit("deployTargetId", production.getID(), "deployProjectIDs", project.getId(),
                                        "formattedDate", date(when), "formattedTime", time(when), "scheduleDeployment", "go");
    noErrors(form);
    Deployment[] deployments = server().getPendingDeploymentsForProject(project.getId());
    assertEquals(1, deployments.length);
    Deployment d = deployments[0];
    assertEquals(Status.WAITING_SCHEDULED, d.getStatus().getState());
    assertEquals(when.getTimeInMillis(), d.getDeployTime().getTimeInMillis());
    assertEquals("admin", d.getCreateInitiator());
    d.delete("test");
  }

  @Test
  public void badInputGivesTheFormError() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("refused");
    Calendar later = daysFromNow(1);
    assertEquals(List.of("There is no such target"),
                 errors(submit("deployTargetId", "tgtNone", "deployProjectIDs", project.getId(),
                               "useNowForTime", "true", "scheduleDeployment", "go")));
    Calendar past = daysFromNow(-3);
    assertEquals(List.of("The time given is in the past"),
                 errors(submit("deployTargetId", production.getID(), "deployProjectIDs", project.getId(),
                               "formattedDate", date(past), "formattedTime", time(past), "scheduleDeployment", "go")));
    assertEquals(List.of("The date is not in the expected format"),
                 errors(submit("deployTargetId", production.getID(), "deployProjectIDs", project.getId(),
                               "formattedDate", "31.12.2099", "formattedTime", time(later), "scheduleDeployment", "go")));
    assertEquals(0, server().getCountOfPendingDeploymentsForProjects(new String[] { project.getId() }));
  }

  @Test
  public void updateScheduleMovesAScheduledDeploymentOnly() throws Exception {
    Target production = target("Production");
    Project project = checkedIn("rescheduled");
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
    noErrors(submit("deleteDeployments", new String[] { one.getDeploymentID(), two.getDeploymentID() }));
    assertNull(pending(one.getDeploymentID()));
    assertNull(pending(two.getDeploymentID()));
    assertEquals(before - 2, server().getCountOfScheduledDeployments());
  }
}
