package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for PendingDeployment. Several query methods are overloaded on String and
 * String[] for the deployment types. A call that passes a literal null for that argument is
 * ambiguous and will not compile without a cast to one of the two types. findCurrentDeployment,
 * findFirstDeploymentInQueue and findLastDeploymentInQueue each return a single instance for one
 * target id. findScheduledDeploymentsAfterTime filters by a java.sql.Timestamp and pages with
 * offset and limit. The count methods return int totals meant to pair with the finders of the same
 * name and argument type.
 */
public interface PendingDeploymentHome extends EJBLocalHome {
    /**
     * Takes no id, so the new entry's key is not supplied by the caller. Failures arrive as the
     * checked CreateException.
     */
    public PendingDeployment create()
            throws CreateException, EJBException;

    /**
     * Creates an entry under the caller's String id, the same key type used by findByPrimaryKey
     * and findById.
     */
    public PendingDeployment create(String pId)
            throws CreateException, EJBException;

    /**
     * Single-object lookup by String key; a missing record is reported through FinderException.
     * findById below accepts the same String key.
     */
    public PendingDeployment findByPrimaryKey(String id)
            throws FinderException, EJBException;
    
    /**
     * finds the deployment with the given ID.
     */
    public PendingDeployment findById(String pId)
          throws FinderException, EJBException;
    
    /**
     * Returns the PendingDeployment instance that represents the current
     * deployment for the given DeploymentTarget. The current deployment
     * is the PendingDeployment that is currently Queued.
     **/
    public PendingDeployment findCurrentDeployment(String pTargetId)
          throws FinderException, EJBException;
    
    /**
     * Returns the PendingDeployment instance which is first in queue,
     * i.e. with status of Pending and earliest creation time.
     **/
    public PendingDeployment findFirstDeploymentInQueue(String pDeploymentTargetID)
          throws FinderException, EJBException;
    
    /**
     * Returns the PendingDeployment instance which is last in queue,
     * i.e. with status of Pending and latest creation time.
     **/
    public PendingDeployment findLastDeploymentInQueue(String pDeploymentTargetID)
          throws FinderException, EJBException;
    
    /**
     * Finds the pending deployments for the given target scheduled after
     * the given deploy time.
     */
    public Collection findScheduledDeploymentsAfterTime(
               String pDeploymentTargetID,
               Timestamp pLastTime, int pOffset, int pLimit)
          throws FinderException, EJBException;
    
    /**
     * Converts a collection of RepositoryItems into a collection of
     * PendingDeployemnt EJBs
     * @param pCollection a collection of RepositoryItems
     * @return collection containing wrappers arround RepositoryItems
     *  in pCollection
     **/
    public Collection wrapRepositoryItems(Collection pCollection);
    
    /**
     * Converts a RepositoryItem into a Pending Deployment EJB
     * @param pRepItem the RepositoryItem
     * @return An view wrapper arround pRepItem
     **/
    public PendingDeployment wrapRepositoryItem(RepositoryItem pRepItem);
    
    /**
     * Returns all PendingDeployments sorted in ascending order by the creation time.
     **/
    public Collection findAllPendingDeployments(String[] pDeploymentTypes,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns all PendingDeployments sorted in ascending order by the creation time.
     **/
    public Collection findAllPendingDeployments(String pDeploymentType,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted in ascending order by
     * the creation time with specified Types.
     **/
    public int countOfAllPendingDeployments(String[] pDeploymentTypes)
    throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted in ascending order by
     * the creation time with specified Type.
     **/
    public int countOfAllPendingDeployments(String pDeploymentType)
    throws FinderException, EJBException;
    
    /**
     * Returns all PendingDeployments sorted in ascending order by the creation time
     * for the first target where status is Queued.
     **/
    public Collection findQueuedDeployments(String[] pDeploymentTypes,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns all PendingDeployments sorted in ascending order by the creation time
     * for the first target where status is Queued.
     **/
    public Collection findQueuedDeployments(String pDeploymentType,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted in ascending order by
     * the creation time with specified Types where status is Queued.
     **/
    public int countOfQueuedDeployments(String[] pDeploymentTypes)
    throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted in ascending order by
     * the creation time with specified Type where status is Queued.
     **/
    public int countOfQueuedDeployments(String pDeploymentType)
    throws FinderException, EJBException;
    
    /**
     * Returns all PendingDeployments sorted for all targets where status is Pending.
     **/
    public Collection findScheduledDeployments(String[] pDeploymentTypes,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns all PendingDeployments sorted for all targets where status is Pending.
     **/
    public Collection findScheduledDeployments(String pDeploymentType,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted for all targets
     * with the specified types where status is Pending.
     **/
     public int countOfScheduledDeployments(String[] pDeploymentTypes)
    throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted for all targets
     * with the specified types where status is Pending.
     **/
    public int countOfScheduledDeployments(String pDeploymentType)
    throws FinderException, EJBException;
    
    
    /**
     * Returns all PendingDeployments sorted in ascending order by the creation time
     * for the first target where status is Queued for the specified projects.
     **/
    public Collection findAllPendingDeploymentsForProjects(String[] pProjectIds,
        int pOffset, int pLimit)
      throws FinderException, EJBException;
    
    /**
     * Returns total number of PendingDeployments sorted in ascending order by
     * the creation time with specified Types where status is Queued for the specified projects.
     **/
    public int countOfAllPendingDeploymentsForProjects(String[] pProjectIds)
    throws FinderException, EJBException;
}
