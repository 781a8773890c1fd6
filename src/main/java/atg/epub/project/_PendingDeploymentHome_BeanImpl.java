/*
 * Serves pending deployments as plain in-memory beans rather than loaded items. create resolves
 * the secured publishing repository and its "pendingDeployment" descriptor, turning a
 * DataModelException into an EJBException. It then returns a new _PendingDeployment_BeanImpl.
 * Every single-result finder throws ObjectNotFoundException without a lookup, the scheduled query
 * returns an empty collection, and remove has no effect.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _PendingDeploymentHome_BeanImpl extends _PendingDeploymentHome_Impl
{
  private static final long serialVersionUID = 1L;

  _PendingDeploymentHome_BeanImpl() throws EJBException
  {
  }

  public PendingDeployment create() throws CreateException, EJBException
  {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try
    {
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // When the found repository is the secured wrapper, the descriptor lookup uses the
      // repository inside it.
      if (repository instanceof GenericSecuredRepository)
        {
          repository = ((GenericSecuredRepository)repository).getRepository();
        }
            
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository",
                                              repository,
                                              "pendingDeployment");
    }
    catch (DataModelException e)
    {
      throw new EJBException(e);
    }

    PendingDeployment beanObject = new _PendingDeployment_BeanImpl();
    return beanObject;
  }

  public PendingDeployment create(String pId) throws CreateException, EJBException
  {
    // Throws the same exception create() does.
    return create();
  }

  /**
   * The key is never examined, so any value, including null, ends in ObjectNotFoundException.
   */
  public PendingDeployment findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  
  public PendingDeployment findById(String pId)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  
  public PendingDeployment findCurrentDeployment(String pTargetID)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  
  public PendingDeployment findFirstDeploymentInQueue(String pTargetID)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  
  public PendingDeployment findLastDeploymentInQueue(String pTargetID)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }

  
  /**
   * Target, time and paging arguments are not read, so callers always receive RJSupport's empty
   * collection.
   */
  public Collection findScheduledDeploymentsAfterTime(String pTargetID, Timestamp pTime, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  

  /**
   * Any primary key is accepted and nothing is removed or thrown.
   */
  public void remove(Object primaryKey) throws RemoveException, EJBException
  {
  }
}
