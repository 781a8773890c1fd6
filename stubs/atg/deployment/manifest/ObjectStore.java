// Stand-in for the host's manifest object store: a named list of item states kept in a manifest.
package atg.deployment.manifest;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ObjectStore implements Serializable {
  final String mName;
  final List<ItemState> mObjects = new ArrayList<>();
  transient boolean mWritable;

  ObjectStore(String pName) { mName = pName; }

  public String getName() { return mName; }

  public int getObjectCount() { return mObjects.size(); }

  /** Opens the store for write; states are then appended with write. */
  public void openWrite() throws IOException { mWritable = true; }

  public void write(ItemState pState) throws IOException {
    if (!mWritable) throw new IOException("Object store " + mName + " is not open for write");
    mObjects.add(pState);
  }

  public ItemState read(int pIndex) { return mObjects.get(pIndex); }

  public void close() { mWritable = false; }

  public String toString() { return "ObjectStore[" + mName + ", " + mObjects.size() + "]"; }
}
