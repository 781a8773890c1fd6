package atg.epub.pubtools.exceptions;

/**
   Exception reporting targets that are not currently available.
 */
public class TargetsUnavailableException extends PubException {
  public static String CLASS_VERSION =
      "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/pubtools/exceptions/TargetsUnavailableException.java#2 $$Change: 532316 $";

  /**
   * Only a message constructor is offered, so no cause is attached when this is built.
   */
  public TargetsUnavailableException(String pMsg) {
    super(pMsg);
  }
}
