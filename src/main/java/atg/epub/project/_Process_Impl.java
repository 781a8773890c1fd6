/*
 * Base class for both the repository-backed and the in-memory forms of Process, holding the
 * behaviour they share. copyTo moves property values from this object into another Process through
 * its getters and setters. The business operations (addHistory, complete, delete, getLastProject
 * and processData access) are not implemented here: each one resolves the services it needs
 * through RJSupport.resolveImplicitInput on every call and hands them, with this object, to one
 * static ProcessMethods instance. Subclasses supply the property storage and the persistence
 * hooks.
 */
package atg.epub.project;

import atg.dtm.TransactionDemarcationException;
import atg.epub.project.pv.Process_PV;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJSupport;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 * This is a basic implementation of the Process interface, shared by
 * the RepositoryImpl and BeanImpl subclasses.
 **/

public abstract class
_Process_Impl
  implements
    Process_PV,
    Serializable
{

  //-------------------------------------
  // standard methods
  //-------------------------------------

  public boolean isRemoved()
    throws EJBException
  {
    // Default answer for every subclass that does not override it; the bean form keeps this and so
    // never reports removal.
    return false;
  }

  public String _getItemDescriptorName()
  {
    // The item descriptor name ties this type to the process descriptor in the repository.
    return "process";
  }

  public Class _getObjectInterfaceClass()
  {
    return Process.class;
  }

  /**
   * Copies fourteen properties, leaving out id, version and workflow; the destination's setters
   * decide whether collections are stored by reference, which the bean setters do.
   */
  public void
copyTo(Process destination)
  throws EJBException
  {
    // Each destination setter may call its own prepareInstanceForWrite, so copying into a
    // repository-backed Process can fetch a mutable item there.
    destination.setActivity(getActivity());
    destination.setCompletionDate(getCompletionDate());
    destination.setCreationDate(getCreationDate());
    destination.setCreator(getCreator());
    destination.setDescription(getDescription());
    destination.setDisplayName(getDisplayName());
    destination.setHistory(getHistory());
    destination.setPreviousProjectIds(getPreviousProjectIds());
    destination.setProject(getProject());
    destination.setStatus(getStatus());
    destination.setStatusDetail(getStatusDetail());
    // For a bean destination, source and destination then share the same Set object, and the same
    // holds for history, previousProjectIds and workflowInstances.
    destination.setTaskInfos(getTaskInfos());
    destination.setWorkflowId(getWorkflowId());
    destination.setWorkflowInstances(getWorkflowInstances());
  }

  //-------------------------------------
  // Process method implementations
  //-------------------------------------

  static ProcessMethods _sprocessMethodImpls = new ProcessMethods();

  public History
addHistory
    (String pAction, String pActionType, String pDescription, Collection pParams)
    throws CreateException, TransactionDemarcationException, EJBException
  {
    // Services are looked up on every call instead of being cached, and this object is passed
    // along so ProcessMethods works the same whether it is a bean or a repository wrapper.
    return _sprocessMethodImpls.addHistory
      (pAction, pActionType, pDescription, pParams, this,
       (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "addHistory", "atg.epub.project.Process"),
       (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class, true, "pCurrentDate", "addHistory", "atg.epub.project.Process"),
       (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices", EPubService.class, true, "pServices", "addHistory", "atg.epub.project.Process"));
  }

  public void
complete
    ()
    throws TransactionDemarcationException, EJBException
  {
    // Same delegation pattern: this object plus a transaction manager, a current-date service and
    // a process service resolved at call time.
    _sprocessMethodImpls.complete
      (this,
       (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "complete", "atg.epub.project.Process"),
       (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class, true, "pCurrentDate", "complete", "atg.epub.project.Process"),
       (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "complete", "atg.epub.project.Process"));
  }

  public void
delete
    ()
    throws InvalidStateException, RemoveException, TransactionDemarcationException, EJBException
  {
    // Resolves no CurrentDate service, and passes only the process, a transaction manager and a
    // service.
    _sprocessMethodImpls.delete
      (this,
       (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "delete", "atg.epub.project.Process"),
       (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "delete", "atg.epub.project.Process"));
  }

  public Project
getLastProject
    ()
    throws FinderException, EJBException
  {
    return _sprocessMethodImpls.getLastProject
      (this,
       (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "getLastProject", "atg.epub.project.Process"));
  }

  public RepositoryItem
getProcessData
    ()
    throws EJBException
  {
    // processData has no field or stored property here; reading it goes through ProcessMethods
    // with the resolved VersionManager.
    return _sprocessMethodImpls.getProcessData
      (this,
       (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class, true, "pVersionManager", "getProcessData", "atg.epub.project.Process"),
       (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "getProcessData", "atg.epub.project.Process"));
  }

  public void
setProcessData
    (RepositoryItem pValue)
    throws EJBException
  {
    // The value is passed before this object, reversing the argument order used by the getter.
    _sprocessMethodImpls.setProcessData
      (pValue, this,
       (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class, true, "pVersionManager", "setProcessData", "atg.epub.project.Process"),
       (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "setProcessData", "atg.epub.project.Process"));
  }
}
