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

/**
 * Class that has the bean implementation of the ReadOnlyProjectHome interface.
 */
public class _ReadOnlyProjectHome_BeanImpl extends _ReadOnlyProjectHome_Impl {
  /**
   * Fixed so serialized homes stay readable while the class shape stays compatible.
   */
  private static final long serialVersionUID = 1L;
  /**
   * Create an instance of the home bean.
   * @throws EJBException if there is a problem
   */
  _ReadOnlyProjectHome_BeanImpl()
    throws
      EJBException
  {
    // No custom behavior.
  }

  /**
   * Create method.
   * @throws CreateException if there is a problem.
   * @throws EJBException if there is a problem.
   */
  public ReadOnlyProject create()
    throws
      CreateException,
      EJBException
  {
  
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    
    try
    {
        repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        // use the repository underneath a secured one
        if (repository instanceof GenericSecuredRepository)
        {
          // A secured repository is unwrapped, so the descriptor lookup runs against the
          // repository it wraps.
          repository = ((GenericSecuredRepository)repository).getRepository();
        }
        itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "readOnlyProject");
    }
    catch ( DataModelException e )
    {
      // A lookup failure ends the call here as an EJBException, and no bean is created.
      throw new EJBException( e );
    }
    
    
    // Each call returns a new, unsaved bean; nothing is stored in a repository.
    ReadOnlyProject beanObject = new _ReadOnlyProject_BeanImpl();
    
    
    return beanObject;
    
  }

  /**
   * Create method, with primary key getId.
   * @throws CreateException if there is a problem.
   * @throws EJBException if there is a problem.
   */
  public ReadOnlyProject create( String pId )
    throws
      CreateException,
      EJBException
  {
  

    // pId is ignored; the result is the same as create() and no id is set.
    return create();
  
  }
  
  /**
   * Finder by primary key; the bean implementation never finds an item.
   * @throws FinderException always, as an ObjectNotFoundException.
   * @throws EJBException if there is a problem.
   */
  public ReadOnlyProject findByPrimaryKey( String primaryKey )
    throws
      FinderException,
      EJBException
  {
  
    // The bean home holds no items, so every key, including null, throws.
    throw new ObjectNotFoundException();
  }


   
  /**
   * Finder for non-approved projects; the bean implementation returns an empty collection.
   */
  public Collection findNonApprovedProjects()
    throws
      FinderException,
      EJBException
  {
  
  	// Empty, to match findByPrimaryKey finding nothing.
  	return RJSupport.getEmptyCollection();
    
  }
  
   
  /**
   * Count of non-approved projects; the bean implementation returns 0.
   */
  public int countOfNonApprovedProjects()
    throws
      FinderException,
      EJBException
  {
  
  	// Kept at 0 to agree with the empty findNonApprovedProjects result.
  	return 0;
  }
  
    
  /**
   * Does nothing for the bean implementation.
   */
  public void remove( Object primaryKey )
    throws
      RemoveException,
      EJBException
  {
  }


}
