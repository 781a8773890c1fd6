/*
 * Local EJB view of a deployment transport definition, also typed as the deployment server's
 * transport type: an id, a JNDI name, an RMI URI and a typed transport kind, plus version and
 * write methods like the topology view.
 */
package atg.epub.project;

import javax.ejb.EJBLocalObject;


public interface TransportDef extends EJBLocalObject, atg.deployment.server.topology.TransportDef {
	/** The transport type's tag as the literal "RMI" or "JNDI" the Topology compares by reference. */
	default String getTransportTypeAsConstant() {
		TransportDefEnumTransportType type = getTransportType();
		// A missing type gives a null tag, which fails both checks and is returned as null.
		String tag = (type == null) ? null : type.toString();
		// Case is ignored, so a tag of rmi yields the literal RMI; any other tag comes back
		// unchanged.
		return "RMI".equalsIgnoreCase(tag) ? "RMI" : "JNDI".equalsIgnoreCase(tag) ? "JNDI" : tag;
	}

	java.lang.String getId()
		throws
			javax.ejb.EJBException;

	void setId(java.lang.String p_id)
		throws
			javax.ejb.EJBException;

	java.lang.String getJndiName()
		throws
			javax.ejb.EJBException;

	void setJndiName(java.lang.String p_jndiName)
		throws
			javax.ejb.EJBException;

	java.lang.String getRmiURI()
		throws
			javax.ejb.EJBException;

	void setRmiURI(java.lang.String p_rmiURI)
		throws
			javax.ejb.EJBException;

	TransportDefEnumTransportType getTransportType()
		throws
			javax.ejb.EJBException;

	void setTransportType(TransportDefEnumTransportType p_type)
		throws
			javax.ejb.EJBException;

	int getVersion()
		throws
			javax.ejb.EJBException;
		boolean getHasVersion() throws javax.ejb.EJBException;

	boolean isRemoved()
		throws
			javax.ejb.EJBException;

	void copyTo(atg.epub.project.TransportDef p_item)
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
