/*
 * Represents a publishing project whose plain properties are read and written through accessors
 * from the implemented interface and a concrete subclass, while every other operation is forwarded
 * to a single static ProjectMethods instance. Each forwarding method passes its own arguments
 * first, then this object, then a fixed set of Nucleus components. Those components are looked up
 * by path during every call and are never stored in fields. The copy routine transfers all
 * properties to another Project and keeps the has-value state of its three tri-state booleans. The
 * remaining methods return constants that identify the descriptor and interface.
 */
package atg.epub.project;

import atg.deployment.common.DeploymentException;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.deployment.server.WorkflowAdvancer;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.pv.Project_PV;
import atg.epub.servlet.VersioningLayerTools;
import atg.repository.RepositoryException;
import atg.repository.tojava.runtime.RJSupport;
import atg.service.lockmanager.ClientLockManager;
import atg.service.lockmanager.LockManagerException;
import atg.service.util.CurrentDate;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.WorkflowException;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowSubjectAccess;
import atg.workflow.process.action.VersionConflictException;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.transaction.TransactionManager;

/**
 * Implementation class for Project. Its methods delegate to ProjectMethods,
 * passing the Nucleus components they need.
 *
 */
public abstract class _Project_Impl
  implements Project_PV, Serializable
{
    /**
     * Accessor for the isRemoved property.  Always returns false.
     *
     */
    public boolean isRemoved()
      throws EJBException
    {
      // The result is a literal. No field, property or delegate call feeds it, so it stays false
      // even after delete or abandon has been forwarded for this same object.
      return false;
    } // end isRemoved()

    /**
     * Get the name of the descriptor that describes this item.
     *
     * @return "project" the name of this repository item descriptor
     */
    public String _getItemDescriptorName()
    {
      // The string is a literal, so every instance reports the same descriptor name whatever its
      // property values. A subclass can change it only by overriding this method.
      return  "project";
    }

    /**
     * Get the Object's interface class.
     *
     */
    public Class _getObjectInterfaceClass()
    {
      // The class returned is Project, not Project_PV, the interface this class declares, so
      // callers that reflect on it see the Project type.
      return Project.class;
    }

    /**
     * Copy this Project's properties to the given Project.
     *
     * @param pObject the Object to copy the properties to.
     */
    public void copyTo(Project pObject)
      throws EJBException
    {
      // Each of the three boolean properties is tri-state: a value plus a separate has-value flag.
      // When the source has no value, the target is told it has none, instead of receiving
      // whatever isCheckedIn reports. For example, a source whose checkedIn was never set produces
      // setHasCheckedIn(false) on the target. A source with checkedIn true produces
      // setCheckedIn(true).
      if(!this.getHasCheckedIn())
        pObject.setHasCheckedIn(false);
      else
        pObject.setCheckedIn(this.isCheckedIn());
      // From here on, properties go from getter to setter with no null check or conversion, so a
      // null on the source is handed to the target's setter as null.
      pObject.setCheckinDate(this.getCheckinDate());
      pObject.setCompletionDate(this.getCompletionDate());
      pObject.setCreationDate(this.getCreationDate());
      pObject.setCreator(this.getCreator());
      // The five deployment properties are copied one by one as independent values. Nothing here
      // checks that their per-target contents agree, so the target is only as consistent as the
      // source was.
      pObject.setDeploymentApprovalTimes(this.getDeploymentApprovalTimes());
      pObject.setDeploymentIds(this.getDeploymentIds());
      pObject.setDeploymentSnapshots(this.getDeploymentSnapshots());
      pObject.setDeploymentStatuses(this.getDeploymentStatuses());
      pObject.setDeploymentTimes(this.getDeploymentTimes());
      pObject.setDescription(this.getDescription());
      pObject.setDisplayName(this.getDisplayName());
      // Same tri-state rule as checkedIn, applied to editable: an unset source clears the target's
      // has-flag rather than writing a value.
      if(!this.getHasEditable())
        pObject.setHasEditable(false);
      else
        pObject.setEditable(this.isEditable());
      pObject.setHistory(this.getHistory());
      // Same tri-state rule for locked. A source with no lock value leaves the target flagged as
      // having none, and no lock value is written.
      if(!this.getHasLocked())
        pObject.setHasLocked(false);
      else
        pObject.setLocked(this.isLocked());
      pObject.setStatus(this.getStatus());
      pObject.setStatusDetail(this.getStatusDetail());
      pObject.setWorkflowId(this.getWorkflowId());
      // The stored workspace property is passed as is. copyTo does not go through the version
      // manager the way resolveWorkspace does.
      pObject.setWorkspace(this.getWorkspace());
    } /* end copyTo(Project pObject) */

    /**
     * This ProjectMethods instance is created when the class is initialised and shared by every
     * project object in the JVM. Each operation hands it this object so it knows which project to
     * act on. Because the field is static, it is not part of a project's serialized state, and a
     * deserialized project uses the same shared instance.
     */
    static ProjectMethods _sprojectMethodImpls = new ProjectMethods();

    /**
     * Forwards to ProjectMethods.checkin with the user name and comment unchanged, this project,
     * and the largest component set in the class. That set is the deployment server, version
     * manager, transaction manager, client lock manager and project services. Nothing is caught
     * here, so lock, version, conflict and transaction failures reach the caller unchanged.
     */
    public void checkin(String pUsername,
                        String pComment)
      throws LockManagerException,
             VersionException,
             VersionConflictException,
             TransactionDemarcationException,
             PublishingException,
             AssetLockException,
             EJBException
    {
      // Java evaluates arguments left to right, so the components are looked up in the order
      // written, and only then does the delegate run. If any lookup throws, the delegate is never
      // entered. Each resolveImplicitInput call gets a Nucleus path, the class the result is cast
      // to, the flag true, and three labels: the delegate parameter name, the calling method name
      // and the Project interface name. Every method below follows the same pattern.
      _sprojectMethodImpls.checkin(pUsername,
                                   pComment,
                                   this,
                                   (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "checkin",
    "atg.epub.project.Project"),
                                   (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "checkin",
    "atg.epub.project.Project"),
                                   (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "checkin",
    "atg.epub.project.Project"),
                                   (ClientLockManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/ClientLockManager",ClientLockManager.class,true,
    "pClientLockManager",
    "checkin",
    "atg.epub.project.Project"),
                                   (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "checkin",
    "atg.epub.project.Project"));
    } /* end checkin */

    /**
     * This method returns the delegate's boolean unchanged. It supplies only the version manager
     * and services, with no transaction manager or lock manager, unlike the methods that change
     * assets.
     */
    public boolean assetsUpToDate()
      throws VersionException,
             EJBException
    {
      return _sprojectMethodImpls.assetsUpToDate(this,
                                                 (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "assetsUpToDate",
    "atg.epub.project.Project"),
                                                 (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "assetsUpToDate",
    "atg.epub.project.Project"));
    } /* end assetsUpToDate */

    /**
     * This overload differs from the no-argument complete only by passing pFireCompleteMessage
     * through first. Both receive the same five components: transaction manager, workflow manager,
     * workflow subject access, current date and services.
     */
    public void complete(boolean pFireCompleteMessage)
      throws TransactionDemarcationException,
             WorkflowException,
             FinderException,
             JMSException,
             EJBException
    {
      // The flag is placed ahead of this project, which selects the two-part
      // ProjectMethods.complete overload rather than the one used below.
      _sprojectMethodImpls.complete(pFireCompleteMessage,
                                    this,
                                    (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "complete",
    "atg.epub.project.Project"),
                                    (WorkflowManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager",WorkflowManager.class,true,
    "pWorkflowManager",
    "complete",
    "atg.epub.project.Project"),
                                    (WorkflowSubjectAccess)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowSubjectAccess",WorkflowSubjectAccess.class,true,
    "pSubjectAccess",
    "complete",
    "atg.epub.project.Project"),
                                    (CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate",CurrentDate.class,true,
    "pCurrentDate",
    "complete",
    "atg.epub.project.Project"),
                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "complete",
    "atg.epub.project.Project"));
    } /* end complete */

    /**
     * Forwards to the ProjectMethods.complete overload that has no message flag. Whatever that
     * overload does about a completion message is decided there, not here.
     */
    public void complete()
      throws TransactionDemarcationException,
             WorkflowException,
             FinderException,
             JMSException,
             EJBException
    {
      // The component list is identical to the flagged overload's. A change to one list usually
      // needs the same change in the other to keep the two overloads on the same components.
      _sprojectMethodImpls.complete(this,
                                    (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "complete",
    "atg.epub.project.Project"),
                                    (WorkflowManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowManager",WorkflowManager.class,true,
    "pWorkflowManager",
    "complete",
    "atg.epub.project.Project"),
                                    (WorkflowSubjectAccess)RJSupport.resolveImplicitInput("dynamo:/atg/epub/workflow/WorkflowSubjectAccess",WorkflowSubjectAccess.class,true,
    "pSubjectAccess",
    "complete",
    "atg.epub.project.Project"),
                                    (CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate",CurrentDate.class,true,
    "pCurrentDate",
    "complete",
    "atg.epub.project.Project"),
                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "complete",
    "atg.epub.project.Project"));
    } /* end complete */

    /**
     * Forwards with the transaction manager, deployment server and services, and no workflow
     * manager. The workflow, finder and JMS exceptions it declares can come only from the lookups
     * or the delegate, since nothing here catches or raises them.
     */
    public void abandon()
      throws TransactionDemarcationException,
             WorkflowException,
             FinderException,
             JMSException,
             EJBException
    {
      _sprojectMethodImpls.abandon(this,
                                   (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "abandon",
    "atg.epub.project.Project"),
                                   (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "abandon",
    "atg.epub.project.Project"),
                                   (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "abandon",
    "atg.epub.project.Project"));
    } /* end abandon */

    /**
     * pSourceProject is passed ahead of this project, so the delegate receives the two projects in
     * that fixed order. Only the transaction manager and services are supplied, with no version
     * manager or lock manager.
     */
    public void cloneAssets(Project pSourceProject)
      throws RepositoryException,
             InvalidAssetException,
             VersionException,
             TransactionDemarcationException,
             LockManagerException,
             PublishingException,
             EJBException
    {
      _sprojectMethodImpls.cloneAssets(pSourceProject,
                                       this,
                                       (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "cloneAssets",
    "atg.epub.project.Project"),
                                       (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "cloneAssets",
    "atg.epub.project.Project"));
    } /* end cloneAssets */

    /**
     * Returns the History object from ProjectMethods.addHistory unchanged. The four caller values
     * are passed in their declared order, followed by this project, the transaction manager,
     * CurrentDate and services. pParams is accepted as any Collection, and its contents and
     * nullness are not checked here.
     */
    public History addHistory(String pAction,
                              String pActionType,
                              String pDescription,
                              Collection pParams)
      throws CreateException,
             TransactionDemarcationException,
             EJBException
    {
      return _sprojectMethodImpls.addHistory(pAction,
                                             pActionType,
                                             pDescription,
                                             pParams,
                                             this,
                                             (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "addHistory",
    "atg.epub.project.Project"),
                                             (CurrentDate)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/CurrentDate",CurrentDate.class,true,
    "pCurrentDate",
    "addHistory",
    "atg.epub.project.Project"),
                                             (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "addHistory",
    "atg.epub.project.Project"));
    } /* end addHistory */

    /**
     * Both delete overloads hand over the same five components: version manager, deployment
     * server, transaction manager, versioning layer tools and services. This one has no message
     * status, which selects the delegate overload without one.
     */
    public void delete(String pInitiatorID)
      throws RemoveException,
             VersionException,
             DeploymentException,
             PublishingException,
             TransactionDemarcationException,
             JMSException,
             EJBException
    {
      _sprojectMethodImpls.delete(pInitiatorID,
                                  this,
                                  (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "delete",
    "atg.epub.project.Project"),
                                  (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "delete",
    "atg.epub.project.Project"),
                                  (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "delete",
    "atg.epub.project.Project"),
                                  (VersioningLayerTools)RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools",VersioningLayerTools.class,true,
    "pVLTools",
    "delete",
    "atg.epub.project.Project"),
                                  (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "delete",
    "atg.epub.project.Project"));
    } /* end delete */

    /**
     * pMessageStatus is forwarded as a plain int ahead of the initiator id. Its range is not
     * checked here, so any int reaches the delegate.
     */
    public void delete(int pMessageStatus,
                       String pInitiatorID)
      throws RemoveException,
             VersionException,
             DeploymentException,
             PublishingException,
             TransactionDemarcationException,
             JMSException,
             EJBException
    {
      _sprojectMethodImpls.delete(pMessageStatus,
                                  pInitiatorID,
                                  this,
                                  (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "delete",
    "atg.epub.project.Project"),
                                  (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "delete",
    "atg.epub.project.Project"),
                                  (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "delete",
    "atg.epub.project.Project"),
                                  (VersioningLayerTools)RJSupport.resolveImplicitInput("dynamo:/atg/epub/servlet/VersioningLayerTools",VersioningLayerTools.class,true,
    "pVLTools",
    "delete",
    "atg.epub.project.Project"),
                                  (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "delete",
    "atg.epub.project.Project"));
    } /* end delete */

    /**
     * The asset identifiers arrive as plain strings, whereas assetInProject and revertAsset take
     * VersionManagerURI objects. No conversion happens in this method, and neither a null array
     * nor an empty one is rejected before forwarding.
     */
    public void addAsset(String[] pAssetURIs)
      throws InvalidAssetException,
             RepositoryException,
             VersionException,
             TransactionDemarcationException,
             LockManagerException,
             PublishingException,
             EJBException
    {
      _sprojectMethodImpls.addAsset(pAssetURIs,
                                    this,
                                    (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "addAsset",
    "atg.epub.project.Project"),
                                    (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "addAsset",
    "atg.epub.project.Project"),
                                    (ClientLockManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/service/ClientLockManager",ClientLockManager.class,true,
    "pClientLockManager",
    "addAsset",
    "atg.epub.project.Project"),
                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "addAsset",
    "atg.epub.project.Project"));
    } /* end addAsset */

    /**
     * The boolean comes straight from the delegate. Only the version manager and services are
     * supplied, with no transaction manager, as suits a query.
     */
    public boolean assetInProject(VersionManagerURI pAssetURI)
      throws InvalidAssetException,
             EJBException
    {
      return _sprojectMethodImpls.assetInProject(pAssetURI,
                                                 this,
                                                 (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "assetInProject",
    "atg.epub.project.Project"),
                                                 (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "assetInProject",
    "atg.epub.project.Project"));
    } /* end assetInProject */

    /**
     * pVersion is a string passed unchanged. This method does not check that it names an existing
     * version of pAssetURI; any such check belongs to the delegate.
     */
    public void revertAsset(VersionManagerURI pAssetURI,
                            String pVersion)
      throws InvalidAssetException,
             VersionException,
             TransactionDemarcationException,
             RepositoryException,
             EJBException
    {
      _sprojectMethodImpls.revertAsset(pAssetURI,
                                       pVersion,
                                       this,
                                       (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "revertAsset",
    "atg.epub.project.Project"),
                                       (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "revertAsset",
    "atg.epub.project.Project"),
                                       (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "revertAsset",
    "atg.epub.project.Project"));
    } /* end revertAsset */

    /**
     * Like addAsset, this method takes string identifiers and passes them unconverted. It supplies
     * no lock manager, so any lock handling is left to the delegate and the components it
     * receives.
     */
    public void discardAsset(String[] pAssetURIs)
      throws InvalidAssetException,
             PublishingException,
             VersionException,
             TransactionDemarcationException,
             EJBException
    {
      _sprojectMethodImpls.discardAsset(pAssetURIs,
                                        this,
                                        (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "discardAsset",
    "atg.epub.project.Project"),
                                        (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "discardAsset",
    "atg.epub.project.Project"),
                                        (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "discardAsset",
    "atg.epub.project.Project"));
    } /* end discardAsset */

    /**
     * The four updateDeployment methods share one shape: a target id plus one value, forwarded
     * with the deployment server and services. Only EJBException is declared, so no other checked
     * exception can escape these calls. pApprovalFlag is a boxed Integer and may be null as far as
     * this method is concerned.
     */
    public void updateDeploymentStatuses(String pTargetID,
                                         Integer pApprovalFlag)
      throws EJBException
    {
      _sprojectMethodImpls.updateDeploymentStatuses(pTargetID,
                                                    pApprovalFlag,
                                                    this,
                                                    (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "updateDeploymentStatuses",
    "atg.epub.project.Project"),
                                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "updateDeploymentStatuses",
    "atg.epub.project.Project"));
    } /* end updateDeploymentStatuses */

    /**
     * Same shape as updateDeploymentStatuses. pSnapshotID is forwarded together with pTargetID,
     * and neither is checked for null or emptiness here.
     */
    public void updateDeploymentSnapshots(String pTargetID,
                                          String pSnapshotID)
      throws EJBException
    {
      _sprojectMethodImpls.updateDeploymentSnapshots(pTargetID,
                                                     pSnapshotID,
                                                     this,
                                                     (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "updateDeploymentSnapshots",
    "atg.epub.project.Project"),
                                                     (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "updateDeploymentSnapshots",
    "atg.epub.project.Project"));
    } /* end updateDeploymentSnapshots */

    /**
     * pDeploymentTime is a java.sql.Timestamp passed as given. The revert methods below take a
     * Calendar instead, and no conversion between the two happens in this class.
     */
    public void updateDeploymentTimes(String pTargetID,
                                      Timestamp pDeploymentTime)
      throws EJBException
    {
      _sprojectMethodImpls.updateDeploymentTimes(pTargetID,
                                                 pDeploymentTime,
                                                 this,
                                                 (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "updateDeploymentTimes",
    "atg.epub.project.Project"),
                                                 (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "updateDeploymentTimes",
    "atg.epub.project.Project"));
    } /* end updateDeploymentTimes */

    /**
     * Same shape again. The deployment id string is forwarded with the target id and this project,
     * with the deployment server and services.
     */
    public void updateDeploymentIds(String pTargetID,
                                    String pDeploymentId)
      throws EJBException
    {
      _sprojectMethodImpls.updateDeploymentIds(pTargetID,
                                               pDeploymentId,
                                               this,
                                               (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "updateDeploymentIds",
    "atg.epub.project.Project"),
                                               (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "updateDeploymentIds",
    "atg.epub.project.Project"));
    } /* end updateDeploymentIds */

    /**
     * Returns the Workspace that the delegate resolves with the version manager. copyTo, by
     * contrast, reads the stored workspace property directly, without this lookup.
     */
    public Workspace resolveWorkspace()
      throws PublishingException,
             VersionException,
             EJBException
    {
      return _sprojectMethodImpls.resolveWorkspace(this,
                                                   (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "resolveWorkspace",
    "atg.epub.project.Project"),
                                                   (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "resolveWorkspace",
    "atg.epub.project.Project"));
    } /* end resolveWorkspace */

    /**
     * The overload with a target supplies the version manager but no deployment server. The
     * no-argument overload below does the reverse, so the two overloads reach the delegate with
     * different components.
     */
    public void approveDeployment(Target pTarget)
      throws PublishingException,
             VersionException,
             AssetLockException,
             EJBException
    {
      _sprojectMethodImpls.approveDeployment(pTarget,
                                             this,
                                             (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "approveDeployment",
    "atg.epub.project.Project"),
                                             (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "approveDeployment",
    "atg.epub.project.Project"),
                                             (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "approveDeployment",
    "atg.epub.project.Project"));
    } /* end approveDeployment */

    /**
     * With no target given, the delegate receives the deployment server in place of the version
     * manager. The transaction manager and services are common to both approveDeployment
     * overloads.
     */
    public void approveDeployment()
      throws PublishingException,
             VersionException,
             AssetLockException,
             EJBException
    {
      _sprojectMethodImpls.approveDeployment(this,
                                             (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "approveDeployment",
    "atg.epub.project.Project"),
                                             (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "approveDeployment",
    "atg.epub.project.Project"),
                                             (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "approveDeployment",
    "atg.epub.project.Project"));
    } /* end approveDeployment */

    /**
     * The comment string is forwarded untouched after the target. Only the transaction manager and
     * services are supplied, and a JMSException from the delegate propagates to the caller.
     */
    public void renounce(Target pTarget,
                         String pComment)
      throws PublishingException,
             EJBException,
             JMSException
    {
      _sprojectMethodImpls.renounce(pTarget,
                                    pComment,
                                    this,
                                    (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "renounce",
    "atg.epub.project.Project"),
                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "renounce",
    "atg.epub.project.Project"));
    } /* end renounce */

    /**
     * As with the no-target approveDeployment, dropping the target argument adds the deployment
     * server to the components passed.
     */
    public void renounce(String pComment)
      throws PublishingException,
             EJBException,
             JMSException
    {
      _sprojectMethodImpls.renounce(pComment,
                                    this,
                                    (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "renounce",
    "atg.epub.project.Project"),
                                    (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "renounce",
    "atg.epub.project.Project"),
                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "renounce",
    "atg.epub.project.Project"));
    } /* end renounce */

    /**
     * Lock acquisition supplies only the version manager and services; no ClientLockManager is
     * passed, unlike checkin and addAsset. An AssetLockException from the delegate reaches the
     * caller unchanged.
     */
    public void acquireAssetLocks()
      throws PublishingException,
             VersionException,
             AssetLockException,
             EJBException
    {
      _sprojectMethodImpls.acquireAssetLocks(this,
                                             (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "acquireAssetLocks",
    "atg.epub.project.Project"),
                                             (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "acquireAssetLocks",
    "atg.epub.project.Project"));
    } /* end acquireAssetLocks */

    /**
     * The release path adds the deployment server ahead of the version manager. Unlike
     * acquireAssetLocks, it does not declare AssetLockException.
     */
    public void releaseAssetLocks()
      throws PublishingException,
             VersionException,
             EJBException
    {
      _sprojectMethodImpls.releaseAssetLocks(this,
                                             (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "releaseAssetLocks",
    "atg.epub.project.Project"),
                                             (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "releaseAssetLocks",
    "atg.epub.project.Project"),
                                             (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "releaseAssetLocks",
    "atg.epub.project.Project"));
    } /* end releaseAssetLocks */

    /**
     * This is the only method that passes a WorkflowAdvancer, and it looks that component up under
     * the deployment path rather than the workflow path that complete uses.
     */
    public void revokeDeploymentApproval(Target pTarget)
      throws PublishingException,
             JMSException,
             TransactionDemarcationException,
             EJBException
    {
      _sprojectMethodImpls.revokeDeploymentApproval(pTarget,
                                                    this,
                                                    (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "revokeDeploymentApproval",
    "atg.epub.project.Project"),
                                                    (WorkflowAdvancer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/deployment/WorkflowAdvancer",WorkflowAdvancer.class,true,
    "pWorkflowAdvancer",
    "revokeDeploymentApproval",
    "atg.epub.project.Project"),
                                                    (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "revokeDeploymentApproval",
    "atg.epub.project.Project"));
    } /* end revokeDeploymentApproval */

    /**
     * Passes the deployment server, version manager, transaction manager and services, the same
     * four components the two revert methods below use.
     */
    public void reopen()
      throws PublishingException,
             VersionException,
             EJBException
    {
      _sprojectMethodImpls.reopen(this,
                                  (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "reopen",
    "atg.epub.project.Project"),
                                  (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "reopen",
    "atg.epub.project.Project"),
                                  (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "reopen",
    "atg.epub.project.Project"),
                                  (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "reopen",
    "atg.epub.project.Project"));
    } /* end reopen */

    /**
     * The target, initiator id and deploy time are forwarded in that order, ahead of this project.
     * pDeployTime is a Calendar and is passed without conversion to a Timestamp.
     */
    public void revertDeployment(Target pTarget,
                                 String pInitiatorID,
                                 Calendar pDeployTime)
      throws PublishingException,
             VersionException,
             DeploymentException,
             EJBException
    {
      _sprojectMethodImpls.revertDeployment(pTarget,
                                            pInitiatorID,
                                            pDeployTime,
                                            this,
                                            (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "revertDeployment",
    "atg.epub.project.Project"),
                                            (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "revertDeployment",
    "atg.epub.project.Project"),
                                            (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "revertDeployment",
    "atg.epub.project.Project"),
                                            (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "revertDeployment",
    "atg.epub.project.Project"));
    } /* end revertDeployment */

    /**
     * This method takes the same components as revertDeployment but no target argument. The
     * initiator id and time are forwarded unchanged.
     */
    public void revertDeployments(String pInitiatorID,
                                  Calendar pDeployTime)
      throws PublishingException,
             VersionException,
             DeploymentException,
             EJBException
    {
      _sprojectMethodImpls.revertDeployments(pInitiatorID,
                                             pDeployTime,
                                             this,
                                             (DeploymentServer)RJSupport.resolveImplicitInput("dynamo:/atg/epub/DeploymentServer",DeploymentServer.class,true,
    "pDeploymentServer",
    "revertDeployments",
    "atg.epub.project.Project"),
                                             (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "revertDeployments",
    "atg.epub.project.Project"),
                                             (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "revertDeployments",
    "atg.epub.project.Project"),
                                             (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "revertDeployments",
    "atg.epub.project.Project"));
    } /* end revertDeployments */

    /**
     * Returns the delegate's Collection as is. pCandidateProjects is passed by reference without a
     * copy or check, so its element type must be whatever the delegate expects.
     */
    public Collection findCrossProjectDeleteDependencies(Collection pCandidateProjects)
      throws VersionException,
             TransactionDemarcationException,
             EJBException
    {
      // The candidates come first and this project second. The version manager, transaction
      // manager and services follow in the same order that the two revert methods use.
      return _sprojectMethodImpls.findCrossProjectDeleteDependencies(pCandidateProjects,
                                                                     this,
                                                                     (VersionManager)RJSupport.resolveImplicitInput("dynamo:/atg/epub/version/VersionManagerService",VersionManager.class,true,
    "pVersionManager",
    "findCrossProjectDeleteDependencies",
    "atg.epub.project.Project"),
                                                                     (TransactionManager)RJSupport.resolveImplicitInput("dynamo:/atg/dynamo/transaction/TransactionManager",TransactionManager.class,true,
    "pTransactionManager",
    "findCrossProjectDeleteDependencies",
    "atg.epub.project.Project"),
                                                                     (EPubService)RJSupport.resolveImplicitInput("dynamo:/atg/epub/project/ProjectServices",EPubService.class,true,
    "pServices",
    "findCrossProjectDeleteDependencies",
    "atg.epub.project.Project"));
    } /* end findCrossProjectDeleteDependencies */

}
