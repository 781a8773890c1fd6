package atg.epub;

import atg.core.exception.ContainerException;
import atg.core.util.ResourceUtils;
import atg.servlet.ServletUtil;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Base exception of the publishing operations. Like DeploymentException it can be localized: built
 * from a bundle name, a key and arguments, it carries a server message formatted at once, and
 * createUserMessage formats the same key again in the user's locale. Built from a plain message,
 * createUserMessage returns that message.
 */
public class PublishingException extends ContainerException {

  String mResourceBundleName;
  String mResourceKey;
  Object[] mResourceParameters;

  public PublishingException() {
    super();
  }

  public PublishingException(String pMessage) {
    super(pMessage);
  }

  public PublishingException(Throwable pSourceException) {
    super(pSourceException);
  }

  public PublishingException(String pMessage, Throwable pSourceException) {
    super(pMessage, pSourceException);
  }

  public PublishingException(String pResourceBundleName, String pResourceKey,
                             Object[] pResourceParameters) {
    this(pResourceBundleName, pResourceKey, pResourceParameters, null);
  }

  public PublishingException(String pResourceBundleName, String pResourceKey,
                             Object[] pResourceParameters, Throwable pSourceException) {
    super(format(pResourceBundleName, pResourceKey, pResourceParameters, null), pSourceException);
    mResourceBundleName = pResourceBundleName;
    mResourceKey = pResourceKey;
    mResourceParameters = pResourceParameters;
  }

  public String getResourceBundleName() { return mResourceBundleName; }

  public String getResourceKey() { return mResourceKey; }

  public Object[] getResourceParameters() { return mResourceParameters; }

  /**
   * The message in the locale of the current request, or the default locale outside a request.
   */
  public String createUserMessage() {
    Locale locale = Locale.getDefault();
    if (ServletUtil.getCurrentRequest() != null)
      locale = ServletUtil.getUserLocale(ServletUtil.getCurrentRequest());
    return createUserMessage(locale);
  }

  /**
   * The message in the given locale; a plain message is returned as it is.
   */
  public String createUserMessage(Locale pLocale) {
    if (mResourceBundleName == null)
      return getMessage();
    return format(mResourceBundleName, mResourceKey, mResourceParameters, pLocale);
  }

  static String format(String pBundleName, String pKey, Object[] pArgs, Locale pLocale) {
    if (pBundleName == null)
      return pKey;
    ResourceBundle bundle = ResourceUtils.getBundle(pBundleName, pLocale);
    return ResourceUtils.getMsgResource(pKey, pBundleName, bundle, pArgs);
  }
}
