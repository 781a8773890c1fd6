package atg.epub.pubtools.exceptions;

/**
  This class represents publishing application security exceptions.
 */
public class PubSecurityException extends PubException {
  /**
   * Lets callers handle access failures apart from other publishing errors, while a PubException
   * catch still covers them.
   */
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubSecurityException.java#2 $$Change: 532316 $";

  /** Constructor
    */
  public PubSecurityException(String msg, Throwable t) {
    // The cause is kept so the failure behind the access denial stays visible.
    super(msg,t);
  } // end of constructor

  /** Constructor for an exception that simply contains a throwable
    * object.
    */
  public PubSecurityException(Throwable t) {
    super(t);
  } // end of constructor

  /** Constructor for an exception that contains an error message.
    */
  public PubSecurityException(String msg) {
    super(msg);
  } // end of constructor
} // end of class
