package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

/**
 * Factory/delegate/redirector class for an EJB implementation of the
 * <code>atg.epub.project.ProjectHome</code> interface.
 */

public class _ProjectHome_BeanImpl
 extends _ProjectHome_Impl
{
    /**
     * Id so that serialisation doesn't puke.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     * @exception javax.ejb.EJBException if the initialization fails
     */
    _ProjectHome_BeanImpl () throws EJBException {}

    /**
     * The repository and the project item descriptor are resolved before the bean is built. If
     * either lookup fails with a DataModelException, create fails as an EJBException and no bean
     * is produced.
     */
    public Project create () throws CreateException, EJBException
    {
        Repository repository = null;
        RepositoryItemDescriptor itemDesc = null;
        try {
            repository = RJSupport.findRepository
                ("/atg/epub/SecuredPublishingRepository");
	    // A secured repository is unwrapped so that the descriptor lookup runs against its
	    // underlying repository.
	    if(repository instanceof GenericSecuredRepository)
		    repository =
			   ((GenericSecuredRepository)repository).getRepository();
            itemDesc = RJSupport.findItemDescriptor
                ("/atg/epub/SecuredPublishingRepository", repository, "project");
        }
        catch (DataModelException e) {
            throw new EJBException (e);
        }
        // The returned bean gets none of the repository or descriptor values found above.
        Project beanObject = new _Project_BeanImpl ();
        return beanObject;
    }

    public Project create (String pId) throws CreateException, EJBException
    {
        // The id is ignored.
        return create ();
    }

    public Project findByPrimaryKey (String primaryKey)
        throws FinderException, EJBException
    {
        // Not supported; always throws.
        throw new ObjectNotFoundException ();
    }

    public Collection findActiveAndLocked
        (int pStartIndex, int pCount)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    public Collection findAllProjects
        (int pStartIndex, int pCount)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    public Project findById (String pId)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        throw new ObjectNotFoundException ();
    }

    public Collection findCheckedInPriorToInclusive
        (Timestamp pTimestamp, int pStartIndex, int pCount)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    public Collection findCheckedInProjects
        (int pStartIndex, int pCount)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    public Collection findEditableProjectsSort
        (boolean pEditable, int pStartIndex, int pCount,
         String pSortProperties)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    /**
     * Like the finders in this class, the count methods always report zero here. They never throw
     * FinderException.
     */
    public int countOfAllCompletedProjects()
        throws FinderException, EJBException
    {
        return 0;
    }

    public int countOfAllProjects()
        throws FinderException, EJBException
    {
        return 0;
    }

    public int countOfCheckedInProjects()
        throws FinderException, EJBException
    {
        return 0;
    }

    public Project findProjectByDeploymentSnapshot
        (String pSnapshotId)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        throw new ObjectNotFoundException ();
    }

    public Project findProjectByWorkspaceName
        (String pWorkspaceName)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        throw new ObjectNotFoundException ();
    }

    public Collection findProjectsByStatus
        (String pStatus, int pStartIndex, int pCount)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    /**
     * The status argument is ignored, so every status counts as zero.
     */
    public int countProjectsByStatus
        (String pStatus)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return 0;
    }

    public Collection findProjectsByStatusSort
        (String pStatus, int pStartIndex, int pCount,
         String pSortProperties)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    public Collection findProjectsCheckedInLaterThan
        (Timestamp pTime, int pStartIndex, int pCount)
        throws FinderException, EJBException
    {
        // This finder is nonfunctional for EJBs.
        return RJSupport.getEmptyCollection ();
    }

    /**
     * No exception is thrown, so callers get no sign that nothing was removed.
     */
    public void remove (Object primaryKey)
        throws RemoveException, EJBException
    {
        // Do not support this.
    }

}
