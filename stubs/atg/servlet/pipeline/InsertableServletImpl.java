// Stand-in for the host's request pipeline servlet: serves a request and passes it on to the next
// servlet of the pipeline; the last one serves the page. Set insertAfterServlet to splice it in
// after a servlet at start.
package atg.servlet.pipeline;

import atg.nucleus.ServiceException;
import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.io.IOException;

import javax.servlet.ServletException;

public class InsertableServletImpl extends DynamoServlet {
  DynamoServlet mNextServlet;
  InsertableServletImpl mInsertAfterServlet;

  public DynamoServlet getNextServlet() { return mNextServlet; }
  public void setNextServlet(DynamoServlet pNextServlet) { mNextServlet = pNextServlet; }

  public InsertableServletImpl getInsertAfterServlet() { return mInsertAfterServlet; }
  public void setInsertAfterServlet(InsertableServletImpl pServlet) { mInsertAfterServlet = pServlet; }

  /** Splices this servlet into the pipeline after insertAfterServlet, when set. */
  public void doStartService() throws ServiceException {
    if (mInsertAfterServlet != null && mInsertAfterServlet.getNextServlet() != this) {
      setNextServlet(mInsertAfterServlet.getNextServlet());
      mInsertAfterServlet.setNextServlet(this);
    }
  }

  /** Serves the request: this base only passes it on. */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    passRequest(pRequest, pResponse);
  }

  /** Hands the request to the next servlet; the end of the pipeline serves the page (see PageFramework). */
  protected void passRequest(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws IOException, ServletException {
    if (mNextServlet != null) mNextServlet.service(pRequest, pResponse);
    else if (pRequest.getAttribute(PageFramework.PAGE_ATTRIBUTE) != null) {
      ((DynamoHttpServletRequest.OpenParameter) pRequest.getAttribute(PageFramework.PAGE_ATTRIBUTE)).service(pRequest, pResponse);
    }
  }
}
