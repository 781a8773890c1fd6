/*
 * Checks that the deployment server from the shared test helpers builds its targets and agents
 * from the topology definition, that the topology manager keeps the same topology in its stored
 * form, and that each agent is reached through an RMI transport. The second test exports the
 * topology as XML and imports an edited copy with an extra target. It then checks that the change
 * goes live only after reinitializing. A finally block imports the exported text back and
 * reinitializes, so later tests again see the two starting targets.
 */
package atg.deployment.server;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.deployment.common.Status;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TopologyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class TopologyTest {

  /**
   * Maps targets or agent references to their names in array order; any element that is not a
   * Target is cast to AgentRef, so an element of another type throws ClassCastException.
   */
  static List<String> names(Object[] pElements) {
    List<String> names = new ArrayList<>();
    for (Object e : pElements) names.add(e instanceof Target ? ((Target) e).getName() : ((AgentRef) e).getName());
    return names;
  }

  @Test
  public void startImportsTheDefinitionFileAndReachesEveryAgentOverRMI() throws Exception {
    DeploymentServer server = server();
    assertEquals(List.of("Staging", "Production"), names(server.getTargets()));
    assertEquals(List.of("StagingAgent"), names(server.getTargetByName("Staging").getAgents()));
    assertEquals(List.of("ProductionAgent1", "ProductionAgent2"), names(server.getTargetByName("Production").getAgents()));

    // kept in the publishing repository
    TopologyManager manager = server.getTopologyManager();
    // The stored topology is what the manager loaded; its two targets must match the two the
    // server exposes.
    List stored = manager.getPrimaryTopology().getTargets();
    assertEquals(2, stored.size());
    TargetDef production = manager.getTargetByName("Production");
    assertEquals(2, production.getAgents().size());
    // The destinations map links a source repository path to the target's copy, here the versioned
    // content repository to the production content repository.
    assertEquals("/atg/epub/deployment/ProductionContentRepository",
                 production.getDestinations().get("/atg/epub/version/ContentRepository"));

    // initializeTransport is called first so getStatus has a transport to use; a state of
    // ERROR_TRANSPORT means the agent was not reached, and the agent's name becomes the failure
    // message.
    for (Target target : server.getTargets()) {
      for (AgentRef agent : target.getAgents()) {
        assertTrue(agent.initializeTransport());
        assertTrue(agent.mTransport instanceof RMIServerAgentTransport);
        Status status = agent.getStatus(false);
        assertNotEquals(agent.getName(), Status.ERROR_TRANSPORT, status.getState());
        // Each agent reports the target it belongs to, which must be the target the server lists
        // it under.
        assertEquals(target.getName(), status.getTarget());
      }
    }
  }

  @Test
  public void importedTopologyTakesEffectWhenReinitializedAndExportsBack() throws Exception {
    DeploymentServer server = server();
    TopologyManager manager = server.getTopologyManager();
    // Staging's ID is read before the import so the test can show that reinitializing keeps the ID
    // of a target present in both definitions.
    String stagingID = server.getTargetByName("Staging").getID();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    server.exportTopologyToXML(out);
    String original = out.toString(StandardCharsets.UTF_8);
    // The export includes each agent's RMI URI; this known text is also the base for the edit
    // below.
    assertTrue(original.contains("<rmi-uri>rmi://localhost:8864/atg/epub/deployment/agent/ProductionAgent2</rmi-uri>"));

    // The Preview agent points at port 1, where no agent answers, so the new target is expected to
    // be inaccessible once it is live.
    String preview = "  <target>\n    <target-name>Preview</target-name>\n    <agent>\n"
      + "      <agent-name>PreviewAgent</agent-name>\n      <principal-asset>ALL</principal-asset>\n"
      + "      <transport><transport-type>RMI</transport-type>"
      + "<rmi-uri>rmi://localhost:1/nowhere/PreviewAgent</rmi-uri></transport>\n    </agent>\n  </target>\n";
    // Inserting before the closing root tag adds Preview as the last target and leaves the rest of
    // the definition unchanged.
    String edited = original.replace("</publishing-deployment-topology>", preview + "</publishing-deployment-topology>");
    try {
      assertFalse(manager.isPrimaryOutOfDate());
      // Importing only stores the new definition: the primary topology is marked out of date, and
      // the live server has no Preview until reinitializeTopology runs.
      server.importTopologyFromXML(new ByteArrayInputStream(edited.getBytes(StandardCharsets.UTF_8)));
      assertTrue(manager.isPrimaryOutOfDate());
      assertNull(server.getTargetByName("Preview"));

      manager.reinitializeTopology();
      assertFalse(manager.isPrimaryOutOfDate());
      Target added = server.getTargetByName("Preview");
      assertEquals(List.of("PreviewAgent"), names(added.getAgents()));
      assertFalse(added.isAccessible());
      assertEquals(stagingID, server.getTargetByName("Staging").getID());

      out.reset();
      server.exportTopologyToXML(out);
      assertTrue(out.toString(StandardCharsets.UTF_8).contains("<rmi-uri>rmi://localhost:1/nowhere/PreviewAgent</rmi-uri>"));
    } finally {
      // Runs even when an assertion above fails; the checks after the finally block prove the
      // restore left only the two original targets.
      server.importTopologyFromXML(new ByteArrayInputStream(original.getBytes(StandardCharsets.UTF_8)));
      manager.reinitializeTopology();
    }
    assertNull(server.getTargetByName("Preview"));
    assertEquals(2, server.getTargets().length);
  }
}
