/*
 * Tests how a publishing process is created and how it gets its projects, using the process and
 * project homes from the statically imported fixture. Each test builds its own process and reads
 * state back through the homes' finders, so the assertions check what was stored rather than the
 * object in hand. The tests cover creation from a workflow name, creation from a filled-in bean,
 * the rule that a process takes a new project only after its current one is completed, and
 * projects made on behalf of another user for an import.
 */
package atg.epub.project;

import static atg.epub.project.Fixture.*;
import static org.junit.Assert.*;

import atg.nucleus.TestPlatform;
import atg.repository.MutableRepository;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.Workspace;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.ejb.CreateException;
import javax.ejb.ObjectNotFoundException;

import org.junit.Test;

public class ProcessCreationTest {

  /**
   * Maps a history list to its action strings in list order, so a whole history can be checked
   * with one assertEquals; every element must be a History or the cast throws ClassCastException.
   */
  static List<String> actions(List pHistory) {
    List<String> actions = new ArrayList<>();
    for (Object entry : pHistory) actions.add(((History) entry).getAction());
    return actions;
  }

  @Test
  public void createProcessMakesItsProjectWorkspaceAndWorkflow() throws Exception {
    // A new process should be edit-running, have a creation date and have exactly one history
    // entry, the create action.
    Process process = PROCESSES.createProcess(unique("create"), FLOW);
    assertSame(ProcessEnumStatus.getEditRunning(), process.getStatus());
    assertNotNull(process.getCreationDate());
    assertEquals(Arrays.asList("create"), actions(process.getHistory()));

    // The project is made together with the process and takes its display name; it starts active
    // and editable, neither checked in nor locked, with its own single create entry.
    Project project = process.getProject();
    assertEquals(process.getDisplayName(), project.getDisplayName());
    assertSame(ProjectEnumStatus.getActive(), project.getStatus());
    assertTrue(project.isEditable());
    assertFalse(project.isCheckedIn() || project.isLocked());
    assertEquals(Arrays.asList("create"), actions(project.getHistory()));
    Workspace workspace = workspace(project);
    assertTrue(workspace.isEditable());
    // resolveWorkspace must return the same Workspace object as the fixture's lookup, and looking
    // up by project id must lead back to this process.
    assertSame(workspace, project.resolveWorkspace());
    assertEquals(process.getId(), PROCESSES.findProcessByProjectId(project.getId()).getId());

    // Process and project share one workflow instance, whose subject item is the process and whose
    // only open task right after creation is author.
    assertNotNull(process.getWorkflowId());
    assertEquals(process.getWorkflowId(), project.getWorkflowId());
    RepositoryItem workflow = project.getWorkflow();
    assertEquals(FLOW, workflow.getPropertyValue("processName"));
    assertEquals(process.getId(), ((RepositoryItem) workflow.getPropertyValue("subject")).getRepositoryId());
    assertEquals(Collections.singleton("author"), tasks(process));
  }

  @Test
  public void initializeProcessStoresTheBeanProcessAndRefusesOneWithoutAName() throws Exception {
    // The bean from the home's create carries form values; the process that initializeProcess
    // stores is reloaded by id, so the assertions read persisted values.
    Process bean = ProjectConstants.getBeanHomes().getProcessHome().create();
    bean.setDisplayName(unique("bean"));
    bean.setDescription("from the form");
    bean.setActivity("authoring");
    Process process = PROCESSES.findById(PROCESSES.initializeProcess(bean, FLOW).getId());
    assertEquals(bean.getDisplayName(), process.getDisplayName());
    assertEquals("from the form", process.getDescription());
    assertEquals("authoring", process.getActivity());

    // A blank name (a single space) must be refused with CreateException, and the process count
    // taken before the call must be unchanged afterwards, showing nothing was stored.
    int before = PROCESSES.countOfAllProcesses();
    bean.setDisplayName(" ");
    try {
      PROCESSES.initializeProcess(bean, FLOW);
      fail("a process without a name was made");
    }
    catch (CreateException expected) {
    }
    assertEquals(before, PROCESSES.countOfAllProcesses());
  }

  @Test
  public void aProcessTakesAnotherProjectOnlyOnceItsProjectIsDone() throws Exception {
    Process process = process("next");
    Project first = process.getProject();
    // While the first project is still active, creating a second one for the same process must
    // fail with InvalidStateException.
    try {
      PROJECTS.createProject(process, "second", null);
      fail("a second active project was made");
    }
    catch (InvalidStateException expected) {
    }
    // Completing the project moves the process from edit-running to running, the state in which a
    // new project is accepted.
    first.complete();
    assertSame(ProcessEnumStatus.getRunning(), PROCESSES.findById(process.getId()).getStatus());

    // The process is reloaded before and after createProject because the call changes the stored
    // process: the new project becomes current, the first moves to the previous-project ids and
    // becomes the last project, the process is edit-running again, and both projects share the
    // workflow but have different workspaces.
    Project second = PROJECTS.createProject(PROCESSES.findById(process.getId()), "second", null);
    process = PROCESSES.findById(process.getId());
    assertEquals(second.getId(), process.getProject().getId());
    assertEquals(Arrays.asList(first.getId()), process.getPreviousProjectIds());
    assertEquals(first.getId(), process.getLastProject().getId());
    assertSame(ProcessEnumStatus.getEditRunning(), process.getStatus());
    assertEquals(process.getWorkflowId(), second.getWorkflowId());
    assertNotEquals(first.getWorkspace(), second.getWorkspace());
    assertNotNull(workspace(second));
  }

  @Test
  public void aProjectForAnImportIsMadeByTheGivenUser() throws Exception {
    // A user profile is added first so its repository id can be passed as the creator of the
    // imported project.
    MutableRepository profiles = (MutableRepository) TestPlatform.resolve("/atg/userprofiling/InternalProfileRepository");
    MutableRepositoryItem user = profiles.createItem("user");
    user.setPropertyValue("login", unique("importer"));
    profiles.addItem(user);

    Process process = process("import");
    // The process's first project is completed first, since a process refuses another project
    // while one is active.
    process.getProject().complete();
    Project imported = PROJECTS.createProjectForImport(PROCESSES.findById(process.getId()), "imported", null,
                                                       user.getRepositoryId());
    assertEquals("imported", imported.getDisplayName());
    assertEquals(user.getRepositoryId(), imported.getCreator().getRepositoryId());
    assertNotNull(workspace(imported));

    // The imported project is completed so the next failure can only come from the unknown user
    // id; the project count must not change when it fails.
    imported.complete();
    int before = PROJECTS.countOfAllProjects();
    try {
      PROJECTS.createProjectForImport(PROCESSES.findById(process.getId()), "nobody's", null, "no-such-user");
      fail("a project was made for an unknown user");
    }
    catch (ObjectNotFoundException expected) {
    }
    assertEquals(before, PROJECTS.countOfAllProjects());
  }
}
