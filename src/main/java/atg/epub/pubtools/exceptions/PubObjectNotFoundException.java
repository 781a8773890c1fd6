package atg.epub.pubtools.exceptions;

/**
  Exception thrown when an object cannot be found.
 */
public class PubObjectNotFoundException extends PubException {
  /**
   * Lets callers tell a failed lookup apart from other publishing errors while still catching
   * PubException.
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/exceptions/PubObjectNotFoundException.java#2 $$Change: 532316 $";

  /** Constructor
    */
  public PubObjectNotFoundException(String msg, Throwable t) {
    // The cause is kept so the failure behind the lookup stays visible.
    super(msg,t);
  } // end of constructor

  /** Constructor for an exception that simply contains a throwable
    * object.
    */
  public PubObjectNotFoundException(Throwable t) {
    super(t);
  } // end of constructor

  /** Constructor for an exception that contains an error message.
    */
  public PubObjectNotFoundException(String msg) {
    super(msg);
  } // end of constructor
} // end of class
