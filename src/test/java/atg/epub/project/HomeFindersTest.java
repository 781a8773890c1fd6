/*
 * Exercises the finder and count methods of the persistent homes for projects, processes, pending
 * deployments, deployment logs, topology and task data. Each test first builds entities in known
 * states through Fixture, then compares what the finders return against them. The homes are shared
 * and keep records from other tests. Because of that, counts are taken before and after, targets
 * and names are made unique, and pending deployment records are removed in a finally block. Lists
 * of entities are compared through their ids, so order matters wherever assertEquals is used.
 */
package atg.epub.project;

import static atg.epub.project.Fixture.*;
import static org.junit.Assert.*;

import atg.deployment.common.Constants;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;

public class HomeFindersTest {
  /**
   * Passed as the range length to mean every match; start 0 with this length returns the whole
   * result.
   */
  static final int ALL = Integer.MAX_VALUE;

  /** The ids of the projects, processes or other entities, in their order. */
  static List<String> ids(Collection pEntities) throws Exception {
    List<String> ids = new ArrayList<>();
    for (Object entity : pEntities) ids.add((String) entity.getClass().getMethod("getId").invoke(entity));
    return ids;
  }

  static List<String> ids(Object... pEntities) throws Exception { return ids(Arrays.asList(pEntities)); }

  /**
   * Creates a project, adds one new image asset in its workspace, and checks it in as admin with
   * the name as the comment.
   */
  static Project checkedIn(String pName) throws Exception {
    Project project = project(pName);
    add(project, "image", null);
    project.checkin("admin", pName);
    return project;
  }

  /**
   * Each name is compared case-insensitively with the one before and must not sort lower; the
   * failure message shows the offending pair.
   */
  static void assertSortedByName(Collection pEntities) throws Exception {
    String before = "";
    for (Object entity : pEntities) {
      String name = (String) entity.getClass().getMethod("getDisplayName").invoke(entity);
      assertTrue(before + " > " + name, before.compareToIgnoreCase(name) <= 0);
      before = name;
    }
  }

  @Test
  public void projectFindersAndCounts() throws Exception {
    // Counts are read before anything is created, so the assertions check deltas and stay true
    // whatever other tests left in the shared home.
    int all = PROJECTS.countOfAllProjects(), checkedIn = PROJECTS.countOfCheckedInProjects();
    int completed = PROJECTS.countOfAllCompletedProjects(), active = PROJECTS.countProjectsByStatus("0");
    Project open = project("open"), done = checkedIn("done");
    // Completing the checked-in project and locking the open one's assets give the two projects
    // the states the finders below look for.
    done.complete();
    open.acquireAssetLocks();

    // Two projects were created, so the totals rise by two. Only done was checked in and
    // completed, so those counts rise by one.
    assertEquals(all + 2, PROJECTS.countOfAllProjects());
    assertEquals(all + 2, PROJECTS.findAllProjects(0, ALL).size());
    assertEquals(checkedIn + 1, PROJECTS.countOfCheckedInProjects());
    assertEquals(completed + 1, PROJECTS.countOfAllCompletedProjects());
    assertEquals(active + 1, PROJECTS.countProjectsByStatus("0"));
    assertTrue(ids(PROJECTS.findProjectsByStatus("1", 0, ALL)).contains(done.getId()));
    assertTrue(ids(PROJECTS.findCheckedInProjects(0, ALL)).contains(done.getId()));
    assertTrue(ids(PROJECTS.findActiveAndLocked(0, ALL)).contains(open.getId()));
    // At done's own check-in date the "prior to inclusive" finder includes it and the "later than"
    // finder excludes it, so the boundary belongs to the first.
    assertTrue(ids(PROJECTS.findCheckedInPriorToInclusive(done.getCheckinDate(), 0, ALL)).contains(done.getId()));
    assertFalse(ids(PROJECTS.findProjectsCheckedInLaterThan(done.getCheckinDate(), 0, ALL)).contains(done.getId()));
    Collection editable = PROJECTS.findEditableProjectsSort(true, 0, ALL, "displayName");
    assertTrue(ids(editable).contains(open.getId()) && !ids(editable).contains(done.getId()));
    assertSortedByName(editable);
    assertSortedByName(PROJECTS.findProjectsByStatusSort("1", 0, ALL, "displayName"));
    assertEquals(open.getId(), PROJECTS.findById(open.getId()).getId());
    assertEquals(open.getId(), PROJECTS.findProjectByWorkspaceName(open.getWorkspace()).getId());
    assertEquals(open.getId(), PROJECTS.findProjectByWorkspaceId(workspace(open).getID()).getId());
    // Start 1 with length 1 returns a single project; at least two exist since two were just
    // created.
    assertEquals(1, PROJECTS.findAllProjects(1, 1).size());
  }

  @Test
  public void targetFindersReadTheDeploymentStatuses() throws Exception {
    // A fresh target name means only the projects given statuses in this test are found for it.
    String target = unique("target");
    Project waiting = checkedIn("waiting"), deployed = checkedIn("deployed"), active = project("active");
    Project orphan = project("orphan"), latest = checkedIn("latest");
    // Status set up: deployed is checked in, marked deployed and then completed. active is marked
    // deployed but never checked in. orphan is marked approved and completed without a check-in.
    // waiting and latest are checked in with no status for the target.
    deployed.updateDeploymentStatuses(target, Constants.DEPLOYED_TO_TARGET);
    active.updateDeploymentStatuses(target, Constants.DEPLOYED_TO_TARGET);
    orphan.updateDeploymentStatuses(target, Constants.APPROVED_FOR_TARGET);
    orphan.complete();
    deployed.complete();

    // A length of -1 returns both matches, in creation order: deployed, then active.
    assertEquals(ids(deployed, active), ids(PROJECTS.findDeployedToTarget(target, 0, -1)));
    assertEquals(ids(deployed, active), ids(PROJECTS.findByDeploymentStatus(target, Constants.DEPLOYED_TO_TARGET, 0, -1)));
    // Start 1 with length 1 skips deployed and returns only the second match, active.
    assertEquals(ids(active), ids(PROJECTS.findDeployedToTarget(target, 1, 1)));
    assertEquals(2, PROJECTS.findCountOfDeployedToTarget(target));
    assertEquals(ids(active), ids(PROJECTS.findActiveDeployedToTarget(target, 0, -1)));
    assertEquals(1, PROJECTS.findCountOfActiveDeployedToTarget(target));
    assertEquals(ids(deployed), ids(PROJECTS.findCheckedInDeployedToTarget(target, 0, -1)));
    assertEquals(1, PROJECTS.findCountOfCheckedinDeployedToTarget(target));
    // latest was checked in after deployed but has no deployed status, so the latest checked-in
    // deployed project is still deployed.
    assertEquals(deployed.getId(), PROJECTS.findLatestCheckedInDeployedToTarget(target).getId());
    assertEquals(ids(orphan), ids(PROJECTS.findOrphanedForTarget(target, 0, -1)));
    List<String> notDeployed = ids(PROJECTS.findCheckedInNotDeployedToTarget(target, 0, -1));
    assertTrue(notDeployed.containsAll(ids(waiting, latest)) && !notDeployed.contains(deployed.getId()));
    // A null status finds the projects with no status recorded for the target, which includes
    // waiting and latest.
    assertTrue(ids(PROJECTS.findByDeploymentStatus(target, null, 0, -1)).containsAll(ids(waiting, latest)));
    assertTrue(ids(PROJECTS.findActive(0, -1)).contains(active.getId()));

    // Deploying latest needs waiting, which was checked in before it and not deployed. It does not
    // need deployed, which is already there, nor latest itself.
    List<String> needed = ids(Arrays.asList(PROJECTS.findDeploymentPrerequisites(target, new Project[] { latest }, false)));
    assertTrue(needed.contains(waiting.getId()));
    assertFalse(needed.contains(deployed.getId()) || needed.contains(latest.getId()));
  }

  @Test
  public void theLatestCheckedInProjectIsNullWhenNoneIs() throws Exception {
    // The bean project home is expected to have no checked-in project, so it returns null. The
    // persistent home then returns the project just checked in.
    assertNull(ProjectConstants.getBeanHomes().getProjectHome().findLastestCheckedIn());
    Project latest = checkedIn("latest");
    assertEquals(latest.getId(), PROJECTS.findLastestCheckedIn().getId());
  }

  @Test
  public void processFindersAndCounts() throws Exception {
    int all = PROCESSES.countOfAllProcesses(), completed = PROCESSES.countOfAllCompletedProcesses();
    int running = PROCESSES.countOfProcessesByStatus("1");
    // A process made through the bean home and given a unique name and activity; initializeProcess
    // then turns it into a persistent process running FLOW.
    Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(unique("found"));
    bean.setActivity(unique("activity"));
    // found stays running, while done has its first project completed, gets a second project
    // "again" that is also completed, and is then completed itself.
    Process found = PROCESSES.initializeProcess(bean, FLOW), done = process("done");
    Project first = done.getProject();
    first.complete();
    PROJECTS.createProject(PROCESSES.findById(done.getId()), "again", null).complete();
    PROCESSES.findById(done.getId()).complete();

    // found and done add two processes; only done is completed and only found still counts under
    // status "1".
    assertEquals(all + 2, PROCESSES.countOfAllProcesses());
    assertEquals(all + 2, PROCESSES.findAllProcesses(0, ALL).size());
    assertEquals(completed + 1, PROCESSES.countOfAllCompletedProcesses());
    assertEquals(running + 1, PROCESSES.countOfProcessesByStatus("1"));
    assertTrue(ids(PROCESSES.findProcessesByStatus("4", 0, ALL)).contains(done.getId()));
    assertEquals(ids(found), ids(PROCESSES.findByDisplayName(bean.getDisplayName())));
    assertEquals(ids(found), ids(PROCESSES.findProcessesByStatusAndActivity("1", bean.getActivity())));
    assertEquals(ids(found), ids(PROCESSES.findProcessesByStatusAndActivityForRangge("1", bean.getActivity(), 0, 1)));
    assertSortedByName(PROCESSES.findProcessesByStatusSort("1", 0, ALL, "displayName"));
    assertEquals(found.getId(), PROCESSES.findProcessByProjectId(found.getProject().getId()).getId());
    // done's first project was followed by "again", so the first project's id finds done as its
    // previous project.
    assertEquals(done.getId(), PROCESSES.findProcessByPreviousProjectId(first.getId()).getId());
  }

  /**
   * Writes a pending deployment for one target and one project, with the given status and deploy
   * time, and returns it.
   */
  static PendingDeployment pending(String pTarget, String pProject, int pStatus, long pDeployTime) throws Exception {
    PendingDeployment pending = HOMES.getPendingDeploymentHome().create();
    pending.setTargetID(pTarget);
    pending.setProjectIDs(new String[] { pProject });
    pending.setStatus(pStatus);
    pending.setType(PendingDeploymentType.getStandardDeploy());
    pending.setCreationTime(new Timestamp(System.currentTimeMillis()));
    pending.setDeployTime(new Timestamp(pDeployTime));
    pending.writeInstance();
    return pending;
  }

  @Test
  public void pendingDeploymentFindersTakeTheQueuedAndScheduledOnes() throws Exception {
    PendingDeploymentHome home = HOMES.getPendingDeploymentHome();
    String target = unique("target"), project = unique("project");
    long now = System.currentTimeMillis();
    // The three records share target and project and differ in status and time; scheduled is set
    // one hour (3600000 ms) ahead.
    PendingDeployment current = pending(target, project, 1, now), queued = pending(target, project, 151, now);
    PendingDeployment scheduled = pending(target, project, 152, now + 3600000L);
    try {
      String[] targets = { target };
      // Each queue finder is expected to pick out one record by status; current is left out of
      // every list.
      assertEquals(ids(queued), ids(home.findQueuedDeployments(targets, 0, -1)));
      assertEquals(1, home.countOfQueuedDeployments(target));
      assertEquals(ids(scheduled), ids(home.findScheduledDeployments(target, 0, -1)));
      assertEquals(1, home.countOfScheduledDeployments(targets));
      assertEquals(ids(queued, scheduled), ids(home.findAllPendingDeployments(target, 0, -1)));
      assertEquals(2, home.countOfAllPendingDeployments(targets));
      assertEquals(ids(queued, scheduled), ids(home.findAllPendingDeploymentsForProjects(new String[] { project }, 0, -1)));
      assertEquals(ids(scheduled), ids(home.findAllPendingDeploymentsForProjects(new String[] { project }, 1, 1)));
      // The extra unique project id matches nothing, so the count stays at the two records for the
      // real project.
      assertEquals(2, home.countOfAllPendingDeploymentsForProjects(new String[] { project, unique("none") }));
      assertEquals(current.getId(), home.findCurrentDeployment(target).getId());
      // queued is the only record returned by the queue finder, so it is both the first and the
      // last in the queue.
      assertEquals(queued.getId(), home.findFirstDeploymentInQueue(target).getId());
      assertEquals(queued.getId(), home.findLastDeploymentInQueue(target).getId());
      // With a bound two hours (7200000 ms) ahead the test expects scheduled; with the bound at
      // now, nothing.
      assertEquals(ids(scheduled), ids(home.findScheduledDeploymentsAfterTime(target, new Timestamp(now + 7200000L), 0, 10)));
      assertTrue(home.findScheduledDeploymentsAfterTime(target, new Timestamp(now), 0, 10).isEmpty());
    }
    finally {
      // Removes all three records whether or not the assertions pass, so none of them stays in the
      // shared home.
      for (PendingDeployment pending : new PendingDeployment[] { current, queued, scheduled }) pending.remove();
    }
  }

  /**
   * Writes a successful deployment log for the target with a fresh deployment id, using the given
   * time for both end and log time.
   */
  static DeploymentLog log(String pTarget, DeploymentLogEnumDeploymentType pType, long pEndTime) throws Exception {
    DeploymentLog log = HOMES.getDeploymentLogHome().create();
    log.setTargetName(pTarget);
    log.setDeploymentId(unique("deployment"));
    log.setDeploymentType(pType);
    log.setStatus(DeploymentLogEnumStatus.getSuccessful());
    log.setEndTime(new Timestamp(pEndTime));
    log.setLogTime(new Timestamp(pEndTime));
    log.writeInstance();
    return log;
  }

  @Test
  public void deploymentLogFindersByTargetTypeAndDate() throws Exception {
    DeploymentLogHome home = HOMES.getDeploymentLogHome();
    String target = unique("target");
    long now = System.currentTimeMillis(), day = 86400000L;
    int all = home.countOfAllDeployments();
    // One log is 30 days old (86400000 ms per day) and one is current. A one-day window then finds
    // only recent, and a 60-day window finds both.
    DeploymentLog old = log(target, DeploymentLogEnumDeploymentType.getFull(), now - 30 * day);
    DeploymentLog recent = log(target, DeploymentLogEnumDeploymentType.getIncremental(), now);

    assertEquals(all + 2, home.countOfAllDeployments());
    assertEquals(all + 2, home.findAllDeployments(0, ALL).size());
    assertEquals(2, home.countByTarget(target));
    assertEquals(2, home.findByTarget(target, 0, 10).size());
    assertEquals(ids(recent), ids(home.findByTargetSinceDate(target, new Timestamp(now - day), 0, 10)));
    assertEquals(1, home.countByTargetSinceDate(target, new Timestamp(now - day)));
    assertEquals(ids(old, recent), ids(home.findByTargetSinceDate(target, new Timestamp(now - 60 * day), 0, 10)));
    // The type filter takes a string code; the test expects "1" to match the log written with the
    // full type.
    assertEquals(ids(old), ids(home.findByTargetAndDeploymentType(target, "1", 0, 10)));
    assertEquals(ids(old), ids(home.findByDeploymentId(old.getDeploymentId())));
    assertTrue(ids(home.findByDeploymentType("2", 0, ALL)).contains(recent.getId()));
  }

  @Test
  public void topologyTaskInfoAndReadOnlyProjectFinders() throws Exception {
    TopologyDefHome topologies = HOMES.getTopologyDefHome();
    // Walks the primary topology's targets and their agents, checking that each lookup by primary
    // key returns the same record. The Production target must be among the target names.
    TopologyDef primary = topologies.findPrimary();
    assertEquals(primary.getId(), topologies.findById(primary.getId()).getId());
    assertEquals(topologies.countOfAllTopologies(), topologies.findAllTopologies(0, ALL).size());
    List<String> targets = new ArrayList<>();
    for (Object each : primary.getTargets()) {
      TargetDef target = (TargetDef) each;
      targets.add(HOMES.getTargetDefHome().findByPrimaryKey(target.getId()).getDisplayName());
      for (Object agent : target.getAgents()) {
        TransportDef transport = ((AgentDef) agent).getTransport();
        assertEquals(((AgentDef) agent).getId(), HOMES.getAgentDefHome().findByPrimaryKey(((AgentDef) agent).getId()).getId());
        assertEquals(transport.getId(), HOMES.getTransportDefHome().findByPrimaryKey(transport.getId()).getId());
      }
    }
    assertTrue(targets.contains("Production"));

    // A new project is not approved, so the read-only home's list must include it and its count
    // must equal the list's size.
    Project editable = project("readonly");
    ReadOnlyProjectHome readOnly = HOMES.getReadOnlyProjectHome();
    Collection open = readOnly.findNonApprovedProjects();
    assertTrue(ids(open).contains(editable.getId()));
    assertEquals(open.size(), readOnly.countOfNonApprovedProjects());

    // Gives the new process's active tasks an owner before reading the task info stored for FLOW's
    // "main" segment.
    own(process("owned"), "editor");
    ProcessTaskInfo info = HOMES.getProcessTaskInfoHome().findByProcessAndSegment(FLOW, "main");
    assertEquals(FLOW, info.getProcessName());
  }
}
