package atg.epub.project;

import javax.ejb.EJBLocalObject;


import java.sql.Timestamp;

import javax.ejb.EJBException;

/**
 * Property view over one ProcessTaskInfo record. Nearly every setter is documented as read-only
 * and throws the unchecked UnsupportedOperationException. Priority is an int whose getter cannot
 * tell a stored value from an unset one. Read getHasPriority first; setHasPriority can clear that
 * flag directly. Version has a getter and getHasVersion but no setter. setLastActionDate takes a
 * java.sql.Timestamp even though its parameter is named pDate. Process is fully qualified because
 * java.lang.Process would otherwise be the type meant.
 */
public interface ProcessTaskInfo extends EJBLocalObject {
    /**
     * Returns the Acl for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getAcl() throws EJBException;

    /**
     * Sets the Acl for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Acl value.
     **/
    public void setAcl(String pString) throws EJBException;

    /**
     * Returns the Id for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getId() throws EJBException;

    /**
     * Sets the Id for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the Id value.
     **/
    public void setId(String pId) throws EJBException;

    /**
     * Returns the LastActionDate for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getLastActionDate() throws EJBException;

    /**
     * Sets the LastActionDate for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pDate the LastActionDate value.
     **/
    public void setLastActionDate(Timestamp pDate)
             throws EJBException;

    /**
     * Returns the LastActorName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getLastActorName() throws EJBException;

    /**
     * Sets the LastActorName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the LastActorName value.
     **/
    public void setLastActorName(String pString)
             throws EJBException;

    /**
     * Returns the LastOutcomeElementId for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getLastOutcomeElementId() throws EJBException;

    /**
     * Sets the LastOutcomeElementId for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the LastOutcomeElementId value.
     **/
    public void setLastOutcomeElementId(String pString)
             throws EJBException;

    /**
     * Returns the OwnerName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getOwnerName() throws EJBException;

    /**
     * Sets the OwnerName for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the OwnerName value.
     **/
    public void setOwnerName(String pString) throws EJBException;

    /**
     * Returns the Priority for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public int getPriority() throws EJBException;


    /**
     * Indicates whether or not the priority property has been assigned
     * a value (i.e. has been set, and not just retrieved).
     * @return whether or not the priority property has been set.
     **/

    public boolean getHasPriority() throws EJBException;

    /**
     * Sets the Priority for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pInt the Priority value.
     **/
    public void setPriority(int pInt) throws EJBException;

    /**
     * Explicitly sets (or clears) this ProcessTaskInfo's priority property,
     * regardless of whether or not it has been read or written.
     * @param pFlag the new "hasPriority" value.
     **/

    public void setHasPriority(boolean pFlag) throws EJBException;

    /**
     * Returns the Process for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public atg.epub.project.Process getProcess() throws EJBException;

    /**
     * Sets the Process for this ProcessTaskInfo's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pProcess the Process value.
     **/
    public void setProcess(atg.epub.project.Process pProcess) throws EJBException;

    /**
     * Returns the ProcessName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getProcessName() throws EJBException;

    /**
     * Sets the ProcessName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the ProcessName value.
     **/
    public void setProcessName(String pString) throws EJBException;

    /**
     * Returns the SegmentName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getSegmentName() throws EJBException;

    /**
     * Sets the SegmentName for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the SegmentName value.
     **/
    public void setSegmentName(String pString) throws EJBException;

    /**
     * Returns the TaskElementId for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getTaskElementId() throws EJBException;

    /**
     * Sets the TaskElementId for this ProcessTaskInfo's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the TaskElementId value.
     **/
    public void setTaskElementId(String pString) throws EJBException;

    /**
     * Returns the Version for this ProcessTaskInfo's underlying database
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
     * Indicates whether or not this ProcessTaskInfo's persistent state
     * has been removed from the database. This method is valid only
     * during a transaction.
     *
     * @return true if this ProcessTaskInfo's persistent state has been removed,
     * and false, otherwise.
     * @exception EJBException if this RepositoryItem has left the container's
     * pool (e.g., due to a system-level exception) and is therefore
     * logically non-existent.
     **/
    public boolean isRemoved() throws EJBException;

    /**
     * Copies the property values for this ProcessTaskInfo's underlying
     * database tuple to the target object.
     * @param pProcessTaskInfo the destination for the property values
     * for this ProcessTaskInfo's underlying database tuple.
     **/
    public void copyTo(ProcessTaskInfo pProcessTaskInfo)
             throws EJBException;

    /**
     * Writes the property values for this ProcessTaskInfo's underlying
     * database tuple to the underlying database. When being used
     * in persistence framework mode, the container will ignore this
     * method and will instead decide when writes are necessary.
     **/
    public void writeInstance() throws EJBException;

    /**
     * When being used in persistence framework mode, calling this method
     * will mark this ProcessTaskInfo as dirty and immediately write
     * the ProcessTaskInfo's property values to its underlying database
     * tuple.
     **/
    public void prepareInstanceForWrite() throws EJBException;

    /**
     * Indicates whether this RepositoryItem is mutable.
     **/
    public boolean _isMutable();

}
