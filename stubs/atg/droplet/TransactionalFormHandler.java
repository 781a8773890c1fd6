// Stand-in for the host's transactional form handler: a submission runs in one transaction, begun
// (or joined) in beforeSet and ended in afterSet; it is rolled back when the handler set
// rollbackTransaction or recorded form errors. commitTransaction ends it early, as before a
// success redirect.
package atg.droplet;

import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import javax.transaction.TransactionManager;

public class TransactionalFormHandler extends GenericFormHandler {
  /** The platform's transaction manager, used when none is set. */
  public static final String TRANSACTION_MANAGER_PATH = "/atg/dynamo/transaction/TransactionManager";

  TransactionManager mTransactionManager;
  TransactionDemarcation mTransactionDemarcation;
  boolean mRollbackTransaction;

  public void setTransactionManager(TransactionManager pTransactionManager) { mTransactionManager = pTransactionManager; }

  /** The transaction manager set, else the platform's; null when there is none. */
  protected TransactionManager getTransactionManager() {
    if (mTransactionManager != null) return mTransactionManager;
    Object tm = resolveName(TRANSACTION_MANAGER_PATH);
    return tm instanceof TransactionManager ? (TransactionManager) tm : null;
  }

  /** When true, the submission's transaction is rolled back instead of committed. */
  public boolean isRollbackTransaction() { return mRollbackTransaction; }

  public void setRollbackTransaction(boolean pRollbackTransaction) { mRollbackTransaction = pRollbackTransaction; }

  /** True while this handler's submission transaction is open. */
  public boolean isTransactionActive() { return mTransactionDemarcation != null; }

  /** Begins the submission's transaction (joining one already running). */
  public boolean beforeSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    mRollbackTransaction = false;
    TransactionManager tm = getTransactionManager();
    if (tm != null && mTransactionDemarcation == null) {
      TransactionDemarcation td = new TransactionDemarcation();
      try {
        td.begin(tm, TransactionDemarcation.REQUIRED);
        mTransactionDemarcation = td;
      } catch (TransactionDemarcationException e) {
        throw new DropletFormException("Cannot begin the form's transaction", e, getAbsoluteName());
      }
    }
    return super.beforeSet(pRequest, pResponse);
  }

  /** Ends the submission's transaction if the handler has not ended it. */
  public boolean afterSet(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws DropletFormException {
    try {
      return super.afterSet(pRequest, pResponse);
    } finally {
      endTransaction();
    }
  }

  /** Ends the submission's transaction now: committed, unless marked for rollback or the form has errors. */
  public void commitTransaction() { endTransaction(); }

  void endTransaction() {
    TransactionDemarcation td = mTransactionDemarcation;
    mTransactionDemarcation = null;
    if (td == null) return;
    try {
      td.end(isRollbackTransaction() || getFormError());
    } catch (TransactionDemarcationException e) {
      if (isLoggingError()) logError(e);
      addFormException(new DropletException("Cannot end the form's transaction", e, "transactionError"));
    }
  }
}
