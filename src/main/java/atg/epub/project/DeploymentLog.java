package atg.epub.project;

import javax.ejb.EJBLocalObject;

import atg.repository.RepositoryItem;

import java.sql.Timestamp;

import javax.ejb.EJBException;

/**
 * Property view over one DeploymentLog record. Almost every setter is documented as read-only and
 * throws the unchecked UnsupportedOperationException, which no throws clause reveals.
 * strictFileOps and strictRepoOps are ints whose getter cannot tell a stored value from an unset
 * one, so read getHasStrictFileOps or getHasStrictRepoOps first. setHasStrictFileOps and
 * setHasStrictRepoOps can clear that flag regardless of reads or writes. DeploymentMode,
 * DeploymentType and Status are typed enums here, while the home finders take the type as a
 * String. The timestamps are java.sql.Timestamp, not java.util.Date, even though
 * findByTargetSinceDate filters with a Date.
 */
public interface DeploymentLog extends EJBLocalObject {
    /**
     * Returns the Actor for this DeploymentLog's underlying
     * database tuple. 
     * @return the value of the property.
     **/
    public RepositoryItem getActor() throws EJBException;

    /**
     * Sets the Actor for this DeploymentLog's underlying database
     * tuple. 
     * @param pRepositoryItem the Actor value.
     **/
    public void setActor(RepositoryItem pRepositoryItem)
             throws EJBException;

    /**
     * Returns the BeginTime for this DeploymentLog's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getBeginTime() throws EJBException;

    /**
     * Sets the BeginTime for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the BeginTime value.
     **/
    public void setBeginTime(Timestamp pTimestamp)
             throws EJBException;

    /**
     * Returns the DelimitedProjectIds for this DeploymentLog's
     * underlying database tuple. 
     * @return the value of the property.
     **/
    public String getDelimitedProjectIds() throws EJBException;

    /**
     * Sets the DelimitedProjectIds for this DeploymentLog's underlying
     * database tuple. 
     * @param pString the DelimitedProjectIds value.
     **/
    public void setDelimitedProjectIds(String pString)
             throws EJBException;

    /**
     * Returns the Delimiter for this DeploymentLog's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getDelimiter() throws EJBException;

    /**
     * Sets the Delimiter for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Delimiter value.
     **/
    public void setDelimiter(String pString) throws EJBException;

    /**
     * Returns the DeploymentId for this DeploymentLog's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getDeploymentId() throws EJBException;

    /**
     * Sets the DeploymentId for this DeploymentLog's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the DeploymentId value.
     **/
    public void setDeploymentId(String pId) throws EJBException;

    /**
     * Returns the DeploymentMode for this DeploymentLog's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public DeploymentLogEnumDeploymentMode getDeploymentMode()
             throws EJBException;

    /**
     * Sets the DeploymentMode for this DeploymentLog's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pDeploymentLogEnumDeploymentMode the DeploymentMode value.
     **/
    public void setDeploymentMode(DeploymentLogEnumDeploymentMode pDeploymentLogEnumDeploymentMode)
             throws EJBException;

    /**
     * Returns the DeploymentType for this DeploymentLog's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public DeploymentLogEnumDeploymentType getDeploymentType()
             throws EJBException;

    /**
     * Sets the DeploymentType for this DeploymentLog's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pDeploymentLogEnumDeploymentType the DeploymentType value.
     **/
    public void setDeploymentType(DeploymentLogEnumDeploymentType pDeploymentLogEnumDeploymentType)
             throws EJBException;

    /**
     * Returns the EndTime for this DeploymentLog's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getEndTime() throws EJBException;

    /**
     * Sets the EndTime for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the EndTime value.
     **/
    public void setEndTime(Timestamp pTimestamp) throws EJBException;

    /**
     * Returns the Id for this DeploymentLog's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getId() throws EJBException;

    /**
     * Sets the Id for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the Id value.
     **/
    public void setId(String pId) throws EJBException;

    /**
     * Returns the LogTime for this DeploymentLog's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getLogTime() throws EJBException;

    /**
     * Sets the LogTime for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the LogTime value.
     **/
    public void setLogTime(Timestamp pTimestamp) throws EJBException;

    /**
     * Returns the Status for this DeploymentLog's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public DeploymentLogEnumStatus getStatus() throws EJBException;

    /**
     * Sets the Status for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pDeploymentLogEnumStatus the Status value.
     **/
    public void setStatus(DeploymentLogEnumStatus pDeploymentLogEnumStatus)
             throws EJBException;

    /**
     * Returns the StrictFileOps for this DeploymentLog's underlying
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
     * Sets the StrictFileOps for this DeploymentLog's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pInt the StrictFileOps value.
     **/
    public void setStrictFileOps(int pInt) throws EJBException;

    /**
     * Explicitly sets (or clears) this DeploymentLog's strictFileOps property,
     * regardless of whether or not it has been read or written.
     * @param pFlag the new "hasStrictFileOps" value.
     **/

    public void setHasStrictFileOps(boolean pFlag) throws EJBException;

    /**
     * Returns the StrictRepoOps for this DeploymentLog's underlying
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
     * Sets the StrictRepoOps for this DeploymentLog's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pInt the StrictRepoOps value.
     **/
    public void setStrictRepoOps(int pInt) throws EJBException;

    /**
     * Explicitly sets (or clears) this DeploymentLog's strictRepoOps property,
     * regardless of whether or not it has been read or written.
     * @param pFlag the new "hasStrictRepoOps" value.
     **/

    public void setHasStrictRepoOps(boolean pFlag) throws EJBException;

    /**
     * Returns the TargetName for this DeploymentLog's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getTargetName() throws EJBException;

    /**
     * Sets the TargetName for this DeploymentLog's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the TargetName value.
     **/
    public void setTargetName(String pString) throws EJBException;

    /**
     * Indicates whether or not this DeploymentLog's persistent state has been
     * removed from the database. This method is valid only during
     * a transaction.
     *
     * @return true if this DeploymentLog's persistent state has been removed, and
     * false, otherwise.
     * @exception EJBException if this RepositoryItem has left the container's
     * pool (e.g., due to a system-level exception) and is therefore
     * logically non-existent.
     **/
    public boolean isRemoved() throws EJBException;

    /**
     * Copies the property values for this DeploymentLog's underlying
     * database tuple to the target object.
     * @param pDeploymentLog the destination for the property values for
     * this DeploymentLog's underlying database tuple.
     **/
    public void copyTo(DeploymentLog pDeploymentLog)
             throws EJBException;

    /**
     * Writes the property values for this DeploymentLog's underlying
     * database tuple to the underlying database. When being used in
     * persistence framework mode, the container will ignore this method
     * and will instead decide when writes are necessary.
     **/
    public void writeInstance() throws EJBException;

    /**
     * When being used in persistence framework mode, calling this method will
     * mark this DeploymentLog as dirty and immediately write the DeploymentLog's
     * property values to its underlying database tuple.
     **/
    public void prepareInstanceForWrite() throws EJBException;

    /**
     * Indicates whether this RepositoryItem is mutable.
     **/
    public boolean _isMutable();
}
