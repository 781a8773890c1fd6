/*
 * Base for both History homes; its wrapping methods return null here, and the repository home
 * overrides them to wrap items.
 */
package atg.epub.project;

import atg.epub.project.pv.HistoryHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

abstract class _HistoryHome_Impl
	implements HistoryHome_PV, Serializable
{

  public Collection wrapRepositoryItems (Collection pRepositoryItems) {
    return null;
  }
  
  public History wrapRepositoryItem (RepositoryItem pRepositoryItem) {
    return null;
  }

}
