package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.util.Collection;
import java.util.Date;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Bean home without stored logs: finders return nothing and counts are zero.
 */
public class _DeploymentLogHome_BeanImpl extends _DeploymentLogHome_Impl
{

  private static final long serialVersionUID = 1L;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  _DeploymentLogHome_BeanImpl()
    throws javax.ejb.EJBException
  {
  super();
  }
  //-------------------------------------
  // Bean Methods  
  //-------------------------------------
  //---------------------------------------
  /**
   * Create a new DeploymentLog.
   * @exception CreateException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog create () throws CreateException, EJBException
  {
    /* The repository lookup only makes a missing repository or item    */
    /* descriptor surface as an EJBException; its results are not used. */

    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try
    {
      // The lookups run on every create, so a missing repository makes each call fail, not only
      // the first.
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // A secured wrapper is unwrapped so that the item descriptor is looked up on the underlying
      // repository.
      if (repository instanceof GenericSecuredRepository)
        repository = ((GenericSecuredRepository)repository).getRepository();
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "deploymentLog");
    }
    catch (DataModelException dme)
    {
      // A missing repository or descriptor is reported as an unchecked EJBException, not as a
      // CreateException.
      throw new EJBException(dme);
    }

    // Returns a new, unconnected bean on every call. Nothing is stored, so the bean cannot later
    // be found through this home.
    DeploymentLog beanObject = new _DeploymentLog_BeanImpl();
    return beanObject;
  }
  //---------------------------------------
  /**
   * Create a DeploymentLog; the given ID is ignored.
   * @param pId The ID of the DeploymentLog to create
   * @return the deployment log
   * @exception CreateException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog create (String pId) throws CreateException, EJBException
  {
    // The ID is dropped, so two calls with the same ID give two distinct beans.
    return create();
  }

  //---------------------------------------
  /**
   * Find a DeploymentLog with the given primary key; always fails here.
   * @param primaryKey The primary key of the repository item
   * @exception FinderException  Always thrown as ObjectNotFoundException
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog findByPrimaryKey (String primaryKey) throws FinderException, EJBException
  {
    // ObjectNotFoundException is a FinderException, so callers that catch FinderException see it.
    // It is thrown for every key, null included.
    throw new ObjectNotFoundException();
  }

  //-------------------------------------
  /** Find all deployments; always empty here.
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findAllDeployments (int pStartIndex, int pCount) throws FinderException, EJBException
  {
    // The arguments are ignored, so any paging values, negative ones included, give the same empty
    // result.
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /** Find all DeploymentLog items with a given deployment ID; always empty here.
   * @param pId The deploymentId of the DeploymentLog to find
   * @return Collection of DeploymentLog objects with a given deployment ID.
   * @exception FinderException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public java.util.Collection findByDeploymentId (String pId) throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /** Find deployments by deployment type; always empty here.
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByDeploymentType (String pDeploymentType, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /** Find a DeploymentLog item with a given id; always fails here.
   * @param pId The id of the DeploymentLog to find
   * @exception FinderException  Always thrown as ObjectNotFoundException
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog findById (String pId) throws FinderException, EJBException
  {
    // As in findByPrimaryKey, every id, null included, ends in ObjectNotFoundException, never in a
    // null result.
    throw new ObjectNotFoundException();
  }

  //-------------------------------------
  /** Find target deployments; always empty here.
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByTarget (String pTarget, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /** Count number of deployment to a given target.
   * @return number of deployments
   */
  public int countByTarget (String pTarget) throws FinderException, EJBException
  {return 0;}

  //-------------------------------------
  /** Find target deployments by deployment type; always empty here.
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByTargetAndDeploymentType (String pTarget, String pDeploymentType, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /** Find target deployments since the given date; always empty here.
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByTargetSinceDate (String pTarget, java.util.Date pEndDate, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    // The date is not examined, so a null date gives the same empty result as any other.
    return RJSupport.getEmptyCollection();
  }

  //-------------------------------------
  /** Count number of deployment with the given target since a given date.
   * @return number of deployments
   */
  public int countByTargetSinceDate (String pTarget, java.util.Date pEndDate) throws FinderException, EJBException
  {return 0;}

  //-------------------------------------
  /** Count all deployments.
   * @return number of deployments
   */
  public int countOfAllDeployments () throws FinderException, EJBException
  {return 0;}

  //---------------------------------------
  /**
   * Removes the item with the given primary key; nothing to do here.
   * @param primaryKey The primary key of the repository item
   * @exception RemoveException  An exception that occurs while trying to remove an entity bean
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public void remove (Object primaryKey) throws RemoveException, EJBException
  {
    // no cached instance to remove
  }

}
