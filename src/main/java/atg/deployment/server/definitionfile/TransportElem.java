package atg.deployment.server.definitionfile;

/**
 * This class holds the transport of an agent: how the deployment server reaches it.
 **/
public class TransportElem
{
  String mTransportType;

  /**
   * getter for transport-type - gets The kind of transport: JNDI or RMI.
   **/
  public String getTransportType() {
    return mTransportType;
  }

  /**
   * setter for transport-type - sets The kind of transport: JNDI or RMI.
   * @param pTransportType the new value for the property
   **/
  public void setTransportType(String pTransportType) {
    mTransportType = pTransportType;
  }

  String mJndiName;

  /**
   * getter for jndi-name - gets The JNDI name of a JNDI transport.
   **/
  public String getJndiName() {
    return mJndiName;
  }

  /**
   * setter for jndi-name - sets The JNDI name of a JNDI transport.
   * @param pJndiName the new value for the property
   **/
  public void setJndiName(String pJndiName) {
    mJndiName = pJndiName;
  }

  String mRmiURI;

  /**
   * getter for rmi-uri - gets The URI of an RMI transport.
   **/
  public String getRmiURI() {
    return mRmiURI;
  }

  /**
   * setter for rmi-uri - sets The URI of an RMI transport.
   * @param pRmiURI the new value for the property
   **/
  public void setRmiURI(String pRmiURI) {
    mRmiURI = pRmiURI;
  }

  /**
   * Constructor with no args.
   **/
  public TransportElem()
  {
  }

  /**
   * Constructor with full args.
   * @param pTransportType The kind of transport: JNDI or RMI.
   * @param pJndiName The JNDI name of a JNDI transport.
   * @param pRmiURI The URI of an RMI transport.
   **/
  public TransportElem(String pTransportType, String pJndiName, String pRmiURI)
  {
    mTransportType = pTransportType;
    mJndiName = pJndiName;
    mRmiURI = pRmiURI;
  }

  /**
   * The copyPropertiesTo method copies the properties of this instance
   * to another instance of the same type.
   * @param pTarget The object to which the properties should be copied.
   **/
  public void copyPropertiesTo(TransportElem pTarget)
  {
    pTarget.setTransportType(this.getTransportType());
    pTarget.setJndiName(this.getJndiName());
    pTarget.setRmiURI(this.getRmiURI());
  }

  public String toString()
  {
    return getClass().getName() + "(transportType: " + mTransportType + "  jndiName: " +
      mJndiName + "  rmiURI: " + mRmiURI + ")";
  }

  public boolean equals(Object pObj)
  {
    if (!(pObj instanceof TransportElem)) return false;
    TransportElem obj = (TransportElem) pObj;
    return same(mTransportType, obj.getTransportType()) && same(mJndiName, obj.getJndiName()) &&
      same(mRmiURI, obj.getRmiURI());
  }

  static boolean same(String pOne, String pOther)
  {
    return (pOne == null) ? pOther == null : pOne.equals(pOther);
  }

  public int hashCode()
  {
    int ret = 0;
    ret = 29*ret + (mTransportType == null ? 0 : mTransportType.hashCode());
    ret = 29*ret + (mJndiName == null ? 0 : mJndiName.hashCode());
    ret = 29*ret + (mRmiURI == null ? 0 : mRmiURI.hashCode());
    return ret;
  }
}
