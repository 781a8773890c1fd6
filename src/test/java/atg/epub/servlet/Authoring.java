package atg.epub.servlet;

import atg.adapter.version.VersionRepository;
import atg.droplet.GenericFormHandler;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.util.RepositoryUtils;
import atg.nucleus.Nucleus;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;
import atg.servlet.pipeline.PageFramework;
import atg.userprofiling.Profile;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;
import atg.vfs.VirtualPath;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

/** The authoring tests' setup: the started program, projects, checked-in assets and form submissions. */
public class Authoring {
  static final AtomicInteger sCount = new AtomicInteger();

  public static Nucleus nucleus() { return TestPlatform.start(); }

  public static VersionManager versionManager() {
    return (VersionManager) nucleus().resolveName("/atg/epub/version/VersionManagerService");
  }

  /** A name not used before in this run. */
  public static String unique(String pName) { return pName + "-" + System.nanoTime() + "-" + sCount.incrementAndGet(); }

  /** A new project in the editAndDeploy workflow, made through the data model without a request. */
  public static Project newProject(String pName) throws Exception { return newProcess(pName).getProject(); }

  /** The process of such a project. */
  public static Process newProcess(String pName) throws Exception {
    nucleus();
    Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(unique(pName));
    return ProjectConstants.getPersistentHomes().getProcessHome().initializeProcess(bean, "editAndDeploy");
  }

  /** Runs pWork with the named workspace as this thread's development line. */
  public static <T> T inWorkspace(String pWorkspace, Work<T> pWork) throws Exception {
    WorkingContext.pushDevelopmentLine(versionManager().getWorkspaceByName(pWorkspace));
    try {
      return pWork.run();
    } finally {
      WorkingContext.popDevelopmentLine();
    }
  }

  public interface Work<T> { T run() throws Exception; }

  /** Runs pWork in a new workspace, then checks the workspace in: what the work made is on the main branch. */
  public static <T> T checkedIn(Work<T> pWork) throws Exception {
    Workspace ws = versionManager().createWorkspace(unique("seed"));
    T result = inWorkspace(ws.getName(), pWork);
    ws.checkInAll("test", "seed");
    return result;
  }

  public static VersionRepository content() { return (VersionRepository) nucleus().resolveName("/atg/epub/version/ContentRepository"); }

  public static VirtualFileSystem files() { return (VirtualFileSystem) nucleus().resolveName("/atg/epub/file/PublishingFileSystem"); }

  /** A checked-in article of the content repository: its asset URI. */
  public static String checkedInArticle(String pName) throws Exception {
    return checkedIn(() -> {
      MutableRepositoryItem article = content().createItem("article");
      article.setPropertyValue("displayName", pName);
      return RepositoryUtils.getURIFromAsset(content().addItem(article));
    });
  }

  /** Makes the file (and its missing folders) in the current workspace: its asset URI. */
  public static String newFile(String pPath) throws Exception {
    VirtualFile file = files().getFile(new VirtualPath(pPath, "/"));
    file.getParentFile().mkdirs();
    file.createNewFile();
    return RepositoryUtils.getURIFromAsset(file);
  }

  /** A request of a new session whose form input sets pHandler's properties (name, value pairs). */
  public static DynamoHttpServletRequest form(GenericFormHandler pHandler, Object... pInput) {
    return form(null, pHandler, pInput);
  }

  /** The same, in the session of pSession (null: a new one). */
  public static DynamoHttpServletRequest form(HttpSession pSession, GenericFormHandler pHandler, Object... pInput) {
    Map<String, Object> input = new LinkedHashMap<>();
    for (int i = 0; i < pInput.length; i += 2) input.put(pHandler.getAbsoluteName() + "." + pInput[i], pInput[i + 1]);
    DynamoHttpServletRequest request = new DynamoHttpServletRequest(input);
    if (pSession != null) request.setSession(pSession);
    request.setResponse(new DynamoHttpServletResponse());
    return request;
  }

  /** A new user of the internal profile repository, with a login made from pName. */
  public static RepositoryItem newUser(String pName) throws Exception {
    MutableRepository users = (MutableRepository) nucleus().resolveName("/atg/userprofiling/InternalProfileRepository");
    MutableRepositoryItem user = users.createItem("user");
    user.setPropertyValue("login", unique(pName));
    return users.addItem(user);
  }

  /** A new instance of a request-scoped handler, as the container makes one for each request. */
  @SuppressWarnings("unchecked")
  public static <T> T handler(String pPath) { return (T) nucleus().createInstance(pPath); }

  /** Serves the form of pRequest as the page framework does, pHandler being the request's instance of its component. */
  public static boolean submit(GenericFormHandler pHandler, DynamoHttpServletRequest pRequest) throws Exception {
    pRequest.setAttribute(pHandler.getAbsoluteName(), pHandler);
    return PageFramework.submitForm(pHandler.getAbsoluteName(), pRequest, pRequest.getResponse());
  }

  /** The messages of the handler's form errors. */
  public static List<String> errors(GenericFormHandler pHandler) {
    List<String> messages = new ArrayList<>();
    for (Object e : pHandler.getFormExceptions()) messages.add(((Throwable) e).getMessage());
    return messages;
  }

  /** The element ids of the process's active tasks. */
  public static List<String> activeTasks(Process pProcess) throws Exception {
    List<String> tasks = new ArrayList<>();
    for (Object info : workflowView().getActiveTasks(pProcess.getId(), null, TaskAccessRights.EXECUTE, 0))
      tasks.add(((TaskInfo) info).getTaskDescriptor().getTaskElementId());
    return tasks;
  }

  static WorkflowView workflowView() { return (WorkflowView) nucleus().resolveName("/atg/epub/workflow/WorkflowView"); }

  /**
   * The session of a new logged-in user who created a project named after pName in the editAndDeploy
   * workflow (CreateProcessFormHandler, through the page framework) and so entered it.
   */
  public static HttpSession projectSession(String pName) throws Exception {
    CreateProcessFormHandler handler = handler("/atg/epub/servlet/CreateProcessFormHandler");
    DynamoHttpServletRequest request = form(handler, "displayName", unique(pName), "workflowName", "editAndDeploy",
      "createSuccessURL", "/home.jsp", "createProcess", "submit");
    ((Profile) request.resolveSessionName(ServletUtil.PROFILE_PATH)).setDataSource(newUser(pName));
    submit(handler, request);
    return request.getSession();
  }

  /** The workspace of the project the session is in. */
  public static Workspace workspace(HttpSession pSession) throws Exception {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    request.setSession(pSession);
    VersioningLayerTools tools = (VersioningLayerTools) nucleus().resolveName("/atg/epub/servlet/VersioningLayerTools");
    return versionManager().getWorkspaceByName(tools.getProjectContext(request).getProject().getWorkspace());
  }

  /** Leaves the project context the handlers entered on this thread. */
  public static void leaveProject() {
    ((VersioningLayerTools) nucleus().resolveName("/atg/epub/servlet/VersioningLayerTools")).unsetProjectContext();
  }
}
