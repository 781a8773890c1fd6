package atg.epub.project.pv;

import atg.epub.project.History;
import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;

/**
 * Property view over one History record. Every setter here is documented as read-only and throws
 * the unchecked UnsupportedOperationException, so a History is meant to be read after creation,
 * not edited through this view. ActionParams is a raw List, so no element type is checked.
 * Process_PV.addHistory takes the action parameters as a Collection, while this getter hands them
 * back as a List. The Profile is a plain RepositoryItem, not a typed bean.
 */
public interface History_PV extends History {
    /**
     * Returns the Action for this History's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getAction() throws EJBException;

    /**
     * Sets the Action for this History's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Action value.
     **/
    public void setAction(String pString) throws EJBException;

    /**
     * Returns the ActionParams for this History's underlying
     * database tuple. This value is read-only.
     * @return the value of the property.
     **/
    public List getActionParams() throws EJBException;

    /**
     * Sets the ActionParams for this History's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pList the ActionParams value.
     **/
    public void setActionParams(List pList) throws EJBException;

    /**
     * Returns the ActionType for this History's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getActionType() throws EJBException;

    /**
     * Sets the ActionType for this History's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the ActionType value.
     **/
    public void setActionType(String pString) throws EJBException;

    /**
     * Returns the Description for this History's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public String getDescription() throws EJBException;

    /**
     * Sets the Description for this History's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pString the Description value.
     **/
    public void setDescription(String pString) throws EJBException;

    /**
     * Returns the Id for this History's underlying database tuple.
     * This value is read-only.
     * @return the value of the property.
     **/
    public String getId() throws EJBException;

    /**
     * Sets the Id for this History's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pId the Id value.
     **/
    public void setId(String pId) throws EJBException;

    /**
     * Returns the Profile for this History's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public RepositoryItem getProfile() throws EJBException;

    /**
     * Sets the Profile for this History's underlying database tuple.
     * This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pRepositoryItem the Profile value.
     **/
    public void setProfile(RepositoryItem pRepositoryItem)
             throws EJBException;

    /**
     * Returns the Timestamp for this History's underlying database
     * tuple. This value is read-only.
     * @return the value of the property.
     **/
    public Timestamp getTimestamp() throws EJBException;

    /**
     * Sets the Timestamp for this History's underlying database
     * tuple. This value is read-only and so an UnsupportedOperationException
     * is thrown if this method is invoked.
     * @param pTimestamp the Timestamp value.
     **/
    public void setTimestamp(Timestamp pTimestamp) throws EJBException;

    /**
     * Indicates whether or not this History's persistent state has
     * been removed from the database. This method is valid only during
     * a transaction.
     *
     * @return true if this History's persistent state has been removed, and
     * false, otherwise.
     * @exception EJBException if this RepositoryItem has left the container's
     * pool (e.g., due to a system-level exception) and is therefore
     * logically non-existent.
     **/
    public boolean isRemoved() throws EJBException;

    /**
     * Copies the property values for this History's underlying database
     * tuple to the target object.
     * @param pHistory the destination for the property values for this
     * History's underlying database tuple.
     **/
    public void copyTo(History pHistory) throws EJBException;

    /**
     * Writes the property values for this History's underlying database
     * tuple to the underlying database. When being used in persistence
     * framework mode, the container will ignore this method and will
     * instead decide when writes are necessary.
     **/
    public void writeInstance() throws EJBException;

    /**
     * When being used in persistence framework mode, calling this method will
     * mark this History as dirty and immediately write the History's property
     * values to its underlying database tuple.
     **/
    public void prepareInstanceForWrite() throws EJBException;

    /**
     * Indicates whether this RepositoryItem is mutable.
     **/
    public boolean _isMutable();

}
