package atg.epub.project;

import javax.ejb.EJBLocalObject;


import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;

/**
 * Property view over one AgentDef record. Setters documented as read-only throw
 * UnsupportedOperationException. That exception is unchecked, so no throws clause warns the
 * caller, and the failure only appears at run time. Version has a getter and getHasVersion but no
 * setter in this interface. The Map and Set properties are raw types, so the compiler checks no
 * element types; whatever a caller puts into setIncludeAssetDestinations or setPrincipalAssets is
 * stored as given.
 */
public interface AgentDef extends EJBLocalObject, atg.deployment.server.topology.AgentDef {
    /**
     * Returns the CreationTime for this AgentDef's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getCreationTime() throws EJBException;

    /**
     * Sets the CreationTime for this AgentDef's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the CreationTime value.
     **/
    public void setCreationTime(Timestamp pTimestamp)
             throws EJBException;

    /**
     * Returns the Description for this AgentDef's underlying
     * database tuple. 
     * @return the value of the property.
     **/
    public String getDescription() throws EJBException;

    /**
     * Sets the Description for this AgentDef's underlying database
     * tuple. 
     * @param pString the Description value.
     **/
    public void setDescription(String pString) throws EJBException;

    /**
     * Returns the DestinationMap for this AgentDef's underlying
     * database tuple. 
     * @return the value of the property.
     **/
    public Map getDestinationMap() throws EJBException;

    /**
     * Sets the DestinationMap for this AgentDef's underlying database
     * tuple. 
     * @param pMap the DestinationMap value.
     **/
    public void setDestinationMap(Map pMap) throws EJBException;

    /**
     * Returns the DisplayName for this AgentDef's underlying
     * database tuple. 
     * @return the value of the property.
     **/
    public String getDisplayName() throws EJBException;

    /**
     * Sets the DisplayName for this AgentDef's underlying database
     * tuple. 
     * @param pString the DisplayName value.
     **/
    public void setDisplayName(String pString) throws EJBException;

    /**
     * Returns the ExcludeAssetDestinations for this AgentDef's
     * underlying database tuple. 
     * @return the value of the property.
     **/
    public Set getExcludeAssetDestinations() throws EJBException;

    /**
     * Sets the ExcludeAssetDestinations for this AgentDef's underlying
     * database tuple. 
     * @param pSet the ExcludeAssetDestinations value.
     **/
    public void setExcludeAssetDestinations(Set pSet) throws EJBException;

    /**
     * Returns the Id for this AgentDef's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getId() throws EJBException;

    /**
     * Sets the Id for this AgentDef's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the Id value.
     **/
    public void setId(String pId) throws EJBException;

    /**
     * Returns the IncludeAssetDestinations for this AgentDef's
     * underlying database tuple. 
     * @return the value of the property.
     **/
    public Set getIncludeAssetDestinations() throws EJBException;

    /**
     * Sets the IncludeAssetDestinations for this AgentDef's underlying
     * database tuple. 
     * @param pSet the IncludeAssetDestinations value.
     **/
    public void setIncludeAssetDestinations(Set pSet) throws EJBException;

    /**
     * Returns the PrincipalAssets for this AgentDef's underlying
     * database tuple. 
     * @return the value of the property.
     **/
    public Set getPrincipalAssets() throws EJBException;

    /**
     * Sets the PrincipalAssets for this AgentDef's underlying database
     * tuple. 
     * @param pSet the PrincipalAssets value.
     **/
    public void setPrincipalAssets(Set pSet) throws EJBException;

    /**
     * Returns the SurrogateFor for this AgentDef's underlying
     * database tuple. 
     * @return the value of the property.
     **/
    public AgentDef getSurrogateFor() throws EJBException;

    /**
     * Sets the SurrogateFor for this AgentDef's underlying database
     * tuple. 
     * @param pAgentDef the SurrogateFor value.
     **/
    public void setSurrogateFor(AgentDef pAgentDef)
             throws EJBException;

    /**
     * Returns the Transport for this AgentDef's underlying database
     * tuple. 
     * @return the value of the property.
     **/
    public TransportDef getTransport() throws EJBException;

    /**
     * Sets the Transport for this AgentDef's underlying database
     * tuple. 
     * @param pTransportDef the Transport value.
     **/
    public void setTransport(TransportDef pTransportDef)
             throws EJBException;

    /**
     * Returns the Version for this AgentDef's underlying database
     * tuple. 
     * @return the value of the property.
     **/
    public int getVersion() throws EJBException;


    /**
     * Indicates whether or not the version property has been assigned
     * a value (i.e. has been set, and not just retrieved).
     * @return whether or not the version property has been set.
     **/

    public boolean getHasVersion() throws EJBException;

    /**
     * Indicates whether or not this AgentDef's persistent state has been removed
     * from the database. This method is valid only during a transaction.
     *
     * @return true if this AgentDef's persistent state has been removed, and false,
     * otherwise.
     * @exception EJBException if this RepositoryItem has left the container's
     * pool (e.g., due to a system-level exception) and is therefore
     * logically non-existent.
     **/
    public boolean isRemoved() throws EJBException;

    /**
     * Copies the property values for this AgentDef's underlying database
     * tuple to the target object.
     * @param pAgentDef the destination for the property values for this
     * AgentDef's underlying database tuple.
     **/
    public void copyTo(AgentDef pAgentDef) throws EJBException;

    /**
     * Writes the property values for this AgentDef's underlying database
     * tuple to the underlying database. When being used in persistence
     * framework mode, the container will ignore this method and will instead
     * decide when writes are necessary.
     **/
    public void writeInstance() throws EJBException;

    /**
     * When being used in persistence framework mode, calling this method will
     * mark this AgentDef as dirty and immediately write the AgentDef's property
     * values to its underlying database tuple.
     **/
    public void prepareInstanceForWrite() throws EJBException;

    /**
     * Indicates whether this RepositoryItem is mutable.
     **/
    public boolean _isMutable();

}
