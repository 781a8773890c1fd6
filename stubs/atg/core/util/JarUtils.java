// Stand-in for the host's file helpers: copies a file or a folder tree.
package atg.core.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class JarUtils {
  /**
   * Copies pSource (a file, or a folder with everything under it) to pDestination, replacing what
   * is there. pMakeDirs makes missing parent folders, pMove removes the source once copied,
   * pKeepDate gives the copy the source's modification time.
   * @return true when the copy is complete; false when the source is missing or a parent folder
   *         is missing and may not be made
   */
  public static boolean copy(File pSource, File pDestination, boolean pMakeDirs, boolean pMove,
                             boolean pKeepDate) throws IOException {
    if (!pSource.exists()) return false;
    File parent = pDestination.getAbsoluteFile().getParentFile();
    if (parent != null && !parent.isDirectory() && !(pMakeDirs && parent.mkdirs())) return false;
    if (pSource.isDirectory()) {
      if (!pDestination.isDirectory() && !pDestination.mkdir()) return false;
      File[] children = pSource.listFiles();
      for (File child : children == null ? new File[0] : children) {
        if (!copy(child, new File(pDestination, child.getName()), pMakeDirs, pMove, pKeepDate)) return false;
      }
    } else if (pKeepDate) {
      Files.copy(pSource.toPath(), pDestination.toPath(), StandardCopyOption.REPLACE_EXISTING,
                 StandardCopyOption.COPY_ATTRIBUTES);
    } else {
      Files.copy(pSource.toPath(), pDestination.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
    if (pKeepDate) pDestination.setLastModified(pSource.lastModified());
    return !pMove || pSource.delete();
  }
}
