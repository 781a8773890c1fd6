/*
 * Checks the handler that fires a workflow outcome for a task of a process. fire builds a form
 * from the process and project ids plus extra name/value pairs and submits it to a new handler
 * instance; the tests then read the process's active tasks and the last entry of its project's
 * history. In the editAndDeploy flow used here, the review outcome moves the process from the
 * author task to review, reject moves it back, and delete removes the project. Refusals come back
 * as form errors, except a task that is not active, which throws a ServletException.
 */
package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.epub.project.History;
import atg.epub.project.Process;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.servlet.DynamoHttpServletRequest;

import java.util.Arrays;
import java.util.List;

import javax.ejb.FinderException;
import javax.servlet.ServletException;

import org.junit.After;
import org.junit.Test;

public class FireWorkflowOutcomeFormHandlerTest {
  static final String PATH = "/atg/epub/servlet/FireWorkflowOutcomeFormHandler";

  /**
   * Leaves any project context the handler entered on the test thread, so each test starts outside
   * a project.
   */
  @After
  public void leave() { leaveProject(); }

  /** Submits the form of a process (and project): pInput ends with the fireWorkflowOutcome button. */
  static FireWorkflowOutcomeFormHandler fire(Process pProcess, String pProjectId, Object... pInput) throws Exception {
    FireWorkflowOutcomeFormHandler handler = handler(PATH);
    // The four fixed entries come first, and copyOf pads the rest with nulls that arraycopy then
    // overwrites: a pInput of 6 items gives a 10-element array with those items at positions 4 to
    // 9. A null pProjectId is still put in the form as the projectId value.
    Object[] input = Arrays.copyOf(new Object[] { "processId", pProcess.getId(), "projectId", pProjectId }, 4 + pInput.length);
    System.arraycopy(pInput, 0, input, 4, pInput.length);
    submit(handler, form(handler, input));
    return handler;
  }

  /**
   * Reads the project afresh through the persistent home and takes the newest history entry as the
   * last of the list; the history must not be empty.
   */
  static History lastHistory(String pProjectId) throws FinderException {
    List history = ProjectConstants.getPersistentHomes().getProjectHome().findById(pProjectId).getHistory();
    return (History) history.get(history.size() - 1);
  }

  @Test
  public void firesTheOutcomeAndNotesItInTheProjectHistory() throws Exception {
    Process process = newProcess("Fire");
    String projectId = process.getProject().getId();
    FireWorkflowOutcomeFormHandler handler =
      fire(process, projectId, "taskElementId", "author", "outcomeElementId", "review", "actionNote", "please look", "fireWorkflowOutcome", "Fire");

    // A successful fire leaves no form errors.
    assertEquals(Arrays.asList(), errors(handler));
    assertEquals(Arrays.asList("review"), activeTasks(process));
    History note = lastHistory(projectId);
    // The history action holds the outcome's description, while the actionNote text goes into the
    // entry's description.
    assertEquals("Ready for review", note.getAction());
    assertEquals("workflow", note.getActionType());
    assertEquals("please look", note.getDescription());

    // without a note, the outcome's description; by its fireWorkflowOutcome name
    handler = fire(process, projectId, "taskElementId", "review", "fireWorkflowOutcome", "reject");
    assertEquals(Arrays.asList("author"), activeTasks(process));
    assertEquals("Reject", lastHistory(projectId).getAction());
  }

  @Test
  public void anOutcomeThatDeletesTheProjectIsNoError() throws Exception {
    Process process = newProcess("Deleted");
    String projectId = process.getProject().getId();
    FireWorkflowOutcomeFormHandler handler = fire(process, projectId, "taskElementId", "author", "outcomeElementId", "delete", "fireWorkflowOutcome", "Fire");

    assertEquals(Arrays.asList(), errors(handler));
    // Looking the project up after the delete outcome must throw FinderException; reaching fail
    // means the project still exists.
    try {
      ProjectConstants.getPersistentHomes().getProjectHome().findById(projectId);
      fail("the project is not deleted");
    } catch (FinderException expected) {
    }
  }

  @Test
  public void missingPropertiesAnUnknownProjectAndAnInactiveTaskAreRefused() throws Exception {
    Process process = newProcess("Refused");
    // A missing outcome and a missing task each give a single form error, and neither moves the
    // process off author, as the next check shows.
    assertEquals(Arrays.asList("No workflow outcome was given."),
                 errors(fire(process, null, "taskElementId", "author", "fireWorkflowOutcome", "")));
    assertEquals(Arrays.asList("No workflow task was given."),
                 errors(fire(process, null, "outcomeElementId", "review", "fireWorkflowOutcome", "Fire")));
    assertEquals(Arrays.asList("author"), activeTasks(process));

    // Firing from review while only author is active is no form error: the handler throws a
    // ServletException naming the task and the process, and the active tasks stay unchanged.
    try {
      fire(process, null, "taskElementId", "review", "outcomeElementId", "deploy", "fireWorkflowOutcome", "Fire");
      fail("an inactive task is fired");
    } catch (ServletException e) {
      assertEquals("Task review is not an active task of process " + process.getId() + " that you may execute.", e.getMessage());
    }
    assertEquals(Arrays.asList("author"), activeTasks(process));

    // A project id that finds no project is reported as a form error naming the process.
    FireWorkflowOutcomeFormHandler handler = fire(process, "prjUnknown", "taskElementId", "author", "outcomeElementId", "review", "fireWorkflowOutcome", "Fire");
    assertEquals(Arrays.asList("Unable to find the project of process " + process.getId() + "."), errors(handler));

    // processId appears twice: both entries map to the same key (the handler's name plus
    // ".processId"), so the later put replaces the first and the form carries prcUnknown.
    handler = fire(process, null, "processId", "prcUnknown", "taskElementId", "author", "outcomeElementId", "review", "fireWorkflowOutcome", "Fire");
    assertEquals(Arrays.asList("Unable to find process prcUnknown."), errors(handler));
  }
}
