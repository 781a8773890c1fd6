/*
 * Base home for transport definitions whose wrapping methods return null unless a subclass
 * overrides them.
 */
package atg.epub.project;

import atg.epub.project.pv.TransportDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

abstract class _TransportDefHome_Impl extends Object
    implements TransportDefHome_PV, Serializable {
  /**
   * Returns null here; _TransportDefHome_ReposImpl overrides both wrapping methods.
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    return null;
  }
  public TransportDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    return null;
  }
}
