// Stand-in for the host's virtual file: a file or folder of a virtual file system, java.io.File-like.
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface VirtualFile {
  VirtualFileSystem getFileSystem();
  String getVFSName();
  VirtualPath getVirtualPath();
  String getName();
  String getPath();
  String getAbsolutePath();
  String getCanonicalPath() throws IOException;
  VirtualFile getParentFile();
  boolean exists();
  boolean isFile();
  boolean isDirectory();
  boolean canRead();
  boolean canWrite();
  long length();
  long lastModified();
  /** The names of a folder's children; null for a file. */
  String[] list();
  VirtualFile[] listFiles();
  InputStream getInputStream() throws IOException;
  /** A stream whose bytes become the file's contents when it is closed. */
  OutputStream getOutputStream() throws IOException;
  boolean createNewFile() throws IOException;
  boolean mkdir();
  boolean mkdirs();
  boolean delete();
  boolean renameTo(VirtualFile pDestination);
}
