// Stand-in for the host platform's expression editor element: one part of an expression being edited, in a
// context, inside a parent expression.
package atg.ui.expreditor;

public class Expression {
  ExpressionContext mContext;
  Expression mParent;
  boolean mInitialized;

  public ExpressionContext getContext() { return mContext; }
  public void setContext(ExpressionContext pContext) { mContext = pContext; }
  public Expression getParent() { return mParent; }
  public void setParent(Expression pParent) { mParent = pParent; }

  /** Prepares the element once its context is set. */
  public void initialize() { mInitialized = true; }
  public boolean isInitialized() { return mInitialized; }
}
