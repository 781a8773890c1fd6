// Stand-in for the host platform's listener of item changes.
package atg.repository;

public interface PropertiesChangedListener extends java.util.EventListener {
  void propertiesChanged(PropertiesChangedEvent pEvent);
}
