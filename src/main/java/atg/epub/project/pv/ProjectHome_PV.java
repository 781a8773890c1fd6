package atg.epub.project.pv;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.InvalidStateException;
import atg.epub.project.Project;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Home for Project entities: create, finder and count methods, plus wrapping of repository items.
 * Every method may also throw EJBException, which is unchecked, so callers are not forced to catch
 * it.
 */
public interface ProjectHome_PV extends atg.epub.project.ProjectHome {
	/**
	 * The no-argument form takes no id. The String form takes p_id. Both report failure through
	 * CreateException.
	 */
	Project create()
		throws
			CreateException, 
			EJBException;

	Project create(String p_id)
		throws
			CreateException, 
			EJBException;

	/**
	 * findByPrimaryKey and findById have the same signature. Keep them in step if the key type
	 * changes.
	 */
	Project findByPrimaryKey(String p_id)
		throws
			FinderException, 
			EJBException;

	/**
	 * Paged finders take a start and a stop index, in that order. Keep that order when adding
	 * finders, since the arguments are both int and a swap still compiles.
	 */
	Collection findActiveAndLocked(int p_startIndex, int p_stopIndex)
		throws
			FinderException, 
			EJBException;

	Collection findAllProjects(int p_startIndex, int p_stopIndex)
		throws
			FinderException, 
			EJBException;

	Project findById(String p_id)
		throws
			FinderException, 
			EJBException;

	/**
	 * The timestamp comes before the start/stop pair, matching findProjectsCheckedInLaterThan, so
	 * both can share one call site.
	 */
	Collection findCheckedInPriorToInclusive(Timestamp p_timeStamp, int p_startIndex, int p_stopIndex)
		throws
			FinderException, 
			EJBException;

	Collection findCheckedInProjects(int p_startIndex, int p_stopIndex)
		throws
			FinderException, 
			EJBException;

	/**
	 * The boolean filter comes first and the sort key last, after the start/stop pair. p_sort is a
	 * plain String with no type checking.
	 */
	Collection findEditableProjectsSort(boolean p_editable, int p_startIndex, int p_stopIndex, String p_sort)
		throws
			FinderException, 
			EJBException;

	/**
	 * Counts are returned as int, so a total above Integer.MAX_VALUE (2147483647) cannot be
	 * reported. Counts fail with FinderException just as the finders do.
	 */
	int countOfAllCompletedProjects()
		throws
			FinderException, 
			EJBException;

	int countOfAllProjects()
		throws
			FinderException, 
			EJBException;

	int countOfCheckedInProjects()
		throws
			FinderException, 
			EJBException;

	/**
	 * Returns a single Project rather than a Collection, unlike the paged finders.
	 */
	Project findProjectByDeploymentSnapshot(String p_snapshot)
		throws
			FinderException, 
			EJBException;

	/**
	 * Looks up by workspace name. findProjectByWorkspaceId below takes an id instead and can also
	 * throw VersionException.
	 */
	Project findProjectByWorkspaceName(String p_workspaceName)
		throws
			FinderException, 
			EJBException;

	/**
	 * Status is passed as a String here, while Project_PV.getStatus returns ProjectEnumStatus, so
	 * callers must convert between the two forms.
	 */
	Collection findProjectsByStatus(String p_status, int p_startIndex, int p_stopIndex)
		throws
			FinderException, 
			EJBException;

	/**
	 * Takes the same status String as findProjectsByStatus but no indexes, so one query can give
	 * the total for paging through the other.
	 */
	int countProjectsByStatus(String p_status)
		throws
			FinderException, 
			EJBException;

	/**
	 * Same arguments as findProjectsByStatus, with a String sort key appended after the start/stop
	 * pair.
	 */
	Collection findProjectsByStatusSort(String p_status, int p_startIndex, int p_stopIndex, String p_sort)
		throws
			FinderException, 
			EJBException;

	/**
	 * Takes the same argument order as findCheckedInPriorToInclusive: timestamp first, then start
	 * and stop indexes.
	 */
	Collection findProjectsCheckedInLaterThan(Timestamp p_timeStamp, int p_startIndex, int p_stopIndex)
		throws
			FinderException, 
			EJBException;

	// ----------------------------------------------------------------------
	// Methods to convert RepositoryItems into iDeploy project objects
	// ----------------------------------------------------------------------

	/**
	 * Converts a collection of RepositoryItems into iDeploy Projects
	 */
	public Collection wrapRepositoryItems(Collection pRepositoryItems);

	/**
	 * Converts a single RepositoryItem into an iDeploy Project
	 */
	public Project wrapRepositoryItem(RepositoryItem pRepositoryItem);

	/**
	 * Find the projects deployed to the target.
	 */
	public Collection findDeployedToTarget(String p_target, int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;
	 
	/**
	 * Find the total count of projects deployed or been deployed
	 * to the target.
	 * @param p_target the target id
	 *    @ejb.finder signature="int findCountOfDeployedToTarget(java.lang.String p_target)"
	 */
	public int findCountOfDeployedToTarget(String p_target)
		throws EJBException, FinderException;

	/**
	 * Find the total count of projects in the approved or deployed 
	 * state to the target.
	 * @param p_target the target id.
	 *    @ejb.finder signature="int findCountOfActiveDeployedToTarget(java.lang.String p_target)"
	 */
	public int findCountOfActiveDeployedToTarget(String p_target)
		throws EJBException, FinderException;
	
	/**
	 * Find the total count of projects in the checked-in state deployed 
	 * to the target.
	 * @param p_target the target id.
	 *    @ejb.finder signature="int findCountOfCheckedinDeployedToTarget(java.lang.String p_target)"
	 */
	public int findCountOfCheckedinDeployedToTarget(String p_target)
		throws EJBException, FinderException;
	
	/**
	 * Find checked in projects deployed to a particular  target id.
	 * @param p_target the target id.
	 *    @ejb.finder signature="Collection findCheckedInDeployedToTarget(java.lang.String p_target, int p_startIndex, int p_stopIndex)"
	 */
	public Collection findCheckedInDeployedToTarget(String p_target, int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;


	/**
	 * Find the project that was last checked in and deployed to the target.
	 * 
	 * @param p_target the target id.
	 *    @ejb.finder signature="Project findLatestCheckedInDeployedToTarget(java.lang.String p_target)"
	 */
	public Project findLatestCheckedInDeployedToTarget(String p_target)
		throws FinderException, EJBException;

	/**
	 * Find a project whose deployment snapshot matches the snapshot
	 * passed for the specified target.
	 */
	public Project findByDeploymentSnapshot(String p_snapshot, String p_targetId)
		throws FinderException,    	EJBException;

	/**
	 * Find the active projects deployed to a particular target id.
	 * 
	 * @param p_target the target id.
	 */
	public Collection findActiveDeployedToTarget(String p_target, int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;

	/**
	 *     Returns the active projects.
	 */
	public Collection findActive(int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;

	/**
	 * Find the checked in orphaned projects for the specified target.
	 */
	public Collection findOrphanedForTarget(String p_target, int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;

	/**
	 * Find the projects that have been checked in but not yet
	 * deployed to the specified target.
	 */
	public Collection findCheckedInNotDeployedToTarget(String p_target, int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;
	
	/**
	 * Find checked in projects with the specified deployment
	 * status in the target set.
	 * 
	 *    @ejb.finder signature="Collection findByDeploymentStatus(java.lang.String p_targetId, java.lang.Integer p_deploymentStatus, int p_startIndex, int p_stopIndex)"
	 */
	public Collection findByDeploymentStatus(String p_targetId, Integer p_deploymentStatus, 
											 int p_startIndex, int p_stopIndex)
		throws FinderException, EJBException;


	/**
	 * Find the project that was last checked in.
	 * 
	 *    @ejb.finder signature="Project findLastestCheckedIn()"
	 */
	public Project findLastestCheckedIn()
		throws FinderException, EJBException;

	/**
	 * Finds a project for the given workspace id.
	 */
	public Project findProjectByWorkspaceId(String p_workspaceId)
		throws FinderException, VersionException, EJBException;

	/**
	 * This is used from the client to prepare a Process for importing
	 * Assets.
	 */
	public Project createProject(atg.epub.project.Process p_process, String p_displayName, String p_description)
		throws
		  ActionException,
		  WorkflowException, 
		  CreateException, 
		  InvalidStateException, 
		  VersionException, 
		  TransactionDemarcationException, 
		  EJBException;

	/**
	 * Create a new project for an importer and render it uninitialized
	 */
	public Project createProjectForImport(atg.epub.project.Process p_process, String p_displayName, 
										  String p_description, String p_importSource)
		throws
		  CreateException, 
		  RemoveException, 
		  FinderException, 
		  EJBException;

	/**
	 * Initialize project with a specified workflow
	 */
	public Project initializeProject(atg.epub.project.Process p_process, Project p_project, String p_importSource)
		throws
		  ActionException,
		  WorkflowException, 
		  CreateException, 
		  InvalidStateException, 
		  VersionException, 
		  TransactionDemarcationException, 
		  EJBException;
	
	/**
	 * Initialize project without an associated workflow
	 */
	public Project initializeProjectWithoutWorkflow(atg.epub.project.Process p_process, Project p_project)
		throws
		  CreateException, 
		  InvalidStateException, 
		  VersionException, 
		  TransactionDemarcationException, 
		  EJBException;

	/**
	 * Initialize project with the configured global project workflow
	 */
	public Project initializeProjectWithGlobalWorkflow(atg.epub.project.Process p_process, Project p_project, String p_importSource)
		throws
		  ActionException,
			  WorkflowException, 
			  CreateException, 
			  InvalidStateException, 
			  VersionException, 
			  TransactionDemarcationException, 
			  EJBException;

	/**
	 * Find the list of prerequisites to be deployed before this deployment
	 * is enabled for the specified target.
	 *
	 * @param p_targetId the id of the target.
	 * @param p_projects the projects that have already been ordered by
	 * the deployment creation time.
	 * @param p_topologyFlattened whether the specified topology is flattened, i.e.,
	 * the success transport has been traversed and the topologies of the surrogate
	 * targets have been replicated into the topology of this target, or not.
	 * @throws FinderException Error encountered while finding project entity(ies)
	 * @throws EJBException Error encountered while finding project entity(ies)
	 * @return the list of prerequisites to be deployed before this deployment is enabled
	 * for the specified target.
	 */
	public Project[] findDeploymentPrerequisites
		(
			String p_targetId,
			Project[] p_projects,
			boolean p_topologyFlattened)
		throws EJBException, FinderException;

}
