package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.rql.RqlStatement;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

/**
 * Repository-backed DeploymentLog home. The repository, descriptor and parsed queries are static,
 * so every instance shares them, and each construction replaces them.
 */
public class _DeploymentLogHome_ReposImpl extends _DeploymentLogHome_Impl
{

  private static final long serialVersionUID = 1L;

  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  /**
   * Factory to produce the repository-based impl
   */
  public static RepositoryItemObjectFactory sFactory =
   new RepositoryItemObjectFactory()
  {
    public Object wrap(RepositoryItem pItem, boolean pNewlyCreated)
    {
      // A null item wraps to null, so wrapped collections may hold null entries.
      if (pItem == null)
        return null;

    // The flag passed to wrap is not used. A transient item, one not yet stored, is what marks the
    // wrapper as newly created, so the false passed by wrapRepositoryItem has no effect.
    return new _DeploymentLog_ReposImpl(pItem, pItem.isTransient());
    }
  };

  /** allDeployments(int, int) */
  static RqlStatement sFindAllDeployments;
  /** byDeploymentId(String) */
  static RqlStatement sFindByDeploymentId;
  /** byDeploymentType(String, int, int) */
  static RqlStatement sFindByDeploymentType;
  /** byId(String) */
  static RqlStatement sFindById;
  /** byTarget(String, int, int) */
  static RqlStatement sFindByTarget;
  /** byTarget(String) */
  static RqlStatement sCountByTarget;
  /** byTargetAndDeploymentType(String, String, int, int) */
  static RqlStatement sFindByTargetAndDeploymentType;
  /** byTargetSinceDate(String, Date, int, int) */
  static RqlStatement sFindByTargetSinceDate;
  /** byTargetSinceDate(String, Date) */
  static RqlStatement sCountByTargetSinceDate;
  /** ofAllDeployments() */
  static RqlStatement sCountOfAllDeployments;

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /**
   * Looks up the repository and item descriptor and parses the RQL queries.
   * @throws DataModelException When an error occurs retrieving the
   *         item descriptor or when parsing the RQL.
   */
  _DeploymentLogHome_ReposImpl()
    throws DataModelException
  {
  super();
        // The repository is found before the descriptor because the descriptor lookup is given
        // sRepository. A missing repository or descriptor, or any RQL that fails to parse, makes
        // the constructor throw DataModelException. That can leave some statics set by this call
        // and others still holding earlier values.
        sRepository   = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "deploymentLog");
      // RANGE ?0+?1 skips the first ?0 matches and returns at most ?1 of them. With start 20 and
      // count 10, the result is matches 20 to 29, counted from zero.
      sFindAllDeployments = RJSupport.parseRqlStatement("ALL ORDER BY logTime ASC RANGE ?0+?1", "allDeployments", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      sFindByDeploymentId = RJSupport.parseRqlStatement("deploymentId = ?0", "byDeploymentId", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      sFindByDeploymentType = RJSupport.parseRqlStatement("deploymentType = ?0 ORDER BY id DESC RANGE ?1 + ?2", "byDeploymentType", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      sFindById = RJSupport.parseRqlStatement("id = ?0", "byId", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      sFindByTarget = RJSupport.parseRqlStatement("targetName = ?0 ORDER BY id DESC RANGE ?1 + ?2", "byTarget", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      // Same condition as sFindByTarget but without ORDER BY and RANGE, so the count covers every
      // matching log the paged finder draws its pages from.
      sCountByTarget = RJSupport.parseRqlStatement("targetName = ?0", "byTarget", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      sFindByTargetAndDeploymentType = RJSupport.parseRqlStatement("targetName = ?0 AND deploymentType = ?1 ORDER BY id DESC RANGE ?2 + ?3", "byTargetAndDeploymentType", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      // endTime sorts ascending, and id descending breaks ties. endTime >= ?1 keeps logs that
      // ended on or after the given date.
      sFindByTargetSinceDate = RJSupport.parseRqlStatement("targetName = ?0 AND endTime >= ?1 ORDER BY endTime, id DESC RANGE ?2 + ?3", "byTargetSinceDate", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      // Mirrors sFindByTargetSinceDate without ordering or range, so page counts can be derived
      // from it: 45 matches at 10 per page gives 5 pages.
      sCountByTargetSinceDate = RJSupport.parseRqlStatement("targetName = ?0 AND endTime >= ?1", "byTargetSinceDate", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
      sCountOfAllDeployments = RJSupport.parseRqlStatement("ALL", "ofAllDeployments", "deploymentLog", "/atg/epub/SecuredPublishingRepository");
  }
  //-------------------------------------
  // Methods 
  //-------------------------------------
  //---------------------------------------
  /**
   * Create a new DeploymentLog.
   * @exception CreateException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog create () throws CreateException, EJBException
  {
      return
    (atg.epub.project.DeploymentLog) RJSupport.createNewRepository(sRepository,
                                 "/atg/epub/SecuredPublishingRepository",
                                 "deploymentLog",
                                  sFactory);
  }

  //---------------------------------------
  /**
   * Create a DeploymentLog with the given ID.
   * @param pId The ID of the DeploymentLog to create
   * @return the deployment log
   * @exception CreateException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog create (String pId) throws CreateException, EJBException
  {
    // The caller's ID is passed through for the new item, unlike create(), which passes none.
    return
    (atg.epub.project.DeploymentLog) RJSupport.createNewRepository(sRepository,
                                  "/atg/epub/SecuredPublishingRepository",
                                  "deploymentLog",
                                  pId,
                                  sFactory);
  }

  //---------------------------------------
  /**
   * Find a DeploymentLog with the given primary key
   * @param primaryKey The primary key of the repository item
   * @return DeploymentLog which uniquely identifies the item
   * @exception FinderException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog findByPrimaryKey (String primaryKey) throws FinderException, EJBException
  {
      // Looks up by repository ID directly, without RQL. findById reaches the same id through the
      // byId query.
      return
    (atg.epub.project.DeploymentLog) RJSupport.findByRepositoryId(primaryKey,
                                 sRepository,
                                 "deploymentLog",
                                 sFactory);
  }

  //-------------------------------------
  /** Find all deployments by log time in ascending order. 
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findAllDeployments (int pStartIndex, int pCount) throws FinderException, EJBException
  {
    // Positions in _args must match the ?n markers: ?0 is the start index and ?1 the count.
    Object [] _args = {
      new Integer(pStartIndex), new Integer(pCount)
    };


    return RJSupport.executeRqlStatement(sFindAllDeployments,
                                         (Object []) _args,
                                         sItemDescriptor,
                                         sFactory);
  }

  //-------------------------------------
  /** Find all DeploymentLog repository items with a given deployment ID.
   * @param pId The deploymentId of the DeploymentLog to find
   * @return Collection of DeploymentLog objects with a given deployment ID.
   * @exception FinderException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public java.util.Collection findByDeploymentId (String pId) throws FinderException, EJBException
  {
    Object [] _args = {
      pId
    };


    return RJSupport.executeRqlStatement(sFindByDeploymentId,
                                         (Object []) _args,
                                         sItemDescriptor,
                                         sFactory);
  }

  //-------------------------------------
  /** Find deployments by deployment type in descending id order. 
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByDeploymentType (String pDeploymentType, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    // ?0 is the deployment type, ?1 the start index and ?2 the count. Reordering the array would
    // page by the wrong values.
    Object [] _args = {
      pDeploymentType, new Integer(pStartIndex), new Integer(pCount)
    };


    return RJSupport.executeRqlStatement(sFindByDeploymentType,
                                         (Object []) _args,
                                         sItemDescriptor,
                                         sFactory);
  }

  //-------------------------------------
  /** Find a DeploymentLog repository item with a given id.
   * @param pId The id of the DeploymentLog to find
   * @return DeploymentLog with a given id.
   * @exception FinderException  Another exception the client may analyze from which to recover or determine what type of error has occurred 
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public atg.epub.project.DeploymentLog findById (String pId) throws FinderException, EJBException
  {
      Object [] _args =
      {
        pId
      };

    // Returns one wrapped log rather than a collection, through the single-result form of the
    // query call.
    return
      (atg.epub.project.DeploymentLog) RJSupport.executeRqlStatementForOne(sFindById,
                                     (Object []) _args,
                                     sItemDescriptor,
                                     sFactory);
  }

  //-------------------------------------
  /** Find target deployments in descending id order. 
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByTarget (String pTarget, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    Object [] _args = {
      pTarget, new Integer(pStartIndex), new Integer(pCount)
    };


    return RJSupport.executeRqlStatement(sFindByTarget,
                                         (Object []) _args,
                                         sItemDescriptor,
                                         sFactory);
  }

  //-------------------------------------
  /** Count number of deployment to a given target.
   * @return number of deployments
   */
  public int countByTarget (String pTarget) throws FinderException, EJBException
  {
    Object [] _args =
    {
      pTarget
    };

    return RJSupport.executeRqlCountStatement(sCountByTarget,
                                         (Object []) _args,
                                         sItemDescriptor);
  }

  //-------------------------------------
  /** Find target deployments by deployment type in descending id order. 
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByTargetAndDeploymentType (String pTarget, String pDeploymentType, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    Object [] _args = {
      pTarget, pDeploymentType, new Integer(pStartIndex), new Integer(pCount)
    };


    return RJSupport.executeRqlStatement(sFindByTargetAndDeploymentType,
                                         (Object []) _args,
                                         sItemDescriptor,
                                         sFactory);
  }

  //-------------------------------------
  /** Find target deployments since the given date, ordered by end date. 
   * @param pStartIndex The index in the query results in which to begin
   * @param pCount The number of deployments to be retrieved
   * @return Collection of DeploymentLog objects
   */
  public java.util.Collection findByTargetSinceDate (String pTarget, java.util.Date pEndDate, int pStartIndex, int pCount) throws FinderException, EJBException
  {
    // pEndDate fills ?1 and is compared with endTime, so it is the lower bound on the end date.
    Object [] _args = {
      pTarget, pEndDate, new Integer(pStartIndex), new Integer(pCount)
    };


    return RJSupport.executeRqlStatement(sFindByTargetSinceDate,
                                         (Object []) _args,
                                         sItemDescriptor,
                                         sFactory);
  }

  //-------------------------------------
  /** Count number of deployment with the given target since a given date.
   * @return number of deployments
   */
  public int countByTargetSinceDate (String pTarget, java.util.Date pEndDate) throws FinderException, EJBException
  {
    Object [] _args =
    {
      pTarget, pEndDate
    };

    return RJSupport.executeRqlCountStatement(sCountByTargetSinceDate,
                                         (Object []) _args,
                                         sItemDescriptor);
  }

  //-------------------------------------
  /** Count all deployments.
   * @return number of deployments
   */
  public int countOfAllDeployments () throws FinderException, EJBException
  {
    // "ALL" has no parameters, so null is passed and every deploymentLog item is counted.
    return RJSupport.executeRqlCountStatement(sCountOfAllDeployments,
                                         null,
                                         sItemDescriptor);
  }
  //-------------------------------------
  public java.util.Collection wrapRepositoryItems(java.util.Collection pRepositoryItems) 
  {
    // Keeps the input order and size, one wrapper per item. An empty input gives an empty list, a
    // null input throws NullPointerException, and null items stay as null entries.
    java.util.Collection coll = new  ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while (it.hasNext()) {
      coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
    }
    return coll;
  }
  //-------------------------------------
  public atg.epub.project.DeploymentLog wrapRepositoryItem(RepositoryItem pRepositoryItem) 
  {
      // Always goes through sFactory, so the result matches what the finders return.
      return
    (atg.epub.project.DeploymentLog) sFactory.wrap(pRepositoryItem, false);
  }
  //---------------------------------------
  /**
   * Removes the item with the given primary key from the repository.
   * @param primaryKey The primary key of the repository item
   * @exception RemoveException  An exception that occurs while trying to remove an entity bean
   * @exception EJBException  Thrown to indicate that a non-application exception has occurred. 
   */
  public void remove (Object primaryKey) throws RemoveException, EJBException
  {
    // Removes by primary key without wrapping the item first. "deploymentLog" is the descriptor
    // name, and the class name follows it.
    RJSupport.removeInstance(sRepository, primaryKey, "deploymentLog", "atg.epub.project.DeploymentLog");
  }

}
