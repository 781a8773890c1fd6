// Stand-in for the host's servlet component base, which droplets extend: a component whose
// service method renders for a request, reading its parameters and servicing its open parameters.
package atg.servlet;

import atg.nucleus.GenericService;

import java.io.IOException;

import javax.servlet.ServletException;

public class DynamoServlet extends GenericService {
  /** Serves the request; this base renders nothing. */
  public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse)
    throws ServletException, IOException {}
}
