// Stand-in for the host's access to the request being served on this thread, its response, the
// user's locale and the current user's profile.
package atg.servlet;

import atg.repository.RepositoryItem;

import java.util.Locale;

public class ServletUtil {
  /** The session-scoped component holding the current user's profile. */
  public static final String PROFILE_PATH = "/atg/userprofiling/Profile";

  static final ThreadLocal<DynamoHttpServletRequest> sCurrentRequest = new ThreadLocal<>();

  public static DynamoHttpServletRequest getCurrentRequest() { return sCurrentRequest.get(); }

  /** Makes the request current on this thread; null clears it. */
  public static void setCurrentRequest(DynamoHttpServletRequest pRequest) {
    if (pRequest == null) sCurrentRequest.remove();
    else sCurrentRequest.set(pRequest);
  }

  /** The response of the current request, or null without one. */
  public static DynamoHttpServletResponse getCurrentResponse() {
    DynamoHttpServletRequest request = getCurrentRequest();
    return request == null ? null : request.getResponse();
  }

  public static Locale getUserLocale() { return getUserLocale(getCurrentRequest()); }

  /** The request's locale, or the default locale without a request or a request locale. */
  public static Locale getUserLocale(DynamoHttpServletRequest pRequest) {
    if (pRequest != null && pRequest.getRequestLocale() != null) return pRequest.getRequestLocale().getLocale();
    return Locale.getDefault();
  }

  /** The profile of the current request's user (its session's Profile component), or null. */
  public static RepositoryItem getCurrentUserProfile() {
    DynamoHttpServletRequest request = getCurrentRequest();
    Object profile = request == null ? null : request.resolveName(PROFILE_PATH);
    return profile instanceof RepositoryItem ? (RepositoryItem) profile : null;
  }
}
