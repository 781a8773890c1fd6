package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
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
 * ReadOnlyProject repository home.
 */
public class _ReadOnlyProjectHome_ReposImpl extends _ReadOnlyProjectHome_Impl
{
    private static final long serialVersionUID = 1L;

    /**
     * Assigned by the constructor rather than in a static initializer, so they stay null until the
     * first home is built and each later instance overwrites them. The item wrappers read
     * sRepository from here when writing or removing.
     */
    public static Repository sRepository;
    public static RepositoryItemDescriptor sItemDescriptor;
    /**
     * The pNewlyCreated argument is ignored; the new flag comes from pItem.isTransient() instead,
     * so an item not yet added to the repository is written as new. A null item yields null rather
     * than a wrapper.
     */
    public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory ()
    {
        public Object wrap (RepositoryItem pItem, boolean pNewlyCreated)
        {
            if (pItem == null)
                return null;
            else
                return new _ReadOnlyProject_ReposImpl(pItem, pItem.isTransient());
        }
    };

    /**
     * Both statements use the same "editable = true" query and differ only in the name they are
     * parsed under. One is run as a list query, the other as a count.
     */
    static RqlStatement sFindNonApprovedProjects;
    static RqlStatement sCountOfNonApprovedProjects;

    /**
     *   Constructor
     */
    _ReadOnlyProjectHome_ReposImpl() throws DataModelException
    {
        // Order matters here: the item descriptor is resolved against the repository found on the
        // line before. A DataModelException from any lookup or parse aborts construction.
        sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "readOnlyProject");
        sFindNonApprovedProjects = RJSupport.parseRqlStatement("editable = true", "nonApprovedProjects", "readOnlyProject", "/atg/epub/SecuredPublishingRepository");
        sCountOfNonApprovedProjects = RJSupport.parseRqlStatement("editable = true", "ofNonApprovedProjects", "readOnlyProject", "/atg/epub/SecuredPublishingRepository");
    }

    /**
     *   Creates a repository item of type ReadOnlyProject with a generated ID.
     *
     *   @throws CreateException   CreateException is not thrown create by this method.
     *   @throws EJBException      An unexpected system error from repository.
     */
    public ReadOnlyProject create() throws CreateException, EJBException
    {
        return (atg.epub.project.ReadOnlyProject)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "readOnlyProject", sFactory);
    }

    /**
     *   Creates a repository item of type ReadOnlyProject with a given ID.
     *
     *   @throws CreateException   CreateException is not thrown create by this method.
     *   @throws EJBException      An unexpected system error from repository.
     */
    public ReadOnlyProject create(String pId) throws CreateException, EJBException
    {
        return (atg.epub.project.ReadOnlyProject)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "readOnlyProject", pId, sFactory);
    }

    /**
     *   Gets the repository item with the given primary key (id) if it exists.
     *   Throws an Exception otherwise.
     *
     *   @throws FinderException        This exception will be thrown if the repository item does not exist.
     *   @throws EJBException           An unexpected system error from repository.
     */
    public ReadOnlyProject findByPrimaryKey(String primaryKey) throws FinderException, EJBException
    {
        return (atg.epub.project.ReadOnlyProject)RJSupport.findByRepositoryId(primaryKey, sRepository, "readOnlyProject", sFactory);
    }

    /**
     * A finder method for finding non approved projects.
     */
    public Collection findNonApprovedProjects() throws FinderException, EJBException
    {
        // The null argument is the query parameter list, which this query does not need. Each item
        // found is wrapped through sFactory.
        return RJSupport.executeRqlStatement(sFindNonApprovedProjects, null, sItemDescriptor, sFactory);
    }

    /**
     * Counts the non approved projects.
     */
    public int countOfNonApprovedProjects() throws FinderException, EJBException
    {
        return RJSupport.executeRqlCountStatement(sCountOfNonApprovedProjects, null, sItemDescriptor);
    }

    /**
     * Wraps the repository item with ReadOnlyProject instances.
     */
    public Collection wrapRepositoryItems(Collection pRepositoryItems)
    {
        // The result keeps the input's iteration order, and a null element becomes a null entry. A
        // null collection throws NullPointerException.
        Collection coll = new ArrayList();
        Iterator it = pRepositoryItems.iterator();
        while (it.hasNext())
            coll.add((atg.epub.project.ReadOnlyProject)wrapRepositoryItem((RepositoryItem)it.next()));
        return coll;
    }
    /**
     * Wraps the ReadOnlyProject repository item with an ReadOnlyProject instance.
     */
    public ReadOnlyProject wrapRepositoryItem(RepositoryItem pRepositoryItem)
    {
        // The false flag has no effect, because the factory takes the new flag from the item
        // itself.
        return (atg.epub.project.ReadOnlyProject)sFactory.wrap(pRepositoryItem, false);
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
        RJSupport.removeInstance(sRepository, primaryKey, "readOnlyProject", "atg.epub.project.ReadOnlyProject");
    }

} // end of _ReadOnlyProjectHome_ReposImpl
