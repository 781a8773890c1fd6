/*
 * Creates, finds, wraps and removes History objects backed by items of the history descriptor in
 * the secured publishing repository. The constructor fills the static repository and descriptor
 * fields that create, findByPrimaryKey and remove use, so a home must be constructed before those
 * calls. Every item becomes an object through sFactory, which returns null for a null item.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _HistoryHome_ReposImpl extends _HistoryHome_Impl {

	// define serial version uid
	private static final long serialVersionUID = 1L;

	public static Repository sRepository;
	public static RepositoryItemDescriptor sItemDescriptor;
	public static RepositoryItemObjectFactory sFactory 
			= new RepositoryItemObjectFactory () {
					// Ignores pNewlyCreated and uses the item's isTransient instead, so the false
					// passed by wrapRepositoryItem has no effect.
					public Object wrap (RepositoryItem pItem, boolean pNewlyCreated) {
						if (pItem == null)
							return null;
						else
							return new _History_ReposImpl (pItem, pItem.isTransient());
					}
	};
	
	// construction
	_HistoryHome_ReposImpl() throws DataModelException
	{
		// The static fields are overwritten each time a home is constructed.
		sRepository = RJSupport.findRepository ("/atg/epub/SecuredPublishingRepository");
		sItemDescriptor = RJSupport.findItemDescriptor ("/atg/epub/SecuredPublishingRepository", sRepository, "history");
	}

	public History create()
		throws CreateException, EJBException
  {
    return (History) RJSupport.createNewRepository (sRepository, "/atg/epub/SecuredPublishingRepository", "history", sFactory);
  }

public History create(String pId) throws CreateException, EJBException
	{
	// Passes pId through to the repository, unlike the bean home, which ignores it.
	return (History) RJSupport.createNewRepository (sRepository, "/atg/epub/SecuredPublishingRepository", "history", pId, sFactory);
	}
	public History findByPrimaryKey(String primaryKey)
		throws FinderException, EJBException
	{ 
		return (History) RJSupport.findByRepositoryId (primaryKey, sRepository, "history", sFactory);
	}

  public Collection wrapRepositoryItems (Collection pRepositoryItems) {
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while (it.hasNext()) {
      // Null elements become null entries, so the result keeps the size and iteration order of the
      // input.
      coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
    }
    return coll;
  }
  
  public History wrapRepositoryItem (RepositoryItem pRepositoryItem) {
    return (History) sFactory.wrap (pRepositoryItem, false);
  }

  public void remove(Object primaryKey)
		throws RemoveException, EJBException
	{
		RJSupport.removeInstance (sRepository, primaryKey, "history", "atg.epub.project.History");
	}

}
