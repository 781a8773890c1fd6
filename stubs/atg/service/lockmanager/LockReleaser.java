// Stand-in for the host's lock releaser: frees the locks it is given when a transaction completes.
package atg.service.lockmanager;

import java.util.ArrayList;
import java.util.List;

import javax.transaction.Synchronization;
import javax.transaction.Transaction;

public class LockReleaser implements Synchronization {
  final ClientLockManager mLockManager;
  /** key, owner, write flag of each lock to free. */
  final List<Object[]> mLocks = new ArrayList<>();

  /** Registers with pTransaction; refuses when there is no transaction it can join. */
  public LockReleaser(ClientLockManager pLockManager, Transaction pTransaction)
      throws LockManagerException {
    mLockManager = pLockManager;
    if (pTransaction == null) throw new LockManagerException("No transaction to release locks with");
    try {
      pTransaction.registerSynchronization(this);
    } catch (Exception e) {
      throw new LockManagerException("Cannot register the lock releaser with " + pTransaction, e);
    }
  }

  /** The calling thread's write lock on pKey is freed with the transaction. */
  public synchronized void addWriteLock(Object pKey) {
    mLocks.add(new Object[] { pKey, Thread.currentThread(), Boolean.TRUE });
  }

  /** The calling thread's read lock on pKey is freed with the transaction. */
  public synchronized void addReadLock(Object pKey) {
    mLocks.add(new Object[] { pKey, Thread.currentThread(), Boolean.FALSE });
  }

  public void beforeCompletion() {}

  public synchronized void afterCompletion(int pStatus) {
    for (Object[] lock : mLocks) {
      try {
        if ((Boolean) lock[2]) mLockManager.releaseWriteLock(lock[0], lock[1]);
        else mLockManager.releaseReadLock(lock[0], lock[1]);
      } catch (LockManagerException e) {
        if (mLockManager.isLoggingError()) mLockManager.logError("Cannot release a lock", e);
      }
    }
    mLocks.clear();
  }
}
