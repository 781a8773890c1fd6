package atg.epub.project;

import atg.epub.project.pv.PendingDeploymentHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Every finder and count method forwards to one static PendingDeploymentHomeMethods instance
 * shared by all homes of this type, passing this home as the last argument so the shared code
 * knows which home the call came from.
 */
abstract class _PendingDeploymentHome_Impl implements PendingDeploymentHome_PV, Serializable
{

/**
 * Returns null at this level; the repository subclass overrides it to wrap each item.
 */
public Collection wrapRepositoryItems(Collection pRepositoryItems) {
     return null;
}

/**
 * Returns null at this level; the repository subclass overrides it to wrap the item through its
 * factory.
 */
public PendingDeployment wrapRepositoryItem(RepositoryItem pRepositoryItem) {
     return null;
}

/**
 * <p>The singleton instance methods implementation class.</p>
 */

static PendingDeploymentHomeMethods _spendingDeploymentMethodsImpl = new PendingDeploymentHomeMethods();

/**
 * <p>
 * Implementation of findAllPendingDeployments.
 * @param pTargetIDs
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findAllPendingDeployments (String[] pTargetIDs, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    // The array and single-ID overloads differ only in how targets are given. Start index and
    // count are forwarded unchanged, so paging and empty-result rules come from the shared methods
    // class.
    return _spendingDeploymentMethodsImpl.findAllPendingDeployments(pTargetIDs, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of findAllPendingDeployments.
 * @param pTargetID
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findAllPendingDeployments (String pTargetID, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    // Single-target form of the finder above, with the same paging arguments.
    return _spendingDeploymentMethodsImpl.findAllPendingDeployments(pTargetID, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of countOfAllPendingDeployments.
 * @param pTargetIDs
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfAllPendingDeployments (String[] pTargetIDs) 
        throws FinderException, EJBException
{
    // Count counterpart of findAllPendingDeployments. Callers paging through results would pair it
    // with the finder that takes the same target IDs.
    return _spendingDeploymentMethodsImpl.countOfAllPendingDeployments(pTargetIDs, this); 
}
/**
 * <p>
 * Implementation of countOfAllPendingDeployments.
 * @param pTargetID
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfAllPendingDeployments (String pTargetID) 
        throws FinderException, EJBException
{
    // Single-target form of the count above.
    return _spendingDeploymentMethodsImpl.countOfAllPendingDeployments(pTargetID, this); 
}
/**
 * <p>
 * Implementation of findQueuedDeployments.
 * @param pTargetIDs
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findQueuedDeployments (String[] pTargetIDs, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    // Same delegation pattern as findAllPendingDeployments, with start index and count passed
    // through unchanged.
    return _spendingDeploymentMethodsImpl.findQueuedDeployments(pTargetIDs, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of findQueuedDeployments.
 * @param pTargetID
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findQueuedDeployments (String pTargetID, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    return _spendingDeploymentMethodsImpl.findQueuedDeployments(pTargetID, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of countOfQueuedDeployments.
 * @param pTargetIDs
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfQueuedDeployments (String[] pTargetIDs) 
        throws FinderException, EJBException
{
    // Count counterpart of findQueuedDeployments, for the same set of target IDs.
    return _spendingDeploymentMethodsImpl.countOfQueuedDeployments(pTargetIDs, this); 
}
/**
 * <p>
 * Implementation of countOfQueuedDeployments.
 * @param pTargetID
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfQueuedDeployments (String pTargetID) 
        throws FinderException, EJBException
{
    return _spendingDeploymentMethodsImpl.countOfQueuedDeployments(pTargetID, this); 
}
/**
 * <p>
 * Implementation of findScheduledDeployments.
 * @param pTargetIDs
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findScheduledDeployments (String[] pTargetIDs, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    // Same delegation pattern for scheduled deployments, with paging arguments unchanged.
    return _spendingDeploymentMethodsImpl.findScheduledDeployments(pTargetIDs, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of findScheduledDeployments.
 * @param pTargetID
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findScheduledDeployments (String pTargetID, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    return _spendingDeploymentMethodsImpl.findScheduledDeployments(pTargetID, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of countOfScheduledDeployments.
 * @param pTargetIDs
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfScheduledDeployments (String[] pTargetIDs) 
        throws FinderException, EJBException
{
    // Count counterpart of findScheduledDeployments, for the same set of target IDs.
    return _spendingDeploymentMethodsImpl.countOfScheduledDeployments(pTargetIDs, this); 
}
/**
 * <p>
 * Implementation of countOfScheduledDeployments.
 * @param pTargetID
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfScheduledDeployments (String pTargetID) 
        throws FinderException, EJBException
{
    return _spendingDeploymentMethodsImpl.countOfScheduledDeployments(pTargetID, this); 
}
/**
 * <p>
 * Implementation of findAllPendingDeploymentsForProjects.
 * @param pProjectIDs
 * @param pStartIndex
 * @param pCount
 * @exception FinderException
 * @return Collection
 * @exception EJBException
 */
 
public Collection findAllPendingDeploymentsForProjects (String[] pProjectIDs, int pStartIndex, int pCount) 
        throws FinderException, EJBException
{
    // Selects by project IDs rather than target IDs, with the same start index and count semantics
    // as the other finders.
    return _spendingDeploymentMethodsImpl.findAllPendingDeploymentsForProjects(pProjectIDs, pStartIndex, 
				     pCount, this); 
}
/**
 * <p>
 * Implementation of countOfAllPendingDeploymentsForProjects.
 * @param pProjectIDs
 * @exception FinderException
 * @return int
 * @exception EJBException
 */
 
public int countOfAllPendingDeploymentsForProjects (String[] pProjectIDs) 
        throws FinderException, EJBException
{
    // Count counterpart of findAllPendingDeploymentsForProjects.
    return _spendingDeploymentMethodsImpl.countOfAllPendingDeploymentsForProjects(pProjectIDs, this); 
}
}
