// Stand-in for the host platform's registry entry as a client sees it: a folder or item by path, with its
// editing flags (foreign: not kept by the version manager; checked out; added).
package atg.service.registry;

import atg.ui.common.EditingStatusFlaggedObject;

public class RegistryTreeObject implements EditingStatusFlaggedObject, java.io.Serializable {
  final String mPathname;
  final boolean mDirectory;
  boolean mForeign;
  boolean mCheckedOut;
  boolean mAdded;

  public RegistryTreeObject(String pPathname, boolean pDirectory) {
    mPathname = pPathname;
    mDirectory = pDirectory;
  }

  /** The path within the registry, e.g. "atg/dynamo/Configuration". */
  public String getPathname() { return mPathname; }
  public String getName() { return mPathname.substring(mPathname.lastIndexOf('/') + 1); }
  public boolean isDirectory() { return mDirectory; }
  public boolean isForeign() { return mForeign; }
  public void setForeign(boolean pForeign) { mForeign = pForeign; }
  public boolean isCheckedOut() { return mCheckedOut; }
  public void setCheckedOut(boolean pCheckedOut) { mCheckedOut = pCheckedOut; }
  public boolean isAdded() { return mAdded; }
  public void setAdded(boolean pAdded) { mAdded = pAdded; }

  public boolean equals(Object pOther) {
    return pOther instanceof RegistryTreeObject && ((RegistryTreeObject) pOther).mPathname.equals(mPathname);
  }
  public int hashCode() { return mPathname.hashCode(); }
  public String toString() { return mPathname + (mDirectory ? "/" : ""); }
}
