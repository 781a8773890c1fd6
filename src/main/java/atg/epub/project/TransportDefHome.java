package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.util.Collection;

/**
 * Home for TransportDef entities. Both wrap methods carry read-only method descriptors.
 */
public interface TransportDefHome extends EJBLocalHome {
	atg.epub.project.TransportDef create()
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.TransportDef create(String p_id)
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.TransportDef findByPrimaryKey(String p_id)
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;


	
	/**
	 * Converts a collection of RepositoryItems into iDeploy Transports
	 * 
	 *    @ejb.home-method signature="java.util.Collection wrapRepositoryItems(java.util.Collection p_items)"
	 * @weblogic.ejb20-method-descriptor read-only="true"
	 */
	public Collection wrapRepositoryItems(Collection pRepositoryItems);
	
	/**
	 * Converts a single RepositoryItem into an iDeploy Transport
	 * 
	 *    @ejb.home-method signature="atg.epub.project.TransportDef wrapRepositoryItem(atg.repository.RepositoryItem p_item)"
	 * @weblogic.ejb20-method-descriptor read-only="true"
	 */
	public TransportDef wrapRepositoryItem(RepositoryItem pRepositoryItem);

}
