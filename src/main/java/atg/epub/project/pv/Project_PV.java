/*
 * Declares what a project object offers beyond the base project type: bean-style getters and
 * setters for its stored properties, map-valued deployment properties with per-target update
 * methods, and operations for check-in, completion, abandonment, deletion, asset membership,
 * deployment approval, asset locks and reverts. Only signatures appear here, so behaviour lives in
 * the implementing classes. Each method's throws clause lists the checked exceptions a caller has
 * to handle, and every method except _isMutable also declares the unchecked EJBException.
 */
package atg.epub.project.pv;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.Target;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.AssetLockException;
import atg.epub.project.History;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.project.ProjectEnumStatus;
import atg.repository.RepositoryException;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;

public interface Project_PV extends atg.epub.project.Project {
	java.util.Set getAssets()
		throws
			javax.ejb.EJBException;

	boolean isCheckedIn()
		throws
			javax.ejb.EJBException;
		/**
		 * The checkedIn, editable and locked properties each have four methods: an is-getter, a
		 * getHas-getter, a setter, and a setHas-setter. isRemoved has none of these companions.
		 */
		boolean getHasCheckedIn() throws javax.ejb.EJBException;

	void setCheckedIn(boolean p_checkedIn)
		throws
			javax.ejb.EJBException;
		/**
		 * setHasCheckedIn takes a flag named as a modified marker, which is separate from the
		 * value passed to setCheckedIn.
		 */
		void setHasCheckedIn(boolean p_checkedInModified) throws javax.ejb.EJBException;

	java.util.Set getCheckedInAssets()
		throws
			javax.ejb.EJBException;

	java.sql.Timestamp getCheckinDate()
		throws
			javax.ejb.EJBException;

	void setCheckinDate(java.sql.Timestamp p_checkinDate)
		throws
			javax.ejb.EJBException;

	java.sql.Timestamp getCompletionDate()
		throws
			javax.ejb.EJBException;

	void setCompletionDate(java.sql.Timestamp p_completionDate)
		throws
			javax.ejb.EJBException;

	java.sql.Timestamp getCreationDate()
		throws
			javax.ejb.EJBException;

	void setCreationDate(java.sql.Timestamp p_creationDate)
		throws
			javax.ejb.EJBException;

	atg.repository.RepositoryItem getCreator()
		throws
			javax.ejb.EJBException;

	void setCreator(atg.repository.RepositoryItem p_creator)
		throws
			javax.ejb.EJBException;

	/**
	 * Approval times, ids, snapshots, statuses and times are raw Map types, so the compiler checks
	 * neither keys nor values, and callers must cast what they read.
	 */
	Map getDeploymentApprovalTimes()
		throws
			EJBException;

	void setDeploymentApprovalTimes(Map p_approvalTimes)
		throws
			EJBException;

	Map getDeploymentIds()
		throws
			EJBException;

	void setDeploymentIds(Map p_deploymentIds)
		throws
			EJBException;

	Map getDeploymentSnapshots()
		throws
			EJBException;

	void setDeploymentSnapshots(Map p_deploymentSnapshots)
		throws
			EJBException;

	Map getDeploymentStatuses()
		throws
			EJBException;

	void setDeploymentStatuses(Map p_statuses)
		throws
			EJBException;

	Map getDeploymentTimes()
		throws
			EJBException;

	void setDeploymentTimes(Map p_deploymentTimes)
		throws
			EJBException;

	java.lang.String getDescription()
		throws
			javax.ejb.EJBException;

	void setDescription(java.lang.String p_description)
		throws
			javax.ejb.EJBException;

	java.lang.String getDisplayName()
		throws
			javax.ejb.EJBException;

	void setDisplayName(java.lang.String p_displayName)
		throws
			javax.ejb.EJBException;

	boolean isEditable()
		throws
			javax.ejb.EJBException;
		boolean getHasEditable() throws javax.ejb.EJBException;

	void setEditable(boolean p_editable)
		throws
			javax.ejb.EJBException;
		void setHasEditable(boolean p_editableModified) throws javax.ejb.EJBException;

	java.util.List getHistory()
		throws
			javax.ejb.EJBException;

	void setHistory(java.util.List p_history)
		throws
			javax.ejb.EJBException;

	java.lang.String getId()
		throws
			javax.ejb.EJBException;

	void setId(java.lang.String p_id)
		throws
			javax.ejb.EJBException;

	boolean isLocked()
		throws
			javax.ejb.EJBException;
		boolean getHasLocked() throws javax.ejb.EJBException;

	void setLocked(boolean p_locked)
		throws
			javax.ejb.EJBException;
		void setHasLocked(boolean p_lockedModified) throws javax.ejb.EJBException;

	ProjectEnumStatus getStatus()
		throws
			javax.ejb.EJBException;

	void setStatus(ProjectEnumStatus p_status)
		throws
			javax.ejb.EJBException;

	java.lang.String getStatusDetail()
		throws
			javax.ejb.EJBException;

	void setStatusDetail(java.lang.String p_statusDetail)
		throws
			javax.ejb.EJBException;

	/**
	 * version has a getter and getHasVersion but no setter in this interface.
	 */
	int getVersion()
		throws
			javax.ejb.EJBException;
		boolean getHasVersion() throws javax.ejb.EJBException;

	/**
	 * The workflow is read back as a RepositoryItem, but only its String id can be set, through
	 * setWorkflowId.
	 */
	atg.repository.RepositoryItem getWorkflow()
		throws
			javax.ejb.EJBException;

	java.lang.String getWorkflowId()
		throws
			javax.ejb.EJBException;

	void setWorkflowId(java.lang.String p_workflowId)
		throws
			javax.ejb.EJBException;

	/**
	 * The workspace is stored as a String. resolveWorkspace, declared below, returns a Workspace
	 * object instead and may raise PublishingException or VersionException.
	 */
	java.lang.String getWorkspace()
		throws
			javax.ejb.EJBException;

	void setWorkspace(java.lang.String p_workspace)
		throws
			javax.ejb.EJBException;

	boolean isRemoved()
		throws
			javax.ejb.EJBException;

	/**
	 * copyTo, writeInstance, prepareInstanceForWrite and _isMutable recur with the same shape in
	 * every entity interface of this package. copyTo takes that entity's base type.
	 */
	void copyTo(atg.epub.project.Project p_item)
		throws
			javax.ejb.EJBException;

	void writeInstance()
		throws
			javax.ejb.EJBException;

	void prepareInstanceForWrite()
		throws
			javax.ejb.EJBException;

	boolean _isMutable();

	/**
	 * checkin takes a user and a comment. Its throws clause includes LockManagerException,
	 * VersionConflictException and AssetLockException, so callers must handle lock and
	 * version-conflict failures.
	 */
	void checkin(String p_user, String p_comment)
		throws
			LockManagerException, 
			VersionException, 
			VersionConflictException, 
			TransactionDemarcationException, 
			PublishingException, 
			AssetLockException, 
			EJBException;

	/**
	 * assetsUpToDate returns a boolean, and its check can fail with VersionException.
	 */
	boolean assetsUpToDate()
		throws
			VersionException, 
			EJBException;

	/**
	 * complete(boolean), complete() and abandon declare identical exception lists. JMSException
	 * among them means callers must also handle a messaging failure.
	 */
	void complete(boolean p_force)
		throws
			TransactionDemarcationException, 
			WorkflowException, 
			FinderException, 
			JMSException, 
			EJBException;

	void complete()
		throws
			TransactionDemarcationException, 
			WorkflowException, 
			FinderException, 
			JMSException, 
			EJBException;

	void abandon()
		throws
			TransactionDemarcationException, 
			WorkflowException, 
			FinderException, 
			JMSException, 
			EJBException;

	/**
	 * cloneAssets takes another Project as its argument and can raise repository, version, lock
	 * and publishing exceptions.
	 */
	void cloneAssets(Project p_project)
		throws
			RepositoryException, 
			InvalidAssetException, 
			VersionException, 
			TransactionDemarcationException, 
			LockManagerException, 
			PublishingException, 
			EJBException;

	/**
	 * addHistory returns the History it creates. p_details is a raw Collection whose element type
	 * is not fixed here.
	 */
	History addHistory(String p_type, String p_user, String p_comment, Collection p_details)
		throws
			CreateException, 
			TransactionDemarcationException, 
			EJBException;

	void delete(String p_user)
		throws
			RemoveException, 
			VersionException, 
			DeploymentException, 
			PublishingException, 
			TransactionDemarcationException, 
			JMSException, 
			EJBException;

	/**
	 * This overload adds an int mode to delete(String) and keeps the same exception list; the
	 * allowed mode values are not defined in this interface.
	 */
	void delete(int p_mode, String p_user)
		throws
			RemoveException, 
			VersionException, 
			DeploymentException, 
			PublishingException, 
			TransactionDemarcationException, 
			JMSException, 
			EJBException;

	/**
	 * addAsset and discardAsset take arrays of URI strings, while assetInProject and revertAsset
	 * take a single VersionManagerURI.
	 */
	void addAsset(String[] p_uris)
		throws
			InvalidAssetException, 
			RepositoryException, 
			VersionException, 
			TransactionDemarcationException, 
			LockManagerException, 
			PublishingException, 
			EJBException;

	boolean assetInProject(VersionManagerURI p_uri)
		throws
			InvalidAssetException, 
			EJBException;

	void revertAsset(VersionManagerURI p_uri, String p_user)
		throws
			InvalidAssetException, 
			VersionException, 
			TransactionDemarcationException, 
			RepositoryException, 
			EJBException;

	void discardAsset(String[] p_uris)
		throws
			InvalidAssetException, 
			PublishingException, 
			VersionException, 
			TransactionDemarcationException, 
			EJBException;

	/**
	 * Sets the target status on the specific target id with the
	 * passed-in information.
	 *
	 * @param p_targetId the id of the target.
	 * @param p_status the status of the target.
	 */
	void updateDeploymentStatuses(String p_targetId, Integer p_status)
		throws
			EJBException;

	/**
	 * The remaining update methods share the shape of updateDeploymentStatuses: one target id plus
	 * one value. The set methods above take a whole Map instead. Approval times has no per-target
	 * update method.
	 */
	void updateDeploymentSnapshots(String p_targetId, String p_snapshot)
		throws
			EJBException;

	void updateDeploymentTimes(String p_targetId, Timestamp p_time)
		throws
			EJBException;

	void updateDeploymentIds(String p_targetId, String p_deploymentId)
		throws
			EJBException;

	Workspace resolveWorkspace()
		throws
			PublishingException, 
			VersionException, 
			EJBException;

	/**
	 * approveDeployment and renounce each come as an overload taking a Target and an overload
	 * without one; revokeDeploymentApproval exists only in the Target form.
	 */
	void approveDeployment(Target p_target)
		throws
			PublishingException, 
			VersionException, 
			AssetLockException, 
			EJBException;

	void approveDeployment()
		throws
			PublishingException, 
			VersionException, 
			AssetLockException, 
			EJBException;

	void renounce(Target p_target, String p_user)
		throws
			PublishingException, 
			EJBException, 
			JMSException;

	void renounce(String p_user)
		throws
			PublishingException, 
			EJBException, 
			JMSException;

	/**
	 * acquireAssetLocks can raise AssetLockException, while releaseAssetLocks does not declare it.
	 */
	void acquireAssetLocks()
		throws
			PublishingException, 
			VersionException, 
			AssetLockException, 
			EJBException;

	void releaseAssetLocks()
		throws
			PublishingException, 
			VersionException, 
			EJBException;

	void revokeDeploymentApproval(Target p_target)
		throws
			PublishingException, 
			JMSException, 
			TransactionDemarcationException, 
			EJBException;

	void reopen()
		throws
			PublishingException, 
			VersionException, 
			EJBException;

	/**
	 * revertDeployment takes a Target, a user and a Calendar time; revertDeployments drops the
	 * Target and keeps the same exception list.
	 */
	void revertDeployment(Target p_target, String p_user, Calendar p_time)
		throws
			PublishingException, 
			VersionException, 
			DeploymentException, 
			EJBException;

	void revertDeployments(String p_user, Calendar p_time)
		throws
			PublishingException, 
			VersionException, 
			DeploymentException, 
			EJBException;

	/**
	 * Both the assets argument and the result are raw Collections, so callers cast their elements.
	 */
	Collection findCrossProjectDeleteDependencies(Collection p_assets)
		throws
			VersionException, 
			TransactionDemarcationException, 
			EJBException;

}
