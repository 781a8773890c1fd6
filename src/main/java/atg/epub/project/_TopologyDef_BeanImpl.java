package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 *
Represents the topology of targets and deployment agents.

There is:
  1. the primary topology
  2. surrogate topologies, which represent alternate structures.

		<UL>
		<LI>
		the property id
		a <code>String</code>
			</LI>
	    <LI>
		the property primary
		a <code>boolean</code>
			</LI>
	    <LI>
		the property targets
		a <code>List&lt;TargetDef&gt;</code>
			</LI>
	    <LI>
		the property version
		a <code>int</code>
			</LI>
    </UL>
**/
public class _TopologyDef_BeanImpl 
extends _TopologyDef_Impl
implements 
    RJBeanObject 

{

  private static final long serialVersionUID = 1L;
  
  /**
   * The id property
   */
  String mId;
  /**
   * Get the id property.  This is the topology's unique identifier for look-up.
   * @return Value of id property.
   */
  public String getId() {
    return mId;
  }
  /**
   * Sets the id property.  This is the topology's unique identifier for look-up.
   * @param pId New value for id property.
   */
  public void setId(String pId) {
    mId = pId;
  }
  /**
   * The primary property
   */
  boolean mPrimary;
  
    /**
	    Whether the property primary now has a non-null value.
	  */
  boolean mHasPrimary = true;
  /**
   * Get the primary property.  This flag indicates if this topology is the primary
   * topology for the system.
   * @return Value of primary property.
   */
  public boolean isPrimary() {
    return mPrimary;
  }
  
  /**
   *
   * @return <code>true</code> if the property primary has a non-null value
   * @throws EJBException
   */
  public boolean getHasPrimary()
      throws EJBException
  {
    return mHasPrimary;
  }

  
  /**
   * Sets the primary property.  This flag indicates if this topology is the primary
   * topology for the system.
   * @param pPrimary New value for primary property.
   */
  public void setPrimary(boolean pPrimary) {
    mPrimary = pPrimary;
    // Assigning a value always marks the property as present again.
    mHasPrimary = true;
  }
  
  /**
   *    Sets the property primary to have a non-null value if pHasProperty is <code>true</code>; sets
   *    the property primary to have a <code>null</code> value if 
   *    pHasProperty is <code>false</code>
   * @param pHasProperty whether or not the property should have a non-<code>null</code> value
   * @throws EJBException
   */
  public void setHasPrimary(boolean pHasProperty)
      throws EJBException
  {
    mHasPrimary = pHasProperty;
    // If the property no longer has a value, then we must set 
    // some sensible value to indicate no Boolean value is present.
    if (!pHasProperty)
      mPrimary = false;
  }
  /**
   * The targets property
   */
  List mTargets = new ArrayList();
  /**
   * Get the targets property.
   * @return Value of targets property.
   */
  public List getTargets() {
    return mTargets;
  }
  /**
   * Sets the targets property.
   * @param pTargets New value for targets property.
   */
  public void setTargets(List pTargets) {
    // The given list is stored by reference, not copied, so later changes made by the caller show
    // through.
    mTargets = pTargets;
  }
  /**
   * The version property
   */
  int mVersion;
  
    /**
	    Whether the property version now has a non-null value.
	  */
  boolean mHasVersion = true;
  /**
   * Get the version property.
   * @return Value of version property.
   */
  public int getVersion() {
    return mVersion;
  }
  
  /**
   *
   * @return <code>true</code> if the property version has a non-null value
   * @throws EJBException
   */
  public boolean getHasVersion()
      throws EJBException
  {
    return mHasVersion;
  }

  

  public void writeInstance()
      throws EJBException
  {
    // The Bean Implementation has no special persistence needs
  }
  
  public void prepareInstanceForWrite()
      throws EJBException
  {
    // The Bean Implementation has no special persistence needs
  }
 
  public boolean _isMutable() {
    // Always mutable, because the fields are changed directly and there is no separate write copy.
    return true;
  }

  public EJBLocalHome getEJBLocalHome()
  {
    return EPubHomes.beanImpl.mTopologyDefHome;
  }

  public EJBLocalHome _getRepositoryHome()
  {
    return EPubHomes.reposImpl.mTopologyDefHome;
  }
  
  public Object getPrimaryKey()
      throws javax.ejb.EJBException
  {
    // A bean has no repository id, so this call goes to RJSupport rather than returning a key.
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  /**
   *    Returns true if the object in this instance is the same
   *    as the object referenced by the given reference.
   */
  public boolean isIdentical(EJBLocalObject obj)
  {
    // Only the same object reference counts as identical.
    return obj == this;
  }
  
  public void remove()
    throws RemoveException
  {
    // bean instances are not persisted, so there is nothing to remove
  }
  
}
