// Stand-in for the host's file checksum: a CRC32 of a stream's bytes.
package atg.vfs;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

public class FileChecksum {
  /** Reads pIn to its end through pBuffer, closes it and returns the CRC32 of its bytes. */
  public static long calculateChecksum(InputStream pIn, byte[] pBuffer) throws IOException {
    CRC32 crc = new CRC32();
    try (InputStream in = pIn) {
      int read;
      while ((read = in.read(pBuffer)) != -1) crc.update(pBuffer, 0, read);
    }
    return crc.getValue();
  }
}
