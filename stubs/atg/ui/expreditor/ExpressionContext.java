// Stand-in for the host platform's expression context: what an expression is edited for (e.g. the workflow),
// as named values shared by the expressions of one editor.
package atg.ui.expreditor;

import java.util.LinkedHashMap;
import java.util.Map;

public class ExpressionContext {
  final Map<String, Object> mValues = new LinkedHashMap<>();

  public Object getValue(String pName) { return mValues.get(pName); }
  public void setValue(String pName, Object pValue) { mValues.put(pName, pValue); }
}
