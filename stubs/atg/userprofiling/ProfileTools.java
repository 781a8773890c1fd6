// Stand-in for the host's profile tools: the property manager that names the profile properties.
package atg.userprofiling;

import atg.nucleus.GenericService;

public class ProfileTools extends GenericService {
  PropertyManager mPropertyManager = new PropertyManager();
  public PropertyManager getPropertyManager() { return mPropertyManager; }
  public void setPropertyManager(PropertyManager pPropertyManager) { mPropertyManager = pPropertyManager; }
}
