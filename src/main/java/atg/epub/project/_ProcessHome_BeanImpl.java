/*
 * Provides a Process home that returns new `_Process_BeanImpl` beans. Before building one,
 * `create` looks up the secured publishing repository and its `"process"` descriptor, and a lookup
 * failure aborts creation. No method here reads stored processes. Every single-result finder
 * throws ObjectNotFoundException. Every collection finder returns
 * `RJSupport.getEmptyCollection()`. Every count returns 0.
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
import javax.ejb.RemoveException;

public class _ProcessHome_BeanImpl
   extends _ProcessHome_Impl
{
  private static final long serialVersionUID = 1L;

  /**
   * Package-private, so only code in `atg.epub.project` can construct this home.
   */
  _ProcessHome_BeanImpl()
    throws EJBException
  {
    super();
  }

  // create service method

  public Process create()
    throws CreateException, EJBException
  {
    Repository _repository = null;
    RepositoryItemDescriptor _itemDesc = null;

    try
    {

      // A DataModelException from either lookup is rethrown as an EJBException, so `create` fails
      // whenever the repository or the `"process"` descriptor cannot be found.
      _repository = RJSupport.findRepository(
         "/atg/epub/SecuredPublishingRepository");
      // A secured repository is unwrapped to its underlying repository before the descriptor
      // lookup uses it.
      if (_repository instanceof GenericSecuredRepository)
      {
        _repository = ((GenericSecuredRepository)_repository).getRepository();
      }
      _itemDesc = RJSupport.findItemDescriptor(
         "/atg/epub/SecuredPublishingRepository", _repository, "process");
    }
    catch (DataModelException _exc)
    {
      throw new EJBException(_exc);
    }

    Process _bean = null;
    // The bean is constructed directly and not bound to any repository item.
    _bean = new _Process_BeanImpl();
    return _bean;
  }

  public Process create(String pId)
    throws CreateException, EJBException
   {
	// Delegates to the no-argument `create`, so it shares that lookup and its failure behavior.
	return this.create();
     }
  
  /**
   * Throws ObjectNotFoundException for every key, so callers must expect not-found from this home.
   */
  public Process findByPrimaryKey(String _primaryKey)
    throws FinderException, EJBException
  {
    throw new javax.ejb.ObjectNotFoundException();
  }

  /**
   * Returns the same empty result for any start offset and page size; the other collection finders
   * below behave the same way for all of their arguments.
   */
  public Collection findAllProcesses(int pStart, int pMaxValues)
    throws FinderException, EJBException
  {
    Collection _result = RJSupport.getEmptyCollection();
    return _result;
  }

  public Collection findByDisplayName(String pDisplayName)
    throws FinderException, EJBException
  {
    Collection _result = RJSupport.getEmptyCollection();
    return _result;
  }

  public Process findById(String pId)
    throws FinderException, EJBException
  {
    throw new javax.ejb.ObjectNotFoundException();
  }
  // finder service method

  public int countOfAllCompletedProcesses()
    throws FinderException, EJBException
  {
    int _result = 0;
    return _result;
  }

    public int countOfAllProcesses() throws FinderException, EJBException
    {
        return 0;
    }

  public int countOfProcessesByStatus(String pStatus)
    throws FinderException, EJBException
  {
    int _result = 0;
    return _result;
  }

  // finder service method

    public Process findProcessByPreviousProjectId(String pPreviousId) throws FinderException, EJBException
    {
        throw new javax.ejb.ObjectNotFoundException();
    }
    
  public Process findProcessByProjectId(String pProjectId)
    throws FinderException, EJBException
  {
    throw new javax.ejb.ObjectNotFoundException();
  }
  // finder service method

  public Collection findProcessesByStatus(String pStatus, int pStart, int pMaxValues)
    throws FinderException, EJBException
  {
    Collection _result = RJSupport.getEmptyCollection();
    return _result;
  }
    
  public Collection findProcessesByStatusAndActivity(String pStatus, String pActivityName)
    throws FinderException, EJBException
    {
      Collection _result = RJSupport.getEmptyCollection();
      return _result;
    }
  
  public Collection findProcessesByStatusAndActivityForRangge(String pStatus, String pActivityName, int pOffset, int pSize)
    throws FinderException, EJBException
    {
      Collection _result = RJSupport.getEmptyCollection();
      return _result;
    }
  
    public Collection findProcessesByStatusSort(String pStatus, int pOffset, int pSize, String pPropertyName)
    throws FinderException, EJBException
    {
        Collection _result = RJSupport.getEmptyCollection();
        return _result;
    }
  public void remove(Object _primaryKey)
    throws RemoveException, EJBException
  {
        
  }
}
