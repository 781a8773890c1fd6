/*
 * Shared base for transport definitions that fixes the item descriptor name and interface class,
 * reports not removed, and copies properties between instances.
 */
package atg.epub.project;

import atg.epub.project.pv.TransportDef_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

public abstract class _TransportDef_Impl implements TransportDef_PV, Serializable {
  public boolean isRemoved() 
    throws EJBException
  {
      return false;
  }

  public java.lang.String _getItemDescriptorName() {
    return "transportDef";
  }

  public Class _getObjectInterfaceClass() {
    return atg.epub.project.TransportDef.class;
  }

  /**
   * Copies jndiName, rmiURI and transportType only; the destination keeps its own id and version.
   */
  public void copyTo(TransportDef destination) 
      throws EJBException 
  {
    destination.setJndiName(getJndiName());
    destination.setRmiURI(getRmiURI());
    destination.setTransportType(getTransportType());
  }
}
