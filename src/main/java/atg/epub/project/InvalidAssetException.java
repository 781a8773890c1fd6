package atg.epub.project;

import atg.epub.PublishingException;

/**
 * Publishing exception for an invalid asset. Every constructor passes its message and cause
 * straight to PublishingException. The no-argument form relies on the superclass default
 * constructor, and the Throwable form sets no message here.
 */
public class InvalidAssetException extends PublishingException {

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/InvalidAssetException.java#2 $$Change: 532316 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /** Creates a new <code>InvalidAssetException</code> */

  public InvalidAssetException() {
  } // InvalidAssetException()

  /** Creates a new <code>InvalidAssetException</code> */

  public InvalidAssetException(String pStr) {
    super (pStr);
  } // InvalidAssetException()

  /** Creates a new <code>InvalidAssetException</code> */

  public InvalidAssetException(Throwable pSourceException) {
    super(pSourceException);
  } // InvalidAssetException()

  /** Creates a new <code>InvalidAssetException</code> */

  public InvalidAssetException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  } // InvalidAssetException()
  
} // class InvalidAssetException
