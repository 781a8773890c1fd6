// Stand-in for the host's security user: the personae a caller acts as.
package atg.security;

import java.util.ArrayList;
import java.util.List;

public class User {
  final List<Persona> mPersonae = new ArrayList<>();

  public synchronized void addPersona(Persona pPersona) {
    if (pPersona != null && !mPersonae.contains(pPersona)) mPersonae.add(pPersona);
  }

  public synchronized Persona[] getPersonae() { return mPersonae.toArray(new Persona[0]); }

  /** True when the user acts as pPersona, directly or through a sub-persona. */
  public boolean hasPersona(Persona pPersona) {
    for (Persona persona : getPersonae()) if (AccessControlList.actsAs(persona, pPersona)) return true;
    return false;
  }
}
