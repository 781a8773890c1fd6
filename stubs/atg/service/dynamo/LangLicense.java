// Stand-in for the host's language licence: the locale the licensed product defaults to.
package atg.service.dynamo;

import java.util.Locale;

public class LangLicense {
  public static Locale getLicensedDefault() { return Locale.getDefault(); }
}
