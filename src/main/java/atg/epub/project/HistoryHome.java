/*
 * Declares the local EJB home through which callers obtain History objects, either by creating
 * one, by finding one by its string primary key, or by wrapping repository items they already
 * hold.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

/**
 * Create and find failures surface as CreateException or FinderException, with EJBException also
 * declared; the wrap methods declare no checked exceptions.
 */
public interface HistoryHome extends EJBLocalHome {

	/****************
	* create ()
	****************/

	public History create ()
				throws CreateException, EJBException;
	
	/****************
	* create (String)
	***************/

	public History create (String pId)
				throws CreateException, EJBException;

	/****************
	* findByPrimaryKey (String)
	****************/

	public History findByPrimaryKey (String pPrimaryKey)
				throws FinderException, EJBException;

	/****************
	* wrapRepositoryItems (Collection)
	****************/

	public Collection wrapRepositoryItems (Collection pRepositoryItems);

	/****************
	* wrapRepositoryItem (RepositoryItem)
	****************/

	public History wrapRepositoryItem (RepositoryItem pRepositoryItem);

} // HistoryHome
