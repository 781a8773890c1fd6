// Stand-in for the host's interned request parameter names.
package atg.nucleus.naming;

import java.util.concurrent.ConcurrentHashMap;

public class ParameterName {
  private static final ConcurrentHashMap<String, ParameterName> sNames = new ConcurrentHashMap<>();
  private final String mName;

  private ParameterName(String pName) { mName = pName; }

  public static ParameterName getParameterName(String pName) {
    return sNames.computeIfAbsent(pName, ParameterName::new);
  }

  public String getName() { return mName; }

  public String toString() { return mName; }
}
