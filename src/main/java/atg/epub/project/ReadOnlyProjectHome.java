package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.util.Collection;

/**
 * Home for the read-only project view. Its finders take no start/stop indexes, unlike those in
 * ProjectHome_PV.
 */
public interface ReadOnlyProjectHome extends EJBLocalHome {
	atg.epub.project.ReadOnlyProject create()
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.ReadOnlyProject create(String p_id)
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.ReadOnlyProject findByPrimaryKey(String p_id)
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	java.util.Collection findNonApprovedProjects()
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	/**
	 * Takes no arguments, the same as findNonApprovedProjects above.
	 */
	int countOfNonApprovedProjects()
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;


	
	/**
	 * Converts a collection of RepositoryItems into iDeploy Projects
	 * 
	 *    @ejb.home-method signature="java.util.Collection wrapRepositoryItems(java.util.Collection p_items)"
	 * @weblogic.ejb20-method-descriptor read-only="true"
	 */
	public Collection wrapRepositoryItems(Collection pRepositoryItems);
	/**
	 * Converts a single RepositoryItem into an iDeploy Project
	 * 
	 *    @ejb.home-method signature="atg.epub.project.ReadOnlyProject wrapRepositoryItem(atg.repository.RepositoryItem p_item)"
	 * @weblogic.ejb20-method-descriptor read-only="true"
	 */
	public ReadOnlyProject wrapRepositoryItem(RepositoryItem pRepositoryItem);

}
