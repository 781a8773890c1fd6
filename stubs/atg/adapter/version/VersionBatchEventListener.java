// Stand-in for the host's listener of batch operations on the versions of an item type.
package atg.adapter.version;

public interface VersionBatchEventListener extends java.util.EventListener {
  void actionPerformed(VersionBatchEvent pEvent);
}
