// Stand-in for the search administration's remote job submission: runs indexing jobs for a target.
package atg.search.core;

import atg.search.SearchAdminException;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;
import java.util.Set;

public interface RemoteSynchronizationInvoker extends Remote {
  /**
   * Runs a "bulk" or "incremental" indexing job for pTarget over the given indexing output
   * configurations (component paths), for the deployed item types (repository path to names).
   */
  void executeIndexingJobsFor(String pTarget, String pIndexingType, Map pAffectedItemTypes,
                              Set<String> pBulkConfigPaths, Set<String> pIncrementalConfigPaths,
                              Set<String> pAncillaryConfigPaths)
      throws RemoteException, SearchAdminException;
}
