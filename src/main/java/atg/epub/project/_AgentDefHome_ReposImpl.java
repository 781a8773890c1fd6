/*
 * Wraps entries of the "agentDef" item descriptor in the secured publishing repository as AgentDef
 * objects, and creates, finds and removes them. The constructor looks up the repository and
 * descriptor and stores them in static fields that every later call reads, so one instance must be
 * built before create, find or remove is used. Creation and lookup go through RJSupport, which
 * hands each repository item to sFactory to become an _AgentDef_ReposImpl.
 */
package atg.epub.project;

import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;
import atg.repository.tojava.runtime.RepositoryItemObjectFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;

public class _AgentDefHome_ReposImpl extends _AgentDefHome_Impl {

  private static final long serialVersionUID = 1L;

  /**
   * Static, so every constructor call overwrites the values that all instances share.
   */
  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  public static RepositoryItemObjectFactory sFactory = 
    new RepositoryItemObjectFactory() {
      // Null items map to null rather than a wrapper, and the item's own transient flag is passed
      // on; the pNewlyCreated argument is not consulted.
      public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
        return pItem == null ? null : 
          new _AgentDef_ReposImpl(pItem, pItem.isTransient());
      }
    };
  _AgentDefHome_ReposImpl() throws DataModelException {
    sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
    sItemDescriptor = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository",
                                    sRepository,
                                    "agentDef");
  }
  
  public AgentDef create() throws CreateException, EJBException {
    return (AgentDef) RJSupport.createNewRepository(sRepository, 
                                   "/atg/epub/SecuredPublishingRepository", "agentDef",
				   sFactory);
  }

  public AgentDef create(String pId) throws CreateException, EJBException {
    return (AgentDef) RJSupport.createNewRepository(sRepository, 
                                   "/atg/epub/SecuredPublishingRepository", "agentDef",
                                   pId, sFactory);
  }

  public AgentDef findByPrimaryKey(String primaryKey) throws FinderException, EJBException {
    return (AgentDef)
    RJSupport.findByRepositoryId(primaryKey, sRepository, "agentDef", sFactory);
  }

  /**
   * Returns a new ArrayList in the source's iteration order, one entry per item, so null items
   * become null entries and an empty input gives an empty list.
   */
  public Collection wrapRepositoryItems(Collection pRepositoryItems) {
    Collection coll = new ArrayList();
    Iterator it = pRepositoryItems.iterator();

    while (it.hasNext()) {
      coll.add(wrapRepositoryItem((RepositoryItem) it.next()));
    }

    return coll;
  }

  public AgentDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {

    return (AgentDef)
      sFactory.wrap(pRepositoryItem, false);
  }

  /**
   * Needs both the descriptor name and the fully qualified AgentDef interface name, unlike create
   * and find, which pass only the descriptor name.
   */
  public void remove(Object primaryKey) throws RemoveException, EJBException {
    RJSupport.removeInstance(sRepository, primaryKey, "agentDef",
                                                      "atg.epub.project.AgentDef");
}
  
}
