package atg.epub.project;

import java.io.Serializable;

/**
 * Base shared by the TargetDef flavors. It holds no state and reads and writes only through the
 * property accessors a subclass supplies.
 */
abstract public class _TargetDef_Impl
implements atg.epub.project.pv.TargetDef_PV, Serializable
{
  /**
   * This item is never reported as removed.
   */
    public boolean isRemoved()
    throws javax.ejb.EJBException
    {
        return false;
    }

    /**
     * Return the name of this item's item descriptor.
     */
    public String _getItemDescriptorName()
    {
        return "targetDef";
    }

    /**
     * Return this item's java interface class.
     */
    public Class _getObjectInterfaceClass()
    {
        return atg.epub.project.TargetDef.class;
    }

    /**
     * Copy properties to the given destination object.
     */
    public void copyTo(atg.epub.project.TargetDef dst)
    throws javax.ejb.EJBException
    {
        // Copies every property except id and version. Set and map values go across by reference,
        // so both objects share them.
        dst.setAgents(getAgents());
        
        dst.setCreationTime(getCreationTime());
        
        dst.setDescription(getDescription());
        
        dst.setDestinations(getDestinations());
        
        dst.setDisplayName(getDisplayName());
        
        // If the property has no value, mark it unset on the destination.
        if (!getHasFlagAgents()) {
            // Keeps the destination's value consistent with its unset flag. The setter path would
            // mark it set.
            dst.setHasFlagAgents(false);
        } else {
            dst.setFlagAgents(isFlagAgents());
        }
        
        // If the property has no value, mark it unset on the destination.
        if (!getHasHalted()) {
            dst.setHasHalted(false);
        } else {
            dst.setHalted(isHalted());
        }
        
        dst.setInitialSnapshotName(getInitialSnapshotName());
        
        dst.setSurrogateFor(getSurrogateFor());
        
        dst.setTargetType(getTargetType());
    }

}
