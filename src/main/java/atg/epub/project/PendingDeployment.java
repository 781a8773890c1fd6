package atg.epub.project;

import javax.ejb.EJBLocalObject;


import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;

/**
 * Property view over one PendingDeployment record. Next and Previous hold other PendingDeployment
 * instances, linking entries to each other, and both are documented as read-only through this
 * view. Status is a plain int here, with getHasStatus telling a stored value from an unset one.
 * The same has-flag pattern applies to forceFull, strictFileOps and strictRepoOps; the matching
 * setHas methods can clear the flag directly. Version has a getter and getHasVersion but no
 * setter. ProjectIDs is a String array. Type is a PendingDeploymentType object, while the home
 * finders take deployment types as Strings.
 */
public interface PendingDeployment extends EJBLocalObject {
    /**
     * Returns the URI for this PendingDeployment's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getURI() throws EJBException;

    /**
     * Sets the URI for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the URI value.
     **/
    public void setURI(String pString) throws EJBException;

    /**
     * Returns the CreationTime for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getCreationTime() throws EJBException;

    /**
     * Sets the CreationTime for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the CreationTime value.
     **/
    public void setCreationTime(Timestamp pTimestamp)
             throws EJBException;

    /**
     * Returns the Creator for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getCreator() throws EJBException;

    /**
     * Sets the Creator for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Creator value.
     **/
    public void setCreator(String pString) throws EJBException;

    /**
     * Returns the DeployTime for this PendingDeployment's underlying
     * database tuple.
     * @return the value of the property.
     **/
    public Timestamp getDeployTime() throws EJBException;

    /**
     * Sets the DeployTime for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the DeployTime value.
     **/
    public void setDeployTime(Timestamp pTimestamp)
             throws EJBException;

    /**
     * Returns the ErrorParams for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public List getErrorParams() throws EJBException;

    /**
     * Sets the ErrorParams for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pList the ErrorParams value.
     **/
    public void setErrorParams(List pList) throws EJBException;

    /**
     * Returns the ForceFull for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public boolean isForceFull() throws EJBException;


    /**
     * Indicates whether or not the forceFull property has been assigned
     * a value (i.e. has been set, and not just retrieved).
     * @return whether or not the forceFull property has been set.
     **/

    public boolean getHasForceFull() throws EJBException;

    /**
     * Sets the ForceFull for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pBoolean the ForceFull value.
     **/
    public void setForceFull(boolean pBoolean) throws EJBException;

    /**
     * Explicitly sets (or clears) this PendingDeployment's forceFull
     * property, regardless of whether or not it has been read or written.
     * @param pFlag the new "hasForceFull" value.
     **/

    public void setHasForceFull(boolean pFlag) throws EJBException;

    /**
     * Returns the Id for this PendingDeployment's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getId() throws EJBException;

    /**
     * Sets the Id for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the Id value.
     **/
    public void setId(String pId) throws EJBException;

    /**
     * Returns the MessageCode for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getMessageCode() throws EJBException;

    /**
     * Sets the MessageCode for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the MessageCode value.
     **/
    public void setMessageCode(String pString) throws EJBException;

    /**
     * Returns the Next for this PendingDeployment's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public PendingDeployment getNext() throws EJBException;

    /**
     * Sets the Next for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pPendingDeployment the Next value.
     **/
    public void setNext(PendingDeployment pPendingDeployment)
            throws EJBException;

    /**
     * Returns the Previous for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public PendingDeployment getPrevious() throws EJBException;

    /**
     * Sets the Previous for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pPendingDeployment the Previous value.
     **/
    public void setPrevious(PendingDeployment pPendingDeployment)
            throws EJBException;

    /**
     * Returns the ProjectIDs for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String[] getProjectIDs() throws EJBException;

    /**
     * Sets the ProjectIDs for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the ProjectIDs value.
     **/
    public void setProjectIDs(String[] pString) throws EJBException;

    /**
     * Returns the Status for this PendingDeployment's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public int getStatus() throws EJBException;


    /**
     * Indicates whether or not the status property has been assigned
     * a value (i.e. has been set, and not just retrieved).
     * @return whether or not the status property has been set.
     **/

    public boolean getHasStatus() throws EJBException;

    /**
     * Sets the Status for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pInt the Status value.
     **/
    public void setStatus(int pInt) throws EJBException;

    /**
     * Explicitly sets (or clears) this PendingDeployment's status property,
     * regardless of whether or not it has been read or written.
     * @param pFlag the new "hasStatus" value.
     **/

    public void setHasStatus(boolean pFlag) throws EJBException;

    /**
     * Returns the StrictFileOps for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public int getStrictFileOps() throws EJBException;


    /**
     * Indicates whether or not the strictFileOps property has been assigned
     * a value (i.e. has been set, and not just retrieved).
     * @return whether or not the strictFileOps property has been set.
     **/

    public boolean getHasStrictFileOps() throws EJBException;

    /**
     * Sets the StrictFileOps for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pInt the StrictFileOps value.
     **/
    public void setStrictFileOps(int pInt) throws EJBException;

    /**
     * Explicitly sets (or clears) this PendingDeployment's strictFileOps
     * property, regardless of whether or not it has been read or written.
     * @param pFlag the new "hasStrictFileOps" value.
     **/

    public void setHasStrictFileOps(boolean pFlag) throws EJBException;

    /**
     * Returns the StrictRepoOps for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public int getStrictRepoOps() throws EJBException;


    /**
     * Indicates whether or not the strictRepoOps property has been assigned
     * a value (i.e. has been set, and not just retrieved).
     * @return whether or not the strictRepoOps property has been set.
     **/

    public boolean getHasStrictRepoOps() throws EJBException;

    /**
     * Sets the StrictRepoOps for this PendingDeployment's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pInt the StrictRepoOps value.
     **/
    public void setStrictRepoOps(int pInt) throws EJBException;

    /**
     * Explicitly sets (or clears) this PendingDeployment's strictRepoOps
     * property, regardless of whether or not it has been read or written.
     * @param pFlag the new "hasStrictRepoOps" value.
     **/

    public void setHasStrictRepoOps(boolean pFlag) throws EJBException;

    /**
     * Returns the TargetID for this PendingDeployment's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getTargetID() throws EJBException;

    /**
     * Sets the TargetID for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the TargetID value.
     **/
    public void setTargetID(String pString) throws EJBException;

    /**
     * Returns the Type for this PendingDeployment's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public PendingDeploymentType getType() throws EJBException;

    /**
     * Sets the Type for this PendingDeployment's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pPendingDeploymentType the Type value.
     **/
    public void setType(PendingDeploymentType pPendingDeploymentType)
             throws EJBException;

    /**
     * Returns the Version for this PendingDeployment's underlying database
     * tuple. This value is read-only.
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
     * Indicates whether or not this PendingDeployment's persistent
     * state has been removed from the database. This method is valid
     * only during a transaction.
     *
     * @return true if this PendingDeployment's persistent state has been removed,
     * and false, otherwise.
     * @exception EJBException if this RepositoryItem has left the container's
     * pool (e.g., due to a system-level exception) and is therefore
     * logically non-existent.
     **/
    public boolean isRemoved() throws EJBException;

    /**
     * Copies the property values for this PendingDeployment's underlying
     * database tuple to the target object.
     * @param pPendingDeployment the destination for the property values
     * for this PendingDeployment's underlying database tuple.
     **/
    public void copyTo(PendingDeployment pPendingDeployment)
             throws EJBException;

    /**
     * Writes the property values for this PendingDeployment's underlying
     * database tuple to the underlying database. When being used
     * in persistence framework mode, the container will ignore this
     * method and will instead decide when writes are necessary.
     **/
    public void writeInstance() throws EJBException;

    /**
     * When being used in persistence framework mode, calling this method
     * will mark this PendingDeployment as dirty and immediately write
     * the PendingDeployment's property values to its underlying database
     * tuple.
     **/
    public void prepareInstanceForWrite() throws EJBException;

    /**
     * Indicates whether this RepositoryItem is mutable.
     **/
    public boolean _isMutable();

}
