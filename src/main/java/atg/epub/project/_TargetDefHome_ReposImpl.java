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

/**
 * TargetDef repository home.
 */
public class _TargetDefHome_ReposImpl extends _TargetDefHome_Impl
{
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the constructor, so they stay null until the first home is built. The TargetDef
     * wrappers presumably depend on them as well.
     */
    public static Repository sRepository;
    public static RepositoryItemDescriptor sItemDescriptor;
    public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory ()
    {
        // The pNewlyCreated argument is ignored; an item not yet added to the repository
        // (transient) is treated as new. A null item yields null.
        public Object wrap (RepositoryItem pItem, boolean pNewlyCreated)
        {
            if (pItem == null)
                return null;
            else
                return new _TargetDef_ReposImpl(pItem, pItem.isTransient());
        }
    };

    /**
     *   Constructor
     */
    _TargetDefHome_ReposImpl() throws DataModelException
    {
        // The descriptor lookup depends on the repository found on this line. A DataModelException
        // aborts construction.
        sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "targetDef");
    }

    /**
     *   Creates a repository item of type TargetDef with a generated ID.
     *
     *   @throws CreateException   CreateException is not thrown create by this method.
     *   @throws EJBException      An unexpected system error from repository.
     */
    public TargetDef create() throws CreateException, EJBException
    {
        return (atg.epub.project.TargetDef)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "targetDef", sFactory);
    }

    /**
     *   Creates a repository item of type TargetDef with a given ID.
     *
     *   @throws CreateException   CreateException is not thrown create by this method.
     *   @throws EJBException      An unexpected system error from repository.
     */
    public TargetDef create(String pId) throws CreateException, EJBException
    {
        // Same as create(), except that the caller supplies the repository id.
        return (atg.epub.project.TargetDef)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "targetDef", pId, sFactory);
    }

    /**
     *   Gets the repository item with the given primary key (id) if it exists.
     *   Throws an Exception otherwise.
     *
     *   @throws FinderException        This exception will be thrown if the repository item does not exist.
     *   @throws EJBException           An unexpected system error from repository.
     */
    public TargetDef findByPrimaryKey(String primaryKey) throws FinderException, EJBException
    {
        return (atg.epub.project.TargetDef)RJSupport.findByRepositoryId(primaryKey, sRepository, "targetDef", sFactory);
    }


    /**
     * Wraps the repository item with TargetDef instances.
     */
    public Collection wrapRepositoryItems(Collection pRepositoryItems)
    {
        // The result keeps the input's iteration order, and a null element becomes a null entry. A
        // null collection throws NullPointerException.
        Collection coll = new ArrayList();
        Iterator it = pRepositoryItems.iterator();
        while (it.hasNext())
            coll.add((atg.epub.project.TargetDef)wrapRepositoryItem((RepositoryItem)it.next()));
        return coll;
    }
    /**
     * Wraps the TargetDef repository item with an TargetDef instance.
     */
    public TargetDef wrapRepositoryItem(RepositoryItem pRepositoryItem)
    {
        // The false flag has no effect, because the factory reads the new state from the item.
        return (atg.epub.project.TargetDef)sFactory.wrap(pRepositoryItem, false);
    }

    /**
     *   Removes a repository item with the given primary key (id) if it exists.
     *   Throws an Exception otherwise.
     *
     *   @throws RemoveException        This exception will be thrown if the repository item does not exist.
     *   @throws EJBException           An unexpected system error from repository.
     */
    public void remove(Object primaryKey) throws RemoveException, EJBException
    {
        // The class name is passed along with the descriptor name "targetDef" for this removal.
        RJSupport.removeInstance(sRepository, primaryKey, "targetDef", "atg.epub.project.TargetDef");
    }

} // end of _TargetDefHome_ReposImpl
