// Stand-in for the host's page framework serving a request: the request goes through the request
// pipeline from its head servlet (PIPELINE_PATH) and the servlets inserted after it; at the
// pipeline's end the page is served: the request's form is submitted to its form handler, or a
// droplet renders, each resolved through the request (a request-scoped one is made for it).
package atg.servlet.pipeline;

import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

public class PageFramework {
  /** The head servlet of the request pipeline. */
  public static final String PIPELINE_PATH = "/atg/dynamo/servlet/pipeline/RequestPipeline";
  /** The request attribute holding the page the pipeline's end serves. */
  static final String PAGE_ATTRIBUTE = PageFramework.class.getName() + ".page";

  /**
   * Serves the request through the pipeline, then submits its form to the form handler at pPath.
   * The handler's result (false: a redirect was sent); false when the pipeline did not pass the
   * request on to the end.
   */
  public static boolean submitForm(String pPath, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    boolean[] result = { false };
    serve(pRequest, pResponse, (request, response) ->
      result[0] = ((GenericFormHandler) request.resolveName(pPath)).submitForm(request, response));
    return result[0];
  }

  /** Serves the request through the pipeline, then renders the droplet at pPath. */
  public static void renderDroplet(String pPath, DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {
    serve(pRequest, pResponse, (request, response) -> ((DynamoServlet) request.resolveName(pPath)).service(request, response));
  }

  static void serve(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse,
                    DynamoHttpServletRequest.OpenParameter pPage) throws ServletException, IOException {
    pRequest.setResponse(pResponse);
    pRequest.setAttribute(PAGE_ATTRIBUTE, pPage);
    try {
      ((DynamoServlet) pRequest.resolveName(PIPELINE_PATH)).service(pRequest, pResponse);
    } finally {
      pRequest.removeAttribute(PAGE_ATTRIBUTE);
    }
  }
}
