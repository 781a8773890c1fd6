package atg.epub.project;

import javax.ejb.EJBLocalObject;

import atg.dtm.TransactionDemarcationException;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Property view and operations for one atg.epub.project.Process. The supertype is fully qualified
 * because java.lang.Process is always in scope. Workflow has only a getter, while WorkflowId has a
 * getter and a read-only setter. History, PreviousProjectIds, TaskInfos and WorkflowInstances are
 * raw List or Set types with unchecked element types. complete must run inside a transaction and
 * reports a call outside one through the checked TransactionDemarcationException. getLastProject
 * reports an empty previous-project list through FinderException, not a null return. delete may
 * fail with InvalidStateException, depending on status, or with RemoveException when related
 * entities cannot be removed.
 */
public interface Process extends EJBLocalObject {
    /**
     * Returns the Activity for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getActivity() throws EJBException;

    /**
     * Sets the Activity for this Process's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Activity value.
     **/
    public void setActivity(String pString) throws EJBException;

    /**
     * Returns the CompletionDate for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getCompletionDate() throws EJBException;

    /**
     * Sets the CompletionDate for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the CompletionDate value.
     **/
    public void setCompletionDate(Timestamp pTimestamp)
             throws EJBException;

    /**
     * Returns the CreationDate for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getCreationDate() throws EJBException;

    /**
     * Sets the CreationDate for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the CreationDate value.
     **/
    public void setCreationDate(Timestamp pTimestamp)
             throws EJBException;

    /**
     * Returns the Creator for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public RepositoryItem getCreator() throws EJBException;

    /**
     * Sets the Creator for this Process's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pRepositoryItem the Creator value.
     **/
    public void setCreator(RepositoryItem pRepositoryItem)
             throws EJBException;

    /**
     * Returns the Description for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getDescription() throws EJBException;

    /**
     * Sets the Description for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Description value.
     **/
    public void setDescription(String pString) throws EJBException;

    /**
     * Returns the DisplayName for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getDisplayName() throws EJBException;

    /**
     * Sets the DisplayName for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the DisplayName value.
     **/
    public void setDisplayName(String pString) throws EJBException;

    /**
     * Returns the History for this Process's underlying database tuple.
     * This value is read-only.
     * @return the value of the property.
     **/
    public List getHistory() throws EJBException;

    /**
     * Sets the History for this Process's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pList the History value.
     **/
    public void setHistory(List pList) throws EJBException;

    /**
     * Returns the Id for this Process's underlying database tuple.
     * This value is read-only.
     * @return the value of the property.
     **/
    public String getId() throws EJBException;

    /**
     * Sets the Id for this Process's underlying database tuple. This
     * value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the Id value.
     **/
    public void setId(String pId) throws EJBException;

    /**
     * Returns the PreviousProjectIds for this Process's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public List getPreviousProjectIds() throws EJBException;

    /**
     * Sets the PreviousProjectIds for this Process's underlying
     * database tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pList the PreviousProjectIds value.
     **/
    public void setPreviousProjectIds(List pList)
             throws EJBException;

    /**
     * Returns the Project for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Project getProject() throws EJBException;

    /**
     * Sets the Project for this Process's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pProject the Project value.
     **/
    public void setProject(Project pProject) throws EJBException;

    /**
     * Returns the Status for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public ProcessEnumStatus getStatus() throws EJBException;

    /**
     * Sets the Status for this Process's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pProcessEnumStatus the Status value.
     **/
    public void setStatus(ProcessEnumStatus pProcessEnumStatus)
             throws EJBException;

    /**
     * Returns the StatusDetail for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getStatusDetail() throws EJBException;

    /**
     * Sets the StatusDetail for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the StatusDetail value.
     **/
    public void setStatusDetail(String pString) throws EJBException;

    /**
     * Returns the TaskInfos for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Set getTaskInfos() throws EJBException;

    /**
     * Sets the TaskInfos for this Process's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pSet the TaskInfos value.
     **/
    public void setTaskInfos(Set pSet) throws EJBException;

    /**
     * Returns the Version for this Process's underlying database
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
     * Returns the Workflow for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public RepositoryItem getWorkflow() throws EJBException;

    /**
     * Returns the WorkflowId for this Process's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getWorkflowId() throws EJBException;

    /**
     * Sets the WorkflowId for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the WorkflowId value.
     **/
    public void setWorkflowId(String pString) throws EJBException;

    /**
     * Returns the WorkflowInstances for this Process's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Set getWorkflowInstances() throws EJBException;

    /**
     * Sets the WorkflowInstances for this Process's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pSet the WorkflowInstances value.
     **/
    public void setWorkflowInstances(Set pSet) throws EJBException;

    /**
     * Indicates whether or not this Process's persistent state has
     * been removed from the database. This method is valid only during
     * a transaction.
     *
     * @return true if this Process's persistent state has been removed, and
     * false, otherwise.
     * @exception EJBException if this RepositoryItem has left the container's
     * pool (e.g., due to a system-level exception) and is therefore
     * logically non-existent.
     **/
    public boolean isRemoved() throws EJBException;

    /**
     * Copies the property values for this Process's underlying database
     * tuple to the target object.
     * @param pProcess the destination for the property values for this
     * Process's underlying database tuple.
     **/
    public void copyTo(atg.epub.project.Process pProcess) throws EJBException;

    /**
     * Writes the property values for this Process's underlying database
     * tuple to the underlying database. When being used in persistence
     * framework mode, the container will ignore this method and will
     * instead decide when writes are necessary.
     **/
    public void writeInstance() throws EJBException;

    /**
     * When being used in persistence framework mode, calling this method will
     * mark this Process as dirty and immediately write the Process's property
     * values to its underlying database tuple.
     **/
    public void prepareInstanceForWrite() throws EJBException;

    /**
     * Indicates whether this RepositoryItem is mutable.
     **/
    public boolean _isMutable();

    /**
     * Adds a new History to this process
     **/
    public History addHistory(String pActionName, String pActionType,
            String pDescription, Collection pActionParams)
            throws CreateException, TransactionDemarcationException, EJBException;

    /**
     * Completes this Process as follows:
     * <UL>
     * <LI>set the status to completed</LI>
     * <LI>move the completion date to now</LI>
     * </UL>
     *
     * This method must be called inside a transaction.
     *
     * @exception TransactionDemarcationException if this method is called
     * outside a transaction
     **/
    public void complete() throws TransactionDemarcationException, EJBException;

    /**
     * Deletes this Process. The main goal of this method is to
     * cleanup all related resources.
     *
     * @exception InvalidStateException if the current project status is not
     * New and not Completed
     * @exception RemoveException if this project could not be deleted or
     * one of its related entities could not be deleted
     **/
    public void delete() throws InvalidStateException, RemoveException, TransactionDemarcationException, EJBException;

    /**
     * Gets the last promoted project from this process. This is usually
     * the same as the project associated with the process, but since
     * processes are reusable the project may be promoted, then re-exported,
     * so the project may change (but the previous project will still be
     * associated).
     *
     * @exception FinderException when no previous projects are associated
     * with this process or the last project promoted from this process
     * could not be found
     **/
    public Project getLastProject() throws FinderException, EJBException;

    /**
     * Returns the metadata for this process.
     **/
    public RepositoryItem getProcessData()
          throws EJBException;
    
    /**
     * Counterpart of getProcessData; it takes the metadata as a RepositoryItem. Unlike the
     * property setters above, it carries no read-only note and declares only the unchecked
     * EJBException.
     */
    public void setProcessData(RepositoryItem pData)
          throws EJBException;
}
