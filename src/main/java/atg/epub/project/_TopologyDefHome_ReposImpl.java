/*
 * Backs topology objects with items of the topologyDef descriptor in the secured publishing
 * repository. The constructor resolves the repository and descriptor and parses five RQL queries
 * into static fields, so an instance must be built before any other method here is called, and
 * each later instance replaces those shared values. Create and find calls run against the
 * repository and pass raw items through sFactory, which turns each one into a
 * _TopologyDef_ReposImpl.
 */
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
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _TopologyDefHome_ReposImpl 
extends _TopologyDefHome_Impl {

  private static final long serialVersionUID = 1L;
  
  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  
  // ObjectFactory for this class
  public static RepositoryItemObjectFactory sFactory = new RepositoryItemObjectFactory()
  {
    // The pNewlyCreated argument is not consulted. Newness comes from isTransient() instead, so an
    // item not yet added to the repository counts as new even when a caller passes false.
    public Object wrap(RepositoryItem pItem, boolean pNewlyCreated)
    {
      if (pItem == null)
        return null;
      // the item's transient state is used as the newly created indicator
      return new _TopologyDef_ReposImpl(pItem, pItem.isTransient());
    }
  };

  /**
   * Positional parameters such as ?0 and ?1 in these queries are bound from the argument arrays
   * that the finders pass.
   */
  static RqlStatement sFindAllTopologies;
  static RqlStatement sFindById;
  static RqlStatement sCountOfAllTopologies;
  static RqlStatement sFindPrimary;
  static RqlStatement sFindSurrogate;
  
  _TopologyDefHome_ReposImpl()
      throws DataModelException
  {
    // If a lookup or parse throws DataModelException, the static fields not yet assigned keep
    // their earlier values, which are null on a first construction.
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository", sRepository, "topologyDef");
    sFindAllTopologies = RJSupport.parseRqlStatement( 
      "ALL  RANGE ?0+?1", "allTopologies",
    "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sFindById = RJSupport.parseRqlStatement( 
      "id = ?0", "byId",
    "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sCountOfAllTopologies = RJSupport.parseRqlStatement( 
      "ALL", "ofAllTopologies",
    "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sFindPrimary = RJSupport.parseRqlStatement( 
      "primary = true", "primary",
    "topologyDef", "/atg/epub/SecuredPublishingRepository");
    sFindSurrogate = RJSupport.parseRqlStatement( 
      "primary = false", "surrogate",
    "topologyDef", "/atg/epub/SecuredPublishingRepository");
  }
  
  //***************************************************************************
  //  CREATE Methods
  //***************************************************************************

  public atg.epub.project.TopologyDef create()
    throws CreateException, EJBException
  {
    return (TopologyDef)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository",
      "topologyDef", sFactory);
  }

  public atg.epub.project.TopologyDef create(String pId)
    throws CreateException, EJBException
  {
    return (TopologyDef)RJSupport.createNewRepository(sRepository, "/atg/epub/SecuredPublishingRepository",
      "topologyDef", pId, sFactory);
  }

  public atg.epub.project.TopologyDef findByPrimaryKey(String primaryKey)
    throws FinderException, EJBException
  {
    return (TopologyDef)RJSupport.findByRepositoryId(primaryKey,
      sRepository, "topologyDef", sFactory);
  }
  
  public Collection findAllTopologies(int pStartIndex, int pCount)
    throws FinderException, EJBException
  {
    // For example, findAllTopologies(20, 10) binds 20 to ?0 and 10 to ?1, so RANGE ?0+?1 skips the
    // first 20 topologies and returns at most 10, each wrapped by sFactory.
    Object[] args = {new Integer(pStartIndex), new Integer(pCount)};
    return RJSupport.executeRqlStatement(sFindAllTopologies, args, sItemDescriptor, sFactory);
  }
  
  public atg.epub.project.TopologyDef findById(String pId)
    throws FinderException, EJBException
  {
    Object[] args = {pId};
    return (TopologyDef)RJSupport.executeRqlStatementForOne(sFindById, args, sItemDescriptor, sFactory);
  }
  
  public int countOfAllTopologies()
    throws FinderException, EJBException
  {
    // The count query has no parameters, so null is passed as the argument array.
    return RJSupport.executeRqlCountStatement(sCountOfAllTopologies, null, sItemDescriptor);
  }
  
  public atg.epub.project.TopologyDef findPrimary()
    throws FinderException, EJBException
  {
    // The primary and surrogate lookups differ only in the value of the primary flag they match.
    return (TopologyDef)RJSupport.executeRqlStatementForOne(sFindPrimary, null, sItemDescriptor, sFactory);
  }
  
  public atg.epub.project.TopologyDef findSurrogate()
    throws FinderException, EJBException
  {
    return (TopologyDef)RJSupport.executeRqlStatementForOne(sFindSurrogate, null, sItemDescriptor, sFactory);
  }
  
  @Override
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    // Builds a new ArrayList in the input's iteration order. A null element becomes a null entry
    // because sFactory.wrap returns null for it, and a null collection throws
    // NullPointerException.
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();
    while (it.hasNext()) {
      coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
    }  
    
    return coll;
  
  }
  
  @Override
  public TopologyDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {
    // The false flag has no effect, since sFactory decides newness from the item itself.
    return (TopologyDef) sFactory.wrap(pRepositoryItem, false);
  }  
  
  
  public void remove(Object primaryKey)
    throws RemoveException, EJBException
  {
    // Removal passes the key straight to the repository without wrapping an item first.
    RJSupport.removeInstance(sRepository, primaryKey, "topologyDef",
      "atg.epub.project.TopologyDef");
  }
  
}
