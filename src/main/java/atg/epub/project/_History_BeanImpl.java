/*
 * Holds History properties in plain fields as an in-memory form with no repository item behind it.
 * Accessors read and write the fields directly, the write lifecycle methods do nothing, and the
 * object always reports itself mutable. EPubHomes provides this form's own home and the home of
 * the repository-backed form.
 */
package atg.epub.project;

import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _History_BeanImpl extends _History_Impl
	implements RJBeanObject {

	// define serial version uid
	private static final long serialVersionUID = 1L;

	////////////////////////////////////////

	String		mAction;

	public String getAction() { return mAction; }
	public void setAction(String value) { mAction = value; }

	List		mActionParams;

	public List getActionParams() { return mActionParams; }
	/**
	 * The list is stored and returned by reference, so changes made through the caller's list show
	 * up in this bean and the other way round.
	 */
	public void setActionParams(List value) { mActionParams = value; }

	String		mActionType;

	public String getActionType() { return mActionType; }
	public void setActionType(String value) { mActionType = value; }

	String		mDescription;

	public String getDescription() { return mDescription; }
	public void setDescription(String value) { mDescription = value; }

	String		mId;

	public String getId() { return mId; }
	public void setId(String value) { mId = value; }

	RepositoryItem		mProfile;

	public RepositoryItem getProfile() { return mProfile; }
	public void setProfile(RepositoryItem value) { mProfile = value; }

	Timestamp		mTimestamp;

	public Timestamp getTimestamp() { return mTimestamp; }
	public void setTimestamp(Timestamp value) { mTimestamp = value; }

	////////////////////////////////////////

	public void writeInstance()
		throws EJBException
	{
	}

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
		return EPubHomes.beanImpl.mHistoryHome;
	}

  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mHistoryHome;
  }

	public Object getPrimaryKey()
		throws EJBException
	{
		// A bean has no repository id to serve as a key, so the request goes to RJSupport instead
		// of reading mId.
		return RJSupport.cantCallGetPrimaryKeyOnBean ();
	}

	public boolean isIdentical(EJBLocalObject obj)
	{
		// Reference identity only: two beans with equal fields are never identical.
		return obj == this;
	}

	public void remove()
		throws RemoveException
	{

	}

}
