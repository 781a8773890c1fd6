package atg.epub.project;

import atg.epub.project.pv.TopologyDef_PV;

import java.io.Serializable;

import javax.ejb.EJBException;

/**
 *
Represents the topology of targets and deployment agents.

There is:
  1. the primary topology
  2. surrogate topologies, which represent alternate structures.

		<UL>
		<LI>
		the property id
		a <code>String</code>
			</LI>
	    <LI>
		the property primary
		a <code>boolean</code>
			</LI>
	    <LI>
		the property targets
		a <code>List&lt;TargetDef&gt;</code>
			</LI>
    </UL>
**/
public abstract class _TopologyDef_Impl 
  implements
    TopologyDef_PV  ,
    Serializable  
{

  /**
   *
   * @return true if the repository item is no longer in the repository
   * @throws EJBException
   */
  public boolean isRemoved()
      throws EJBException
  {
    // Default for non-repository objects; the repository wrapper overrides it.
    return false;
  }
  
  public String _getItemDescriptorName()
  {
    return "topologyDef";
  }

  public Class _getObjectInterfaceClass()
  {
    return TopologyDef.class;
  }
  
  /**
   * Copies the primary flag and the targets to the given topology.
  **/
  public void copyTo(atg.epub.project.TopologyDef destination) 
    throws EJBException
  {
    // Presence is copied before the value, so an unset primary stays unset on the destination
    // instead of turning into false.
    if (!getHasPrimary())
      destination.setHasPrimary(false);
    else
      destination.setPrimary(isPrimary());
      
    // The list is passed as is. A bean destination stores the same reference, so both objects then
    // share one list.
    destination.setTargets(getTargets());
        
  }

}
