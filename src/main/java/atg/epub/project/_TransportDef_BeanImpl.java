/*
 * Holds transport definition properties in plain fields with nothing behind them in a repository.
 * Setters only assign. Write, prepare and remove do nothing, and the object always reports itself
 * mutable. Its local home is the bean home, while _getRepositoryHome points at the
 * repository-backed home.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _TransportDef_BeanImpl extends _TransportDef_Impl implements RJBeanObject {
	private static final long serialVersionUID = 1L;

    String mId;

    public /* property id */ String getId() {
        return mId;
    }

    public /* property id */ void setId(String value) {
        mId = value;
    }

    String mJndiName;

    public /* property jndiName */ String getJndiName() {
        return mJndiName;
    }

    public /* property jndiName */ void setJndiName(String value) {
        mJndiName = value;
    }

    String mRmiURI;

    public /* property rmiURI */ String getRmiURI() {
        return mRmiURI;
    }

    public /* property rmiURI */ void setRmiURI(String value) {
        mRmiURI = value;
    }

    /**
     * Stored exactly as given, null included.
     */
    TransportDefEnumTransportType mTransportType;

    public /* property transportType */ TransportDefEnumTransportType getTransportType() {
        return mTransportType;
    }

    public /* property transportType */ void setTransportType(TransportDefEnumTransportType value) {
        mTransportType = value;
    }

    /**
     * Version has no setter, so it stays 0 unless package code assigns the field directly.
     */
    int mVersion;

    public /* property version */ int getVersion() {
        return mVersion;
    }

    /**
     * Starts true, so getHasVersion reports a version even while mVersion is still 0.
     */
    boolean mHasVersion = true;
    public /* property version exists */ boolean getHasVersion() 
      throws EJBException 
    {
      return mHasVersion;
    }

    public void writeInstance()
        throws EJBException
    {
        // this is a BeanImpl
    }

    public void prepareInstanceForWrite()
        throws EJBException
    {
        // this is a BeanImpl
    }
  
    public boolean _isMutable() {
      return true;
    }
  
    public EJBLocalHome getEJBLocalHome()
    {
        return EPubHomes.beanImpl.mTransportDefHome;
    }

    public EJBLocalHome _getRepositoryHome()
    {
        return EPubHomes.reposImpl.mTransportDefHome;
    }

    public Object getPrimaryKey()
        throws EJBException
    {
        // A bean has no repository id; the request is handed to
        // RJSupport.cantCallGetPrimaryKeyOnBean and its result returned.
        return RJSupport.cantCallGetPrimaryKeyOnBean();
    }

    public boolean isIdentical(EJBLocalObject obj)
    {
        // Compares references, so two beans with equal fields are still not identical.
        return obj == this;
    }
  
    public void remove() 
      throws RemoveException 
    {
        // This is a BeanImpl
    }
}
