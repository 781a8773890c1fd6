package atg.epub.project;

import atg.epub.project.pv.TargetDefHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

/**
 * TargetDef home abstract base class.
 *
 */
abstract class _TargetDefHome_Impl implements TargetDefHome_PV, Serializable
{
   /**
    * Wraps the repository item with TargetDef instances.
    */
   public Collection wrapRepositoryItems(Collection pRepositoryItems) {
       // The base versions return null, not an empty collection. The repository home overrides
       // both.
       return null;
   }

   /**
    * Wraps the TargetDef repository item with an TargetDef instance.
    */
   public TargetDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {
      return null;
   }
}
