/*
 * Checks the project-creating form handler: each test takes a new request-scoped handler instance
 * and fills it either through form input served by the page framework or through setters and a
 * portlet request. It then inspects the stored process, the active tasks of its workflow, the
 * redirect and the session's project context. A successful submission makes submit return false
 * and redirects to createSuccessURL. A refused one returns true, with form errors, no process and
 * no redirect.
 */
package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.epub.project.Process;
import atg.epub.project.ProjectConstants;
import atg.repository.RepositoryItem;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.ServletUtil;
import atg.userprofiling.Profile;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import javax.portlet.PortletRequest;

import org.junit.After;
import org.junit.Test;

public class CreateProcessFormHandlerTest {
  static final String PATH = "/atg/epub/servlet/CreateProcessFormHandler";

  /**
   * A successful creation enters the new project on the test thread, so leaving it here keeps the
   * next test outside any project.
   */
  @After
  public void leave() { leaveProject(); }

  @Test
  public void createsTheProcessAndItsProjectThenEntersIt() throws Exception {
    CreateProcessFormHandler handler = handler(PATH);
    String name = unique("Spring issue");
    // workflowName is given here as a workflow definition path, while the other tests pass the
    // bare name editAndDeploy; both lead to the author task.
    DynamoHttpServletRequest request = form(handler, "displayName", name, "description", "new articles",
      "workflowName", "/Content/editAndDeploy.wdl", "successProjectView", "assets", "createSuccessURL", "/home.jsp",
      "createProcess", "submit");
    // The creator is the user the session's profile is backed by, so the profile gets a fresh user
    // before submitting; the process's creator is compared with it below.
    RepositoryItem author = newUser("author");
    ((Profile) request.resolveSessionName(ServletUtil.PROFILE_PATH)).setDataSource(author);

    assertFalse(submit(handler, request));
    assertEquals("/home.jsp", request.getResponse().getRedirect());
    // Reloaded through the persistent home, so the assertions read the stored process and not only
    // the handler's object.
    Process process = ProjectConstants.getPersistentHomes().getProcessHome().findById(handler.getProcess().getId());
    assertEquals(name, process.getDisplayName());
    assertEquals(author.getRepositoryId(), process.getCreator().getRepositoryId());
    assertEquals(Arrays.asList("author"), activeTasks(process));
    assertNotNull(versionManager().getWorkspaceByName(process.getProject().getWorkspace()));
    // The form's successProjectView value ends up as the session's projectView attribute.
    assertEquals("assets", request.getSession().getAttribute("projectView"));
    VersioningLayerTools.ProjectContext context =
      ((VersioningLayerTools) nucleus().resolveName("/atg/epub/servlet/VersioningLayerTools")).getProjectContext(request);
    assertEquals(process.getProject().getId(), context.getProjectId());
    assertEquals("author", context.getTaskElementId());
  }

  @Test
  public void thePortletSubmissionCreatesTheProcessToo() throws Exception {
    CreateProcessFormHandler handler = handler(PATH);
    handler.setDisplayName(unique("Portlet"));
    handler.setWorkflowName("editAndDeploy");
    handler.setCreateSuccessURL("/portal.jsp");
    DynamoHttpServletRequest request = form(handler);
    // A dynamic proxy serves as the portlet request: it answers
    // getAttribute("atg.servlet.request") with the servlet request and every other call with null,
    // so the handler can reach only that request and its response.
    PortletRequest portletRequest = (PortletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
      new Class[] { PortletRequest.class },
      (proxy, method, args) -> method.getName().equals("getAttribute") && "atg.servlet.request".equals(args[0]) ? request : null);

    // The response argument is null, yet the redirect is found on the response of the servlet
    // request taken from the portlet request's attribute.
    assertFalse(handler.handleCreateProcess(portletRequest, null));
    assertEquals("/portal.jsp", request.getResponse().getRedirect());
    assertEquals(Arrays.asList("author"), activeTasks(handler.getProcess()));
  }

  @Test
  public void aMissingNameAndWorkflowAreBothReported() throws Exception {
    CreateProcessFormHandler handler = handler(PATH);
    // A name of only a space counts as missing, like the empty workflow, and both errors are
    // reported in that order rather than just the first.
    DynamoHttpServletRequest request = form(handler, "displayName", " ", "workflowName", "",
      "createSuccessURL", "/home.jsp", "createProcess", "submit");

    assertTrue(submit(handler, request));
    assertEquals(Arrays.asList("Enter a name for the project.", "Choose a workflow for the project."), errors(handler));
    assertNull(handler.getProcess());
    assertNull(request.getResponse().getRedirect());
  }
}
