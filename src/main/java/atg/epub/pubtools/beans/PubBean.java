package atg.epub.pubtools.beans;

import atg.epub.pubtools.service.PublishingService;
import atg.nucleus.Nucleus;

/**
 * Base of the beans the publishing service hands out. A bean reaches the service it was made for;
 * when none was given, the one the container holds at PUBLISHING_SERVICE_PATH.
 */
public class PubBean {

  /** Where the container holds the publishing service. */
  public static final String PUBLISHING_SERVICE_PATH = "/atg/epub/pubtools/PublishingService";

  PublishingService mPublishingService;

  public void setPublishingService(PublishingService pPublishingService) {
    mPublishingService = pPublishingService;
  }

  /**
   * @return the publishing service of this bean, or null when none was given and the container
   *         holds none
   */
  public PublishingService getPublishingService() {
    if (mPublishingService == null && Nucleus.getGlobalNucleus() != null)
      mPublishingService = (PublishingService) Nucleus.getGlobalNucleus().resolveName(PUBLISHING_SERVICE_PATH);
    return mPublishingService;
  }
}
