// Stand-in for the host's version number of an asset version.
package atg.versionmanager;

public class VersionID implements java.io.Serializable {
  final int mVersion;

  public VersionID(int pVersion) { mVersion = pVersion; }

  public int getVersion() { return mVersion; }
  public String getVersionAsString() { return String.valueOf(mVersion); }
  public String toString() { return getVersionAsString(); }
  public boolean equals(Object pOther) { return pOther instanceof VersionID && ((VersionID) pOther).mVersion == mVersion; }
  public int hashCode() { return mVersion; }
}
