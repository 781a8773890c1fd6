// Stand-in for the host's transaction demarcation: begins, joins, suspends and ends JTA transactions.
package atg.dtm;

import javax.transaction.Status;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Begins, joins, suspends and ends JTA transactions on the given TransactionManager according to
 * the mode passed to begin.
 */
public class TransactionDemarcation {
  /** Suspends any transaction and runs without one. */
  public static final int NOT_SUPPORTED = 1;
  /** Joins a transaction when there is one, else runs without one. */
  public static final int SUPPORTS = 2;
  /** Joins a transaction when there is one, else begins one. */
  public static final int REQUIRED = 3;
  /** Suspends any transaction and begins a new one. */
  public static final int REQUIRES_NEW = 4;
  /** Joins the current transaction; fails when there is none. */
  public static final int MANDATORY = 5;
  /** Fails when there is a transaction. */
  public static final int NEVER = 6;

  TransactionManager mTransactionManager;
  int mMode;
  /** The transaction this demarcation began, ended by end(). */
  Transaction mBegun;
  /** The transaction suspended by begin, resumed by end(). */
  Transaction mSuspended;
  boolean mActive;

  public void begin(TransactionManager pTransactionManager) throws TransactionDemarcationException {
    begin(pTransactionManager, REQUIRED);
  }

  public void begin(TransactionManager pTransactionManager, int pMode)
      throws TransactionDemarcationException {
    if (pTransactionManager == null) throw new TransactionDemarcationException("No transaction manager");
    if (mActive) throw new TransactionDemarcationException("Demarcation already begun and not ended");
    mTransactionManager = pTransactionManager;
    mMode = pMode;
    mBegun = null;
    mSuspended = null;
    try {
      Transaction current = pTransactionManager.getTransaction();
      int status = current == null ? Status.STATUS_NO_TRANSACTION : current.getStatus();
      // A completed transaction still tied to the thread (as in afterCompletion) is no usable one.
      boolean usable = status == Status.STATUS_ACTIVE || status == Status.STATUS_MARKED_ROLLBACK;
      switch (pMode) {
        case NOT_SUPPORTED:
          if (current != null) mSuspended = pTransactionManager.suspend();
          break;
        case SUPPORTS:
          break;
        case REQUIRED:
        case REQUIRES_NEW:
          if (current != null && (pMode == REQUIRES_NEW || !usable)) mSuspended = pTransactionManager.suspend();
          if (pMode == REQUIRES_NEW || !usable) {
            pTransactionManager.begin();
            mBegun = pTransactionManager.getTransaction();
          }
          break;
        case MANDATORY:
          if (!usable) throw new TransactionDemarcationException("A transaction is required, and there is none");
          break;
        case NEVER:
          if (usable) throw new TransactionDemarcationException("A transaction is present where none is allowed");
          break;
        default:
          throw new TransactionDemarcationException("Unknown transaction mode " + pMode);
      }
    } catch (TransactionDemarcationException e) {
      throw e;
    } catch (Exception e) {
      resumeSuspended();
      throw new TransactionDemarcationException("Cannot begin transaction demarcation in mode " + pMode, e);
    }
    mActive = true;
  }

  /** The transaction this demarcation runs in, or null. */
  public Transaction getTransaction() throws TransactionDemarcationException {
    try {
      return mTransactionManager == null ? null : mTransactionManager.getTransaction();
    } catch (Exception e) {
      throw new TransactionDemarcationException(e);
    }
  }

  public void end() throws TransactionDemarcationException { end(false); }

  /**
   * Ends the demarcation. A transaction begun here is committed, or rolled back when pRollback is
   * true or it was marked for rollback; a joined transaction is marked for rollback when pRollback
   * is true. A transaction suspended by begin is then resumed.
   */
  public void end(boolean pRollback) throws TransactionDemarcationException {
    if (!mActive) return;
    mActive = false;
    TransactionDemarcationException failure = null;
    try {
      if (mBegun != null) {
        Transaction current = mTransactionManager.getTransaction();
        if (current == null) {
          // ended already by someone else: nothing left to end
        } else if (!current.equals(mBegun)) {
          failure = new TransactionDemarcationException("The thread is in another transaction than the one begun here");
        } else if (pRollback || mBegun.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
          mTransactionManager.rollback();
        } else {
          mTransactionManager.commit();
        }
      } else if (pRollback) {
        Transaction current = mTransactionManager.getTransaction();
        if (current != null && current.getStatus() == Status.STATUS_ACTIVE) current.setRollbackOnly();
      }
    } catch (Exception e) {
      failure = new TransactionDemarcationException("Cannot end transaction demarcation", e);
    } finally {
      mBegun = null;
      TransactionDemarcationException resumeFailure = resumeSuspended();
      if (failure == null) failure = resumeFailure;
    }
    if (failure != null) throw failure;
  }

  TransactionDemarcationException resumeSuspended() {
    Transaction suspended = mSuspended;
    mSuspended = null;
    if (suspended == null) return null;
    try {
      mTransactionManager.resume(suspended);
      return null;
    } catch (Exception e) {
      return new TransactionDemarcationException("Cannot resume the suspended transaction", e);
    }
  }
}
