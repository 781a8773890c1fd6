package atg.epub.util;

import atg.servlet.UploadedFile;

/**
 * Determines whether an <code>UploadedFile</code> is valid.
 **/
public interface FileValidator
{
  /**
   * Interface fields are implicitly public, static and final, so this string cannot be reassigned.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/util/FileValidator.java#2 $$Change: 532316 $";

  /**
   * Should return true if the file should be considered for uploading,
   * and return false if the file should be filtered out.
   **/
  public boolean validateUploadedFile(UploadedFile pFileToCheck);

}
