package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBLocalHome;

/**
 * Bean flavor of a targetDef item: property values live in plain fields of this object, with
 * nothing to prepare or write. Home lookups go through EPubHomes.beanImpl, while
 * _getRepositoryHome points at the repository flavor.
 */
public class _TargetDef_BeanImpl extends _TargetDef_Impl
  implements RJBeanObject
{
  /**
   * Serialization support: specifies version.
   */
  private static final long serialVersionUID = 1L;


    /**
     * Property agents.
     */
    Set mAgents = new HashSet<>();
    
    /**
     * Return the property 'agents'.
     */
    public Set getAgents() {
        // Returns the live set, not a copy, so changes made by the caller change this bean's
        // state.
        return mAgents;
    }
    
    /**
     * Set the property 'agents'.
     */
    public void setAgents(Set value)
    {
                // Stores the reference as given. A null replaces the initial empty set, and
                // getAgents then returns null.
                mAgents = value;
    }

    /**
     * Property creationTime.
     */
    java.sql.Timestamp mCreationTime;
    
    /**
     * Return the property 'creationTime'.
     */
    public java.sql.Timestamp getCreationTime() {
        return mCreationTime;
    }
    
    /**
     * Set the property 'creationTime'.
     */
    public void setCreationTime(java.sql.Timestamp value)
    {
                mCreationTime = value;
    }

    /**
     * Property description.
     */
    String mDescription;
    
    /**
     * Return the property 'description'.
     */
    public String getDescription() {
        return mDescription;
    }
    
    /**
     * Set the property 'description'.
     */
    public void setDescription(String value)
    {
                mDescription = value;
    }

    /**
     * Property destinations.
     */
    Map mDestinations = new HashMap<>();
    
    /**
     * Return the property 'destinations'.
     */
    public Map getDestinations() {
        // Returns the live map, not a copy. Callers and any object given it by copyTo share the
        // same instance.
        return mDestinations;
    }
    
    /**
     * Set the property 'destinations'.
     */
    public void setDestinations(Map value)
    {
                // Stores the reference as given. A null replaces the initial empty map.
                mDestinations = value;
    }

    /**
     * Property displayName.
     */
    String mDisplayName;
    
    /**
     * Return the property 'displayName'.
     */
    public String getDisplayName() {
        return mDisplayName;
    }
    
    /**
     * Set the property 'displayName'.
     */
    public void setDisplayName(String value)
    {
                mDisplayName = value;
    }

    /**
     * Property flagAgents.
     */
    boolean mFlagAgents;
    /**
     * Starts true, so a new bean reports flagAgents as set, with the value false.
     */
    boolean mHasFlagAgents = true;
    
    /**
     * Return the property 'flagAgents'.
     */
    public boolean isFlagAgents() {
        return mFlagAgents;
    }
    
    /**
     * Return true if property flagAgents is set
     */
    public boolean getHasFlagAgents() throws javax.ejb.EJBException
    {
        return mHasFlagAgents;
    }
    
    /**
     * Set the property 'flagAgents'.
     */
    public void setFlagAgents(boolean value)
    {
                mFlagAgents = value;
                // Assigning a value always marks the property set, even when the value is false.
                mHasFlagAgents = true;
    }
    
    /**
     * Set the property 'flagAgents' to the given state (set or unset)
     */
    public void setHasFlagAgents(boolean state) throws javax.ejb.EJBException
    {
        mHasFlagAgents = state;
        
        // Unsetting also resets the value to false, so isFlagAgents never returns a stale true
        // while unset.
        if (!state) {
            mFlagAgents = false;
        }
    }

    /**
     * Property halted.
     */
    boolean mHalted;
    /**
     * Starts true, so a new bean reports halted as set, with the value false.
     */
    boolean mHasHalted = true;
    
    /**
     * Return the property 'halted'.
     */
    public boolean isHalted() {
        return mHalted;
    }
    
    /**
     * Return true if property halted is set
     */
    public boolean getHasHalted() throws javax.ejb.EJBException
    {
        return mHasHalted;
    }
    
    /**
     * Set the property 'halted'.
     */
    public void setHalted(boolean value)
    {
                mHalted = value;
                // Assigning a value always marks the property set.
                mHasHalted = true;
    }
    
    /**
     * Set the property 'halted' to the given state (set or unset)
     */
    public void setHasHalted(boolean state) throws javax.ejb.EJBException
    {
        mHasHalted = state;
        
        // Unsetting also resets the value to false, so isHalted reads false while unset.
        if (!state) {
            mHalted = false;
        }
    }

    /**
     * Property id.
     */
    String mId;
    
    /**
     * Return the property 'id'.
     */
    public String getId() {
        return mId;
    }
    
    /**
     * Set the property 'id'.
     */
    public void setId(String value)
    {
                mId = value;
    }

    /**
     * Property initialSnapshotName.
     */
    String mInitialSnapshotName;
    
    /**
     * Return the property 'initialSnapshotName'.
     */
    public String getInitialSnapshotName() {
        return mInitialSnapshotName;
    }
    
    /**
     * Set the property 'initialSnapshotName'.
     */
    public void setInitialSnapshotName(String value)
    {
                mInitialSnapshotName = value;
    }

    /**
     * Property surrogateFor.
     */
    atg.epub.project.TargetDef mSurrogateFor;
    
    /**
     * Return the property 'surrogateFor'.
     */
    public atg.epub.project.TargetDef getSurrogateFor() {
        return mSurrogateFor;
    }
    
    /**
     * Set the property 'surrogateFor'.
     */
    public void setSurrogateFor(atg.epub.project.TargetDef value)
    {
                mSurrogateFor = value;
    }

    /**
     * Property targetType.
     */
    atg.epub.project.TargetDefTargetType mTargetType;
    
    /**
     * Return the property 'targetType'.
     */
    public atg.epub.project.TargetDefTargetType getTargetType() {
        return mTargetType;
    }
    
    /**
     * Set the property 'targetType'.
     */
    public void setTargetType(atg.epub.project.TargetDefTargetType value)
    {
                mTargetType = value;
    }

    /**
     * Property version.
     */
    int mVersion;
    /**
     * This class declares no setter for version. The flag keeps its initial true, and getVersion
     * returns 0 until the field is assigned.
     */
    boolean mHasVersion = true;
    
    /**
     * Return the property 'version'.
     */
    public int getVersion() {
        return mVersion;
    }
    
    /**
     * Return true if property version is set
     */
    public boolean getHasVersion() throws javax.ejb.EJBException
    {
        return mHasVersion;
    }
    
    // ===================================================================
    /**
     * Nothing to write for a bean instance.
     */
    public void writeInstance()
      throws javax.ejb.EJBException
    {
    }

    // ===================================================================
    /**
     * Nothing to prepare for a bean instance.
     */
    public void prepareInstanceForWrite()
      throws javax.ejb.EJBException
    {
    }

    // ===================================================================
    /**
     * A bean instance is always mutable.
     */
    public boolean _isMutable()
    {
        return true;
    }

    public EJBLocalHome getEJBLocalHome()
    {
        // Bean-flavor home. The repository flavor's home is returned by _getRepositoryHome.
        return EPubHomes.beanImpl.mTargetDefHome;
    }

    // Home of the repository flavor of this item.

    public EJBLocalHome _getRepositoryHome()
    {
        return EPubHomes.reposImpl.mTargetDefHome;
    }

    public Object getPrimaryKey()
      throws javax.ejb.EJBException
    {
        // A bean instance has no primary key of its own, so the answer is left to RJSupport.
        return RJSupport.cantCallGetPrimaryKeyOnBean();
    }

    public boolean isIdentical(javax.ejb.EJBLocalObject obj)
    {
        // Identity is reference equality. Two beans holding the same id are not identical.
        return obj == this;
    }

    public void remove() throws javax.ejb.RemoveException
    {
        // Stub method.
    }
}
