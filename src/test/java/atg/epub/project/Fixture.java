package atg.epub.project;

import atg.adapter.version.VersionRepository;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.nucleus.TestPlatform;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingContext;
import atg.versionmanager.Workspace;
import atg.workflow.TaskAccessRights;
import atg.workflow.TaskInfo;
import atg.workflow.WorkflowManager;
import atg.workflow.WorkflowView;

import java.util.Calendar;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Callable;

import javax.transaction.TransactionManager;

/** The licensed start and the parts the data model tests drive: content assets edited in a project's workspace. */
class Fixture {
  static final String FLOW = "editAndDeploy";
  static final EPubHomes HOMES;
  static final ProcessHome PROCESSES;
  static final ProjectHome PROJECTS;
  static final VersionManager VM;
  static final VersionRepository CONTENT;
  static final DeploymentServer SERVER;
  static final Target PRODUCTION;
  static final TransactionManager TM;
  static final WorkflowView VIEW;
  static int sCount;

  static {
    TestPlatform.start();
    HOMES = ProjectConstants.getPersistentHomes();
    PROCESSES = HOMES.getProcessHome();
    PROJECTS = HOMES.getProjectHome();
    VM = (VersionManager) TestPlatform.resolve("/atg/epub/version/VersionManagerService");
    CONTENT = (VersionRepository) TestPlatform.resolve("/atg/epub/version/ContentRepository");
    SERVER = (DeploymentServer) TestPlatform.resolve("/atg/epub/DeploymentServer");
    PRODUCTION = SERVER.getTargetByName("Production");
    TM = (TransactionManager) TestPlatform.resolve("/atg/dynamo/transaction/TransactionManager");
    VIEW = ((WorkflowManager) TestPlatform.resolve("/atg/epub/workflow/WorkflowManager")).getGlobalWorkflowView();
  }

  /** A name no other test uses. */
  static synchronized String unique(String pName) { return pName + "-" + System.nanoTime() + "-" + (++sCount); }

  /** A new process running the edit-and-deploy workflow, with its project. */
  static Process process(String pName) throws Exception { return PROCESSES.createProcess(unique(pName), FLOW); }

  static Project project(String pName) throws Exception { return process(pName).getProject(); }

  /** Runs pWork with the project's workspace as the current development line. */
  static <T> T in(Project pProject, Callable<T> pWork) throws Exception {
    WorkingContext.pushDevelopmentLine(VM.getWorkspaceByName(pProject.getWorkspace()));
    try { return pWork.call(); } finally { WorkingContext.popDevelopmentLine(); }
  }

  /** A new content item of the type, added in the project (an article may show an image). */
  static RepositoryItem add(Project pProject, String pType, RepositoryItem pImage) throws Exception {
    return in(pProject, () -> {
      MutableRepositoryItem item = CONTENT.createItem(pType);
      item.setPropertyValue("displayName", unique(pType));
      if (pImage != null) item.setPropertyValue("image", pImage);
      CONTENT.addItem(item);
      return item;
    });
  }

  /** Sets a property of the item in the project (checking it out there). */
  static void edit(Project pProject, RepositoryItem pItem, String pProperty, Object pValue) throws Exception {
    in(pProject, () -> {
      CONTENT.getItemForUpdate(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName())
        .setPropertyValue(pProperty, pValue);
      return null;
    });
  }

  static Object read(Project pProject, RepositoryItem pItem, String pProperty) throws Exception {
    return in(pProject, () -> CONTENT.getItem(pItem.getRepositoryId(), pItem.getItemDescriptor().getItemDescriptorName())
              .getPropertyValue(pProperty));
  }

  static String uri(RepositoryItem pItem) { return VM.getAssetURI(VM.getAsset(pItem)).toString(); }

  /** The versionless URIs of a set of asset versions. */
  static Set<String> uris(Set pVersions) {
    Set<String> uris = new TreeSet<>();
    for (Object v : pVersions) uris.add(((AssetVersion) v).getURI().getVersionlessURI().toString());
    return uris;
  }

  static Workspace workspace(Project pProject) throws Exception { return VM.getWorkspaceByName(pProject.getWorkspace()); }

  /** The ids of the active tasks of the process's workflow. */
  static Set<String> tasks(Process pProcess) throws Exception {
    Set<String> ids = new TreeSet<>();
    for (Object task : VIEW.getActiveTasks(pProcess.getId(), null, TaskAccessRights.EXECUTE, 0))
      ids.add(((TaskInfo) task).getTaskDescriptor().getTaskElementId());
    return ids;
  }

  /** Gives each active task of the process's workflow the owner; returns the owners all its tasks have. */
  static Set<String> own(Process pProcess, String pOwner) throws Exception {
    Set<String> owners = new TreeSet<>();
    for (Object task : VIEW.getActiveTasks(pProcess.getId(), null, TaskAccessRights.EXECUTE, 0))
      if (pOwner != null) VIEW.setTaskOwner(pProcess.getId(), ((TaskInfo) task).getTaskDescriptor(), pOwner);
    for (Object task : VIEW.getAllTasks(pProcess.getId(), null, TaskAccessRights.EXECUTE, 0))
      owners.add(String.valueOf(((TaskInfo) task).getOwnerName()));
    return owners;
  }

  static void fire(Process pProcess, String pOutcome) throws Exception {
    VIEW.fireTaskOutcome(FLOW, "main", pProcess.getId(), pOutcome, 0);
  }

  /** A time far enough ahead that nothing scheduled for it runs during the tests. */
  static Calendar later() {
    Calendar time = Calendar.getInstance();
    time.add(Calendar.YEAR, 50);
    return time;
  }
}
