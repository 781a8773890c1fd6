package atg.deployment.adapter;

import atg.adapter.version.RepositoryVersionContainer;
import atg.adapter.version.VersionUtils;
import atg.deployment.DeploymentData;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.Utils;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.nucleus.GenericService;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.vfs.repository.RepositoryVirtualFile;

import java.util.Enumeration;
import java.util.List;

/**
 *
 * This class wraps the {@link VersionManagerURI URI} and {@link Operation operation} to
 * perform on the resource, and adds it to the appropriate {@link atg.deployment.DeploymentData DeploymentData}
 * instance. This class also determines if the resource is deployable.
 *
 * <p>
 * This class also determines if an operation against an asset(ex:<strong>DELETE</strong>) represents a
 * repository item folder or a regular file.
 *
 *
 */
public class TargetDeploymentOperation {
  // -------------------------------------
  /** Class version string */
  public static String CLASS_VERSION =
      "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/adapter/TargetDeploymentOperation.java#3 $$Change: 534451 $";

  // -------------------------------------
  // Property: ForwardDeploymentOperation
  // -------------------------------------
  /**
   * The forward deployment operation against the current TargetDeploymentOperation
   */
  private Operation mForwardDeploymentOperation;

  // -------------------------------------
  // Property: ForwardSourceDevelopmentLine
  // -------------------------------------
  /**
   * The development line or snapshot for the forward operation.
   */
  private DevelopmentLine mForwardSourceLine;

  // -------------------------------------
  // Property: ReverseSourceDevelopmentLine
  // -------------------------------------
  /**
   * The development line or snapshot for the reverse operation.
   */
  private DevelopmentLine mReverseSourceLine;

  // -------------------------------------
  // Property: URI
  // -------------------------------------
  /** The URI representing this TargetDeploymentOperation */
  private VersionManagerURI mURI;

  // -------------------------------------
  // Property: VersionManager
  // -------------------------------------
  /**
   * The version manager used to resolve the URI.
   */
  private VersionManager mVersionManager;

  // -------------------------------------
  // Property: AssetTypeDeployable
  // -------------------------------------
  /**
   * Cached result of whether the asset's repository item type is deployable, that is,
   * listed among the deployable type names of the source repository.
   */
  private Boolean mAssetTypeDeployable;

  // -------------------------------------
  // Property: FromSnapshot
  // -------------------------------------
  /** The from snapshot of this deploy operation */
  private Snapshot mFromSnapshot;

  // -------------------------------------
  // Property: ToSnapshot
  // -------------------------------------
  /** The to snapshot of this deploy operation */
  private Snapshot mToSnapshot;

  // -------------------------------------
  // Property: Logger
  // -------------------------------------
  /** The ApplicationLogging instance */
  private TraceApplicationLogging mLogger;

  // ------------------------------------
  /**
   *  TargetDeploymentOperation
   * Package-private constructor that creates TargetDeploymentOperation instances.
   *
   * <p>
   * Provides access to information pertaining to the resource and it's operation.
   * </p>
   *
   * @param pURI The URI identifying the resource the file system
   * @param pDeploymentOperation The operation to perform on the resource
   * @param pForwardSourceLine The development line, or snapshot for the forward deployment operation
   * @param pRollbackSourceLine The development line, or snapshot for the reverse deployment operation
   * @param pFromSnapshot the from snapshot
   * @param pToSnapshot the to snapshot
   * @param pLogger The log to write the deployment information to
   * @param pVersionManager The VersionManager that resolves the TargetDeploymentOperation
   * @see Operation
   * @see DevelopmentLine
   */
  TargetDeploymentOperation(VersionManagerURI pURI, Operation pDeploymentOperation, DevelopmentLine pForwardSourceLine,
      DevelopmentLine pRollbackSourceLine, Snapshot pFromSnapshot, Snapshot pToSnapshot,
      VersionManager pVersionManager, TraceApplicationLogging pLogger) {
    // Every argument is required. Because of these checks, later getters and toString dereference
    // the fields without null checks.
    if (pURI == null) {
      throw new IllegalArgumentException("pURI cannot be null.");
    }

    if (pDeploymentOperation == null) {
      throw new IllegalArgumentException("pDeploymentOperation cannot be null.");
    }

    if (pForwardSourceLine == null) {
      throw new IllegalArgumentException("pSourceDevelopmentLine cannot be null.");
    }

    if (pRollbackSourceLine == null) {
      throw new IllegalArgumentException("pRollbackSourceLine cannot be null.");
    }

    if (pVersionManager == null) {
      throw new IllegalArgumentException("pVersionManager cannot be null.");
    }

    if (pFromSnapshot == null) {
      throw new IllegalArgumentException("pFromSnapshot cannot be null.");
    }

    if (pToSnapshot == null) {
      throw new IllegalArgumentException("pToSnapshot cannot be null.");
    }

    if (pLogger == null) {
      throw new IllegalArgumentException("pLogger cannot be null.");
    }

    mURI = pURI;
    mForwardDeploymentOperation = pDeploymentOperation;
    mForwardSourceLine = pForwardSourceLine;
    mReverseSourceLine = pRollbackSourceLine;
    mFromSnapshot = pFromSnapshot;
    mToSnapshot = pToSnapshot;
    mVersionManager = pVersionManager;
    mLogger = pLogger;
  }

  // ------------------------------------
  /**
   * getForwardDeploymentOperation
   * Returns the forward {@link Operation operation} to perform on the asset.
   *
   * @return Operation
   *
   */
  Operation getForwardDeploymentOperation() {
    return mForwardDeploymentOperation;
  }

  // ------------------------------------
  /**
   * getReverseDeploymentOperation
   * Returns the reverse {@link Operation operation} that perform to restore the TargetDeploymentOperation
   * state to that prior to its execution.
   *
   *
   * @return Operation
   *
   */
  Operation getReverseDeploymentOperation() {
    // The reverse operation is never stored. It is always derived from the forward operation, so
    // it changes whenever that operation does.
    return mForwardDeploymentOperation.getReverse();
  }

  // ------------------------------------
  /**
   * getForwardSourceDevelopmentline
   * Returns the {@link DevelopmentLine source development line}.
   *
   *
   * @return DevelopmentLine
   *
   */
  DevelopmentLine getForwardSourceDevelopmentline() {
    return mForwardSourceLine;
  }

  // ------------------------------------
  /**
   * getReverseSourceDevelopmentline
   * Returns the {@link DevelopmentLine source development line} used in the reverse operation.
   *
   *
   * @return DevelopmentLine
   *
   */
  DevelopmentLine getReverseSourceDevelopmentline() {
    return mReverseSourceLine;
  }

  // ------------------------------------
  /**
   * getURI
   * Returns the {@link VersionManagerURI URI}.
   *
   *
   * @return VersionManagerURI
   *
   */
  VersionManagerURI getURI() {
    return mURI;
  }

  // ------------------------------------
  /**
   *
   * Returns the "to" {@link Snapshot snapshot}.
   *
   * @return Snapshot
   *
   */
  Snapshot getToSnapshot() {
    return mToSnapshot;
  }

  // ------------------------------------
  /**
   *
   * Returns the "from" {@link Snapshot snapshot}.
   *
   * @return Snapshot
   *
   */
  Snapshot getFromSnapshot() {
    return mFromSnapshot;
  }

  // ------------------------------------
  /**
   * getResourceType
   * Returns the Class representing the type of resource to deploy.
   *
   * @return Class
   *
   */
  Class getResourceType() {
    // Type -3 maps to RepositoryItem, and types -4 and -5 map to VirtualFile. Any other type
    // throws, so the final else in addToDeploymentData is reached only if this mapping changes.
    if (getURI().getType() == -3) {
      return RepositoryItem.class;
    } else if ((getURI().getType() == -5)
        || (getURI().getType() == -4)) {
      return VirtualFile.class;
    } else {
      throw new IllegalArgumentException("Could not determine resource type using URI: "+getURI());
    }
  }

  // ------------------------------------
  /**
   * addToDeploymentData
   * Adds this TargetDeployentOperation to the appropriate {@link DeploymentData} instance.
   *
   * @param pDeploymentData -  The deployment data to add to
   *
   * @throws DeploymentException - if the deployment data can't be added
   * due to a repository failure.
   */
  public void addToDeploymentData(DeploymentData pDeploymentData) throws DeploymentException {
    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("Processing asset for addition to deployment data: URI='" + getURI().toString());
    }

    // isDeployable is checked again inside each overload. The cached value keeps those repeated
    // checks to a single lookup.
    if (isDeployable()) {
      if (RepositoryItem.class.isAssignableFrom(getResourceType())) {
        // The caller must pass RepositoryDeploymentData for repository items and
        // FileDeploymentData for virtual files. A mismatch throws ClassCastException here.
        addToDeploymentData((RepositoryDeploymentData) pDeploymentData);
      } else if (VirtualFile.class.isAssignableFrom(getResourceType())) {
        addToDeploymentData((FileDeploymentData) pDeploymentData);
      } else {
        throw new IllegalArgumentException("Unknown resource type :" + getURI());
      }
    } else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='"
            + "ADD" + "' Forward Line='" + getForwardDeploymentOperation() + "'. Asset maked as non-deployable.");
      }
    }
  }

  // ------------------------------------
  /**
   * addToDeploymentData
   * Adds this TargetDeployementOperation to the RepositoryDeployData instance.
   *
   * @param pRepoDeploymentData The RepositoryDeploymentData instance holding deployable repository items
   *
   * @throws DeploymentException - if the deployment data can't be added
   * due to a repository failure.
   */
  private void addToDeploymentData(RepositoryDeploymentData pRepoDeploymentData) throws DeploymentException {
    if (isDeployable()) {
      try {
        VersionManagerURI URI = getURI();
        RepositoryItemDescriptor itemDesc = URI.getRepositoryItemDescriptor(getVersionManager());
        String repositoryID = URI.getRepositoryID();
        DevelopmentLine forwardSourceDevelopmentline = getForwardSourceDevelopmentline();
        DevelopmentLine reverseSourceDevelopmentline = getReverseSourceDevelopmentline();
        // NOOP only logs. An operation outside the four listed falls through silently here, while
        // the file path throws AssertionError for it.
        if (getForwardDeploymentOperation() == Operation.ADD) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='" + "ADD" + "' Forward Line='"
                + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }
          // Repository entries are keyed by descriptor name and repository ID, with the forward
          // and reverse line IDs passed as given.
          pRepoDeploymentData.addNewItem(itemDesc.getItemDescriptorName(), repositoryID, forwardSourceDevelopmentline.getID(),
              reverseSourceDevelopmentline.getID());
        } else if (getForwardDeploymentOperation() == Operation.UPDATE) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='" + "UPDATE" + "' Forward Line='"
                + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }
          pRepoDeploymentData.addItemForUpdate(itemDesc.getItemDescriptorName(), repositoryID, forwardSourceDevelopmentline.getID(),
              reverseSourceDevelopmentline.getID());
        } else if (getForwardDeploymentOperation() == Operation.DELETE) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='" + "DELETE" + "' Forward Line='"
                + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }
          pRepoDeploymentData.addItemForDelete(itemDesc.getItemDescriptorName(), repositoryID, forwardSourceDevelopmentline.getID(),
              reverseSourceDevelopmentline.getID());
        } else if (getForwardDeploymentOperation() == Operation.NOOP) {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Adding Deployment Operation: URI='" + URI + "' Forward Operation='" + "NOOP" + "' Forward Line='"
                + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
          }
        }
      } catch (RepositoryException e) {
        throw new DeploymentException(e);
      }
    } else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='"
                      + "ADD" + "' Forward Line='" + getForwardDeploymentOperation() 
                      + "' Reverse Line='" + getReverseSourceDevelopmentline() 
                      + "' Asset maked as non-deployable.");
      }
    }
  }

  // ------------------------------------
  /**
   * addToDeploymentData
   * Adds this TargetDeploymentOperation to the FileDeployData instance.
   *
   * @param pFileDeploymentData The FileDeployData instance holding deployable file resources.
   *
   * @throws DeploymentException - if the deployment data can't be added to due to a repository/file system problem.
   */
  private void addToDeploymentData(FileDeploymentData pFileDeploymentData) throws DeploymentException {
    if (isDeployable()) {
      try {
        String fileURI = getURI().toString();
        DevelopmentLine forwardSourceDevelopmentline = getForwardSourceDevelopmentline();
        DevelopmentLine reverseSourceDevelopmentline = getReverseSourceDevelopmentline();
        Operation forwardDeploymentOperation = getForwardDeploymentOperation();

        // Folder adds and deletes are not added to the deployment data.

        if (!isFolderAddOrDelete(forwardSourceDevelopmentline.getVersionManager())) {
          if (forwardDeploymentOperation == Operation.ADD) {
            if (mLogger.isLoggingDebug()) {
              mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='" + "ADD"
                  + "' Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
            }
            pFileDeploymentData.addNewFileByURI(fileURI, forwardSourceDevelopmentline.getID(), reverseSourceDevelopmentline.getID());
          } else if (forwardDeploymentOperation == Operation.UPDATE) {
            AssetVersion oldVersion = null;
            Snapshot fromSnapshot = getFromSnapshot();

            // Nothing is added if the fromSnapshot is the same
            // as the forwardSourceDevelopmentLine.
            if (!fromSnapshot.equals(forwardSourceDevelopmentline)) {
              AssetVersion destAssetVersion = getVersionManager().getAssetVersion(getURI(), forwardSourceDevelopmentline.getURI());

              //Check if the node is renamed in the destination 
              oldVersion = fromSnapshot.getVersionRenamed(destAssetVersion);

              if (oldVersion != null) {
                // check if the old resource is a folder. If so, then add an operation
                // to move the folder
                VirtualFile oldFile = oldVersion.getVirtualFile();
                // A renamed folder is expanded into one delete and one add for each file beneath
                // it. The folder entry itself never reaches the deployment data.
                if (oldFile.isDirectory()) {
                  addDirectoryMoveOperation(oldVersion, destAssetVersion, pFileDeploymentData);
                } else {
                  if (mLogger.isLoggingDebug()) {
                    mLogger.logDebug("Adding a file move Operation");
                  }
                  // Make sure that we only add a DELETE op if one doesnt already exist
                  boolean isDeleteAddedAlready = hasDeleteOperation(pFileDeploymentData, oldVersion.getURI().getVersionlessURI().toString());
                  // The same old URI can be reached more than once, for example through several
                  // operations in one deployment. This guard keeps at most one delete entry for
                  // it.
                  if (!isDeleteAddedAlready) {
                    if (mLogger.isLoggingDebug()) {
                        mLogger.logDebug("Adding Deployment Operation: URI='" + oldVersion.getURI().getVersionlessURI() 
                                + "' Forward Operation='" + "DELETE" 
                                + "' Line='" + fromSnapshot + "' Reverse Line='" 
                                + reverseSourceDevelopmentline + "'");
                    }
                    // The delete of the old location passes the from snapshot's ID as both the
                    // forward and the reverse line.
                    pFileDeploymentData.addFileForDeleteByURI(oldVersion.getURI().getVersionlessURI().toString(),
                                                              fromSnapshot.getID(), fromSnapshot.getID());
                  }
                  // This guard keeps at most one add entry for the new URI, for the same reason as
                  // the delete guard above.
                  boolean isAddAddedAlready = hasAddOperation(pFileDeploymentData, fileURI.toString());
                  if (!isAddAddedAlready) {                                                            
                      if (mLogger.isLoggingDebug()) {      
                        mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='" 
                                       + "ADD" + "' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" 
                                       + reverseSourceDevelopmentline + "'");
                      }  
                      // The add at the new location passes the forward line's ID as both the
                      // forward and the reverse line, unlike the plain ADD branch, which uses the
                      // reverse line.
                      pFileDeploymentData.addNewFileByURI(fileURI, forwardSourceDevelopmentline.getID(), forwardSourceDevelopmentline.getID());
                  }
                }
              } else {
                if (mLogger.isLoggingDebug()) {
                  mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='" + "UPDATE"
                      + "' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
                }

                // Seed the pFileDeploymentData with the file URI and
                // the forward and reverse line IDs.
                pFileDeploymentData.addFileForUpdateByURI(fileURI, forwardSourceDevelopmentline.getID(), reverseSourceDevelopmentline.getID());
              }
            }
          } else if (forwardDeploymentOperation == Operation.DELETE) {

            // Add a delete operation if one isn't already there.
            // For this case we don't care about folders as we have already checked to see that this
            // is not a folder that is being deleted in the call above.
            if (!hasDeleteOperation(pFileDeploymentData, fileURI)) {
              if (mLogger.isLoggingDebug()) {
                mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='" + "ADD"
                    + "' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
              }
              pFileDeploymentData.addFileForDeleteByURI(fileURI, forwardSourceDevelopmentline.getID(),
                                                        reverseSourceDevelopmentline.getID());
            }
          } else if (forwardDeploymentOperation == Operation.NOOP) {
            if (mLogger.isLoggingDebug()) {
              mLogger.logDebug("Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='" + "NOOP"
                  + "' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'");
            }
          } else {
            // Every Operation value other than the four handled above ends here.
            throw new AssertionError("Unknown op: " + forwardDeploymentOperation);
          }
        } else {
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("NOT Adding Deployment Operation: URI='" + fileURI + "' Forward Operation='" + forwardDeploymentOperation.toString().toUpperCase()
                + "' Forward Line='" + forwardSourceDevelopmentline + "' Reverse Line='" + reverseSourceDevelopmentline + "'. Folder "
                + forwardDeploymentOperation.getIndicator());
          }
        }
      } catch (VersionException e) {
        // Version and repository failures are both wrapped in DeploymentException, so callers
        // handle a single checked type.
        throw new DeploymentException(e);
      } catch (RepositoryException e) {
        throw new DeploymentException(e);
      }
    } else {
      if (mLogger.isLoggingDebug()) {
        mLogger.logDebug("NOT Adding Deployment Operation: URI='" + getURI() + "' Forward Operation='"
            + "ADD" + "' Forward Line='" + getForwardDeploymentOperation() + "' Reverse Line='"
            + getReverseSourceDevelopmentline() + "'. File asset marked as non-deployable.");
      }
    }
  }

  /**
   * Returns true if the operation is an add or a delete and the resource is a folder.
   * @param pVersionManager
   * @return true if the operation is an add or a delete and the resource is a folder, otherwise returns false.
   */
  private boolean isFolderAddOrDelete(VersionManager pVersionManager) throws RepositoryException, VersionException {
    if ((getForwardDeploymentOperation() == Operation.ADD) || (getForwardDeploymentOperation() == Operation.DELETE)) {
      return isFileFolder(pVersionManager);
    }
    return false;
  }

  /**
   * For type -5 the URI itself answers whether the asset is a folder. For any other type the asset
   * version is loaded and its virtual file is checked.
   */
  boolean isFileFolder(VersionManager pVersionManager) throws VersionException {

    // URI type -5 answers directly; otherwise the asset version's virtual file is checked
    if (getURI().getType() == -5) {
      return getURI().isFileFolder(pVersionManager);
    } else {
      // DELETE resolves the version on the reverse line, and every other operation resolves it on
      // the forward line. Swapping the two changes which version's directory flag is read.
      AssetVersion destAssetVersion =
          getVersionManager().getAssetVersion(getURI(), (getForwardDeploymentOperation() == Operation.DELETE) ? 
              getReverseSourceDevelopmentline().getURI() : getForwardSourceDevelopmentline().getURI());
      // The virtual file must be a RepositoryVirtualFile, or this cast throws ClassCastException.
      RepositoryVirtualFile virtualFile = (RepositoryVirtualFile) destAssetVersion.getVirtualFile();
      if (virtualFile.isDirectory()) {
        return true;
      }
    }
    return false;
  }

  // ------------------------------------
  /**
   * isDeployable
   * Indicates if the resource is deployable or not.
   *
   * <p>
   * The default setting is true, unless the source repository is a {@link RepositoryVersionContainer}
   * whose deployable type names don't include the resource's item descriptor.
   * </p>
   *
   * @return boolean - true if the resource is deployable, otherwise
   * returns false.
   *
   * @throws DeploymentException - if deployable state can't be determined
   * due to a repository failure.
   */
  boolean isDeployable() throws DeploymentException {
    // The result is computed once and cached for this instance. If the descriptor lookup throws,
    // the cache stays null and the next call tries again.
    if (mAssetTypeDeployable == null) {

      // Unwrap the source repository
      Repository sourceRepository = getSourceRepository();
      // Secured wrappers are removed from both the repository and the descriptor, so the
      // instanceof test sees the underlying container and the name is matched against its
      // deployable type names.
      sourceRepository = VersionUtils.unwrapSecuredRepository(sourceRepository);
      RepositoryItemDescriptor itemDesc;

      try {
        itemDesc = getURI().getRepositoryItemDescriptor(getVersionManager());
        itemDesc = VersionUtils.unwrapSecuredItemDescriptor(itemDesc);
      } catch (RepositoryException e) {
        throw new DeploymentException(e);
      }

      // Only a RepositoryVersionContainer can mark an asset non-deployable. Any other repository
      // leaves the default of true.
      if (sourceRepository instanceof RepositoryVersionContainer) {
        RepositoryVersionContainer targetRepcont = (RepositoryVersionContainer) sourceRepository;
        List deployable = targetRepcont.getDeployableTypeNames();
        boolean deployableType = deployable.contains(itemDesc.getItemDescriptorName());

        if (!deployableType) {
          mAssetTypeDeployable = new Boolean(Boolean.FALSE.booleanValue());
        }
      }

      if (mAssetTypeDeployable == null) {
        mAssetTypeDeployable = new Boolean(Boolean.TRUE.booleanValue());
      }
    }

    return mAssetTypeDeployable;
  }

  // ------------------------------------
  /**
   * getSourceRepository
   * Returns the source repository of this operation's URI.
   *
   * @return Repository
   *
   */
  Repository getSourceRepository() {
    Repository sourceRepository = getURI().getRepository(getVersionManager());

    return sourceRepository;
  }

  // ------------------------------------
  /**
   * getVirtualFileSystem
   * Returns the file system of this operation's URI.
   *
   * @return VirtualFileSystem
   *
   */
  VirtualFileSystem getVirtualFileSystem() {
    return getURI().getVirtualFileSystem(getVersionManager());
  }

  // ------------------------------------
  /**
   * addDirectoryMoveOperation
   * Adds a directory rename operation to the specified file deploy data instance.
   *
   * <p>
   * This operation involves recursing through the source directory and identifying all of
   * the files that need to be renamed in the target directory.
   * </p>
   *
   * @param pSourceVersion source version
   * @param pDestVersion dest version
   * @param pFileDeployData The file deploy data to add the directory move operation to
   * @throws VersionException if an error occurs
   * @throws RepositoryException if an error occurs
   */
  protected void addDirectoryMoveOperation(AssetVersion pSourceVersion, AssetVersion pDestVersion,
      FileDeploymentData pFileDeployData)
      throws VersionException, RepositoryException {
    // The from snapshot is used as a development line, so it can be pushed onto the working
    // context and passed to Utils.find.
    DevelopmentLine fromLine = getFromSnapshot();
    DevelopmentLine toLine = getForwardSourceDevelopmentline();
    RepositoryVirtualFile oldDir;
    // Both folders are read from the deployment data's source file system, not from the file
    // system of this operation's URI.
    VirtualFileSystem sourceFileSystem = pFileDeployData.getSourceFileSystem();

    // Get the old directory as of the from line
    try {
      // The old folder is resolved as of the from snapshot and the new folder as of the forward
      // line. Each push is popped in a finally block, so the working context is restored even if
      // getFile throws. Reordering or dropping a pop leaves the wrong line active for later
      // lookups.
      WorkingContext.pushDevelopmentLine(fromLine);
      oldDir =
        (RepositoryVirtualFile) sourceFileSystem.getFile(new VirtualPath(pSourceVersion.getVirtualFile().getPath(), 
                                                                         sourceFileSystem.separator()));
    } finally {
      WorkingContext.popDevelopmentLine();
    }

    //Get the new directory as of the to line.
    RepositoryVirtualFile newDir;
    try {
      WorkingContext.pushDevelopmentLine(toLine);
      newDir =
        (RepositoryVirtualFile) sourceFileSystem.getFile(new VirtualPath(pDestVersion.getVirtualFile().getPath(),
                                                                         sourceFileSystem.separator()));
    } finally {
      WorkingContext.popDevelopmentLine();
    }

    if (mLogger.isLoggingDebug()) {
      mLogger.logDebug("Processing folder move or rename for file system '"
          + ((sourceFileSystem instanceof GenericService) ? ((GenericService) sourceFileSystem).getAbsoluteName() : sourceFileSystem)
          + "'. Source folder: '" + oldDir.getVirtualPath() + "' Destination Folder: '" + newDir.getVirtualPath() + "'");
      mLogger.logDebug("From Snapshot'" + getFromSnapshot().getName() 
              + "' To Line '" + getForwardSourceDevelopmentline().getName() + "'");
    }

    // For each of the assets in the source directory tree, see if a corresponding asset
    // exists in the corresponding destination directory tree.
      VirtualPath oldPath = oldDir.getVirtualPath();
      // Both the folder path and each child path are rebuilt with the same separator, so
      // getPathRelativeTo compares like with like. For example, old folder /a/b with child
      // /a/b/c/d.txt gives relative path c/d.txt, which under new folder /x/y resolves to
      // /x/y/c/d.txt.
      oldPath = new VirtualPath(oldPath.toString(), oldDir.getFileSystem().separator());

      // The tree is listed as of the from snapshot. Directories are skipped because every file
      // under them gets its own move entries.
      for (Enumeration e = Utils.find(oldDir, fromLine); e.hasMoreElements();) {       

          // Get the corresponding new file in the new directory.
          VirtualFile sourceChild = (VirtualFile) e.nextElement();
          // A skipped directory records nothing, because the recursive listing also returns each
          // file inside it.
          if (sourceChild.isDirectory()) {
            continue;
          }

          VirtualPath sourceChildPath = sourceChild.getVirtualPath();
          sourceChildPath = new VirtualPath(sourceChildPath.toString(), oldDir.getFileSystem().separator());
          VirtualPath relativePath = sourceChildPath.getPathRelativeTo(oldPath);
          VirtualFile newChild;

          try {
            WorkingContext.pushDevelopmentLine(toLine);
            // The matching child is looked up inside the new folder with the forward line active,
            // using the relative path computed above.
            newChild = newDir.getChild(relativePath);
          } finally {
            WorkingContext.popDevelopmentLine();
          }
        
          // For each child file:
          // 1. Add a delete operation for the child in the old directory
          // 2. Add an add operation for the child in the new directory
          String oldURI = null;
          String newURI = null;
          // Check to see if a delete operation for this child file needs to be created.
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("Source file : '" + sourceChild.getAbsolutePath() + "'");
          }
          VersionManager versionManager = getVersionManager();
          // A child that is not a RepositoryVirtualFile, or whose repository item is null, gets no
          // delete entry and only a debug message.
          if (sourceChild instanceof RepositoryVirtualFile) {
            RepositoryVirtualFile repFile = (RepositoryVirtualFile) sourceChild;
            RepositoryItem repFileItem = repFile.getRepositoryItem();
            if (repFileItem != null) {
              // The item's repository must be a GenericService, or this cast throws
              // ClassCastException. Its absolute name is mapped to the name the version manager
              // knows it by, and the URI is built from that name.
              String nucleusPath = ((GenericService) repFile.getRepositoryItem().getRepository()).getAbsoluteName();
              String repositoryName = versionManager.getRepositoryNameInVersionManager(nucleusPath);
              String itemDesc = repFile.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
              String itemId = repFile.getRepositoryItem().getRepositoryId();
    
              oldURI =
               VersionManagerURI
                  .getRVFSURI(versionManager.getURI().getNameURIPart(), repositoryName, itemDesc, itemId, 
                              null).toString();
               // The delete is skipped if one already exists for this URI, so a file reached both
               // directly and through a folder move is deleted only once.
               boolean isDelete = hasDeleteOperation(pFileDeployData, oldURI);
              if (!isDelete) {
                if (mLogger.isLoggingDebug()) {
                  mLogger.logDebug("Adding Deployment Operation: File='" + sourceChildPath + "' Operation='"
                      + "DELETE" + "' Foward Line='" + fromLine + "' Reverse Line='" + fromLine + "'");
                }
                // Per-file deletes use the from snapshot's ID for both lines, matching the
                // single-file move above.
                pFileDeployData.addFileForDeleteByURI(oldURI, fromLine.getID(), fromLine.getID());
              }
            } else {
              if (mLogger.isLoggingDebug()) {
                mLogger.logDebug("Old file : '" + sourceChild.getAbsolutePath() + "'" + "does not exists");
              }
            }
            
        }

          // Check to see if an add operation for this child file needs to be created.
          if (mLogger.isLoggingDebug()) {
            mLogger.logDebug("New file : '" + newChild.getAbsolutePath() + "'");
          }
          // The same rule applies on the new side: an add is recorded only when the child is a
          // RepositoryVirtualFile with a repository item.
          if (newChild instanceof RepositoryVirtualFile) {
            RepositoryVirtualFile repFile = (RepositoryVirtualFile) newChild;
            RepositoryItem repFileItem = repFile.getRepositoryItem();
            if (repFileItem != null) {
            
              String nucleusPath = ((GenericService) repFile.getRepositoryItem().getRepository()).getAbsoluteName();
              String repositoryName = versionManager.getRepositoryNameInVersionManager(nucleusPath);
              String itemDesc = repFile.getRepositoryItem().getItemDescriptor().getItemDescriptorName();
              String itemId = repFile.getRepositoryItem().getRepositoryId();
    
              newURI =
                  VersionManagerURI
                  .getRVFSURI(versionManager.getURI().getNameURIPart(), repositoryName, itemDesc, itemId, 
                              null).toString();
    
              // Per-file adds are deduplicated like the deletes and use the forward line's ID for
              // both lines.
              if (!hasAddOperation(pFileDeployData, newURI)) {
                if (mLogger.isLoggingDebug()) {
                  mLogger.logDebug("Adding Deployment Operation: File='" + newChild.getVirtualPath() + "' Operation='"
                      + "ADD" + "' Forward Line='" + toLine + "' Reverse Line='" + toLine + "'");
                }
                pFileDeployData.addNewFileByURI(newURI, toLine.getID(), toLine.getID());
              }
            } else {
              if (mLogger.isLoggingDebug()) {
                mLogger.logDebug("New file : '" + newChild.getAbsolutePath() + "'" + "does not exists");
              }
            }
        }
      }
  }

  // ------------------------------------
  /**
   * hasAddOperation
   * Indicates if there is an add operation (code 0) against a file for the specified URI
   * @param pFileDeployData The FileDeployData instance containing deployable file information
   * @param pURI String representation of the VirtualFile's URI
   * @return boolean if the FileDeployData instance has an add operation
   * against the VirtualFile represented by the specified URI,
   * returns true, otherwise, returns false.
   * @throws RepositoryException if a fault occurs getting the operations
   * for the specified URI
   */
  private boolean hasAddOperation(FileDeploymentData pFileDeployData, String pURI) throws RepositoryException {
    // A null array means no operations are recorded for the URI, so the result is false. Any
    // matching entry in the array makes it true.
    Integer op[] = pFileDeployData.operationForItemByURI(pURI);
    boolean isAdded = false;
    if (op != null) {
      for (int i = 0; i < op.length; i++) {
        if (op[i].intValue() == 0) {
          isAdded = true;
        }
      }
    }
    return isAdded;
  }

  // ------------------------------------
  /**
   * hasDeleteOperation
   * Indicates if there is a delete operation (code 2) against a file for the specified URI
   * @param pFileDeployData The FileDeployData instance containing deployable file information
   * @param oldURI String representation of the VirtualFile's URI
   * @return boolean if the FileDeployData instance has a delete operation
   * against the VirtualFile represented by the specified URI,
   * returns true, otherwise, returns false.
   * @throws RepositoryException if a fault occurs getting the operations
   * for the specified URI
   */
  private boolean hasDeleteOperation(FileDeploymentData pFileDeployData, String oldURI) throws RepositoryException {
    // A null array yields false, and a single entry equal to code 2 anywhere in the array yields
    // true.
    Integer op[] = pFileDeployData.operationForItemByURI(oldURI);
    boolean isDelete = false;
    if (op != null) {
      for (int i = 0; i < op.length; i++) {
        if (op[i].intValue() == 2) {
          isDelete = true;
        }
      }
    }
    return isDelete;
  }

  // ------------------------------------
  /**
   * getVersionManager
   * Returns the VersionManager instance.
   *
   * @return VersionManager vm instance
   *
   */
  VersionManager getVersionManager() {
    return mVersionManager;
  }

  // ------------------------------------
  /**
   * Overriding hashcode so that objects with the same URI
   * have the same hashcode.
   * @see java.lang.Object#hashCode()
   *
   */
  @Override
  public int hashCode() {
    // hashCode and equals look only at the URI. Two operations on the same URI are equal even when
    // their operations or lines differ, so a hash-based set keeps only the first one added.
    return mURI.hashCode();
  }

  // ------------------------------------
  /**
   * Two operations are equal when their URIs are equal.
   * 
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    TargetDeploymentOperation other = (TargetDeploymentOperation) obj;
    // mURI is never null after construction, so this null branch cannot be taken.
    if (mURI == null) {
      if (other.mURI != null) {
        return false;
      }
    } else if (!mURI.equals(other.mURI)) {
      return false;
    }

    return true;
  }

  // ------------------------------------
  /**
   * toString
   * Returns a representation of this TargetDeploymentOperation instance.
   *
   * @return String
   *
   */
  @Override
  public String toString() {
    // The line IDs are printed rather than the lines themselves. This keeps the string short,
    // unlike the debug messages, which print the full line objects.
    return "URI='" + getURI() + "', Forward line='" + getForwardSourceDevelopmentline().getID() + "', " + "Reverse line='"
        + getReverseSourceDevelopmentline().getID() + "', " + "Forward Operation='" + getForwardDeploymentOperation() + "'";
  }
}
