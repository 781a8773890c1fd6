package atg.epub.pubtools.exceptions;

import atg.core.exception.ContainerException;

/**
  This class represents general publishing application exceptions.
 */
public class PubException extends ContainerException {
  /**
   * Common base for the publishing exceptions here, so one catch clause can handle all of them.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubException.java#2 $$Change: 532316 $";

  /** Constructor
    */
  public PubException(String msg, Throwable t) {
    // Keeps the underlying cause so callers can inspect the original failure.
    super(msg,t);
  } // end of constructor

  /** Constructor for an exception that simply contains a throwable
    * object.
    */
  public PubException(Throwable t) {
    super(t);
  } // end of constructor

  /** Constructor for an exception that contains an error message.
    */
  public PubException(String msg) {
    super(msg);
  } // end of constructor
} // end of class
