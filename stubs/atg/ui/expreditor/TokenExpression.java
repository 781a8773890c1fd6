// Stand-in for the host platform's token element: a fixed value shown by its description.
package atg.ui.expreditor;

public class TokenExpression extends Expression {
  Object mToken;
  String mDescription;

  public Object getToken() { return mToken; }
  public void setToken(Object pToken) { mToken = pToken; }
  public String getDescription() { return mDescription; }
  public void setDescription(String pDescription) { mDescription = pDescription; }

  public String toString() { return mDescription != null ? mDescription : String.valueOf(mToken); }
}
