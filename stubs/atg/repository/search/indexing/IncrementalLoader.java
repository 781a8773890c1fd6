// Stand-in for the search indexing's incremental loader: whether item change events are recorded.
package atg.repository.search.indexing;

import atg.nucleus.GenericService;

public class IncrementalLoader extends GenericService {
  boolean mRecordChangeEvents = true;
  public boolean isRecordChangeEvents() { return mRecordChangeEvents; }
  public void setRecordChangeEvents(boolean pRecord) { mRecordChangeEvents = pRecord; }
}
