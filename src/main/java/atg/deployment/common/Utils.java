package atg.deployment.common;

import atg.deployment.server.AgentRef;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.topology.AgentDef;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;

/**
 * Helpers shared by the deployment server, its deployments and their adapters: deployment
 * markers of projects on targets, project snapshots, agent responsibilities and paging.
 */
public class Utils implements Constants
{
  /** The principal asset constants an agent may be principal for. */
  public static final String[] PRINCIPAL_ASSETS = { "ALL", "REPOSITORY", "VFS", "NONE" };

  //-------------------------------------
  // Projects

  /**
   * Returns true if the project's deployment status for the target is DEPLOYED_TO_TARGET. The
   * status is read through its string form, so Integer and numeric String values both count.
   */
  public static boolean isMarkedDeployed(Project pProject, Target pTarget) {
    if (pProject == null || pTarget == null) {
      return false;
    }
    Map statuses = pProject.getDeploymentStatuses();
    Object status = (statuses == null) ? null : statuses.get(pTarget.getID());
    if (status == null) {
      return false;
    }
    try {
      return DEPLOYED_TO_TARGET.equals(Integer.valueOf(status + ""));
    } catch (NumberFormatException nfe) {
      return false;
    }
  }

  /** Returns true if any of the projects is not checked in. */
  public static boolean hasActiveProject(Project[] pProjects) {
    for (int i = 0; pProjects != null && i < pProjects.length; i++) {
      if (pProjects[i] != null && !pProjects[i].isCheckedIn()) {
        return true;
      }
    }
    return false;
  }

  /** Returns the checked in project with the latest checkin date, or null if none is checked in. */
  public static Project getLatestCheckedInProject(Project[] pProjects) {
    Project latest = null;
    for (int i = 0; pProjects != null && i < pProjects.length; i++) {
      Project p = pProjects[i];
      if (p == null || !p.isCheckedIn() || p.getCheckinDate() == null) {
        continue;
      }
      if (latest == null || p.getCheckinDate().after(latest.getCheckinDate())) {
        latest = p;
      }
    }
    return latest;
  }

  /**
   * Returns the projects of the collection checked in at or before the given time. Projects
   * without a checkin date are left out.
   */
  public static Collection getCheckedinBefore(Collection pProjects, Timestamp pTime) {
    List result = new ArrayList();
    if (pProjects == null) {
      return result;
    }
    for (Iterator i = pProjects.iterator(); i.hasNext();) {
      Project p = (Project) i.next();
      Timestamp checkin = p.getCheckinDate();
      if (checkin != null && (pTime == null || !checkin.after(pTime))) {
        result.add(p);
      }
    }
    return result;
  }

  /** Returns the projects checked in after the given time. */
  public static Collection getProjectsCheckedInSince(Timestamp pTime) throws FinderException {
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    Collection projects = home.findProjectsCheckedInLaterThan(pTime, 0, -1);
    return (projects == null) ? new ArrayList() : new ArrayList(projects);
  }

  /**
   * Returns the projects a deployment of the given projects to the target needs first: checked
   * in projects not yet deployed there (all of them before the latest input project).
   */
  public static Project[] findDeploymentPrerequisites(String pTargetID, Project[] pProjects,
                                                      boolean pForceFull,
                                                      TraceApplicationLogging pLogger)
    throws FinderException
  {
    ProjectHome home = ProjectConstants.getPersistentHomes().getProjectHome();
    Project[] prerequisites = home.findDeploymentPrerequisites(pTargetID, pProjects, pForceFull);
    if (pLogger != null && pLogger.isLoggingDebug()) {
      pLogger.logDebug("Deployment prerequisites on target " + pTargetID + ": " +
                       (prerequisites == null ? 0 : prerequisites.length) + " project(s)");
    }
    return prerequisites;
  }

  //-------------------------------------
  // Snapshots

  /**
   * Returns the deployment snapshot the project has for the target.
   *
   * @throws DeploymentException if the project has none or it cannot be found
   */
  public static Snapshot getNonNullProjectSnapshot(Project pProject, Target pTarget,
                                                   String pDeploymentID,
                                                   DeploymentServer pServer)
    throws DeploymentException
  {
    Map snapshots = pProject.getDeploymentSnapshots();
    Object id = (snapshots == null) ? null : snapshots.get(pTarget.getID());
    if (id == null) {
      ResourceUtil.exception("ERR_NO_PROJECT_SNAPSHOT", pDeploymentID, pProject.getId(),
                             pTarget.getName());
    }
    Snapshot snapshot = null;
    try {
      snapshot = pServer.getVersionManager().getSnapshotByID(id.toString());
    } catch (VersionException ve) {
      ResourceUtil.exception(ve, "ERR_NO_PROJECT_SNAPSHOT", pDeploymentID, pProject.getId(),
                             pTarget.getName());
    }
    if (snapshot == null) {
      ResourceUtil.exception("ERR_NO_PROJECT_SNAPSHOT", pDeploymentID, pProject.getId(),
                             pTarget.getName());
    }
    return snapshot;
  }

  /**
   * Returns the snapshot of the given name.
   *
   * @throws DeploymentException if there is none
   */
  public static Snapshot getNonNullSnapshot(String pSnapshotName, Target pTarget,
                                            String pDeploymentID, DeploymentServer pServer)
    throws DeploymentException
  {
    Snapshot snapshot = null;
    try {
      snapshot = pServer.getVersionManager().getSnapshotByName(pSnapshotName);
    } catch (VersionException ve) {
      ResourceUtil.exception(ve, "ERR_NO_SNAPSHOT", pDeploymentID, pSnapshotName, pTarget.getName());
    }
    if (snapshot == null) {
      ResourceUtil.exception("ERR_NO_SNAPSHOT", pDeploymentID, pSnapshotName, pTarget.getName());
    }
    return snapshot;
  }

  //-------------------------------------
  // Agents

  /**
   * Returns the agent's principal assets as the constants ALL, REPOSITORY, VFS and NONE, in that
   * order. Unknown values are left out; an agent with none is principal for NONE.
   */
  public static String[] getPrincipalAssetsAsConstants(AgentDef pAgent) {
    Set assets = pAgent.getPrincipalAssets();
    List constants = new ArrayList();
    for (int i = 0; i < PRINCIPAL_ASSETS.length; i++) {
      if (assets == null) {
        break;
      }
      for (Iterator a = assets.iterator(); a.hasNext();) {
        Object asset = a.next();
        if (asset != null && PRINCIPAL_ASSETS[i].equalsIgnoreCase(asset.toString().trim())) {
          constants.add(PRINCIPAL_ASSETS[i]);
          break;
        }
      }
    }
    if (constants.isEmpty()) {
      constants.add("NONE");
    }
    return (String[]) constants.toArray(new String[constants.size()]);
  }

  /**
   * Returns the agents of the target that take the files of the given VFS: those that include it
   * among their asset destinations or are principal for ALL or VFS, unless they exclude it.
   */
  public static Collection getAgentsResponsibleForVFS(String pVFSPath, Target pTarget) {
    List agents = new ArrayList();
    AgentRef[] refs = pTarget.getAgents();
    for (int i = 0; refs != null && i < refs.length; i++) {
      AgentRef a = refs[i];
      if (contains(a.getExcludeAssetDestinations(), pVFSPath)) {
        continue;
      }
      String[] principals = a.getPrincipalAssets();
      if (contains(a.getIncludeAssetDestinations(), pVFSPath) ||
          contains(principals, "ALL") || contains(principals, "VFS")) {
        agents.add(a);
      }
    }
    return agents;
  }

  static boolean contains(String[] pArray, String pValue) {
    for (int i = 0; pArray != null && i < pArray.length; i++) {
      if (pArray[i] != null && pArray[i].equals(pValue)) {
        return true;
      }
    }
    return false;
  }

  //-------------------------------------
  // Files

  /**
   * Lists every file and folder under the given folder, recursively, as they are in the given
   * development line.
   */
  public static Enumeration find(RepositoryVirtualFile pDir, DevelopmentLine pLine) {
    List found = new ArrayList();
    WorkingContext.pushDevelopmentLine(pLine);
    try {
      collect(pDir, found);
    } finally {
      WorkingContext.popDevelopmentLine();
    }
    return Collections.enumeration(found);
  }

  static void collect(RepositoryVirtualFile pDir, List pFound) {
    String[] names = pDir.list();
    for (int i = 0; names != null && i < names.length; i++) {
      RepositoryVirtualFile child = (RepositoryVirtualFile)
        pDir.getChild(new VirtualPath(names[i], pDir.getFileSystem().separator()));
      if (child == null) {
        continue;
      }
      pFound.add(child);
      if (child.isDirectory()) {
        collect(child, pFound);
      }
    }
  }

  //-------------------------------------
  // Paging

  /**
   * Returns the part of the collection from the start index, at most pCount entries, or all the
   * rest when pCount is negative. Never null.
   */
  public static Collection subset(Collection pCollection, int pStartIndex, int pCount) {
    List list = (pCollection == null) ? new ArrayList() : new ArrayList(pCollection);
    int start = Math.max(0, pStartIndex);
    if (start >= list.size()) {
      return new ArrayList();
    }
    int end = (pCount < 0) ? list.size() : (int) Math.min((long) list.size(), (long) start + pCount);
    return new ArrayList(list.subList(start, end));
  }

  /** Returns the part of the list from the start index, as subset(Collection, int, int). */
  public static Collection subset(ArrayList pList, int pStartIndex, int pCount) {
    return subset((Collection) pList, pStartIndex, pCount);
  }
}
