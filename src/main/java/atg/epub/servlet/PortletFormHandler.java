package atg.epub.servlet;

import atg.core.util.ResourceUtils;
import atg.droplet.GenericFormHandler;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.ServletUtil;

import java.util.ResourceBundle;

import javax.portlet.PortletRequest;

/**
 * Base of the form handlers that serve both pages and portlets. A portlet submission reaches a
 * handleX(PortletRequest, PortletResponse) method, which turns the portlet request into the page
 * framework's request (kept by the portal under the "atg.servlet.request" attribute) and its
 * response, and runs the handleX(DynamoHttpServletRequest, DynamoHttpServletResponse) method.
 * Messages come from atg.epub.servlet.FormHandlerResources.
 */
public class PortletFormHandler extends GenericFormHandler {

  /** The portlet request attribute holding the page framework's request. */
  public static final String DYNAMO_REQUEST_ATTRIBUTE = "atg.servlet.request";

  /** Resource bundle name of the form handler messages. */
  public static final String RESOURCE_BUNDLE_NAME = "atg.epub.servlet.FormHandlerResources";

  private static ResourceBundle sResourceBundle;

  /**
   * Returns the page framework's request of a portlet request: its "atg.servlet.request"
   * attribute, else the request being served on this thread.
   */
  public DynamoHttpServletRequest getCurrentDynamoRequest(PortletRequest pRequest) {
    Object request = (pRequest == null) ? null : pRequest.getAttribute(DYNAMO_REQUEST_ATTRIBUTE);
    if (request instanceof DynamoHttpServletRequest)
      return (DynamoHttpServletRequest) request;
    return ServletUtil.getCurrentRequest();
  }

  /**
   * Returns the response of the given request, else the response being served on this thread.
   */
  public DynamoHttpServletResponse getCurrentDynamoResponse(DynamoHttpServletRequest pRequest) {
    return (pRequest != null) ? pRequest.getResponse() : ServletUtil.getCurrentResponse();
  }

  /**
   * Returns the message under pName in the form handler resources.
   */
  protected String getResource(String pName) {
    return ResourceUtils.getMsgResource(pName, RESOURCE_BUNDLE_NAME, getResourceBundle());
  }

  /**
   * Returns the message under pName in the form handler resources, with pArgs filled in.
   */
  protected String getResource(String pName, Object[] pArgs) {
    return ResourceUtils.getMsgResource(pName, RESOURCE_BUNDLE_NAME, getResourceBundle(), pArgs);
  }

  static synchronized ResourceBundle getResourceBundle() {
    if (sResourceBundle == null)
      sResourceBundle = ResourceUtils.getBundle(RESOURCE_BUNDLE_NAME);
    return sResourceBundle;
  }
}
