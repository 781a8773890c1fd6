// Stand-in for the host's base of workflow actions. The engine configures an action with its
// configuration component, initializes it once with the parameters of the definition (kept here by
// storeRequiredParameter / storeOptionalParameter) and then executes it for each subject.
package atg.process.action;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;
import atg.process.expression.Expression;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ActionImpl {
  final Map<String, Object> mParameters = new HashMap<>();

  /** The name of the action, as used in messages. */
  public abstract String getActionName();

  /** Does the work of the action for one subject. */
  protected abstract void executeAction(ProcessExecutionContext pContext) throws ProcessException;

  /** Receives the action's configuration component; nothing by default. */
  public void configure(Object pConfiguration) throws ProcessException {}

  /** Receives the parameters of the definition; an action keeps the ones it knows. */
  public void initialize(Map pParameters) throws ProcessException {}

  protected void storeRequiredParameter(Map pParameters, String pName, Class pClass) throws ProcessException {
    if (pParameters == null || pParameters.get(pName) == null) {
      throw new ProcessException("Missing required parameter " + pName + " of action " + getActionName());
    }
    storeOptionalParameter(pParameters, pName, pClass);
  }

  /** Keeps the parameter, turned into pClass when given as text; an Expression is kept as is. */
  protected void storeOptionalParameter(Map pParameters, String pName, Class pClass) throws ProcessException {
    Object value = pParameters == null ? null : pParameters.get(pName);
    if (value instanceof String && pClass != String.class && pClass != Object.class) {
      String text = ((String) value).trim();
      try {
        if (pClass == Integer.class) value = Integer.valueOf(text);
        else if (pClass == Long.class) value = Long.valueOf(text);
        else if (pClass == Boolean.class) value = Boolean.valueOf(text);
      } catch (NumberFormatException e) {
        throw new ProcessException("Parameter " + pName + " of action " + getActionName() + " is not a " + pClass.getSimpleName(), e);
      }
    }
    if (value != null && !(value instanceof Expression) && !pClass.isInstance(value)) {
      throw new ProcessException("Parameter " + pName + " of action " + getActionName() + " is not a " + pClass.getName());
    }
    if (value == null) mParameters.remove(pName);
    else mParameters.put(pName, value);
  }

  /** The stored value of a parameter (an Expression is evaluated in the context), or null. */
  protected Object getParameterValue(String pName, ProcessExecutionContext pContext) throws ProcessException {
    Object value = mParameters.get(pName);
    return value instanceof Expression ? ((Expression) value).getValue(pContext) : value;
  }

  /** Runs the action; a failure is reported as an ActionException naming the context. */
  public void execute(ProcessExecutionContext pContext) throws ActionException {
    try {
      executeAction(pContext);
    } catch (ProcessException | RuntimeException e) {
      throw new ActionException(new FailedActionInfo(pContext, e), ActionConstants.ERROR_RESPONSE_DEFAULT);
    }
  }

  /** Runs the action for each context; the failures are reported together. */
  public void execute(ProcessExecutionContext[] pContexts) throws ActionException {
    List<FailedActionInfo> failed = new ArrayList<>();
    for (ProcessExecutionContext context : pContexts) {
      try {
        executeAction(context);
      } catch (ProcessException | RuntimeException e) {
        failed.add(new FailedActionInfo(context, e));
      }
    }
    if (!failed.isEmpty()) {
      throw new ActionException(failed.toArray(new FailedActionInfo[0]), ActionConstants.ERROR_RESPONSE_DEFAULT);
    }
  }
}
