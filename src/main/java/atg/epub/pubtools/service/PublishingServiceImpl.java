/*
 * Coordinates publishing projects for the current request: it creates projects, completes them by
 * force-merging their assets and firing their workflow task outcomes, removes them, and switches
 * which project the request works in. The work is passed to helper components injected through the
 * bean setters, plus static ProjectUtils lookups. The current project lives in the project context
 * that VersioningLayerTools keeps for the current request. Completing or removing a project resets
 * that context to main afterwards, and suspendContext pairs with restoreContext through a
 * suspended project recorded in the session.
 */
package atg.epub.pubtools.service;

import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.diff.ChangeFinder;
import atg.dtm.TransactionDemarcationException;
import atg.epub.PublishingException;
import atg.epub.project.InvalidAssetException;
import atg.epub.project.Project;
import atg.epub.pubtools.beans.PubProject;
import atg.epub.pubtools.beans.WhackData;
import atg.epub.pubtools.exceptions.PubSecurityException;
import atg.epub.pubtools.exceptions.WhackException;
import atg.epub.servlet.VersioningLayerTools;
import atg.nucleus.GenericService;
import atg.process.action.ActionException;
import atg.repository.RepositoryException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.versionmanager.exceptions.VersionException;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowException;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.jms.JMSException;
import javax.servlet.ServletException;

public class PublishingServiceImpl extends GenericService implements PublishingService
{
  public static String CLASS_VERSION =
      "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/service/PublishingServiceImpl.java#2 $$Change: 532316 $";

  /**
   * Collaborators injected through the setters below; the methods that use them call the getters
   * without null checks, so each property a method relies on must be configured before that method
   * is called.
   */
  UserUtils mUserUtils;
  ProjectUtils mProjectUtils;
  VersionUtils mVersionUtils;
  WorkflowUtils mWorkflowUtils;
  CompoundVersionManager mCompoundVersionManager;
  DeploymentUtils mDeploymentUtils;
  VersioningLayerTools mVersioningLayerTools;

  /**
   * Sets the UserUtils property
   * @beaninfo description: utilities
   */
  public void setUserUtils(UserUtils pUserUtils) {
    mUserUtils = pUserUtils;
  }

  /**
   * This property holds an instance of the UserUtils
   */
  public UserUtils getUserUtils() {
    return mUserUtils;
  }

  /**
   * Sets ProjectUtils property
   * @beaninfo  description: The <code>ProjectUtils</code> provides simple
   *            project services.
   *
   */
  public void setProjectUtils(ProjectUtils pProjectUtils) {
    mProjectUtils = pProjectUtils;
  }

  /**
   * @return the ProjectUtils property
   */
  public ProjectUtils getProjectUtils() {
    return mProjectUtils;
  }

  public void setVersionUtils(VersionUtils pVersionUtils) {
    mVersionUtils = pVersionUtils;
  }

  /**
   * @return the VersionUtils utility object
   */
  public VersionUtils getVersionUtils() {
    return mVersionUtils;
  }

  public void setWorkflowUtils(WorkflowUtils pWorkflowUtils) {
    mWorkflowUtils = pWorkflowUtils;
  }

  /**
   * @return the WorkflowUtils property
   */
  public WorkflowUtils getWorkflowUtils() {
    return mWorkflowUtils;
  }

  /**
   * Sets the CompoundVersionManager property
   * @beaninfo description: Reference to the compound version manager.
   */
  public void setCompoundVersionManager(
      CompoundVersionManager pCompoundVersionManager)
  {
    mCompoundVersionManager = pCompoundVersionManager;
  }

  /**
   * Returns a reference to the compound version manager
   */
  public CompoundVersionManager getCompoundVersionManager()
  {
    return mCompoundVersionManager;
  }

  /**
   * set DeploymentUtils property
   *
   **/
  public void setDeploymentUtils (DeploymentUtils pDeploymentUtils) {
    mDeploymentUtils = pDeploymentUtils;
  }

  /**
   * @return a DeploymentUtils object
   **/
  public DeploymentUtils getDeploymentUtils () {
    return mDeploymentUtils;
  }

  /**
   * set the VersioningLayerTools property
   * @beaninfo description: Provides access to versioning and version history
   *            information.
   */
  public void setVersioningLayerTools(VersioningLayerTools pVersioningLayerTools)
  {
    mVersioningLayerTools = pVersioningLayerTools;
  }

  /**
   * @return a VersioningLayerTools
   **/
  public VersioningLayerTools getVersioningLayerTools(){
    return mVersioningLayerTools;
  }

  public PubProject getProject(String pProjectId){
    // Uses the static ProjectUtils lookup rather than the injected instance, and wraps the result
    // without checking it for null, unlike isProjectEditable.
    return new PubProject(ProjectUtils.getProject(pProjectId));
  }

  /**
   * Retrieves the project that the task belongs to,
   */
  public PubProject getProject(TaskInfo pTaskInfo){
    // The task's subject id is treated as a process id, so the project is reached in two hops:
    // task subject, then Process, then its Project.
    String processId = pTaskInfo.getSubjectId();
    atg.epub.project.Process process = ProjectUtils.getProcess(processId);
    Project project = process.getProject();
    return new PubProject(project);
  }

  /**
   * Creates a project with name pProjectName using workflow pWorkflowName.
   * @return the id of the new project
   */
  public String createAndInitializeProject(String pWorkflowName, String pProjectName, String pProjectDescription, int pProjectPriority, boolean pSetAsCurrent, boolean pClaimFirstTask) 
  throws WorkflowException, ActionException, ServletException, CreateException, TransactionDemarcationException, PubSecurityException {
    // Deployment topology initialization runs before every project creation, so it is invoked even
    // when the creation that follows fails.
    getDeploymentUtils().autoInitializeTopology();
    String projid = getProjectUtils().createProject(pWorkflowName, pProjectName, pProjectDescription, pProjectPriority);
    // With both flags true, the new project first becomes the request's context and then its first
    // workflow task is claimed; with both false only the id is returned.
    if (pSetAsCurrent) {
      setProjectContext(projid);
    }
    if (pClaimFirstTask) {
      getWorkflowUtils().claimFirstTask(projid);
    }
    return projid;
  }
  
  /**
   * Synchronized on this service, so only one completion runs at a time through this component.
   * The steps run in this order: merge assets, fire task outcomes, reset context to main. Only
   * after that is a WhackException thrown when the merge reported an overwrite, so the workflow
   * has already advanced by the time the caller sees it.
   */
  synchronized public void completeProject(String pProjectId, ChangeFinder pChangeFinder) throws VersionException, RepositoryException, TransactionDemarcationException, InvalidAssetException, WorkflowException, ActionException, UnsupportedOperationException, PubSecurityException, WhackException{
    if (isLoggingDebug()){
      logDebug("completeProject for id = "+pProjectId);
    }
    WhackData whackdata = getVersionUtils().forceMergeAllAssetsInProject(pProjectId, pChangeFinder);
    if (isLoggingDebug()){
      logDebug("projects assets are merged");
    }
    getWorkflowUtils().fireAllTaskOutcomes(pProjectId);
    if (isLoggingDebug()){
      logDebug("done fireAllTaskOutcomes");      
    }
    // The context is reset before any WhackException is thrown, so the request is not left inside
    // the completed project even when the call fails.
    setProjectContextToMain();
    if (whackdata != null){
      throw new WhackException("These changes overwrote the changes of another user.", whackdata.getWhackedUser(), whackdata.getDifferences());
    }
  }

  /**
   * Returns true only when the project exists, is flagged editable, and has at least one active
   * workflow task. A WorkflowException is turned into false rather than propagated.
   */
  public boolean isProjectEditable(String pProjectId){
    try{
      Project project = ProjectUtils.getProject(pProjectId);
      if (project == null || !project.isEditable()){
        return false;
      }
      return !getWorkflowUtils().getActiveProjectTasks(pProjectId).isEmpty();      
    }catch (WorkflowException e){
      return false;
    }
  }

  /**
   * Removes a project.
   */
  public void removeProject(String pProjectId) throws VersionException, TransactionDemarcationException, RepositoryException, InvalidAssetException, RemoveException, DeploymentException, PublishingException, JMSException{
    // Assets are discarded before the project is deleted. The deleting user comes from the profile
    // resolved from the current request.
    getVersionUtils().discardAssets(pProjectId);
    getProjectUtils().deleteProject(pProjectId, getUserUtils().getCurrentUserId());
    setProjectContextToMain();
  }
  
  public void suspendContext(){
    try {
      // The project context is suspended only when the request currently has a project, so calling
      // this at main does nothing. A ServletException is logged and not rethrown.
      if (getCurrentProject() != null){
        getVersioningLayerTools().suspendProjectContext();
      }
    } 
    catch (ServletException e) {
      if (isLoggingError()){
        logError(e);
      }
    }
  }

  public void restoreContext(){
    if (isLoggingDebug()){
      logDebug("\n\n\n ============================= \n restore context!\n========================\n\n\n");      
    }
    try {
      DynamoHttpServletRequest req = ServletUtil.getCurrentRequest();
      // When the session holds no suspended project (null or blank), the request falls back to
      // main instead of resuming.
      if (StringUtils.isBlank(getVersioningLayerTools().getSuspendedProjectInSession(req))){
        if (isLoggingDebug()){
          logDebug("suspended context is blank!");
        }
        setProjectContextToMain();
      }else{
        getVersioningLayerTools().resumeProjectContext();
      }
    } 
    catch (ServletException e) {
      if (isLoggingError()){
        logError(e);
      }
    }
  }

  public void setProjectContextToMain(){
    try{
      // The project is cleared on the request's context object and then again through
      // setProjectContext(null). A ServletException from either step is logged and swallowed.
      getVersioningLayerTools().getProjectContext(ServletUtil.getCurrentRequest()).setProject(null);
      setProjectContext( null );
    } 
    catch (ServletException se){
      if (isLoggingError()){
        logError(se);
      }
    }
  }
  
  public void setProjectContext(String pProject) throws ServletException{
    getVersioningLayerTools().setProjectContext(pProject);
  }
  
  public PubProject getCurrentProject(){
    // Returns null when the request's context is at main, meaning it holds no project.
    Project p = getVersioningLayerTools().getProjectContext(ServletUtil.getCurrentRequest()).getProject();
    if (p == null){
      return null;
    }
    return new PubProject(p);
  }

  public String getCurrentProjectId(){
    // Reads the same request context as getCurrentProject but returns only the id, without
    // wrapping the project in a PubProject.
    Project p = getVersioningLayerTools().getProjectContext(ServletUtil.getCurrentRequest()).getProject();
    if (p == null){
      return null;
    }
    return p.getId();
  }
}
