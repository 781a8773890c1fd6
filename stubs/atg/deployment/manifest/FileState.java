// Stand-in for the host's manifest file state: which file of which file system an operation
// concerns, its version manager URI and, for adds and updates, its contents.
package atg.deployment.manifest;

import atg.vfs.VirtualPath;

import java.io.Serializable;

public class FileState implements Serializable {
  final String mFileSystemName;
  final String mPath;
  final String mSeparator;
  final String mVersionManagerURI;
  final byte[] mContents;
  transient VirtualPath mVirtualPath;

  public FileState(String pFileSystemName, VirtualPath pVirtualPath, String pSeparator,
                   String pVersionManagerURI, byte[] pContents) {
    mFileSystemName = pFileSystemName;
    mVirtualPath = pVirtualPath;
    mPath = String.valueOf(pVirtualPath);
    mSeparator = pSeparator;
    mVersionManagerURI = pVersionManagerURI;
    mContents = pContents;
  }

  /** The component path of the file system. */
  public String getFileSystemName() { return mFileSystemName; }

  /** The file's path within its file system. */
  public String getPath() { return mPath; }

  public VirtualPath getVirtualPath() {
    if (mVirtualPath == null) mVirtualPath = new VirtualPath(mPath, mSeparator);
    return mVirtualPath;
  }

  public String getVersionManagerURI() { return mVersionManagerURI; }

  /** The file's contents, or null (removes, folders). */
  public byte[] getContents() { return mContents; }

  public String toString() { return mFileSystemName + ":" + mPath; }
}
