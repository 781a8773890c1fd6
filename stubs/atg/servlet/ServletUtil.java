// Stand-in for the host's access to the request being served on this thread.
package atg.servlet;

import java.util.Locale;

public class ServletUtil {
  static final ThreadLocal<DynamoHttpServletRequest> sCurrentRequest = new ThreadLocal<>();

  public static DynamoHttpServletRequest getCurrentRequest() { return sCurrentRequest.get(); }

  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) { sCurrentRequest.set(pRequest); }

  public static Locale getUserLocale() { return getUserLocale(getCurrentRequest()); }

  /** The request's locale, or the default locale without a request or a request locale. */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest) {
    if (pRequest != null && pRequest.getRequestLocale() != null) return pRequest.getRequestLocale().getLocale();
    return Locale.getDefault();
  }
}
