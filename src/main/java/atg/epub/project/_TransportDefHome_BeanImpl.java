/*
 * Serves transport definitions as plain in-memory beans instead of repository-backed objects.
 * create first checks that the secured publishing repository and its transportDef item descriptor
 * can be found, then returns a new empty bean. Lookup by key always fails, and removal does
 * nothing.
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

public class _TransportDefHome_BeanImpl extends _TransportDefHome_Impl {
	private static final long serialVersionUID = 1L;

    _TransportDefHome_BeanImpl() throws EJBException {
    }

    public TransportDef create() 
         throws CreateException, EJBException 
    {
      Repository repository = null;
      RepositoryItemDescriptor itemDesc = null;
      try {
        repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        // A secured repository is unwrapped to its underlying repository before the item
        // descriptor lookup.
        if (repository instanceof GenericSecuredRepository)
          repository = ((GenericSecuredRepository)repository).getRepository();
        itemDesc = RJSupport.findItemDescriptor(
            "/atg/epub/SecuredPublishingRepository", repository, 
            "transportDef");
      } catch(DataModelException e) {
        // A failed lookup is rethrown as an EJBException, so create fails instead of returning a
        // bean.
        throw new EJBException(e);
      }
      TransportDef beanObject = new _TransportDef_BeanImpl();
      return beanObject;
    }

    public TransportDef create(String pId) 
         throws CreateException, EJBException 
    {
        // Delegates to create(); the pId argument is not passed on.
        return create();
    }

    public TransportDef findByPrimaryKey(String primaryKey) 
        throws FinderException, EJBException 
    {
        // Fails with ObjectNotFoundException whatever the key.
        throw new ObjectNotFoundException();
    }
  
    public void remove(Object primaryKey)
        throws RemoveException, EJBException 
    {
    }
}
