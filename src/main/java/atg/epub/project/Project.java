/*
 * Declares the local EJB view of a project record: its stored properties (dates, creator,
 * workflow, workspace name, history, per-target deployment maps and several boolean flags)
 * together with the operations that act on it, such as adding, reverting and discarding assets,
 * check-in, deployment approval and revocation, completion, abandonment and deletion. Instances
 * come from the create and finder methods of ProjectHome, which all return this type. Many
 * properties are typed loosely as raw Set, Map, List or Collection, so element types are left to
 * the implementation and to callers.
 */
package atg.epub.project;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

/**
 * Every method here is abstract, and all but _isMutable list the runtime EJBException; the other
 * names in each throws clause are checked exceptions that a caller must catch or declare.
 */
public abstract interface Project
  extends EJBLocalObject
{
  public abstract Set getAssets()
    throws EJBException;
  
  /**
   * The checked-in flag has four methods: isCheckedIn and setCheckedIn for the value, and
   * getHasCheckedIn and setHasCheckedIn for a second boolean; the editable and locked flags follow
   * the same pattern.
   */
  public abstract boolean isCheckedIn()
    throws EJBException;
  
  public abstract boolean getHasCheckedIn()
    throws EJBException;
  
  public abstract void setCheckedIn(boolean checkedIn)
    throws EJBException;
  
  public abstract void setHasCheckedIn(boolean hasCheckedIn)
    throws EJBException;
  
  /**
   * Returns a raw Set, as getAssets does, so callers must cast the elements; this interface does
   * not state their type.
   */
  public abstract Set getCheckedInAssets()
    throws EJBException;
  
  public abstract Timestamp getCheckinDate()
    throws EJBException;
  
  public abstract void setCheckinDate(Timestamp checkinDate)
    throws EJBException;
  
  public abstract Timestamp getCompletionDate()
    throws EJBException;
  
  public abstract void setCompletionDate(Timestamp completionDate)
    throws EJBException;
  
  public abstract Timestamp getCreationDate()
    throws EJBException;
  
  public abstract void setCreationDate(Timestamp creationDate)
    throws EJBException;
  
  public abstract RepositoryItem getCreator()
    throws EJBException;
  
  public abstract void setCreator(RepositoryItem creator)
    throws EJBException;
  
  /**
   * All five deployment maps are raw Maps; four of them also have a single-entry update method
   * below that takes a target id, while approval times can only be replaced as a whole map here.
   */
  public abstract Map getDeploymentApprovalTimes()
    throws EJBException;
  
  public abstract void setDeploymentApprovalTimes(Map deploymentApprovalTimes)
    throws EJBException;
  
  public abstract Map getDeploymentIds()
    throws EJBException;
  
  public abstract void setDeploymentIds(Map deploymentIds)
    throws EJBException;
  
  public abstract Map getDeploymentSnapshots()
    throws EJBException;
  
  public abstract void setDeploymentSnapshots(Map deploymentSnapshots)
    throws EJBException;
  
  public abstract Map getDeploymentStatuses()
    throws EJBException;
  
  public abstract void setDeploymentStatuses(Map deploymentStatuses)
    throws EJBException;
  
  public abstract Map getDeploymentTimes()
    throws EJBException;
  
  public abstract void setDeploymentTimes(Map deploymentTimes)
    throws EJBException;
  
  public abstract String getDescription()
    throws EJBException;
  
  public abstract void setDescription(String description)
    throws EJBException;
  
  public abstract String getDisplayName()
    throws EJBException;
  
  public abstract void setDisplayName(String displayName)
    throws EJBException;
  
  public abstract boolean isEditable()
    throws EJBException;
  
  public abstract boolean getHasEditable()
    throws EJBException;
  
  public abstract void setEditable(boolean editable)
    throws EJBException;
  
  public abstract void setHasEditable(boolean hasEditable)
    throws EJBException;
  
  /**
   * History is a raw List; addHistory below returns a single History and can fail with
   * CreateException, while this setter replaces the whole list.
   */
  public abstract List getHistory()
    throws EJBException;
  
  public abstract void setHistory(List history)
    throws EJBException;
  
  public abstract String getId()
    throws EJBException;
  
  public abstract void setId(String id)
    throws EJBException;
  
  public abstract boolean isLocked()
    throws EJBException;
  
  public abstract boolean getHasLocked()
    throws EJBException;
  
  public abstract void setLocked(boolean locked)
    throws EJBException;
  
  public abstract void setHasLocked(boolean hasLocked)
    throws EJBException;
  
  /**
   * Status is typed as ProjectEnumStatus here, whereas ProjectHome's status finders and counts
   * take it as a String.
   */
  public abstract ProjectEnumStatus getStatus()
    throws EJBException;
  
  public abstract void setStatus(ProjectEnumStatus status)
    throws EJBException;
  
  public abstract String getStatusDetail()
    throws EJBException;
  
  public abstract void setStatusDetail(String statusDetail)
    throws EJBException;
  
  /**
   * Version can only be read through this view: it has a getter and a getHasVersion flag but no
   * setter.
   */
  public abstract int getVersion()
    throws EJBException;
  
  public abstract boolean getHasVersion()
    throws EJBException;
  
  /**
   * The workflow is returned as a RepositoryItem, while its id is a separate String property with
   * its own setter.
   */
  public abstract RepositoryItem getWorkflow()
    throws EJBException;
  
  public abstract String getWorkflowId()
    throws EJBException;
  
  public abstract void setWorkflowId(String workflowId)
    throws EJBException;
  
  public abstract String getWorkspace()
    throws EJBException;
  
  public abstract void setWorkspace(String workspace)
    throws EJBException;
  
  public abstract boolean isRemoved()
    throws EJBException;
  
  public abstract void copyTo(Project target)
    throws EJBException;
  
  public abstract void writeInstance()
    throws EJBException;
  
  public abstract void prepareInstanceForWrite()
    throws EJBException;
  
  public abstract boolean _isMutable();
  
  /**
   * Besides lock-manager, version, transaction and publishing failures, check-in can also report a
   * VersionConflictException or an AssetLockException, so a caller must be ready for either.
   */
  public abstract void checkin(String userName, String comment)
    throws LockManagerException, VersionException, VersionConflictException, TransactionDemarcationException, PublishingException, AssetLockException, EJBException;
  
  public abstract boolean assetsUpToDate()
    throws VersionException, EJBException;
  
  /**
   * Both complete overloads and abandon declare the same exception list, including JMSException,
   * so callers also handle messaging failures.
   */
  public abstract void complete(boolean fireCompleteMessage)
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;
  
  public abstract void complete()
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;
  
  public abstract void abandon()
    throws TransactionDemarcationException, WorkflowException, FinderException, JMSException, EJBException;
  
  /**
   * cloneAssets takes the other project as its source, which is the reverse of copyTo, where the
   * argument is the target.
   */
  public abstract void cloneAssets(Project source)
    throws RepositoryException, InvalidAssetException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException;
  
  public abstract History addHistory(String action, String type, String comment, Collection assets)
    throws CreateException, TransactionDemarcationException, EJBException;
  
  /**
   * Only the two-argument delete takes an int mode, and this interface defines no values for it;
   * both overloads take the user name.
   */
  public abstract void delete(String userName)
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException;
  
  public abstract void delete(int mode, String userName)
    throws RemoveException, VersionException, DeploymentException, PublishingException, TransactionDemarcationException, JMSException, EJBException;
  
  /**
   * addAsset and discardAsset take arrays of URI strings, while assetInProject and revertAsset
   * take a single VersionManagerURI, so callers convert between the two forms.
   */
  public abstract void addAsset(String[] assetUris)
    throws InvalidAssetException, RepositoryException, VersionException, TransactionDemarcationException, LockManagerException, PublishingException, EJBException;
  
  public abstract boolean assetInProject(VersionManagerURI assetUri)
    throws InvalidAssetException, EJBException;
  
  public abstract void revertAsset(VersionManagerURI assetUri, String version)
    throws InvalidAssetException, VersionException, TransactionDemarcationException, RepositoryException, EJBException;
  
  public abstract void discardAsset(String[] assetUris)
    throws InvalidAssetException, PublishingException, VersionException, TransactionDemarcationException, EJBException;
  
  /**
   * Each update method takes one target id and one value for the matching deployment map; the
   * status is an Integer, as in ProjectHome.findByDeploymentStatus.
   */
  public abstract void updateDeploymentStatuses(String targetId, Integer status)
    throws EJBException;
  
  public abstract void updateDeploymentSnapshots(String targetId, String snapshot)
    throws EJBException;
  
  public abstract void updateDeploymentTimes(String targetId, Timestamp time)
    throws EJBException;
  
  public abstract void updateDeploymentIds(String targetId, String deploymentId)
    throws EJBException;
  
  /**
   * The workspace property is a String name; this method returns the Workspace object itself and
   * can fail with a publishing or version error.
   */
  public abstract Workspace resolveWorkspace()
    throws PublishingException, VersionException, EJBException;
  
  /**
   * Both approveDeployment overloads declare AssetLockException, as acquireAssetLocks does, while
   * releaseAssetLocks does not declare it.
   */
  public abstract void approveDeployment(Target target)
    throws PublishingException, VersionException, AssetLockException, EJBException;
  
  public abstract void approveDeployment()
    throws PublishingException, VersionException, AssetLockException, EJBException;
  
  /**
   * renounce comes in a per-target form and a form without a target; both take the user name and
   * may throw JMSException.
   */
  public abstract void renounce(Target target, String userName)
    throws PublishingException, EJBException, JMSException;
  
  public abstract void renounce(String userName)
    throws PublishingException, EJBException, JMSException;
  
  public abstract void acquireAssetLocks()
    throws PublishingException, VersionException, AssetLockException, EJBException;
  
  public abstract void releaseAssetLocks()
    throws PublishingException, VersionException, EJBException;
  
  public abstract void revokeDeploymentApproval(Target target)
    throws PublishingException, JMSException, TransactionDemarcationException, EJBException;
  
  public abstract void reopen()
    throws PublishingException, VersionException, EJBException;
  
  /**
   * revertDeployment names a single Target, while revertDeployments takes only the snapshot name
   * and a Calendar time.
   */
  public abstract void revertDeployment(Target target, String snapshot, Calendar time)
    throws PublishingException, VersionException, DeploymentException, EJBException;
  
  public abstract void revertDeployments(String snapshot, Calendar time)
    throws PublishingException, VersionException, DeploymentException, EJBException;
  
  /**
   * Takes and returns raw Collections, so the element types of both the input assets and the
   * result are not declared here.
   */
  public abstract Collection findCrossProjectDeleteDependencies(Collection assets)
    throws VersionException, TransactionDemarcationException, EJBException;
}
