package atg.epub.servlet;

/**
 * Used to indicate that an invalid character was used as part of an
 * ID name (folder, file name).
 */

public class IllegalIdCharacterException extends Exception {
  public static String CLASS_VERSION="$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/IllegalIdCharacterException.java#2 $$Change: 532316 $";

  /**
   * This is a checked exception, so callers that build ids from folder or file names must catch or
   * declare it.
   */
  public IllegalIdCharacterException() { }

  public IllegalIdCharacterException(String pMessage) {
    super(pMessage);
  }

  public IllegalIdCharacterException(String pMessage, Throwable pCause) {
    super(pMessage, pCause);
  }

  public IllegalIdCharacterException(Throwable pCause) {
    super(pCause);
  }
}
