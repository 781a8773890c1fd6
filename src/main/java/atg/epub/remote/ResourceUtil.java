package atg.epub.remote;

import atg.core.util.ResourceUtils;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * Utility for accessing module resources
 */
public class ResourceUtil
{
  //----------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/remote/ResourceUtil.java#2 $$Change: 532316 $";

  //----------------------------------------
  /** Module resource name */
  public static final String RESOURCE_NAME = "atg.epub.remote.RemotePublishingResources";

  //----------------------------------------
  /** Resource bundle */
  private static ResourceBundle sResourceBundle = null;

  //----------------------------------------
  /**
   * @return the resource bundle
   */
  static ResourceBundle getResourceBundle()
  {
    if( sResourceBundle == null )
    {
      sResourceBundle =
        ResourceBundle.getBundle( RESOURCE_NAME,
                                  LangLicense.getLicensedDefault() );
    }
    return sResourceBundle;
  }
  //----------------------------------------
  /**
   * @param pKey - resource key
   * @return resource
   */
  public static String getResourceString( String pKey )
  {
    return ResourceUtils.getMsgResource( pKey, RESOURCE_NAME, getResourceBundle() );
  }
  //----------------------------------------
  /**
   * @param pKey - resource key
   * @param pArg1 - argument
   * @return resource
   */
  public static String getResourceString( String pKey,
                                          Object pArg1 )
  {
    return ResourceUtils.getMsgResource( pKey, RESOURCE_NAME, getResourceBundle(),
                                         pArg1 );
  }
  //----------------------------------------
  /**
   * @param pKey - resource key
   * @param pArg1 - argument 1
   * @param pArg2 - argument 2
   * @return resource
   */
  public static String getResourceString( String pKey,
                                          Object pArg1,
                                          Object pArg2 )
  {
    return ResourceUtils.getMsgResource( pKey, RESOURCE_NAME, getResourceBundle(),
                                         pArg1, pArg2 );
  }
  //----------------------------------------
  /**
   * Get resource
   * @param pKey - resource key
   * @param pArg1 - argument 1
   * @param pArg2 - argument 2
   * @param pArg3 - argument 3
   * @return resource
   */
  public static String getResourceString( String pKey,
                                          Object pArg1,
                                          Object pArg2,
                                          Object pArg3 )
  {
    Object[] args = new Object[3];
    args[0] = pArg1;
    args[1] = pArg2;
    args[2] = pArg3;
    return ResourceUtils.getMsgResource( pKey, RESOURCE_NAME, getResourceBundle(), args );
  }
}
