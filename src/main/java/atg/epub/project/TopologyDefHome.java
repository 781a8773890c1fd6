/*
 * Local home for topology definitions: creates them with or without an id, finds them by key, by
 * id, as the primary or surrogate one, or over a range, counts them, and wraps repository items
 * into topology definitions.
 */
package atg.epub.project;

import javax.ejb.EJBLocalHome;

import atg.repository.RepositoryItem;

import java.util.Collection;

public interface TopologyDefHome extends EJBLocalHome {
	atg.epub.project.TopologyDef create()
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.TopologyDef create(String p_id)
		throws
			javax.ejb.CreateException, 
			javax.ejb.EJBException;

	atg.epub.project.TopologyDef findByPrimaryKey(String p_id)
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	/**
	 * The range is given by start and stop positions; countOfAllTopologies gives the total to
	 * check them against.
	 */
	java.util.Collection findAllTopologies(int p_start, int p_stop)
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	atg.epub.project.TopologyDef findById(String p_id)
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	int countOfAllTopologies()
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	/**
	 * Both of these finders take no key, and each returns a single definition.
	 */
	atg.epub.project.TopologyDef findPrimary()
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;

	atg.epub.project.TopologyDef findSurrogate()
		throws
			javax.ejb.FinderException, 
			javax.ejb.EJBException;


	/**
	 * Converts a collection of RepositoryItems into iDeploy Topologies
	 */
	public Collection wrapRepositoryItems(Collection pRepositoryItems);
	
	/**
	 * Converts a single RepositoryItem into an iDeploy Topology
	 */
	public TopologyDef wrapRepositoryItem(RepositoryItem pRepositoryItem);

}
