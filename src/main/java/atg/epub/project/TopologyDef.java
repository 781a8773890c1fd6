/*
 * Local EJB view of a topology definition that is also the deployment server's topology type, so
 * one object serves both sides; it carries an id, a primary flag, a list of targets and a version,
 * and every method but _isMutable declares EJBException.
 */
package atg.epub.project;

import javax.ejb.EJBLocalObject;

public interface TopologyDef extends EJBLocalObject, atg.deployment.server.topology.TopologyDef {
	java.lang.String getId()
		throws
			javax.ejb.EJBException;

	void setId(java.lang.String p_id)
		throws
			javax.ejb.EJBException;

	boolean isPrimary()
		throws
			javax.ejb.EJBException;
		/**
		 * Paired with isPrimary, as getHasVersion is paired with getVersion.
		 */
		boolean getHasPrimary() throws javax.ejb.EJBException;

	void setPrimary(boolean p_primary)
		throws
			javax.ejb.EJBException;
		void setHasPrimary(boolean p_primaryModified) throws javax.ejb.EJBException;

	java.util.List getTargets()
		throws
			javax.ejb.EJBException;

	void setTargets(java.util.List p_targets)
		throws
			javax.ejb.EJBException;

	int getVersion()
		throws
			javax.ejb.EJBException;
		boolean getHasVersion() throws javax.ejb.EJBException;

	boolean isRemoved()
		throws
			javax.ejb.EJBException;

	void copyTo(atg.epub.project.TopologyDef p_item)
		throws
			javax.ejb.EJBException;

	void writeInstance()
		throws
			javax.ejb.EJBException;

	void prepareInstanceForWrite()
		throws
			javax.ejb.EJBException;

	boolean _isMutable();

}
