package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * Wrapper for repository item implementation for ReadOnlyProject class.
 *
 */
public class _ReadOnlyProject_ReposImpl extends _ReadOnlyProject_Impl
    implements RepositoryItemWrapper, RJRepositoryObject
{
    private static final long serialVersionUID = 1L;

    /**
     * Used to retrieve property values (read-only uses.)
     */
    RepositoryItem mItem;

    /**
     * Used to set property values (if not read-only.)
     */
    MutableRepositoryItem mMutableItem;

    /**
     * If true, then writeInstance() writes the item as a new one.
     */
    boolean mNewlyCreated;

    /**
     * @return  true if writeInstance() will write the item as a new one.
     */
    public boolean isNewlyCreated()
    {
        return mNewlyCreated;
    }

    /**
     * Constructor takes the wrapped item; a newly created mutable item
     * can be written to right away.
     */
    _ReadOnlyProject_ReposImpl(RepositoryItem pItem, boolean pNewlyCreated)
    {
        // A mutable item is kept straight away only for a new item that is already mutable.
        // Otherwise mMutableItem stays null until prepareInstanceForWrite obtains one.
        mItem = pItem;
        mNewlyCreated = pNewlyCreated;
        if (mNewlyCreated && mItem instanceof MutableRepositoryItem) {
            mMutableItem = (MutableRepositoryItem)mItem;
        }
    }

    /**
     * Constructor takes the wrapped item only.
     */
    _ReadOnlyProject_ReposImpl(RepositoryItem pItem)
    {
        // Leaves mNewlyCreated false and mMutableItem null, so a write through this object updates
        // an existing item.
        mItem = pItem;
    }

    public String toString()
    {
        return super.toString() + '[' +
"item" + '=' + mItem +
']';
    }

    /**
     * Returns the RepositoryItem that this object was constructed from.
     */
    public RepositoryItem _getRepositoryItem()
    {
        return mItem;
    }

    public Object getPropertyValue(String propertyName)
    {
        return RJSupport.getPropertyValue(mItem, propertyName);
    }

    public void setPropertyValue(String propertyName, Object value) throws EJBException
    {
        // Writes go to mMutableItem, which prepareInstanceForWrite obtains first.
        prepareInstanceForWrite();
        RJSupport.setPropertyValue(mMutableItem, value, propertyName, null);
    }

    public Timestamp getCompletionDate() throws EJBException
    {
        return (Timestamp)
            RJSupport.getPropertyValue(mItem, "completionDate");
    }

    public String getDisplayName() throws EJBException
    {
        return (String)
            RJSupport.getPropertyValue(mItem, "displayName");
    }

    public boolean isEditable() throws EJBException
    {
        return RJSupport.toBoolean("atg.epub.project.ReadOnlyProject", "editable",
            RJSupport.getPropertyValue(mItem, "editable"));
    }

    public boolean getHasEditable() throws EJBException
    {
        // Lets callers tell a missing stored value apart from a stored false. isEditable alone
        // cannot show the difference.
        return RJSupport.getPropertyValue(mItem, "editable") != null;
    }

    public String getId() throws EJBException
    {
        return (String)
            RJSupport.getPropertyValue(mItem, "id");
    }

    /**
     * Returns true if the wrapped repository item has been removed from the backing repository.
     */
    public boolean isRemoved() throws EJBException
    {
        return RJSupport.isRemoved(mItem);
    }

    /**
     * Note that this implementation does not really "set" properties into the
     * caches.  Instead, setPropertyValue() changes the repository item and
     * this method writes that item.
     */
    public void writeInstance() throws EJBException
    {
        prepareInstanceForWrite();
        // Uses the repository held statically by the home, so a home must have been constructed
        // first. The flag is cleared afterwards so that later writes update the item instead of
        // inserting it again.
        RJSupport.writeInstance(_ReadOnlyProjectHome_ReposImpl.sRepository, mMutableItem, mNewlyCreated, "atg.epub.project.ReadOnlyProject");
        // Only do this once.
        mNewlyCreated = false;
    }

    /**
     * Obtains a mutable item to write to, if there is none yet.
     * This must be called before anything which may potentially cause
     * a write, including many calls to setPropertyValue().
     */
    public void prepareInstanceForWrite() throws EJBException
    {
        // Runs only when no mutable item is held. Repeated calls therefore reuse the same one, and
        // changes already made through setPropertyValue stay on it.
        if (mMutableItem == null)
            mMutableItem =
                (MutableRepositoryItem) RJSupport.prepareInstanceForWrite(
                    _ReadOnlyProjectHome_ReposImpl.sRepository, mItem, mMutableItem, "atg.epub.project.ReadOnlyProject");
    }


    public boolean _isMutable()
    {
        // Reports whether a mutable item is held now, not whether the repository would allow a
        // write.
        return mMutableItem != null;
    }

    /**
     * Return a local home interface for me.
     */
    public EJBLocalHome getEJBLocalHome()
    {
        return EPubHomes.reposImpl.mReadOnlyProjectHome;
    }

    /**
     * Return a bean home interface for me.
     */
    public EJBLocalHome _getBeanHome()
    {
        return EPubHomes.beanImpl.mReadOnlyProjectHome;
    }

    /**
     * Returns the Primary Key for this bean.
     */
    public Object getPrimaryKey()
    {
        // The key is the wrapped item's repository id.
        return mItem.getRepositoryId();
    }

    /**
     * identical takes into account that the supplied object might be an
     * RJ image of this object.
     */
    public boolean isIdentical(EJBLocalObject obj)
    {
        // Only another wrapper of this class can match. Any other EJBLocalObject, including the
        // bean form, is never identical.
        if (obj instanceof _ReadOnlyProject_ReposImpl)
            return RJSupport.isSameInstance(mItem, ((_ReadOnlyProject_ReposImpl)obj).mItem);
        else
            return false;
    }

    /**
     * Returns true if the supplied wrapper wraps an equal repository item.
     */
    public boolean equals(Object obj)
    {
        // equals and hashCode both delegate to the wrapped item, which keeps them consistent with
        // each other.
        if (obj instanceof _ReadOnlyProject_ReposImpl)
            return mItem.equals(((_ReadOnlyProject_ReposImpl)obj).mItem);
        else
            return false;
    }

    /**
     * Hash code of the wrapped repository item.
     */
    public int hashCode()
    {
        return mItem.hashCode();
    }

    /**
     * Delete the item.
     */
    public void remove() throws EJBException
    {
        // Removal works on the mutable item, so one is obtained first.
        prepareInstanceForWrite();
        RJSupport.removeInstance(_ReadOnlyProjectHome_ReposImpl.sRepository, mMutableItem, "readOnlyProject", "atg.epub.project.ReadOnlyProject");
    }

} // end of _ReadOnlyProject_ReposImpl
