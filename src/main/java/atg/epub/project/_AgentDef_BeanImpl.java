/*
 * Holds an AgentDef entirely in plain fields, with no repository item behind it. Each getter
 * returns its field and each setter replaces it, so callers share the stored Map and Set objects
 * rather than receiving copies. Writing to the repository is a no-op here. Home lookups are split:
 * getEJBLocalHome gives the bean home, while _getRepositoryHome gives the repository-backed home.
 */
package atg.epub.project;

import atg.repository.tojava.runtime.RJBeanObject;
import atg.repository.tojava.runtime.RJSupport;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class _AgentDef_BeanImpl extends _AgentDef_Impl implements RJBeanObject {
  private static final long serialVersionUID = 1L;

  Timestamp mCreationTime;
  public Timestamp getCreationTime() {
    return mCreationTime;
  }
  public void setCreationTime(Timestamp value)
  {
    mCreationTime = value;
  }

  String mDescription;
  public String getDescription() {
    return mDescription;
  }
  public void setDescription(String value)
  {
    mDescription = value;
  }

  /**
   * Starts as an empty HashMap, while the three Set fields start as null, so callers may see an
   * empty map but a null set.
   */
  Map mDestinationMap = new HashMap();
  public Map getDestinationMap() {
    return mDestinationMap;
  }
  public void setDestinationMap(Map value)
  {
    mDestinationMap = value;
  }

  String mDisplayName;
  public String getDisplayName() {
    return mDisplayName;
  }
  public void setDisplayName(String value)
  {
    mDisplayName = value;
  }

  Set mExcludeAssetDestinations;
  public Set getExcludeAssetDestinations() {
    return mExcludeAssetDestinations;
  }
  public void setExcludeAssetDestinations(Set value)
  {
    mExcludeAssetDestinations = value;
  }

  String mId;
  public String getId() {
    return mId;
  }
  public void setId(String value)
  {
    mId = value;
  }

  Set mIncludeAssetDestinations;
  public Set getIncludeAssetDestinations() {
    return mIncludeAssetDestinations;
  }
  public void setIncludeAssetDestinations(Set value)
  {
    mIncludeAssetDestinations = value;
  }

  Set mPrincipalAssets;
  public Set getPrincipalAssets() {
    return mPrincipalAssets;
  }
  public void setPrincipalAssets(Set value)
  {
    mPrincipalAssets = value;
  }

  AgentDef mSurrogateFor;
  public AgentDef getSurrogateFor() {
    return mSurrogateFor;
  }
  public void setSurrogateFor(AgentDef value)
  {
    mSurrogateFor = value;
  }

  TransportDef mTransport;
  public TransportDef getTransport() {
    return mTransport;
  }
  public void setTransport(TransportDef value)
  {
    mTransport = value;
  }

  // repos versioning
  int mVersion;
  boolean mHasVersion = true;
  public int getVersion() {
    return mVersion;
  }

  public boolean getHasVersion() throws EJBException {
    return mHasVersion;
  }

  public void writeInstance() throws EJBException {
    // no-op by default
  }

  public void prepareInstanceForWrite() throws EJBException {
    // no-op by default
}

  public boolean _isMutable() {
    return true;
  }

  public EJBLocalHome getEJBLocalHome() {
      return EPubHomes.beanImpl.mAgentDefHome;
  }

  /**
   * Points at the repository-backed home, the one that can create and find stored items, not at
   * the bean home returned above.
   */
  public EJBLocalHome _getRepositoryHome() {
      return EPubHomes.reposImpl.mAgentDefHome;
  }

  /**
   * A bean has no stored key, so this defers entirely to RJSupport instead of returning mId.
   */
  public Object getPrimaryKey() throws EJBException {
    return RJSupport.cantCallGetPrimaryKeyOnBean();
  }

  // EJBLocalObject
  public boolean isIdentical(EJBLocalObject obj) {
    // Identity is by reference only, so two beans with equal fields are still not identical.
    return obj == this;
  }

  // EJBLocalObject
  public void remove() throws RemoveException {
  }
}
