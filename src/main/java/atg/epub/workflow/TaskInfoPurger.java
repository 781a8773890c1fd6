/*
 * Periodically empties the taskInfos collections of process items in the publishing repository
 * that match a status query and still hold task infos. doStartService registers this service with
 * the configured Scheduler under its absolute name and keeps the returned job id, which
 * doStopService uses to remove the job. Each scheduled run of doScheduledTask queries the process
 * view, clears each matching item's taskInfos set, saves it with updateItem, and then invalidates
 * the processTaskInfo item-descriptor caches. The enabled flag stops runs from doing work but
 * leaves the job registered.
 */
package atg.epub.workflow;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingConfiguration;
import atg.nucleus.ServiceException;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.Query;
import atg.repository.QueryBuilder;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryView;
import atg.service.dynamo.LangLicense;
import atg.service.scheduler.Schedule;
import atg.service.scheduler.ScheduledJob;
import atg.service.scheduler.Scheduler;
import atg.service.scheduler.SingletonSchedulableService;

import java.util.ResourceBundle;
import java.util.Set;

/**
 * A scheduled service that clears taskInfo properties from
 * processes which have been completed.
 */
public class TaskInfoPurger extends SingletonSchedulableService {

  public static String CLASS_VERSION =
       "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/TaskInfoPurger.java#2 $$Change: 532316 $";

  /**
   * Names the bundle that supplies the job's display name and description messages.
   */
  static final String  RESOURCE_NAME = "atg.epub.workflow.WorkflowResources";
  /**
   * Loaded once when the class loads, using the licensed default locale.
   */
  private static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME,
                                                        LangLicense.getLicensedDefault());

  //-------------------------------------
  // member: mJobId
  //-------------------------------------
  private int mJobId = -1;

  //-------------------------------------
  // property: Enabled
  private boolean mEnabled = true;
  
  /**
   * Read at the start of every run; setting it false makes each run return at once while the job
   * stays scheduled.
   */
  public boolean isEnabled() { return mEnabled; }
  public void setEnabled(boolean b) { mEnabled = b; }

  //-------------------------------------
  // property: Schedule
  //-------------------------------------
  private Schedule mSchedule = null;

  /**
   * Read only in doStartService, so a new schedule has effect only after the service is started
   * again.
   */
  public Schedule getSchedule() { return mSchedule; }
  public void setSchedule(Schedule schedule) { mSchedule = schedule; }

  //-------------------------------------
  // property: Scheduler
  //-------------------------------------
  private Scheduler mScheduler = null;

  /**
   * Must be set before start, since doStartService calls addScheduledJob on it without a null
   * check.
   */
  public Scheduler getScheduler() { return mScheduler; }
  public void setScheduler(Scheduler Scheduler) { mScheduler = Scheduler; }

  //-------------------------------------
  /**
   * registers with the scheduler
   */
  //-------------------------------------
  public void doStartService() throws ServiceException {
    Scheduler       scheduler = getScheduler();
    // The job's name and description come from the purgerJobName and purgerJobDesc messages, and
    // this service is passed as the job's target.
    ScheduledJob    job = new ScheduledJob(ResourceUtils.getMsgResource("purgerJobName", RESOURCE_NAME, sResourceBundle),
                                           ResourceUtils.getMsgResource("purgerJobDesc",
                                                  RESOURCE_NAME, sResourceBundle),
                                           getAbsoluteName(),
                                           getSchedule(), this,
                                           3, true);
    // The id is kept so doStopService can remove exactly this job; -1 means no job is registered.
    mJobId = scheduler.addScheduledJob(job);
  }
    
  //-------------------------------------
  /**
   * unregisters from scheduler
   */
  //-------------------------------------
  public void doStopService() throws ServiceException {
    // Makes stop a no-op when no job was registered, or when stop has already run.
    if (mJobId != -1) {
      Scheduler       scheduler = getScheduler();
      scheduler.removeScheduledJob(mJobId);
      // Resetting the id keeps a second stop from removing the same job again.
      mJobId = -1;
    } 
  }

  /**
   * clears out taskinfo properties belonging to completed projects
   */
  public void doScheduledTask(Scheduler pScheduler, ScheduledJob pJob) {
    if (!isEnabled()) 
      return;
    
    if (isLoggingDebug())
      logDebug("Purging obsolete projectTaskInfo objects");
    
    // The repository is fetched anew on each run and cast to MutableRepository, which updateItem
    // requires.
    MutableRepository pubRep = (MutableRepository)PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
    
    try {
      // Process taskInfos clearing condition - process is completed
      RepositoryView view = pubRep.getView("process");
      QueryBuilder qb = view.getQueryBuilder();
      // Compares the process status property against the constant 4; together with q2 this selects
      // the processes to purge.
      Query q1 = qb.createComparisonQuery(qb.createPropertyQueryExpression("status"),
                                          qb.createConstantQueryExpression(new Integer(4)),
                                          4);

      // An unconstrained query matches every processTaskInfo item, so q2 holds for any process
      // whose taskInfos contains at least one item. Processes whose set is already empty are
      // skipped, and items cleared in earlier runs no longer match.
      Query taskInfoAllQuery = pubRep.getView("processTaskInfo").getQueryBuilder().createUnconstrainedQuery();
      Query q2 = qb.createIncludesItemQuery(qb.createPropertyQueryExpression("taskInfos"), taskInfoAllQuery);

      Query q3 = qb.createAndQuery(new Query[]{q1, q2});
      RepositoryItem items[] = view.executeQuery(q3);
      
      // executeQuery returns null rather than an empty array when nothing matches.
      if (items != null) {
        for (int i = 0; i < items.length; i++) {
          Set set = (Set)items[i].getPropertyValue("taskInfos");
          // Clears the set returned by getPropertyValue in place; the change is saved only by the
          // updateItem call below.
          set.clear();
          if (isLoggingDebug())
            logDebug("clearing taskinfos for item: " + items[i].getRepositoryId());
          // The cast assumes the items returned by the publishing repository are mutable.
          pubRep.updateItem((MutableRepositoryItem)items[i]);
        }
      }
      // Invalidate the processTaskInfo cache
      GSAItemDescriptor desc = (GSAItemDescriptor)pubRep.getItemDescriptor("processTaskInfo");
      // Runs even when no process matched, because it comes after the null check rather than
      // inside it.
      desc.invalidateCaches();
      
    } catch (RepositoryException e) {
      // A RepositoryException from the query, an update or the descriptor lookup is logged and
      // ends the run. Remaining items are left unprocessed and the cache invalidation is skipped.
      if (isLoggingError())
      logError(e);
      return;
    } 
    
  }
 
}
