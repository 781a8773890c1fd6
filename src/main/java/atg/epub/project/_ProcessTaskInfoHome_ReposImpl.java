/*
 * Serves "processTaskInfo" items from the secured publishing repository as ProcessTaskInfo
 * objects. The constructor resolves the repository and item descriptor and parses the two lookup
 * queries into statics. This must happen before any other method runs, and each new instance
 * reassigns those statics. Finders bind their arguments by position to the ?N placeholders and
 * return single results wrapped by sFactory as _ProcessTaskInfo_ReposImpl. wrapRepositoryItems
 * applies the same wrapping to a whole collection.
 */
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

public class _ProcessTaskInfoHome_ReposImpl extends _ProcessTaskInfoHome_Impl {
    private static final long serialVersionUID = 1L;
    static public Repository sRepository;
    static public RepositoryItemDescriptor sItemDescriptor;    
    /**
     * Null items map to null; others become a _ProcessTaskInfo_ReposImpl marked by the item's
     * transient state. pNewlyCreated is ignored.
     */
    static public RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory() {
        public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
            if (pItem == null)
                return null;
            else 
                return new _ProcessTaskInfo_ReposImpl(pItem, pItem.isTransient());
        }        
    };
            
    /**
     * Unlike the bean home, this uses the repository returned by findRepository as is, without
     * unwrapping a secured repository.
     */
    _ProcessTaskInfoHome_ReposImpl() throws DataModelException 
    {
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository,"processTaskInfo");
    // Matches on processName alone and is run through the single-result call, so each process name
    // is looked up as one record.
    sFindByProcess = RJSupport.parseRqlStatement("processName = ?0","byProcess", "processTaskInfo", "/atg/epub/SecuredPublishingRepository");
    sFindByProcessAndSegment = RJSupport.parseRqlStatement("processName = ?0 AND segmentName = ?1","byProcessAndSegment", "processTaskInfo", "/atg/epub/SecuredPublishingRepository");
    }

    public ProcessTaskInfo create() throws CreateException,EJBException
    {
    return (ProcessTaskInfo) RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "processTaskInfo", sFactory);
    }

    public ProcessTaskInfo create(String pId) throws CreateException,EJBException
    {
    return  (ProcessTaskInfo)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "processTaskInfo", pId, sFactory);
    }

    public ProcessTaskInfo findByPrimaryKey(String primaryKey) throws FinderException,EJBException
    {
    return (ProcessTaskInfo) RJSupport.findByRepositoryId(primaryKey, sRepository,"processTaskInfo", sFactory);
    }

    public ProcessTaskInfo findByProcess(String pProcessName) throws FinderException,EJBException
    {
        Object __args[] = {pProcessName,};
        return (ProcessTaskInfo) RJSupport.executeRqlStatementForOne(sFindByProcess, __args, sItemDescriptor,sFactory);
    }

    public ProcessTaskInfo findByProcessAndSegment(String pProcessName, String pSegmentName) throws FinderException,EJBException
    {
    // Argument order maps pProcessName to ?0 and pSegmentName to ?1.
    Object __args[] = {pProcessName,pSegmentName,};
    return (ProcessTaskInfo) RJSupport.executeRqlStatementForOne(sFindByProcessAndSegment, __args, sItemDescriptor,sFactory);
    }

    static RqlStatement sFindByProcess;
    static RqlStatement sFindByProcessAndSegment;

    /**
     * Builds a new ArrayList in iteration order. Null items stay null, and a null collection
     * throws NullPointerException.
     */
    public Collection wrapRepositoryItems(Collection pRepositoryItems) {
        Collection coll = new ArrayList();
        for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); )
            coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
        return coll;
    }

    public ProcessTaskInfo wrapRepositoryItem(RepositoryItem pRepositoryItem) {
        return (ProcessTaskInfo) sFactory.wrap(pRepositoryItem, false);
    }

    /**
     * Deletes by primary key under the "processTaskInfo" descriptor, naming the ProcessTaskInfo
     * interface for RJSupport.
     */
    public void remove(Object primaryKey) throws RemoveException,EJBException {
        RJSupport.removeInstance(sRepository, primaryKey, "processTaskInfo", "atg.epub.project.ProcessTaskInfo");
    }
}
