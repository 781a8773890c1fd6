// Stand-in for the host's access control entry: a persona granted (or, when negative, denied) rights.
package atg.security;

import java.io.Serializable;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class AccessControlEntry implements Serializable {
  final Persona mPersona;
  final Set<AccessRight> mAccessRights;
  final boolean mNegative;

  public AccessControlEntry(Persona pPersona, AccessRight[] pAccessRights, boolean pNegative) {
    mPersona = pPersona;
    mAccessRights = new LinkedHashSet<>(Arrays.asList(pAccessRights));
    mNegative = pNegative;
  }

  public Persona getPersona() { return mPersona; }
  public AccessRight[] getAccessRights() { return mAccessRights.toArray(new AccessRight[0]); }
  public boolean hasAccessRight(AccessRight pRight) { return mAccessRights.contains(pRight); }
  public boolean isNegative() { return mNegative; }

  public String toString() {
    return (mNegative ? "deny " : "grant ") + mPersona.getName() + ":" + mAccessRights;
  }
}
