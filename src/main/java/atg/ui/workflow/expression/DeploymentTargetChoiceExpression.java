/*
 * Builds the choices of a workflow expression from the deployment targets reported by the global
 * app's "pwsClient" tool. initialize runs the superclass setup and then refreshTargetChoices,
 * which replaces the element list. With no targets the list holds only a no-match entry; otherwise
 * a blank entry comes first, followed by one token per target. Each token's value is either the
 * target's map key or its map value, chosen by the client's query-by-ID flag.
 */
package atg.ui.workflow.expression;

import atg.deployment.common.Constants;
import atg.ui.common.DevApp;
import atg.ui.expreditor.ChoiceExpression;
import atg.ui.expreditor.Expression;
import atg.ui.expreditor.ExpressionConstants;
import atg.ui.expreditor.InvalidTokenExpression;
import atg.ui.expreditor.TokenConstruct;
import atg.ui.expreditor.TokenExpression;
import atg.ui.pws.model.PWSClient;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * @beaninfo
 *
 * An Expression element that presents a set of choices for a deployment target
 * or name.
 */
public class DeploymentTargetChoiceExpression
    extends ChoiceExpression
    implements Constants
{
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/ui/workflow/expression/DeploymentTargetChoiceExpression.java#1 $$Change: 534451 $";

  public static String DEPLOYMENT_SERVER_PATH = "/atg/epub/DeploymentServer";

  /**
   * Built once in the static block and reused whenever no deployment targets are available.
   */
  public static TokenConstruct INVALID_TOKEN;

  /**
   * @hidden static initializer
   */
  static
  {
    INVALID_TOKEN = new TokenConstruct();
    INVALID_TOKEN.setDescription(ExpressionConstants.RESOURCES.getString("noMatchingItem"));
    INVALID_TOKEN.setExpressionClass(InvalidTokenExpression.class);
  }

  //----------------------------------------
  /**
   * Empty constructor to satisfy the JavaBeans specification.
   */
  public DeploymentTargetChoiceExpression()
  {
  }

  // ------------------------------------------------------------------------
  //---------------------------------------
  /**
   * @beaninfo
   *
   * Initializes this object by creating the list of Expressions that it will
   * use to choose a subclass of Expression.
   */
  @Override
  public void initialize()
  {
    // The superclass setup runs first, and the target choices then replace its element list.
    super.initialize();

    refreshTargetChoices();
  }

  //-------------------------------------
  /**
   * @beaninfo
   * get a list of deployment targets and create choices
   */
  protected void refreshTargetChoices()
  {
    PWSClient client =
      (PWSClient)(DevApp.getGlobalApp().getProjectModel().getTool("pwsClient"));

    Map targets = client.getDeploymentTargets();

    // A null or empty map yields a one-element list holding only the invalid token, so the chooser
    // always has an entry.
    if ((targets == null) || (targets.size() == 0)) {
      this.setElements(new Expression[] {
        INVALID_TOKEN.createExpression(getContext())
      });

      return;
    }

    // One extra slot holds the blank entry at index 0; for example, 3 targets give 4 slots, with
    // the targets at indexes 1 to 3.
    TokenExpression[] expressions = new TokenExpression[targets.size() + 1];
    TokenConstruct token = new TokenConstruct("");
    token.setDescription("              ");
    int tItr = 0;
    expressions[tItr] = (TokenExpression) token.createExpression(getContext());

    boolean isQueryWorkflowTargetByID = client.getQueryWorkflowTargetByID();

    Set targetEntries = targets.entrySet();

    for (Iterator itr = targetEntries.iterator(); itr.hasNext();) {
      Map.Entry target = (Map.Entry) itr.next();
      
      // This flag decides whether the stored token is the target's key or its value; the
      // description set below is the map value either way.
      if (isQueryWorkflowTargetByID) {
        token = new TokenConstruct(target.getKey());
      } else {
        token = new TokenConstruct(target.getValue());
      }

      token.setDescription((String) target.getValue());
      expressions[tItr + 1] = (TokenExpression) token.createExpression(getContext());
      tItr++;
    }

    this.setElements(expressions);
  }
}
