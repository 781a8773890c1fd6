// Stand-in for the host platform's token construct: describes a token (value, description, element class)
// and makes the element for it in a context.
package atg.ui.expreditor;

public class TokenConstruct {
  Object mToken;
  String mDescription;
  Class mExpressionClass = TokenExpression.class;

  public TokenConstruct() {}
  public TokenConstruct(Object pToken) { mToken = pToken; }

  public Object getToken() { return mToken; }
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }
  public Class getExpressionClass() { return mExpressionClass; }

  public void setExpressionClass(Class pClass) {
    if (!TokenExpression.class.isAssignableFrom(pClass)) throw new IllegalArgumentException(pClass + " is not a token expression");
    mExpressionClass = pClass;
  }

  /** A new, initialized element of the expression class for this token. */
  public Expression createExpression(ExpressionContext pContext) {
    TokenExpression expression;
    try {
      expression = (TokenExpression) mExpressionClass.getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("Cannot make a " + mExpressionClass.getName(), e);
    }
    expression.setToken(mToken);
    expression.setDescription(mDescription);
    expression.setContext(pContext);
    expression.initialize();
    return expression;
  }
}
