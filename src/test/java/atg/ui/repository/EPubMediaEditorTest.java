/*
 * Tests which card the media editor shows for each content item type. Each check creates an item
 * through the publishing repository agent inside a fresh editAndDeploy project, reads it back by
 * node, and hands it to a new `EPubMediaEditor`. The card is chosen by item type: internal text,
 * internal binary, external URL, and blank for a non-media type. The current project is cleared in
 * `finally`.
 */
package atg.ui.repository;

import static org.junit.Assert.*;

import atg.nucleus.TestPlatform;
import atg.server.rmi.RmiServer;
import atg.ui.pws.model.PWSClientImpl;
import atg.ui.pws.model.PWSClientTest;
import atg.ui.repository.model.RepositoryAgent;
import atg.ui.repository.model.RepositoryItemState;

import java.rmi.Naming;

import org.junit.Test;

/** The media editor on the content repository's items as the desktop client reads them over RMI, headless. */
public class EPubMediaEditorTest {
  static { System.setProperty("java.awt.headless", "true"); }

  /** Creates an item in the current project, sets its values, and opens the state read back in the editor. */
  static EPubMediaEditor open(RepositoryAgent pItems, String pType, Object... pValues) throws Exception {
    RepositoryItemState state = pItems.createRepositoryItem("ContentRepository", null, pType);
    // `pValues` holds name, value pairs, so `i` steps by two: ("displayName", "notice",
    // "textData", "Closed on Monday") sets two properties.
    for (int i = 0; i < pValues.length; i += 2) state.setPropertyValue((String) pValues[i], pValues[i + 1]);
    // The edited state is sent back, and the editor is given a state read again by node, so it
    // shows what the server stored.
    pItems.updateRepositoryItem(state);
    EPubMediaEditor editor = new EPubMediaEditor();
    editor.setBean(pItems.getRepositoryItemState(state.getNode()));
    return editor;
  }

  @Test
  public void mediaItemsMadeInAProjectOpenInTheirOwnCards() throws Exception {
    PWSClientImpl client = PWSClientTest.client();
    RepositoryAgent items = (RepositoryAgent) Naming.lookup(((RmiServer) TestPlatform.resolve("/atg/dynamo/server/RmiServer"))
                                                            .getURL("/atg/devtools/PublishingRepositoryAgent"));
    // Items can only be made inside a current project, so one is created and made current first.
    client.setCurrentProject(client.createProject("editAndDeploy", "media " + System.nanoTime()));
    try {
      EPubMediaEditor text = open(items, "epub-media-internal-text", "displayName", "notice", "textData", "Closed on Monday");
      assertEquals("internalTextPanel", text.getShownCard());
      assertEquals("Closed on Monday", text.getText());
      // The text field is editable for an item made in the current project.
      assertTrue(text.mBigStringText.isEnabled());
      // The only action type offered is the item's own type.
      assertArrayEquals(new String[] { "epub-media-internal-text" }, text.getValidActionTypes());

      // The bytes and the file name go to the image editor, and the edit button is shown.
      EPubMediaEditor binary = open(items, "epub-media-internal-binary", "binaryData", new byte[] { 1, 2, 3 }, "fileName", "logo.png");
      assertEquals("internalBinaryPanel", binary.getShownCard());
      assertArrayEquals(new byte[] { 1, 2, 3 }, binary.getImageEditor().getImageBytes());
      assertEquals("logo.png", binary.getImageEditor().getFileName());
      assertTrue(binary.isShowEditButton());

      EPubMediaEditor external = open(items, "epub-media-external", "url", "http://localhost/logo.png");
      assertEquals("externalPanel", external.getShownCard());
      PropertyTable table = external.mExternalPropertyTable;
      int row = 0;
      while (!"url".equals(table.getValueAt(row, 0))) row++;
      assertEquals("http://localhost/logo.png", table.getValueAt(row, 1));

      // An article is not a media type, so the blank card is shown.
      assertEquals("blankPanel", open(items, "article", "displayName", "News").getShownCard());
    } finally {
      client.setCurrentProject(null);
    }
  }
}
