package atg.deployment.server;

import static atg.deployment.server.Deployments.*;
import static org.junit.Assert.*;

import atg.deployment.agent.StandInAgent;
import atg.deployment.common.Status;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import org.junit.Test;

public class RMIServerAgentTransportTest {

  @Test
  public void anAgentThatWentAwayAnswersWithATransportErrorAndAClosedTransportToo() throws Exception {
    StandInAgent agent = new StandInAgent();
    // Binding port 0 yields a free loopback port; the socket closes before the agent takes that
    // port.
    try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
      agent.setPort(free.getLocalPort());
    }
    agent.setHost("localhost");
    agent.setServiceName("/test/GoneAgent");
    agent.setDataDirectory(Files.createTempDirectory("agent").toFile());
    agent.start();
    RMIServerAgentTransport transport = new RMIServerAgentTransport(server(), "GoneAgent", agent.getRmiURI());
    assertEquals(Status.IDLE, transport.getStatus().getState());

    // Stopping the agent makes the next status query fail at the transport level.
    agent.stop();
    Status gone = transport.getStatus();
    assertEquals(Status.ERROR_TRANSPORT, gone.getState());
    assertEquals("Agent GoneAgent at " + agent.getRmiURI() + " cannot be reached", gone.getErrorMessage());

    // After close, even an empty command gets back a status whose error message names the closed
    // transport.
    transport.close();
    assertEquals("The transport to agent GoneAgent at " + agent.getRmiURI() + " is closed",
                 transport.sendCommand(new java.util.HashMap()).getErrorMessage());
  }
}
