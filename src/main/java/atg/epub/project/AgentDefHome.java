package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;

/**
 * Home interface for AgentDef in this package. It redeclares the create and finder methods
 * inherited from AgentDefHome and adds wrapRepositoryItems and wrapRepositoryItem, which turn
 * RepositoryItem instances into AgentDef views.
 */
public interface AgentDefHome extends EJBLocalHome {
    /**
     * Takes no id, so the caller does not choose the new AgentDef's key here. Creation failures
     * come back as the checked CreateException. EJBException is unchecked, so listing it only
     * documents it for callers.
     */
    public AgentDef create()
            throws CreateException, EJBException;

    /**
     * The pId given here is the same String key that findByPrimaryKey accepts. An AgentDef created
     * with a known id can therefore be looked up again by that value.
     */
    public AgentDef create(String pId)
            throws CreateException, EJBException;

    /**
     * Single-object finder keyed by the String primary key. Under the EJB finder contract, a
     * missing record surfaces as the checked FinderException, not as a null return.
     */
    public AgentDef findByPrimaryKey(String id)
            throws FinderException, EJBException;
    
    /**
     * Converts a collection of RepositoryItems into a collection of
     * AgentDef EJBs
     * @param pCollection a collection of RepositoryItems
     * @return collection containing wrappers arround RepositoryItems
     *  in pCollection
     **/
    public Collection wrapRepositoryItems(Collection pCollection);
    
    /**
     * Converts a RepositoryItem into a Agent Def EJB
     * @param pRepItem the RepositoryItem
     * @return An view wrapper arround pRepItem
     **/
    public AgentDef wrapRepositoryItem(RepositoryItem pRepItem);
}
