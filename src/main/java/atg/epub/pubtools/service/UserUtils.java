package atg.epub.pubtools.service;

import atg.nucleus.GenericService;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.Persona;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userdirectory.UserDirectory;
import atg.userdirectory.UserDirectoryUserAuthority;
import atg.userprofiling.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Utility class for common collaboration functions.
 */
public class UserUtils extends GenericService {
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/service/UserUtils.java#2 $$Change: 532316 $";

  UserDirectory mUserDirectory;
  UserDirectoryUserAuthority mUserAuthority;
  String mProfileComponentName;

  /**
   * Sets the UserDirectory property
   * @beaninfo  description: The <code>UserDirectory</code> stores information
   *            about the users of the collaboration system.
   */
  public void setUserDirectory(UserDirectory pUserDirectory) {
    mUserDirectory = pUserDirectory;
  }

  /**
   * @return the UserDirectory property
   */
  public UserDirectory getUserDirectory() {
    return mUserDirectory;
  }

  /**
   * Sets the UserAuthority property
   * @beaninfo  description: The <code>UserAuthority</code> is responsible
   *            for returning <code>User</code> information.
   */
  public void setUserAuthority(UserDirectoryUserAuthority pUserAuthority) {
    mUserAuthority = pUserAuthority;
  }

  /**
   * @return the UserAuthority property
   */
  public UserDirectoryUserAuthority getUserAuthority() {
    return mUserAuthority;
  }

  /**
   * Convenience method for retrieving the user from the underlying
   * directory with the provided primary key (id)
   */
  public User getUserByPrimaryKey(Object pId) {
    return getUserDirectory().findUserByPrimaryKey(pId);
  }

  /**
   * Property to store the profile component name
   */
  public void setProfileComponentName(String pProfileComponentName) {
    mProfileComponentName = pProfileComponentName;
  }

  /**
   * Property to store the profile component name
   */
  public String getProfileComponentName() {
    return mProfileComponentName;
  }

  /**
   * Convenience method for retrieving a <code>User</code> object
   * from the request scope.
   */
  public Profile getCurrentUser() {
    DynamoHttpServletRequest request =
      ServletUtil.getCurrentRequest();
    if (request == null) return null;
    return (Profile)request.resolveName(getProfileComponentName());
  }

  /**
   * Convenience method for retrieving the name of the login property
   * of the given profile.
   */
  public static String getLogin(Profile pUser) {
    return pUser.getProfileTools().getPropertyManager().getLoginPropertyName();
  }

  /**
   * Convenience method for retrieving the repository id of the
   * current user from the request scope.
   */
  public String getCurrentUserId() {
    return getCurrentUser().getRepositoryId();
  }

  /**
   * Expands the <code>Persona</code>s with positive grants for
   * the <code>AccessRight</code> contained in <code>pAcl</code>
   * @param pAcl an <code>AccessControlList</code> to expand
   * @param pAccessRight the <code>AccessRight</code> to use for
   *        expansion
   * @return a <code>Collection</code> of <code>User</code>s granted
   *         access to <code>AccessRight</code> pAccessRight
   *         in pAcl
   */
  public Collection expandACL(AccessControlList pAcl, AccessRight pAccessRight) {
    ArrayList people = new ArrayList();

    if(pAcl != null) {
      Persona[] personae = pAcl.getPersonae();

      for (int i = 0; i < personae.length; i++) {
        if (checkPermission (pAcl, personae[i], pAccessRight)) {
          // add the users behind this principal
          DirectoryPrincipal principal = getUserAuthority().getPrincipalForPersona(personae[i]);
          addPrincipalToUserList(people, principal);
        }
      }
    }
    return people;
  }

  /**
  * Determines if a principal has been granted or denied access to a
  * permission.  The value returned is true if the principal has a
  * positive access control entry, and no negative access control
  * entries, for the permission.  If there are no access control
  * entries for the given principal and permission, or if there is a
  * negative access control entry for the principal and permission,
  * this method returns false.
  *
  * @param pAcl an access control list containing the principal and the
  * permissions to be checked
  * @param pPrincipal the personae being checked for the permission
  * @param pPermission the access right being checked for the principal
  * @return true if the principal has the right to access the permission
  */
  private boolean checkPermission(AccessControlList pAcl, Persona pPrincipal,
                          AccessRight pPermission) {
    if (pPrincipal instanceof Persona && pPermission instanceof AccessRight) {
       Persona persona = (Persona) pPrincipal;
       AccessRight right = (AccessRight) pPermission;
       boolean allowed = false;

       AccessControlEntry[] aces = pAcl.getAccessControlEntries();

       for (int i = 0; i < aces.length; i++) {
          AccessControlEntry ace = aces[i];

          if (ace.getPersona().equals(persona) &&
             ace.hasAccessRight(right) ) {

             // Has all. Now see if there are
             // any negative entries. Earliest
             // negative ones will apply.
             if (ace.isNegative())
                return false;
             else
                // At least we have a positive one.
                // continue to see if there are any
                // negative ones.
                allowed = true;
          }
       }
       return allowed;
    }
    else
       return false;
  }

  // Helper functions

  private static void addPrincipalToUserList(Collection pPeople, DirectoryPrincipal pPrincipal) {
    if (pPrincipal instanceof User) {
      addUserToUserList(pPeople, (User)pPrincipal);
    }
    else if (pPrincipal instanceof Role) {
      Collection assignees = ((Role)pPrincipal).getAssignees();
      if (assignees != null) {
        for (Iterator iterator = assignees.iterator(); iterator.hasNext(); ) {
          DirectoryPrincipal principal = (DirectoryPrincipal) iterator.next();
          addPrincipalToUserList(pPeople, principal);
        }
      }
    }
    else if (pPrincipal instanceof Organization) {
      Collection assignees = ((Organization)pPrincipal).getChildUsers();
      if (assignees != null) {
        for (Iterator iterator = assignees.iterator(); iterator.hasNext(); ) {
          DirectoryPrincipal principal = (DirectoryPrincipal) iterator.next();
          addPrincipalToUserList(pPeople, principal);
        }
      }
    }
  }

  private static void addUserToUserList(Collection pPeople, User pUser) {
    if (pPeople != null && !pPeople.contains(pUser)) {
      pPeople.add(pUser);
    }
  }
}
