// Stand-in for the host's file deployment command: add, update or remove one file of a file
// system on the receiver; adds and updates carry the file's contents.
package atg.deployment.file;

import atg.vfs.VirtualFile;
import atg.vfs.VirtualFileSystem;

import java.io.IOException;
import java.io.InputStream;

public class FileDeploymentCommand extends DeploymentCommand {
  public static final int ADD = 0;
  public static final int UPDATE = 1;
  public static final int REMOVE = 2;

  final int mOpcode;
  final VirtualFileSystem mFileSystem;
  final VirtualFile mFile;
  final String mFileSystemPath;
  final String mPath;

  /**
   * A command on pFile of pFileSystem; the receiver files it under pFileSystemPath (null: the
   * file system's own path, when known) at the file's path.
   */
  public FileDeploymentCommand(int pOpcode, VirtualFileSystem pFileSystem, VirtualFile pFile, String pFileSystemPath) {
    this(pOpcode, pFileSystem, pFile, pFileSystemPath, pFile == null ? null : pFile.getPath());
  }

  /** A command on the file at pPath, whose contents (for ADD and UPDATE) come from openContent(). */
  public FileDeploymentCommand(int pOpcode, VirtualFileSystem pFileSystem, VirtualFile pFile,
                               String pFileSystemPath, String pPath) {
    if (pOpcode < ADD || pOpcode > REMOVE) throw new IllegalArgumentException("Unknown opcode " + pOpcode);
    mOpcode = pOpcode;
    mFileSystem = pFileSystem;
    mFile = pFile;
    mFileSystemPath = pFileSystemPath != null ? pFileSystemPath
      : (pFileSystem instanceof atg.nucleus.GenericService ? ((atg.nucleus.GenericService) pFileSystem).getAbsoluteName() : "");
    mPath = pPath;
  }

  public int getOpcode() { return mOpcode; }

  public VirtualFileSystem getFileSystem() { return mFileSystem; }

  public VirtualFile getFile() { return mFile; }

  /** The name the receiver files the copy under. */
  public String getFileSystemPath() { return mFileSystemPath == null ? "" : mFileSystemPath; }

  /** The path of the file within its file system. */
  public String getPath() { return mPath; }

  /** True for the operations that carry contents. */
  public boolean hasContent() { return mOpcode != REMOVE; }

  /** The contents to send: the file's, unless a subclass takes them from elsewhere. */
  public InputStream openContent() throws IOException {
    if (mFile == null) throw new IOException("No file to read for " + mPath);
    return mFile.getInputStream();
  }

  public static String opcodeName(int pOpcode) {
    switch (pOpcode) {
    case ADD: return "ADD";
    case UPDATE: return "UPDATE";
    case REMOVE: return "REMOVE";
    default: return "UNKNOWN " + pOpcode;
    }
  }

  public String toString() { return opcodeName(mOpcode) + " " + getFileSystemPath() + ":" + mPath; }
}
