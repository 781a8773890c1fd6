/*
 * Wraps one repository item as a topology definition, reading each property straight from the
 * wrapped item and writing only through a mutable item obtained on demand. Getters read mItem and
 * setters write mMutableItem. prepareInstanceForWrite fills mMutableItem once, and every setter,
 * writeInstance and remove call it first, so callers need not. Changes are saved by writeInstance,
 * which passes the mNewlyCreated flag to the write and then clears it. Identity, equality and
 * hashing all follow the wrapped item.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

public class _TopologyDef_ReposImpl extends _TopologyDef_Impl implements RepositoryItemWrapper, RJRepositoryObject {
	private static final long serialVersionUID = 1L;

    /**
     * mItem is what every getter reads. mMutableItem stays null until a write is prepared, and
     * _isMutable reports exactly that.
     */
    RepositoryItem mItem;
    MutableRepositoryItem mMutableItem;
  
    boolean mNewlyCreated;
    public boolean isNewlyCreated() {
      return mNewlyCreated;
    }

    /**
     * A newly created item that is already mutable becomes the write target at once. An existing
     * item, or a non-mutable one, leaves mMutableItem null until the first write prepares it.
     */
    _TopologyDef_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated) {
        mItem = pItem;
        mNewlyCreated = pNewlyCreated;
        if (mNewlyCreated && mItem instanceof MutableRepositoryItem)
          mMutableItem = (MutableRepositoryItem) mItem;
    }
    
    /**
     * Used for existing items: mNewlyCreated stays false and every write goes through
     * prepareInstanceForWrite.
     */
    _TopologyDef_ReposImpl(RepositoryItem pItem) {
        mItem = pItem;
    }
    
    public String toString() {
        return super.toString() + "[item=" + mItem + "]";
    }

    public RepositoryItem _getRepositoryItem() { 
        return mItem;
    }

    public Object getPropertyValue(String propertyName) {
        return RJSupport.getPropertyValue(mItem, propertyName);
    }
    
    public void setPropertyValue(String propertyName, Object value) 
        throws EJBException 
    {
        // Like the typed setters below, this makes the wrapper mutable first.
        prepareInstanceForWrite();
        // The trailing null passes no item type name, unlike the typed setters, which pass the
        // topology class name.
        RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
    }

    public String getId() 
         throws EJBException
    {
        return (String) 
            RJSupport.getPropertyValue(mItem, "id");
    }
    public void setId(String value) 
         throws EJBException
    {
        prepareInstanceForWrite();
        RJSupport.setPropertyValue(
            mMutableItem, 
            RJSupport.toObject(value), "id",
            "atg.epub.project.TopologyDef");
    }
    public boolean isPrimary() 
         throws EJBException
    {
        return RJSupport.toBoolean("atg.epub.project.TopologyDef", "primary", 
            RJSupport.getPropertyValue(mItem, "primary"));
    }
    /**
     * Reports whether primary holds any value at all. isPrimary always converts the raw value
     * through toBoolean, so this is how to tell a stored value from none.
     */
    public boolean getHasPrimary() 
         throws EJBException
    {
        return null != RJSupport.getPropertyValue(mItem, "primary");
    }
    public void setPrimary(boolean value) 
         throws EJBException
    {
        prepareInstanceForWrite();
        RJSupport.setPropertyValue(
            mMutableItem, 
            RJSupport.toObject(value), "primary",
            "atg.epub.project.TopologyDef");
    }
    /**
     * Only false has an effect: it clears primary by storing null. Passing true leaves the item
     * untouched; a value is stored through setPrimary.
     */
    public void setHasPrimary(boolean value) 
         throws EJBException
    {
        if (!value) {
            prepareInstanceForWrite();
            RJSupport.setPropertyValue(
                mMutableItem, null,
                "primary", "atg.epub.project.TopologyDef");
        }
    }

    /**
     * Gets list of {@link atg.epub.project.TargetDef}
     * @return List of {@link atg.epub.project.TargetDef}
     */		
    public List getTargets() 
         throws EJBException
    {
        // Elements of the targets list are wrapped through the TargetDef home's factory, so
        // callers get TargetDef wrappers rather than raw repository items.
        return RJSupport.getRepositoryItemListPropertyValue(
            mItem,
            "targets",
            _TargetDefHome_ReposImpl.sFactory,
            TargetDef.class);
    }
    /**
     * Sets list of {@link atg.epub.project.TargetDef}
     * @param value List of {@link atg.epub.project.TargetDef}
     */		
    public void setTargets(List value) 
         throws EJBException
    {
        prepareInstanceForWrite();
        // TargetDef.class tells the runtime how to treat each element of the incoming list.
        RJSupport.setRepositoryItemListPropertyValue(
            mMutableItem,
            value,
            "targets", "atg.epub.project.TopologyDef", TargetDef.class);
    }
		
    public int getVersion() 
         throws EJBException
    {
        return RJSupport.toInteger("atg.epub.project.TopologyDef", "version", 
            RJSupport.getPropertyValue(mItem, "version"));
    }
    public boolean getHasVersion() 
         throws EJBException
    {
        // Like getHasPrimary, this separates a missing version from whatever toInteger makes of
        // the raw value in getVersion.
        return null != RJSupport.getPropertyValue(mItem, "version");
    }

 	public boolean isRemoved() 
 		throws EJBException
    {
        return RJSupport.isRemoved(mItem);
    }

    public void writeInstance()
        throws EJBException
    {
        // Preparing first means a save on an existing wrapper that was never changed still has a
        // mutable item to write.
        prepareInstanceForWrite();
        RJSupport.writeInstance(_TopologyDefHome_ReposImpl.sRepository, 
            mMutableItem, 
            mNewlyCreated,
            "atg.epub.project.TopologyDef");
        // The flag is cleared only after the write returns, so a failed write leaves the wrapper
        // marked new and a retry passes true again; later saves pass false.
        mNewlyCreated = false;
    }

    public void prepareInstanceForWrite()
        throws EJBException
    {
        // The null check makes this idempotent: once set, by the constructor or here, the same
        // mutable item is reused by every later write.
        if (null == mMutableItem)
            mMutableItem = RJSupport.prepareInstanceForWrite(
                _TopologyDefHome_ReposImpl.sRepository, 
                mItem,
                mMutableItem,
                "atg.epub.project.TopologyDef");
    }
  
    public boolean _isMutable() {
      return null != mMutableItem;
    }
  
    public EJBLocalHome getEJBLocalHome()
    {
        return EPubHomes.reposImpl.mTopologyDefHome;
    }

    public EJBLocalHome _getBeanHome()
    {
        return EPubHomes.beanImpl.mTopologyDefHome;
    }

    public Object getPrimaryKey()
    {
        return mItem.getRepositoryId();
    }

    /**
     * isIdentical asks RJSupport whether both wrap the same instance, while equals below uses the
     * items' own equals; both return false for any object that is not this wrapper class.
     */
    public boolean isIdentical(EJBLocalObject obj)
    {
        if (obj instanceof _TopologyDef_ReposImpl)
        {
            _TopologyDef_ReposImpl supObj = (_TopologyDef_ReposImpl) obj;
            return RJSupport.isSameInstance(mItem, supObj.mItem);
        }
        else
            return false;
    }
    public boolean equals(Object obj)
    {
        if (obj instanceof _TopologyDef_ReposImpl)
            return mItem.equals(((_TopologyDef_ReposImpl) obj).mItem);
        else
            return false;
    }
    /**
     * Hashes the same wrapped item that equals compares, keeping the two consistent.
     */
    public int hashCode()
    {
        return mItem.hashCode();
    }
  
    public void remove()
        throws EJBException
    {
        // Removal also goes through the mutable item, using the item descriptor name
        // "topologyDef".
        prepareInstanceForWrite();
        RJSupport.removeInstance(
            _TopologyDefHome_ReposImpl.sRepository, 
            mMutableItem, 
            "topologyDef",
            "atg.epub.project.TopologyDef");
    }
}
