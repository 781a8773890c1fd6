/*
 * Receives validation errors from services, either as a message alone or with a detail string, and
 * inherits application logging so services can log exceptions too.
 */
package atg.epub.validation;

import atg.nucleus.logging.ApplicationLogging;

public interface ErrorHandler
  extends ApplicationLogging {

  public final static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/validation/ErrorHandler.java#2 $$Change: 532316 $";
  
  public void addError(String pMessage, 
                       ValidationService pService);
  public void addError(String pMessage,
                       String pDetail,
                       ValidationService pService);
}
