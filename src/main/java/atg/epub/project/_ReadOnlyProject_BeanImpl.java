/*
 * Keeps a ReadOnlyProject's values in plain fields instead of a repository item, so each getter
 * returns its field and nothing is fetched or written. The write hooks do nothing, and _isMutable
 * always answers true. The local home and the repository home both come from EPubHomes, from its
 * beanImpl and reposImpl sets respectively.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Bean module ReadOnlyProject class implementation.
 *
 */
public class _ReadOnlyProject_BeanImpl extends _ReadOnlyProject_Impl implements RJBeanObject
{
    private static final long serialVersionUID = 1L;

    Timestamp mCompletionDate;
    String mDisplayName;
    boolean mEditable;
    /**
     * Defaults to true while mEditable defaults to false, so a fresh bean reports that it has an
     * editable value of false; the repository wrapper would instead answer false when the property
     * is null.
     */
    boolean mHasEditable = true;
    String mId;

    public Timestamp getCompletionDate()
    {
        return mCompletionDate;
    }

    public String getDisplayName()
    {
        return mDisplayName;
    }

    public boolean isEditable()
    {
        return mEditable;
    }

    public boolean getHasEditable() throws EJBException
    {
        return mHasEditable;
    }

    public String getId()
    {
        return mId;
    }

    public void writeInstance() throws EJBException
    {
    }

    public void prepareInstanceForWrite() throws EJBException
    {
    }

    public boolean _isMutable()
    {
        return true;
    }

    /* Return a local home interface for me. */
    public EJBLocalHome getEJBLocalHome()
    {
        return EPubHomes.beanImpl.mReadOnlyProjectHome;
    }

    /* Return a repository home interface for me. */
    public EJBLocalHome _getRepositoryHome()
    {
        return EPubHomes.reposImpl.mReadOnlyProjectHome;
    }

    /**
     *  For a bean object this isn't supported.
     */
    public Object getPrimaryKey() throws EJBException
    {
        // A bean has no repository id, so RJSupport decides what this returns.
        return RJSupport.cantCallGetPrimaryKeyOnBean();
    }

    /**
     *  identical() method just does an identity compare.
     */
    public boolean isIdentical(EJBLocalObject obj)
    {
        // Reference equality only: two beans holding equal values are still not identical.
        return obj == this;
    }

    /**
     * Delete the bean..
     */
    public void remove() throws RemoveException {
    }

}
