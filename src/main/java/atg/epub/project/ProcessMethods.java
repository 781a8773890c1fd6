/*
 * Each operation works on one _Process_Impl, mostly inside a REQUIRED transaction demarcation
 * whose rollback flag is cleared only after the last write succeeds, so any exception ends the
 * demarcation with a rollback. addHistory creates a history record and appends it to the process's
 * history list. complete sets the status and completion date. delete clears and removes the
 * records the process owns, then the process itself. The process data accessors keep an item of
 * another repository as two plain properties, an id and an item type, on the repository-backed
 * process implementation.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingConfiguration;
import atg.repository.ConcurrentUpdateException;
import atg.repository.MutableRepository;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItem;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 * Implementation methods for Process operations: history, completion, deletion, the last project
 * and the process data.
 **/
public class ProcessMethods {

  /** Process item properties that hold the reference to the process data item. */
  static final String PROCESS_DATA_ID = "processDataId";
  /**
   * Read together with PROCESS_DATA_ID: getProcessData returns null when either value is null, and
   * setProcessData writes both, or clears both when given null.
   */
  static final String PROCESS_DATA_TYPE = "processDataType";

  //-------------------------------------
  /**
   * Adds a history entry to the process, made by the current user, retrying a write that meets a
   * concurrent update up to ten more times.
   */
  public History addHistory(String pAction,
                            String pActionType,
                            String pDescription,
                            Collection pParams,
                            _Process_Impl pProcess,
                            TransactionManager pTransactionManager,
                            CurrentDate pCurrentDate,
                            EPubService pServices)
    throws CreateException, TransactionDemarcationException
  {
    HistoryHome historyHome = ProjectConstants.getPersistentHomes().getHistoryHome();
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    // The retry loop below runs inside this one demarcation, so every attempt shares the same
    // transaction and the rollback flag.
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      History history = null;
      // attempt counts from 0 and the check below throws once it reaches 10, so there are at most
      // eleven writes in all, the first plus ten retries.
      for (int attempt = 0; ; attempt++) {
        try {
          // The history record is created only on the first attempt; a retry reuses it and sets
          // its properties again, so no extra record is created.
          if (history == null)
            history = historyHome.create();
          history.setProfile(ProcessHomeMethods.currentUser());
          history.setAction(pAction);
          history.setActionType(pActionType);
          history.setDescription(pDescription);
          history.setTimestamp(pCurrentDate.getTimeAsTimestamp());
          if (pParams != null)
            history.setActionParams(pParams instanceof List ? (List) pParams : new ArrayList(pParams));
          history.writeInstance();
          // The current history is copied before the new entry is appended, and a null history
          // starts an empty list.
          List histories = new ArrayList(nonNull(pProcess.getHistory()));
          histories.add(history);
          pProcess.setHistory(histories);
          pProcess.writeInstance();
          rollback = false;
          return history;
        }
        catch (EJBException e) {
          // Only an EJBException caused by a ConcurrentUpdateException is retried; any other
          // cause, or the eleventh failure, propagates and the finally block rolls back.
          if (!(e.getCausedByException() instanceof ConcurrentUpdateException) || attempt >= 10)
            throw e;
          if (pServices.isLoggingDebug())
            pServices.logDebug("concurrent update of the history of process " + pProcess.getId()
                               + ", trying again", e.getCausedByException());
        }
      }
    }
    finally {
      td.end(rollback);
    }
  }

  /**
   * Returns a new empty ArrayList for null, so callers can copy or iterate without a null check.
   */
  static Collection nonNull(Collection pValues) {
    return (pValues == null) ? new ArrayList() : pValues;
  }

  //-------------------------------------
  /**
   * Marks the process completed, as of now.
   */
  public void complete(_Process_Impl pProcess,
                       TransactionManager pTransactionManager,
                       CurrentDate pCurrentDate,
                       EPubService pServices)
    throws TransactionDemarcationException
  {
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      // The status and the completion date are written together in a single writeInstance, so they
      // commit or roll back as one.
      pProcess.setStatus(ProcessEnumStatus.getCompleted());
      pProcess.setCompletionDate(pCurrentDate.getTimeAsTimestamp());
      pProcess.writeInstance();
      rollback = false;
    }
    finally {
      td.end(rollback);
    }
  }

  //-------------------------------------
  /**
   * Deletes the process with its task infos, history entries and remaining workflow instances. A
   * process whose project is still open cannot be deleted: its project goes first (Project.delete
   * deletes the process itself when the project's workflow is the process's).
   */
  public void delete(_Process_Impl pProcess,
                     TransactionManager pTransactionManager,
                     EPubService pServices)
    throws InvalidStateException, RemoveException, TransactionDemarcationException
  {
    Project project = pProcess.getProject();
    // A process with no project passes this check, and so does one whose project is completed; any
    // other project status stops the deletion before a transaction begins.
    if (project != null && project.getStatus() != ProjectEnumStatus.getCompleted())
      throw new InvalidStateException(pServices.getResource("CannotDeleteProcessProjectActive",
        new String[] { pProcess.getDisplayName(), pProcess.getId(), project.getDisplayName() }));

    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    td.begin(pTransactionManager, TransactionDemarcation.REQUIRED);
    try {
      // Copies are taken here because the process's collections are replaced with empty ones and
      // written before the owned entries are removed.
      List owned = new ArrayList(nonNull(pProcess.getTaskInfos()));
      owned.addAll(nonNull(pProcess.getHistory()));
      Collection instances = new ArrayList(nonNull(pProcess.getWorkflowInstances()));
      pProcess.setTaskInfos(new HashSet());
      pProcess.setHistory(new ArrayList());
      pProcess.setWorkflowInstances(new HashSet());
      pProcess.writeInstance();
      // Each task info and history entry is cast to EJBLocalObject and removed on its own.
      for (Iterator it = owned.iterator(); it.hasNext(); )
        ((javax.ejb.EJBLocalObject) it.next()).remove();

      MutableRepository pubRep = (MutableRepository)
        PublishingConfiguration.getPublishingConfiguration().getPublishingRepository();
      // Workflow instances are items in the publishing repository and are removed there by id and
      // item descriptor name.
      for (Iterator it = instances.iterator(); it.hasNext(); ) {
        RepositoryItem instance = (RepositoryItem) it.next();
        try {
          pubRep.removeItem(instance.getRepositoryId(),
                            instance.getItemDescriptor().getItemDescriptorName());
        }
        catch (RepositoryException e) {
          // A failed removal is only logged, so the process is still removed and the transaction
          // still commits.
          if (pServices.isLoggingWarning())
            pServices.logWarning(pServices.getResource("CannotDeleteWorkflowData",
              new String[] { pProcess.getDisplayName(), pProcess.getId() }));
        }
      }
      // The process itself is removed last, after everything it referenced.
      pProcess.remove();
      rollback = false;
    }
    finally {
      td.end(rollback);
    }
  }

  //-------------------------------------
  /**
   * The project last promoted from this process: the last of its previous projects.
   */
  public Project getLastProject(_Process_Impl pProcess, EPubService pServices)
    throws FinderException
  {
    List previous = pProcess.getPreviousProjectIds();
    // A null or empty list of previous project ids raises ObjectNotFoundException instead of
    // returning null.
    if (previous == null || previous.isEmpty())
      throw new ObjectNotFoundException(pServices.getResource("NoPreviousProject",
        new String[] { pProcess.getDisplayName(), pProcess.getId() }));
    // The last id wins: for previous ids [a, b, c] the project with id c is looked up.
    return ProjectConstants.getPersistentHomes().getProjectHome()
      .findById((String) previous.get(previous.size() - 1));
  }

  //-------------------------------------
  /**
   * The process data item, found in the process data repository by the id and item type the
   * process keeps; null when it has none.
   */
  public RepositoryItem getProcessData(_Process_Impl pProcess,
                                       VersionManager pVersionManager,
                                       EPubService pServices)
  {
    // Only the repository-backed implementation holds the two properties, so any other
    // implementation has no process data.
    if (!(pProcess instanceof _Process_ReposImpl))
      return null;
    _Process_ReposImpl process = (_Process_ReposImpl) pProcess;
    String id = (String) process.getPropertyValue(PROCESS_DATA_ID);
    String type = (String) process.getPropertyValue(PROCESS_DATA_TYPE);
    if (id == null || type == null)
      return null;
    Repository repository =
      PublishingConfiguration.getPublishingConfiguration().getProcessDataRepository();
    try {
      // A RepositoryException is wrapped in an unchecked EJBException, since this method declares
      // no checked exceptions.
      return repository.getItem(id, type);
    }
    catch (RepositoryException e) {
      throw new EJBException(e);
    }
  }

  //-------------------------------------
  /**
   * Makes the given item the process data of the process (null clears it). The item belongs to
   * another repository, so the process keeps its id and item type.
   */
  public void setProcessData(RepositoryItem pData,
                             _Process_Impl pProcess,
                             VersionManager pVersionManager,
                             EPubService pServices)
  {
    if (!(pProcess instanceof _Process_ReposImpl))
      throw new EJBException("Process data can be set only on a stored process");
    try {
      // The process is prepared for writing before the two properties change.
      pProcess.prepareInstanceForWrite();
      _Process_ReposImpl process = (_Process_ReposImpl) pProcess;
      // For a null item, both properties are set to null, which getProcessData reads back as no
      // process data.
      process.setPropertyValue(PROCESS_DATA_ID, (pData == null) ? null : pData.getRepositoryId());
      process.setPropertyValue(PROCESS_DATA_TYPE, (pData == null) ? null
                               : pData.getItemDescriptor().getItemDescriptorName());
    }
    catch (EJBException e) {
      // An EJBException is rethrown as it is, so it is not wrapped a second time by the catch
      // below.
      throw e;
    }
    catch (Exception e) {
      throw new EJBException(e);
    }
  }
}
