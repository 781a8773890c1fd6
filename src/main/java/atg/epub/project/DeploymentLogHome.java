/*
 * Local EJB home interface for deployment log records. It creates them, finds them by key, id,
 * deployment id, type, target or target plus date, and counts them, and it wraps repository items
 * as DeploymentLog objects. The collection finders take a start index and a maximum result count
 * so results can be fetched page by page, and the count methods give the totals that such paging
 * needs. EPubHomes registers a repository-backed and a bean-backed implementation of it.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface DeploymentLogHome extends EJBLocalHome {
   public DeploymentLog create()
      throws CreateException, EJBException;

   public DeploymentLog create(String pId)
      throws CreateException, EJBException;

   public DeploymentLog findByPrimaryKey(String pPrimaryKey)
      throws FinderException, EJBException;

   /**
    * Paged listing of every deployment log; countOfAllDeployments gives the matching total.
    */
   public Collection findAllDeployments(int pStartIndex, int pMaxResults)
      throws FinderException, EJBException;

   public Collection findByDeploymentId(String pDeploymentId)
      throws FinderException, EJBException;

   public Collection findByDeploymentType(String pDeploymentType, int pStartIndex, int pMaxResults)
      throws FinderException, EJBException;

   public DeploymentLog findById(String pId)
      throws FinderException, EJBException;

   public Collection findByTarget(String pTarget, int pStartIndex, int pMaxResults)
      throws FinderException, EJBException;

   public int countByTarget(String pTarget)
      throws FinderException, EJBException;

   public Collection findByTargetAndDeploymentType(String pTarget, String pDeploymentType, int pStartIndex, int pMaxResults)
      throws FinderException, EJBException;

   /**
    * The date narrows the target's logs, and countByTargetSinceDate counts the same set so that a
    * caller can page through it.
    */
   public Collection findByTargetSinceDate(String pTarget, Date pDate, int pStartIndex, int pMaxResults)
      throws FinderException, EJBException;

   public int countByTargetSinceDate(String pTarget, Date pDate)
      throws FinderException, EJBException;

   public int countOfAllDeployments()
      throws FinderException, EJBException;

   /**
    * Wraps repository items that were already fetched, so callers get DeploymentLog objects
    * without running another finder.
    */
   public Collection wrapRepositoryItems(Collection pItems);

   public DeploymentLog wrapRepositoryItem(RepositoryItem pItem);

}
