package atg.epub.project.pv;

import atg.epub.project.History;
import atg.epub.project.HistoryHome;
import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for History. Besides the inherited create and finder methods, it only declares
 * the two wrap methods; no query finders are declared at this level.
 */
public interface HistoryHome_PV extends HistoryHome {
    /**
     * Takes no id, so the History key is not supplied by the caller. Failures arrive as the
     * checked CreateException.
     */
    public History create()
            throws CreateException, EJBException;

    /**
     * Creates a History under a caller-chosen String id, the same key type that findByPrimaryKey
     * accepts.
     */
    public History create(String pId)
            throws CreateException, EJBException;

    /**
     * Single-object lookup by String key; a missing record is reported through FinderException
     * rather than a null result.
     */
    public History findByPrimaryKey(String id)
            throws FinderException, EJBException;
    
    /**
     * Converts a collection of RepositoryItems into a collection of
     * History EJBs
     * @param pCollection a collection of RepositoryItems
     * @return collection containing wrappers arround RepositoryItems
     *  in pCollection
     **/
    public Collection wrapRepositoryItems(Collection pCollection);
    
    /**
     * Converts a RepositoryItem into a History EJB
     * @param pRepItem the RepositoryItem
     * @return An view wrapper arround pRepItem
     **/
    public History wrapRepositoryItem(RepositoryItem pRepItem);
}
