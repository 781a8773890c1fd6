/*
 * Backs the project home with the "project" item type of the secured publishing repository. The
 * constructor resolves the repository and item descriptor and parses every RQL query once into
 * static fields, so it must run before any create, finder, count, wrap or remove call. Each finder
 * boxes its parameters into an Object array whose positions match the ?N placeholders, runs the
 * statement through RJSupport, and turns matching items into project beans through the shared
 * factory. All static state is shared by every instance and reassigned each time one is
 * constructed; deployment, import and workflow operations come from the superclass.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _ProjectHome_ReposImpl
extends _ProjectHome_Impl
{
  private static final long serialVersionUID = 1L;
  /**
   * Stays null until the first instance is constructed; every create, lookup and remove call here
   * reads it.
   */
  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  /**
   * Shared wrapper that turns raw repository items into _Project_ReposImpl beans; a null item
   * yields null, so lookups with no match return null instead of failing, and the bean takes its
   * transient state from the item itself rather than from the pNewlyCreated flag.
   */
  public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory() {
      public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
        if (pItem == null) return null;
        return new _Project_ReposImpl (pItem, pItem.isTransient());
      }
    };
  /**
   * Parsed queries held for the life of the class; each placeholder ?N is filled from index N of
   * the argument array that the matching finder builds.
   */
  static RqlStatement sFindActiveAndLocked;
  static RqlStatement sFindAllProjects;
  static RqlStatement sFindById;
  static RqlStatement sFindCheckedInPriorToInclusive;
  static RqlStatement sFindCheckedInProjects;
  static RqlStatement sFindEditableProjectsSort;
  static RqlStatement sCountOfAllCompletedProjects;
  static RqlStatement sCountOfAllProjects;
  static RqlStatement sCountOfCheckedInProjects;
  static RqlStatement sFindProjectByDeploymentSnapshot;
  static RqlStatement sFindProjectByWorkspaceName;
  static RqlStatement sFindProjectsByStatus;
  static RqlStatement sCountProjectsByStatus;
  static RqlStatement sFindProjectsByStatusSort;
  static RqlStatement sFindProjectsCheckedInLaterThan;

  _ProjectHome_ReposImpl() throws DataModelException
  {
    super();
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "project");
// RANGE ?0+?1 takes the start index and count from the first two arguments, so a call with 20 and
// 10 returns at most ten matches, starting after the first twenty.
sFindActiveAndLocked = RJSupport.parseRqlStatement("checkedIn = false AND locked = true RANGE ?0+?1", "activeAndLocked", "project", "/atg/epub/SecuredPublishingRepository");
sFindAllProjects = RJSupport.parseRqlStatement("ALL RANGE ?0+?1", "allProjects", "project", "/atg/epub/SecuredPublishingRepository");
sFindById = RJSupport.parseRqlStatement("id = ?0", "byId", "project", "/atg/epub/SecuredPublishingRepository");
sFindCheckedInPriorToInclusive = RJSupport.parseRqlStatement("checkedIn = true AND checkinDate <= ?0 RANGE ?1+?2", "checkedInPriorToInclusive", "project", "/atg/epub/SecuredPublishingRepository");
sFindCheckedInProjects = RJSupport.parseRqlStatement("checkedIn = true RANGE ?0+?1", "checkedInProjects", "project", "/atg/epub/SecuredPublishingRepository");
// The sort property sits at ?3 after the range placeholders, so the argument array must be ordered
// editable flag, start, count, sort property even though the sort appears earlier in the query
// text.
sFindEditableProjectsSort = RJSupport.parseRqlStatement("editable = ?0 ORDER BY ?3 CASE IGNORECASE RANGE ?1+?2", "editableProjectsSort", "project", "/atg/epub/SecuredPublishingRepository");
// Count statements that take no parameters are run with a null argument array.
sCountOfAllCompletedProjects = RJSupport.parseRqlStatement("status = 1", "ofAllCompletedProjects", "project", "/atg/epub/SecuredPublishingRepository");
sCountOfAllProjects = RJSupport.parseRqlStatement("ALL", "ofAllProjects", "project", "/atg/epub/SecuredPublishingRepository");
sCountOfCheckedInProjects = RJSupport.parseRqlStatement("checkedIn = true", "ofCheckedInProjects", "project", "/atg/epub/SecuredPublishingRepository");
sFindProjectByDeploymentSnapshot = RJSupport.parseRqlStatement("deploymentSnapshots = ?0", "projectByDeploymentSnapshot", "project", "/atg/epub/SecuredPublishingRepository");
sFindProjectByWorkspaceName = RJSupport.parseRqlStatement("workspace = ?0", "projectByWorkspaceName", "project", "/atg/epub/SecuredPublishingRepository");
sFindProjectsByStatus = RJSupport.parseRqlStatement("status = ?0 RANGE ?1+?2", "projectsByStatus", "project", "/atg/epub/SecuredPublishingRepository");
// Uses the same filter as the paged status query but without RANGE, so it counts every match,
// which suits computing the total for paging.
sCountProjectsByStatus = RJSupport.parseRqlStatement("status = ?0", "projectsByStatus", "project", "/atg/epub/SecuredPublishingRepository");
sFindProjectsByStatusSort = RJSupport.parseRqlStatement("status = ?0 ORDER BY ?3 CASE IGNORECASE RANGE ?1+?2", "projectsByStatusSort", "project", "/atg/epub/SecuredPublishingRepository");
sFindProjectsCheckedInLaterThan = RJSupport.parseRqlStatement("checkedIn = true AND checkinDate > ?0 RANGE ?1+?2", "projectsCheckedInLaterThan", "project", "/atg/epub/SecuredPublishingRepository");
  }

  public Project create()
    throws CreateException, EJBException
  {
    // Creates a new project item with a repository-assigned id and returns it wrapped by the
    // shared factory.
    return (Project) RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "project", sFactory);
  }

  public Project create(String pId)
    throws CreateException, EJBException
  {
    // Same as the no-argument create, except that the caller supplies the repository id for the
    // new item.
    return(Project) RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository", "project", pId, sFactory);
  }


  /******
   * returns the project identified by the key
   ******/
  public Project findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    // Looks the item up directly by repository id rather than running the byId RQL query that
    // findById uses.
    return (Project) RJSupport.findByRepositoryId(primaryKey, sRepository, "project", sFactory);
  }

  public Collection findActiveAndLocked(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // The boxing order must match the placeholders: index 0 is the start index and index 1 is the
    // count.
    Object _args[] = { new Integer(pStartIndex), new Integer(pCount) };
    return RJSupport.executeRqlStatement(sFindActiveAndLocked, _args, sItemDescriptor, sFactory);
  }

  public Collection findAllProjects(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = { new Integer(pStartIndex), new Integer(pCount) };
    return RJSupport.executeRqlStatement(sFindAllProjects, _args, sItemDescriptor, sFactory);
  }

  public Project findById(String pId)
    throws FinderException, EJBException
  {
    Object _args[] = { pId };
    // Expects a single match, returned as one project bean rather than a collection.
    return (Project) RJSupport.executeRqlStatementForOne(sFindById, _args, sItemDescriptor, sFactory);
  }

  public Collection findCheckedInPriorToInclusive(Timestamp pTimestamp, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // The timestamp fills ?0, and the range values shift to ?1 and ?2.
    Object _args[] = { pTimestamp, new Integer(pStartIndex), new Integer(pCount) };
    return RJSupport.executeRqlStatement(sFindCheckedInPriorToInclusive, _args, sItemDescriptor, sFactory);
  }

  public Collection findCheckedInProjects(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = { new Integer(pStartIndex), new Integer(pCount) };
    return RJSupport.executeRqlStatement(sFindCheckedInProjects, _args, sItemDescriptor, sFactory);
  }

  public Collection findEditableProjectsSort(boolean pEditable, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException, EJBException
  {
    // The boolean is boxed so it can bind to ?0, and the sort property string goes last to fill
    // ?3.
    Object _args[] = { new Boolean(pEditable), new Integer(pStartIndex), new Integer(pCount), pSortProperties };
    return RJSupport.executeRqlStatement(sFindEditableProjectsSort, _args, sItemDescriptor, sFactory);
  }

  public int countOfAllCompletedProjects()
    throws FinderException, EJBException
  {
    // Counts projects whose status equals 1; the query has no placeholders, so no arguments are
    // passed.
    return RJSupport.executeRqlCountStatement(sCountOfAllCompletedProjects, null, sItemDescriptor);
  }

  public int countOfAllProjects()
    throws FinderException, EJBException
  {
    return RJSupport.executeRqlCountStatement(sCountOfAllProjects, null, sItemDescriptor);
  }

  public int countOfCheckedInProjects()
    throws FinderException, EJBException
  {
    return RJSupport.executeRqlCountStatement(sCountOfCheckedInProjects, null, sItemDescriptor);
  }

  public Project findProjectByDeploymentSnapshot(String pSnapshotId)
    throws FinderException, EJBException
  {
    Object _args[] = { pSnapshotId };
    // Matches a project whose deploymentSnapshots property equals the given snapshot id; a null
    // result means no project has that snapshot.
    return (Project) RJSupport.executeRqlStatementForOne(sFindProjectByDeploymentSnapshot, _args, sItemDescriptor, sFactory);
  }

  public Project findProjectByWorkspaceName(String pWorkspaceName)
    throws FinderException, EJBException
  {
    Object _args[] = { pWorkspaceName };
    // Matches on the workspace property and returns a single project or null.
    return (Project) RJSupport.executeRqlStatementForOne(sFindProjectByWorkspaceName, _args, sItemDescriptor, sFactory);
  }

  public Collection findProjectsByStatus(String pStatus, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = { pStatus, new Integer(pStartIndex), new Integer(pCount) };
    return RJSupport.executeRqlStatement(sFindProjectsByStatus, _args, sItemDescriptor, sFactory);
  }

  public int countProjectsByStatus(String pStatus)
    throws FinderException, EJBException
  {
    Object _args[] = { pStatus };
    return RJSupport.executeRqlCountStatement(sCountProjectsByStatus, _args, sItemDescriptor);
  }

  public Collection findProjectsByStatusSort(String pStatus, int pStartIndex, int pCount, String pSortProperties)
    throws FinderException, EJBException
  {
    Object _args[] = { pStatus, new Integer(pStartIndex), new Integer(pCount), pSortProperties };
    // Argument order is status, start, count, sort property, matching ?0 through ?3.
    return RJSupport.executeRqlStatement(sFindProjectsByStatusSort, _args, sItemDescriptor, sFactory);
  }

  public Collection findProjectsCheckedInLaterThan(Timestamp pTime, int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    Object _args[] = { pTime, new Integer(pStartIndex), new Integer(pCount) };
    // Strictly later than the timestamp, unlike the prior-to query, which includes the boundary.
    return RJSupport.executeRqlStatement(sFindProjectsCheckedInLaterThan, _args, sItemDescriptor, sFactory);
  }

  /**
   * Replaces the superclass stub that returns null; builds a new list in the same iteration order
   * as the input, with null items becoming null entries, and a null input collection throws
   * NullPointerException.
   */
  public Collection  wrapRepositoryItems(Collection pRepositoryItems) {
    Collection coll = new ArrayList();
    for (Iterator it = pRepositoryItems.iterator(); it.hasNext();) {
      coll.add(wrapRepositoryItem((RepositoryItem)it.next()));
    }
    return coll;
  }

  public Project  wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    // Passes false for pNewlyCreated, which the shared factory ignores anyway.
    return (Project)sFactory.wrap(pRepositoryItem, false);
  }

  public void remove(Object primaryKey)
    throws RemoveException, EJBException
  {
    // Deletes the "project" item identified by the primary key from the same repository that the
    // finders query.
    RJSupport.removeInstance(sRepository, primaryKey, "project", "atg.epub.project.Project");
  }



}
