package atg.deployment.server;

import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.nucleus.GenericService;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the last status each agent reported, so that the server does not ask an agent again
 * within cacheTimeout milliseconds. Commands that change an agent's state replace or drop its
 * entry. Entries are kept by agent ID, so the AgentRefs of a rebuilt topology share them with the
 * ones a running deployment still uses.
 */
public class AgentStatusCache extends GenericService
{
  long mCacheTimeout = 5000;

  /** How long, in milliseconds, a cached status stays valid; 0 or less keeps it until replaced. */
  public long getCacheTimeout() {
    return mCacheTimeout;
  }

  public void setCacheTimeout(long pCacheTimeout) {
    mCacheTimeout = pCacheTimeout;
  }

  /** Agent ID to {status, time cached}. */
  final Map mEntries = new HashMap();

  static Object key(AgentRef pAgent) {
    return (pAgent.getId() != null) ? (Object) pAgent.getId() : (Object) pAgent;
  }

  /** The cached status of the agent (a copy), or null when there is none or it is too old. */
  public synchronized Status getStatus(AgentRef pAgent) {
    Object[] entry = (Object[]) mEntries.get(key(pAgent));
    if (entry == null) {
      return null;
    }
    long cached = ((Long) entry[1]).longValue();
    if (mCacheTimeout > 0 && System.currentTimeMillis() - cached > mCacheTimeout) {
      mEntries.remove(key(pAgent));
      return null;
    }
    return StatusUtil.getSafeCopy((Status) entry[0]);
  }

  /** Caches the status the agent reported. */
  public synchronized void putStatus(AgentRef pAgent, Status pStatus) {
    if (pStatus == null) {
      mEntries.remove(key(pAgent));
    } else {
      mEntries.put(key(pAgent), new Object[] { StatusUtil.getSafeCopy(pStatus),
                                          Long.valueOf(System.currentTimeMillis()) });
    }
  }

  /** Drops the cached status of the agent. */
  public synchronized void invalidate(AgentRef pAgent) {
    mEntries.remove(key(pAgent));
  }

  /** Drops every cached status. */
  public synchronized void invalidateAll() {
    mEntries.clear();
  }
}
