package atg.epub.servlet;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.pipeline.InsertableServletImpl;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletException;

/**
 * This class extends InsertableServletImpl so that it can be inserted in
 * the servlet pipeline. It checks if response locale is set and if not
 * it sets response locale to Locale.US.
 */

public class LocaleServlet extends InsertableServletImpl {

  public static String CLASS_VERSION ="$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/servlet/LocaleServlet.java#2 $$Change: 532316 $";

  public void service(DynamoHttpServletRequest pRequest,
                      DynamoHttpServletResponse pResponse) throws IOException, ServletException {

    if(isLoggingDebug()){
      logDebug("response locale " + pResponse.getLocale());
    }
    // A locale whose string form is empty counts as unset, just like null. Either way US is
    // applied before the request is passed on.
    if ((pResponse.getLocale() == null) || (pResponse.getLocale().toString().equals(""))) {
      pResponse.setLocale(Locale.US);
      if(isLoggingDebug()){
        logDebug("set response locale to " + Locale.US);
      }
    }
    // The request is always passed on, whether or not the locale was changed.
    passRequest(pRequest, pResponse);

  }
}
