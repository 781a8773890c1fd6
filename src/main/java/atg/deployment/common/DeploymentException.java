package atg.deployment.common;

import atg.core.exception.ContainerException;
import atg.core.util.ResourceUtils;
import atg.servlet.ServletUtil;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * An exception that can be localized.
 * Messages in this application's properties files can be referred to by bundle
 * name and key.
 * A server version of the message is passed to the superclass when this
 * exception is created, and the localized (user) version of the message is
 * created from the bundle name, key and parameters when the
 * createUserMessage() method is called.
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/DeploymentException.java#2 $$Change: 532316 $
 */
public class DeploymentException extends ContainerException {
  /**
   * A localizable exception can carry a bundle name, key and parameters in addition to its
   * message. Constructors without a bundle name leave those fields null, so createUserMessage
   * returns null for them. The error code is set only through setErrorCode.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/DeploymentException.java#2 $$Change: 532316 $";

  String mErrorCode;
  String mResourceBundleName;
  String mResourceKey;
  Object[] mResourceParameters;

  public DeploymentException() {
    super();
  }//end constructor

  public DeploymentException(String pMessage) {
     super(pMessage);
   }//end constructor
   
  /**
   * Builds the server message from the bundle immediately. It also keeps the bundle name, key and
   * parameters so that createUserMessage can format the same message again for another locale.
   */
  public DeploymentException(
          String pResourceBundleName,
          String pResourceKey,
          Object[] pResourceParameters) {
    // createServerMessage is static because it has to run inside the super call, before any
    // instance field can be used.
    super(createServerMessage(pResourceBundleName, pResourceKey, pResourceParameters));
    mResourceBundleName = pResourceBundleName;
    mResourceKey = pResourceKey;
    mResourceParameters = pResourceParameters;
  }//end constructor

  public DeploymentException(Throwable pException) {
    super(pException);
  }//end constructor

  public DeploymentException(String pMessage, Throwable pException) {
    super(pMessage, pException);
  }//end constructor

  public DeploymentException(
          String pResourceBundleName,
          String pResourceKey,
          Object[] pResourceParameters,
          Throwable pException) {
    super(createServerMessage(pResourceBundleName, pResourceKey, pResourceParameters), pException);
    mResourceBundleName = pResourceBundleName;
    mResourceKey = pResourceKey;
    mResourceParameters = pResourceParameters;
  }//end constructor

  public void setErrorCode(String pErrorCode) {
    mErrorCode = pErrorCode;
  }//end method

  public String getErrorCode() {
    return mErrorCode;
  }//end method

  public String getResourceBundleName() {
    return mResourceBundleName;
  }//end method

  public String getResourceKey() {
    return mResourceKey;
  }//end method

  public Object[] getResourceParameters() {
    return mResourceParameters;
  }//end method

  /**
   * Creates a user (client) version of the message, using the user locale
   * of the current servlet request if there is one, or the default locale
   * otherwise.
   */
  public String createUserMessage() {
    ServletUtil.getCurrentRequest();
    // Falls back to the JVM default locale when there is no current servlet request.
    Locale locale =  Locale.getDefault();
    if (ServletUtil.getCurrentRequest() != null) {
      locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest());
    }//end if
    return createUserMessage(locale);
  }//end method

  /**
   * Creates a user (client) version of the message, given a Locale.
   */
  public String createUserMessage(Locale pLocale) {
    // A null bundle name means the exception was not built from a resource, so there is no user
    // message.
    if (getResourceBundleName() == null) {
      return null;
    }//end if
    ResourceBundle bundle = ResourceUtils.getBundle(getResourceBundleName(), pLocale);
    String msg = ResourceUtils.getMsgResource(
                    getResourceKey(), getResourceBundleName(), bundle);
    // With null parameters, MessageFormat leaves placeholders such as {0} in the text as written.
    // Single quotes in the resource text are still treated as quoting.
    return(MessageFormat.format(msg, getResourceParameters()));
  }//end method

  /**
   * Create a server version of the message. Could be used to create
   * a log message.
   */
  static String createServerMessage(
          String pResourceBundleName,
          String pResourceKey,
          Object[] pResourceParameters) {
    if (pResourceBundleName == null) {
      return null;
    }//end if
    // The bundle is looked up without a locale, unlike in createUserMessage(Locale), so the two
    // messages can differ in language.
    ResourceBundle bundle = ResourceUtils.getBundle(pResourceBundleName);
    String msg = ResourceUtils.getMsgResource(
                    pResourceKey, pResourceBundleName, bundle);
    return(MessageFormat.format(msg, pResourceParameters));
  }//end method

}//end class
