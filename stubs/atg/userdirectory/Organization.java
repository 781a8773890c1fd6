// Stand-in for the host's directory organization: a named group and its member users.
package atg.userdirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Organization implements DirectoryPrincipal {
  final String mPrimaryKey;
  final String mName;
  final List<User> mChildUsers = new ArrayList<>();

  public Organization(String pPrimaryKey, String pName) {
    mPrimaryKey = pPrimaryKey;
    mName = pName;
  }

  public String getPrimaryKey() { return mPrimaryKey; }
  public String getName() { return mName; }

  public synchronized void addChildUser(User pUser) {
    if (!mChildUsers.contains(pUser)) mChildUsers.add(pUser);
  }

  public synchronized Collection getChildUsers() { return new ArrayList<>(mChildUsers); }

  public String toString() { return "organization " + mName + " (" + mPrimaryKey + ")"; }
}
