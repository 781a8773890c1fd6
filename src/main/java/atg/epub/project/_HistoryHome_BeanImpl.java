/*
 * Creates in-memory History beans that no stored item backs. Creation first finds the secured
 * publishing repository and its history descriptor, unwrapping a GenericSecuredRepository, and
 * then returns a fresh _History_BeanImpl; finding by key and removing touch no store.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _HistoryHome_BeanImpl extends _HistoryHome_Impl
{

	// define serial version uid
	private static final long serialVersionUID = 1L;

	// construction
	_HistoryHome_BeanImpl() throws EJBException
	{
	}

	public History create() throws CreateException, EJBException
	{
		Repository repository = null;
		RepositoryItemDescriptor itemDesc = null;
		try {
			repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
			// A secured wrapper is replaced by the repository it wraps before the descriptor
			// lookup.
			if (repository instanceof GenericSecuredRepository) {
				repository = ((GenericSecuredRepository)repository).getRepository();
			}
			itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "history");
		} catch (DataModelException e) {
			// A failed lookup surfaces as EJBException before any bean is built.
			throw new EJBException(e);
		}
		History beanObject = new _History_BeanImpl ();
		return beanObject;
	}

  /**
   * Creates a new History bean; the given id is ignored
   *
   * @param pId The requested id
   * @return A new instance of atg.epub.project.History
   */

	public History create(String pId)
		throws CreateException, EJBException
	{
		return create ();
	}

	public History findByPrimaryKey(String primaryKey)
		throws FinderException, EJBException
	{ 
		// Beans have no keys, so every lookup fails with ObjectNotFoundException.
		throw new ObjectNotFoundException();
	}

	public void remove(Object primaryKey)
		throws RemoveException, EJBException
	{

	}

}
