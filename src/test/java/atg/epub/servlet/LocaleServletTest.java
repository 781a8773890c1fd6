package atg.epub.servlet;

import static atg.epub.servlet.Authoring.*;
import static org.junit.Assert.*;

import atg.servlet.DynamoHttpServletRequest;
import atg.servlet.DynamoHttpServletResponse;
import atg.servlet.DynamoServlet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;

public class LocaleServletTest {
  @Test
  public void givesAResponseWithoutALocaleTheUSLocaleAndPassesEveryRequestOn() throws Exception {
    LocaleServlet servlet = (LocaleServlet) nucleus().createInstance("/atg/epub/servlet/LocaleServlet");
    List<Locale> passed = new ArrayList<>();
    servlet.setNextServlet(new DynamoServlet() {
      public void service(DynamoHttpServletRequest pRequest, DynamoHttpServletResponse pResponse) { passed.add(pResponse.getLocale()); }
    });

    servlet.service(new DynamoHttpServletRequest(), new DynamoHttpServletResponse());
    DynamoHttpServletResponse french = new DynamoHttpServletResponse();
    french.setLocale(Locale.FRANCE);
    servlet.service(new DynamoHttpServletRequest(), french);
    DynamoHttpServletResponse blank = new DynamoHttpServletResponse();
    blank.setLocale(new Locale(""));
    servlet.service(new DynamoHttpServletRequest(), blank);

    assertEquals(List.of(Locale.US, Locale.FRANCE, Locale.US), passed);
  }
}
