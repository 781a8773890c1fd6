// Stand-in for the host's request: named parameters and the request locale.
package atg.servlet;

import atg.nucleus.naming.ParameterName;

import java.util.HashMap;
import java.util.Map;

public class DynamoHttpServletRequest {
  final Map<String, Object> mParameters = new HashMap<>();
  RequestLocale mRequestLocale;

  public Object getObjectParameter(ParameterName pName) { return mParameters.get(pName.getName()); }

  public Object getObjectParameter(String pName) { return mParameters.get(pName); }

  public void setParameter(String pName, Object pValue) { mParameters.put(pName, pValue); }

  public RequestLocale getRequestLocale() { return mRequestLocale; }

  public void setRequestLocale(RequestLocale pRequestLocale) { mRequestLocale = pRequestLocale; }
}
