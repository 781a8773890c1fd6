/*
 * Checks that a NonVersionedURI built from repository, item descriptor and ID gives back each part
 * and is valid. A URI parsed from a "//" string with fewer than three slash-separated parts is
 * invalid, returns the parts it has, and gives null for a missing part.
 */
package atg.epub.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NonVersionedURITest {

  @Test
  public void aUriIsValidOnlyWithAllThreePartsAndAMissingPartIsNull() {
    NonVersionedURI uri = NonVersionedURI.getURI("/atg/epub/file/PublishingFileRepository", "PublishingFile", "f-1");
    assertTrue(uri.isValid());
    assertEquals("/atg/epub/file/PublishingFileRepository", uri.getURIPart(NonVersionedURI.REPOSITORY_NAME));
    assertEquals("PublishingFile", uri.getURIPart(NonVersionedURI.REPOSITORY_ITEM_NAME));
    assertEquals("f-1", uri.getURIPart(NonVersionedURI.REPOSITORY_ITEM_ID));

    // In the parsed form, the parts after "//" come in the order repository, item name, ID.
    NonVersionedURI noId = NonVersionedURI.getURI("//repository/PublishingFile");
    assertFalse(noId.isValid());
    assertEquals("repository", noId.getURIPart(NonVersionedURI.REPOSITORY_NAME));
    assertNull(noId.getURIPart(NonVersionedURI.REPOSITORY_ITEM_ID));
    assertFalse(NonVersionedURI.getURI("//repository").isValid());
  }
}
