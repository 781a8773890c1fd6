package atg.epub.project;

import atg.epub.PublishingException;

/**
 * Publishing exception for an invalid state. Every constructor passes its message and cause
 * straight to PublishingException. The no-argument form relies on the superclass default
 * constructor, and the Throwable form sets no message here.
 */
public class InvalidStateException extends PublishingException {

  //-------------------------------------
  // member variables
  //-------------------------------------

  /** Class version string */

  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/InvalidStateException.java#2 $$Change: 532316 $";

  //-------------------------------------
  // Constructors
  //-------------------------------------

  /** Creates a new <code>InvalidStateException</code> */

  public InvalidStateException() {
  } // InvalidStateException()

  /** Creates a new <code>InvalidStateException</code> */

  public InvalidStateException(String pStr) {
    super (pStr);
  } // InvalidStateException()

  /** Creates a new <code>InvalidStateException</code> */

  public InvalidStateException(Throwable pSourceException) {
    super(pSourceException);
  } // InvalidStateException()

  /** Creates a new <code>InvalidStateException</code> */

  public InvalidStateException(String pStr, Throwable pSourceException) {
    super(pStr, pSourceException);
  } // InvalidStateException()

} // class InvalidStateException
