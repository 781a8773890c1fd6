package atg.deployment.common;

import atg.core.util.ResourceUtils;
import atg.nucleus.naming.ParameterName;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.servlet.ServletException;

/**
 * A utility class to get formatted message from resource bundle.
 *
 * @version $Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/ResourceUtil.java#2 $$Change: 532316 $
 */
public class ResourceUtil {
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/common/ResourceUtil.java#2 $$Change: 532316 $";

    // The default resource bundle name
    public static final String sBundleName =
        "atg.deployment.common.Resources";

    // The locale request parameter
    static final ParameterName LOCALE_PARAM =
       ParameterName.getParameterName("locale");

  // cache the bundle once loaded
  static ResourceBundle sBundle = null;

  /**
   * Return resource for pResourceName
   */
  public static String getStringResource(String pResourceName)
      throws MissingResourceException {
    // A MissingResourceException is printed to System.err and then rethrown, so callers still have
    // to handle it.
    try {
      // The bundle is loaded on first use and kept in sBundle for later calls of this
      // getStringResource method.
      if (sBundle == null) {
        sBundle = ResourceUtils.getBundle(sBundleName);
      }
      return ResourceUtils.getMsgResource(pResourceName,
                sBundleName, sBundle);
    } catch (MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource " + sBundleName +
          "->" + pResourceName + ": " + exc);
      throw exc;
    }
  }

  /**
   * Return resource value for pResourceName.
   */
  public static String getStringResource(String pResourceName,
                    Locale pLocale) throws MissingResourceException {
    try {
      ResourceBundle bundle = ResourceUtils.getBundle(sBundleName, pLocale);
      return ResourceUtils.getMsgResource(pResourceName,
                sBundleName, bundle);
    } catch (MissingResourceException exc) {
      System.err.println("ERROR: Unable to load resource " + sBundleName +
          "->" + pResourceName + ": " + exc);
      throw exc;
    }
  }

  /**
   * Formats the message with message arguments
   *
   * @param pMessage a string message
   * @param pMessageArgs a list of user defined message arguments
   *        to substitute in the message format string
   * @return formatted message
   */
  public static String format(String pMessage, Object[] pMessageArgs) {
    // Null arguments return the message untouched, with no MessageFormat pass, so braces and
    // single quotes stay literal. With arguments, {0}, {1} take the arguments by index, and a
    // single quote starts a quoted section and must be doubled to print. For example, format("{0}
    // of {1}", 3, 5) gives "3 of 5".
    if (pMessageArgs == null)
      return pMessage;
    return MessageFormat.format(pMessage, pMessageArgs);
  }

  /**
   * Formats the message without message argument.
   *
   * @param pMsg a string message
   * @return formatted message
   */
  public static String format(String pMsg) {
    // A bare null literal selects the Object[] overload as the more specific one, so this returns
    // pMsg unchanged.
    return format(pMsg, null);
  }

  /**
   * Formats the message with 1 object as argument.
   *
   * @param pMsg a string message
   * @param pArg a message argument
   * @return formatted message
   */
  public static String format(String pMsg, Object pArg) {
    // Even a null argument is wrapped in a one-element array, so MessageFormat still runs and {0}
    // prints as "null".
    Object[] args = { pArg };
    return format(pMsg, args);
  }

  /**
   * Formats the message with 2 objects as argument.
   *
   * @param pMsg a string message
   * @param pArg1 a user defined message argument
   * @param pArg2 a user defined message argument
   * @return formatted message
   */
  public static String format(String pMsg, Object pArg1, Object pArg2) {
    // Each fixed-arity overload builds its array in parameter order: pArg1 fills {0}, pArg2 fills
    // {1}, and so on.
    Object[] args = { pArg1, pArg2 };
    return format(pMsg, args);
  }

  /**
   * Formats the message with 3 objects as argument.
   *
   * @param pMsg a string message
   * @param pArg1 a user defined message argument
   * @param pArg2 a user defined message argument
   * @param pArg3 a user defined message argument
   * @return formatted message
   */
  public static String format(String pMsg, Object pArg1,
                  Object pArg2, Object pArg3) {
    Object[] args = { pArg1, pArg2, pArg3 };
    return format(pMsg, args);
  }

  /**
   * Formats the message with 4 objects as argument.
   *
   * @param pMsg a string message
   * @param pArg1 a user defined message argument
   * @param pArg2 a user defined message argument
   * @param pArg3 a user defined message argument
   * @param pArg4 a user defined message argument
   * @return formatted message
   */
  public static String format(String pMsg, Object pArg1,
                  Object pArg2, Object pArg3, Object pArg4) {
    Object[] args = { pArg1, pArg2, pArg3, pArg4 };
    return format(pMsg, args);
  }

  /**
   * Formats the message with 5 objects as argument.
   *
   * @param pMsg a string message
   * @param pArg1 a user defined message argument
   * @param pArg2 a user defined message argument
   * @param pArg3 a user defined message argument
   * @param pArg4 a user defined message argument
   * @param pArg5 a user defined message argument
   * @return formatted message
   */
  public static String format(String pMsg, Object pArg1, Object pArg2,
                  Object pArg3, Object pArg4, Object pArg5) {
    Object[] args = { pArg1, pArg2, pArg3, pArg4, pArg5 };
    return format(pMsg, args);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle.
   *
   * @param pResourceKey a resource key in the given bundle
   * @exception DeploymentException when this method is being called
   */
  public static void exception(String pResourceKey)
      throws DeploymentException {
    // Always throws. The server message is formatted during construction with null parameters, so
    // placeholders stay as written. Single quotes are still processed, unlike format with no
    // arguments.
    throw new DeploymentException(sBundleName, pResourceKey, null);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with a specified argument.
   *
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(String pResourceKey,
                     Object pArg1)
      throws DeploymentException {
    // These methods are declared void, so the compiler cannot tell that code after a call never
    // runs. A caller that must return a value may still need its own return or throw after the
    // call.
    Object[] args = { pArg1 };
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified two arguments.
   *
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(String pResourceKey,
                     Object pArg1, Object pArg2)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2 };
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified three arguments.
   *
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @param pArg3 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(String pResourceKey,
                     Object pArg1, Object pArg2, Object pArg3)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2, pArg3 };
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified four arguments.
   *
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @param pArg3 a message argument
   * @param pArg4 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(String pResourceKey,
                     Object pArg1, Object pArg2, Object pArg3, Object pArg4)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2, pArg3, pArg4 };
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified five arguments.
   *
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @param pArg3 a message argument
   * @param pArg4 a message argument
   * @param pArg5 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(String pResourceKey,
                     Object pArg1, Object pArg2, Object pArg3,
                     Object pArg4, Object pArg5)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2, pArg3, pArg4, pArg5 };
    throw new DeploymentException(sBundleName, pResourceKey, args);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle.
   *
   * @param pThrowable the root cause
   * @param pResourceKey a resource key in the given bundle
   * @exception DeploymentException when this method is being called
   */
  public static void exception(Throwable pThrowable, String pResourceKey)
      throws DeploymentException {
    // pThrowable becomes the exception's cause, while the message still comes from the resource
    // key in sBundleName.
    throw new DeploymentException(sBundleName, pResourceKey,
                    null, pThrowable);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with a specified argument.
   *
   * @param pThrowable the root cause
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                     Object pArg1)
      throws DeploymentException {
    Object[] args = { pArg1 };
    throw new DeploymentException(sBundleName, pResourceKey,
                    args, pThrowable);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified two arguments.
   *
   * @param pThrowable the root cause
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                     Object pArg1, Object pArg2)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2 };
    throw new DeploymentException(sBundleName, pResourceKey,
                    args, pThrowable);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified three arguments.
   *
   * @param pThrowable the root cause
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @param pArg3 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(Throwable pThrowable,
                     String pResourceKey,
                     Object pArg1, Object pArg2, Object pArg3)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2, pArg3 };
    throw new DeploymentException(sBundleName, pResourceKey,
                    args, pThrowable);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified four arguments.
   *
   * @param pThrowable the root cause
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @param pArg3 a message argument
   * @param pArg4 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(Throwable pThrowable, String pResourceKey,
                     Object pArg1, Object pArg2, Object pArg3, Object pArg4)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2, pArg3, pArg4 };
    throw new DeploymentException(sBundleName, pResourceKey, args,
                    pThrowable);
  }

  /**
   * Throw a DeploymentException of the given resourceKey using the given
   * resource bundle constructed with specified five arguments.
   *
   * @param pThrowable the root cause
   * @param pResourceKey a resource key in the given bundle
   * @param pArg1 a message argument
   * @param pArg2 a message argument
   * @param pArg3 a message argument
   * @param pArg4 a message argument
   * @param pArg5 a message argument
   * @exception DeploymentException when this method is being called
   */
  public static void exception(Throwable pThrowable,
                     String pResourceKey,
                     Object pArg1, Object pArg2, Object pArg3,
                     Object pArg4, Object pArg5)
      throws DeploymentException {
    Object[] args = { pArg1, pArg2, pArg3, pArg4, pArg5 };
    throw new DeploymentException(sBundleName, pResourceKey, args,
                    pThrowable);
  }


  /**
   * Return the Locale for this request.
   *
   * @param pRequest the Dynamo HTTP servlet request
   * @param pIsUseRequestLocale indicate whether to use the locale
   *      provided by the request
   * @return the servlet's current locale
   */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest,
                     boolean pIsUseRequestLocale)
      throws ServletException, IOException {
    // Precedence runs as follows. A locale request parameter wins, first as a Locale object and
    // then as a locale string. The request's own locale is used only when pIsUseRequestLocale is
    // true. The JVM default comes last.
    Object obj = pRequest.getObjectParameter(LOCALE_PARAM);
    if (obj instanceof Locale) {
      return (Locale)obj;
    }
    if (obj instanceof String) {
      // A string parameter is used even when pIsUseRequestLocale is false.
      return RequestLocale.getCachedLocale((String)obj);
    }
    if (pIsUseRequestLocale) {
      RequestLocale requestLocale = pRequest.getRequestLocale();
      // A request without a RequestLocale falls through to the JVM default.
      if (requestLocale != null)
        return requestLocale.getLocale();
    }
    return Locale.getDefault();
  }

}//end class
