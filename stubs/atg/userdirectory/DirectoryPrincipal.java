// Stand-in for the host's directory principal: a user, role or organization of a user directory.
package atg.userdirectory;

public interface DirectoryPrincipal {
  /** The principal's id in its directory. */
  String getPrimaryKey();

  String getName();
}
