package atg.epub.project;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;

import org.junit.Test;

public class LockingAssetsDropletTest {
  /** Renders the droplet for the two project ids (null: not given); its outputs write what they get. */
  static String render(String pProjectId, String pLockingProjectId) throws Exception {
    LockingAssetsDroplet droplet = (LockingAssetsDroplet) nucleus().resolveName("/atg/epub/project/LockingAssetsDroplet");
    DynamoHttpServletRequest request = new DynamoHttpServletRequest();
    if (pProjectId != null) request.setParameter("projectId", pProjectId);
    if (pLockingProjectId != null) request.setParameter("lockingProjectId", pLockingProjectId);
    request.setParameter("outputStart", "<");
    request.setParameter("outputEnd", ">");
    request.setParameter("output", (DynamoHttpServletRequest.OpenParameter) (r, s) -> {
      LockingAssetsDroplet.Result result = (LockingAssetsDroplet.Result) r.getObjectParameter("element");
      s.getWriter().print(r.getObjectParameter("index") + ":" + result.getDisplayName() + " " + result.getType() + " "
                          + result.getBaseVersion() + "->" + result.getCurrentVersion() + (result.isAdded() ? " added" : "")
                          + (result.isDeleted() ? " deleted" : ""));
    });
    request.setParameter("empty", (DynamoHttpServletRequest.OpenParameter) (r, s) -> s.getWriter().print("empty: " + r.getObjectParameter("element")));
    request.setParameter("error", (DynamoHttpServletRequest.OpenParameter) (r, s) -> s.getWriter().print("error: " + r.getObjectParameter("element")));
    DynamoHttpServletResponse response = new DynamoHttpServletResponse();
    droplet.service(request, response);
    return response.getOutputString();
  }

  static void add(Project pProject, String pURI) throws Exception { pProject.addAsset(new String[] { pURI }); }

  @Test
  public void listsTheAssetsOfTheCurrentProjectThatTheLockingProjectLocks() throws Exception {
    String shared = checkedInArticle("Shared"), own = checkedInArticle("Own");
    Project locking = newProject("Locking");
    add(locking, shared);
    add(locking, own);
    Project current = newProject("Current");
    add(current, shared);
    locking.acquireAssetLocks();

    assertEquals("<0:Shared article 1->2>", render(current.getId(), locking.getId()));
  }

  @Test
  public void missingOrUnknownProjectsAreErrorsAndAProjectWithoutLocksIsEmpty() throws Exception {
    Project current = newProject("Current"), other = newProject("Unlocked");
    assertEquals("<error: The projectId parameter is missing.>", render(null, other.getId()));
    assertEquals("<error: The lockingProjectId parameter is missing.>", render(current.getId(), null));
    assertEquals("<error: No project with id prjNone was found.>", render(current.getId(), "prjNone"));
    assertEquals("<empty: Project " + other.getDisplayName() + " holds no locks on the assets of this project.>",
                 render(current.getId(), other.getId()));
  }
}
