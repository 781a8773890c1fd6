package atg.ui.repository;

import static org.junit.Assert.*;

import atg.adapter.gsa.GSARepository;
import atg.repository.MutableRepositoryItem;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** The media editor showing the items of a media repository (epub-media types), headless. */
public class EPubMediaEditorTest {
  static { System.setProperty("java.awt.headless", "true"); }
  static GSARepository sMedia;

  @BeforeClass
  public static void mediaRepository() throws Exception {
    File definition = File.createTempFile("media", ".xml");
    Files.writeString(definition.toPath(), "<repository>\n"
      + "<item-descriptor name=\"epub-media\" id-prefix=\"med\"><property name=\"name\" type=\"string\"/></item-descriptor>\n"
      + "<item-descriptor name=\"epub-media-external\" super-type=\"epub-media\"><property name=\"url\" type=\"string\"/></item-descriptor>\n"
      + "<item-descriptor name=\"epub-media-internal-text\" super-type=\"epub-media\"><property name=\"textData\" type=\"string\"/></item-descriptor>\n"
      + "<item-descriptor name=\"epub-media-internal-binary\" super-type=\"epub-media\"><property name=\"binaryData\" type=\"binary\"/>"
      + "<property name=\"fileName\" type=\"string\" writable=\"false\"/></item-descriptor>\n</repository>\n");
    sMedia = new GSARepository();
    sMedia.setDefinitionFiles(new String[] { definition.getPath() });
    sMedia.setJdbcURL("jdbc:h2:mem:media" + System.nanoTime());
    sMedia.doStartService();
  }

  static EPubMediaEditor show(String pType, String... pValues) throws Exception {
    MutableRepositoryItem item = sMedia.createItem(pType);
    for (int i = 0; i < pValues.length; i += 2) item.setPropertyValue(pValues[i], pValues[i + 1]);
    EPubMediaEditor editor = new EPubMediaEditor();
    editor.setBean(sMedia.addItem(item));
    return editor;
  }

  @Test
  public void eachKindOfMediaItemHasItsCard() throws Exception {
    EPubMediaEditor text = show("epub-media-internal-text", "name", "notice", "textData", "Closed on Monday");
    assertEquals("internalTextPanel", text.getShownCard());
    assertEquals("Closed on Monday", text.getText());
    assertArrayEquals(new String[] { "epub-media-internal-text" }, text.getValidActionTypes());

    MutableRepositoryItem logo = sMedia.createItem("epub-media-internal-binary");
    logo.setPropertyValue("binaryData", new byte[] { 1, 2, 3 });
    EPubMediaEditor binary = new EPubMediaEditor();
    binary.setBean(sMedia.addItem(logo));
    assertEquals("internalBinaryPanel", binary.getShownCard());
    assertArrayEquals(new byte[] { 1, 2, 3 }, binary.getImageEditor().getImageBytes());
    assertTrue(binary.isShowEditButton());

    EPubMediaEditor external = show("epub-media-external", "url", "http://localhost/logo.png");
    assertEquals("externalPanel", external.getShownCard());
    assertArrayEquals(new String[] { "epub-media-external" }, external.getValidActionTypes());

    EPubMediaEditor generic = show("epub-media", "name", "any");
    assertEquals("blankPanel", generic.getShownCard());
    assertArrayEquals(new String[] { "epub-media" }, generic.getValidActionTypes());
  }

  @Test
  public void aBeanThatIsNoMediaItemShowsTheBlankCard() throws Exception {
    EPubMediaEditor editor = new EPubMediaEditor();
    assertNull(editor.getValidActionTypes());
    editor.setBean(new java.awt.Point(1, 2));
    assertEquals("blankPanel", editor.getShownCard());
    assertArrayEquals(new String[] { "epub-media" }, editor.getValidActionTypes());
  }
}
