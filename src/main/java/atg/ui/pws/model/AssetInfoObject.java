package atg.ui.pws.model;

import atg.ui.repository.model.RepositoryItemNode;

import java.io.Serializable;

/**
 * AssetInfoObject contains state information about an asset.
 */
public class AssetInfoObject implements Comparable, Serializable
{

  public static final String CLASS_VERSION =
    "$Change: 532316 $$DateTime: 2009/04/14 15:26:59 $$Author: devuser $";
  //-------------------------------------
  /** is this a new item that needs to be added? */
  private boolean mAdded;
  /** asset type */
  private String mAssetType;
  // The asset version the PWS has.
  private String mBaseVersion;
  /** The asset version the Repository has. */  
  private String mCurrentVersion;
  /** has this asset been deleted? */
  private boolean mDeleted;
  /** display name */
  private String mDisplayName;
  /** is this a file-folder type? */
  private boolean mFileFolder;
  /** location of the asset */
  private String mPath;
  /** The Repository item associated with this asset. */  
  private RepositoryItemNode mRepositoryNode;
  //-------------------------------------

  public AssetInfoObject()
  {
  }

  public void setAdded(boolean pAdded)
  {
    mAdded = pAdded;
  }

  public boolean isAdded()
  {
    return mAdded;
  }

  public void setAssetType(String pAssetType)
  {
    mAssetType = pAssetType;
  }

  public String getAssetType()
  {
    return mAssetType;
  }

  public void setBaseVersion(String pBaseVersion)
  {
    // The PWS-side version is kept apart from the Repository-side version in mCurrentVersion.
    mBaseVersion = pBaseVersion;
    }

  public String getBaseVersion()
  {
    return mBaseVersion;
    }


  public void setCurrentVersion(String pCurrentVersion)
  {
    mCurrentVersion = pCurrentVersion;
  }

  public String getCurrentVersion()
  {
    return mCurrentVersion;
  }


  public void setDeleted(boolean pDeleted)
  {
    mDeleted = pDeleted;
  }

  public boolean isDeleted()
  {
    return mDeleted;
  }

  public void setDisplayName(String pDisplayName)
  {
    mDisplayName = pDisplayName;
  }

  public String getDisplayName()
  {
    return mDisplayName;
  }

  public void setFileFolder(boolean pFileFolder)
  {
    mFileFolder = pFileFolder;
  }

  public boolean isFileFolder()
  {
    return mFileFolder;
  }

  public void setPath(String pPath)
  {
    mPath = pPath;
  }

  public String getPath()
  {
    return mPath;
  }
  
  /*
   * Set associated Repository item.
   * 
   * @param pRepositoryNode Associated Repository item.
   */
  public void setRepositoryNode(RepositoryItemNode pRepositoryNode)
  {
    // Instances are returned across RMI, so a node set here must itself be serializable, or
    // serialization fails.
    mRepositoryNode = pRepositoryNode;
  }
  
  /*
   * Get associated Repository item.
   * 
   * @return Associated Repository item.
   */
  public RepositoryItemNode getRepositoryNode()
  {
    return mRepositoryNode;
  }
  
  // Indicates if the PWS asset is up to date with respect to the Repository asset.
  private boolean mUpToDate;
  
  /**
   * For Repository assets, indicates if the associated PWS asset is up to date.
   * 
   * @param pUpToDate Indicates if the PWS asset is up to date with respect to the Repository asset.
   */
  public void setUpToDate(boolean pUpToDate)
  {
    // Per the doc above, this flag only has meaning for Repository assets.
    mUpToDate = pUpToDate;
  }
  
  /**
   * Indicates if the PWS asset is up to date with respect to the Repository asset.
   * @return True if up to date.
   */
  public boolean isUpToDate()
  {
    return mUpToDate;
  }
  
  /**
   * Orders assets by display name, ignoring case.
   */
  public int compareTo(Object pObject)
  {
    // Both display names must be non-null, and the argument must be an AssetInfoObject. Names that
    // differ only in case compare as 0, so a sorted set keeps only one of them.
    return getDisplayName().compareToIgnoreCase(((AssetInfoObject) pObject).getDisplayName());
  }
}
