package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.service.lockmanager.LockManagerException;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.process.action.VersionConflictException;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;

/**
 * Home interface for atg.epub.project.Process. The simple name Process is not imported here, and
 * java.lang.Process is always in scope, so every use is fully qualified.
 * findProcessByPreviousProjectId and findProcessByProjectId are documented to return null when no
 * process exists. Callers must null-check their results instead of relying only on
 * FinderException. Statuses are passed as Strings, although Process_PV.getStatus returns a
 * ProcessEnumStatus. pSortDirection is also a free-form String. createProcessForImport is
 * overloaded; the three-argument form adds pResetPassword. deployProcessForImport declares a long
 * list of checked exceptions, from JMS, version, lock and transaction failures, that every caller
 * must handle or rethrow.
 */
public interface ProcessHome extends EJBLocalHome {
    /**
     * Takes no id, so the new process's key is not supplied by the caller. createProcess below is
     * the separate path that also builds and starts a workflow.
     */
    public atg.epub.project.Process create()
            throws CreateException, EJBException;

    /**
     * Creates a process under the caller's String id. This only creates the record;
     * initializeProcess and initializeProcessWithGlobalWorkflow take the process afterward
     * together with a design agent id.
     */
    public atg.epub.project.Process create(String pId)
            throws CreateException, EJBException;

    /**
     * Single-object lookup by String key; a missing record is reported through FinderException.
     * findById below takes the same String key.
     */
    public atg.epub.project.Process findByPrimaryKey(String id)
            throws FinderException, EJBException;
    
    /**
     * finds all deployment processes
     */
    public Collection findAllProcesses(int pStart, int pMax)
          throws FinderException, EJBException;
    
    /**
     * searches for a process, by its process definition display name
     */
    public Collection findByDisplayName(String pDisplayName)
          throws FinderException, EJBException;
    
    /**
     * finds the deployment process with the given ID.
     */
    public atg.epub.project.Process findById(String pId)
          throws FinderException, EJBException;
    
    /**
     * Returns the total number of completed Process instances.
     **/
    public int countOfAllCompletedProcesses()
        throws FinderException, EJBException;

    /**
     * Returns the total number of Process instances.
     **/
    public int countOfAllProcesses()
        throws FinderException, EJBException;

    /**
     * Returns the total number of Process instances with the given status.
     **/
    public int countOfProcessesByStatus(String pStatus)
        throws FinderException, EJBException;

    /**
     * Returns the process from which the given project has been promoted.
     * It may be that a process has never been created from this project, in
     * which case null is returned.
     **/
    public atg.epub.project.Process findProcessByPreviousProjectId(String pProjectId)
          throws FinderException, EJBException;

    /**
     * Returns the process which is currently using the project corresponding
     * to the given ID. It may be that a process has never been created from
     * this project, in which case null is returned.
     **/
    public atg.epub.project.Process findProcessByProjectId(String pProjectId)
          throws FinderException, EJBException;

    /**
     * Finds all Process instances with the given status
     **/
    public Collection findProcessesByStatus(String pStatus,
        int pOffset, int pLimit)
        throws FinderException, EJBException;

    /**
     * Allows for searching with wildcard on activity
     */
    public Collection findProcessesByStatusAndActivity(String pStatus, String pActivity)
          throws FinderException, EJBException;
    
    /**
     * Allows for searching with wildcard on activity with specific range
     */
    public Collection findProcessesByStatusAndActivityForRangge(String pStatus, String pActivity,int pOffset, int pLimit)
          throws FinderException, EJBException;
    
    /**
     * Finds all Process instances with the given status, in the given
     * sort direction
     **/
    public Collection findProcessesByStatusSort(String pStatus,
        int pOffset, int pLimit, String pSortDirection)
        throws FinderException, EJBException;
    
    /**
     * Converts a collection of RepositoryItems into a collection of
     * Process EJBs
     * @param pCollection a collection of RepositoryItems
     * @return collection containing wrappers arround RepositoryItems
     *  in pCollection
     **/
    public Collection wrapRepositoryItems(Collection pCollection);
    
    /**
     * Converts a RepositoryItem into a Process EJB
     * @param pRepItem the RepositoryItem
     * @return An view wrapper arround pRepItem
     **/
    public atg.epub.project.Process wrapRepositoryItem(RepositoryItem pRepItem);
    
    /**
     * Creates a process definiton and initializes the process from
     * the definition. Currently, the workflows for the given design frontend
     * are used.
     *
     * @throws ActionException if a new workflow cannot be executed
     * @throws WorkflowException if creating and executing new workflow
     *         failed for reasons other than those described above
     *
     * @return a process instance including a started workflow
     **/
    public atg.epub.project.Process createProcess(String pProcessId,
        String pDesignFrontendId) throws ActionException, WorkflowException,
        CreateException, TransactionDemarcationException, EJBException;
    
    /**
     * used to create process for imported project
     */
    public atg.epub.project.Process createProcessForImport(
        String pProcessDefId, String pImportedProjectId)
        throws ActionException, WorkflowException, CreateException,
          TransactionDemarcationException, EJBException;
    
    /**
     * creates process for imported deployments.
     * @param pImportedProjectId - id of the imported project
     */
    public atg.epub.project.Process createProcessForImport(
        String pProcessDefinitionId, String pImportedProjectId,
        boolean pResetPassword)
          throws ActionException, WorkflowException, CreateException,
          TransactionDemarcationException, EJBException;
    
    /**
     * deploys the imported project
     * @param pProjectId - project id to deploy
     * @param pDeployedCatalogs - catalogs that are deployed
     */
    public void deployProcessForImport(
        String pTargetId, String pProjectId, String pAgentId,
        String[] pDeployedCatalogs)
          throws FinderException, JMSException, WorkflowException,
          VersionException, VersionConflictException, AssetLockException,
          LockManagerException, PublishingException,
          TransactionDemarcationException, EJBException;
    
    /**
     * Sets up a process definition to which visitors can subscribe in
     * order to be informed about interesting process actions. It is
     * necessary to initialize the process with a design agent that is
     * used as target agent after the process is finished successfully.
     **/
    public atg.epub.project.Process initializeProcess(
        atg.epub.project.Process pProcess, String pDesignAgentId)
          throws ActionException, WorkflowException, CreateException,
          TransactionDemarcationException, EJBException;
    
    
    /**
     * Sets up a process definition to which visitors can subscribe in
     * order to be informed about interesting process actions. It is
     * necessary to initialize the process with a design agent that is
     * used as target agent after the process is finished successfully.
     **/
    public atg.epub.project.Process initializeProcessWithGlobalWorkflow(
        atg.epub.project.Process pProcess, String pDesignAgentId)
          throws ActionException, WorkflowException, CreateException,
          TransactionDemarcationException, EJBException;
    
}
