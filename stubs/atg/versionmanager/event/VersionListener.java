// Stand-in for the host's version listener: told of version manager events (check-in of an asset).
package atg.versionmanager.event;

public interface VersionListener extends java.util.EventListener {
  void managedItemChanged(VersionEvent pEvent);
}
