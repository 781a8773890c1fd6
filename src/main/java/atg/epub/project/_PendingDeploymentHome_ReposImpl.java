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

/**
 * <p>
 * This class is an implementation of an interface.
 * Its primary purpose is to implement methods declared in the corresponding
 * RepositoryHome interface.
 * This is done by using the data model and the search mechanism of the
 * repository API.
 * 
 */

public class _PendingDeploymentHome_ReposImpl
extends _PendingDeploymentHome_Impl
{
  private static final long serialVersionUID = 1L;

/**
 * <p>
 * The repository.
 */

public static Repository                 sRepository;

/**
 * <p>
 * The PendingDeployment item descriptor.
 */

public static RepositoryItemDescriptor   sItemDescriptor;

/**
 * <p>
 * Stub for wrapping an instance of the PendingDeployment_ReposImpl
 * implementation class.
 */

public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory () {
     public Object wrap(RepositoryItem pItem, boolean pNewlyCreated)
     {
         // A null item maps to null, so wrapped collections can contain null entries.
         if (pItem == null)
             return null;
         // The wrapper's transient flag comes from the item itself; pNewlyCreated is not used.
         return new _PendingDeployment_ReposImpl(pItem, pItem.isTransient());
     }
     };

/**
 * <p>
 * RQL statement to find PendingDeployment by its repository ID.
 */

static RqlStatement sFindById;

/**
 * <p>
 * Parse Rql statement to find current deployment
 */

static RqlStatement sFindCurrentDeployment;

/**
 * <p>
 * Parse Rql statement to find first deployment in queue
 */

static RqlStatement sFindFirstDeploymentInQueue;

/**
 * <p>
 * Parse Rql statement to find last deployment in queue
 */

static RqlStatement sFindLastDeploymentInQueue;

/**
 * <p>
 * Parse Rql statement to find scheduled deployments after a certain time
 */

static RqlStatement sFindScheduledDeploymentsAfterTime;

/**
 * <p>
 * Looks up the repository and the item descriptor and parses
 * the RQL statements used by the finders.
 * @exception DataModelException
 */

_PendingDeploymentHome_ReposImpl () throws DataModelException {
     // These are static fields, so every construction of this home overwrites the repository,
     // descriptor and parsed statements for all instances.
     sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
     sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository",sRepository,"pendingDeployment");
     sFindById = RJSupport.parseRqlStatement("id = ?0","byId","pendingDeployment","/atg/epub/SecuredPublishingRepository");
     // Matches any item for the target whose status is neither 151 nor 152.
     // executeRqlStatementForOne returns a single item, so at most one such item per target is
     // expected.
     sFindCurrentDeployment = RJSupport.parseRqlStatement("targetID = ?0 AND status != 151 AND status != 152","currentDeployment","pendingDeployment","/atg/epub/SecuredPublishingRepository");
     // The queue for a target is linked through previous and next. The head is the status-151 item
     // with no previous.
     sFindFirstDeploymentInQueue = RJSupport.parseRqlStatement("targetID = ?0 and status = 151 and previous IS NULL","firstDeploymentInQueue","pendingDeployment","/atg/epub/SecuredPublishingRepository");
     // The tail is the status-151 item with no next. Appending code reads this before relinking.
     sFindLastDeploymentInQueue = RJSupport.parseRqlStatement("targetID = ?0 and status = 151 and next IS NULL","lastDeploymentInQueue","pendingDeployment","/atg/epub/SecuredPublishingRepository");
     // ORDER BY deployTime runs before RANGE, so the start index and count page through
     // time-sorted results. For example, ?2 = 10 and ?3 = 5 return the eleventh to fifteenth
     // items.
     sFindScheduledDeploymentsAfterTime = RJSupport.parseRqlStatement("targetID = ?0 AND deployTime <= ?1 AND status = 152 ORDER BY deployTime RANGE ?2 + ?3","scheduledDeploymentsAfterTime","pendingDeployment","/atg/epub/SecuredPublishingRepository");
}

/**
 * <p>
 * To create a new instance of a bean - create the repository item 
 * and the corresponding Repository-PendingDeployment_Impl local object.
 * @exception CreateException
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment create ()
   throws
      CreateException,
      EJBException
{
   return (PendingDeployment) RJSupport.createNewRepository (sRepository,
        "/atg/epub/SecuredPublishingRepository", "pendingDeployment", sFactory);
}

/**
 * <p>
 * To create a new instance of a bean - create the repository item 
 * and the corresponding Repository-PendingDeployment_Impl local object
 * with the given ID.
 * @param pId
 * @exception CreateException
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment create (String pId)
   throws
      CreateException,
      EJBException
{
   return (PendingDeployment) RJSupport.createNewRepository (sRepository,
        "/atg/epub/SecuredPublishingRepository", "pendingDeployment",
        pId, sFactory);
}

/**
 * <p>Find an PendingDeployment by its repository ID.</p>
 *
 * @exception FinderException
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment findByPrimaryKey (String pId)
   throws
      FinderException,
      EJBException
{
   return (PendingDeployment) RJSupport.findByRepositoryId
       (pId, sRepository, "pendingDeployment", sFactory);
}

/**
 * <p>Find an PendingDeployment by its repository ID.</p>
 *
 * @exception FinderException
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment findById (String pId)
   throws
      FinderException,
      EJBException
{
   Object[] _args = {
       pId   
   };

   return (PendingDeployment)
       RJSupport.executeRqlStatementForOne
       (sFindById, _args, sItemDescriptor, sFactory);
}

/**
 * <p>Find an current PendingDeployment for a target deployment.</p>
 *
 * @exception FinderException
 * @param pTargetId
 *            ID of the deployment target
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment findCurrentDeployment (String pTargetId)
    throws
        FinderException,
        EJBException
{
    Object[] _args = { pTargetId };
    
    return (PendingDeployment)
        RJSupport.executeRqlStatementForOne
        (sFindCurrentDeployment, _args, sItemDescriptor, sFactory);
}

/**
 * <p>Find the first PendingDeployment in the queue for a target.</p>
 *
 * @exception FinderException
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment findFirstDeploymentInQueue (String pTargetId)
    throws
        FinderException,
        EJBException
{
    Object[] _args = { pTargetId };
    
    return (PendingDeployment)
        RJSupport.executeRqlStatementForOne
        (sFindFirstDeploymentInQueue, _args, sItemDescriptor, sFactory);
}

/**
 * <p>Find the last PendingDeployment in the queue for a target.</p>
 *
 * @exception FinderException
 * @return PendingDeployment
 * @exception EJBException
 */

public PendingDeployment findLastDeploymentInQueue (String pTargetId)
    throws
        FinderException,
        EJBException
{
    Object[] _args = { pTargetId };
    
    return (PendingDeployment)
        RJSupport.executeRqlStatementForOne
        (sFindLastDeploymentInQueue, _args, sItemDescriptor, sFactory);
}

/**
 * <p>Find the scheduled deployments after a certain time.</p>
 *
 * @exception FinderException
 * @param pTargetId
 *             ID of the deployment target
 * @param pTime
 *             Time limit
 * @param pStartIndex
 *             start element index
 * @param pCount
 *             count of elements
 * @return Collection of PendingDeployments
 * @exception EJBException
 */

public Collection findScheduledDeploymentsAfterTime (String pTargetId, Timestamp pTime,
    int pStartIndex, int pCount)
    throws
        FinderException,
        EJBException
{
    // Argument order must match the placeholders ?0 to ?3. The start index and count are boxed
    // because they fill the RANGE slots.
    Object[] _args = { pTargetId, pTime, new Integer(pStartIndex),
        new Integer(pCount) };
    return
        RJSupport.executeRqlStatement(sFindScheduledDeploymentsAfterTime,
            _args, sItemDescriptor, sFactory);
}

/**
 * <p>Returns a collection of wrapped local objects
 * corresponding to the collection of repository items passed.</p>
 *
 * @param pRepositoryItems
 * @return Collection
 */

public Collection wrapRepositoryItems (Collection pRepositoryItems)
{
    // An empty input gives an empty list. Each element must be a RepositoryItem, or the cast
    // fails.
    Collection coll = new ArrayList();
    
    for (Iterator it = pRepositoryItems.iterator(); it.hasNext(); ) {
        coll.add(wrapRepositoryItem((RepositoryItem)it.next()));
    }
    return coll;
}

/**
 * <p>Returns Local object - wrapped repository item.</p>
 *
 * @param pRepositoryItem
 * @return PendingDeployment
 */

public PendingDeployment wrapRepositoryItem (RepositoryItem pRepositoryItem)
{
    // false is passed as the newly-created flag, but the factory takes transience from the item
    // instead.
    return (PendingDeployment)sFactory.wrap(pRepositoryItem, false);
}

/**
 * <p>
 * To remove a bean's underlying persistent state.
 * @param primaryKey
 * @exception RemoveException
 * @exception EJBException
 */

public void remove (Object primaryKey)
    throws
         RemoveException,
         EJBException
{
    // The item descriptor name and the interface class name must stay in step with the names used
    // in create and the finders.
    RJSupport.removeInstance
        (sRepository, primaryKey, "pendingDeployment",
         "atg.epub.project.PendingDeployment");
}
}
