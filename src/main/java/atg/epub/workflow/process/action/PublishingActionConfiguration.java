package atg.epub.workflow.process.action;

import atg.epub.PublishingConfiguration;

/**
 * It contains the configuration for any epub process actions.
 *
 */
public class PublishingActionConfiguration {

    /**
     * Class version information.
     */
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/workflow/process/action/PublishingActionConfiguration.java#2 $$Change: 532316 $";
    
    /**
     * Null until setConfiguration is called; any read through getConfiguration before then returns
     * null.
     */
    private PublishingConfiguration mConfiguration = null;

    /**
     * Get the PublishingConfiguration for the workflow actions.
     *
     * @return the publishing configuration
     */
    public PublishingConfiguration getConfiguration() {
        return mConfiguration;
    }

    /**
     * Set the PublishingConfiguration for the workflow actions.
     *
     * @param pConfiguration the publishing configuration
     */
    public void setConfiguration(PublishingConfiguration pConfiguration) {
        // Stored as given, with no check, so null is accepted.
        mConfiguration = pConfiguration;
    }
    
}
