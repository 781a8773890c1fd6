// Stand-in for the host's version event: an asset version that was checked out (1), checked in
// (delivered to its branch, 2) or reverted (3).
package atg.versionmanager.event;

import atg.versionmanager.AssetVersion;

import java.util.EventObject;

public class VersionEvent extends EventObject {
  public static final int CHECKED_OUT = 1;
  public static final int DELIVERED = 2;
  public static final int REVERTED = 3;

  final int mEventType;
  final AssetVersion mAsset;

  public VersionEvent(Object pSource, int pEventType, AssetVersion pAsset) {
    super(pSource);
    mEventType = pEventType;
    mAsset = pAsset;
  }

  public int getEventType() { return mEventType; }
  /** The asset version the event is about. */
  public AssetVersion getAsset() { return mAsset; }
  public String toString() { return "VersionEvent[" + mEventType + " " + mAsset + "]"; }
}
