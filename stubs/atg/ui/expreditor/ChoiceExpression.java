// Stand-in for the host platform's choice element: one of several expressions, chosen by the user (the
// first until another is chosen).
package atg.ui.expreditor;

public class ChoiceExpression extends Expression {
  Expression[] mElements = new Expression[0];
  int mSelectedIndex;

  public Expression[] getElements() { return mElements.clone(); }

  public void setElements(Expression[] pElements) {
    mElements = pElements == null ? new Expression[0] : pElements.clone();
    for (Expression element : mElements) element.setParent(this);
    if (mSelectedIndex >= mElements.length) mSelectedIndex = 0;
  }

  public int getSelectedIndex() { return mSelectedIndex; }

  public void setSelectedIndex(int pIndex) {
    if (pIndex < 0 || pIndex >= mElements.length) throw new IndexOutOfBoundsException("No choice " + pIndex);
    mSelectedIndex = pIndex;
  }

  /** The chosen expression, or null when there is no choice. */
  public Expression getSelected() { return mElements.length == 0 ? null : mElements[mSelectedIndex]; }
}
