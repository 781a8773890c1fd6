// Stand-in for the host's per-request locale holder.
package atg.servlet;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

public class RequestLocale {
  static final ConcurrentHashMap<String, Locale> sCache = new ConcurrentHashMap<>();
  Locale mLocale;

  public RequestLocale(Locale pLocale) { mLocale = pLocale; }

  public Locale getLocale() { return mLocale; }

  /** The locale named by "en_US" or "en-US" style text. */
  public static Locale getCachedLocale(String pName) {
    return sCache.computeIfAbsent(pName, n -> Locale.forLanguageTag(n.replace('_', '-')));
  }
}
