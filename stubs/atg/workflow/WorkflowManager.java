// Stand-in for the host's workflow engine, run in this process. It reads the workflow definitions
// (see WorkflowDescriptor for the format), starts workflows on subjects (process items; each start
// makes a workflow instance item through the WorkflowSubjectAccess), fires task outcomes, and
// delivers messages to waiting workflows. A step (the start, an outcome, a wait branch) runs its
// actions in order, each configured with the action configuration component and initialized with
// its parameters, then moves to the next task or wait, or ends the workflow. A step runs in a
// transaction (joining the caller's); a failed action rolls it back and leaves the workflow where
// it was, unless the failure's error response is ERROR_RESPONSE_DELETE (the subject is gone: the
// work is kept, the instance dropped). Messages sent inside a transaction are delivered once it
// commits, to each workflow waiting on a condition the message passes. Where each instance stands
// is written to its instance item after each step, and the instances are read back at start.
package atg.workflow;

import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.process.ProcessExecutionContext;
import atg.process.ProcessWaitState;
import atg.process.action.ActionConstants;
import atg.process.action.ActionException;
import atg.process.action.ActionImpl;
import atg.process.action.FailedActionInfo;
import atg.process.expression.Expression;
import atg.process.filter.ExpressionFilter;
import atg.process.filter.Filter;
import atg.repository.RepositoryItem;
import atg.security.User;
import atg.servlet.ServletUtil;
import atg.userdirectory.DirectoryPrincipal;
import atg.userdirectory.UserDirectoryUserAuthority;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class WorkflowManager extends GenericService {
  File[] mDefinitionFiles = new File[0];
  Map<String, String> mActionTypes = new HashMap<>();
  Map<String, String> mConditionTypes = new HashMap<>();
  Object mActionConfiguration;
  TransactionManager mTransactionManager;
  WorkflowSubjectAccess mSubjectAccess;
  UserDirectoryUserAuthority mUserAuthority;

  /** The definitions, by process name and segment name. */
  final Map<String, WorkflowDescriptor> mWorkflows = new LinkedHashMap<>();
  /** The workflow instances, by id; an ended one stays (at END) until its subject goes. */
  final Map<String, Instance> mInstances = new LinkedHashMap<>();
  /** The instances as they were when engine work first joined each caller's transaction. */
  final Map<Transaction, Map<Instance, String>> mJoined = new HashMap<>();
  /** Messages committed and not yet delivered: {type, message}. */
  final LinkedList<Object[]> mPending = new LinkedList<>();
  /** Held while the engine works; a thread holding it delivers its messages when it lets go. */
  final ReentrantLock mLock = new ReentrantLock();
  final WorkflowView mGlobalView = new WorkflowView(this, null, true);
  static final long DELIVERY_WAIT = 5000;

  /** One workflow running for one subject: where it stands (a task or wait id, END, or null while a step runs). */
  static class Instance {
    final String mId;
    final String mSubjectId;
    final WorkflowDescriptor mWorkflow;
    String mAt;

    Instance(String pId, String pSubjectId, WorkflowDescriptor pWorkflow) {
      mId = pId;
      mSubjectId = pSubjectId;
      mWorkflow = pWorkflow;
    }

    public String toString() { return mWorkflow + " #" + mId + " for " + mSubjectId + " at " + mAt; }
  }

  /** A piece of engine work run in a transaction. */
  interface Work {
    void run() throws ActionException, WorkflowException;
  }

  //-------------------------------------
  // Settings

  /** The definition files, or folders whose *.wdl files are read. */
  public File[] getDefinitionFiles() { return mDefinitionFiles; }
  public void setDefinitionFiles(File[] pFiles) { mDefinitionFiles = pFiles; }

  /** Action names used in definitions, mapped to action classes. */
  public Map<String, String> getActionTypes() { return mActionTypes; }
  public void setActionTypes(Map<String, String> pTypes) { mActionTypes = pTypes; }

  /** Condition names used in definitions, mapped to filter classes. */
  public Map<String, String> getConditionTypes() { return mConditionTypes; }
  public void setConditionTypes(Map<String, String> pTypes) { mConditionTypes = pTypes; }

  /** The component every action is configured with. */
  public Object getActionConfiguration() { return mActionConfiguration; }
  public void setActionConfiguration(Object pConfiguration) { mActionConfiguration = pConfiguration; }

  public TransactionManager getTransactionManager() { return mTransactionManager; }
  public void setTransactionManager(TransactionManager pManager) { mTransactionManager = pManager; }

  public WorkflowSubjectAccess getSubjectAccess() { return mSubjectAccess; }
  public void setSubjectAccess(WorkflowSubjectAccess pAccess) { mSubjectAccess = pAccess; }

  /** Maps users to personae and back, for access checks and actor names; optional. */
  public UserDirectoryUserAuthority getUserAuthority() { return mUserAuthority; }
  public void setUserAuthority(UserDirectoryUserAuthority pAuthority) { mUserAuthority = pAuthority; }

  //-------------------------------------
  // Definitions

  public void doStartService() throws ServiceException {
    try {
      loadDefinitions();
    } catch (Exception e) {
      throw new ServiceException("Cannot read the workflow definitions: " + e.getMessage());
    }
    try {
      for (RepositoryItem item : mSubjectAccess == null ? new RepositoryItem[0] : mSubjectAccess.getWorkflowInstances()) {
        RepositoryItem subject = (RepositoryItem) item.getPropertyValue(WorkflowSubjectAccess.SUBJECT);
        WorkflowDescriptor workflow = null;
        try {
          workflow = getWorkflowDescriptor((String) item.getPropertyValue(WorkflowSubjectAccess.PROCESS_NAME),
                                           (String) item.getPropertyValue(WorkflowSubjectAccess.SEGMENT_NAME));
        } catch (MissingWorkflowDescriptionException e) {
          if (isLoggingWarning()) logWarning("Workflow instance " + item.getRepositoryId() + " left out: " + e.getMessage());
        }
        if (subject == null || workflow == null) continue;
        Instance instance = new Instance(item.getRepositoryId(), subject.getRepositoryId(), workflow);
        instance.mAt = (String) item.getPropertyValue(WorkflowSubjectAccess.CURRENT_ELEMENT_ID);
        mInstances.put(instance.mId, instance);
      }
    } catch (WorkflowException e) {
      throw new ServiceException("Cannot read back the workflow instances: " + e.getMessage(), e);
    }
  }

  /** Reads the definition files anew and checks that their action and condition types exist. */
  public synchronized void loadDefinitions() throws Exception {
    Map<String, WorkflowDescriptor> workflows = new LinkedHashMap<>();
    for (File file : mDefinitionFiles) {
      File[] files = file.isDirectory() ? file.listFiles((dir, name) -> name.endsWith(".wdl")) : new File[] {file};
      Arrays.sort(files);
      for (File each : files) {
        for (WorkflowDescriptor workflow : WorkflowDescriptor.read(each)) {
          for (OutcomeDescriptor step : steps(workflow)) {
            for (OutcomeDescriptor.ActionCall call : step.mActions) typeClass(mActionTypes, call.mType);
            if (step.mConditionType != null) typeClass(mConditionTypes, step.mConditionType);
          }
          workflows.put(key(workflow.getProcessName(), workflow.getSegmentName()), workflow);
          if (isLoggingDebug()) logDebug("Read workflow " + workflow + " from " + each);
        }
      }
    }
    mWorkflows.clear();
    mWorkflows.putAll(workflows);
  }

  static String key(String pProcessName, String pSegmentName) {
    return pProcessName + "/" + (pSegmentName == null ? "main" : pSegmentName);
  }

  static List<OutcomeDescriptor> steps(WorkflowDescriptor pWorkflow) {
    List<OutcomeDescriptor> steps = new ArrayList<>();
    steps.add(pWorkflow.getStart());
    for (TaskDescriptor task : pWorkflow.getTasks()) steps.addAll(task.getOutcomes());
    for (ProcessWaitState wait : pWorkflow.getWaitStates()) steps.addAll(wait.getBranches());
    return steps;
  }

  /** The class a definition names: through the type map, else as a class name. */
  static Class<?> typeClass(Map<String, String> pTypes, String pType) throws ClassNotFoundException {
    String name = pTypes.get(pType);
    return Class.forName(name != null ? name.trim() : pType, false, WorkflowManager.class.getClassLoader());
  }

  /**
   * The definition of a workflow; a process name given as a path ("/Content/editAndDeploy.wdl")
   * also finds the definition named by its last part without the extension.
   */
  public synchronized WorkflowDescriptor getWorkflowDescriptor(String pProcessName, String pSegmentName)
      throws MissingWorkflowDescriptionException {
    WorkflowDescriptor workflow = mWorkflows.get(key(pProcessName, pSegmentName));
    if (workflow == null && pProcessName != null) {
      String name = pProcessName.substring(pProcessName.lastIndexOf('/') + 1);
      workflow = mWorkflows.get(key(name.endsWith(".wdl") ? name.substring(0, name.length() - 4) : name, pSegmentName));
    }
    if (workflow == null) throw new MissingWorkflowDescriptionException("No workflow " + key(pProcessName, pSegmentName));
    return workflow;
  }

  public synchronized Collection<WorkflowDescriptor> getWorkflowDescriptors() { return new ArrayList<>(mWorkflows.values()); }

  //-------------------------------------
  // Views

  /** The view with every access right, acting for no user. */
  public WorkflowView getGlobalWorkflowView() { return mGlobalView; }

  /** The view of a user: it sees and fires only what the tasks' access control lists allow. */
  public WorkflowView getWorkflowView(User pUser) { return new WorkflowView(this, pUser, false); }

  /** The directory principal (user, role, organization) with that id, or null. */
  DirectoryPrincipal findPrincipal(String pId) {
    if (pId == null || mUserAuthority == null || mUserAuthority.getUserDirectory() == null) return null;
    DirectoryPrincipal principal = mUserAuthority.getUserDirectory().findPrincipalByPrimaryKey(pId);
    return principal != null ? principal : mUserAuthority.getUserDirectory().findUserByPrimaryKey(pId);
  }

  //-------------------------------------
  // Running workflows

  /** Starts a workflow for a subject and runs its start step; returns the instance id. */
  String startWorkflow(WorkflowView pView, String pProcessName, String pSegmentName, String pSubjectId,
                       int pErrorResponse) throws WorkflowException, ActionException {
    WorkflowDescriptor workflow = getWorkflowDescriptor(pProcessName, pSegmentName);
    String[] id = new String[1];
    mLock.lock();
    try {
      inTransaction(() -> {
        if (mSubjectAccess.getSubject(pSubjectId) == null) throw new WorkflowException("No workflow subject " + pSubjectId);
        Instance instance = new Instance(mSubjectAccess.addWorkflowInstance(pSubjectId, workflow), pSubjectId, workflow);
        mInstances.put(instance.mId, instance);
        id[0] = instance.mId;
        if (isLoggingDebug()) logDebug("Started " + instance);
        runStep(instance, workflow.getStart(), WorkflowMessage.TYPE, pView.message(workflow, pSubjectId, null), pErrorResponse);
      });
      return id[0];
    } finally {
      release();
    }
  }

  /** Fires an outcome of the subject's active task of the workflow. */
  void fireTaskOutcome(WorkflowView pView, String pProcessName, String pSegmentName, String pSubjectId,
                       String pOutcomeElementId, int pErrorResponse)
      throws MissingWorkflowDescriptionException, ActorAccessException, ActionException {
    WorkflowDescriptor workflow = getWorkflowDescriptor(pProcessName, pSegmentName);
    mLock.lock();
    try {
      Instance instance = null;
      TaskDescriptor task = null;
      for (Instance each : liveInstances(pSubjectId)) {
        TaskDescriptor at = each.mWorkflow == workflow ? workflow.getTask(each.mAt) : null;
        if (at != null && at.getOutcomeByElementId(pOutcomeElementId) != null) {
          instance = each;
          task = at;
        }
      }
      if (instance == null) {
        throw new ActionException("No active task of workflow " + workflow + " for subject " + pSubjectId
                                  + " has the outcome " + pOutcomeElementId, ActionConstants.ERROR_RESPONSE_DEFAULT);
      }
      if (!pView.hasAccess(mSubjectAccess.getTaskInfo(this, pSubjectId, task, true), TaskAccessRights.EXECUTE)) {
        throw new ActorAccessException("No right to execute " + task + " for subject " + pSubjectId);
      }
      Instance fired = instance;
      TaskDescriptor firedTask = task;
      inTransaction(() -> {
        mSubjectAccess.recordOutcome(pSubjectId, firedTask, pOutcomeElementId, pView.getActorName());
        runStep(fired, firedTask.getOutcomeByElementId(pOutcomeElementId), WorkflowMessage.TYPE,
                pView.message(workflow, pSubjectId, pOutcomeElementId), pErrorResponse);
      });
    } catch (ActorAccessException | ActionException e) {
      throw e;
    } catch (WorkflowException e) {
      throw new ActionException(new FailedActionInfo(null, e), ActionConstants.ERROR_RESPONSE_DEFAULT);
    } finally {
      release();
    }
  }

  /**
   * The tasks of the subject's workflows (those the options name, or all), only the active ones
   * when pActiveOnly, that the view has pRight on.
   */
  List<TaskInfo> getTasks(WorkflowView pView, String pSubjectId, TaskQueryOptions pOptions,
                          atg.security.AccessRight pRight, boolean pActiveOnly) throws WorkflowException {
    List<TaskInfo> tasks = new ArrayList<>();
    mLock.lock();
    try {
      // a task once, active when one of the instances of its workflow is at it
      Map<TaskDescriptor, Boolean> found = new LinkedHashMap<>();
      for (Instance instance : liveInstances(pSubjectId)) {
        if (pOptions != null && !pOptions.matches(instance.mWorkflow)) continue;
        for (TaskDescriptor task : instance.mWorkflow.getTasks()) {
          boolean active = task.getTaskElementId().equals(instance.mAt);
          if (active || !pActiveOnly) found.merge(task, active, Boolean::logicalOr);
        }
      }
      for (Map.Entry<TaskDescriptor, Boolean> entry : found.entrySet()) {
        TaskInfo info = mSubjectAccess.getTaskInfo(this, pSubjectId, entry.getKey(), entry.getValue());
        if (pView.hasAccess(info, pRight)) tasks.add(info);
      }
    } finally {
      release();
    }
    return tasks;
  }

  /** The subject's instances whose items still exist (others are forgotten); any subject when null. */
  List<Instance> liveInstances(String pSubjectId) throws WorkflowException {
    List<Instance> live = new ArrayList<>();
    for (Instance instance : new ArrayList<>(mInstances.values())) {
      if (pSubjectId != null && !pSubjectId.equals(instance.mSubjectId)) continue;
      if (mSubjectAccess.hasWorkflowInstance(instance.mId)) live.add(instance);
      else mInstances.remove(instance.mId);
    }
    return live;
  }

  /**
   * Runs a step of an instance: its actions in order, then the move to its next element. A failure
   * whose error response is the default takes pErrorResponse; ERROR_RESPONSE_DELETE drops the
   * instance.
   */
  void runStep(Instance pInstance, OutcomeDescriptor pStep, String pMessageType, Object pMessage, int pErrorResponse)
      throws ActionException, WorkflowException {
    RepositoryItem subject = mSubjectAccess.getSubject(pInstance.mSubjectId);
    ProcessExecutionContext context =
      new ProcessExecutionContext(subject, pMessageType, pMessage, ServletUtil.getCurrentRequest());
    pInstance.mAt = null;
    try {
      for (OutcomeDescriptor.ActionCall call : pStep.mActions) {
        if (isLoggingDebug()) logDebug(pInstance + ": action " + call);
        action(call, context).execute(context);
      }
    } catch (ActionException e) {
      int response = e.getErrorResponse() != ActionConstants.ERROR_RESPONSE_DEFAULT ? e.getErrorResponse() : pErrorResponse;
      if (response != ActionConstants.ERROR_RESPONSE_DELETE) throw e;
      mInstances.remove(pInstance.mId);
      throw e.getErrorResponse() == response ? e : new ActionException(e.getFailedActionInfos(), response);
    }
    pInstance.mAt = pStep.getNextElementId();
    mSubjectAccess.setWorkflowInstanceAt(pInstance.mId, pInstance.mAt);
    if (isLoggingDebug()) logDebug(pInstance + ": moved on by " + pStep.getOutcomeElementId());
  }

  /** The action of a call, made, configured and initialized on first use. */
  ActionImpl action(OutcomeDescriptor.ActionCall pCall, ProcessExecutionContext pContext) throws ActionException {
    if (pCall.mAction == null) {
      try {
        ActionImpl action = (ActionImpl) typeClass(mActionTypes, pCall.mType).getDeclaredConstructor().newInstance();
        action.configure(mActionConfiguration);
        action.initialize(new HashMap<>(pCall.mParameters));
        pCall.mAction = action;
      } catch (Exception e) {
        throw new ActionException(new FailedActionInfo(pContext, e), ActionConstants.ERROR_RESPONSE_DEFAULT);
      }
    }
    return pCall.mAction;
  }

  /** Whether the condition of a wait branch passes; a failing condition is logged and does not. */
  boolean passes(OutcomeDescriptor pBranch, ProcessExecutionContext pContext) {
    try {
      return filter(pBranch).passes(pContext);
    } catch (Exception e) {
      if (isLoggingError()) logError("Condition " + pBranch.mConditionType + " of wait branch " + pBranch.getOutcomeElementId() + " failed", e);
      return false;
    }
  }

  /** The condition of a wait branch, made and initialized with its operands on first use. */
  Filter filter(OutcomeDescriptor pBranch) throws Exception {
    if (pBranch.mFilter == null) {
      Filter filter = (Filter) typeClass(mConditionTypes, pBranch.mConditionType).getDeclaredConstructor().newInstance();
      if (filter instanceof ExpressionFilter) {
        Expression[] operands = new Expression[pBranch.mOperands.length];
        for (int i = 0; i < operands.length; i++) {
          String value = pBranch.mOperands[i];
          operands[i] = pContext -> value;
        }
        ((ExpressionFilter) filter).initialize(null, operands);
      }
      pBranch.mFilter = filter;
    }
    return pBranch.mFilter;
  }

  //-------------------------------------
  // Transactions

  /**
   * Runs engine work in a transaction: its own when none is active, else the caller's. On failure
   * the instances are put back where they were and the transaction is rolled back (the caller's
   * is marked rollback-only), except for an ERROR_RESPONSE_DELETE failure. Work done in a caller's
   * transaction is put back too should that transaction not commit.
   */
  void inTransaction(Work pWork) throws ActionException, WorkflowException {
    Map<Instance, String> saved = new LinkedHashMap<>();
    for (Instance instance : mInstances.values()) saved.put(instance, instance.mAt);
    TransactionManager tm = mTransactionManager;
    boolean begun = false;
    boolean ok = false;
    try {
      if (tm != null && tm.getStatus() == Status.STATUS_NO_TRANSACTION) {
        tm.begin();
        begun = true;
      } else if (tm != null && tm.getStatus() == Status.STATUS_ACTIVE) {
        restoreUnlessCommitted(tm.getTransaction(), saved);
      }
      pWork.run();
      ok = true;
    } catch (ActionException e) {
      ok = e.getErrorResponse() == ActionConstants.ERROR_RESPONSE_DELETE;
      throw e;
    } catch (WorkflowException | RuntimeException e) {
      throw e;
    } catch (Exception e) {
      throw new WorkflowException("Cannot begin a transaction", e);
    } finally {
      boolean kept = ok;
      try {
        if (begun && ok && tm.getStatus() == Status.STATUS_ACTIVE) {
          tm.commit();
        } else if (begun) {
          tm.rollback();
          kept = false;
        } else if (!ok && tm != null && tm.getStatus() == Status.STATUS_ACTIVE) {
          tm.setRollbackOnly();
        }
      } catch (Exception e) {
        kept = false;
        if (isLoggingError()) logError("Cannot end the transaction of a workflow step", e);
      }
      if (!kept) restore(saved);
    }
  }

  /** Puts the instances back where a snapshot has them. */
  void restore(Map<Instance, String> pSaved) {
    mInstances.clear();
    for (Map.Entry<Instance, String> entry : pSaved.entrySet()) {
      entry.getKey().mAt = entry.getValue();
      mInstances.put(entry.getKey().mId, entry.getKey());
    }
  }

  /** Keeps the snapshot taken when engine work first joins a caller's transaction, to put back should it not commit. */
  void restoreUnlessCommitted(Transaction pTransaction, Map<Instance, String> pSaved) throws Exception {
    synchronized (mJoined) {
      if (mJoined.containsKey(pTransaction)) return;
      mJoined.put(pTransaction, pSaved);
    }
    pTransaction.registerSynchronization(new Synchronization() {
      public void beforeCompletion() {}
      public void afterCompletion(int pStatus) {
        Map<Instance, String> saved;
        synchronized (mJoined) { saved = mJoined.remove(pTransaction); }
        if (pStatus == Status.STATUS_COMMITTED || saved == null) return;
        mLock.lock();
        try {
          restore(saved);
        } finally {
          mLock.unlock();
        }
      }
    });
  }

  //-------------------------------------
  // Messages

  /**
   * Delivers a message to the waiting workflows: each one waiting on a condition the message
   * passes takes that branch. Inside a transaction the message waits for its commit (and is
   * dropped on rollback).
   */
  public void sendMessage(String pMessageType, Object pMessage) {
    TransactionManager tm = mTransactionManager;
    try {
      int status = tm == null ? Status.STATUS_NO_TRANSACTION : tm.getStatus();
      if (status == Status.STATUS_MARKED_ROLLBACK) return;
      if (status == Status.STATUS_ACTIVE) {
        Transaction tx = tm.getTransaction();
        Synchronization afterCommit = new Synchronization() {
          public void beforeCompletion() {}
          public void afterCompletion(int pStatus) {
            if (pStatus == Status.STATUS_COMMITTED) afterCommit(pMessageType, pMessage);
          }
        };
        // Registered again at the commit, so that it comes after the repositories' own
        // synchronizations and the delivery sees their data committed.
        tx.registerSynchronization(new Synchronization() {
          public void beforeCompletion() {
            try {
              tx.registerSynchronization(afterCommit);
            } catch (Exception e) {
              if (isLoggingError()) logError("Cannot hold message " + pMessageType + " until commit", e);
            }
          }
          public void afterCompletion(int pStatus) {}
        });
        return;
      }
    } catch (Exception e) {
      if (isLoggingError()) logError("Cannot hold message " + pMessageType + " until commit; delivering it now", e);
    }
    synchronized (mPending) { mPending.add(new Object[] {pMessageType, pMessage}); }
    if (!mLock.isHeldByCurrentThread()) deliverPending();
  }

  /**
   * A message whose transaction committed. The engine's own thread delivers it when its step is
   * over; another thread still belongs to the ended transaction, so a thread of its own delivers
   * it, and this one waits for it (at most DELIVERY_WAIT ms, should the delivery need a lock the
   * sender holds).
   */
  void afterCommit(String pMessageType, Object pMessage) {
    synchronized (mPending) { mPending.add(new Object[] {pMessageType, pMessage}); }
    if (mLock.isHeldByCurrentThread()) return;
    Thread thread = new Thread(this::deliverPending, "Workflow message delivery");
    thread.start();
    if (getNucleus() != null && Thread.holdsLock(getNucleus())) return;
    try {
      thread.join(DELIVERY_WAIT);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  /** Lets go of the engine; the outermost holder then delivers the messages waiting. */
  void release() {
    mLock.unlock();
    if (!mLock.isHeldByCurrentThread()) {
      boolean pending;
      synchronized (mPending) { pending = !mPending.isEmpty(); }
      if (pending) deliverPending();
    }
  }

  void deliverPending() {
    mLock.lock();
    try {
      while (true) {
        Object[] message;
        synchronized (mPending) { message = mPending.poll(); }
        if (message == null) return;
        deliver((String) message[0], message[1]);
      }
    } finally {
      mLock.unlock();
    }
  }

  /** Hands one message to each waiting instance; a branch whose condition passes is taken. */
  void deliver(String pMessageType, Object pMessage) {
    if (isLoggingDebug()) logDebug("Message " + pMessageType + ": " + pMessage);
    List<Instance> instances;
    try {
      instances = liveInstances(null);
    } catch (WorkflowException e) {
      if (isLoggingError()) logError("Cannot deliver message " + pMessageType, e);
      return;
    }
    for (Instance instance : instances) {
      ProcessWaitState wait = instance.mAt == null ? null : instance.mWorkflow.getWaitState(instance.mAt);
      if (wait == null) continue;
      try {
        RepositoryItem subject = mSubjectAccess.getSubject(instance.mSubjectId);
        if (subject == null) continue;
        ProcessExecutionContext context = new ProcessExecutionContext(subject, pMessageType, pMessage, null);
        for (OutcomeDescriptor branch : wait.getBranches()) {
          if (!passes(branch, context)) continue;
          inTransaction(() -> runStep(instance, branch, pMessageType, pMessage, ActionConstants.ERROR_RESPONSE_DEFAULT));
          break;
        }
      } catch (Exception e) {
        if (isLoggingError()) logError(instance + " could not take message " + pMessageType, e);
      }
    }
  }
}
