/*
 * Tests the workflow editor's deployment-target choice. `choice` registers a client under
 * "pwsClient" in a `ProjectModel` handed to a new `DevApp`, then initializes the expression, which
 * fills its elements from that client's targets. With targets the elements are a blank token
 * followed by one token per target, keyed by name or by id depending on what the server says. A
 * failing client or an empty map gives a single `InvalidTokenExpression`.
 */
package atg.ui.workflow.expression;

import static org.junit.Assert.*;

import atg.ui.common.DevApp;
import atg.ui.common.model.ProjectModel;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionContext;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TokenExpression;
import atg.ui.pws.model.PWSClient;
import atg.ui.pws.model.PWSClientImpl;
import atg.ui.pws.model.PWSClientTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/** The workflow editor's target choice, filled from the running program's targets through the desktop client. */
public class DeploymentTargetChoiceExpressionTest {

  /**
   * The expression takes no client argument: the client reaches it only through the model given to
   * the `DevApp`, so both are set up before `setContext` and `initialize` build the elements.
   */
  static DeploymentTargetChoiceExpression choice(PWSClient pClient) {
    ProjectModel model = new ProjectModel();
    model.setTool("pwsClient", pClient);
    new DevApp(model);
    DeploymentTargetChoiceExpression choice = new DeploymentTargetChoiceExpression();
    choice.setContext(new ExpressionContext());
    choice.initialize();
    return choice;
  }

  @Test
  public void theChoicesAreABlankThenEachTargetByName() throws Exception {
    PWSClientImpl client = PWSClientTest.client();
    Map targets = client.getDeploymentTargets();
    Expression[] elements = choice(client).getElements();
    // One element per target plus the leading blank.
    assertEquals(targets.size() + 1, elements.length);
    assertEquals("", ((TokenExpression) elements[0]).getToken());
    List<Object> names = new ArrayList<>(), descriptions = new ArrayList<>();
    for (int i = 1; i < elements.length; i++) {
      names.add(((TokenExpression) elements[i]).getToken());
      descriptions.add(((TokenExpression) elements[i]).getDescription());
    }
    // With the real server, each token is the target's name, taken in the map's value order, and
    // its description is the same name.
    assertEquals(new ArrayList<>(targets.values()), names);
    assertEquals(names, descriptions);
    assertTrue(names.contains("Production"));
  }

  @Test
  public void byIdWhenTheServerSaysSo() throws Exception {
    // These overrides answer without a server, since the agent given is null.
    PWSClientImpl client = new PWSClientImpl(null) {
      public Map getDeploymentTargets() { return Map.of("tgt1", "Production"); }
      public boolean getQueryWorkflowTargetByID() { return true; }
    };
    TokenExpression production = (TokenExpression) choice(client).getElements()[1];
    // By id, the token is the key and the description is the name; element 0 is still the blank.
    assertEquals("tgt1", production.getToken());
    assertEquals("Production", production.getDescription());
  }

  @Test
  public void noTargetsOrNoServerGiveTheNoMatchChoice() throws Exception {
    // The failing client gives null targets, which leaves only the no-match element.
    Expression[] elements = choice(PWSClientTest.failingClient()).getElements();
    assertEquals(1, elements.length);
    assertTrue(elements[0] instanceof InvalidTokenExpression);
    // An empty target map gives the same no-match element as a null one.
    PWSClientImpl none = new PWSClientImpl(null) {
      public Map getDeploymentTargets() { return Map.of(); }
    };
    assertTrue(choice(none).getElements()[0] instanceof InvalidTokenExpression);
  }
}
