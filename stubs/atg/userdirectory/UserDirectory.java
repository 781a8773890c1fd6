// Stand-in for the host's user directory: users, roles and organizations by id.
package atg.userdirectory;

import atg.nucleus.GenericService;
import atg.repository.Repository;
import atg.repository.RepositoryItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Users come from the users setting (id=login pairs), from addUser, or from the profile
 * repository's user items (their login property), found by profile id.
 */
public class UserDirectory extends GenericService {
  final Map<String, DirectoryPrincipal> mPrincipals = new LinkedHashMap<>();

  String mUserDirectoryName;
  public String getUserDirectoryName() { return mUserDirectoryName != null ? mUserDirectoryName : getName(); }
  public void setUserDirectoryName(String pName) { mUserDirectoryName = pName; }

  Repository mProfileRepository;
  public Repository getProfileRepository() { return mProfileRepository; }
  public void setProfileRepository(Repository pRepository) { mProfileRepository = pRepository; }

  String mUserItemType = "user";
  public String getUserItemType() { return mUserItemType; }
  public void setUserItemType(String pType) { mUserItemType = pType; }

  String mLoginPropertyName = "login";
  public String getLoginPropertyName() { return mLoginPropertyName; }
  public void setLoginPropertyName(String pName) { mLoginPropertyName = pName; }

  /** Users given as id=login pairs. */
  public void setUsers(Map<String, String> pUsers) {
    for (Map.Entry<String, String> entry : pUsers.entrySet()) addUser(new User(entry.getKey(), entry.getValue()));
  }

  public synchronized void addUser(User pUser) { mPrincipals.put(pUser.getPrimaryKey(), pUser); }
  public synchronized void addRole(Role pRole) { mPrincipals.put(pRole.getPrimaryKey(), pRole); }
  public synchronized void addOrganization(Organization pOrganization) {
    mPrincipals.put(pOrganization.getPrimaryKey(), pOrganization);
  }

  /** The principal (user, role, organization) with that id, or null. */
  public synchronized DirectoryPrincipal findPrincipalByPrimaryKey(Object pKey) {
    return pKey == null ? null : mPrincipals.get(pKey.toString());
  }

  /** The user with that id, from this directory or else from the profile repository; or null. */
  public User findUserByPrimaryKey(Object pKey) {
    if (pKey == null) return null;
    DirectoryPrincipal principal = findPrincipalByPrimaryKey(pKey);
    if (principal instanceof User) return (User) principal;
    if (principal != null || mProfileRepository == null) return null;
    try {
      RepositoryItem item = mProfileRepository.getItem(pKey.toString(), mUserItemType);
      if (item == null) return null;
      Object login = item.getPropertyValue(mLoginPropertyName);
      User user = new User(item.getRepositoryId(), login == null ? null : login.toString());
      addUser(user);
      return user;
    } catch (Exception e) {
      if (isLoggingError()) logError("Cannot read user " + pKey + " from the profile repository", e);
      return null;
    }
  }
}
