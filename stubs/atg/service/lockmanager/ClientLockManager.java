// Stand-in for the host's lock manager: exclusive and shared locks per key and owner, in this process.
package atg.service.lockmanager;

import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Exclusive (write) and shared (read) locks per key and owner, held in this process. A lock held by
 * another owner blocks until it is released, the wait would deadlock (DeadlockException) or
 * lockTimeOut milliseconds pass (TimeExceededException). Locks are reentrant; the owner is the
 * calling thread unless one is given.
 */
public class ClientLockManager extends GenericService {
  /** The holders of one key: the writer with its count, the readers with theirs. */
  static class Lock {
    Object mWriter;
    int mWriteCount;
    final Map<Object, Integer> mReaders = new HashMap<>();
    boolean isFree() { return mWriter == null && mReaders.isEmpty(); }
  }

  final Map<Object, Lock> mLocks = new HashMap<>();
  /** The key each waiting owner waits for. */
  final Map<Object, Object> mWaiting = new HashMap<>();

  long mLockTimeOut = 60000;
  /** Milliseconds to wait for a lock held by another owner; 0 or less waits without limit. */
  public long getLockTimeOut() { return mLockTimeOut; }
  public void setLockTimeOut(long pLockTimeOut) { mLockTimeOut = pLockTimeOut; }

  public void acquireWriteLock(Object pKey) throws DeadlockException, TimeExceededException {
    acquireWriteLock(pKey, Thread.currentThread(), mLockTimeOut);
  }

  public void acquireWriteLock(Object pKey, Object pOwner, long pTimeOut)
      throws DeadlockException, TimeExceededException {
    acquire(pKey, pOwner, pTimeOut, true);
  }

  public void acquireReadLock(Object pKey) throws DeadlockException, TimeExceededException {
    acquireReadLock(pKey, Thread.currentThread(), mLockTimeOut);
  }

  public void acquireReadLock(Object pKey, Object pOwner, long pTimeOut)
      throws DeadlockException, TimeExceededException {
    acquire(pKey, pOwner, pTimeOut, false);
  }

  public void releaseWriteLock(Object pKey) throws LockManagerException {
    releaseWriteLock(pKey, Thread.currentThread());
  }

  public synchronized void releaseWriteLock(Object pKey, Object pOwner) throws LockManagerException {
    Lock lock = mLocks.get(pKey);
    if (lock == null || lock.mWriter != pOwner) {
      throw new LockManagerException("No write lock on " + pKey + " held by " + pOwner);
    }
    if (--lock.mWriteCount == 0) lock.mWriter = null;
    released(pKey, lock);
  }

  public void releaseReadLock(Object pKey) throws LockManagerException {
    releaseReadLock(pKey, Thread.currentThread());
  }

  public synchronized void releaseReadLock(Object pKey, Object pOwner) throws LockManagerException {
    Lock lock = mLocks.get(pKey);
    Integer count = lock == null ? null : lock.mReaders.get(pOwner);
    if (count == null) throw new LockManagerException("No read lock on " + pKey + " held by " + pOwner);
    if (count == 1) lock.mReaders.remove(pOwner);
    else lock.mReaders.put(pOwner, count - 1);
    released(pKey, lock);
  }

  /** True when pOwner holds the write lock on pKey. */
  public synchronized boolean hasWriteLock(Object pKey, Object pOwner) {
    Lock lock = mLocks.get(pKey);
    return lock != null && lock.mWriter == pOwner;
  }

  void released(Object pKey, Lock pLock) {
    if (pLock.isFree()) mLocks.remove(pKey);
    notifyAll();
  }

  synchronized void acquire(Object pKey, Object pOwner, long pTimeOut, boolean pWrite)
      throws DeadlockException, TimeExceededException {
    long deadline = pTimeOut > 0 ? System.currentTimeMillis() + pTimeOut : Long.MAX_VALUE;
    Lock lock = mLocks.computeIfAbsent(pKey, k -> new Lock());
    try {
      while (!grantable(lock, pOwner, pWrite)) {
        if (waitsFor(holders(lock, pOwner), pOwner, new HashSet<>())) {
          throw new DeadlockException("Waiting for " + pKey + " would deadlock " + pOwner);
        }
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
          throw new TimeExceededException("Lock on " + pKey + " not granted to " + pOwner
                                          + " within " + pTimeOut + " ms");
        }
        mWaiting.put(pOwner, pKey);
        try {
          wait(Math.min(left, 1000));
        } catch (InterruptedException e) {
          Thread.currentThread().interrupt();
          throw new TimeExceededException("Interrupted waiting for the lock on " + pKey);
        } finally {
          mWaiting.remove(pOwner);
        }
        lock = mLocks.computeIfAbsent(pKey, k -> new Lock());
      }
    } catch (DeadlockException | TimeExceededException e) {
      if (lock.isFree()) mLocks.remove(pKey);
      throw e;
    }
    if (pWrite) {
      lock.mWriter = pOwner;
      lock.mWriteCount++;
    } else {
      lock.mReaders.merge(pOwner, 1, Integer::sum);
    }
  }

  static boolean grantable(Lock pLock, Object pOwner, boolean pWrite) {
    if (pLock.mWriter != null && pLock.mWriter != pOwner) return false;
    if (!pWrite) return true;
    // a write lock also waits for the readers other than the owner itself
    return pLock.mReaders.isEmpty() || (pLock.mReaders.size() == 1 && pLock.mReaders.containsKey(pOwner));
  }

  static Set<Object> holders(Lock pLock, Object pExcept) {
    Set<Object> holders = new HashSet<>(pLock.mReaders.keySet());
    if (pLock.mWriter != null) holders.add(pLock.mWriter);
    holders.remove(pExcept);
    return holders;
  }

  /** True when one of pHolders waits, directly or through other owners, for a lock pOwner holds. */
  boolean waitsFor(Set<Object> pHolders, Object pOwner, Set<Object> pSeen) {
    for (Object holder : pHolders) {
      if (!pSeen.add(holder)) continue;
      Object key = mWaiting.get(holder);
      Lock lock = key == null ? null : mLocks.get(key);
      if (lock == null) continue;
      Set<Object> next = holders(lock, holder);
      if (next.contains(pOwner) || waitsFor(next, pOwner, pSeen)) return true;
    }
    return false;
  }
}
