/*
 * Keeps every DeploymentLog property in an ordinary field, giving an in-memory form of the log
 * with no repository item behind it. Accessors read and write the fields directly, and the write
 * lifecycle methods do nothing, so values last only as long as the object. Each strict-ops count
 * pairs an int with a presence flag that the setters keep in step.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _DeploymentLog_BeanImpl extends _DeploymentLog_Impl
	implements RJBeanObject {

	// define serial version uid
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////

	RepositoryItem		mActor;

	public RepositoryItem getActor() { return mActor; }
	public void setActor(RepositoryItem value) { mActor = value; }

	Timestamp		mBeginTime;

	public Timestamp getBeginTime() { return mBeginTime; }
	public void setBeginTime(Timestamp value) { mBeginTime = value; }

	String		mDelimitedProjectIds;

	public String getDelimitedProjectIds() { return mDelimitedProjectIds; }
	public void setDelimitedProjectIds(String value) { mDelimitedProjectIds = value; }

	String		mDelimiter;

	public String getDelimiter() { return mDelimiter; }
	public void setDelimiter(String value) { mDelimiter = value; }

	String		mDeploymentId;

	public String getDeploymentId() { return mDeploymentId; }
	public void setDeploymentId(String value) { mDeploymentId = value; }

	DeploymentLogEnumDeploymentMode		mDeploymentMode;

	public DeploymentLogEnumDeploymentMode getDeploymentMode() { return mDeploymentMode; }
	public void setDeploymentMode(DeploymentLogEnumDeploymentMode value) { mDeploymentMode = value; }

	DeploymentLogEnumDeploymentType		mDeploymentType;

	public DeploymentLogEnumDeploymentType getDeploymentType() { return mDeploymentType; }
	public void setDeploymentType(DeploymentLogEnumDeploymentType value) { mDeploymentType = value; }

	Timestamp		mEndTime;

	public Timestamp getEndTime() { return mEndTime; }
	public void setEndTime(Timestamp value) { mEndTime = value; }

	String		mId;

	public String getId() { return mId; }
	public void setId(String value) { mId = value; }

	Timestamp		mLogTime;

	public Timestamp getLogTime() { return mLogTime; }
	public void setLogTime(Timestamp value) { mLogTime = value; }

	DeploymentLogEnumStatus		mStatus;

	public DeploymentLogEnumStatus getStatus() { return mStatus; }
	public void setStatus(DeploymentLogEnumStatus value) { mStatus = value; }

	int		mStrictFileOps;

	/**
	 * Starts true, so a fresh bean reports a strict file-ops value of 0 as present, and the base
	 * class copyTo then writes that 0 instead of clearing the destination.
	 */
	boolean		mHasStrictFileOps = true;

	public int getStrictFileOps() { return mStrictFileOps; }
	public boolean getHasStrictFileOps() throws EJBException { return mHasStrictFileOps; }
	public void setStrictFileOps(int value) { mStrictFileOps = value; mHasStrictFileOps = true; }
	/**
	 * Clearing the flag also zeroes the count: after setStrictFileOps(7) then
	 * setHasStrictFileOps(false), getStrictFileOps returns 0, and setting the flag back to true
	 * keeps 0.
	 */
	public void setHasStrictFileOps(boolean value) throws EJBException { 
    mHasStrictFileOps = value;
    if (!value) {
      mStrictFileOps = 0;
    }
  }
	
	int		mStrictRepoOps;

	/**
	 * Same pairing as the file-ops flag: true by default, forced true by setStrictRepoOps, and
	 * clearing it zeroes mStrictRepoOps.
	 */
	boolean		mHasStrictRepoOps = true;

	public int getStrictRepoOps() { return mStrictRepoOps; }
	public boolean getHasStrictRepoOps() throws EJBException { return mHasStrictRepoOps; }
	public void setStrictRepoOps(int value) { mStrictRepoOps = value; mHasStrictRepoOps = true; }
	public void setHasStrictRepoOps(boolean value) throws EJBException { 
    mHasStrictRepoOps = value;
    if (!value) {
      mStrictRepoOps = 0;
    }
  }
	
	String		mTargetName;

	public String getTargetName() { return mTargetName; }
	public void setTargetName(String value) { mTargetName = value; }

	////////////////////////////////////////

	public void writeInstance()
		throws EJBException
	{
	}

	/**
	 * No-op, because there is no repository item to prepare and the setters write the fields
	 * directly.
	 */
	public void prepareInstanceForWrite()
		throws EJBException
	{
	}

	public boolean _isMutable()
	{
		return true;
	}

	public EJBLocalHome getEJBLocalHome()
	{
		return EPubHomes.beanImpl.mDeploymentLogHome;
	}

  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mDeploymentLogHome;
  }

	public Object getPrimaryKey()
		throws EJBException
	{
		return RJSupport.cantCallGetPrimaryKeyOnBean ();
	}

	public boolean isIdentical(EJBLocalObject obj)
	{
		// Identity is reference equality, so two beans with equal field values are never
		// identical.
		return obj == this;
	}

	/**
	 * Nothing to delete, since this form is not stored anywhere.
	 */
	public void remove()
		throws RemoveException
	{

	}

}
