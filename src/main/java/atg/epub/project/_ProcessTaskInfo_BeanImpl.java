/*
 * In-memory ProcessTaskInfo that keeps every property in a plain field and persists nothing:
 * writeInstance, prepareInstanceForWrite and remove do nothing. copyTo, inherited from the base
 * class, moves the values into another ProcessTaskInfo. Priority and version each carry a has-flag
 * beside the int. The bean reports the in-memory home as its home and the repository-backed home
 * as its repository counterpart.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _ProcessTaskInfo_BeanImpl extends _ProcessTaskInfo_Impl implements RJBeanObject {
    private static final long serialVersionUID = 1L;
    String mAcl;
    public String getAcl()
    {
    return mAcl;
    }

    public void setAcl(String value)
    {
    mAcl = value;
    }

    String mId;
    public String getId()
    {
    return mId;
    }

    public void setId(String value)
    {
    mId = value;
    }

    Timestamp mLastActionDate;
    public Timestamp getLastActionDate()
    {
    return mLastActionDate;
    }

    public void setLastActionDate(Timestamp value)
    {
    mLastActionDate = value;
    }

    String mLastActorName;
    public String getLastActorName()
    {
    return mLastActorName;
    }

    public void setLastActorName(String value)
    {
    mLastActorName = value;
    }

    String mLastOutcomeElementId;
    public String getLastOutcomeElementId()
    {
    return mLastOutcomeElementId;
    }

    public void setLastOutcomeElementId(String value)
    {
    mLastOutcomeElementId = value;
    }

    String mOwnerName;
    public String getOwnerName()
    {
    return mOwnerName;
    }

    public void setOwnerName(String value)
    {
    mOwnerName = value;
    }

    /**
     * The flag starts true, so a new bean reports a priority of 0 as present.
     */
    boolean mHasPriority = true;
    int mPriority;
    public int getPriority()
    {
    return mPriority;
    }

    public boolean getHasPriority() throws EJBException
    {
    return mHasPriority;
    }

    /**
     * Setting any value, including 0, marks the priority as present.
     */
    public void setPriority(int value)
    {
    mPriority = value;
    mHasPriority = true;
    }

    /**
     * Clearing the flag also resets the priority to 0, so getPriority after setHasPriority(false)
     * returns 0. Setting the flag to true keeps the current value.
     */
    public void setHasPriority(boolean value) throws EJBException
    {
    mHasPriority = value;
    if (!value)
        mPriority = 0;
    }

    Process mProcess;
    public Process getProcess()
    {
    return mProcess;
    }

    public void setProcess(Process value)
    {
    mProcess = value;
    }

    String mProcessName;
    public String getProcessName()
    {
    return mProcessName;
    }

    public void setProcessName(String value)
    {
    mProcessName = value;
    }

    String mSegmentName;
    public String getSegmentName()
    {
    return mSegmentName;
    }

    public void setSegmentName(String value)
    {
    mSegmentName = value;
    }

    String mTaskElementId;
    public String getTaskElementId()
    {
    return mTaskElementId;
    }

    public void setTaskElementId(String value)
    {
    mTaskElementId = value;
    }

    /**
     * This class gives the version no setter, so on a new bean it reads 0 with the flag true.
     */
    boolean mHasVersion = true;
    int mVersion;
    public int getVersion()
    {
    return mVersion;
    }

    public boolean getHasVersion() throws EJBException
    {
    return mHasVersion;
    }

    public void writeInstance() throws EJBException
    {
    }

    public void prepareInstanceForWrite() throws EJBException
    {
    }

    /**
     * Beans always report themselves as mutable.
     */
    public boolean _isMutable() { return true; }

    public EJBLocalHome getEJBLocalHome()
    {
    return EPubHomes.beanImpl.mProcessTaskInfoHome;
    }

    public EJBLocalHome _getRepositoryHome()
    {
    return EPubHomes.reposImpl.mProcessTaskInfoHome;
    }

    /**
     * A bean has no repository key, so the call goes to RJSupport's helper for that case instead
     * of returning an id.
     */
    public Object getPrimaryKey() throws EJBException
    {
    return RJSupport.cantCallGetPrimaryKeyOnBean();
    }

    /**
     * Identity is by reference, so two beans with equal fields are not identical.
     */
    public boolean isIdentical(EJBLocalObject obj)
    {
        return ( obj == this );
    }

    public void remove() throws RemoveException
    {
    }
}
