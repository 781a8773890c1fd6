// Stand-in for the host's directory role: a named role and the principals assigned to it.
package atg.userdirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class Role implements DirectoryPrincipal {
  final String mPrimaryKey;
  final String mName;
  final List<DirectoryPrincipal> mAssignees = new ArrayList<>();

  public Role(String pPrimaryKey, String pName) {
    mPrimaryKey = pPrimaryKey;
    mName = pName;
  }

  public String getPrimaryKey() { return mPrimaryKey; }
  public String getName() { return mName; }

  public synchronized void addAssignee(DirectoryPrincipal pPrincipal) {
    if (!mAssignees.contains(pPrincipal)) mAssignees.add(pPrincipal);
  }

  /** The users, roles and organizations assigned this role. */
  public synchronized Collection getAssignees() { return new ArrayList<>(mAssignees); }

  public String toString() { return "role " + mName + " (" + mPrimaryKey + ")"; }
}
