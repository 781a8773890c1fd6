/*
 * Submits the create-process form once per response locale (none, Danish, empty), checks that each
 * request still reaches the form's validation, and collects the locale each response ends with.
 */
package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.servlet.DynamoHttpServletRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class LocaleServletTest {
  @Test
  public void aFormServedWithoutAResponseLocaleIsAnsweredInTheUSLocaleAndOneWithALocaleKeepsIt() throws Exception {
    List<Locale> answered = new ArrayList<>();
    for (Locale locale : new Locale[] { null, new Locale("da", "DK"), new Locale("") }) {
      CreateProcessFormHandler handler = handler("/atg/epub/servlet/CreateProcessFormHandler");
      DynamoHttpServletRequest request = form(handler, "displayName", " ", "createProcess", "submit");
      request.getResponse().setLocale(locale);
      submit(handler, request);
      // the pipeline passed the request on to the form
      assertEquals("Enter a name for the project.", errors(handler).get(0));
      answered.add(request.getResponse().getLocale());
    }
    // The list follows the loop order: null becomes US, da_DK is kept, and the empty locale also
    // becomes US.
    assertEquals(List.of(Locale.US, new Locale("da", "DK"), Locale.US), answered);
  }
}
