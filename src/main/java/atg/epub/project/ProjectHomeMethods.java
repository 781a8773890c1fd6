package atg.epub.project;

import atg.deployment.common.Constants;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.pv.ProjectHome_PV;
import atg.process.action.ActionException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 * Implementation methods of the project homes. A project is created for a process: it gets its
 * own workspace, named after it, becomes the process's project (the one before it joins the
 * previous projects) and may start a workflow of its own. The target finders read the projects'
 * deployment status maps (target id to approved, accepted, deployed or renounced); they return
 * projects by check-in date, then creation date, and a count of -1 means all.
 **/
public class ProjectHomeMethods {

  /** A test on one project. */
  interface Filter {
    boolean accept(Project pProject);
  }

  /** Check-in date (unchecked last), then creation date, then id. */
  static final Comparator ORDER = new Comparator() {
    public int compare(Object pA, Object pB) {
      Project a = (Project) pA, b = (Project) pB;
      int c = compareDates(a.getCheckinDate(), b.getCheckinDate());
      if (c == 0)
        c = compareDates(a.getCreationDate(), b.getCreationDate());
      return (c != 0) ? c : String.valueOf(a.getId()).compareTo(String.valueOf(b.getId()));
    }
  };

  static int compareDates(Timestamp pA, Timestamp pB) {
    if (pA == null || pB == null)
      return (pA == pB) ? 0 : (pA == null ? 1 : -1);
    return pA.compareTo(pB);
  }

  //-------------------------------------
  // Finders

  public Collection findDeployedToTarget(String pTargetID, int pStartIndex, int pCount,
                                         ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> isStatus(p, pTargetID, Constants.DEPLOYED_TO_TARGET)),
                  pStartIndex, pCount);
  }

  public int findCountOfDeployedToTarget(String pTargetID, ProjectHome_PV pHome)
    throws FinderException
  {
    return findDeployedToTarget(pTargetID, 0, -1, pHome).size();
  }

  public Collection findActiveDeployedToTarget(String pTargetID, int pStartIndex, int pCount,
                                               ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> isActive(p)
                         && isStatus(p, pTargetID, Constants.DEPLOYED_TO_TARGET)),
                  pStartIndex, pCount);
  }

  public int findCountOfActiveDeployedToTarget(String pTargetID, ProjectHome_PV pHome)
    throws FinderException
  {
    return findActiveDeployedToTarget(pTargetID, 0, -1, pHome).size();
  }

  public Collection findCheckedInDeployedToTarget(String pTargetID, int pStartIndex, int pCount,
                                                  ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> p.isCheckedIn()
                         && isStatus(p, pTargetID, Constants.DEPLOYED_TO_TARGET)),
                  pStartIndex, pCount);
  }

  public int findCountOfCheckedinDeployedToTarget(String pTargetID, ProjectHome_PV pHome)
    throws FinderException
  {
    return findCheckedInDeployedToTarget(pTargetID, 0, -1, pHome).size();
  }

  /** The checked-in project deployed to the target with the latest check-in. */
  public Project findLatestCheckedInDeployedToTarget(String pTargetID, ProjectHome_PV pHome)
    throws FinderException
  {
    return last(findCheckedInDeployedToTarget(pTargetID, 0, -1, pHome),
                "no checked in project deployed to target " + pTargetID);
  }

  /** Checked-in projects not (yet) deployed to the target, renounced ones included. */
  public Collection findCheckedInNotDeployedToTarget(String pTargetID, int pStartIndex, int pCount,
                                                     ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> p.isCheckedIn()
                         && !isStatus(p, pTargetID, Constants.DEPLOYED_TO_TARGET)),
                  pStartIndex, pCount);
  }

  /** The project whose deployment snapshot on the target is the given one. */
  public Project findByDeploymentSnapshot(String pTargetID, String pSnapshotID,
                                          ProjectHome_PV pHome)
    throws FinderException
  {
    List found = select(pHome, p -> pSnapshotID != null
                        && pSnapshotID.equals(String.valueOf(map(p.getDeploymentSnapshots()).get(pTargetID))));
    if (found.isEmpty())
      throw new ObjectNotFoundException("no project with snapshot " + pSnapshotID
                                        + " on target " + pTargetID);
    return (Project) found.get(0);
  }

  public Collection findActive(int pStartIndex, int pCount, ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> isActive(p)), pStartIndex, pCount);
  }

  /**
   * Projects left on the target by no live project: they have a deployment status there, were
   * completed or abandoned, and were never checked in (such as one-off deployments).
   */
  public Collection findOrphanedForTarget(String pTargetID, int pStartIndex, int pCount,
                                          ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> !p.isCheckedIn() && !isActive(p)
                         && map(p.getDeploymentStatuses()).get(pTargetID) != null),
                  pStartIndex, pCount);
  }

  /** Projects with the given deployment status on the target; a null status: with none there. */
  public Collection findByDeploymentStatus(String pTargetID, Integer pDeploymentStatus,
                                           int pStartIndex, int pCount, ProjectHome_PV pHome)
    throws FinderException
  {
    return window(select(pHome, p -> (pDeploymentStatus == null)
                         ? map(p.getDeploymentStatuses()).get(pTargetID) == null
                         : isStatus(p, pTargetID, pDeploymentStatus)),
                  pStartIndex, pCount);
  }

  /** The project checked in last; null when none is (the deployments take it so). */
  public Project findLastestCheckedIn(ProjectHome_PV pHome)
    throws FinderException
  {
    List checkedIn = select(pHome, p -> p.isCheckedIn());
    return checkedIn.isEmpty() ? null : (Project) checkedIn.get(checkedIn.size() - 1);
  }

  /** The project whose workspace has the given id. */
  public Project findProjectByWorkspaceId(String pWorkspaceId, ProjectHome_PV pHome,
                                          VersionManager pVersionManager, EPubService pServices)
    throws FinderException, VersionException
  {
    for (Iterator it = select(pHome, p -> p.getWorkspace() != null).iterator(); it.hasNext(); ) {
      Project project = (Project) it.next();
      Workspace workspace = pVersionManager.getWorkspaceByName(project.getWorkspace());
      if (workspace != null && pWorkspaceId.equals(workspace.getID()))
        return project;
    }
    throw new ObjectNotFoundException("no project for workspace " + pWorkspaceId);
  }

  /**
   * The projects a deployment of the given projects to the target needs with them: the checked-in
   * projects not deployed there, checked in no later than the latest of the given projects, or
   * whenever when none of them is checked in (a deployment of an active project, or a full one of
   * none, deploys the newest content); the renounced ones only for a full deployment, whose
   * snapshot holds them anyway.
   */
  public Project[] findDeploymentPrerequisites(String pTargetID, Project[] pDeploymentProjects,
                                               boolean pFullDeployment, ProjectHome_PV pHome,
                                               EPubService pServices)
    throws FinderException
  {
    Timestamp latest = null;
    Set given = new HashSet();
    for (int i = 0; pDeploymentProjects != null && i < pDeploymentProjects.length; i++) {
      given.add(pDeploymentProjects[i].getId());
      Timestamp checkin = pDeploymentProjects[i].getCheckinDate();
      if (checkin != null && (latest == null || checkin.after(latest)))
        latest = checkin;
    }
    final Timestamp limit = latest;
    List found = select(pHome, p -> p.isCheckedIn() && !given.contains(p.getId())
                        && p.getCheckinDate() != null && (limit == null || !p.getCheckinDate().after(limit))
                        && !isStatus(p, pTargetID, Constants.DEPLOYED_TO_TARGET)
                        && (pFullDeployment || !isStatus(p, pTargetID, Constants.RENOUNCED_FOR_TARGET)));
    return (Project[]) found.toArray(new Project[found.size()]);
  }

  //-------------------------------------
  // Creation

  /** Creates a project of the given name for the process, running the named workflow if any. */
  public Project createProject(Process pProcess, String pProjectName, String pWorkflowName,
                               ProjectHome_PV pHome, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, InvalidStateException,
           VersionException, TransactionDemarcationException
  {
    Project bean = beanProject(pProjectName);
    if (ProcessHomeMethods.isBlank(pWorkflowName))
      return pHome.initializeProjectWithoutWorkflow(pProcess, bean);
    return pHome.initializeProject(pProcess, bean, pWorkflowName);
  }

  /**
   * Creates a project for an import, running the named workflow (if any) in the global workflow
   * view, created by the given user (a profile id of the profile repository) when one is given.
   */
  public Project createProjectForImport(Process pProcess, String pProjectName,
                                        String pWorkflowName, String pUser,
                                        ProjectHome_PV pHome, Repository pProfileRepository,
                                        EPubService pServices)
    throws CreateException, RemoveException, FinderException
  {
    RepositoryItem creator = null;
    if (pUser != null) {
      try {
        creator = pProfileRepository.getItem(pUser, "user");
      }
      catch (RepositoryException e) {
        FinderException fe = new FinderException(e.toString());
        fe.initCause(e);
        throw fe;
      }
      if (creator == null)
        throw new ObjectNotFoundException(pServices.getResource("NoSuchUser", new String[] { pUser }));
    }
    Project project;
    try {
      Project bean = beanProject(pProjectName);
      project = ProcessHomeMethods.isBlank(pWorkflowName)
        ? pHome.initializeProjectWithoutWorkflow(pProcess, bean)
        : pHome.initializeProjectWithGlobalWorkflow(pProcess, bean, pWorkflowName);
    }
    catch (CreateException e) {
      throw e;
    }
    catch (RuntimeException e) {
      throw e;
    }
    catch (Exception e) {
      throw ProcessHomeMethods.createException(e);
    }
    if (creator != null) {
      project.setCreator(creator);
      project.writeInstance();
    }
    return project;
  }

  /**
   * Stores a project built from the bean project for the process and starts the named workflow
   * in the given view.
   */
  public Project initializeProject(Process pProcess, Project pBeanProject, String pWorkflowName,
                                   ProjectHome_PV pHome, WorkflowView pWorkflowView,
                                   WorkflowManager pWorkflowManager,
                                   VersionManager pVersionManager,
                                   TransactionManager pTransactionManager,
                                   CurrentDate pCurrentDate, EPubService pServices)
    throws ActionException, WorkflowException, CreateException, InvalidStateException,
           VersionException, TransactionDemarcationException
  {
    return initialize(pProcess, pBeanProject, pWorkflowName, pWorkflowView, pHome,
                      pVersionManager, pTransactionManager, pCurrentDate, pServices);
  }

  /** Same as initializeProject, with no workflow of the project's own. */
  public Project initializeProjectWithoutWorkflow(Process pProcess, Project pBeanProject,
                                                  ProjectHome_PV pHome,
                                                  VersionManager pVersionManager,
                                                  TransactionManager pTransactionManager,
                                                  CurrentDate pCurrentDate, EPubService pServices)
    throws CreateException, InvalidStateException, VersionException, TransactionDemarcationException
  {
    try {
      return initialize(pProcess, pBeanProject, null, null, pHome,
                        pVersionManager, pTransactionManager, pCurrentDate, pServices);
    }
    catch (ActionException e) {
      throw ProcessHomeMethods.createException(e);
    }
    catch (WorkflowException e) {
      throw ProcessHomeMethods.createException(e);
    }
  }

  /** Same as initializeProject, with the workflow started in the global workflow view. */
  public Project initializeProjectWithGlobalWorkflow(Process pProcess, Project pBeanProject,
                                                     String pWorkflowName, ProjectHome_PV pHome,
                                                     WorkflowManager pWorkflowManager,
                                                     VersionManager pVersionManager,
                                                     TransactionManager pTransactionManager,
                                                     CurrentDate pCurrentDate,
                                                     EPubService pServices)
    throws ActionException, WorkflowException, CreateException, InvalidStateException,
           VersionException, TransactionDemarcationException
  {
    return initialize(pProcess, pBeanProject, pWorkflowName,
                      (pWorkflowManager == null) ? null : pWorkflowManager.getGlobalWorkflowView(),
                      pHome, pVersionManager, pTransactionManager, pCurrentDate, pServices);
  }

  Project initialize(Process pProcess, Project pBean, String pWorkflowName, WorkflowView pView,
                     ProjectHome_PV pHome, VersionManager pVersionManager,
                     TransactionManager pTransactionManager, CurrentDate pCurrentDate,
                     EPubService pServices)
    throws ActionException, WorkflowException, CreateException, InvalidStateException,
           VersionException, TransactionDemarcationException
  {
    if (pProcess == null)
      throw new InvalidStateException(pServices.getResource("NoProcessForProject"));
    Project previous = pProcess.getProject();
    if (previous != null && previous.getStatus() == ProjectEnumStatus.getActive())
      throw new InvalidStateException(pServices.getResource("ProcessHasActiveProject",
        new String[] { pProcess.getDisplayName(), previous.getDisplayName() }));

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      Project project = pHome.create();
      String name = pBean.getDisplayName();
      project.setDisplayName(ProcessHomeMethods.isBlank(name) ? pProcess.getDisplayName() : name);
      project.setDescription(pBean.getDescription());
      project.setCreator(ProcessHomeMethods.currentUser());
      project.setCreationDate(pCurrentDate.getTimeAsTimestamp());
      project.setStatus(ProjectEnumStatus.getActive());
      project.setEditable(true);
      project.setCheckedIn(false);
      project.setLocked(false);
      project.writeInstance();

      // The workspace is named after the project, so the project id must exist first.
      String workspace = ProjectConstants.EPUB_WORKSPACE_PREFIX + project.getId();
      pVersionManager.createWorkspace(workspace);
      project.setWorkspace(workspace);
      project.writeInstance();

      if (previous != null) {
        List ids = new ArrayList(ProcessMethods.nonNull(pProcess.getPreviousProjectIds()));
        ids.add(previous.getId());
        pProcess.setPreviousProjectIds(ids);
      }
      pProcess.setProject(project);
      ProcessEnumStatus status = pProcess.getStatus();
      pProcess.setStatus((status == ProcessEnumStatus.getRunning()
                          || status == ProcessEnumStatus.getEditRunning())
                         ? ProcessEnumStatus.getEditRunning() : ProcessEnumStatus.getEdit());
      pProcess.writeInstance();

      // A project with no workflow of its own runs in its process's workflow.
      project.setWorkflowId(ProcessHomeMethods.isBlank(pWorkflowName) ? pProcess.getWorkflowId()
        : ProcessHomeMethods.startWorkflow(pView, pWorkflowName, pProcess, pServices));
      project.writeInstance();
      project.addHistory(ProjectConstants.HISTORY_CREATE_ACTION, ProjectConstants.HISTORY_SYSTEM_TYPE,
                         project.getDisplayName(), Collections.EMPTY_LIST);
      rollback = false;
      return project;
    }
    finally {
      td.end(rollback);
    }
  }

  //-------------------------------------
  // Helpers

  static Project beanProject(String pName) throws CreateException {
    Project bean = ProjectConstants.getBeanHomes().getProjectHome().create();
    bean.setDisplayName(pName);
    return bean;
  }

  /** The projects of the home that pass the filter, in ORDER. */
  static List select(ProjectHome_PV pHome, Filter pFilter) throws FinderException {
    List result = new ArrayList();
    Collection all;
    try {
      all = pHome.findAllProjects(0, Integer.MAX_VALUE);
    }
    catch (ObjectNotFoundException e) {
      return result;
    }
    for (Iterator it = ProcessMethods.nonNull(all).iterator(); it.hasNext(); ) {
      Project project = (Project) it.next();
      if (pFilter.accept(project))
        result.add(project);
    }
    Collections.sort(result, ORDER);
    return result;
  }

  /** pCount items from pStartIndex; a negative count means all the rest. */
  static List window(List pProjects, int pStartIndex, int pCount) {
    int from = Math.min(Math.max(pStartIndex, 0), pProjects.size());
    int to = (pCount < 0) ? pProjects.size() : (int) Math.min((long) from + pCount, pProjects.size());
    return new ArrayList(pProjects.subList(from, to));
  }

  static Project last(Collection pProjects, String pMessage) throws FinderException {
    if (pProjects.isEmpty())
      throw new ObjectNotFoundException(pMessage);
    return (Project) new ArrayList(pProjects).get(pProjects.size() - 1);
  }

  static Map map(Map pMap) {
    return (pMap == null) ? Collections.EMPTY_MAP : pMap;
  }

  static boolean isActive(Project pProject) {
    return pProject.getStatus() == ProjectEnumStatus.getActive();
  }

  /** Whether the project's deployment status on the target is the given one (an int or its text). */
  static boolean isStatus(Project pProject, String pTargetID, Integer pStatus) {
    Object value = map(pProject.getDeploymentStatuses()).get(pTargetID);
    return value != null && String.valueOf(pStatus).equals(String.valueOf(value).trim());
  }
}
