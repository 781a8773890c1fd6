/*
 * Serves as the home that makes AgentDef beans. create() first resolves the secured publishing
 * repository, replaces a GenericSecuredRepository wrapper with the repository it wraps, and looks
 * up the "agentDef" item descriptor. Only if that lookup succeeds does it return a new
 * _AgentDef_BeanImpl. The id-taking create and findByPrimaryKey never consult storage.
 */
package atg.epub.project;

import atg.adapter.secure.GenericSecuredRepository;
import atg.datamodel.DataModelException;
import atg.repository.Repository;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.tojava.runtime.RJSupport;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;

public class _AgentDefHome_BeanImpl extends _AgentDefHome_Impl {
	private static final long serialVersionUID = 1L;

	_AgentDefHome_BeanImpl() throws EJBException {
  }

  /**
   * Create a new AgentDef project object.
   */
  public AgentDef create() throws CreateException, EJBException {
    Repository repository = null;
    RepositoryItemDescriptor itemDesc = null;
    try {
      repository = RJSupport.findRepository("/atg/epub/SecuredPublishingRepository");

      if (repository instanceof GenericSecuredRepository)
        repository = ((GenericSecuredRepository)repository).getRepository();

      itemDesc = RJSupport.findItemDescriptor("/atg/epub/SecuredPublishingRepository",
                                              repository,
                                              "agentDef");
    }
    catch (DataModelException ex) {
      // Rewrapping keeps create within its EJB throws clause, so a failed lookup surfaces as
      // EJBException and no bean is built.
      throw new EJBException(ex);
    }

    AgentDef beanObject = new _AgentDef_BeanImpl();
    return beanObject;
  }

  /**
   * Create a new AgentDef project object; the passed-in id is not used.
   */
  public AgentDef create(String pId) throws CreateException, EJBException {
    return this.create();
  }

  public AgentDef findByPrimaryKey(String primaryKey) throws FinderException, EJBException {
    // Thrown for every key, null included.
    throw new ObjectNotFoundException();
  }

  public void remove(Object primaryKey) throws RemoveException, EJBException {
  }
}
