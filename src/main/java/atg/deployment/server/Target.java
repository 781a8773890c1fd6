package atg.deployment.server;

import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.server.queue.AddDeploymentAction;
import atg.deployment.server.queue.DeploymentFulfiller;
import atg.deployment.server.queue.DeploymentQueueManager;
import atg.deployment.server.topology.TargetDef;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentType;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * A deployment target of the topology: a site that one or more agents serve. The target hands
 * out new deployments to its queue, holds its current deployment, and reports its state from what
 * its agents say. Its settings (halted, initial snapshot) are kept in its stored definition.
 */
public class Target implements Constants
{
  //-------------------------------------
  /** The kinds of target, by ordinal value. */
  public enum TargetType {
    /** A target that workflows deploy projects to. */
    WORKFLOW,
    /** A target that takes one-off deployments of the latest checked in data. */
    ONE_OFF;

    /** The ordinal value DeploymentServer.getTargets(int) selects by. */
    public int getOrdinalValue() {
      return ordinal();
    }
  }

  /** The prefix of the deployment snapshot names of projects; the target ID follows it. */
  public static final String PROJECT_SNAPSHOT_NAME_PREFIX = "ProjectDeploymentSnapshot-";

  //-------------------------------------
  /** The server this target belongs to. */
  DeploymentServer mServer;

  /** The stored definition of this target. */
  TargetDef mTargetDef;

  /** The agents serving this target. */
  AgentRef[] mAgents;

  String mID;
  String mName;

  //-------------------------------------
  /**
   * Creates a target.
   *
   * @param pServer the deployment server
   * @param pTargetDef the stored definition of the target
   * @param pAgents the agents of the target
   */
  Target(DeploymentServer pServer, TargetDef pTargetDef, AgentRef[] pAgents) {
    mServer = pServer;
    mTargetDef = pTargetDef;
    mAgents = (pAgents == null) ? new AgentRef[0] : pAgents;
    mID = pTargetDef.getID();
    mName = pTargetDef.getDisplayName();
  }

  //-------------------------------------
  // Definition

  /** The ID of this target; project deployment markers are keyed by it. */
  public String getID() {
    return mID;
  }

  /** The name of this target. */
  public String getName() {
    return mName;
  }

  /** The description of this target. */
  public String getDescription() {
    return mTargetDef.getDescription();
  }

  /** The stored definition of this target. */
  public TargetDef getTargetDef() {
    return mTargetDef;
  }

  /** The kind of this target. */
  public TargetType getType() {
    return isOneOff() ? TargetType.ONE_OFF : TargetType.WORKFLOW;
  }

  /** True if this target takes one-off deployments. */
  public boolean isOneOff() {
    return mTargetDef.isOneOffTarget();
  }

  /**
   * The destinations of this target: source repository path to destination repository path.
   * Never null.
   */
  public Map getDestinations() throws DeploymentException {
    try {
      Map destinations = mTargetDef.getDestinations();
      return (destinations == null) ? new HashMap() : new HashMap(destinations);
    } catch (EJBException e) {
      throw new DeploymentException(e.getCausedByException());
    }
  }

  //-------------------------------------
  // Agents

  /** The agents of this target. */
  public AgentRef[] getAgents() {
    return mAgents;
  }

  /** The agents of this target that have deployment responsibilities. Never null. */
  public AgentRef[] getResponsibleAgents() {
    List agents = new ArrayList();
    for (int i = 0; i < mAgents.length; i++) {
      if (mAgents[i].hasDeploymentResponsibilities()) {
        agents.add(mAgents[i]);
      }
    }
    return (AgentRef[]) agents.toArray(new AgentRef[agents.size()]);
  }

  /** The status of each agent, index for index with getAgents(), from the status cache. */
  public Status[] getAgentStatuses() {
    Status[] statuses = new Status[mAgents.length];
    for (int i = 0; i < mAgents.length; i++) {
      statuses[i] = mAgents[i].getStatus();
    }
    return statuses;
  }

  /**
   * Opens the transport of every agent that has none and reads each agent's status.
   *
   * @return the status of each agent, index for index with getAgents()
   */
  public Status[] initializeAgents() {
    return initializeAgents(false);
  }

  /**
   * Opens the transport of every agent that has none and reads each agent's status.
   *
   * @param pFresh true to read the statuses from the agents rather than from the cache
   * @return the status of each agent, index for index with getAgents(); an agent that cannot be
   *   reached reports state 5 (transport not instantiated)
   */
  public Status[] initializeAgents(boolean pFresh) {
    Status[] statuses = new Status[mAgents.length];
    for (int i = 0; i < mAgents.length; i++) {
      mAgents[i].initializeTransport();
      statuses[i] = mAgents[i].getStatus(!pFresh);
    }
    return statuses;
  }

  /** True if every agent with deployment responsibilities can be reached. */
  public boolean isAccessible() {
    AgentRef[] agents = getResponsibleAgents();
    if (agents.length == 0) {
      agents = mAgents;
    }
    for (int i = 0; i < agents.length; i++) {
      agents[i].initializeTransport();
      int state = agents[i].getStatus().getState();
      if (state == Status.ERROR_TRANSPORT || state == Status.ERROR_TRANSPORT_UNINSTANTIATED) {
        return false;
      }
    }
    return agents.length > 0;
  }

  /**
   * The state of this target as its agents report it: the status of the first reachable agent
   * with deployment responsibilities (or of any agent), named after this target. It carries the
   * snapshot deployed on the target. A target whose agents cannot be reached reports state 5.
   */
  public Status getStatus() {
    AgentRef[] agents = getResponsibleAgents();
    if (agents.length == 0) {
      agents = mAgents;
    }
    Status found = null;
    boolean switchable = false;
    for (int i = 0; i < agents.length; i++) {
      agents[i].initializeTransport();
      Status s = agents[i].getStatus();
      if (s == null) {
        continue;
      }
      switchable |= s.isSwitchable() && s.getState() != Status.ERROR_TRANSPORT && s.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED;
      if (found == null || ((found.getState() == Status.ERROR_TRANSPORT || found.getState() == Status.ERROR_TRANSPORT_UNINSTANTIATED) &&
                            s.getState() != Status.ERROR_TRANSPORT && s.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED)) {
        found = s;
      }
    }
    Status status;
    if (found == null) {
      status = StatusUtil.newStatus(5, "UNINITIALIZED_TRANSPORT");
      status.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));
    } else {
      status = StatusUtil.getSafeCopy(found);
    }
    status.setTarget(getName());
    status.setSwitchable(switchable);
    return status;
  }

  /**
   * Tells every agent that the given snapshot is deployed, without moving any data; used by an
   * initial deployment that only flags the agents.
   *
   * @param pSnapshotID the snapshot now deployed on the target
   * @throws DeploymentException if an agent refuses
   */
  public void flagAgents(String pSnapshotID) throws DeploymentException {
    List refused = new ArrayList();
    for (int i = 0; i < mAgents.length; i++) {
      mAgents[i].initializeTransport();
      Status s = mAgents[i].initializeSnapshot(pSnapshotID);
      if (s.isStateError()) {
        refused.add(mAgents[i].getName() + ": " + s.getErrorMessage());
      }
    }
    if (mServer.getAgentStatusCache() != null) {
      for (int i = 0; i < mAgents.length; i++) {
        mServer.getAgentStatusCache().invalidate(mAgents[i]);
      }
    }
    if (!refused.isEmpty()) {
      ResourceUtil.exception("ERR_FLAG_AGENTS", getName(), pSnapshotID, refused);
    }
  }

  //-------------------------------------
  // Snapshots

  /** The name of the snapshot this target was initialized with, or null. */
  public String getInitialSnapshotName() {
    return mTargetDef.getInitialSnapshotName();
  }

  /** Records the snapshot this target was initialized with (null when it is not initialized). */
  public void setInitialSnapshotName(String pInitialSnapshotName) {
    mTargetDef.setInitialSnapshotName(pInitialSnapshotName);
  }

  /** The snapshot this target was initialized with, or null. */
  public Snapshot getInitialSnapshot() throws DeploymentException {
    String name = getInitialSnapshotName();
    if (name == null) {
      return null;
    }
    try {
      return mServer.getVersionManager().getSnapshotByName(name);
    } catch (VersionException ve) {
      throw new DeploymentException(ve);
    }
  }

  /**
   * The snapshot deployed on this target as its agents report it, or the initial snapshot when
   * they report none.
   */
  public Snapshot getEffectiveDeployedSnapshot() throws DeploymentException {
    String id = getStatus().getDeployedSnapshot();
    if (id != null) {
      try {
        Snapshot deployed = mServer.getVersionManager().getSnapshotByID(id);
        if (deployed != null) {
          return deployed;
        }
      } catch (VersionException ve) {
        throw new DeploymentException(ve);
      }
    }
    return getInitialSnapshot();
  }

  /**
   * Returns the snapshot a checked in project is deployed from to this target, creating it when
   * there is none yet. Its name holds this target's ID.
   */
  public Snapshot createOrGetDeploymentSnapshot(VersionManager pVersionManager, Project pProject)
    throws VersionException
  {
    String name = PROJECT_SNAPSHOT_NAME_PREFIX + getID() + "-" + pProject.getId();
    Snapshot snapshot = pVersionManager.getSnapshotByName(name);
    if (snapshot == null) {
      snapshot = pVersionManager.createSnapshot(name);
    }
    return snapshot;
  }

  /** True once this target holds an initial snapshot and no initial deployment is running. */
  public boolean isInitialized() {
    if (getInitialSnapshotName() == null) {
      return false;
    }
    try {
      return !isInitializing();
    } catch (DeploymentException de) {
      return false;
    }
  }

  /** True while the current deployment of this target is an initial deployment. */
  public boolean isInitializing() throws DeploymentException {
    Deployment d = getCurrentDeployment();
    if (d == null) {
      return false;
    }
    Status s = d.getStatus();
    return s.isDeploymentInitial() && s.getState() != Status.DEPLOYMENT_COMPLETE && s.getState() != Status.DEPLOYMENT_DELETED;
  }

  /**
   * True if the snapshot deployed on this target is older than the snapshot of the latest
   * checked in project marked deployed to it, as after a deployment back.
   */
  public boolean isBackDeployed() throws DeploymentException {
    try {
      Project latest = getProjectHome().findLatestCheckedInDeployedToTarget(getID());
      if (latest == null) {
        return false;
      }
      Object latestID = latest.getDeploymentSnapshots().get(getID());
      String deployedID = getStatus().getDeployedSnapshot();
      if (latestID == null || deployedID == null || deployedID.equals(latestID.toString())) {
        return false;
      }
      VersionManager vm = mServer.getVersionManager();
      Snapshot latestSnapshot = vm.getSnapshotByID(latestID.toString());
      Snapshot deployed = vm.getSnapshotByID(deployedID);
      return latestSnapshot != null && deployed != null &&
        deployed.getDateCreated() < latestSnapshot.getDateCreated();
    } catch (ObjectNotFoundException onfe) {
      return false;
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (VersionException ve) {
      throw new DeploymentException(ve);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  /** True if no active (not checked in) project is deployed to this target. */
  public boolean isBackDeployable() throws DeploymentException {
    try {
      return getProjectHome().findCountOfActiveDeployedToTarget(getID()) == 0;
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  //-------------------------------------
  // Projects

  /** The projects marked deployed to this target. Never null. */
  public Project[] getDeployedProjects(int pStartIndex, int pCount) throws DeploymentException {
    try {
      return toProjects(getProjectHome().findDeployedToTarget(getID(), pStartIndex, pCount));
    } catch (ObjectNotFoundException onfe) {
      return new Project[0];
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  /**
   * The projects an initial deployment of this one-off target recorded: those marked deployed
   * to it. Never null.
   */
  public Project[] getInitDeployedProjects(int pStartIndex, int pCount) throws DeploymentException {
    return getDeployedProjects(pStartIndex, pCount);
  }

  /** The active (not checked in) projects marked deployed to this target. Never null. */
  public Project[] getDeployedActiveProjects(int pStartIndex, int pCount) throws DeploymentException {
    try {
      return toProjects(getProjectHome().findActiveDeployedToTarget(getID(), pStartIndex, pCount));
    } catch (ObjectNotFoundException onfe) {
      return new Project[0];
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  static Project[] toProjects(Collection pProjects) {
    if (pProjects == null) {
      return new Project[0];
    }
    return (Project[]) pProjects.toArray(new Project[pProjects.size()]);
  }

  static ProjectHome getProjectHome() {
    return ProjectConstants.getPersistentHomes().getProjectHome();
  }

  //-------------------------------------
  // The queue

  /** True if the queue of this target is halted: queued deployments wait until it resumes. */
  public boolean isHalted() {
    try {
      return mTargetDef.isHalted();
    } catch (EJBException e) {
      return false;
    }
  }

  /** Halts the queue of this target; the current deployment runs on. */
  public void haltQueue() throws DeploymentException {
    setHalted(true);
  }

  /** Resumes the queue of this target and lets the fulfiller start its next deployment. */
  public void resumeQueue() throws DeploymentException {
    setHalted(false);
    pokeFulfiller(new Timestamp(System.currentTimeMillis()));
  }

  void setHalted(boolean pHalted) throws DeploymentException {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      td.begin(mServer.getTransactionManager(), TransactionDemarcation.REQUIRED);
      mTargetDef.setHalted(pHalted);
      rollback = false;
    } catch (TransactionDemarcationException tde) {
      throw new DeploymentException(tde);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    } finally {
      try {
        td.end(rollback);
      } catch (TransactionDemarcationException tde) {
        if (mServer.isLoggingError()) {
          mServer.logError(tde);
        }
      }
    }
  }

  /**
   * The queued deployments of this target, in queue order.
   *
   * @param pStartIndex the first entry to return
   * @param pCount the number of entries, or -1 for all
   * @return the deployments, or null when there are none in the range
   */
  public Deployment[] getQueuedDeployments(int pStartIndex, int pCount) throws DeploymentException {
    List deployments = new ArrayList();
    try {
      PendingDeployment p = findFirstInQueue();
      // The queue is a list linked through previous and next; a visited set guards against a
      // corrupt link.
      List seen = new ArrayList();
      while (p != null && !seen.contains(p.getId())) {
        seen.add(p.getId());
        deployments.add(mServer.getDeploymentFactory().createDeployment(mServer, p));
        p = p.getNext();
      }
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
    Collection subset = atg.deployment.common.Utils.subset(deployments, pStartIndex, pCount);
    return subset.isEmpty() ? null : (Deployment[]) subset.toArray(new Deployment[subset.size()]);
  }

  PendingDeployment findFirstInQueue() throws FinderException {
    try {
      return ProjectConstants.getPersistentHomes().getPendingDeploymentHome().
        findFirstDeploymentInQueue(getID());
    } catch (ObjectNotFoundException onfe) {
      return null;
    }
  }

  /**
   * Wakes the deployment fulfiller so that it looks at this target's queue at the given time, or
   * at once when that time has come.
   */
  public void pokeFulfiller(Timestamp pTime) {
    DeploymentFulfiller fulfiller = mServer.getDeploymentFulfiller();
    if (fulfiller != null) {
      fulfiller.poke(pTime);
    }
  }

  //-------------------------------------
  // Creating deployments

  /**
   * Deploys projects to this target: a standard deployment, or a one-off deployment on a one-off
   * target.
   *
   * @param pProjectIDs the projects; none (with pForceFull) for a full deployment of everything
   * @param pForceFull true for a full deployment
   * @param pDeployTime when to deploy, or null to queue it at once
   * @param pCreator the user creating the deployment
   * @return the new deployment
   */
  public Deployment deployProjects(String[] pProjectIDs, boolean pForceFull, Calendar pDeployTime,
                                   String pCreator)
    throws DeploymentException
  {
    return deployProjects(pProjectIDs, pForceFull, pDeployTime, pCreator, 0, 0);
  }

  /**
   * Deploys projects to this target, with the strict file and repository operation settings
   * (0 unset, 1 strict, 2 not strict).
   */
  public Deployment deployProjects(String[] pProjectIDs, boolean pForceFull, Calendar pDeployTime,
                                   String pCreator, int pStrictFileOps, int pStrictRepoOps)
    throws DeploymentException
  {
    PendingDeploymentType type = isOneOff() ? PendingDeploymentType.getOneOffDeploy()
      : PendingDeploymentType.getStandardDeploy();
    return createDeployment(type, pProjectIDs, pForceFull, pDeployTime, pCreator,
                            pStrictFileOps, pStrictRepoOps);
  }

  /** Deploys this target back to the state of the given checked in project. */
  public Deployment deployPrevious(String pProjectID, boolean pForceFull, Calendar pDeployTime,
                                   String pCreator, int pStrictFileOps, int pStrictRepoOps)
    throws DeploymentException
  {
    return createDeployment(PendingDeploymentType.getBackDeploy(), new String[] { pProjectID },
                            pForceFull, pDeployTime, pCreator, pStrictFileOps, pStrictRepoOps);
  }

  /** Reverts the assets of the given project on this target. */
  public Deployment deployRevert(String pProjectID, Calendar pDeployTime, String pCreator)
    throws DeploymentException
  {
    return createDeployment(PendingDeploymentType.getRevertDeploy(), new String[] { pProjectID },
                            false, pDeployTime, pCreator, 0, 0);
  }

  /**
   * Initializes this target.
   *
   * @param pForceFull true to deploy all the data; false to only flag the agents with the
   *   initial snapshot
   * @param pCreator the user creating the deployment
   */
  public Deployment deployInitial(boolean pForceFull, String pCreator) throws DeploymentException {
    return createDeployment(PendingDeploymentType.getInitializeTarget(), null, pForceFull, null,
                            pCreator, 0, 0);
  }

  Deployment createDeployment(PendingDeploymentType pType, String[] pProjectIDs, boolean pForceFull,
                              Calendar pDeployTime, String pCreator, int pStrictFileOps,
                              int pStrictRepoOps)
    throws DeploymentException
  {
    mServer.insureCleanStartup();
    Timestamp time = (pDeployTime == null) ? null : new Timestamp(pDeployTime.getTimeInMillis());
    AddDeploymentAction action = new AddDeploymentAction(mServer, pType, pProjectIDs, pForceFull,
                                                         time, pCreator, pStrictFileOps,
                                                         pStrictRepoOps);
    mServer.getDeploymentQueueManager().performAction(SecurityManager.getPublishingSuperAdmin(),
                                                      this, action);
    Deployment d = mServer.getDeploymentFactory().createDeployment(mServer, action.getPendingDeployment());
    pokeFulfiller(time == null ? new Timestamp(System.currentTimeMillis()) : time);
    return d;
  }

  //-------------------------------------
  // The current deployment
  //
  // The current deployment and the status of the last finished one are kept by the queue
  // manager, by target ID, so that they outlive a rebuild of the topology: a deployment running
  // while the topology is reinitialized stays the current deployment of its target.

  DeploymentQueueManager getQueueManager() {
    return mServer.getDeploymentQueueManager();
  }

  /** The deployment this target runs or has last run and not yet cleared, or null. */
  public Deployment getCurrentDeployment() throws DeploymentException {
    return getQueueManager().getCurrent(getID());
  }

  /**
   * Makes the deployment the current deployment of this target. The status file of the last
   * finished deployment is dropped.
   */
  void installCurrent(Deployment pDeployment) throws DeploymentException {
    DeploymentQueueManager manager = getQueueManager();
    synchronized (manager) {
      Deployment current = manager.getCurrent(getID());
      if (current != null && current != pDeployment &&
          !current.getDeploymentID().equals(pDeployment.getDeploymentID())) {
        ResourceUtil.exception("DEP_ERR_CURRENT_EXISTS", pDeployment.getDeploymentID(), getName());
      }
      manager.setCurrent(getID(), pDeployment);
      setLastStatus(null);
    }
  }

  /**
   * Clears the current deployment of this target. Its status file stays, as the status of the
   * last deployment, until the next deployment is installed.
   */
  public void removeCurrent() throws DeploymentException {
    DeploymentQueueManager manager = getQueueManager();
    synchronized (manager) {
      Deployment current = manager.getCurrent(getID());
      if (current != null) {
        Status s = current.getStatusForUpdate();
        if (StatusUtil.isPersisted(s)) {
          setLastStatus(s);
        }
        manager.setCurrent(getID(), null);
      }
    }
  }

  /** Keeps the status of the last finished deployment, deleting the status file of the one before. */
  void setLastStatus(Status pStatus) {
    Status last = getQueueManager().getLastStatus(getID());
    if (last != null && last != pStatus) {
      StatusUtil.delete(last);
    }
    getQueueManager().setLastStatus(getID(), pStatus);
  }

  /**
   * Takes up a deployment status read from the data directory at start. An unfinished deployment
   * whose pending record still exists becomes the current deployment again; the status of a
   * finished one is kept as the last status; any other is stale and its file is deleted. Of two
   * statuses for the same target the later one wins.
   */
  void recoverDeployment(Status pStatus) {
    DeploymentQueueManager manager = getQueueManager();
    synchronized (manager) {
      Status last = manager.getLastStatus(getID());
      Deployment current = manager.getCurrent(getID());
      int state = pStatus.getState();
      if (state == Status.DEPLOYMENT_COMPLETE || state == Status.DEPLOYMENT_DELETED || pStatus.getDeploymentID() == null) {
        if (last == null || last.getStateTimestamp() <= pStatus.getStateTimestamp()) {
          setLastStatus(pStatus);
        } else {
          StatusUtil.delete(pStatus);
        }
        return;
      }
      if (current != null && pStatus.getDeploymentID().equals(current.getDeploymentID())) {
        return;
      }
      try {
        PendingDeployment pending;
        try {
          pending = ProjectConstants.getPersistentHomes().getPendingDeploymentHome().
            findById(pStatus.getDeploymentID());
        } catch (ObjectNotFoundException onfe) {
          pending = null;
        }
        if (pending == null || (current != null &&
            current.getStatusForUpdate().getStateTimestamp() > pStatus.getStateTimestamp())) {
          StatusUtil.delete(pStatus);
          return;
        }
        if (current != null) {
          StatusUtil.delete(current.getStatusForUpdate());
        }
        manager.setCurrent(getID(), new Deployment(mServer, pending, pStatus));
        if (mServer.isLoggingInfo()) {
          mServer.logInfo("Recovered deployment " + pStatus.getDeploymentID() + " on target " +
                          getName() + " in state " + pStatus.getStateString());
        }
      } catch (Exception e) {
        if (mServer.isLoggingError()) {
          mServer.logError(ResourceUtil.format(atg.deployment.common.RConstants.UNKNOWN_RECOVERED_STATUS,
                                               pStatus, getName()), e);
        }
      }
    }
  }

  /**
   * Clears this target after a failure: stops and deletes its current deployment, or only drops
   * it when it cannot be deleted, and resets its agents.
   *
   * @param pInitiator the user resetting the target
   */
  public void criticalReset(String pInitiator) throws DeploymentException {
    Deployment d = getCurrentDeployment();
    if (d != null) {
      try {
        if (d.isStoppable() && !d.isRemovable()) {
          d.stop(pInitiator);
        }
      } catch (DeploymentException de) {
        if (mServer.isLoggingWarning()) {
          mServer.logWarning(de);
        }
      }
      try {
        d.criticalReset();
      } catch (DeploymentException de) {
        if (mServer.isLoggingWarning()) {
          mServer.logWarning(de);
        }
      }
      if (getCurrentDeployment() == d) {
        removeCurrent();
      }
    }
    String serverName = mServer.getServerNameService().serverName();
    for (int i = 0; i < mAgents.length; i++) {
      mAgents[i].initializeTransport();
      Status s = mAgents[i].reset(serverName, pInitiator);
      if (s.isStateError() && mServer.isLoggingWarning()) {
        mServer.logWarning("Agent " + mAgents[i].getName() + " of target " + getName() +
                           " failed to reset: " + s.getErrorMessage());
      }
      if (mServer.getAgentStatusCache() != null) {
        mServer.getAgentStatusCache().invalidate(mAgents[i]);
      }
    }
    pokeFulfiller(new Timestamp(System.currentTimeMillis()));
  }

  public String toString() {
    return "Target(" + getID() + ": " + getName() + ")";
  }
}
