package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.util.Collection;

/**
 * Home for TargetDef entities: create, primary-key lookup, and wrapping of repository items into
 * targets.
 */
public interface TargetDefHome extends EJBLocalHome {
	atg.epub.project.TargetDef create()
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.TargetDef create(String p_id)
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.TargetDef findByPrimaryKey(String p_id)
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;


	
	/**
	 * Converts a collection of RepositoryItems into iDeploy Targets
	 * 
	 *    @ejb.home-method signature="java.util.Collection wrapRepositoryItems(java.util.Collection p_items)"
	 */
	public Collection wrapRepositoryItems(Collection pRepositoryItems);
	/**
	 * Converts a single RepositoryItem into an iDeploy Target
	 * 
	 *    @ejb.home-method signature="atg.epub.project.TargetDef wrapRepositoryItem(atg.repository.RepositoryItem p_item)"
	 */
	public TargetDef wrapRepositoryItem(RepositoryItem pRepositoryItem);

}
