package atg.epub.util;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.RequestLocale;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Messages of the authoring form handlers (atg.epub.servlet.FormHandlerResources) in the user's
 * locale, and the user's locale of a request.
 */
public class LocaleResources {

  /** Resource bundle name of the messages. */
  public static final String RESOURCE_BUNDLE_NAME = "atg.epub.servlet.FormHandlerResources";

  /** Name of the request parameter that may name the locale. */
  public static final String LOCALE_PARAM = "locale";

  /**
   * Returns the user's locale: the "locale" request parameter (a Locale or its name), else the
   * request's locale when pUseRequestLocale is set and the request has one, else the default
   * locale.
   */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest, boolean pUseRequestLocale) {
    if (pRequest != null) {
      Object locale = pRequest.getObjectParameter(LOCALE_PARAM);
      if (locale instanceof Locale)
        return (Locale) locale;
      if (locale instanceof String && ((String) locale).length() > 0)
        return RequestLocale.getCachedLocale((String) locale);
      if (pUseRequestLocale && pRequest.getRequestLocale() != null)
        return pRequest.getRequestLocale().getLocale();
    }
    return Locale.getDefault();
  }

  /**
   * Returns the message under pMsgId in pLocale; pMsgId itself when there is no such message.
   */
  public static String format(String pMsgId, Locale pLocale) {
    return getMessage(pMsgId, pLocale);
  }

  /**
   * Returns the message under pMsgId in pLocale with pArg filled in ({0}); an Object[] fills
   * {0}, {1}, ... in turn.
   */
  public static String format(String pMsgId, Object pArg, Locale pLocale) {
    Object[] args = (pArg instanceof Object[]) ? (Object[]) pArg : new Object[] { pArg };
    MessageFormat format = new MessageFormat(getMessage(pMsgId, pLocale),
                                             (pLocale == null) ? Locale.getDefault() : pLocale);
    return format.format(args);
  }

  static String getMessage(String pMsgId, Locale pLocale) {
    try {
      return ResourceBundle.getBundle(RESOURCE_BUNDLE_NAME, (pLocale == null) ? Locale.getDefault() : pLocale)
                           .getString(pMsgId);
    }
    catch (MissingResourceException e) {
      return pMsgId;
    }
  }
}
