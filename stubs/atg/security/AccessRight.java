// Stand-in for the host's access right: a named right (read, write, ...) that access control entries grant.
package atg.security;

import java.io.Serializable;

public class AccessRight implements Serializable {
  final String mName;
  final String mDisplayName;

  public AccessRight(String pName, String pDisplayName) {
    mName = pName;
    mDisplayName = pDisplayName;
  }

  public String getName() { return mName; }
  public String getDisplayName() { return mDisplayName; }

  public boolean equals(Object pOther) {
    return pOther instanceof AccessRight && mName.equals(((AccessRight) pOther).mName);
  }

  public int hashCode() { return mName.hashCode(); }
  public String toString() { return mName; }
}
