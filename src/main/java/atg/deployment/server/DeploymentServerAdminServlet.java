/*
 * Renders an HTML status page for the deployment server. service writes a header with the server's
 * name, clean-start flag and topology version, then passes each target to printTarget. printTarget
 * writes the target's state, a table of its agents, and its current and queued deployments. Each
 * dynamic value passes through escape before it reaches the page. A failure reading one target's
 * deployments is written into that target's section, and the page goes on to the next target.
 */
package atg.deployment.server;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.Status;
import atg.nucleus.Nucleus;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The administration page of a deployment server: each target with its state, its agents, its
 * current deployment and its queue.
 */
public class DeploymentServerAdminServlet extends HttpServlet
{
  private static final long serialVersionUID = 1L;

  /**
   * Both fields are transient, so a deserialized copy has them null; only the constructor sets
   * them.
   */
  transient DeploymentServer mServer;
  transient Nucleus mNucleus;

  public DeploymentServerAdminServlet(DeploymentServer pServer, Nucleus pNucleus) {
    mServer = pServer;
    mNucleus = pNucleus;
  }

  protected void service(HttpServletRequest pRequest, HttpServletResponse pResponse)
    throws IOException
  {
    pResponse.setContentType("text/html; charset=UTF-8");
    PrintWriter out = pResponse.getWriter();
    out.println("<html><head><title>Deployment server " + escape(mServer.getAbsoluteName()) +
                "</title></head><body>");
    out.println("<h1>Deployment server " + escape(mServer.getAbsoluteName()) + "</h1>");
    out.println("<p>Started cleanly: " + mServer.isCleanStart() + ". Topology version: " +
                mServer.getTopologyVersion() + ".</p>");
    Target[] targets = mServer.getTargets();
    // A null target array gets a notice, and the loop guard below then skips the targets; an empty
    // array prints no target sections at all.
    if (targets == null) {
      out.println("<p>No topology is initialized.</p>");
    }
    for (int i = 0; targets != null && i < targets.length; i++) {
      printTarget(out, targets[i]);
    }
    out.println("</body></html>");
    out.flush();
  }

  void printTarget(PrintWriter pOut, Target pTarget) {
    Status s = pTarget.getStatus();
    pOut.println("<h2>Target " + escape(pTarget.getName()) + " (" + escape(pTarget.getID()) + ")</h2>");
    pOut.println("<p>Type: " + pTarget.getType() + ". Halted: " + pTarget.isHalted() +
                 ". Initialized: " + pTarget.isInitialized() + ". State: " +
                 escape(s.getStateString()) + ". Deployed snapshot: " +
                 escape(s.getDeployedSnapshot()) + ".</p>");
    pOut.println("<table border=\"1\"><tr><th>Agent</th><th>Transport</th><th>State</th></tr>");
    AgentRef[] agents = pTarget.getAgents();
    for (int a = 0; agents != null && a < agents.length; a++) {
      pOut.println("<tr><td>" + escape(agents[a].getName()) + "</td><td>" +
                   escape(agents[a].getTransportType()) + "</td><td>" +
                   escape(agents[a].getStatus().getStateString()) + "</td></tr>");
    }
    pOut.println("</table>");
    // Only the deployment lookups are guarded, so by the time an error is printed the target's
    // header and agent table are already written.
    try {
      Deployment current = pTarget.getCurrentDeployment();
      pOut.println("<p>Current deployment: " + (current == null ? "none" :
        escape(current.getDeploymentID()) + " in state " +
        escape(current.getStatus().getStateString())) + "</p>");
      // Start index 0 with count -1 asks for the whole queue; getQueuedDeployments answers null
      // rather than an empty array when nothing is queued.
      Deployment[] queued = pTarget.getQueuedDeployments(0, -1);
      pOut.println("<p>Queued deployments: ");
      for (int q = 0; queued != null && q < queued.length; q++) {
        pOut.print(escape(queued[q].getDeploymentID()) + " ");
      }
      // Prints "none" only for a null queue, which is the one way an empty queue comes back.
      pOut.println((queued == null ? "none" : "") + "</p>");
    } catch (DeploymentException de) {
      pOut.println("<p>Error reading the deployments: " + escape(de.getMessage()) + "</p>");
    }
  }

  /**
   * String.valueOf turns null into the text "null"; for example "a<b & c" becomes "a&lt;b &amp;
   * c", and single quotes pass through unchanged.
   */
  static String escape(Object pValue) {
    String s = String.valueOf(pValue);
    StringBuilder b = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        case '"': b.append("&quot;"); break;
        default: b.append(c);
      }
    }
    return b.toString();
  }
}
