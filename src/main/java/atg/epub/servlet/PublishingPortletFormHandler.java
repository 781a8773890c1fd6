package atg.epub.servlet;

import atg.epub.PublishingConfiguration;
import atg.epub.project.Process;
import atg.epub.project.ProcessHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.repository.servlet.RepositoryFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.workflow.WorkflowView;

import java.io.IOException;

import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.servlet.ServletException;
import javax.transaction.TransactionManager;

/**
 * Base of the publishing form handlers: the project and the process a submission works on (named
 * by the projectId and processId properties and found through the data model's persistent homes),
 * the publishing configuration with its workflow view, and the transaction manager. For the asset
 * editors built on it (AssetFormHandler), updateAssetInfo applies the context operation to the
 * session's AssetInfo.
 */
public class PublishingPortletFormHandler extends PortletFormHandler {

  /** Path of the platform's transaction manager, used when none is set. */
  public static final String TRANSACTION_MANAGER_PATH = "/atg/dynamo/transaction/TransactionManager";

  /** The transaction manager the publishing handlers share. */
  protected static TransactionManager sTransactionManager;

  public PublishingPortletFormHandler() {
    findTransactionManager();
  }

  //---------------------------------------------------------------------------
  // property: projectId

  private String mProjectId;

  /** The id of the project the submission works on. */
  public String getProjectId() {
    return mProjectId;
  }

  public void setProjectId(String pProjectId) {
    mProjectId = pProjectId;
  }

  //---------------------------------------------------------------------------
  // property: processId

  private String mProcessId;

  /** The id of the process the submission works on. */
  public String getProcessId() {
    return mProcessId;
  }

  public void setProcessId(String pProcessId) {
    mProcessId = pProcessId;
  }

  //---------------------------------------------------------------------------
  // property: configuration

  private PublishingConfiguration mConfiguration;

  /** The publishing configuration set, else the shared one. */
  public PublishingConfiguration getConfiguration() {
    return (mConfiguration != null) ? mConfiguration : PublishingConfiguration.getPublishingConfiguration();
  }

  public void setConfiguration(PublishingConfiguration pConfiguration) {
    mConfiguration = pConfiguration;
  }

  //---------------------------------------------------------------------------
  // property: workflowView

  private WorkflowView mWorkflowView;

  /** The workflow view set, else the configuration's. */
  public WorkflowView getWorkflowView() {
    if (mWorkflowView != null)
      return mWorkflowView;
    PublishingConfiguration configuration = getConfiguration();
    return (configuration == null) ? null : configuration.getWorkflowView();
  }

  public void setWorkflowView(WorkflowView pWorkflowView) {
    mWorkflowView = pWorkflowView;
  }

  //---------------------------------------------------------------------------
  // property: transactionManager

  public TransactionManager getTransactionManager() {
    return sTransactionManager;
  }

  /** Sets the transaction manager every publishing handler uses. */
  public void setTransactionManager(TransactionManager pTransactionManager) {
    sTransactionManager = pTransactionManager;
  }

  /** Looks up the platform's transaction manager when none is set yet. */
  static void findTransactionManager() {
    if (sTransactionManager == null && Nucleus.getGlobalNucleus() != null) {
      Object tm = Nucleus.getGlobalNucleus().resolveName(TRANSACTION_MANAGER_PATH);
      if (tm instanceof TransactionManager)
        sTransactionManager = (TransactionManager) tm;
    }
  }

  public void doStartService() throws ServiceException {
    super.doStartService();
    findTransactionManager();
  }

  //---------------------------------------------------------------------------
  // the data model

  /** The persistent project home. */
  public ProjectHome getProjectHome() {
    return ProjectConstants.getPersistentHomes().getProjectHome();
  }

  /** The persistent process home. */
  public ProcessHome getProcessHome() {
    return ProjectConstants.getPersistentHomes().getProcessHome();
  }

  /**
   * Returns the project named by projectId.
   * @exception FinderException when no id is set or no such project exists
   */
  public Project getProject() throws FinderException {
    if (getProjectId() == null || getProjectId().trim().length() == 0)
      throw new ObjectNotFoundException("No project id is set");
    return getProjectHome().findById(getProjectId());
  }

  /**
   * Returns the process named by processId.
   * @exception FinderException when no id is set or no such process exists
   */
  public Process getProcess() throws FinderException {
    if (getProcessId() == null || getProcessId().trim().length() == 0)
      throw new ObjectNotFoundException("No process id is set");
    return getProcessHome().findById(getProcessId());
  }

  //---------------------------------------------------------------------------
  // asset editor contexts

  /**
   * For an asset editor (AssetFormHandler) with an asset info, applies the context operation:
   * CONTEXT_PUSH puts a new context on the stack, CONTEXT_POP removes the top one and loads the
   * handler from the one below, CONTEXT_CLEAR empties the stack and CONTEXT_LOAD loads the handler
   * from the current context. Other handlers, and CONTEXT_NOOP, do nothing.
   */
  protected void updateAssetInfo() throws ServletException, IOException {
    if (!(this instanceof AssetFormHandler))
      return;
    AssetFormHandler handler = (AssetFormHandler) this;
    AssetInfo info = handler.getAssetInfo();
    if (info == null)
      return;
    switch (handler.getContextOp()) {
      case RepositoryFormHandler.CONTEXT_PUSH:
        info.pushContext();
        break;
      case RepositoryFormHandler.CONTEXT_POP:
        info.popContext();
        handler.setAssetInfo(info);
        break;
      case RepositoryFormHandler.CONTEXT_CLEAR:
        info.clearContext();
        break;
      case RepositoryFormHandler.CONTEXT_LOAD:
        handler.setAssetInfo(info);
        break;
      default:
        break;
    }
    if (isLoggingDebug())
      logDebug("updateAssetInfo() op " + handler.getContextOp() + ": " + info.getContext());
  }
}
