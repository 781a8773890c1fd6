package atg.epub.purge;

import atg.adapter.gsa.GSAId;
import atg.adapter.version.VersionBatchEvent;
import atg.adapter.version.VersionItemDescriptor;
import atg.adapter.version.VersionRepository;
import atg.epub.PublishingConfiguration;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryView;
import atg.versionmanager.Asset;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.vfs.repository.RepositoryVirtualFileSystem;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Purges the asset versions checked in before a cutoff (now less a number of days) from the
 * versioned repositories and file systems of the purge criteria.
 * <p>
 * A purge first runs the prevalidations; if any fails, nothing is purged. Then, in one
 * transaction, it removes the snapshots created at or before the cutoff (when purgeSnapshots is
 * set) and drops every version checked in at or before the cutoff that no development line still
 * needs: not the head of a branch, not in a remaining snapshot, not the version a working version
 * was checked out from. The batch listeners of each version type hear of the dropped versions
 * (a purge VersionBatchEvent, so that the FileChangeListener removes their files) before their
 * data goes. The purge listeners hear of the start, of the point before the commit (either may
 * interrupt the purge, which is then rolled back) and of the end.
 * <p>
 * A dry run only runs the prevalidations and counts what a purge would remove. Both fill a
 * PurgeResultSummary. Purges and summary reports run one at a time.
 */
public class PurgingService
  extends GenericService
  implements PurgeEventSender
{
  /**
   * Held while a purge or a summary report runs, so that they never overlap;
   * SummaryReportGeneratorRunnable notifies the threads waiting on it when a report is done.
   */
  public static final Object sSummaryGenerationMutex = new Object();

  static final long MILLIS_PER_DAY = 24L * 60 * 60 * 1000;

  private VersionManager mVersionManager;
  private VersionRepository[] mVersionRepositories;
  private RepositoryVirtualFileSystem[] mFileSystems;
  private Repository mPublishingRepository;
  private TransactionManager mTransactionManager;
  private Prevalidation[] mPrevalidations = new Prevalidation[0];
  private final List mPurgeEventListeners = new CopyOnWriteArrayList();
  private boolean mPurgeSnapshots = true;
  private long mSummaryReportMaxAgeDays = -1;
  private volatile SummaryReportGeneratorRunnable mSummaryReportGenerator;
  private volatile PurgeResultSummary mLastSummary;

  //-------------------------------------
  // properties

  /**
   * @return the version manager of the versioned repositories and file systems
   */
  public VersionManager getVersionManager()
  {
    return mVersionManager;
  }

  public void setVersionManager(VersionManager pVersionManager)
  {
    mVersionManager = pVersionManager;
  }

  /**
   * @return the versioned repositories to purge; when not set, those of the version manager
   * that are not behind one of its file systems
   */
  public VersionRepository[] getVersionRepositories()
  {
    return mVersionRepositories;
  }

  public void setVersionRepositories(VersionRepository[] pVersionRepositories)
  {
    mVersionRepositories = pVersionRepositories;
  }

  /**
   * @return the versioned file systems to purge; when not set, those of the version manager
   */
  public RepositoryVirtualFileSystem[] getFileSystems()
  {
    return mFileSystems;
  }

  public void setFileSystems(RepositoryVirtualFileSystem[] pFileSystems)
  {
    mFileSystems = pFileSystems;
  }

  /**
   * @return the repository of the projects counted in the summaries; when not set, the
   * publishing configuration's
   */
  public Repository getPublishingRepository()
  {
    if (mPublishingRepository == null && PublishingConfiguration.getPublishingConfiguration() != null)
      return PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    return mPublishingRepository;
  }

  public void setPublishingRepository(Repository pPublishingRepository)
  {
    mPublishingRepository = pPublishingRepository;
  }

  /**
   * @return the transaction manager; a purge runs in a transaction of its own unless the
   * caller's is active
   */
  public TransactionManager getTransactionManager()
  {
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager)
  {
    mTransactionManager = pTransactionManager;
  }

  /**
   * @return the checks that must all succeed before a purge
   */
  public Prevalidation[] getPrevalidations()
  {
    return mPrevalidations;
  }

  public void setPrevalidations(Prevalidation[] pPrevalidations)
  {
    List prevalidations = new ArrayList(pPrevalidations == null ? new ArrayList() : Arrays.asList(pPrevalidations));
    prevalidations.removeAll(Arrays.asList(new Object[] { null }));
    mPrevalidations = (Prevalidation[]) prevalidations.toArray(new Prevalidation[0]);
  }

  /**
   * Replaces the purge listeners.
   */
  public void setPurgeEventListeners(PurgeEventListener[] pListeners)
  {
    mPurgeEventListeners.clear();
    for (int i = 0; pListeners != null && i < pListeners.length; i++)
      addPurgeEventListener(pListeners[i]);
  }

  /**
   * @return true to remove the snapshots created at or before the cutoff, whose versions could
   * not be purged otherwise
   */
  public boolean isPurgeSnapshots()
  {
    return mPurgeSnapshots;
  }

  public void setPurgeSnapshots(boolean pPurgeSnapshots)
  {
    mPurgeSnapshots = pPurgeSnapshots;
  }

  /**
   * @return the age in days of the summary report made in the background at start; -1 for none
   */
  public long getSummaryReportMaxAgeDays()
  {
    return mSummaryReportMaxAgeDays;
  }

  public void setSummaryReportMaxAgeDays(long pSummaryReportMaxAgeDays)
  {
    mSummaryReportMaxAgeDays = pSummaryReportMaxAgeDays;
  }

  /**
   * @return the generator of the latest background summary report, with its summary or error
   */
  public SummaryReportGeneratorRunnable getSummaryReportGenerator()
  {
    return mSummaryReportGenerator;
  }

  /**
   * @return the summary of the latest purge or dry run
   */
  public PurgeResultSummary getLastSummary()
  {
    return mLastSummary;
  }

  //-------------------------------------
  // PurgeEventSender

  public PurgeEventListener[] getPurgeEventListeners()
  {
    return (PurgeEventListener[]) mPurgeEventListeners.toArray(new PurgeEventListener[0]);
  }

  public void addPurgeEventListener(PurgeEventListener pNewPurgeEventListener)
  {
    if (pNewPurgeEventListener != null && !mPurgeEventListeners.contains(pNewPurgeEventListener))
      mPurgeEventListeners.add(pNewPurgeEventListener);
  }

  public void removePurgeEventListener(PurgeEventListener pOldPurgeEventListener)
  {
    mPurgeEventListeners.remove(pOldPurgeEventListener);
  }

  /**
   * Tells every listener, in order; a listener that fails is logged and the rest still hear.
   */
  public void firePurgeEvent(PurgeEvent pEvent)
  {
    for (Iterator i = mPurgeEventListeners.iterator(); i.hasNext();) {
      PurgeEventListener listener = (PurgeEventListener) i.next();
      try {
        listener.purgeEvent(pEvent);
      }
      catch (RuntimeException e) {
        if (isLoggingError())
          logError("Purge listener " + listener + " failed on state " + pEvent.getState(), e);
      }
    }
  }

  //-------------------------------------
  // life cycle

  /**
   * Starts the background summary report when summaryReportMaxAgeDays is set.
   */
  public void doStartService()
    throws ServiceException
  {
    if (getSummaryReportMaxAgeDays() >= 0)
      startSummaryReport(getSummaryReportMaxAgeDays());
  }

  /**
   * Makes a dry-run summary of a purge of the versions older than pMaxAgeDays on a thread of its
   * own.
   * @return the generator, whose lastSummary or lastExecutionError tells the outcome once done
   */
  public SummaryReportGeneratorRunnable startSummaryReport(long pMaxAgeDays)
  {
    SummaryReportGeneratorRunnable generator = new SummaryReportGeneratorRunnable(this, pMaxAgeDays);
    mSummaryReportGenerator = generator;
    Thread thread = new Thread(generator, "PurgeSummaryReport");
    thread.setDaemon(true);
    thread.start();
    return generator;
  }

  //-------------------------------------
  // purging

  /**
   * Purges (or, for a dry run, reports on) the versions checked in more than pMaxAgeDays days
   * ago.
   * @throws InterruptException when a purge listener interrupted the purge
   * @throws IllegalStateException when the purge failed; it was rolled back
   */
  public PurgeResultSummary execute(long pMaxAgeDays, boolean pDryRun)
  {
    if (pMaxAgeDays < 0)
      throw new IllegalArgumentException("The maximum age must not be negative: " + pMaxAgeDays);
    long cutoff = System.currentTimeMillis() - pMaxAgeDays * MILLIS_PER_DAY;
    return execute(createPurgeCriteria(cutoff), pMaxAgeDays, pDryRun);
  }

  /**
   * Purges (or reports on) the versions the criteria name.
   */
  public PurgeResultSummary execute(PurgeCriteria pCriteria, boolean pDryRun)
  {
    return execute(pCriteria, -1, pDryRun);
  }

  /**
   * @return criteria for the versions checked in at or before pCutoff in the repositories and
   * file systems of this service
   */
  public PurgeCriteria createPurgeCriteria(long pCutoff)
  {
    return new PurgeCriteriaImpl(getCandidateVersionRepositories(), getCandidateFileSystems(), pCutoff, 0);
  }

  /**
   * @return the versionRepositories, or the version manager's repositories that are not behind
   * one of its file systems
   */
  public VersionRepository[] getCandidateVersionRepositories()
  {
    if (mVersionRepositories != null)
      return mVersionRepositories;
    List repositories = new ArrayList();
    VersionManager vm = getVersionManager();
    for (int i = 0; vm != null && i < vm.getVersionedRepositories().length; i++) {
      VersionRepository repository = vm.getVersionedRepositories()[i];
      if (!vm.isVVFSRepository(repository))
        repositories.add(repository);
    }
    return (VersionRepository[]) repositories.toArray(new VersionRepository[0]);
  }

  /**
   * @return the fileSystems, or the version manager's file systems
   */
  public RepositoryVirtualFileSystem[] getCandidateFileSystems()
  {
    if (mFileSystems != null)
      return mFileSystems;
    VersionManager vm = getVersionManager();
    return vm == null ? new RepositoryVirtualFileSystem[0] : vm.getVersionedVirtualFileSystems();
  }

  PurgeResultSummary execute(PurgeCriteria pCriteria, long pMaxAgeDays, boolean pDryRun)
  {
    synchronized (sSummaryGenerationMutex) {
      if (getVersionManager() == null)
        throw new IllegalStateException("The versionManager property of " + getAbsoluteName() + " is not set");
      long cutoff = pCriteria.getUpperBoundPurgeTime();
      PurgeResultSummary summary = new PurgeResultSummary(new Timestamp(cutoff));
      summary.setPurgeMaxAgeDays(pMaxAgeDays);
      summary.setDryRun(pDryRun);
      summary.setPrevalidationResults(runPrevalidations(cutoff));
      summary.setProjectPurgeSummary(summarizeProjects());
      Plan plan = plan(pCriteria);
      VersionPurgeResultSummary versions = plan.summarize();
      summary.setVersionPurgeSummary(versions);
      mLastSummary = summary;
      if (!pDryRun) {
        if (summary.wasValidationsSuccessful()) {
          purge(plan, cutoff);
        }
        else {
          versions.setCountOfPurgedAssetVersions(0);
          versions.setCountOfPurgedFileAssetVersions(0);
          versions.setCountOfPurgedRepositoryAssetVersions(0);
          versions.setCountOfRemainingAssetVersions(versions.getTotalNumberOfAssetVersions());
          if (isLoggingError())
            logError("Nothing purged: a prevalidation failed");
        }
      }
      logSummary(summary);
      return summary;
    }
  }

  /**
   * Runs every prevalidation; one that throws, or gives no result, counts as failed.
   */
  PrevalidationResult[] runPrevalidations(long pCutoff)
  {
    Prevalidation[] prevalidations = getPrevalidations();
    PrevalidationResult[] results = new PrevalidationResult[prevalidations.length];
    for (int i = 0; i < prevalidations.length; i++) {
      try {
        results[i] = prevalidations[i].validate(pCutoff);
        if (results[i] == null)
          throw new IllegalStateException("No result from " + prevalidations[i]);
      }
      catch (Throwable t) {
        PrevalidationResultImpl failed = new PrevalidationResultImpl(prevalidations[i]);
        failed.setValidationException(new ValidationException(t));
        results[i] = failed;
      }
    }
    return results;
  }

  /**
   * Projects are not removed by a purge: all of them remain.
   */
  ProjectPurgeResultSummary summarizeProjects()
  {
    ProjectPurgeResultSummary projects = new ProjectPurgeResultSummary();
    Repository repository = getPublishingRepository();
    if (repository == null)
      return projects;
    try {
      RepositoryView view = repository.getView("project");
      long count = view.executeCountQuery(view.getQueryBuilder().createUnconstrainedQuery());
      projects.setTotalNumberOfProjects(count);
      projects.setCountOfPurgedProjects(0);
      projects.setCountOfRemainingProjects(count);
    }
    catch (RepositoryException e) {
      if (isLoggingError())
        logError("Cannot count the projects", e);
    }
    return projects;
  }

  //-------------------------------------

  /**
   * What a purge removes: the snapshots and, per repository, the versions.
   */
  class Plan
  {
    final List mSnapshots = new ArrayList();
    final Map mVersions = new LinkedHashMap();
    final Set mFileRepositories = new HashSet();
    final Collection mRepositoriesAffected = new ArrayList();
    final Collection mFileSystemsAffected = new ArrayList();
    long mAssetCount;
    long mVersionCount;

    VersionPurgeResultSummary summarize()
    {
      VersionPurgeResultSummary summary = new VersionPurgeResultSummary();
      long files = 0, items = 0;
      for (Iterator i = mVersions.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        int count = ((List) entry.getValue()).size();
        if (mFileRepositories.contains(entry.getKey()))
          files += count;
        else
          items += count;
      }
      summary.setRepositoriesAffected(mRepositoriesAffected);
      summary.setFileSystemsAffected(mFileSystemsAffected);
      summary.setTotalNumberOfAssets(mAssetCount);
      summary.setTotalNumberOfAssetVersions(mVersionCount);
      summary.setCountOfPurgedFileAssetVersions(files);
      summary.setCountOfPurgedRepositoryAssetVersions(items);
      summary.setCountOfPurgedAssetVersions(files + items);
      summary.setCountOfRemainingAssetVersions(mVersionCount - files - items);
      return summary;
    }
  }

  /**
   * Finds the snapshots and versions a purge with these criteria removes.
   */
  Plan plan(PurgeCriteria pCriteria)
  {
    VersionManager vm = getVersionManager();
    long upper = pCriteria.getUpperBoundPurgeTime();
    long lower = pCriteria.getLowerBoundPurgeTime();
    Plan plan = new Plan();
    try {
      // the lines that keep the versions they show
      List keeping = new ArrayList();
      keeping.add(vm.getMainBranch());
      for (Iterator i = lineItems(vm, "branch").iterator(); i.hasNext();) {
        DevelopmentLine branch = vm.getDevelopmentLineByID(((RepositoryItem) i.next()).getRepositoryId());
        if (branch != null && !keeping.contains(branch))
          keeping.add(branch);
      }
      for (Iterator i = lineItems(vm, "snapshot").iterator(); i.hasNext();) {
        Snapshot snapshot = vm.getSnapshotByID(((RepositoryItem) i.next()).getRepositoryId());
        if (snapshot == null)
          continue;
        if (isPurgeSnapshots() && inRange(snapshot.getDateCreated(), lower, upper))
          plan.mSnapshots.add(snapshot);
        else
          keeping.add(snapshot);
      }
      // the versions the working versions were checked out from
      Set sources = new HashSet();
      for (Iterator i = vm.getWorkspaces().iterator(); i.hasNext();) {
        for (Iterator w = ((Workspace) i.next()).getWorkingVersions().iterator(); w.hasNext();) {
          AssetVersion parent = ((WorkingVersion) w.next()).getParentVersion();
          if (parent != null)
            sources.add(parent);
        }
      }

      VersionRepository[] repositories = pCriteria.getCandidateVersionRepositories();
      RepositoryVirtualFileSystem[] fileSystems = pCriteria.getCandidateFileSystems();
      List scanned = new ArrayList();
      for (int i = 0; fileSystems != null && i < fileSystems.length; i++) {
        if (!(fileSystems[i].getRepository() instanceof VersionRepository))
          continue;
        VersionRepository repository = (VersionRepository) fileSystems[i].getRepository();
        plan.mFileSystemsAffected.add(fileSystems[i]);
        plan.mFileRepositories.add(repository);
        if (!scanned.contains(repository))
          scanned.add(repository);
      }
      for (int i = 0; repositories != null && i < repositories.length; i++) {
        if (plan.mFileRepositories.contains(repositories[i]) || scanned.contains(repositories[i]))
          continue;
        plan.mRepositoriesAffected.add(repositories[i]);
        scanned.add(repositories[i]);
      }

      for (Iterator r = scanned.iterator(); r.hasNext();) {
        VersionRepository repository = (VersionRepository) r.next();
        List purged = new ArrayList();
        for (Iterator a = vm.getAssets(repository).iterator(); a.hasNext();) {
          Asset asset = (Asset) a.next();
          plan.mAssetCount++;
          for (Iterator v = asset.getVersions().iterator(); v.hasNext();) {
            AssetVersion version = (AssetVersion) v.next();
            plan.mVersionCount++;
            if (inRange(version.getCheckinDate(), lower, upper) && !sources.contains(version) &&
                !isShown(version, asset, keeping))
              purged.add(version);
          }
        }
        if (!purged.isEmpty())
          plan.mVersions.put(repository, purged);
      }
    }
    catch (VersionException e) {
      throw new IllegalStateException("Cannot find the versions to purge: " + e.getMessage(), e);
    }
    catch (RepositoryException e) {
      throw new IllegalStateException("Cannot find the versions to purge: " + e.getMessage(), e);
    }
    return plan;
  }

  static boolean inRange(long pTime, long pLower, long pUpper)
  {
    return pTime <= pUpper && (pLower <= 0 || pTime >= pLower);
  }

  static boolean isShown(AssetVersion pVersion, Asset pAsset, List pLines)
  {
    if (pVersion.isHead())
      return true;
    for (Iterator i = pLines.iterator(); i.hasNext();) {
      if (((DevelopmentLine) i.next()).getAssetVersion(pAsset) == pVersion)
        return true;
    }
    return false;
  }

  /**
   * @return the items the version manager keeps of its branches or snapshots
   */
  static List lineItems(VersionManager pVersionManager, String pType)
    throws RepositoryException
  {
    Repository repository = pVersionManager.getRepository();
    if (repository == null)
      throw new RepositoryException("The version manager " + pVersionManager.getName() +
                                    " has no repository, so its snapshots and branches cannot be listed");
    RepositoryView view = repository.getView(pType);
    RepositoryItem[] items = view.executeQuery(view.getQueryBuilder().createUnconstrainedQuery());
    return items == null ? new ArrayList() : Arrays.asList(items);
  }

  /**
   * Removes what the plan names, in a transaction of its own unless the caller's is active.
   */
  void purge(Plan pPlan, long pCutoff)
  {
    Timestamp cutoff = new Timestamp(pCutoff);
    VersionManager vm = getVersionManager();
    PurgeEvent start = new PurgeEvent(cutoff, PurgeEvent.START_STATE);
    firePurgeEvent(start);
    if (start.isInterrupted()) {
      firePurgeEvent(new PurgeEvent(cutoff, PurgeEvent.END_STATE_FAILURE));
      throw interrupted(start);
    }
    TransactionManager tm = getTransactionManager();
    boolean own = false;
    try {
      if (tm != null && tm.getTransaction() == null) {
        tm.begin();
        own = true;
      }
      for (Iterator i = pPlan.mSnapshots.iterator(); i.hasNext();)
        vm.removeSnapshot((Snapshot) i.next());
      List versions = new ArrayList();
      for (Iterator i = pPlan.mVersions.entrySet().iterator(); i.hasNext();) {
        Map.Entry entry = (Map.Entry) i.next();
        tellBatchListeners((VersionRepository) entry.getKey(), (List) entry.getValue());
        versions.addAll((List) entry.getValue());
      }
      vm.purgeVersions(versions);

      PurgeEvent preCommit = new PurgeEvent(cutoff, PurgeEvent.PRE_COMMIT_STATE);
      firePurgeEvent(preCommit);
      if (preCommit.isInterrupted())
        throw interrupted(preCommit);
      if (own) {
        tm.commit();
        own = false;
      }
      if (isLoggingInfo())
        logInfo("Purged " + versions.size() + " asset version(s) and " + pPlan.mSnapshots.size() +
                " snapshot(s) from before " + cutoff);
    }
    catch (Throwable t) {
      endTransaction(tm, own);
      firePurgeEvent(new PurgeEvent(cutoff, PurgeEvent.END_STATE_FAILURE));
      if (t instanceof InterruptException)
        throw (InterruptException) t;
      if (isLoggingError())
        logError("The purge of the versions before " + cutoff + " failed and was rolled back", t);
      throw new IllegalStateException("The purge failed: " + t, t);
    }
    firePurgeEvent(new PurgeEvent(cutoff, PurgeEvent.END_STATE_SUCCESS));
  }

  /**
   * Rolls back the purge's own transaction, or marks the caller's for rollback.
   */
  void endTransaction(TransactionManager pTransactionManager, boolean pOwn)
  {
    if (pTransactionManager == null)
      return;
    try {
      Transaction t = pTransactionManager.getTransaction();
      if (t == null || t.getStatus() == Status.STATUS_NO_TRANSACTION)
        return;
      if (pOwn)
        pTransactionManager.rollback();
      else
        t.setRollbackOnly();
    }
    catch (Exception e) {
      if (isLoggingError())
        logError("Cannot roll back the purge", e);
    }
  }

  InterruptException interrupted(PurgeEvent pEvent)
  {
    if (isLoggingWarning())
      logWarning("Purge interrupted by " + pEvent.getInterruptCaller() + ": " + pEvent.getInterruptReason());
    return new InterruptException(pEvent);
  }

  /**
   * Tells the batch listeners of each version type of pRepository of its versions about to be
   * purged (ids "&lt;id&gt;:&lt;version&gt;"), while their data can still be read.
   */
  void tellBatchListeners(VersionRepository pRepository, List pVersions)
    throws VersionException, RepositoryException
  {
    Map byType = new LinkedHashMap();
    for (Iterator i = pVersions.iterator(); i.hasNext();) {
      AssetVersion version = (AssetVersion) i.next();
      Asset asset = version.getAsset();
      Collection ids = (Collection) byType.get(asset.getItemDescriptorName());
      if (ids == null)
        byType.put(asset.getItemDescriptorName(), ids = new ArrayList());
      ids.add(asset.getItemId() + ":" + version.getVersionNumber());
    }
    for (Iterator i = byType.entrySet().iterator(); i.hasNext();) {
      Map.Entry entry = (Map.Entry) i.next();
      RepositoryItemDescriptor desc = pRepository.getItemDescriptor((String) entry.getKey());
      if (!(desc instanceof VersionItemDescriptor))
        continue;
      VersionItemDescriptor vid = (VersionItemDescriptor) desc;
      Collection ids = new ArrayList();
      for (Iterator j = ((Collection) entry.getValue()).iterator(); j.hasNext();)
        ids.add(new GSAId(vid, (String) j.next()));
      vid.fireVersionBatchEvent(new VersionBatchEvent(vid, VersionBatchEvent.PURGE, null,
                                                      getVersionManager().getMainBranch(), null, ids));
    }
  }

  /**
   * Logs the summary: the failed prevalidations as warnings, the counts as information.
   */
  void logSummary(PurgeResultSummary pSummary)
  {
    PrevalidationResult[] results = pSummary.getPrevalidationResults();
    for (int i = 0; results != null && i < results.length; i++) {
      if (!results[i].wasSuccess() && isLoggingWarning())
        logWarning("Prevalidation \"" + results[i].getValidation().getName(Locale.getDefault()) + "\" failed: " +
                   results[i].getErrors(Locale.getDefault()));
    }
    if (!isLoggingInfo())
      return;
    VersionPurgeResultSummary versions = pSummary.getVersionPurgeSummary();
    ProjectPurgeResultSummary projects = pSummary.getProjectPurgeSummary();
    logInfo((pSummary.wasDryRun() ? "Dry run of a purge" : "Purge") + " of the versions checked in up to " +
            pSummary.getPurgeCutOffTime() + ": prevalidations " +
            (pSummary.wasValidationsSuccessful() ? "passed" : "failed") + "; " +
            versions.getTotalNumberOfAssets() + " asset(s) with " + versions.getTotalNumberOfAssetVersions() +
            " version(s), " + versions.getCountOfPurgedAssetVersions() + " purged (" +
            versions.getCountOfPurgedFileAssetVersions() + " file, " +
            versions.getCountOfPurgedRepositoryAssetVersions() + " repository), " +
            versions.getCountOfRemainingAssetVersions() + " remaining; " +
            (projects.getTotalNumberOfProjects() < 0 ? "projects not counted"
             : projects.getTotalNumberOfProjects() + " project(s), none purged"));
  }
}
