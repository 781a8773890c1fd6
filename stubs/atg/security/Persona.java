// Stand-in for the host's persona: an identity (user, role, group) that access control entries name.
package atg.security;

public interface Persona {
  /** The persona's unique name. */
  String getName();

  /** The personae this one also acts as (the roles and groups of a user); never null. */
  Persona[] getSubPersonae();
}
