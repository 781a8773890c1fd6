package atg.epub.purge;

import atg.adapter.version.VersionRepository;
import atg.vfs.repository.RepositoryVirtualFileSystem;

/**
 * Describes which repositories and file systems a purge scans and the time window it uses. Times
 * are long values; PurgeCriteriaImpl records its creation time in milliseconds from
 * System.currentTimeMillis().
 */
public interface PurgeCriteria {

  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/PurgeCriteria.java#1 $$Change: 534451 $";
  // exit Creator edit block

  //-------------------------------------
  /**
   * contains the time at which this PurgeCriteria was created
   */
  public long getCriteriaCreationTime();

  /**
   * Contains the upper bound of the purge time;
   */
  public long getUpperBoundPurgeTime();

  //-------------------------------------
  /**
   * Contains the lower bound of the purge time;
   */
  public long getLowerBoundPurgeTime();

  /**
   * Returns all RepositoryVersionFileSystems that should be
   * queried for asset versions to delete.
   */
  public RepositoryVirtualFileSystem[] getCandidateFileSystems();

  /**
   * Returns all VersionRepositories that
   * should be queried for asset versions to delete
   */
  public VersionRepository[] getCandidateVersionRepositories();


  //-------------------------------------
}
