// Stand-in for the host's process expression: an operand of a condition or a parameter of an
// action, whose value is read in the execution context.
package atg.process.expression;

import atg.process.ProcessException;
import atg.process.ProcessExecutionContext;

public interface Expression {
  Object getValue(ProcessExecutionContext pContext) throws ProcessException;
}
