/*
 * Home for ProcessTaskInfo beans that live only in memory. create() checks that the secured
 * publishing repository and its "processTaskInfo" descriptor resolve, then returns a fresh
 * _ProcessTaskInfo_BeanImpl. Every finder throws ObjectNotFoundException, and remove does nothing.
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

public class _ProcessTaskInfoHome_BeanImpl extends _ProcessTaskInfoHome_Impl {
    private static final long serialVersionUID = 1L;
    _ProcessTaskInfoHome_BeanImpl() throws EJBException
{
}

    public ProcessTaskInfo create() throws CreateException,EJBException
    {
        Repository repository = null;
        RepositoryItemDescriptor itemDesc = null;
        
        try {
        repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        // A secured repository wrapper is replaced by the repository it wraps before the
        // descriptor lookup.
        if (repository instanceof GenericSecuredRepository) {
            repository = ((GenericSecuredRepository)repository).getRepository();
        }

        itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", repository,"processTaskInfo");
    } catch (DataModelException e) {
        throw new EJBException(e);
    } 
    ProcessTaskInfo beanObject = new _ProcessTaskInfo_BeanImpl();
    return beanObject;
    }

    /**
     * The id is not passed on, so the returned bean's id stays unset until setId is called.
     */
    public ProcessTaskInfo create(String pId) throws CreateException,EJBException
    {
    return create();
    }

    /**
     * This home never stores a bean, so lookups by key, by process or by process and segment
     * always report not found.
     */
    public ProcessTaskInfo findByPrimaryKey(String primaryKey) throws FinderException,EJBException
    {
    throw new ObjectNotFoundException();
    }

    public ProcessTaskInfo findByProcess(String pProcessName) throws FinderException,EJBException
    {
    throw new ObjectNotFoundException();
    }

    public ProcessTaskInfo findByProcessAndSegment(String pProcessName, String pSegmentName) throws FinderException,EJBException
    {
    throw new ObjectNotFoundException();
    }

    public void remove(java.lang.Object primaryKey) throws javax.ejb.RemoveException,javax.ejb.EJBException {
    }
}
