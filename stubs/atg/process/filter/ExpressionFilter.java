// Stand-in for the host's filter over operand expressions: keeps the operator and operands it is
// initialized with; subclasses evaluate them.
package atg.process.filter;

import atg.process.ProcessException;
import atg.process.expression.Expression;

public abstract class ExpressionFilter extends Filter {
  String mOperator;
  Expression[] mOperands;

  public void initialize(String pOperator, Expression[] pOperands) throws ProcessException {
    mOperator = pOperator;
    mOperands = pOperands;
  }

  public String getOperator() { return mOperator; }

  public Expression[] getOperands() { return mOperands; }
}
