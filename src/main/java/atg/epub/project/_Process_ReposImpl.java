/*
 * Exposes one process repository item as an EJB local object: each typed getter reads the item
 * mItem through RJSupport, and each setter writes a mutable item held in mMutableItem. Every write
 * path (the typed setters, setPropertyValue, writeInstance and remove) first calls
 * prepareInstanceForWrite, which asks RJSupport for a mutable item once, using the process home's
 * repository, and reuses it afterwards. Reference-valued properties are wrapped through the
 * factories of the related homes. The status property is translated between raw stored values and
 * ProcessEnumStatus instances. Identity, equality and hashing all follow mItem, and writeInstance
 * clears the newly-created flag after a write that returns normally.
 */
package atg.epub.project;

import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJRepositoryObject;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemWrapper;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;

/**
 * Wrapper class for a concrete implementation of the
 * <code>atg.epub.project.Process</code>
 * interface that is designed to provide
 * the content of repository items of type <code>process</code> as
 * Enterprise JavaBean instances.
 */

public class _Process_ReposImpl
    extends _Process_Impl implements RepositoryItemWrapper, RJRepositoryObject
{

    /**
     * Id so that serialisation doesn't puke.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Indicates whether the backing repository item was newly created.
     */
    public boolean isNewlyCreated() {
        // Stays true from the two-argument constructor until writeInstance returns normally; the
        // one-argument constructor leaves it false.
        return mNewlyCreated;
    }

    /**
     * Constructor.
     * @param pItem the repository item that is used as the backing store for
     * this EJB instance, either read only or mutable
     * @param pNewlyCreated whether to create this EJB instance using a newly
     * created repository item
     */
    _Process_ReposImpl (RepositoryItem pItem, boolean pNewlyCreated)
    {
        mItem = pItem;
        mNewlyCreated = pNewlyCreated;
        // A mutable item is adopted directly only for a new item. With pNewlyCreated true and a
        // MutableRepositoryItem, both fields point at the same item. With pNewlyCreated false,
        // mMutableItem stays null even if the item is mutable, and the first write fetches one
        // through prepareInstanceForWrite.
        if (mNewlyCreated && mItem instanceof MutableRepositoryItem) {
            mMutableItem = (MutableRepositoryItem) mItem;
        }
    }

    /**
     * Constructor.
     * @param pItem the repository item that is used as the backing store for
     * this EJB instance, either read only or mutable
     */
    _Process_ReposImpl (RepositoryItem pItem)
    {
        // Leaves mNewlyCreated false and mMutableItem null, so the first write goes through
        // prepareInstanceForWrite and writeInstance treats the item as not newly created.
        mItem = pItem;
    }

    public String toString ()
    {
        return super.toString () +
            "[item=" + mItem + "]";
    }

    /**
     * Returns the backing repository item.
     */
    public RepositoryItem _getRepositoryItem ()
    {
        return mItem;
    }

    public Object getPropertyValue (String propertyName)
    {
        // Untyped read of any property by name from mItem, with no cast or enumeration mapping;
        // status, for example, comes back as its raw stored value rather than a ProcessEnumStatus.
        return RJSupport.getPropertyValue (mItem, propertyName);
    }

    public void setPropertyValue (String propertyName, Object value)
        throws EJBException
    {
        // Like the typed setters, this calls prepareInstanceForWrite first. It writes through
        // mMutableItem, and passes no type name.
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, value, propertyName, null);
    }

    public String getActivity()
        throws EJBException
    {
        return (String)
        RJSupport.getPropertyValue (mItem, "activity");
    }

    public void setActivity(String value)
        throws EJBException
    {
        // Each typed setter follows this order: ensure mMutableItem exists, then write the value
        // converted by RJSupport.toObject under the property name, tagged with the Process type
        // name. Skipping the first call could leave mMutableItem null.
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "activity", "atg.epub.project.Process");
    }

    public Timestamp getCompletionDate()
        throws EJBException
    {
        return (Timestamp)
        RJSupport.getPropertyValue (mItem, "completionDate");
    }

    public void setCompletionDate(Timestamp value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "completionDate", "atg.epub.project.Process");
    }

    public Timestamp getCreationDate()
        throws EJBException
    {
        return (Timestamp)
        RJSupport.getPropertyValue (mItem, "creationDate");
    }

    public void setCreationDate(Timestamp value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "creationDate", "atg.epub.project.Process");
    }

    public RepositoryItem getCreator()
        throws EJBException
    {
        return (RepositoryItem)
        RJSupport.getPropertyValue (mItem, "creator");
    }

    public void setCreator(RepositoryItem value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "creator", "atg.epub.project.Process");
    }

    public String getDescription()
        throws EJBException
    {
        return (String)
        RJSupport.getPropertyValue (mItem, "description");
    }

    public void setDescription(String value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "description", "atg.epub.project.Process");
    }

    public String getDisplayName()
        throws EJBException
    {
        return (String)
        RJSupport.getPropertyValue (mItem, "displayName");
    }

    public void setDisplayName(String value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "displayName", "atg.epub.project.Process");
    }

    public List getHistory()
        throws EJBException
    {
        // History entries come back as History objects built by the history home's factory, not as
        // raw repository items.
        return RJSupport.getRepositoryItemListPropertyValue (mItem, "history",
                                                             _HistoryHome_ReposImpl.sFactory,
                                                             History.class);
    }

    public void setHistory(List value)
        throws EJBException
    {
        prepareInstanceForWrite();
        // The list is written back with History.class as the expected element type, mirroring the
        // wrapping done by getHistory.
        RJSupport.setRepositoryItemListPropertyValue (mMutableItem, value,
                                                      "history",
                                                      "atg.epub.project.Process",
                                                      History.class);
    }

    public String getId()
        throws EJBException
    {
        return (String)
        RJSupport.getPropertyValue (mItem, "id");
    }

    public void setId(String value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "id", "atg.epub.project.Process");
    }

    public List getPreviousProjectIds()
        throws EJBException
    {
        // Unlike history, this list is returned as stored, with a plain cast and no wrapping.
        return (List)
        RJSupport.getPropertyValue (mItem, "previousProjectIds");
    }

    public void setPreviousProjectIds(List value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "previousProjectIds", "atg.epub.project.Process");
    }

    public Project getProject()
        throws EJBException
    {
        // The single referenced project item is wrapped as a Project through the project home's
        // factory.
        return (Project)
        RJSupport.getRepositoryItemPropertyValue (mItem, "project",
                                                  _ProjectHome_ReposImpl.sFactory);
    }

    public void setProject(Project value)
        throws EJBException
    {
        prepareInstanceForWrite();
        RJSupport.setRepositoryItemPropertyValue (mMutableItem, value,
                                                  "project",
                                                  "atg.epub.project.Process");
    }

    public ProcessEnumStatus getStatus()
        throws EJBException
    {
        // The raw stored value is looked up in ProcessEnumStatus.sInstanceByValue to pick the
        // matching enumeration instance; the enumeration, property and owning type names are
        // passed to RJSupport as well.
        return (ProcessEnumStatus)
        RJSupport.getEnumerationByValue
            (RJSupport.getPropertyValue (mItem, "status"),
             ProcessEnumStatus.sInstanceByValue,
             "atg.epub.project.ProcessEnumStatus", "status",
             "atg.epub.project.Process");
    }

    public void setStatus(ProcessEnumStatus value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        // Stores the enumeration's mValue rather than the enum object, the inverse of getStatus; a
        // null status is stored as null.
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value == null ? null : value.mValue),
            "status", "atg.epub.project.Process");
    }

    public String getStatusDetail()
        throws EJBException
    {
        return (String)
        RJSupport.getPropertyValue (mItem, "statusDetail");
    }

    public void setStatusDetail(String value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "statusDetail", "atg.epub.project.Process");
    }

    public Set getTaskInfos()
        throws EJBException
    {
        return RJSupport.getRepositoryItemSetPropertyValue (mItem, "taskInfos",
                                                            _ProcessTaskInfoHome_ReposImpl.sFactory,
                                                            ProcessTaskInfo.class);
    }

    public void setTaskInfos(Set value)
        throws EJBException
    {
        prepareInstanceForWrite();
        RJSupport.setRepositoryItemSetPropertyValue (mMutableItem, value,
                                                     "taskInfos",
                                                     "atg.epub.project.Process",
                                                     ProcessTaskInfo.class);
    }

    public int getVersion()
        throws EJBException
    {
        // Converts the stored value to a primitive int. A caller that needs to know whether any
        // version is stored should check getHasVersion, which tests the raw value for null.
        return RJSupport.toInteger ("atg.epub.project.Process", "version",
                                    RJSupport.getPropertyValue (mItem, "version"));
    }

    public boolean getHasVersion() 
        throws EJBException
    {
        return RJSupport.getPropertyValue (mItem, "version") != null;
    }
    
    public RepositoryItem getWorkflow()
        throws EJBException
    {
        // Read-only here: workflow has no setter, only workflowId does.
        return (RepositoryItem)
        RJSupport.getPropertyValue (mItem, "workflow");
    }

    public String getWorkflowId()
        throws EJBException
    {
        return (String)
        RJSupport.getPropertyValue (mItem, "workflowId");
    }

    public void setWorkflowId(String value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "workflowId", "atg.epub.project.Process");
    }

    public Set getWorkflowInstances()
        throws EJBException
    {
        // Returned as stored with a plain cast, unlike taskInfos, which are wrapped as
        // ProcessTaskInfo objects.
        return (Set)
        RJSupport.getPropertyValue (mItem, "workflowInstances");
    }

    public void setWorkflowInstances(Set value)
        throws EJBException
    {
        prepareInstanceForWrite ();
        RJSupport.setPropertyValue (
            mMutableItem, RJSupport.toObject (value),
            "workflowInstances", "atg.epub.project.Process");
    }

    public boolean isRemoved ()
        throws EJBException
    {
        return RJSupport.isRemoved (mItem);
    }

    /**
     * Updates the state of this object's backing repository item.
     * @exception EJBException if the method call fails
     */
    public void writeInstance ()
        throws EJBException
    {
        // The mutable item must exist before RJSupport can write it, so this runs first even when
        // the constructor already adopted one.
        prepareInstanceForWrite ();
        RJSupport.writeInstance (_ProcessHome_ReposImpl.sRepository,
                                 mMutableItem, mNewlyCreated, "atg.epub.project.Process");
        // Cleared only after RJSupport.writeInstance returns; if that call throws, the flag stays
        // true and a retry still passes true, while every later call after one that returns passes
        // false.
        mNewlyCreated = false;
    }

    /**
     * Insures that this object has a mutable backing repository item.
     * @exception EJBException if the method call fails
     */
    public void prepareInstanceForWrite ()
        throws EJBException
    {
        // Only the first write fetches a mutable item; afterwards the same one is reused, so every
        // setter call between two writeInstance calls lands on one item. The mMutableItem argument
        // is always null at this point.
        if (mMutableItem == null) {
            mMutableItem = RJSupport.prepareInstanceForWrite (_ProcessHome_ReposImpl.sRepository,
                    mItem, mMutableItem, "atg.epub.project.Process");
        }
    }

    /**
     * Indicates if this object has a mutable backing repository item.
     */
    public boolean _isMutable ()
    {
        // True after the first write, or from construction when a newly created mutable item was
        // adopted.
        return mMutableItem != null;
    }

    /**
     * Implements the interface.
     */
    public EJBLocalHome getEJBLocalHome ()
    {
        // Returns the repository-backed process home, while _getBeanHome returns the
        // bean-implementation home.
        return EPubHomes.reposImpl.mProcessHome;
    }

    /**
     * Implements the interface.
     */
    public EJBLocalHome _getBeanHome ()
    {
        return EPubHomes.beanImpl.mProcessHome;
    }

    /**
     * Implements the interface.
     */
    public Object getPrimaryKey ()
    {
        // The key is the backing item's repository id, taken from mItem regardless of any mutable
        // item fetched later.
        return mItem.getRepositoryId ();
    }

    /**
     * Implements the interface.
     */
    public boolean isIdentical (EJBLocalObject obj)
    {
        if (obj instanceof _Process_ReposImpl) {
            // Identity is decided by RJSupport.isSameInstance on the backing items, whereas equals
            // uses mItem.equals; an object of any other class is never identical.
            return RJSupport.isSameInstance (mItem, ((_Process_ReposImpl) obj).mItem);
        } else {
            return false;
        }
    }

    public boolean equals (Object obj)
    {
        if (obj instanceof _Process_ReposImpl) {
            return mItem.equals (((_Process_ReposImpl) obj).mItem);
        } else {
            return false;
        }
    }

    public int hashCode ()
    {
        // Hashes mItem so that it agrees with equals, which also compares only mItem.
        return mItem.hashCode ();
    }

    public void remove ()
        throws EJBException
    {
        prepareInstanceForWrite();
        // Removal goes through the mutable item and names the process item descriptor together
        // with the Process type.
        RJSupport.removeInstance (_ProcessHome_ReposImpl.sRepository, mMutableItem,
                                  "process", "atg.epub.project.Process");
    }

    /**
     * Read side: every getter, equality check, hash and primary key uses this item.
     */
    RepositoryItem mItem;
    /**
     * Write side: null until the first write, unless the two-argument constructor adopted a newly
     * created mutable item.
     */
    MutableRepositoryItem mMutableItem;
    /**
     * Passed to RJSupport.writeInstance to say whether the item is newly created; writeInstance
     * clears it once that call returns.
     */
    boolean mNewlyCreated;

}
