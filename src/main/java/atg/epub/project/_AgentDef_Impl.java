/*
 * Holds the behaviour common to AgentDef implementations: the "agentDef" descriptor name, the
 * AgentDef interface class, a fixed not-removed status, and copying of properties onto another
 * AgentDef.
 */
package atg.epub.project;

import atg.epub.project.pv.AgentDef_PV;

import javax.ejb.EJBException;

public abstract class _AgentDef_Impl implements AgentDef_PV, java.io.Serializable {

  public boolean isRemoved() throws EJBException {
    return false;
  }

  public String _getItemDescriptorName() {
    return "agentDef";
  }

  public Class _getObjectInterfaceClass() {
    return AgentDef.class;
  }

  /**
   * Copies nine properties through the setters, leaving out id and version, and passes on whatever
   * objects the getters return, so the Map and Set values are not duplicated here.
   */
  public void copyTo(AgentDef __target) throws EJBException {
    __target.setCreationTime(getCreationTime());
    __target.setDescription(getDescription());
    __target.setDestinationMap(getDestinationMap());
    __target.setDisplayName(getDisplayName());
    __target.setExcludeAssetDestinations(getExcludeAssetDestinations());
    __target.setIncludeAssetDestinations(getIncludeAssetDestinations());
    __target.setPrincipalAssets(getPrincipalAssets());
    __target.setSurrogateFor(getSurrogateFor());
    __target.setTransport(getTransport());
  }

}
