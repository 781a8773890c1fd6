// Stand-in for the host's distributed deployment manager: runs each deployment on a thread of its
// own and really copies the data. Repository operations read the item as of the operation's
// development line from the version manager and add, update or remove the item of the same id in
// the destination repository (item references are mapped to the destination's items); file
// operations read the file as of its line and send it with the file deployment protocol to the
// destination's file receiver. It reports progress, failures and the applied operations, and
// tells its listeners when a deployment ends.
package atg.deployment;

import atg.deployment.file.DeploymentCommand;
import atg.deployment.file.DeploymentProtocolImpl;
import atg.deployment.file.DeploymentSenderActor;
import atg.deployment.file.FileDeploymentCommand;
import atg.deployment.file.FileDeploymentData;
import atg.deployment.file.FileDeploymentDestination;
import atg.deployment.file.FileDeploymentError;
import atg.deployment.repository.RepositoryDeploymentData;
import atg.nucleus.GenericService;
import atg.nucleus.logging.ApplicationLogging;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingContext;
import atg.vfs.VirtualFile;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.TransactionManager;

public class DeploymentManager extends GenericService {
  static final int RUNNING = 1;
  static final int COMPLETED = 2;
  static final int FAILED = 3;
  static final int CANCELLED = 4;
  static final int STOPPED = 5;

  TransactionManager mTransactionManager;
  VersionManager mVersionManager;
  int mTransactionBatchSize = 100;
  long mOperationDelay;
  /**
   * Deployments are kept only in this in-memory map, so a restart forgets them with their failures
   * and applied operations. The platform's DeploymentManager keeps deployment state and markers in
   * a deployment repository.
   */
  final Map<String, Run> mRuns = new LinkedHashMap<>();
  final List<DeploymentListener> mListeners = new CopyOnWriteArrayList<>();
  final DeploymentReporter mReporter = new DeploymentReporter(this);

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pManager) { mTransactionManager = pManager; }

  /** Where repository items and files are read, as of the development lines the data names. */
  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pManager) { mVersionManager = pManager; }

  /** Repository operations per transaction. */
  public int getTransactionBatchSize() { return mTransactionBatchSize; }
  public void setTransactionBatchSize(int pSize) { mTransactionBatchSize = Math.max(1, pSize); }

  /** A pause after each operation, in milliseconds, to watch progress with (0 by default). */
  public long getOperationDelay() { return mOperationDelay; }
  public void setOperationDelay(long pDelay) { mOperationDelay = pDelay; }

  public DeploymentReporter getDeploymentReporter() { return mReporter; }

  public void addDeploymentListener(DeploymentListener pListener) {
    if (!mListeners.contains(pListener)) mListeners.add(pListener);
  }

  public void removeDeploymentListener(DeploymentListener pListener) { mListeners.remove(pListener); }

  //-------------------------------------
  // starting, resuming, cancelling

  /** Starts a deployment of pData under pDeploymentId; it runs on a thread of its own. */
  public void deploy(DeploymentData[] pData, DeploymentOptions pOptions, String pDeploymentId)
    throws DistributedDeploymentException
  {
    if (pDeploymentId == null) throw new DistributedDeploymentException("A deployment needs an id");
    if (mVersionManager == null) throw new DistributedDeploymentException("No versionManager set on " + getAbsoluteName());
    Run run;
    synchronized (mRuns) {
      Run old = mRuns.get(pDeploymentId);
      if (old != null && old.mState == RUNNING) {
        throw new DistributedDeploymentException("Deployment " + pDeploymentId + " is running already");
      }
      run = new Run(pDeploymentId, pData == null ? new DeploymentData[0] : pData,
                    pOptions == null ? new DeploymentOptions() : pOptions);
      mRuns.put(pDeploymentId, run);
    }
    run.start();
  }

  /** Resumes a deployment that was stopped or failed, from the first operation not applied. */
  public void deploy(String pDeploymentId, int pFlags) throws DistributedDeploymentException {
    Run run = getRun(pDeploymentId);
    if (run == null) throw new DistributedDeploymentException("No deployment " + pDeploymentId + " to resume");
    synchronized (run) {
      if (run.mState == RUNNING || run.mState == COMPLETED) return;
    }
    run.start();
  }

  /** Asks a running deployment to stop after the operation in progress. */
  public void cancel(String pDeploymentId, boolean pCancelNow) throws DistributedDeploymentException {
    Run run = getRun(pDeploymentId);
    if (run == null) throw new DistributedDeploymentException("No deployment " + pDeploymentId + " to cancel");
    run.mCancel = true;
  }

  /** Forgets a deployment that is not running, with its failures and applied operations. */
  public void purgeDeploymentData(String pDeploymentId, boolean pPurgeReports) {
    synchronized (mRuns) {
      Run run = mRuns.get(pDeploymentId);
      if (run != null && run.mState == RUNNING) {
        run.mCancel = true;
        run.mPurgeWhenDone = true;
        return;
      }
      mRuns.remove(pDeploymentId);
    }
  }

  //-------------------------------------
  // state

  public boolean deploymentExists(String pDeploymentId) { return getRun(pDeploymentId) != null; }

  public boolean isDeploymentRunning(String pDeploymentId) {
    Run run = getRun(pDeploymentId);
    return run != null && run.mState == RUNNING;
  }

  /** TRUE or FALSE; null for an unknown deployment. */
  public Boolean isDeploymentCompleted(String pDeploymentId) { return is(pDeploymentId, COMPLETED); }

  public Boolean isDeploymentFailed(String pDeploymentId) { return is(pDeploymentId, FAILED); }

  public Boolean isDeploymentCanceled(String pDeploymentId) { return is(pDeploymentId, CANCELLED); }

  Boolean is(String pDeploymentId, int pState) {
    Run run = getRun(pDeploymentId);
    return run == null ? null : Boolean.valueOf(run.mState == pState);
  }

  /** Operations done out of the total; null for an unknown deployment. */
  public DeploymentProgress getDeploymentProgress(String pDeploymentId) {
    Run run = getRun(pDeploymentId);
    return run == null ? null : new DeploymentProgress(run.mOperations.size(), run.mDone);
  }

  /** The ids of the deployments known, in start order. */
  public String[] getDeploymentIds() {
    synchronized (mRuns) {
      return mRuns.keySet().toArray(new String[0]);
    }
  }

  Run getRun(String pDeploymentId) {
    synchronized (mRuns) {
      return pDeploymentId == null ? null : mRuns.get(pDeploymentId);
    }
  }

  //-------------------------------------
  // one deployment

  /** One operation: which data, which kind (ADD, UPDATE, DELETE), which key and lines. */
  static class Operation {
    final DeploymentData mData;
    final int mKind;
    final String mDescriptor;
    final String mKey;
    final String[] mLines;

    Operation(DeploymentData pData, int pKind, String pDescriptor, String pKey, String[] pLines) {
      mData = pData;
      mKind = pKind;
      mDescriptor = pDescriptor;
      mKey = pKey;
      mLines = pLines;
    }

    public String toString() {
      String kind = mKind == DeploymentData.ADD ? "add" : mKind == DeploymentData.UPDATE ? "update" : "delete";
      return kind + " " + (mDescriptor == null ? "" : mDescriptor + ":") + mKey;
    }
  }

  class Run implements Runnable {
    final String mId;
    final DeploymentData[] mData;
    final DeploymentOptions mOptions;
    /** Repository adds and updates, file adds and updates, then every delete. */
    final List<Operation> mOperations = new ArrayList<>();
    final int mFirstDelete;
    final List<DeploymentFailure> mFailures = new ArrayList<>();
    /** The applied operations, by the data they came from. */
    final Map<DeploymentData, DeploymentData> mModified = new LinkedHashMap<>();
    volatile int mState = STOPPED;
    /** Operations applied and committed. */
    volatile int mNext;
    /** Operations applied, including those of the batch in progress. */
    volatile int mDone;
    volatile boolean mCancel;
    volatile boolean mPurgeWhenDone;
    boolean mCreatedPass;
    /** Open connections to file receivers, by destination. */
    final Map<FileDeploymentDestination, Sender> mSenders = new HashMap<>();

    Run(String pId, DeploymentData[] pData, DeploymentOptions pOptions) {
      mId = pId;
      mData = pData;
      mOptions = pOptions;
      for (DeploymentData d : pData) if (d instanceof RepositoryDeploymentData) addOperations(d, false);
      for (DeploymentData d : pData) if (!(d instanceof RepositoryDeploymentData)) addOperations(d, false);
      mFirstDelete = mOperations.size();
      for (DeploymentData d : pData) addOperations(d, true);
    }

    void addOperations(DeploymentData pData, boolean pDeletes) {
      Map[] maps = pData.getOperationMaps();
      int[] kinds = pDeletes ? new int[] { DeploymentData.DELETE } : new int[] { DeploymentData.ADD, DeploymentData.UPDATE };
      for (int kind : kinds) {
        for (Object o : maps[kind].entrySet()) {
          Map.Entry e = (Map.Entry) o;
          if (e.getValue() instanceof Map) {
            for (Object o2 : ((Map) e.getValue()).entrySet()) {
              Map.Entry e2 = (Map.Entry) o2;
              mOperations.add(new Operation(pData, kind, (String) e.getKey(), (String) e2.getKey(), (String[]) e2.getValue()));
            }
          } else {
            mOperations.add(new Operation(pData, kind, null, (String) e.getKey(), (String[]) e.getValue()));
          }
        }
      }
    }

    synchronized void start() {
      mState = RUNNING;
      mCancel = false;
      Thread t = new Thread(this, "DeploymentManager:" + mId);
      t.setDaemon(true);
      t.start();
    }

    public void run() {
      int end;
      try {
        if (!mCreatedPass) {
          createMissingItems();
          mCreatedPass = true;
        }
        applyOperations();
        end = mCancel ? CANCELLED : COMPLETED;
      } catch (Throwable t) {
        if (t instanceof ThreadDeath) throw (ThreadDeath) t;
        if (isLoggingError()) logError("Deployment " + mId + " failed", t);
        fail("Deployment " + mId + " failed: " + t, t);
        end = FAILED;
      } finally {
        closeSenders();
      }
      mState = end;
      if (isLoggingInfo()) {
        logInfo("Deployment " + mId + (end == COMPLETED ? " completed" : end == CANCELLED ? " cancelled" : " failed")
                + ": " + mNext + " of " + mOperations.size() + " operations applied");
      }
      for (DeploymentListener l : mListeners) {
        try {
          if (end == COMPLETED) l.deploymentCompleted(mId);
          else if (end == CANCELLED) l.deploymentCancelled(mId);
          else l.deploymentFailed(mId);
        } catch (RuntimeException e) {
          if (isLoggingError()) logError("Deployment listener failed", e);
        }
      }
      if (mPurgeWhenDone) purgeDeploymentData(mId, true);
    }

    /**
     * Applies the operations from mNext on, in transaction batches (repository items and files in
     * batches apart from the deletes). A failed operation rolls its batch back and ends the run.
     */
    void applyOperations() throws Exception {
      while (mNext < mOperations.size() && !mCancel) {
        int batchEnd = Math.min(mOperations.size(), mNext + mTransactionBatchSize);
        if (mNext < mFirstDelete) batchEnd = Math.min(batchEnd, mFirstDelete);
        boolean began = begin();
        boolean ok = false;
        List<Operation> applied = new ArrayList<>();
        try {
          for (mDone = mNext; mDone < batchEnd && !mCancel; mDone++) {
            Operation op = mOperations.get(mDone);
            if (apply(op)) applied.add(op);
            if (mOperationDelay > 0) Thread.sleep(mOperationDelay);
          }
          ok = true;
        } finally {
          end(began, ok);
          if (!ok) mDone = mNext;
        }
        synchronized (this) {
          for (Operation op : applied) recordModified(op);
          mNext = mDone;
        }
      }
      // the deletes come last: once every operation is applied, the deletes are complete
      if (mNext == mOperations.size()) {
        for (DeploymentListener l : mListeners) l.deleteAllComplete(mId);
      }
    }

    boolean begin() throws Exception {
      if (mTransactionManager == null || mTransactionManager.getTransaction() != null) return false;
      mTransactionManager.begin();
      return true;
    }

    void end(boolean pBegan, boolean pCommit) throws Exception {
      if (!pBegan) return;
      if (pCommit) mTransactionManager.commit();
      else mTransactionManager.rollback();
    }

    /** Applies one operation; true when it changed the destination, false when skipped with a warning. */
    boolean apply(Operation pOp) throws Exception {
      if (pOp.mData instanceof RepositoryDeploymentData) return applyItem(pOp);
      if (pOp.mData instanceof FileDeploymentData) return applyFile(pOp);
      throw new DistributedDeploymentException("Unknown deployment data " + pOp.mData.getClass().getName());
    }

    //-------------------------------------
    // repository items

    /** First pass: the destination items of all adds and updates exist, so references resolve. */
    void createMissingItems() throws Exception {
      boolean began = begin();
      boolean ok = false;
      try {
        for (int i = 0; i < mFirstDelete; i++) {
          Operation op = mOperations.get(i);
          if (!(op.mData instanceof RepositoryDeploymentData)) continue;
          RepositoryItem source = sourceItem(op);
          MutableRepository dest = destination(op);
          if (source == null || dest.getItem(op.mKey, op.mDescriptor) != null) continue;
          MutableRepositoryItem created = dest.createItem(op.mKey, op.mDescriptor);
          copyProperties(source, created, dest, false);
          dest.addItem(created);
        }
        ok = true;
      } finally {
        end(began, ok);
      }
    }

    boolean applyItem(Operation pOp) throws Exception {
      MutableRepository dest = destination(pOp);
      boolean strict = strict(DeploymentOptions.CODE_STRICT_REPOSITORY_OPERATIONS);
      if (pOp.mKind == DeploymentData.DELETE) {
        if (dest.getItem(pOp.mKey, pOp.mDescriptor) == null) return missing(pOp, strict, "no item to delete");
        dest.removeItem(pOp.mKey, pOp.mDescriptor);
        return true;
      }
      RepositoryItem source = sourceItem(pOp);
      if (source == null) {
        // deleted on its line: the destination follows
        if (dest.getItem(pOp.mKey, pOp.mDescriptor) != null) dest.removeItem(pOp.mKey, pOp.mDescriptor);
        return true;
      }
      MutableRepositoryItem target = dest.getItemForUpdate(pOp.mKey, pOp.mDescriptor);
      if (target == null) {
        if (pOp.mKind == DeploymentData.UPDATE && strict) return missing(pOp, true, "no item to update");
        target = dest.createItem(pOp.mKey, pOp.mDescriptor);
        copyProperties(source, target, dest, true);
        dest.addItem(target);
      } else {
        copyProperties(source, target, dest, true);
        dest.updateItem(target);
      }
      return true;
    }

    MutableRepository destination(Operation pOp) throws DistributedDeploymentException {
      Repository dest = ((RepositoryDeploymentData) pOp.mData).getDestinationRepository();
      if (!(dest instanceof MutableRepository)) {
        throw new DistributedDeploymentException("The destination repository " + dest + " is not writable");
      }
      return (MutableRepository) dest;
    }

    /** The source item as of the operation's line; null when the line shows it deleted or not at all. */
    RepositoryItem sourceItem(Operation pOp) throws Exception {
      Repository source = ((RepositoryDeploymentData) pOp.mData).getSourceRepository();
      String path = source instanceof GenericService ? ((GenericService) source).getAbsoluteName() : source.getRepositoryName();
      String name = mVersionManager.getRepositoryNameInVersionManager(path);
      VersionManagerURI uri =
        VersionManagerURI.getURI(mVersionManager.getName(), name != null ? name : path, pOp.mDescriptor, pOp.mKey, null);
      AssetVersion version = version(uri, pOp.mLines[0]);
      return (version == null || version.isDeleted()) ? null : version.getRepositoryItem();
    }

    AssetVersion version(VersionManagerURI pAssetURI, String pLineId) throws Exception {
      DevelopmentLine line = mVersionManager.getDevelopmentLineByID(pLineId);
      if (line == null) throw new DistributedDeploymentException("No development line " + pLineId);
      return mVersionManager.getAssetVersion(pAssetURI, line.getURI());
    }

    /**
     * Copies the stored properties of pSource onto pTarget. References to items are mapped to the
     * destination's items of the same id; without pReferences they are left for the second pass.
     */
    void copyProperties(RepositoryItem pSource, MutableRepositoryItem pTarget, MutableRepository pDest,
                        boolean pReferences) throws RepositoryException {
      RepositoryItemDescriptor sourceDesc = pSource.getItemDescriptor();
      RepositoryItemDescriptor targetDesc = pTarget.getItemDescriptor();
      for (String name : sourceDesc.getPropertyNames()) {
        RepositoryPropertyDescriptor pd = sourceDesc.getPropertyDescriptor(name);
        if (pd == null || pd.isIdProperty() || pd.isDerived() || !targetDesc.hasProperty(name)) continue;
        Object value = pSource.getPropertyValue(name);
        if (!pReferences && refersToItems(value)) continue;
        pTarget.setPropertyValue(name, map(value, pDest));
      }
    }

    boolean refersToItems(Object pValue) {
      if (pValue instanceof RepositoryItem) return true;
      if (pValue instanceof Collection) for (Object o : (Collection) pValue) if (o instanceof RepositoryItem) return true;
      if (pValue instanceof Map) for (Object o : ((Map) pValue).values()) if (o instanceof RepositoryItem) return true;
      return false;
    }

    /** The value for the destination: items become the destination's items, containers are copied. */
    Object map(Object pValue, MutableRepository pDest) throws RepositoryException {
      if (pValue instanceof RepositoryItem) {
        RepositoryItem item = (RepositoryItem) pValue;
        RepositoryItem mapped = pDest.getItem(item.getRepositoryId(), item.getItemDescriptor().getItemDescriptorName());
        return mapped != null ? mapped : item;
      }
      if (pValue instanceof Set) {
        Set copy = new LinkedHashSet();
        for (Object o : (Set) pValue) copy.add(map(o, pDest));
        return copy;
      }
      if (pValue instanceof Collection) {
        List copy = new ArrayList();
        for (Object o : (Collection) pValue) copy.add(map(o, pDest));
        return copy;
      }
      if (pValue instanceof Map) {
        Map copy = new LinkedHashMap();
        for (Object o : ((Map) pValue).entrySet()) {
          Map.Entry e = (Map.Entry) o;
          copy.put(e.getKey(), map(e.getValue(), pDest));
        }
        return copy;
      }
      return pValue;
    }

    //-------------------------------------
    // files

    boolean applyFile(Operation pOp) throws Exception {
      FileDeploymentData data = (FileDeploymentData) pOp.mData;
      boolean strict = strict(DeploymentOptions.CODE_STRICT_FILE_OPERATIONS);
      VersionManagerURI uri = VersionManagerURI.getURI(pOp.mKey, mVersionManager).getVersionlessURI();
      DevelopmentLine line = mVersionManager.getDevelopmentLineByID(pOp.mLines[0]);
      AssetVersion version = version(uri, pOp.mLines[0]);
      if (pOp.mKind != DeploymentData.DELETE && (version == null || version.isDeleted())) {
        return missing(pOp, strict, "no file on line " + pOp.mLines[0]);
      }
      if (version == null || version.isDeleted()) {
        // the path of a deleted file is read from the line it is restored from
        AssetVersion before = version(uri, pOp.mLines[1]);
        if (before != null) version = before;
      }
      final VirtualFile file = version == null ? null : version.getVirtualFile();
      if (file == null) return missing(pOp, strict, "no file for " + pOp.mKey);
      if (file.isDirectory()) return true;
      int opcode = pOp.mKind == DeploymentData.ADD ? FileDeploymentCommand.ADD
        : pOp.mKind == DeploymentData.UPDATE ? FileDeploymentCommand.UPDATE : FileDeploymentCommand.REMOVE;
      FileDeploymentCommand command =
        new FileDeploymentCommand(opcode, data.getSourceFileSystem(), file, data.getDestinationFileSystemPath());
      Sender sender = sender(data.getDestination());
      WorkingContext.pushDevelopmentLine(line);
      try {
        sender.send(command);
      } finally {
        WorkingContext.popDevelopmentLine();
      }
      FileDeploymentError error = sender.mError;
      if (error == null) return true;
      if (error.getErrorLevel() >= FileDeploymentError.LEVEL_ERROR || (strict && sender.mSuccess == null)) {
        throw new DistributedDeploymentException(command + " refused by " + data.getDestination() + ": " + error.getErrorMessage());
      }
      if (strict) {
        throw new DistributedDeploymentException(command + " at " + data.getDestination() + ": " + error.getErrorMessage());
      }
      warn(command + " at " + data.getDestination() + ": " + error.getErrorMessage());
      return true;
    }

    Sender sender(FileDeploymentDestination pDestination) throws IOException {
      Sender sender = mSenders.get(pDestination);
      if (sender == null) {
        sender = new Sender(mId, pDestination);
        mSenders.put(pDestination, sender);
      }
      return sender;
    }

    void closeSenders() {
      for (Sender s : mSenders.values()) s.close();
      mSenders.clear();
    }

    //-------------------------------------
    // reports

    boolean strict(String pOption) { return mOptions.isOptionSet(pOption); }

    /** A missing item or file: an error when strict, else a warning and the operation is skipped. */
    boolean missing(Operation pOp, boolean pStrict, String pWhy) throws DistributedDeploymentException {
      if (pStrict) throw new DistributedDeploymentException(pOp + ": " + pWhy);
      warn(pOp + ": " + pWhy);
      return false;
    }

    synchronized void warn(String pMessage) {
      mFailures.add(new DeploymentFailure(pMessage, null, false, null));
      if (isLoggingWarning()) logWarning("Deployment " + mId + ": " + pMessage);
    }

    synchronized void fail(String pMessage, Throwable pCause) {
      mFailures.add(new DeploymentFailure(pMessage, pCause, true, null));
    }

    synchronized DeploymentFailure[] getFailures() { return mFailures.toArray(new DeploymentFailure[0]); }

    synchronized int getModifiedCount() {
      int count = 0;
      for (DeploymentData d : mModified.values()) count += d.getMarkerCount();
      return count;
    }

    synchronized DeploymentData[] getModifiedItems() { return mModified.values().toArray(new DeploymentData[0]); }

    void recordModified(Operation pOp) {
      DeploymentData copy = mModified.get(pOp.mData);
      if (copy == null) {
        if (pOp.mData instanceof RepositoryDeploymentData) {
          RepositoryDeploymentData d = (RepositoryDeploymentData) pOp.mData;
          copy = new RepositoryDeploymentData(d.getSourceRepository(), d.getDestinationRepository());
        } else {
          FileDeploymentData d = (FileDeploymentData) pOp.mData;
          copy = new FileDeploymentData(d.getSourceFileSystem(), d.getDestination(), d.getDestinationFileSystemPath());
        }
        mModified.put(pOp.mData, copy);
      }
      String fwd = pOp.mLines[0];
      String rev = pOp.mLines[1];
      if (copy instanceof RepositoryDeploymentData) {
        RepositoryDeploymentData d = (RepositoryDeploymentData) copy;
        if (pOp.mKind == DeploymentData.ADD) d.addNewItem(pOp.mDescriptor, pOp.mKey, fwd, rev);
        else if (pOp.mKind == DeploymentData.UPDATE) d.addItemForUpdate(pOp.mDescriptor, pOp.mKey, fwd, rev);
        else d.addItemForDelete(pOp.mDescriptor, pOp.mKey, fwd, rev);
      } else {
        FileDeploymentData d = (FileDeploymentData) copy;
        if (pOp.mKind == DeploymentData.ADD) d.addNewFileByURI(pOp.mKey, fwd, rev);
        else if (pOp.mKind == DeploymentData.UPDATE) d.addFileForUpdateByURI(pOp.mKey, fwd, rev);
        else d.addFileForDeleteByURI(pOp.mKey, fwd, rev);
      }
    }
  }

  //-------------------------------------
  // the file protocol's sending side

  /** One connection to a file receiver, speaking DeploymentProtocolImpl. */
  class Sender implements DeploymentSenderActor {
    final String mDeploymentId;
    final Socket mSocket;
    final DeploymentProtocolImpl mProtocol = new DeploymentProtocolImpl();
    final byte[] mBuffer = new byte[8192];
    FileDeploymentDestination mDestination;
    FileDeploymentError mError;
    DeploymentCommand mSuccess;

    Sender(String pDeploymentId, FileDeploymentDestination pDestination) throws IOException {
      mDeploymentId = pDeploymentId;
      mDestination = pDestination;
      mSocket = new Socket(pDestination.getHostAddr(), pDestination.getPort());
      mProtocol.sendHeaders(mSocket.getInputStream(), mSocket.getOutputStream(), this);
      if (mError != null && mError.getErrorLevel() >= FileDeploymentError.LEVEL_ERROR) {
        mSocket.close();
        throw new IOException(pDestination + " refused the deployment: " + mError.getErrorMessage());
      }
    }

    void send(FileDeploymentCommand pCommand) throws IOException {
      mError = null;
      mSuccess = null;
      mProtocol.sendCommand(mSocket.getInputStream(), mSocket.getOutputStream(), this, pCommand);
    }

    void close() {
      try {
        mProtocol.sendClose(mSocket.getInputStream(), mSocket.getOutputStream(), this);
      } catch (IOException e) {
        // the receiver went away
      }
      try {
        mSocket.close();
      } catch (IOException e) {
        // closed already
      }
    }

    public String getDeploymentId() { return mDeploymentId; }
    public Map getDeploymentInfo() { return new HashMap(); }
    public byte[] getBuffer() { return mBuffer; }
    public byte[] getBuffer(long pFileSize) { return mBuffer; }
    public int getMaximumStringLength() { return 4096; }
    public long getMaximumFileSize() { return -1; }
    public FileDeploymentDestination getSingleDestination() { return mDestination; }
    public void setSingleDestination(FileDeploymentDestination pDestination) { mDestination = pDestination; }
    public void registerDeploymentHeaderError(FileDeploymentError pError) { mError = pError; }
    public void registerCommandMessage(DeploymentCommand pCommand, FileDeploymentError pError) { mError = pError; }
    public void registerCommandSuccess(DeploymentCommand pCommand) { mSuccess = pCommand; }
    public ApplicationLogging getLogger() { return DeploymentManager.this; }
  }
}
