package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for ProcessTaskInfo. findByProcess and findByProcessAndSegment each return one
 * instance, keyed by the process id as a String. The segment name narrows the match when a process
 * holds more than one task info, and Process_PV.getTaskInfos returns them as a Set.
 */
public interface ProcessTaskInfoHome extends EJBLocalHome {
    /**
     * Takes no id, so the new record's key is not supplied by the caller. Failures arrive as the
     * checked CreateException.
     */
    public ProcessTaskInfo create()
            throws CreateException, EJBException;

    /**
     * Creates a record under the caller's String id, the same key type that findByPrimaryKey
     * accepts.
     */
    public ProcessTaskInfo create(String pId)
            throws CreateException, EJBException;

    /**
     * Single-object lookup by String key; a missing record is reported through FinderException
     * rather than a null result.
     */
    public ProcessTaskInfo findByPrimaryKey(String id)
            throws FinderException, EJBException;
    
    /**
     * Returns the PorcessTaskInfo instance for the given Process.
     **/
    public ProcessTaskInfo findByProcess(String pProcessId)
        throws FinderException, EJBException;
    
    /**
     * Returns the PorcessTaskInfo instance for the given Process and Segment name.
     **/
    public ProcessTaskInfo findByProcessAndSegment(String pProcessId, String pSegmentName)
        throws FinderException, EJBException;
    
    /**
     * Converts a collection of RepositoryItems into a collection of
     * ProcessTaskInfo EJBs
     * @param pCollection a collection of RepositoryItems
     * @return collection containing wrappers arround RepositoryItems
     *  in pCollection
     **/
    public Collection wrapRepositoryItems(Collection pCollection);
    
    /**
     * Converts a RepositoryItem into a ProcessTaskInfo EJB
     * @param pRepItem the RepositoryItem
     * @return An view wrapper arround pRepItem
     **/
    public ProcessTaskInfo wrapRepositoryItem(RepositoryItem pRepItem);
}
