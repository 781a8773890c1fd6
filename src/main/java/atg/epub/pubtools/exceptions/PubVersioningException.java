package atg.epub.pubtools.exceptions;

/**
  This class represents publishing application versioning exceptions.
 */
public class PubVersioningException extends PubException {
  /**
   * Lets callers handle versioning failures apart from other publishing errors, while a
   * PubException catch still covers them.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubVersioningException.java#2 $$Change: 532316 $";

  /** Constructor
    */
  public PubVersioningException(String msg, Throwable t) {
    // The cause is kept so the versioning failure behind it stays visible.
    super(msg,t);
  } // end of constructor

  /** Constructor for an exception that simply contains a throwable
    * object.
    */
  public PubVersioningException(Throwable t) {
    super(t);
  } // end of constructor

  /** Constructor for an exception that contains an error message.
    */
  public PubVersioningException(String msg) {
    super(msg);
  } // end of constructor
} // end of class
