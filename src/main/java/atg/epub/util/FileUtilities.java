package atg.epub.util;

import atg.servlet.UploadedFile;

/**
 * This class is a collection of static utility methods for 
 * manipulating files.
 * 
 **/
public class FileUtilities
{
  /**
   * Not final, so this string can be reassigned at run time.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/util/FileUtilities.java#2 $$Change: 532316 $";

  /**
   * This method combines two strings to make a valid URI path. If the
   * first string ends with a '/', and it is combined with
   * <code>pFileName</code>, then it will be appended directly.
   * Otherwise, a '/' will be added before appending.
   *
   * @param pFileName the file name component of the URI path
   * @param pFolderPath a URI path
   * @return pFolderPath concatenated with pFileName
   *
   **/
  public static String constructPath
    (String pFileName,
     String pFolderPath)
  {
    // Prevent nulls
    if (pFileName == null && pFolderPath == null)
      return new String("/");
    // When just one argument is null the other comes back unchanged, with no '/' added. An empty
    // folder path falls through to the join below and gives "/" + name, e.g. ("a.txt", "") ->
    // "/a.txt".
    if (pFileName == null)
      return new String(pFolderPath);
    // Both joins give the same result: ("a.txt", "/docs") and ("a.txt", "/docs/") each give
    // "/docs/a.txt".
    if (pFolderPath == null)
      return new String(pFileName);

    // If there's already a '/' at the end of the folder path
    // then we don't want to add another one
    if ((pFolderPath.length() > 0) &&
        (pFolderPath.charAt(pFolderPath.length() - 1) == '/'))
      return new String (pFolderPath + pFileName);
    else
      return new String (pFolderPath + "/" + pFileName);
  }
  
  /**
   * This method will return the MIME type of a specified uploaded file.
   *
   * @param pUploadedFile a file that has been uploaded, from which the
   * MIME type should be gleaned
   *
   * @return the MIME type of pUploadedFile, or the generic type
   * application/octet-stream if the MIME type cannot be determined
   *
   **/
  public static String getMimeType(UploadedFile pUploadedFile)
  {
    // A null pUploadedFile throws NullPointerException here. Only a null content type gets the
    // generic fallback.
    String mimeType = pUploadedFile.getContentType();
    if (mimeType == null)
      mimeType = "application/octet-stream";
    return mimeType;
  }
  
}
