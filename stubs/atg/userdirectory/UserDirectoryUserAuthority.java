// Stand-in for the host's user authority: the persona of each directory principal and back.
package atg.userdirectory;

import atg.nucleus.GenericService;
import atg.security.Persona;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's persona acts as the personae of the roles and organizations it belongs to.
 */
public class UserDirectoryUserAuthority extends GenericService {
  UserDirectory mUserDirectory;
  public UserDirectory getUserDirectory() { return mUserDirectory; }
  public void setUserDirectory(UserDirectory pUserDirectory) { mUserDirectory = pUserDirectory; }

  /** A persona standing for one directory principal. */
  public class DirectoryPersona implements Persona {
    final DirectoryPrincipal mPrincipal;

    DirectoryPersona(DirectoryPrincipal pPrincipal) { mPrincipal = pPrincipal; }

    public DirectoryPrincipal getPrincipal() { return mPrincipal; }

    public String getName() {
      String kind = mPrincipal instanceof User ? "user" : mPrincipal instanceof Role ? "role" : "org";
      return getUserDirectory().getUserDirectoryName() + "$" + kind + "$" + mPrincipal.getPrimaryKey();
    }

    /** The roles and organizations of the directory that this principal belongs to. */
    public Persona[] getSubPersonae() {
      List<Persona> subs = new ArrayList<>();
      List<DirectoryPrincipal> principals;
      synchronized (getUserDirectory()) {
        principals = new ArrayList<>(getUserDirectory().mPrincipals.values());
      }
      for (DirectoryPrincipal group : principals) {
        if ((group instanceof Role && ((Role) group).getAssignees().contains(mPrincipal))
            || (group instanceof Organization && ((Organization) group).getChildUsers().contains(mPrincipal))) {
          subs.add(new DirectoryPersona(group));
        }
      }
      return subs.toArray(new Persona[0]);
    }

    public boolean equals(Object pOther) {
      return pOther instanceof Persona && getName().equals(((Persona) pOther).getName());
    }

    public int hashCode() { return getName().hashCode(); }
    public String toString() { return getName(); }
  }

  /** The persona of pPrincipal, or null when it is not in this authority's directory. */
  public Persona getPersonaForPrincipal(DirectoryPrincipal pPrincipal) {
    if (pPrincipal == null || mUserDirectory == null) return null;
    DirectoryPrincipal known = mUserDirectory.findPrincipalByPrimaryKey(pPrincipal.getPrimaryKey());
    if (known == null && pPrincipal instanceof User) known = mUserDirectory.findUserByPrimaryKey(pPrincipal.getPrimaryKey());
    return known == null ? null : new DirectoryPersona(known);
  }

  /** The directory principal behind pPersona, or null when it is not one of this authority's. */
  public DirectoryPrincipal getPrincipalForPersona(Persona pPersona) {
    if (pPersona == null || mUserDirectory == null) return null;
    String[] parts = pPersona.getName().split("\\$", 3);
    if (parts.length != 3 || !parts[0].equals(mUserDirectory.getUserDirectoryName())) return null;
    DirectoryPrincipal principal = mUserDirectory.findPrincipalByPrimaryKey(parts[2]);
    if (principal == null && parts[1].equals("user")) principal = mUserDirectory.findUserByPrimaryKey(parts[2]);
    return principal;
  }
}
