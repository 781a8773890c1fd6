/*
 * Local EJB object interface for one history entry: an action with its parameter list and type, a
 * description, an id, the acting profile item and a timestamp. Every accessor declares
 * EJBException. It also has members to copy the entry into another History, check whether it was
 * removed, and prepare and write the instance.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

public interface History extends EJBLocalObject {
    
    public String getAction() throws EJBException;
    
    public void setAction(String pAction) throws EJBException;
    
    /**
     * The parameter list is untyped, so callers must know what element types the action stores.
     */
    public List getActionParams() throws EJBException;
    
    public void setActionParams(List pActionParams) throws EJBException;
    
    public String getActionType() throws EJBException;
    
    public void setActionType(String pActionType) throws EJBException;
    
    public String getDescription() throws EJBException;
    
    public void setDescription(String pDescription) throws EJBException;
    
    public String getId() throws EJBException;
    
    public void setId(String pId) throws EJBException;
    
    public RepositoryItem getProfile() throws EJBException;
    
    public void setProfile(RepositoryItem pProfile) throws EJBException;
    
    public Timestamp getTimestamp() throws EJBException;
    
    public void setTimestamp(Timestamp pTimestamp) throws EJBException;

    public boolean isRemoved() throws EJBException;

    /**
     * The target is another History, so values move between entries without exposing the
     * implementation behind either one.
     */
    public void copyTo(History pToObject) throws EJBException;

    public void writeInstance() throws EJBException;

    public void prepareInstanceForWrite () throws EJBException;

    /**
     * Unlike every other member, it declares no EJBException.
     */
    public boolean _isMutable ();
}
