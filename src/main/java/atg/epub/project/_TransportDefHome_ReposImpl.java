/*
 * Creates, finds, wraps and removes transport definition items in the secured publishing
 * repository. The constructor stores the repository and the transportDef item descriptor in static
 * fields, so every instance and the shared factory work against the same values. The constructor
 * must therefore run before any create, find or remove call. Items from the repository pass
 * through sFactory, which turns each one into a repository-backed TransportDef wrapper.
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

public class _TransportDefHome_ReposImpl extends _TransportDefHome_Impl {
	private static final long serialVersionUID = 1L;

  public static Repository sRepository;
  public static RepositoryItemDescriptor sItemDescriptor;
  public static RepositoryItemObjectFactory sFactory;

  static {
    // A null item gives null. Otherwise the wrapper is marked newly created exactly when the item
    // is transient, taken from pItem.isTransient() rather than from the pNewlyCreated argument.
    sFactory = new RepositoryItemObjectFactory() {
      public Object wrap(RepositoryItem pItem, boolean pNewlyCreated) {
        if(pItem == null)
            return null;
        else
            return new _TransportDef_ReposImpl(pItem, pItem.isTransient());
      }
    };
  }

    _TransportDefHome_ReposImpl() throws DataModelException {
        // These assignments are to static fields, so each new instance repeats the lookups and
        // replaces the shared values.
        sRepository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");
        sItemDescriptor = RJSupport.findItemDescriptor(
            "/atg/epub/SecuredPublishingRepository", sRepository, 
            "transportDef");
    }

    public TransportDef create() 
         throws CreateException, EJBException 
    {
      return (TransportDef) RJSupport.createNewRepository(
          sRepository,
          "/atg/epub/SecuredPublishingRepository",
          "transportDef",
          sFactory);
    }

    public TransportDef create(String pId) 
         throws CreateException, EJBException 
    {
      // Same as create() except that the caller picks the repository id.
      return (TransportDef) RJSupport.createNewRepository(
          sRepository,
          "/atg/epub/SecuredPublishingRepository",
          "transportDef",
          pId,
          sFactory);
    }

    public TransportDef findByPrimaryKey(String primaryKey) 
        throws FinderException, EJBException 
    {
      return (TransportDef) RJSupport.findByRepositoryId(
          primaryKey, 
          sRepository,
          "transportDef",
          sFactory);
    }

    /**
     * Produces one output entry per input item in iteration order. A null item becomes a null
     * entry, and an empty input gives an empty list.
     */
    public Collection wrapRepositoryItems(Collection pRepositoryItems) {
	  Collection coll = new ArrayList();
	  Iterator it = pRepositoryItems.iterator();
	  while(it.hasNext())
	    coll.add(wrapRepositoryItem((RepositoryItem)it.next()));
	  return coll;
	}
	public TransportDef wrapRepositoryItem(RepositoryItem pRepositoryItem) {
	  // The false argument does not change the result, because the factory reads the new flag from
	  // the item itself.
	  return (TransportDef) sFactory.wrap(pRepositoryItem, false);
	}
  
  	public void remove(Object primaryKey)
        throws RemoveException, EJBException 
    {
        // Removal by key goes straight to the repository without building a wrapper first.
        RJSupport.removeInstance(
            sRepository,
            primaryKey,
            "transportDef",
            "atg.epub.project.TransportDef");
    }
}
