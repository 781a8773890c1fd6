package atg.epub.project;

import atg.epub.project.pv.DeploymentLogHome_PV;
import atg.repository.RepositoryItem;

import java.io.Serializable;
import java.util.Collection;

//-------------------------------------
    /**
     * Abstract class that the generated home classes extend.
     */
abstract class _DeploymentLogHome_Impl
  implements DeploymentLogHome_PV, Serializable
{


  //-------------------------------------
  public java.util.Collection wrapRepositoryItems(java.util.Collection pRepositoryItems) { return null; }
  //-------------------------------------
  public atg.epub.project.DeploymentLog wrapRepositoryItem(RepositoryItem pRepositoryItem) { return null; }
}
