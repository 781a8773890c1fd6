// Stand-in for the host platform's data model home registry: a group of homes registered under a name, and
// each home under its own path, found again by name.
package atg.datamodel;

import java.util.LinkedHashMap;
import java.util.Map;

public class Homes {
  static final Map<String, Homes> sGroups = new LinkedHashMap<>();
  static final Map<String, Object> sHomes = new LinkedHashMap<>();

  final Map<String, Object> mHomes = new LinkedHashMap<>();

  /** Registers a home of this group under its full path, e.g. "EPublishing/repository/ProcessHome". */
  public void registerHome(String pName, Object pHome) {
    mHomes.put(pName, pHome);
    synchronized (sHomes) { sHomes.put(pName, pHome); }
  }

  /** Registers this group under its name, e.g. "EPublishing/repository". */
  public void register(String pName) {
    synchronized (sGroups) { sGroups.put(pName, this); }
  }

  /** The homes of this group by path. */
  public Map<String, Object> getRegisteredHomes() { return mHomes; }

  /** The group registered under a name, or null. */
  public static Homes getHomes(String pName) {
    synchronized (sGroups) { return sGroups.get(pName); }
  }

  /** The home registered under a full path, or null. */
  public static Object getHome(String pName) {
    synchronized (sHomes) { return sHomes.get(pName); }
  }
}
