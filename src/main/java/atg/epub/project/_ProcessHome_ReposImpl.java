/*
 * Exposes Process records stored under the "process" item descriptor of the secured publishing
 * repository as Process objects. The constructor resolves the repository and item descriptor and
 * parses every RQL query into static fields. It therefore has to run before any finder, counter,
 * create or remove call. All instances share those statics, and each new instance overwrites them.
 * Each finder packs its arguments into an array whose positions match the ?N placeholders and
 * hands it to RJSupport with sFactory, which turns each returned repository item into a
 * _Process_ReposImpl.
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

public class _ProcessHome_ReposImpl extends _ProcessHome_Impl {
    private static final long serialVersionUID = 1L;
    static public Repository sRepository;
    static public RepositoryItemDescriptor sItemDescriptor;    
    /**
     * Returns null for a null item; otherwise wraps it as a _Process_ReposImpl whose mutability
     * flag comes from the item's transient state. pNewlyCreated is not consulted.
     */
    static public RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory() {
        public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
            if (pItem == null)
                return null;
            else 
                return new _Process_ReposImpl(pItem, pItem.isTransient());
        }        
    };
            
    /**
     * Parses the queries again on each construction. A failed lookup or parse surfaces as
     * DataModelException and leaves the remaining statics at their earlier values.
     */
    _ProcessHome_ReposImpl() throws DataModelException 
    {
        sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository,"process");
        // The RANGE clause takes a start index and a count. For example, findAllProcesses(20, 10)
        // binds ?0=20 and ?1=10 and yields at most ten items starting at index 20.
        sFindAllProcesses = RJSupport.parseRqlStatement("ALL RANGE ?0+?1","allProcesses", "process", "/atg/epub/SecuredPublishingRepository");
        sFindByDisplayName = RJSupport.parseRqlStatement("displayName = ?0","byDisplayName", "process", "/atg/epub/SecuredPublishingRepository");
        sFindById = RJSupport.parseRqlStatement("id = ?0","byId", "process", "/atg/epub/SecuredPublishingRepository");
        // Unlike the other count queries, this one has its status value fixed in the query text,
        // so it takes no arguments.
        sCountOfAllCompletedProcesses = RJSupport.parseRqlStatement("status = 4","ofAllCompletedProcesses", "process", "/atg/epub/SecuredPublishingRepository");
        sCountOfAllProcesses = RJSupport.parseRqlStatement("ALL","ofAllProcesses", "process", "/atg/epub/SecuredPublishingRepository");
        sCountOfProcessesByStatus = RJSupport.parseRqlStatement("status = ?0","ofProcessesByStatus", "process", "/atg/epub/SecuredPublishingRepository");
        sFindProcessByPreviousProjectId = RJSupport.parseRqlStatement("previousProjectIds INCLUDES ?0","processByPreviousProjectId", "process", "/atg/epub/SecuredPublishingRepository");
        sFindProcessByProjectId = RJSupport.parseRqlStatement("project = ?0","processByProjectId", "process", "/atg/epub/SecuredPublishingRepository");
        sFindProcessesByStatus = RJSupport.parseRqlStatement("status = ?0 RANGE ?1+?2","processesByStatus", "process", "/atg/epub/SecuredPublishingRepository");
        sFindProcessesByStatusAndActivity = RJSupport.parseRqlStatement("status = ?0 AND activity = ?1","processesByStatusAndActivity", "process", "/atg/epub/SecuredPublishingRepository");
        sFindProcessesByStatusAndActivityForRangge = RJSupport.parseRqlStatement("status = ?0 AND activity = ?1 RANGE ?2+?3","processesByStatusAndActivityForRangge", "process", "/atg/epub/SecuredPublishingRepository");
        // The sort property is placeholder ?3 even though it appears before the RANGE, so the
        // argument array must put it last.
        sFindProcessesByStatusSort = RJSupport.parseRqlStatement("status = ?0 ORDER BY ?3 CASE IGNORECASE RANGE ?1+?2","processesByStatusSort", "process", "/atg/epub/SecuredPublishingRepository");
    }

    /**
     * Creates a new "process" item through RJSupport and returns it wrapped by sFactory.
     */
    public Process create() throws CreateException,EJBException
    {
        return (Process) RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "process", sFactory);
    }

    /**
     * Same as create(), but the new item uses the caller-supplied repository id.
     */
    public Process create(String pId) throws CreateException,EJBException
    {
        return  (Process)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "process", pId, sFactory);
    }

    public Process findByPrimaryKey(String primaryKey) throws FinderException,EJBException
    {
        return (Process) RJSupport.findByRepositoryId(primaryKey, sRepository,"process", sFactory);
    }

    /**
     * The ints are boxed because the statement parameters are passed as an Object array.
     */
    public Collection findAllProcesses(int pStartIndex, int pCount) throws FinderException,EJBException
    {
        Object __args[] = {new Integer(pStartIndex),new Integer(pCount),};
        return RJSupport.executeRqlStatement(sFindAllProcesses, __args, sItemDescriptor,sFactory);
    }

    public Collection findByDisplayName(String pDisplayName) throws FinderException,EJBException
    {
        Object __args[] = {pDisplayName,};
        return RJSupport.executeRqlStatement(sFindByDisplayName, __args, sItemDescriptor,sFactory);
    }

    /**
     * Uses the single-result form of execution, so a match comes back as one wrapped Process
     * rather than a collection.
     */
    public Process findById(String pId) throws FinderException,EJBException
    {
        Object __args[] = {pId,};
        return (Process) RJSupport.executeRqlStatementForOne(sFindById, __args, sItemDescriptor,sFactory);
    }

    /**
     * Passes null parameters because the query has no placeholders. The count methods return a
     * number and never go through sFactory.
     */
    public int countOfAllCompletedProcesses() throws FinderException,EJBException
    {
        return RJSupport.executeRqlCountStatement(sCountOfAllCompletedProcesses, null, sItemDescriptor);
    }

    public int countOfAllProcesses() throws FinderException,EJBException
    {
        return RJSupport.executeRqlCountStatement(sCountOfAllProcesses, null, sItemDescriptor);
    }

    public int countOfProcessesByStatus(String pStatus) throws FinderException,EJBException
    {
        Object __args[] = {pStatus,};
        return RJSupport.executeRqlCountStatement(sCountOfProcessesByStatus, __args, sItemDescriptor);
    }

    public Process findProcessByPreviousProjectId(String pProjectId) throws FinderException,EJBException
    {
        Object __args[] = {pProjectId,};
        return (Process) RJSupport.executeRqlStatementForOne(sFindProcessByPreviousProjectId, __args, sItemDescriptor,sFactory);
    }

    public Process findProcessByProjectId(String pProjectId) throws FinderException,EJBException
    {
        Object __args[] = {pProjectId,};
        return (Process) RJSupport.executeRqlStatementForOne(sFindProcessByProjectId, __args, sItemDescriptor,sFactory);
    }

    public Collection findProcessesByStatus(String pStatus, int pStartIndex, int pCount) throws FinderException,EJBException
    {
        Object __args[] = {pStatus,new Integer(pStartIndex),new Integer(pCount),};
        return RJSupport.executeRqlStatement(sFindProcessesByStatus, __args, sItemDescriptor,sFactory);
    }

    public Collection findProcessesByStatusAndActivity(String pStatus, String pActivity) throws FinderException,EJBException
    {
        Object __args[] = {pStatus,pActivity,};
        return RJSupport.executeRqlStatement(sFindProcessesByStatusAndActivity, __args, sItemDescriptor,sFactory);
    }

    public Collection findProcessesByStatusAndActivityForRangge(String pStatus, String pActivity, int pStartIndex, int pCount) throws FinderException,EJBException
    {
        Object __args[] = {pStatus,pActivity,new Integer(pStartIndex),new Integer(pCount),};
        return RJSupport.executeRqlStatement(sFindProcessesByStatusAndActivityForRangge, __args, sItemDescriptor,sFactory);
    }

    public Collection findProcessesByStatusSort(String pStatus, int pStartIndex, int pCount, String pSortProperties) throws FinderException,EJBException
    {
        // Element order maps pStatus to ?0, pStartIndex to ?1, pCount to ?2 and pSortProperties to
        // ?3. For example, ("x", 0, 25, "displayName") sorts matches by displayName, ignoring
        // case, and returns the first 25.
        Object __args[] = {pStatus,new Integer(pStartIndex),new Integer(pCount),pSortProperties,};
        return RJSupport.executeRqlStatement(sFindProcessesByStatusSort, __args, sItemDescriptor,sFactory);
    }

    static RqlStatement sFindAllProcesses;
    static RqlStatement sFindByDisplayName;
    static RqlStatement sFindById;
    static RqlStatement sCountOfAllCompletedProcesses;
    static RqlStatement sCountOfAllProcesses;
    static RqlStatement sCountOfProcessesByStatus;
    static RqlStatement sFindProcessByPreviousProjectId;
    static RqlStatement sFindProcessByProjectId;
    static RqlStatement sFindProcessesByStatus;
    static RqlStatement sFindProcessesByStatusAndActivity;
    static RqlStatement sFindProcessesByStatusAndActivityForRangge;
    static RqlStatement sFindProcessesByStatusSort;

    /**
     * Wraps each item into a new ArrayList in iteration order. Null entries stay null because
     * sFactory maps null to null, and a null collection fails with NullPointerException.
     */
    public Collection wrapRepositoryItems(Collection pRepositoryItems) {
        Collection coll = new ArrayList();
        for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); )
            coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
        return coll;
    }

    /**
     * Passes false for pNewlyCreated, which sFactory ignores anyway.
     */
    public Process wrapRepositoryItem(RepositoryItem pRepositoryItem) {
        return (Process) sFactory.wrap(pRepositoryItem, false);
    }

    /**
     * Removes by primary key against the "process" descriptor, naming the Process interface for
     * RJSupport.
     */
    public void remove(Object primaryKey) throws RemoveException,EJBException {
        RJSupport.removeInstance(sRepository, primaryKey, "process", "atg.epub.project.Process");
    }
}
