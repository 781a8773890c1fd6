package atg.epub.purge;

import java.util.Collection;

/**
* Holds the various statitics for the Purge operation on asset versions.
*/
public class VersionPurgeResultSummary
{
  // enter Creator edit block
  public static String    CLASS_VERSION  = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/purge/VersionPurgeResultSummary.java#1 $$Change: 534451 $";
  // exit Creator edit block

  //-------------------------------------
  // properties
  //-------------------------------------

  Collection mRepositoriesAffected;
  /**
   * Both affected collections are kept as passed, not copied, and stay null until set.
   */
  Collection mFileSystemsAffected;

  /**
   * Counts start at 0, unlike ProjectPurgeResultSummary which uses -1, so an unset count reads as
   * zero here.
   */
  long mTotalNumberOfAssets = 0;
  long mTotalNumberOfAssetVersions = 0;
  long mCountOfPurgedAssetVersions = 0;
  long mCountOfRemainingAssetVersions = 0;
  /**
   * the number of file asset versions purged
   *
   * always equal or less than mCountOfPurgedAssetVersions
   */
  long mCountOfPurgedFileAssetVersions = 0;
  /**
   * number of repository asset versions purged
   * rep mCountOFPurgedAssetVersions = this + mCountOfPurgedFileAssetVersions
   */
  long mCountOfPurgedRepositoryAssetVersions = 0;

  //-------------------------------------
  public long getCountOfPurgedAssetVersions()
  {
    return mCountOfPurgedAssetVersions;
  }

  //-------------------------------------
  void setCountOfPurgedAssetVersions(long pCountOfPurgedAssetVersions)
  {
    // Setters are package-private, so only code in atg.epub.purge fills in these figures. The
    // total is set separately from the file and repository counts, so the documented sum depends
    // on the caller. For example, 7 file and 5 repository versions purged should give 12 here.
    mCountOfPurgedAssetVersions = pCountOfPurgedAssetVersions;
  }
  //-------------------------------------
  public long getCountOfRemainingAssetVersions()
  {
    return mCountOfRemainingAssetVersions;
  }

  //-------------------------------------
  void setCountOfRemainingAssetVersions(long pCountOfRemainingAssetVersions)
  {
    mCountOfRemainingAssetVersions = pCountOfRemainingAssetVersions;
  }
  //-------------------------------------
  /**
   * Returns the fileSystems affected (stored as a bunch of
   * RepositoryVersionFileSystem objects
   */
  public Collection getFileSystemsAffected()
  {
    return mFileSystemsAffected;
  }
  //-------------------------------------
  void setFileSystemsAffected(Collection pFileSystemsAffected)
  {
    mFileSystemsAffected = pFileSystemsAffected;
  }
  //-------------------------------------
  /**
   * The repositories that were referenced in the version tree collection
   */
  public Collection getRepositoriesAffected()
  {
    return mRepositoriesAffected;
  }
  //-------------------------------------
  void setRepositoriesAffected(Collection pRepositoriesAffected)
  {
    mRepositoriesAffected = pRepositoriesAffected;
  }
  
  //-------------------------------------
  /**
   * Gets the total number assets that were referenced in this version tree collection
   * at the start of this purge
   */
  public long getTotalNumberOfAssets()
  {
    return mTotalNumberOfAssets;
  }
  //-------------------------------------
  void setTotalNumberOfAssets(long pTotalNumberOfAssets)
  {
    mTotalNumberOfAssets = pTotalNumberOfAssets;
  }
  //-------------------------------------
  /**
   * Gets the total number of Asset Version Items found at the start of this purge,
   * including those that might have been added during this purge.
   */
  public long getTotalNumberOfAssetVersions()
  {
    return mTotalNumberOfAssetVersions;
  }
  //-------------------------------------
  void setTotalNumberOfAssetVersions(long pTotalNumberOfAssetVersions)
  {
    mTotalNumberOfAssetVersions = pTotalNumberOfAssetVersions;
  }
  //-------------------------------------
  public long getCountOfPurgedFileAssetVersions()
  {
    return mCountOfPurgedFileAssetVersions;
  }
  //-------------------------------------
  void setCountOfPurgedFileAssetVersions(long pFileCount)
  {
    mCountOfPurgedFileAssetVersions = pFileCount;
  }
  //-------------------------------------
  public long getCountOfPurgedRepositoryAssetVersions()
  {
    return mCountOfPurgedRepositoryAssetVersions;
  }
  //-------------------------------------
  void setCountOfPurgedRepositoryAssetVersions(long pRepCount)
  {
    mCountOfPurgedRepositoryAssetVersions = pRepCount;
  }
  //-------------------------------------
}
