/*
 * Serves as the abstract base for Process homes and routes each service-level call to one shared
 * static `ProcessHomeMethods`. Each method first resolves the components that call needs from
 * `dynamo:` component paths via `RJSupport.resolveImplicitInput`, then passes them along with this
 * home. Between them the methods resolve ProcessServices, the transaction manager, the workflow
 * view and manager, the version manager, the versioning layer tools, the current date and the
 * deployment server, each only as a given method needs it. Lookups repeat on every call; nothing
 * is cached in fields. `wrapRepositoryItem` and `wrapRepositoryItems` return null here.
 */
package atg.epub.project;

import atg.deployment.server.DeploymentServer;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.pv.ProcessHome_PV;
import atg.epub.servlet.VersioningLayerTools;
import atg.process.action.ActionException;
import atg.repository.RepositoryItem;
import atg.repository.tojava.runtime.RJSupport;
import atg.service.lockmanager.LockManagerException;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;
import atg.workflow.process.action.VersionConflictException;

import java.io.Serializable;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

abstract class _ProcessHome_Impl
  implements ProcessHome_PV, Serializable
{

  /**
   * Returns null for any input collection, including an empty one, so no wrapped collection comes
   * from this base class.
   */
  public Collection wrapRepositoryItems(Collection inputItems)
  {
     return null;
  }
  /**
   * Likewise returns null for any item.
   */
  public Process wrapRepositoryItem(RepositoryItem inputItem) {
    return null;
  }

  /**
   * One instance, created when the class initializes and shared by every home of this class and
   * its subclasses; each service method below delegates to it. Changing its state would therefore
   * affect all homes at once.
   */
  static ProcessHomeMethods _sprocessMethodsImpl = 
                                         new ProcessHomeMethods();

  _ProcessHome_Impl()
  {
    super();
  }


  // create integrated service method
  public Process createProcess(String pName, String pFlowName)
    throws ActionException, WorkflowException, 
            CreateException, TransactionDemarcationException, EJBException
  {
    // The method-name and `"atg.epub.project.Process"` strings passed to each lookup identify the
    // calling method and type to RJSupport. Here only ProcessServices is resolved, and this home
    // is passed between the names and the services.
    EPubService pServices = (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "createProcess", "atg.epub.project.Process");
    return _sprocessMethodsImpl.createProcess(pName, pFlowName, this, pServices);
  }
  // create integrated service method
  public Process createProcessForImport(String pName, String pFlowName)
    throws ActionException, WorkflowException, 
            CreateException, TransactionDemarcationException, EJBException
  {
    // Resolves the transaction manager and ProcessServices, then passes them after this home, in
    // that order, to match the `ProcessHomeMethods` parameter list.
    TransactionManager pTransactionManager = (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "createProcessForImport", "atg.epub.project.Process");
    EPubService pServices = (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "createProcessForImport", "atg.epub.project.Process");
    return _sprocessMethodsImpl.createProcessForImport(pName, pFlowName, this, pTransactionManager, pServices);
  }
  // create integrated service method
  public Process createProcessForImport(String pName, String pFlowName, boolean pAutoDeploy)
    throws ActionException, WorkflowException, 
            CreateException, TransactionDemarcationException, EJBException
  {
    // Same lookups as the two-argument overload; `pAutoDeploy` is inserted between the flow name
    // and this home in the delegated call.
    TransactionManager pTransactionManager = (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "createProcessForImport", "atg.epub.project.Process");
    EPubService pServices = (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "createProcessForImport", "atg.epub.project.Process");
    return _sprocessMethodsImpl.createProcessForImport(pName, pFlowName, pAutoDeploy, this, pTransactionManager, pServices);
  }
  // void integrated service method
  public void deployProcessForImport(String pProcessId, String pUserId, String pDeploymentMessage, String[] pDeploymentTargets)
    throws FinderException, 
            JMSException, WorkflowException, 
            VersionException, VersionConflictException, 
            AssetLockException, LockManagerException, 
            PublishingException, TransactionDemarcationException, EJBException
  {
    // Resolves three components, in order the deployment server, transaction manager and
    // ProcessServices. They follow the four caller arguments and this home in the delegated call.
    // The delegate's checked exceptions pass through unchanged.
    DeploymentServer pDeploymentServer = (DeploymentServer) RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer", DeploymentServer.class, true, "pDeploymentServer", "deployProcessForImport", "atg.epub.project.Process");
    TransactionManager pTransactionManager = (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "deployProcessForImport", "atg.epub.project.Process");
    EPubService pServices = (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "deployProcessForImport", "atg.epub.project.Process");
    _sprocessMethodsImpl.deployProcessForImport(pProcessId, pUserId, pDeploymentMessage, pDeploymentTargets, this, pDeploymentServer, pTransactionManager, pServices);
  }
  // create integrated service method
  public Process initializeProcess(Process pProcess, String pFlowName)
    throws ActionException, WorkflowException, 
            CreateException, TransactionDemarcationException, EJBException
  {
    // Resolves seven components, more than any other method here, and passes them in exactly this
    // order after the process, flow name and home; reordering either side would hand a component
    // to the wrong parameter.
    WorkflowView pWorkflowView = (WorkflowView) RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowView", WorkflowView.class, true, "pWorkflowView", "initializeProcess", "atg.epub.project.Process");
    WorkflowManager pWorkflowManager = (WorkflowManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager", WorkflowManager.class, true, "pWorkflowManager", "initializeProcess", "atg.epub.project.Process");
    VersionManager pVersionManager = (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class, true, "pVersionManager", "initializeProcess", "atg.epub.project.Process");
    VersioningLayerTools pVersioningLayerTools = (VersioningLayerTools) RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools", VersioningLayerTools.class, true, "pVersioningLayerTools", "initializeProcess", "atg.epub.project.Process");
    TransactionManager pTransactionManager = (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "initializeProcess", "atg.epub.project.Process");
    CurrentDate pCurrentDate = (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class, true, "pCurrentDate", "initializeProcess", "atg.epub.project.Process");
    EPubService pServices = (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "initializeProcess", "atg.epub.project.Process");
    return _sprocessMethodsImpl.initializeProcess(pProcess, pFlowName, this, pWorkflowView, pWorkflowManager, pVersionManager, pVersioningLayerTools, pTransactionManager, pCurrentDate, pServices);
  }
  // create integrated service method
  public Process initializeProcessWithGlobalWorkflow(Process pProcess, String pFlowName)
    throws ActionException, WorkflowException, 
            CreateException, TransactionDemarcationException, EJBException
  {
    // Matches `initializeProcess` except that no WorkflowView is resolved; the six remaining
    // components are passed in the same relative order.
    WorkflowManager pWorkflowManager = (WorkflowManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager", WorkflowManager.class, true, "pWorkflowManager", "initializeProcessWithGlobalWorkflow", "atg.epub.project.Process");
    VersionManager pVersionManager = (VersionManager) RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService", VersionManager.class, true, "pVersionManager", "initializeProcessWithGlobalWorkflow", "atg.epub.project.Process");
    VersioningLayerTools pVersioningLayerTools = (VersioningLayerTools) RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools", VersioningLayerTools.class, true, "pVersioningLayerTools", "initializeProcessWithGlobalWorkflow", "atg.epub.project.Process");
    TransactionManager pTransactionManager = (TransactionManager) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager", TransactionManager.class, true, "pTransactionManager", "initializeProcessWithGlobalWorkflow", "atg.epub.project.Process");
    CurrentDate pCurrentDate = (CurrentDate) RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate", CurrentDate.class, true, "pCurrentDate", "initializeProcessWithGlobalWorkflow", "atg.epub.project.Process");
    EPubService pServices = (EPubService) RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProcessServices", EPubService.class, true, "pServices", "initializeProcessWithGlobalWorkflow", "atg.epub.project.Process");
    return _sprocessMethodsImpl.initializeProcessWithGlobalWorkflow(pProcess, pFlowName, this, pWorkflowManager, pVersionManager, pVersioningLayerTools, pTransactionManager, pCurrentDate, pServices);
  }
}
