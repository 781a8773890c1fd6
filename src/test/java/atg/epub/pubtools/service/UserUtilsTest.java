/*
 * Checks the UserUtils component against user directory entries and the current request's profile.
 * The first test registers its own users, role and organization in the shared directory, with ids
 * suffixed by a nanosecond time. It grants rights through access control entries built from each
 * principal's persona, then compares expandACL results per right. The second test logs in through
 * PublishingServiceTest, checks the current-user lookups, and clears the current request
 * afterwards.
 */
package atg.epub.pubtools.service;

import static org.junit.Assert.*;

import atg.nucleus.TestPlatform;
import atg.security.AccessControlEntry;
import atg.security.AccessControlList;
import atg.security.AccessRight;
import atg.security.StandardAccessRights;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.Organization;
import atg.userdirectory.Role;
import atg.userdirectory.User;
import atg.userprofiling.Profile;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;

public class UserUtilsTest {
  static final AccessRight EXECUTE = StandardAccessRights.EXECUTE, WRITE = StandardAccessRights.WRITE;

  static UserUtils utils() {
    return (UserUtils) TestPlatform.resolve("/atg/epub/pubtools/UserUtils");
  }

  /**
   * pNegative true makes a denying entry; the persona comes from the utils component's user
   * authority, so entries match the principals the directory knows.
   */
  static void grant(AccessControlList pAcl, DirectoryPrincipal pPrincipal, boolean pNegative, AccessRight... pRights) {
    pAcl.addAccessControlEntry(new AccessControlEntry(utils().getUserAuthority().getPersonaForPrincipal(pPrincipal),
                                                      pRights, pNegative));
  }

  @Test
  public void anAccessControlListExpandsToTheUsersItGrantsTheRight() {
    // The nanosecond suffix keeps ids distinct from users left in the directory by earlier runs.
    String n = String.valueOf(System.nanoTime());
    User a = new User("a" + n, "a"), b = new User("b" + n, "b"), c = new User("c" + n, "c"), d = new User("d" + n, "d"),
      e = new User("e" + n, "e");
    Role editors = new Role("editors" + n, "editors");
    editors.addAssignee(a);
    editors.addAssignee(b);
    Organization site = new Organization("site" + n, "site");
    site.addChildUser(c);
    for (User user : new User[] { a, b, c, d, e }) utils().getUserDirectory().addUser(user);
    utils().getUserDirectory().addRole(editors);
    utils().getUserDirectory().addOrganization(site);

    AccessControlList acl = new AccessControlList();
    grant(acl, editors, false, EXECUTE);
    grant(acl, site, false, EXECUTE, WRITE);
    // a is reached both through editors and directly, so the size check below expects 3, not 4.
    grant(acl, a, false, EXECUTE); // listed once
    grant(acl, e, false, StandardAccessRights.READ);
    grant(acl, d, false, EXECUTE);
    grant(acl, d, true, EXECUTE); // a negative entry outweighs the positive one
    // a and b come from editors and c from site; e holds only READ, and d's denial cancels its
    // grant.
    assertEquals(new HashSet(Arrays.asList(a, b, c)), new HashSet(utils().expandACL(acl, EXECUTE)));
    assertEquals(3, utils().expandACL(acl, EXECUTE).size());
    // Only site grants WRITE, and c is its only child user.
    assertEquals(Collections.singletonList(c), utils().expandACL(acl, WRITE));
    // A null list expands to an empty result, not an exception.
    assertTrue(utils().expandACL(null, EXECUTE).isEmpty());
  }

  @Test
  public void theCurrentUserIsTheProfileOfTheRequestsSession() throws Exception {
    // Before login there is no current request, so the lookup yields null.
    assertNull(utils().getCurrentUser());
    Profile profile = PublishingServiceTest.login();
    try {
      assertSame(profile, utils().getCurrentUser());
      assertEquals(profile.getRepositoryId(), utils().getCurrentUserId());
      assertEquals(profile.getRepositoryId(), utils().getUserByPrimaryKey(profile.getRepositoryId()).getPrimaryKey());
    } finally {
      // Clearing the request in finally keeps later tests from seeing this login.
      ServletUtil.setCurrentRequest(null);
    }
  }
}
