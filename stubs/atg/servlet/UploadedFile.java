// Stand-in for the host's file uploaded with a form: its client file name, content type and bytes
// (held in memory or read from a file on disk).
package atg.servlet;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

public class UploadedFile {
  final String mFilename;
  final String mContentType;
  final byte[] mData;
  final File mFile;

  /** An upload of the given bytes, named as the client named it (may hold a client path). */
  public UploadedFile(String pFilename, String pContentType, byte[] pData) {
    mFilename = pFilename;
    mContentType = pContentType;
    mData = pData == null ? new byte[0] : pData;
    mFile = null;
  }

  /** An upload whose contents were spooled to a file. */
  public UploadedFile(String pFilename, String pContentType, File pFile) {
    mFilename = pFilename;
    mContentType = pContentType;
    mData = null;
    mFile = pFile;
  }

  public String getFilename() { return mFilename; }

  /** The content type the client sent, or null. */
  public String getContentType() { return mContentType; }

  public int getFileSize() { return mFile != null ? (int) mFile.length() : mData.length; }

  public InputStream getInputStream() throws IOException {
    return mFile != null ? new FileInputStream(mFile) : new ByteArrayInputStream(mData);
  }

  public byte[] toByteArray() throws IOException {
    return mFile != null ? Files.readAllBytes(mFile.toPath()) : mData.clone();
  }

  public String toString() { return "UploadedFile[" + mFilename + ", " + getFileSize() + " bytes]"; }
}
