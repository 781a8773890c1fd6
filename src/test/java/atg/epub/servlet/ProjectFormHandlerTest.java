/*
 * Drives the project form handler's asset actions end to end. Each act call resolves a new
 * handler, appends the performAssetAction submit pair and posts the form. The tests then check
 * three things: the handler's errors and success message, the asset's working version in the
 * project's workspace, and the placeholder maps kept on the project's workflow item. Add, delete,
 * discard and revert each have a test, and a final test covers refusals for missing input, an
 * asset outside the project and an unknown action.
 */
package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.epub.project.Project;
import atg.epub.util.RepositoryUtils;
import atg.repository.MutableRepositoryItem;
import atg.repository.RepositoryItem;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.WorkingVersion;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.Test;

public class ProjectFormHandlerTest {
  /** Submits an asset action (assetAction: 1 add, 2 discard, 3 delete, 4 revert) to a new handler. */
  static ProjectFormHandler act(Object... pInput) throws Exception {
    ProjectFormHandler handler = handler("/atg/epub/servlet/ProjectFormHandler");
    // Grows the name/value array by two so the submit pair always comes last; for example four
    // inputs become six, with performAssetAction at index 4 and Go at index 5.
    Object[] input = Arrays.copyOf(pInput, pInput.length + 2);
    input[pInput.length] = "performAssetAction";
    input[pInput.length + 1] = "Go";
    submit(handler, form(handler, input));
    return handler;
  }

  static WorkingVersion working(Project pProject, String pURI) throws Exception {
    // Returns null when the asset has no working version in the project's workspace, which is what
    // the discard and refusal tests assert.
    return RepositoryUtils.getWorkingVersion(pURI, pProject.getWorkspace());
  }

  /**
   * Reads a map-valued property of the project's workflow item by name, such as contextItems for
   * articles or contextFiles for files, keyed by placeholder name.
   */
  static Map placeholders(Project pProject, String pKind) { return (Map) pProject.getWorkflow().getPropertyValue(pKind); }

  @Test
  public void addsAnAssetIntoAPlaceholderThenMarksItDeleted() throws Exception {
    String uri = checkedInArticle("Added");
    Project project = newProject("Add");
    // No assetAction is given, so the handler takes the add path and files the asset under the
    // lead placeholder.
    ProjectFormHandler handler = act("projectId", project.getId(), "asset", uri, "placeholderName", "lead");

    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("1 asset(s) added to the project.", handler.getSuccessMessage());
    assertFalse(working(project, uri).isDeleted());
    RepositoryItem lead = (RepositoryItem) placeholders(project, "contextItems").get("lead");
    // The placeholder holds the repository item itself, so it is matched by the repository id
    // parsed from the asset URI.
    assertEquals(VersionManagerURI.getURI(uri, versionManager()).getRepositoryID(), lead.getRepositoryId());

    // Delete reads the pipe-delimited URI list rather than the single asset parameter, and action
    // 3 marks the working version deleted instead of dropping it.
    handler = act("projectId", project.getId(), "pipeDelimitedAssetURIList", uri, "assetAction", "3");
    assertEquals(Collections.emptyList(), errors(handler));
    assertTrue(working(project, uri).isDeleted());
  }

  @Test
  public void aFolderThatIsNotEmptyIsNotDeleted() throws Exception {
    String folder = unique("full");
    checkedIn(() -> newFile("/" + folder + "/a.txt"));
    String folderURI = RepositoryUtils.getURIFromAsset(files().getFile("/" + folder));
    Project project = newProject("Folder");
    // A folder that still holds a file is refused: the listed error is the general add message,
    // and the specific reason is in the cause of the first form exception.
    ProjectFormHandler handler = act("projectId", project.getId(), "pipeDelimitedAssetURIList", folderURI, "assetAction", "3");

    assertEquals(Arrays.asList("Unable to add the assets to the project."), errors(handler));
    assertTrue(((Throwable) handler.getFormExceptions().get(0)).getCause().getMessage()
               .startsWith("These folders are not empty and cannot be deleted: "));
    // The refusal leaves no working version of the folder in the workspace.
    assertNull(working(project, folderURI));
  }

  @Test
  public void discardDropsTheWorkingVersionAndEmptiesItsPlaceholders() throws Exception {
    String file = checkedIn(() -> newFile("/" + unique("page") + ".html"));
    String first = checkedInArticle("First"), second = checkedInArticle("Second");
    Project project = newProject("Discard");
    act("projectId", project.getId(), "asset", file, "placeholderName", "page");
    act("projectId", project.getId(), "asset", first, "placeholderName", "first");
    act("projectId", project.getId(), "asset", second, "placeholderName", "second");
    // Three assets were added, but only the file's placeholder is in contextFiles; the two
    // articles are in contextItems.
    assertEquals(1, placeholders(project, "contextFiles").size());

    // Discarding the first article removes both its working version and its placeholder, so only
    // second is left.
    ProjectFormHandler handler = act("projectId", project.getId(), "asset", first, "assetAction", "2");
    assertEquals(Collections.emptyList(), errors(handler));
    assertNull(working(project, first));
    assertEquals(Collections.singleton("second"), placeholders(project, "contextItems").keySet());

    handler = act("projectId", project.getId(), "asset", file, "assetAction", "2");
    assertEquals(Collections.emptyList(), errors(handler));
    assertNull(working(project, file));
    assertTrue(placeholders(project, "contextFiles").isEmpty());
  }

  @Test
  public void revertsTheWorkingVersionToAnEarlierVersion() throws Exception {
    String uri = checkedInArticle("First");
    String id = VersionManagerURI.getURI(uri, versionManager()).getRepositoryID();
    // Checks in a second version whose displayName is Second, so version 1 still holds First.
    checkedIn(() -> {
      MutableRepositoryItem article = content().getItemForUpdate(id, "article");
      article.setPropertyValue("displayName", "Second");
      content().updateItem(article);
      return null;
    });
    Project project = newProject("Revert");
    // The asset has to be in the project before it can be reverted.
    act("projectId", project.getId(), "asset", uri);
    // Action 4 with version 1 makes the working version carry version 1's properties again.
    ProjectFormHandler handler = act("projectId", project.getId(), "asset", uri, "version", "1", "assetAction", "4");

    assertEquals(Collections.emptyList(), errors(handler));
    assertEquals("First", working(project, uri).getRepositoryItem().getPropertyValue("displayName"));
  }

  @Test
  public void actionsWithoutAnAssetOrAProjectOrOnAnAssetNotInTheProjectAreRefused() throws Exception {
    Project project = newProject("Refused");
    String uri = checkedInArticle("Elsewhere");
    assertEquals(Arrays.asList("No asset was given to add to the project."), errors(act("projectId", project.getId())));
    assertEquals(Arrays.asList("No project was given to add the assets to."), errors(act("asset", uri)));
    assertEquals(Arrays.asList("No asset was given to discard."), errors(act("projectId", project.getId(), "assetAction", "2")));
    assertEquals(Arrays.asList("No asset was given to revert."), errors(act("projectId", project.getId(), "assetAction", "4")));
    // Reverting an article the project does not hold fails with the general revert error.
    assertEquals(Arrays.asList("Unable to revert the asset."),
                 errors(act("projectId", project.getId(), "asset", uri, "version", "1", "assetAction", "4")));
    // An action number outside 1 to 4 is refused.
    assertEquals(Arrays.asList("Unknown asset action."), errors(act("projectId", project.getId(), "asset", uri, "assetAction", "9")));
    // None of the refused calls brought the article into the project.
    assertNull(working(project, uri));
  }
}
