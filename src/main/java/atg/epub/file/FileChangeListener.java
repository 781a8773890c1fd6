package atg.epub.file;

import atg.adapter.gsa.GSAId;
import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.version.CurrentVersionItem;
import atg.adapter.version.RepositoryWorkingVersionItem;
import atg.adapter.version.VersionBatchEvent;
import atg.adapter.version.VersionBatchEventListener;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.core.util.JarUtils;
import atg.core.util.ResourceUtils;
import atg.epub.file.synchronization.FileSynchronizationServer;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.PropertiesChangedEvent;
import atg.repository.PropertiesChangedListener;
import atg.repository.Repository;
import atg.repository.RepositoryChangedItem;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.repository.content.ContentRepositoryItem;
import atg.service.dynamo.LangLicense;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.event.VersionEvent;
import atg.versionmanager.event.VersionListener;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.FileChecksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Listens for changes to the file asset repository and writes/deletes files based on those changes. It supports 
 * both immediate and transactional file system writes.
 * 
 * @beaninfo description: Listens for changes to the file asset repository and writes/deletes 
 * files based on those changes. It supports both immediate and transactional file system writes.
 * 
 */
public class FileChangeListener
  extends GenericService
  implements PropertiesChangedListener, VersionListener,
             VersionBatchEventListener
{
  /**
   * Revision identifier.
   * 
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/file/FileChangeListener.java#3 $$Change: 534451 $";

  /**
   * Resource bundle
   * 
   */
  static final String RESOURCE_NAME = "atg.epub.file.FileResources";

  /**
   * Resource Bundle containing messages for this class
   * 
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(
    RESOURCE_NAME, LangLicense.getLicensedDefault());

  /**
   * Map used for transaction-time synchronization of files. The key is the transaction and the value is
   * the FileOperationSynchronization object.
   */
  static Map sSynchronizationMap = Collections.synchronizedMap(new HashMap());

  /**
   * Descriptor for file assets.
   */
  private GSAItemDescriptor mFileAssetItemDescriptor = null;

  /**
   * Disk path prefix fetched from the file asset item descriptor's content property descriptor. 
   * That property descriptor is an instance of VersionFilePropertyDescriptor.
   */
  private String mFilePathPrefix = null;

  /**
   * Should file assets be remove from disk on purge events?
   */
  protected boolean mRemoveFilesOnPurge = true;

  /**
   * Should file assets be remove from disk on branch deletion
   */
  protected boolean mRemoveFilesOnBranchDeletion = true;

  //-----------------------
  // PROPERTY: fileRepository
  //-----------------------
  private VersionRepository mFileRepository = null;

  /**
   * Sets fileRepository.
   * 
   */
  public void setFileRepository(VersionRepository pFileRepository)
  {
    mFileRepository = pFileRepository;
  }

  /**
   * @return The file asset repository.
   * 
   * @beaninfo description: The file asset repository.
   */
  public VersionRepository getFileRepository()
  {
    return mFileRepository;
  }

  //-----------------------
  // PROPERTY: fileSynchronizationServer
  //-----------------------
  private FileSynchronizationServer mSyncServer = null;

  /**
   * Sets FileSynchronizationServer.
   * 
   */
  public void setFileSynchronizationServer(
    FileSynchronizationServer pSyncServer)
  {
    mSyncServer = pSyncServer;
  }

  /**
   * @return The FileSynchronizationServer instance.
   * 
   * @beaninfo description: The FileSynchronizationServer instance.
   */
  public FileSynchronizationServer getFileSynchronizationServer()
  {
    return mSyncServer;
  }

  //-----------------------
  // PROPERTY: transactionManager
  //-----------------------
  private TransactionManager mTransactionManager = null;

  /**
   * Sets TransactionManager.
   * 
   */
  public void setTransactionManager(TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  }

  /**
   * @return The transaction manager. This is used to determine whether a file change should be delayed 
   * until a commit
   * 
   * @beaninfo description: The transaction manager. This is used to determine whether a file change should be 
   * delayed until a commit
   */
  public TransactionManager getTransactionManager()
  {
    return mTransactionManager;
  }

  //-----------------------
  // PROPERTY: bufferSize
  //-----------------------
  private int mBufferSize = 100000;

  /**
   * Sets BufferSize.
   * 
   */
  public void setBufferSize(int pBufferSize)
  {
    mBufferSize = pBufferSize;
  }

  /**
   * @return The buffer size to use when copying files between versions of an asset. This defaults to 100,000 bytes.
   * 
   * @beaninfo description: The buffer size to use when copying files between versions of an asset. This defaults to 
   * 100,000 bytes.
   */
  public int getBufferSize()
  {
    return mBufferSize;
  }

  //---------------------------------------
  //  Property: ChecksumForMergeEnabled
  //---------------------------------------
  private boolean mChecksumForMergeEnabled = false;

  /**
   * @return Should file checksums be verified when merging file assets? This defaults to false.
   * 
   * @beaninfo description: Should file checksums be verified when merging file assets? This defaults to 
   * false.
   */
  public boolean isChecksumForMergeEnabled()
  {
    return mChecksumForMergeEnabled;
  }

  /** 
   * Set the ChecksumForMergeEnabled property.
   * 
   * @see isChecksumForMergeEnabled
   */
  public void setChecksumForMergeEnabled(boolean pChecksumForMergeEnabled)
  {
    mChecksumForMergeEnabled = pChecksumForMergeEnabled;
  }

  //-----------------------
  // PROPERTY: enabled
  //-----------------------
  private boolean mEnabled = true;

  /**
   * @return Is the service enabled?
   * 
   * @beaninfo description: Is the service enabled?
   */
  public boolean isEnabled()
  {
    return mEnabled;
  }

  /**
   * Sets whether this service is enabled.
   */
  public void setEnabled(boolean pEnabled)
  {
    try
    {
      // Stopping runs while mEnabled is still true; the flag is cleared only at the end.
      if (mEnabled && !pEnabled)
      {
        // disabling the service
        doStopService();
      }
      if (!mEnabled && pEnabled)
      {
        // enabling service
        mEnabled = pEnabled;
        // mEnabled was set to true just above because doStartService returns at once while the
        // service reads as disabled.
        doStartService();
      }
    }
    catch (ServiceException e)
    {
      // do not rethrow this exception
      if (isLoggingError())
        logError(e);
    }

    // Assigned last so the flag matches the requested value even when starting or stopping threw.
    mEnabled = pEnabled;
  }

  /**
   * File operations:
   * 0: no operation
   * 1: add
   * 2: delete 
   * 3: update/renew
   * 4: delete new file
   * 
   */
  static final int NOOP = 0;
  /**
   * ADD: on commit the file is added on remote servers; on rollback it is deleted from disk.
   */
  static final int ADD = 1;
  /**
   * DELETE: skipped on rollback.
   */
  static final int DELETE = 2;
  static final int UPDATE = 3;
  /**
   * HARD_DELETE: runs on both commit and rollback, for files created within the same transaction.
   */
  static final int HARD_DELETE = 4;

  /**
   * Fires on filesystem property changes in repository.
   * 
   * @see VersionFilePropertyDescriptor
   */
  public void propertiesChanged(PropertiesChangedEvent pEvent)
  {
    RepositoryChangedItem rci = pEvent.getItem();
    Repository rep = rci.getRepository();

    try
    {
      // Cached from the first event's repository; later events are assumed to use the same
      // descriptor.
      if(mFileAssetItemDescriptor == null)
      {
        // only get this once
        mFileAssetItemDescriptor = (GSAItemDescriptor)rep.getItemDescriptor("fileAsset");
      }
        
      RepositoryItemDescriptor rid = rep.getItemDescriptor(pEvent.getItemDescriptorName());

      // Only events whose descriptor is fileAsset or derived from it are handled; events for any
      // other descriptor are ignored.
      if(mFileAssetItemDescriptor.isInstance(rid))
      {
        filePropertiesChanged(pEvent, rid);
      }

    }
    catch (RepositoryException e)
    {
      if (isLoggingError())
        logError(e);
    }
    catch (SystemException e)
    {
      if (isLoggingError())
        logError(e);
    }
    catch (RollbackException e)
    {
      if (isLoggingError())
        logError(e);
    }
  }

  /**
   * Handles one fileAsset change. Branches are tried in this order: delete (type 1), filename
   * change, add (type 2) or a content, size or lastModified change, and finally an update with no
   * changed properties. An update that changes the filename and the content together is handled
   * only as a rename.
   */
  private void filePropertiesChanged(PropertiesChangedEvent pEvent,
    RepositoryItemDescriptor rid)
    throws RepositoryException, SystemException, RollbackException
  {
    String itemPath;
    RepositoryChangedItem rci = pEvent.getItem();
    Map changedProperties = pEvent.getProperties();
    RepositoryPropertyDescriptor nameDesc = (RepositoryPropertyDescriptor) rid
      .getPropertyDescriptor("filename");
    RepositoryPropertyDescriptor contentDesc = (RepositoryPropertyDescriptor) rid
      .getPropertyDescriptor("content");
    RepositoryPropertyDescriptor lastModDesc = (RepositoryPropertyDescriptor) rid
      .getPropertyDescriptor("lastModified");
    RepositoryPropertyDescriptor sizeDesc = (RepositoryPropertyDescriptor) rid
      .getPropertyDescriptor("size");

    // event types: 0 = updated, 1 = deleted, 2 = added
    if (pEvent.getType() == 1)
    {
      itemPath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(rci);
      Transaction t = getTransactionManager().getTransaction();

      // Inside a transaction already marked for rollback, nothing is queued or deleted and the
      // file is left as is.
      if (t != null && t.getStatus() != Status.STATUS_MARKED_ROLLBACK)
      {
        // Add it to the set of files to synchronize if we are in a transaction that isn't marked for rollback.
        // But only do it if it's a working version, otherwise we risk deleting a file that was just restored but not yet committed
        //
        if (!((RepositoryWorkingVersionItem)rci).isDeleted())
        {
          getSynchronization(t).delete(itemPath);
        }
      }
      else if (t == null)
      {
        // Immediately delete the file if there is no transaction.
        // But only do it if it's a working version, otherwise we risk deleting a file that was just restored but not yet committed
        //
        if (!((RepositoryWorkingVersionItem)rci).isDeleted())
        {
          File file = new File(itemPath);
          boolean ret = file.delete();
          if (isLoggingDebug())
            logDebug("Delete of " + file.getAbsolutePath() +
                    " was " + (ret ? "successful" : "NOT successful. File will be orphaned on file system"));
          try
          {
            // Strips the prefix and one separator to give the path relative to the prefix; this
            // relies on the generated path starting with a separator.
            getFileSynchronizationServer().deleteFile(itemPath.substring(mFilePathPrefix.length() +
                                                                         1));
          }
          catch (IOException e)
          {
            if (isLoggingError())
              logError(e);
          }
        }
      }
    }
    else if (pEvent.getType() == 0 &&
             changedProperties.containsKey(nameDesc))
    {
      // This is a file rename. Copy the file to its new name in the filesystem.

      String newFileName = null;
      String oldFileName = null;
      // Built with an explicit separator after the prefix, which doStartService stores without a
      // trailing one.
      String filePath =
        mFilePathPrefix + File.separator + FileAssetUtils.getRepositoryName(rci) +
        FileAssetUtils.getFileAssetFolderPath(rci);

      if (changedProperties.containsKey(nameDesc))
      {
        oldFileName = FileAssetUtils.generateFileAssetFileName(rci,
                                                               (String) rci.getOldPropertyValue(nameDesc));
        newFileName =
                FileAssetUtils.generateFileAssetFileName(rci, (String) changedProperties.get(nameDesc));
      }
      else
      {
        // shouldn't get here as we are only dealing with filename changes
        oldFileName =
                FileAssetUtils.generateFileAssetFileName(rci, (String) rci.getPropertyValue("filename"));
        newFileName = oldFileName;
      }

      String oldPathAndName = filePath + oldFileName;
      String newPathAndName = filePath + newFileName;

      // When the generated names match, nothing is copied, queued or synchronized.
      if (oldPathAndName.equals(newPathAndName))
      {
        // do nothing since both file names are the same
        return ;
      }

      File oldFile = new File(oldPathAndName);
      File newFile = new File(newPathAndName);

      boolean ret = false;

      // Rename the file by copying it         
      try
      {
        // An existing target is kept as is and counts as a successful rename.
        if (!newFile.exists())
        {
          // Copying rather than moving keeps the old file on disk, so a rolled-back transaction
          // still finds it. On commit the queued rename deletes it.
          ret = JarUtils.copy(oldFile, newFile, true, false, true);
        }
        else
        {
          // The new file already exists. Nothing to do
          ret = true;
        }
      }
      catch (IOException e)
      {
        ret = false;
        if (isLoggingError())
          logError(e);
      }

      // Update the lastModified date of the file so that it will be synchronized with the remote servers if the 
      // rename was successful.
      if (ret)
        newFile.setLastModified(System.currentTimeMillis());

      if (isLoggingDebug())
        logDebug("Rename of " + oldFile.getAbsolutePath() + " to " +
                newFile.getAbsolutePath() + " was " + (ret ? "" : "NOT ") + "successful");

      Transaction t = getTransactionManager().getTransaction();

      if (!ret)
      {
        // the file rename failed for some reason, so rollback the
        // transaction and throw an exception if there is one.
        if (isLoggingError()) 
          {
            logError
              (ResourceUtils.getMsgResource
               ("fileRenameFailed",
                RESOURCE_NAME,
                sResourceBundle,
                new String[] { oldFile.getAbsolutePath(),
                               newFile.getAbsolutePath()
          }));
          }
          
        // The transaction is marked rollback-only and the exception is thrown, so the repository
        // change fails along with the file operation. Nothing is queued for this rename.
        if(t != null)
        {
          t.setRollbackOnly();
        }
        
        throw new RuntimeException(ResourceUtils.getMsgResource("fileRenameFailed", 
                                                                RESOURCE_NAME, sResourceBundle,
                                                                new String[] { oldFile.getAbsolutePath(),
                                                                               newFile.getAbsolutePath() }));
      }

      // Queued only after the copy succeeded: the old path as a delete and the new one as an add,
      // subject to the merging rules of FileOperationSynchronization.
      if (t != null && t.getStatus() != Status.STATUS_MARKED_ROLLBACK)
      {
        getSynchronization(t).rename(oldPathAndName, newPathAndName);
      }
      else if (t == null)
      {
        // it wasn't added to the synch map so synch now
        try
        {
          getFileSynchronizationServer().renameFile(oldPathAndName.substring(mFilePathPrefix.length() +
                                                                             1),
                                                    newPathAndName.substring(mFilePathPrefix.length() +
                                                                             1));

        }
        catch (IOException e)
        {
          if (isLoggingError())
            logError(e);
        }
      }

    }
    else if ((pEvent.getType() == 2) ||
             (pEvent.getType() == 0 &&
              (changedProperties.containsKey(lastModDesc) ||
               changedProperties.containsKey(sizeDesc) ||
               changedProperties.containsKey(contentDesc))))
    {
      // i.e. a new file asset that has been added to the
      // repository or a working version of the file asset whose contents have changed.
      
      itemPath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(rci);
      
      Transaction t = getTransactionManager().getTransaction();

      // Type 2 queues ADD and type 0 queues UPDATE, so on rollback only an added file is removed
      // from disk.
      if (t != null && t.getStatus() != Status.STATUS_MARKED_ROLLBACK)
      {
        // Add it to the set of files to synchronize if we are in a transaction that isn't marked for rollback.
        if (pEvent.getType() == 2)
        {
          getSynchronization(t).add(itemPath);
        }
        else if (pEvent.getType() == 0)
        {
          getSynchronization(t).update(itemPath);
        }
      }
      else if (t == null)
      {
        // Immediately synchronize the file if there is no transaction.
        try
        {
          itemPath = itemPath.substring(mFilePathPrefix.length() + 1);
          if (pEvent.getType() == 2)
          {
            getFileSynchronizationServer().addFile(itemPath);
          }
          else if (pEvent.getType() == 0)
          {
            getFileSynchronizationServer().updateFile(itemPath);
          }
          
        }
        catch (IOException e)
        {
          if (isLoggingError())
            logError(e);
        }
      }
    }
    else if (pEvent.getType() == 0 &&
             changedProperties.isEmpty())
    {
      // An update without changed properties is a checkout, revert, or removeFromBranch.
      // For a checkout or removeFromBranch we don't have to do anything.
      // For a revert event we have to delete the file of the reverted version.
      // oldItem is only set for a revert event
      RepositoryItem cvi = ((CurrentVersionItem)pEvent.getItem()).getOldItem();
      // Checkouts and removeFromBranch carry no old item, so only reverts get past this point.
      if (cvi == null)
      {
        // don't need to handle checkouts, nothing to do here.
        return ;
      }
      
      // process the deletion
      itemPath = mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(cvi);
      
      // The path comes from the old, reverted version, not from the current item.
      if (isLoggingDebug())
        logDebug("Deleting " +  itemPath + " on file system because file asset was reverted");
      
      Transaction t = getTransactionManager().getTransaction();

      if (t != null && t.getStatus() != Status.STATUS_MARKED_ROLLBACK)
      {
        // Add it to the set of files to delete if we are in a transaction that isn't marked for rollback.
        getSynchronization(t).delete(itemPath);
      }
      else if (t == null)
      {
        // Immediately delete the file if there is no transaction.
        File file = new File(itemPath);
        boolean ret = file.delete();
        if (isLoggingDebug())
          logDebug("Delete of " + file.getAbsolutePath() +
                  " was " + (ret ? "successful" : "NOT successful. File will be orphaned on file system"));
        try
        {
          getFileSynchronizationServer().deleteFile(itemPath.substring(mFilePathPrefix.length() +
                                                                       1));
        }
        catch (IOException e)
        {
          if (isLoggingError())
            logError(e);
        }
      }
    }
  }

  /**
   * Receives version events; synchronizes the file of a delivered file asset.
   * 
   * @see VersionListener
   */
  public void managedItemChanged(VersionEvent pEvent)
  {
    // Only event type 2 is handled; every other version event is ignored.
    int eventType = pEvent.getEventType();

    // event type 2: item delivered
    if (eventType == 2)
    {
      try
      {
        String filePath;
        AssetVersion av = pEvent.getAsset();
        RepositoryItem ri = av.getRepositoryItem();

        // Items that are not content items have no file and are skipped.
        if (ri instanceof ContentRepositoryItem)
        {
          filePath =
                  mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath((ContentRepositoryItem) ri);
          Transaction t = getTransactionManager().getTransaction();

          if (t != null && t.getStatus() != Status.STATUS_MARKED_ROLLBACK)
          {
            // if a transaction exists, add the file operation to the synchronization map, otherwise
            // simply synch. immediately
            getSynchronization(t).add(filePath);
          }
          else if (t == null)
          {
            // it wasn't added to the synch map so synch now
            filePath = filePath.substring(mFilePathPrefix.length() + 1);
            try
            {
              getFileSynchronizationServer().addFile(filePath);

            }
            catch (IOException e)
            {
              if (isLoggingError())
                logError(e);
            }
          }

        }
      }
      catch (VersionException e)
      {
        if (isLoggingError())
          logError(e);
      }
      catch (RepositoryException e)
      {
        if (isLoggingError())
          logError(e);
      }
      catch (SystemException e)
      {
        if (isLoggingError())
          logError(e);
      }
      catch (RollbackException e)
      {
        if (isLoggingError())
          logError(e);
      }
    }
  }
  
  /**
   * Receives batch events. Merges copy the source files to the target files; purges and
   * branch deletions remove the files from disk when enabled.
   * 
   * @see atg.adapter.version.VersionBatchEventListener
   */
  public void actionPerformed(VersionBatchEvent pEvent)
  {
    // operation types: 1 = merge, 2 = purge, 4 = branch removal
    // Merges need to process the map of items being acted on (source to target)
    if (pEvent.getOperationType() == 1)
      handleMerge(pEvent);
    // This is checked separately from the merge above, and type 1 matches neither branch. Each
    // deletion type runs only when its flag, read from the content descriptor at startup, is true.
    if ((pEvent.getOperationType() == 2) &&
        mRemoveFilesOnPurge)
    {
      // Remove the files from disk.
      handleBatchDeletes(pEvent);
    }
    else if ((pEvent.getOperationType() == 4) &&
             mRemoveFilesOnBranchDeletion)
    {
      // Remove the files from disk.
      handleBatchDeletes(pEvent);
    }
  }

  private void handleMerge(VersionBatchEvent pEvent)
  {
    try
    {
      // Items are read within the source development line; the finally block pops it even when a
      // pair fails.
      WorkingContext.pushDevelopmentLine(pEvent.getSourceDevelopmentLine());
      Map ids = pEvent.getSourceToTargetGSAIDMap();
      Iterator iter = ids.keySet().iterator();
      while (iter.hasNext())
      {
        GSAId sourceId = (GSAId) iter.next();
        GSAId targetId = (GSAId) ids.get(sourceId);

        // Each id must contain ':', and everything before the last one must match; only the part
        // after it may differ. Without a ':', substring throws.
        int sindex = sourceId.toString().lastIndexOf(':');
        int tindex = targetId.toString().lastIndexOf(':');
        if (!sourceId.toString().substring(0, sindex).equals(targetId.toString().substring(0, tindex)))
        {
          // source and target must refer to the same item
          throw new RuntimeException(ResourceUtils.getMsgResource("sourceAndTargetIdsDoNotMatch", 
                                                                  RESOURCE_NAME, sResourceBundle,
                                                                  new String[] { sourceId.toString(), 
                                                                                 targetId.toString() }));
        }

        GSAItemDescriptor gid = sourceId.getGSAItemDescriptor();
        try
        {
          ContentRepositoryItem sourceItem =
            (ContentRepositoryItem) gid.getRepository().getItem
            (sourceId.toString(), gid.getItemDescriptorName());
          ContentRepositoryItem targetItem =
            (ContentRepositoryItem) gid.getRepository().getItem
            (targetId.toString(), gid.getItemDescriptorName());

          File sourceFile = (File) sourceItem.getPropertyValue("content");
          File targetFile = (File) targetItem.getPropertyValue("content");

          if (isLoggingDebug())
            logDebug ("Merging " + sourceFile.getAbsolutePath() + " to " +
                             targetFile.getAbsolutePath() +
                             ". The file size is " + sourceFile.length());

          // The merged file is copied and synchronized at once, not queued with a transaction.
          boolean ret = JarUtils.copy(sourceFile, targetFile, true, false, true);
          if (!ret)
            throw new java.io.IOException(ResourceUtils.getMsgResource("mergeCopyFailed", 
                                                                       RESOURCE_NAME, sResourceBundle,
                                                                       new String[]{sourceFile.getAbsolutePath(),
                                                                       targetFile.getAbsolutePath()}));

          // The sizes are checked after the copy; a target of any other length aborts the merge.
          if (sourceFile.length() != targetFile.length())
            throw new IOException(ResourceUtils.getMsgResource("fileSizeMergeWarning", 
                                                               RESOURCE_NAME, sResourceBundle,
                                                               new String[] { sourceFile.getAbsolutePath(), 
                                                                              targetFile.getAbsolutePath(),
                                                                              Long.toString(sourceFile.length()), 
                                                                              Long.toString(targetFile.length())}));

          // Optional because it reads both files in full.
          if (isChecksumForMergeEnabled())
          {
            byte[] buf = new byte[4096];
            long sourceChecksum;
            FileInputStream is = new FileInputStream(sourceFile);
            try
            {
              sourceChecksum = FileChecksum.calculateChecksum(is, buf);
            }
            finally
            {
              is.close();
            }
            buf = new byte[4096];
            long targetChecksum;
            is = new FileInputStream(targetFile);
            try
            {
              targetChecksum = FileChecksum.calculateChecksum(is, buf);
            }
            finally
            {
              is.close();
            }
            if (sourceChecksum != targetChecksum)
            {
              throw new RuntimeException(ResourceUtils.getMsgResource("fileAssetChecksumMismatch", 
                                                                      RESOURCE_NAME, sResourceBundle,
                                                                      new String[]{sourceFile.getAbsolutePath(),
                                                                      Long.toString(sourceChecksum),
                                                                      Long.toString(targetChecksum)}));
            }
          }

          // synchronize the merged file immediately
          getFileSynchronizationServer().addFile
            (targetFile.getPath().substring(mFilePathPrefix.length() + 1));
        }
        catch (RepositoryException e)
        {
          if (isLoggingError())
            logError(e);
          // Any failure ends the loop; files copied for earlier pairs stay as they are.
          throw new RuntimeException(e);
        }
        catch (IOException e)
        {
          if (isLoggingError())
            logError(e);
          throw new RuntimeException(e);
        }
      }
    }
    finally
    {
      WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Registers this service as a listener on the file repository.
   * 
   */
  @Override
  public void doStartService()
    throws ServiceException
  {
    // Nothing is registered while disabled; setEnabled calls this again when the service is
    // enabled.
    if (!isEnabled())
      return ;

    VersionRepository rep = getFileRepository();
    if (rep != null)
    {
      VersionManager vm = rep.getVersionManager();
      try
      {
        // Listens for version events on the whole version manager, for property changes on
        // fileFolder and fileAsset, and for batch events on fileAsset only.
        vm.addVersionListener(this);
        VersionItemDescriptor vid =
                (VersionItemDescriptor) rep.getItemDescriptor("fileFolder");
        vid.addPropertiesChangedListener(this);
        
        vid = (VersionItemDescriptor) rep.getItemDescriptor("fileAsset");
        vid.addPropertiesChangedListener(this);
        vid.addVersionBatchEventListener(this);
                
        VersionFilePropertyDescriptor contentDesc =
                (VersionFilePropertyDescriptor) vid.getPropertyDescriptor("content");
                
        mFilePathPrefix = contentDesc.getPathPrefix();
        // The trailing separator is removed so that prefix, separator and relative path join with
        // exactly one separator. For example, "/data/files/" becomes "/data/files".
        if(mFilePathPrefix.endsWith(File.separator))
          mFilePathPrefix = mFilePathPrefix.substring(0, mFilePathPrefix.length() - File.separator.length());
          
        // These flags replace the field defaults of true once the service starts.
        mRemoveFilesOnPurge = contentDesc.mRemoveFilesOnPurge;
        mRemoveFilesOnBranchDeletion = contentDesc.mRemoveFilesOnBranchDeletion;
      }
      catch (RepositoryException e)
      {
        // Logged, not rethrown: the service still starts, possibly with only some listeners added
        // and no path prefix.
        if (isLoggingError())
          logError("Error starting the FileChangeListener", e);
      }
    }
    else
    {
      if (isLoggingError())
        logError("The fileRepository property must be set for this component to function.");
    }
  }

  private void handleBatchDeletes(VersionBatchEvent pEvent)
  {
    try
    {
      // Items are read in the destination development line, which the finally block pops.
      WorkingContext.pushDevelopmentLine(pEvent.getDestinationDevelopmentLine());
      Collection ids = pEvent.getTargetGSAIDs();
      Iterator iter = ids.iterator();
      GSAItemDescriptor gid = (GSAItemDescriptor) pEvent.getSource();
      // A versioned descriptor is unwrapped so that items are fetched through the wrapped
      // descriptor's repository.
      if (gid instanceof VersionItemDescriptor)
        gid = ((VersionItemDescriptor) gid).getWrappedDescriptor();
      while (iter.hasNext())
      {
        String itemPath;
        GSAId targetId = (GSAId) iter.next();

        try
        {
          ContentRepositoryItem targetItem =
            (ContentRepositoryItem) gid.getRepository().getItem
            (targetId.toString(), gid.getItemDescriptorName());
          itemPath =
                  mFilePathPrefix + FileAssetUtils.generateFileAssetFilePath(targetItem);
          
          if (isLoggingDebug())
            logDebug("Batch deleting " + itemPath);
          
          Transaction t = getTransactionManager().getTransaction();

          // Same rule as single deletes: deferred in a live transaction, immediate without one,
          // skipped when the transaction is marked for rollback.
          if (t != null && t.getStatus() != Status.STATUS_MARKED_ROLLBACK)
          {
            // Add it to the set of files to delete if we are in a transaction that isn't marked for rollback.
            getSynchronization(t).delete(itemPath);
          }
          else if (t == null)
          {
            // Immediately delete the file if there is no transaction.
            File file = new File(itemPath);
            boolean ret = file.delete();
            if (isLoggingDebug())
            {
              logDebug("Batch delete of " + file.getAbsolutePath() +
                       " was " + (ret ? "successful" : "NOT successful. File will be orphaned on file system"));
            }
            getFileSynchronizationServer().deleteFile
              (itemPath.substring(mFilePathPrefix.length() + 1));
          }
        }
        catch (RepositoryException e)
        {
          if (isLoggingError())
            logError(e);
          // Any failure is rethrown and ends the loop; deletions already done for earlier ids
          // stay.
          throw new RuntimeException(e);
        }
        catch (SystemException ex)
        {
          if (isLoggingError())
            logError(ex);
          throw new RuntimeException(ex);
        }
        catch (IllegalStateException ex)
        {
          if (isLoggingError())
            logError(ex);
          throw new RuntimeException(ex);
        }
        catch (RollbackException ex)
        {
          if (isLoggingError())
            logError(ex);
          throw new RuntimeException(ex);
        }
        catch (IOException ex)
        {
          if (isLoggingError())
            logError(ex);
          throw new RuntimeException(ex);
        }
      }

    }
    finally
    {
      WorkingContext.popDevelopmentLine();
    }
  }

  /**
   * Remove the service listener.
   */
  public void doStopService()
    throws ServiceException
  {
    VersionRepository rep = getFileRepository();
    if (rep != null)
    {
      rep.getVersionManager().removeVersionListener(this);
      try
      {
        // Removes the descriptor listeners that doStartService added; repository errors are
        // ignored.
        VersionItemDescriptor vid =
                (VersionItemDescriptor) rep.getItemDescriptor("fileFolder");
        vid.removePropertiesChangedListener(this);

        vid = (VersionItemDescriptor) rep.getItemDescriptor("fileAsset");
        vid.removePropertiesChangedListener(this);
        vid.removeVersionBatchEventListener(this);
      }
      catch (RepositoryException e)
      {
      }
    }
  }

  /**
   * Helper method for getting the synchronization object for a transaction.
   */
  synchronized FileOperationSynchronization getSynchronization(Transaction pTransaction)
    throws SystemException, RollbackException
  {
    // Locking keeps the check-then-put atomic, so a transaction gets exactly one registered
    // synchronization from this instance.
    FileOperationSynchronization sync =
      (FileOperationSynchronization) sSynchronizationMap.get(pTransaction);
    if (sync == null)
    {
      sync = new FileOperationSynchronization(pTransaction, this);
      // Registered before caching: if registration throws, nothing is stored and the next call for
      // this transaction tries again.
      pTransaction.registerSynchronization(sync);
      sSynchronizationMap.put(pTransaction, sync);
    }
    return sync;
  }

  /**
   * Helper class for FileOperation objects. These represent file operations waiting to be synchronized.
   */
  class FileOperation
  {

    /**
     * Holds one of NOOP, ADD, DELETE, UPDATE or HARD_DELETE.
     */
    private int mOperation = 0;
    private String mFilePath = null;

    public int getOperation()
    {
      return mOperation;
    }

    public String getFilePath()
    {
      return mFilePath;
    }

    public FileOperation(int pOperation, String pFilePath)
    {
      mOperation = pOperation;
      mFilePath = pFilePath;
    }
  }

  /**
   * Class that is <code>javax.transaction.Synchronization</code> implementation used internally for
   * managing the serialization of file operations to ensure that they occur after a transaction
   * has been comitted.
   */
  class FileOperationSynchronization
    implements Synchronization
  {

    /**
     * Each path appears at most once; operations run in list order at completion.
     */
    private List mOperations = new ArrayList();

    private ApplicationLogging mLoggingService = null;

    private Transaction mTransaction = null;

    public FileOperationSynchronization(Transaction pTransaction,
      ApplicationLogging pService)
    {
      mTransaction = pTransaction;
      mLoggingService = pService;
    }

    public void rename(String pOldFilePath, String pNewFilePath)
    {
      // Without this check a rename to the same path would become delete then add, which the
      // merging rules turn into an UPDATE.
      if (pOldFilePath.equals(pNewFilePath)) return ;

      // The old path is queued before the new one, so at completion the old file is handled before
      // the new one is synchronized.
      delete(pOldFilePath);
      add(pNewFilePath);
    }

    public void delete(String pDeleteFilePath)
    {
      FileOperation op = new FileOperation(DELETE, pDeleteFilePath);
      // findAndRemoveOperationForPath drops every queued entry for this path. The list therefore
      // keeps at most one operation per path, and the merged operation moves to the end.
      FileOperation oldOp = findAndRemoveOperationForPath(pDeleteFilePath);

      // a file that is new in this transaction is deleted even on rollback
      if (oldOp != null)
      {
        // A file added earlier in this transaction has no committed state to keep, so deleting it
        // becomes HARD_DELETE, which runs on rollback too. Example: add("x") then delete("x")
        // leaves one HARD_DELETE for "x".
        if (oldOp.getOperation() == ADD || oldOp.getOperation() == HARD_DELETE)
        {
          op = new FileOperation(HARD_DELETE, pDeleteFilePath);
        }
      }
      mOperations.add(op);
    }

    public void add(String pAddFilePath)
    {
      FileOperation op = new FileOperation(ADD, pAddFilePath);
      FileOperation oldOp = findAndRemoveOperationForPath(pAddFilePath);

      // if this file was deleted or updated earlier then it's an update 
      if (oldOp != null)
      {
        // Re-adding a path that was deleted or updated earlier in the transaction becomes UPDATE,
        // so remote servers refresh the file instead of adding it. After a HARD_DELETE it stays
        // ADD, so a rollback still removes it.
        if (oldOp.getOperation() == DELETE || oldOp.getOperation() == UPDATE)
        {
          op = new FileOperation(UPDATE, pAddFilePath);
        }
      }
      mOperations.add(op);
    }

    public void update(String pFilePath)
    {
      FileOperation op = new FileOperation(UPDATE, pFilePath);
      FileOperation oldOp = findAndRemoveOperationForPath(pFilePath);

      // a file that is new in this transaction stays an add
      if (oldOp != null)
      {
        // An update to a file added in this transaction stays ADD, so a rollback still deletes it.
        // Example: add("x") then update("x") leaves one ADD for "x".
        if (oldOp.getOperation() == ADD || 
            oldOp.getOperation() == HARD_DELETE)
          op = new FileOperation(ADD, pFilePath);
      }
      mOperations.add(op);
    }

    /**
     * Returns the most recently queued entry for the path, or null if there is none. The index
     * only advances when nothing is removed, because a removal shifts the next entry into slot i.
     */
    FileOperation findAndRemoveOperationForPath(String pFilePath)
    {
      int i = 0;
      FileOperation operation = null;
      FileOperation lastOp = null;
      while (i < mOperations.size())
      {
        operation = (FileOperation) mOperations.get(i);
        if (operation.getFilePath().equals(pFilePath))
        {
          lastOp = operation;
          mOperations.remove(i);
        }
        else
        {
          i++;
        }
      }
      return lastOp;
    }

    /* (non-Javadoc)
     * @see javax.transaction.Synchronization#beforeCompletion()
     */
    public void beforeCompletion()
    {
    }

    /* (non-Javadoc)
     * @see javax.transaction.Synchronization#afterCompletion(int)
     */
    public void afterCompletion(int status)
    {
      // Removed first, so the shared map drops this transaction even if a file operation below
      // throws.
      sSynchronizationMap.remove(mTransaction);

      boolean rollback = false;
      // Only these three statuses count as rollback; every other status, commit included, runs the
      // operations normally.
      if (status == Status.STATUS_ROLLEDBACK || status == Status.STATUS_ROLLING_BACK ||
          status == Status.STATUS_MARKED_ROLLBACK)
      {
        // the transaction rolled back. We have to undo any file changes we have made
        rollback = true;
        if (mLoggingService.isLoggingDebug())
          mLoggingService.logDebug("Transaction rolled back. Will revert operation.");
      }

      Iterator operationIter = mOperations.iterator();
      while (operationIter.hasNext())
      {
        FileOperation fileOperation = (FileOperation) operationIter.next();

        int operation = fileOperation.getOperation();
        String filePath = fileOperation.getFilePath();
        File file = null;
        File parentDir = null;
        boolean ret = false;

        switch (operation)
        {

          // Delete the file.
        case DELETE:
        case HARD_DELETE:
          // On rollback a DELETE is skipped because the file on disk still holds the committed
          // content. HARD_DELETE runs regardless, since its file only existed within this
          // transaction.
          if (rollback && operation != HARD_DELETE)
          {
            // The transaction rolled back. Since the file on disk exists there's nothing to do
            if (mLoggingService.isLoggingDebug())
              mLoggingService.logDebug("Transaction is rolling back, not deleting " +
                                       filePath);
          }
          else
          {
            file = new File(filePath);
            parentDir = file.getParentFile();
            ret = file.delete();
            if (mLoggingService.isLoggingDebug())
              mLoggingService.logDebug("Delete of " + file.getAbsolutePath() +
                                       " was " + (ret ? "successful" : "NOT successful. File will be orphaned on file system"));

            // Delete parent folders that are left empty
            if (parentDir != null && parentDir.isDirectory())
            {
              String[] list = parentDir.list();
              File newParentDir = null;
              // Climbs upward, deleting each empty directory, and stops at the first non-empty one,
              // at a non-directory or at the path prefix. A null listing counts as empty. If a delete
              // fails, the parent still lists that directory and the loop stops there.
              File prefixDir = new File(mFilePathPrefix);
              while ((list == null || (list != null && list.length == 0)) &&
                     !parentDir.equals(prefixDir)) {
                newParentDir = parentDir.getParentFile();
                parentDir.delete();
                parentDir = newParentDir;
                if (parentDir != null &&
                    parentDir.isDirectory()) {
                  list = parentDir.list();
                } else
                  break;
              }
            }
            try
            {
              // The remote delete is requested whether or not the local delete succeeded.
              getFileSynchronizationServer().deleteFile(filePath.substring(mFilePathPrefix.length() +
                                                                           1));
            }
            catch (IOException e)
            {
              if (mLoggingService.isLoggingError())
                mLoggingService.logError(e);
            }
          }
          break;

          // Synchronize the new file, or remove it on rollback.
        case ADD:
          // On rollback the new file is removed locally only; remote servers were never told about
          // it.
          if (rollback)
          {

            if (isLoggingDebug())
              logDebug("New file " + filePath + " is being removed due to rollback.");
            // The transaction rolled back. Delete the new file
            File newFile = new File(filePath);
            ret = newFile.delete();
          }
          else
          {
            if (isLoggingDebug())
              logDebug("File " + filePath + " is being synchronized on remote servers.");
            try
            {
              getFileSynchronizationServer().addFile(filePath.substring(mFilePathPrefix.length() +
                                                                        1));
            }
            catch (IOException e)
            {
              if (mLoggingService.isLoggingError())
                mLoggingService.logError(e);
            }
          }
          break;
        case UPDATE:
          try
          {
            // Strips the prefix and its separator to give the path relative to the prefix. For
            // example, "/data/files/repo/a.txt" with prefix "/data/files" gives "repo/a.txt".
            String shortFilePath = filePath.substring(mFilePathPrefix.length() + 1);
            if (isLoggingDebug())
            logDebug("File " + shortFilePath + " is being synchronized on remote servers.");
            if (operation == UPDATE)
            {
              // synchronize the file with the remote servers
              getFileSynchronizationServer().updateFile(shortFilePath);
            }
          }
          catch (IOException e)
          {
            if (mLoggingService.isLoggingError())
              mLoggingService.logError(e);
          }
          break;

        }
      }
    }
  }
}
