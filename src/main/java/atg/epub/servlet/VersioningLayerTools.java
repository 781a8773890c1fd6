package atg.epub.servlet;

import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.InsertableServletImpl;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.IOException;
import java.io.Serializable;

import javax.ejb.ObjectNotFoundException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * Keeps the project a user works in (the project context) in the user's session, with the
 * workflow and task it was entered from, and makes the project's workspace the current development
 * line of the calling thread, so that asset edits land in that workspace. A context can be
 * suspended (remembered in the session and left) and resumed; the project left by the last change
 * is remembered as the previous project. Outside a request the component keeps one context of its
 * own. Inserted in the request pipeline, it serves each request in its session's project.
 */
public class VersioningLayerTools extends InsertableServletImpl {

  public static final String PROJECT_CONTEXT_ATTRIBUTE = "atg.epub.projectContext";
  public static final String PREV_PROJECT_ATTRIBUTE = "atg.epub.prevProjectId";
  public static final String SUSPENDED_PROJECT_ATTRIBUTE = "atg.epub.suspendedProjectId";

  /** The project context of a session. */
  public static class ProjectContext implements Serializable {
    private static final long serialVersionUID = 1L;
    String mProjectId;
    String mWorkflowId;
    String mTaskElementId;
    transient Project mProject;

    /** The project, looked up again by id after the session was serialized; null for none. */
    public Project getProject() {
      if (mProject == null && mProjectId != null) {
        try {
          mProject = ProjectConstants.getPersistentHomes().getProjectHome().findById(mProjectId);
        }
        catch (ObjectNotFoundException e) {
          return null;
        }
        catch (Exception e) {
          throw new IllegalStateException("Cannot look up project " + mProjectId, e);
        }
      }
      return mProject;
    }

    /** Sets the project; the workflow and task of the earlier project are forgotten. */
    public void setProject(Project pProject) {
      mProject = pProject;
      mProjectId = (pProject == null) ? null : pProject.getId();
      mWorkflowId = null;
      mTaskElementId = null;
    }

    public String getProjectId() { return mProjectId; }
    public String getWorkflowId() { return mWorkflowId; }
    public String getTaskElementId() { return mTaskElementId; }
  }

  VersionManager mVersionManager;
  public VersionManager getVersionManager() { return mVersionManager; }
  public void setVersionManager(VersionManager pVersionManager) { mVersionManager = pVersionManager; }

  /** The context used outside a request. */
  final ProjectContext mContext = new ProjectContext();

  /** Whether this component pushed a workspace on the calling thread's working context. */
  final ThreadLocal mPushed = new ThreadLocal();

  HttpSession getSession(DynamoHttpServletRequest pRequest) {
    return (pRequest == null) ? null : pRequest.getSession();
  }

  /**
   * The project context of the request's session (made on first use), or this component's own
   * context when there is no request.
   */
  public ProjectContext getProjectContext(DynamoHttpServletRequest pRequest) {
    HttpSession session = getSession(pRequest);
    if (session == null)
      return mContext;
    ProjectContext context = (ProjectContext) session.getAttribute(PROJECT_CONTEXT_ATTRIBUTE);
    if (context == null) {
      context = new ProjectContext();
      session.setAttribute(PROJECT_CONTEXT_ATTRIBUTE, context);
    }
    return context;
  }

  /** Enters the project with the given id in the current request's context; null leaves it. */
  public void setProjectContext(String pProjectId) throws ServletException {
    setProjectContext(pProjectId, null, null);
  }

  /**
   * Enters the project with the given id, from the given workflow instance and task element (either
   * may be "-1" or null for none), in the current request's context. A null id leaves the project.
   */
  public void setProjectContext(String pProjectId, String pWorkflowId, String pTaskElementId)
    throws ServletException
  {
    setProjectContext(ServletUtil.getCurrentRequest(), pProjectId, pWorkflowId, pTaskElementId);
  }

  void setProjectContext(DynamoHttpServletRequest pRequest, String pProjectId,
                         String pWorkflowId, String pTaskElementId)
    throws ServletException
  {
    Project project = null;
    Workspace workspace = null;
    if (pProjectId != null) {
      try {
        project = ProjectConstants.getPersistentHomes().getProjectHome().findById(pProjectId);
        if (project.getWorkspace() != null)
          workspace = getVersionManager().getWorkspaceByName(project.getWorkspace());
      }
      catch (Exception e) {
        throw new ServletException("Cannot enter project " + pProjectId, e);
      }
    }
    ProjectContext context = getProjectContext(pRequest);
    if (context.mProjectId != null && !context.mProjectId.equals(pProjectId))
      setSessionValue(pRequest, PREV_PROJECT_ATTRIBUTE, context.mProjectId);
    context.setProject(project);
    context.mWorkflowId = pWorkflowId;
    context.mTaskElementId = pTaskElementId;

    pushWorkspace(workspace);
    if (isLoggingDebug())
      logDebug("project context: " + pProjectId + " workflow " + pWorkflowId + " task " + pTaskElementId);
  }

  /** Leaves the workspace this component pushed on the calling thread, then pushes pWorkspace (null: none). */
  void pushWorkspace(Workspace pWorkspace) {
    if (mPushed.get() != null) {
      WorkingContext.popDevelopmentLine();
      mPushed.set(null);
    }
    if (pWorkspace != null) {
      WorkingContext.pushDevelopmentLine(pWorkspace);
      mPushed.set(Boolean.TRUE);
    }
  }

  /**
   * Serves the request in its session's project: from the start of the request to its end, the
   * project's workspace is the serving thread's current development line, or the one of a project
   * entered during the request; the thread holds none of them afterwards.
   */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException
  {
    Object outer = mPushed.get();
    mPushed.set(null);
    try {
      Project project = getProjectContext(pRequest).getProject();
      if (project != null && project.getWorkspace() != null)
        pushWorkspace(getVersionManager().getWorkspaceByName(project.getWorkspace()));
      passRequest(pRequest, pResponse);
    }
    catch (VersionException e) {
      throw new ServletException("Cannot enter the session's project", e);
    }
    finally {
      pushWorkspace(null);
      mPushed.set(outer);
    }
  }

  /** Leaves the project of the current request's context; a failure is only logged. */
  public void unsetProjectContext() {
    try {
      setProjectContext(null);
    }
    catch (ServletException e) {
      if (isLoggingError())
        logError(e);
    }
  }

  /** Enters the project with the given id in the given request's session context. */
  public void setProjectInSession(DynamoHttpServletRequest pRequest, String pProjectId)
    throws ServletException
  {
    setProjectContext(pRequest, pProjectId, null, null);
  }

  /** Remembers the current project as suspended, then leaves it. */
  public void suspendProjectContext() throws ServletException {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    String current = getProjectContext(request).getProjectId();
    setSessionValue(request, SUSPENDED_PROJECT_ATTRIBUTE, current);
    if (current != null)
      setProjectContext(request, null, null, null);
  }

  /** Enters the suspended project again, and forgets it as suspended. */
  public void resumeProjectContext() throws ServletException {
    DynamoHttpServletRequest request = ServletUtil.getCurrentRequest();
    String suspended = getSuspendedProjectInSession(request);
    clearSuspendedProjectInSession(request);
    if (suspended != null)
      setProjectContext(request, suspended, null, null);
  }

  public String getSuspendedProjectInSession(DynamoHttpServletRequest pRequest) {
    return (String) getSessionValue(pRequest, SUSPENDED_PROJECT_ATTRIBUTE);
  }

  public void clearSuspendedProjectInSession(DynamoHttpServletRequest pRequest) {
    setSessionValue(pRequest, SUSPENDED_PROJECT_ATTRIBUTE, null);
  }

  public String getPrevProjectInSession(DynamoHttpServletRequest pRequest) {
    return (String) getSessionValue(pRequest, PREV_PROJECT_ATTRIBUTE);
  }

  public void clearPrevProjectInSession(DynamoHttpServletRequest pRequest) {
    setSessionValue(pRequest, PREV_PROJECT_ATTRIBUTE, null);
  }

  /** Without a session, the suspended and previous project ids are kept here. */
  String mSuspendedProjectId;
  String mPrevProjectId;

  Object getSessionValue(DynamoHttpServletRequest pRequest, String pName) {
    HttpSession session = getSession(pRequest);
    if (session != null)
      return session.getAttribute(pName);
    return SUSPENDED_PROJECT_ATTRIBUTE.equals(pName) ? mSuspendedProjectId : mPrevProjectId;
  }

  void setSessionValue(DynamoHttpServletRequest pRequest, String pName, String pValue) {
    HttpSession session = getSession(pRequest);
    if (session != null) {
      if (pValue == null)
        session.removeAttribute(pName);
      else
        session.setAttribute(pName, pValue);
    }
    else if (SUSPENDED_PROJECT_ATTRIBUTE.equals(pName))
      mSuspendedProjectId = pValue;
    else
      mPrevProjectId = pValue;
  }
}
