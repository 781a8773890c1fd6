/*
 * Drives the locking-assets droplet through a page render and checks its text output. A project
 * locks assets shared with the current project, and the droplet must list only those shared
 * assets, each with its version change. The second test checks the error output for a missing or
 * unknown project, and the empty output for a project that holds no locks.
 */
package atg.epub.project;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.PageFramework;

import java.util.Set;

import org.junit.Test;

public class LockingAssetsDropletTest {
  /** Serves a page rendering the droplet for the two project ids (null: not given); its outputs write what they get. */
  static String render(String pProjectId, String pLockingProjectId) throws Exception {
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    if (pProjectId != null) request.setParameter("projectId", pProjectId);
    if (pLockingProjectId != null) request.setParameter("lockingProjectId", pLockingProjectId);
    request.setParameter("outputStart", "<");
    request.setParameter("outputEnd", ">");
    request.setParameter("output", (DynamoHttpServletRequest.OpenParameter) (r, s) -> {
      LockingAssetsDroplet.Result result = (LockingAssetsDroplet.Result) r.getObjectParameter("element");
      // Prints index, display name, type and "base->current" versions, then " added" or " deleted"
      // where flagged, with no separator between elements.
      s.getWriter().print(r.getObjectParameter("index") + ":" + result.getDisplayName() + " " + result.getType() + " "
                          + result.getBaseVersion() + "->" + result.getCurrentVersion() + (result.isAdded() ? " added" : "")
                          + (result.isDeleted() ? " deleted" : ""));
    });
    request.setParameter("empty", (DynamoHttpServletRequest.OpenParameter) (r, s) -> s.getWriter().print("empty: " + r.getObjectParameter("element")));
    request.setParameter("error", (DynamoHttpServletRequest.OpenParameter) (r, s) -> s.getWriter().print("error: " + r.getObjectParameter("element")));
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    PageFramework.renderDroplet("/atg/epub/project/LockingAssetsDroplet", request, response);
    return response.getOutputString();
  }

  /**
   * Adds one asset by its URI, wrapped as a one-element array.
   */
  static void add(Project pProject, String pURI) throws Exception { pProject.addAsset(new String[] { pURI }); }

  @Test
  public void listsTheAssetsOfTheCurrentProjectThatTheLockingProjectLocks() throws Exception {
    String shared = checkedInArticle("Shared"), own = checkedInArticle("Own");
    String file = checkedIn(() -> newFile("/" + unique("locked") + "/notes.txt"));
    // Own is locked but not in the current project, so it must not be listed; only Shared and
    // notes.txt are.
    Project locking = newProject("Locking");
    add(locking, shared);
    add(locking, own);
    add(locking, file);
    Project current = newProject("Current");
    add(current, shared);
    add(current, file);
    locking.acquireAssetLocks();

    // listed by name, in no set order
    String listed = render(current.getId(), locking.getId());
    // Both orders of the two elements are accepted; each line shows base version 1 and current
    // version 2.
    assertTrue(listed, Set.of("<0:Shared article 1->21:notes.txt fileAsset 1->2>",
                              "<0:notes.txt fileAsset 1->21:Shared article 1->2>").contains(listed));
  }

  @Test
  public void missingOrUnknownProjectsAreErrorsAndAProjectWithoutLocksIsEmpty() throws Exception {
    Project current = newProject("Current"), other = newProject("Unlocked");
    assertEquals("<error: The projectId parameter is missing.>", render(null, other.getId()));
    assertEquals("<error: The lockingProjectId parameter is missing.>", render(current.getId(), null));
    // An id that matches no project takes the error output, which names the id.
    assertEquals("<error: No project with id prjNone was found.>", render(current.getId(), "prjNone"));
    // other exists but locked nothing, so the empty output names it instead of listing any assets.
    assertEquals("<empty: Project " + other.getDisplayName() + " holds no locks on the assets of this project.>",
                 render(current.getId(), other.getId()));
  }
}
