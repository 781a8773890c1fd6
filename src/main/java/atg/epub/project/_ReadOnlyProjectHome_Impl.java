package atg.epub.project;

import atg.epub.project.pv.ReadOnlyProjectHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * Class that is the superclass for ReadOnlyProjectHome implementations.
 */
abstract class _ReadOnlyProjectHome_Impl implements ReadOnlyProjectHome_PV, Serializable {

  
  /**
   * Find the wrapper objects corresponding to the repository items.
   * Returns null here.
   */
  public Collection wrapRepositoryItems( Collection pRepositoryItems )
  {
    // Callers get null, not an empty collection, unless a subclass overrides this.
    return null;
  }

  
  
  /**
   * Find the wrapper object corresponding to the repository item.
   * Returns null here.
   */
  public ReadOnlyProject wrapRepositoryItem( RepositoryItem pRepositoryItem )
  {
    // Returns null for any item, including null input.
    return null;
  }
}
