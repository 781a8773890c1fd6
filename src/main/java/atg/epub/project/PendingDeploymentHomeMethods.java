/*
 * Runs the pending deployment finders and counts behind the home. Each single-id overload wraps
 * its id in a one-element array and delegates to the array form. The array form calls find with a
 * kind, which takes the kind's RQL statement from the lazily parsed, shared sStatements cache,
 * queries once per id, merges the results by id and sorts them. Finders then cut a page from that
 * list with ProjectHomeMethods.window, while counts return the size of the whole merged list.
 */
package atg.epub.project;

import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;

/**
 * Implementation methods of the pending deployment finders. A pending deployment is queued
 * (status 151) or scheduled (status 152) until it becomes the target's current deployment; "all
 * pending" takes both, not the current one (the target reports that). Each id is queried on
 * its own and the results merged, each deployment once: queued and all ones by creation time,
 * scheduled ones by deploy time. A count of -1 means all. Bean homes store no deployments, so they
 * find none.
 **/
public class PendingDeploymentHomeMethods {

  /**
   * Passed with every query string when it is parsed, so all four statements target this
   * repository and item type.
   */
  static final String REPOSITORY = "/atg/epub/SecuredPublishingRepository";
  static final String ITEM_TYPE = "pendingDeployment";

  /**
   * Each kind is an index into both QUERIES and sStatements, so these values must follow the order
   * of the QUERIES rows.
   */
  static final int ALL = 0, QUEUED = 1, SCHEDULED = 2, FOR_PROJECT = 3;

  /**
   * ?0 is bound to the one id passed to query. The FOR_PROJECT row matches on the projectIDs
   * collection, so its ids are project ids rather than target ids.
   */
  static final String[] QUERIES = {
    "targetID = ?0 AND (status = 151 OR status = 152)",
    "targetID = ?0 AND status = 151",
    "targetID = ?0 AND status = 152",
    "projectIDs INCLUDES ?0 AND (status = 151 OR status = 152)",
  };

  /** The parsed QUERIES, by kind. */
  static RqlStatement[] sStatements;

  /** Creation time, then deploy time, then id. */
  static final Comparator ORDER = new Comparator() {
    public int compare(Object pA, Object pB) {
      PendingDeployment a = (PendingDeployment) pA, b = (PendingDeployment) pB;
      // When creation times tie, deploy time decides, and after that the id, which gives
      // equal-time entries a stable order.
      int c = ProjectHomeMethods.compareDates(a.getCreationTime(), b.getCreationTime());
      if (c == 0)
        c = ProjectHomeMethods.compareDates(a.getDeployTime(), b.getDeployTime());
      // String.valueOf turns a null id into the text "null", so a missing id is compared rather
      // than throwing.
      return (c != 0) ? c : String.valueOf(a.getId()).compareTo(String.valueOf(b.getId()));
    }
  };

  /** Deploy time, then ORDER. */
  static final Comparator SCHEDULE_ORDER = new Comparator() {
    public int compare(Object pA, Object pB) {
      int c = ProjectHomeMethods.compareDates(((PendingDeployment) pA).getDeployTime(),
                                              ((PendingDeployment) pB).getDeployTime());
      // Deployments with equal deploy times fall back to ORDER, so creation time decides next.
      return (c != 0) ? c : ORDER.compare(pA, pB);
    }
  };

  public Collection findAllPendingDeployments(String[] pTargetIDs, int pStartIndex, int pCount,
                                              _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    // The page is taken only after every match has been merged and sorted, so each page request
    // fetches the full result set.
    return ProjectHomeMethods.window(find(ALL, pTargetIDs, pHome), pStartIndex, pCount);
  }

  public Collection findAllPendingDeployments(String pTargetID, int pStartIndex, int pCount,
                                              _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    // A null id becomes an array holding null, which find skips, so the result is empty.
    return findAllPendingDeployments(new String[] { pTargetID }, pStartIndex, pCount, pHome);
  }

  public int countOfAllPendingDeployments(String[] pTargetIDs, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    // Uses the same merged list as the finder, so the total agrees with what paging over that
    // finder can return.
    return find(ALL, pTargetIDs, pHome).size();
  }

  public int countOfAllPendingDeployments(String pTargetID, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return countOfAllPendingDeployments(new String[] { pTargetID }, pHome);
  }

  public Collection findQueuedDeployments(String[] pTargetIDs, int pStartIndex, int pCount,
                                          _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return ProjectHomeMethods.window(find(QUEUED, pTargetIDs, pHome), pStartIndex, pCount);
  }

  public Collection findQueuedDeployments(String pTargetID, int pStartIndex, int pCount,
                                          _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return findQueuedDeployments(new String[] { pTargetID }, pStartIndex, pCount, pHome);
  }

  public int countOfQueuedDeployments(String[] pTargetIDs, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return find(QUEUED, pTargetIDs, pHome).size();
  }

  public int countOfQueuedDeployments(String pTargetID, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return countOfQueuedDeployments(new String[] { pTargetID }, pHome);
  }

  public Collection findScheduledDeployments(String[] pTargetIDs, int pStartIndex, int pCount,
                                             _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return ProjectHomeMethods.window(find(SCHEDULED, pTargetIDs, pHome), pStartIndex, pCount);
  }

  public Collection findScheduledDeployments(String pTargetID, int pStartIndex, int pCount,
                                             _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return findScheduledDeployments(new String[] { pTargetID }, pStartIndex, pCount, pHome);
  }

  public int countOfScheduledDeployments(String[] pTargetIDs, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return find(SCHEDULED, pTargetIDs, pHome).size();
  }

  public int countOfScheduledDeployments(String pTargetID, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return countOfScheduledDeployments(new String[] { pTargetID }, pHome);
  }

  public Collection findAllPendingDeploymentsForProjects(String[] pProjectIDs, int pStartIndex,
                                                         int pCount,
                                                         _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return ProjectHomeMethods.window(find(FOR_PROJECT, pProjectIDs, pHome), pStartIndex, pCount);
  }

  public int countOfAllPendingDeploymentsForProjects(String[] pProjectIDs,
                                                     _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    return find(FOR_PROJECT, pProjectIDs, pHome).size();
  }

  /** The pending deployments of the kind for any of the ids, each once, sorted. */
  static List find(int pKind, String[] pIds, _PendingDeploymentHome_Impl pHome)
    throws FinderException
  {
    List result = new ArrayList();
    // Homes other than the repository implementation, and a null id array, both get an empty list
    // rather than an exception.
    if (!(pHome instanceof _PendingDeploymentHome_ReposImpl) || pIds == null)
      return result;
    RqlStatement statement = statements()[pKind];
    // Keyed by deployment id, so a deployment that matches several ids is kept once. A later put
    // replaces the value but keeps its first position, which does not matter because the list is
    // sorted afterwards.
    Map found = new LinkedHashMap();
    for (int i = 0; i < pIds.length; i++) {
      if (pIds[i] == null)
        continue;
      Collection matches = query(statement, pIds[i]);
      // query returns null when nothing matches, and that result goes through
      // ProcessMethods.nonNull before it is iterated.
      for (Iterator it = ProcessMethods.nonNull(matches).iterator(); it.hasNext(); ) {
        PendingDeployment pending = (PendingDeployment) it.next();
        found.put(pending.getId(), pending);
      }
    }
    result.addAll(found.values());
    // Only SCHEDULED sorts by deploy time first. For example, a scheduled item created later but
    // due earlier comes first here, whereas ORDER would put it second.
    Collections.sort(result, (pKind == SCHEDULED) ? SCHEDULE_ORDER : ORDER);
    return result;
  }

  /** The wrapped pending deployments the statement finds for the id; none when nothing matches. */
  static Collection query(RqlStatement pStatement, String pId) throws FinderException {
    try {
      return RJSupport.executeRqlStatement(pStatement, new Object[] { pId },
                                           _PendingDeploymentHome_ReposImpl.sItemDescriptor,
                                           _PendingDeploymentHome_ReposImpl.sFactory);
    }
    catch (Exception e) {
      // ObjectNotFoundException is a subclass of FinderException, so it has to be tested first.
      // Otherwise a lookup with no match would be rethrown instead of yielding null.
      if (e instanceof ObjectNotFoundException)
        return null;
      if (e instanceof FinderException)
        throw (FinderException) e;
      if (e instanceof RuntimeException)
        throw (RuntimeException) e;
      // Checked exceptions of other types are wrapped with their cause kept, to fit this method's
      // throws clause.
      FinderException fe = new FinderException(e.toString());
      fe.initCause(e);
      throw fe;
    }
  }

  static synchronized RqlStatement[] statements() throws FinderException {
    // Synchronized so that only one thread parses. The array is published only after every query
    // has parsed, so a failure leaves sStatements null and the next call tries again.
    if (sStatements == null) {
      RqlStatement[] statements = new RqlStatement[QUERIES.length];
      try {
        // Each statement is named "pending" followed by its kind index, for example pending2 for
        // SCHEDULED.
        for (int i = 0; i < QUERIES.length; i++)
          statements[i] = RJSupport.parseRqlStatement(QUERIES[i], "pending" + i, ITEM_TYPE, REPOSITORY);
      }
      catch (Exception e) {
        FinderException fe = new FinderException(e.toString());
        fe.initCause(e);
        throw fe;
      }
      sStatements = statements;
    }
    return sStatements;
  }
}
