/*
 * Supplies the fixed parts of a history item view: it reports the item as not removed, names the
 * "history" item descriptor and the History interface class, and copies the six non-id properties
 * to another History through its own getters.
 */
package atg.epub.project;

import atg.epub.project.pv.History_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _History_Impl implements History_PV, Serializable
{
  
  public boolean isRemoved()
    throws EJBException
  {
    return false;
  }

  
  public String _getItemDescriptorName()
  {
    return "history";
  }

    
  public Class _getObjectInterfaceClass()
  {
    return atg.epub.project.History.class;
  }

  
  /**
   * The id is not copied, so the destination keeps its own identity, and each value comes from
   * this object's getter, which a subclass decides.
   */
  public void copyTo(History destination)
    throws EJBException
  {
    destination.setAction(getAction());
    destination.setActionParams(getActionParams());
    destination.setActionType(getActionType());
    destination.setDescription(getDescription());
    destination.setProfile(getProfile());
    destination.setTimestamp(getTimestamp());
  }

}
