// Stand-in for the host's virtual file system: files by path.
package atg.vfs;

public interface VirtualFileSystem {
  /** The file at that path (it may not exist). */
  VirtualFile getFile(VirtualPath pPath);
  VirtualFile getFile(String pPath);
  /** The path separator. */
  String separator();
  /** The name the file system goes by (its component path). */
  String getVFSName();
}
