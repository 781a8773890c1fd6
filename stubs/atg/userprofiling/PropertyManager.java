// Stand-in for the host's profile property names: which profile property holds the login.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class PropertyManager extends GenericService {
  String mLoginPropertyName = "login";
  public String getLoginPropertyName() { return mLoginPropertyName; }
  public void setLoginPropertyName(String pName) { mLoginPropertyName = pName; }
}
