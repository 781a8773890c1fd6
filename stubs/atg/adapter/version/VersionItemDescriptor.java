// Stand-in for the host's versioned item type: the stored item type it wraps (same tables, same
// properties, plus the version metadata columns) and its batch event listeners.
package atg.adapter.version;

import atg.adapter.gsa.GSAItemDescriptor;
import atg.adapter.gsa.Table;
import atg.repository.RepositoryPropertyDescriptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VersionItemDescriptor extends GSAItemDescriptor {
  final GSAItemDescriptor mWrapped;
  final List<VersionBatchEventListener> mBatchListeners = new CopyOnWriteArrayList<>();

  public VersionItemDescriptor(VersionRepository pRepository, GSAItemDescriptor pWrapped) {
    super(pRepository, pWrapped.getItemDescriptorName());
    mWrapped = pWrapped;
    setIdColumnName(pWrapped.getIdColumnName());
    setIdPrefix(pWrapped.getIdPrefix());
    setDisplayPropertyName(pWrapped.getDisplayPropertyName());
    setSuperTypeName(pWrapped.getSuperTypeName());
    setPrimaryTable(pWrapped.getPrimaryTable());
    for (Table table : pWrapped.getTables()) addTable(table);
    for (RepositoryPropertyDescriptor pd : pWrapped.getPropertyDescriptors()) addPropertyDescriptor(pd);
  }

  public GSAItemDescriptor getWrappedDescriptor() { return mWrapped; }
  public VersionRepository getVersionRepository() { return (VersionRepository) getRepository(); }

  public void addVersionBatchEventListener(VersionBatchEventListener pListener) { mBatchListeners.add(pListener); }
  public void removeVersionBatchEventListener(VersionBatchEventListener pListener) { mBatchListeners.remove(pListener); }

  /** Tells the batch listeners of a batch operation on versions of this type. */
  public void fireVersionBatchEvent(VersionBatchEvent pEvent) {
    for (VersionBatchEventListener listener : mBatchListeners) listener.actionPerformed(pEvent);
  }

  public String toString() { return "VersionItemDescriptor[" + getItemDescriptorName() + "]"; }
}
