// Stand-in for the search administration's job runner: records each indexing job it is asked to run.
package atg.search.core;

import atg.nucleus.GenericService;
import atg.search.SearchAdminException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * A search engine is not rebuilt: each job (target, type, item types, configuration paths) is
 * recorded and can be read back with getJobs().
 */
public class SynchronizationInvoker extends GenericService implements RemoteSynchronizationInvoker {
  final List<Map<String, Object>> mJobs = new ArrayList<>();

  public synchronized void executeIndexingJobsFor(String pTarget, String pIndexingType,
      Map pAffectedItemTypes, Set<String> pBulkConfigPaths, Set<String> pIncrementalConfigPaths,
      Set<String> pAncillaryConfigPaths) throws SearchAdminException {
    if (!"bulk".equals(pIndexingType) && !"incremental".equals(pIndexingType)) {
      throw new SearchAdminException("Unknown indexing type " + pIndexingType);
    }
    Map<String, Object> job = new LinkedHashMap<>();
    job.put("target", pTarget);
    job.put("indexingType", pIndexingType);
    job.put("affectedItemTypes", pAffectedItemTypes == null ? null : new LinkedHashMap<>(pAffectedItemTypes));
    job.put("bulk", new TreeSet<>(pBulkConfigPaths));
    job.put("incremental", new TreeSet<>(pIncrementalConfigPaths));
    job.put("ancillary", new TreeSet<>(pAncillaryConfigPaths));
    mJobs.add(Collections.unmodifiableMap(job));
    if (isLoggingInfo()) logInfo("Indexing job recorded: " + job);
  }

  /** The jobs run so far, oldest first. */
  public synchronized List<Map<String, Object>> getJobs() { return new ArrayList<>(mJobs); }
}
