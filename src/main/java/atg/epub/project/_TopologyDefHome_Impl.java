package atg.epub.project;

import atg.epub.project.pv.TopologyDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 *
Represents the topology of targets and deployment agents.

There is:
  1. the primary topology
  2. surrogate topologies, which represent alternate structures.

**/
abstract class _TopologyDefHome_Impl 
  implements
    TopologyDefHome_PV  ,
    Serializable

{

  /*
   *    These methods are overridden by the repository implementation.
   */

    public Collection wrapRepositoryItems(Collection pRepositoryItems)
    {
      // The bean home keeps these null results, so callers of it cannot rely on a non-null return.
      return null;
    }
    
    public atg.epub.project.TopologyDef wrapRepositoryItem(RepositoryItem pRepositoryItem)
    {
      return null;
    }  
    
}
