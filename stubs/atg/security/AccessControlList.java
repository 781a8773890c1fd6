// Stand-in for the host's access control list: entries granting or denying rights, and whether a persona has one.
package atg.security;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AccessControlList implements Serializable {
  final List<AccessControlEntry> mEntries = new ArrayList<>();

  public AccessControlList() {}

  public AccessControlList(AccessControlEntry[] pEntries) {
    for (AccessControlEntry entry : pEntries) addAccessControlEntry(entry);
  }

  public synchronized void addAccessControlEntry(AccessControlEntry pEntry) { mEntries.add(pEntry); }

  public synchronized AccessControlEntry[] getAccessControlEntries() {
    return mEntries.toArray(new AccessControlEntry[0]);
  }

  /** The personae named by the entries, each once. */
  public synchronized Persona[] getPersonae() {
    Set<Persona> personae = new LinkedHashSet<>();
    for (AccessControlEntry entry : mEntries) personae.add(entry.getPersona());
    return personae.toArray(new Persona[0]);
  }

  /**
   * True when an entry grants pRight to pPersona or one of its sub-personae and no entry denies it
   * to any of them.
   */
  public boolean hasAccess(Persona pPersona, AccessRight pRight) {
    boolean granted = false;
    for (AccessControlEntry entry : getAccessControlEntries()) {
      if (!entry.hasAccessRight(pRight) || !actsAs(pPersona, entry.getPersona())) continue;
      if (entry.isNegative()) return false;
      granted = true;
    }
    return granted;
  }

  /** True when one of the user's personae has pRight and none is denied it. */
  public boolean hasAccess(User pUser, AccessRight pRight) {
    boolean granted = false;
    for (AccessControlEntry entry : getAccessControlEntries()) {
      if (!entry.hasAccessRight(pRight) || !pUser.hasPersona(entry.getPersona())) continue;
      if (entry.isNegative()) return false;
      granted = true;
    }
    return granted;
  }

  /** True when pPersona is pOther or acts as it through its sub-personae. */
  static boolean actsAs(Persona pPersona, Persona pOther) {
    if (pPersona == null) return false;
    if (pPersona.equals(pOther)) return true;
    for (Persona sub : pPersona.getSubPersonae()) if (actsAs(sub, pOther)) return true;
    return false;
  }

  public String toString() { return mEntries.toString(); }
}
