// Stand-in for the host platform's dynamic bean state: a bean whose named properties can be read, written
// and watched.
package atg.beans;

import java.beans.PropertyChangeListener;

public interface DynamicBeanState {
  Object getPropertyValue(String pName) throws PropertyNotFoundException;
  void setPropertyValue(String pName, Object pValue) throws PropertyNotFoundException;
  void addPropertyChangeListener(PropertyChangeListener pListener);
  void removePropertyChangeListener(PropertyChangeListener pListener);
}
