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

/**
 * TargetDef bean home.
 */
public class _TargetDefHome_BeanImpl extends _TargetDefHome_Impl
{
    private static final long serialVersionUID = 1L;

    /**
     * Constructor
     */
    _TargetDefHome_BeanImpl() throws EJBException
    {
    }


    /**
     * Creates a bean item of type TargetDef with a generated ID.
     *
     * @throws CreateException   CreateException is not thrown create by this method.
     * @throws EJBException      An unexpected system error from repository.
     */
    public TargetDef create() throws CreateException, EJBException
    {

        // The repository and descriptor found here are not used by the returned bean. A failed
        // lookup still fails the create with an EJBException.
        RepositoryItemDescriptor itemDesc = null;
        Repository repository = null;

        try {
            repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");

            // if the repository is secured then we need to actually use the
            // raw repository to work with the item descriptor.
            if (repository instanceof GenericSecuredRepository){
            	repository = ((GenericSecuredRepository)repository).getRepository();
            }

            itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository, "targetDef");
        }
        catch (DataModelException e) {
            // throw a new EJBException so that we don't need to declare this in our signature.
            throw new EJBException(e);
        }

        TargetDef beanObject = new _TargetDef_BeanImpl();

        return beanObject;
    }

    /**
     * Creates a bean item of type TargetDef with a given ID.
     *
     * @throws CreateException   CreateException is not thrown create by this method.
     * @throws EJBException      An unexpected system error from repository.
     */
    public TargetDef create(String pId) throws CreateException, EJBException
    {
        // The given id is ignored; this creates exactly what create() does.
        return create();
    }

    /**
     * Gets the bean item with the given primary key (id) if it exists.
     * Throws an Exception otherwise.
     *
     * @throws FinderException        This exception will be thrown if the bean item does not exist.
     * @throws EJBException           An unexpected system error from repository.
     */
    public TargetDef findByPrimaryKey(String primaryKey) throws FinderException, EJBException
    {
       // Always throws, so a bean item can never be found by key.
       throw new ObjectNotFoundException();
    }

    /**
    * Removes a bean item with the given primary key (id) if it exists.
    * Throws an Exception otherwise.
    *
    * @throws RemoveException        This exception will be thrown if the bean item does not exist.
    * @throws EJBException           An unexpected system error from bean container.
    */
    public void remove(Object primaryKey) throws RemoveException, EJBException
    {
    }

} // end of _TargetDefHome_BeanImpl
