// Stand-in for the host's directory user: its id (the profile id) and login.
package atg.userdirectory;

public class User implements DirectoryPrincipal {
  final String mPrimaryKey;
  final String mLogin;

  public User(String pPrimaryKey, String pLogin) {
    mPrimaryKey = pPrimaryKey;
    mLogin = pLogin;
  }

  public String getPrimaryKey() { return mPrimaryKey; }
  public String getLogin() { return mLogin; }
  public String getName() { return mLogin; }

  public boolean equals(Object pOther) {
    return pOther instanceof User && mPrimaryKey.equals(((User) pOther).mPrimaryKey);
  }

  public int hashCode() { return mPrimaryKey.hashCode(); }
  public String toString() { return "user " + mLogin + " (" + mPrimaryKey + ")"; }
}
