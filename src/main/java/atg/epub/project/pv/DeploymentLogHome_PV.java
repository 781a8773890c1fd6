package atg.epub.project.pv;

import atg.epub.project.DeploymentLog;
import atg.epub.project.DeploymentLogHome;
import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for DeploymentLog. The paged finders take an offset and a limit as plain ints,
 * and this interface enforces no range on them; negative or zero values are left to the
 * implementation. findAllDeployments calls its pair pStart and pMax, while the others use pOffset
 * and pLimit. Deployment types are passed as Strings here, although DeploymentLog_PV exposes the
 * type as DeploymentLogEnumDeploymentType. Each count method returns an int total that can be
 * paired with the matching finder to size pages. For example, countByTarget returning 45 with a
 * limit of 20 gives pages at offsets 0, 20 and 40.
 */
public interface DeploymentLogHome_PV extends DeploymentLogHome {
    /**
     * Takes no id, so the new log's key is not supplied by the caller. Failures come back as the
     * checked CreateException.
     */
    public DeploymentLog create()
            throws CreateException, EJBException;

    /**
     * Creates a log under the caller's String id, the same key type used by findByPrimaryKey and
     * findById.
     */
    public DeploymentLog create(String pId)
            throws CreateException, EJBException;

    /**
     * Single-object lookup by String key; a missing record is reported through FinderException.
     * findById below takes the same String parameter type.
     */
    public DeploymentLog findByPrimaryKey(String id)
            throws FinderException, EJBException;
    
    /**
     * finds all DeploymentLog items within the given range
     */
    public Collection findAllDeployments(int pStart, int pMax)
          throws FinderException, EJBException;
    
    /**
     * finds all deployment log items associated with a deployment
     */
    public Collection findByDeploymentId(String pDeploymentId)
          throws FinderException, EJBException;
    
    /**
     * Returns all DeploymentLog instances for the given Deploymenty type. The results
     * are in descending log time order.
     **/
    public Collection findByDeploymentType(String pDeploymentType, int pOffset,
          int pLimit)
          throws FinderException, EJBException;
    
    /**
     * For given id jn parameter returns its Deployment Log instance.
     **/
    public DeploymentLog findById(String pId)
          throws FinderException, EJBException;
    
    /**
     * Returns all DeploymentLog instances for the given taqrget. The results
     * are in descending log time order.
     **/
    public Collection findByTarget(String pTarget, int pOffset, int pLimit)
          throws FinderException, EJBException;
    
    /**
     * Returns total nomber of log items for given target
     **/
    public int countByTarget(String pTarget)
          throws FinderException, EJBException;
    
    /**
     * Returns all DeploymentLog instances for the given target and
     * Deploymenty type. The results are in descending log time order.
     **/
    public Collection findByTargetAndDeploymentType(
         String pTarget, String pDeploymentType, int pOffset, int pLimit)
         throws FinderException, EJBException;
    
    /**
     * Returns all DeploymentLog instances for the given target. The
     * additional pSinceDate parameter eliminates all results that
     * occurred prior to the given date (based on the LogTime property).
     *
     * The results are in descending log time order.
     **/
    public Collection findByTargetSinceDate(String pTargetId, Date pSinceDate,
        int pOffset, int pLimit)
        throws FinderException, EJBException;
    
    /**
     * Returns total number of DeploymentLog instances for the given target
     * and posted since pDate.
     **/
    public int countByTargetSinceDate(String pTarget, Date pDate)
        throws FinderException, EJBException;

    /**
     * Returns total number of DeploymentLog instances.
     **/
    public int countOfAllDeployments()
        throws FinderException, EJBException;

    
    /**
     * Converts a collection of RepositoryItems into a collection of
     * DeploymentLog EJBs
     * @param pCollection a collection of RepositoryItems
     * @return collection containing wrappers arround RepositoryItems
     *  in pCollection
     **/
    public Collection wrapRepositoryItems(Collection pCollection);
    
    /**
     * Converts a RepositoryItem into a DeploymentLog EJB
     * @param pRepItem the RepositoryItem
     * @return An view wrapper arround pRepItem
     **/
    public DeploymentLog wrapRepositoryItem(RepositoryItem pRepItem);
}
