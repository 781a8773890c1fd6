/*
 * Serves topology objects that live only in memory, with no repository storage behind them.
 * Creation checks that the secured publishing repository and its topologyDef item descriptor can
 * be resolved, then returns a fresh _TopologyDef_BeanImpl. Every lookup reports nothing found,
 * listing and counting yield empty results, and removal does nothing.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _TopologyDefHome_BeanImpl 
extends _TopologyDefHome_Impl {

  private static final long serialVersionUID = 1L;
  
  _TopologyDefHome_BeanImpl()
      throws EJBException
  {
  }
  
  //***************************************************************************
  //  CREATE Methods
  //***************************************************************************

  public atg.epub.project.TopologyDef create()
    throws CreateException, EJBException
  {
    // check existence of all repositories and item descriptors required to create likely candidates
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    // Resolving both the repository and the item descriptor makes creation fail early when either
    // cannot be found; a DataModelException from either lookup surfaces as an EJBException.
    try
    {
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
      // remove any secured wrapper
      if (repository instanceof GenericSecuredRepository)
        repository =  ((GenericSecuredRepository)repository).getRepository();
      // The descriptor is looked up on the unwrapped repository, because any
      // GenericSecuredRepository wrapper was stripped just above.
      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "topologyDef");
    }
    catch (DataModelException dme)
    {
      throw new EJBException(dme);
    }
	 // The bean keeps its values in its own fields, so nothing is written to the repository.
	 atg.epub.project.TopologyDef beanObject = new _TopologyDef_BeanImpl();
    return beanObject;
  }

  public atg.epub.project.TopologyDef create(String pId)
    throws CreateException, EJBException
  {
    // The id argument is not applied, so the returned bean has the same state as one from
    // create(), with a null id.
    return create();
  }

  /**
   * Bean topologies are never stored, so each finder here throws ObjectNotFoundException whatever
   * the key.
   */
  public atg.epub.project.TopologyDef findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }
  
  /**
   * Returns an empty collection for any start index and count, which matches the zero returned by
   * the count below.
   */
  public Collection findAllTopologies(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    return RJSupport.getEmptyCollection();
  }
  
  public atg.epub.project.TopologyDef findById(String pId)
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }
  
  public int countOfAllTopologies()
    throws FinderException, EJBException
  {
    return 0;
  }
  
  public atg.epub.project.TopologyDef findPrimary()
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }
  
  public atg.epub.project.TopologyDef findSurrogate()
    throws FinderException, EJBException
  {
    throw new ObjectNotFoundException();
  }
  public void remove(Object primaryKey)
    throws RemoveException, EJBException
  {
    // bean instances are not persisted, so there is nothing to remove
  }
  
}
