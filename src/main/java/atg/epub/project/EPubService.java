/*
 * Base Nucleus service that puts itself into the shared EPubServices holder when it starts and
 * takes itself out when it stops. It uses the property named by serviceName for this, so other
 * code can reach it through that holder. At validation it checks that the component at
 * licenseFileName is a PublishingLicense. It also formats user messages from the bundle set
 * through the resource property. Start order matters: EPubServices.getServices throws a
 * RuntimeException until that holder has started.
 */
package atg.epub.project;

import atg.beans.DynamicBeans;
import atg.beans.PropertyNotFoundException;
import atg.core.util.ResourceUtils;
import atg.epub.PublishingLicense;
import atg.nucleus.GenericService;
import atg.nucleus.ServiceException;
import atg.nucleus.Validateable;
import atg.nucleus.ValidationException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

public class EPubService extends GenericService implements Validateable{

    public static String CLASS_VERSION = 
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/EPubService.java#2 $$Change: 532316 $";

    /////////////////////////////////////////////////////
    // License Validation support
    /////////////////////////////////////////////////////

    static final String LICENSE_RESOURCE_NAME = "atg.epub.PublishingLicenseResources";
    /**
     * Loaded at class initialization with the licensed default locale; it supplies the notLicensed
     * message that validateService throws.
     */
    protected static ResourceBundle sLicenseResourceBundle = 
        ResourceBundle.getBundle(LICENSE_RESOURCE_NAME, LangLicense.getLicensedDefault());

    String mLicenseFileName = "/PublishingLicense";
    public void setLicenseFileName(String pLicenseFileName) { mLicenseFileName = pLicenseFileName; }
    public String getLicenseFileName() { return mLicenseFileName; }

    private String mServiceName      = null;
    public String getServiceName() { return mServiceName; }
    public void   setServiceName(String pServiceName) { mServiceName = pServiceName; }

    private String mResource   = null;
    public String getResource() { return mResource; }
    /**
     * The bundle is loaded at once, and a missing bundle throws MissingResourceException; because
     * mResource is assigned first, a failed call leaves the new name paired with the old bundle.
     */
    public void   setResource(String pResource) 
    {
        mResource = pResource;
        setResourceBundle(ResourceBundle.getBundle(pResource, 
                                                   LangLicense.getLicensedDefault()));
    }

    private ResourceBundle mResourceBundle = null;
    public ResourceBundle getResourceBundle() { return mResourceBundle; }
    void   setResourceBundle(ResourceBundle pResourceBundle) 
    {
        mResourceBundle = pResourceBundle;
    }

    /**
     * The service name picks the holder property, for example "projectService" reaches
     * EPubServices.setProjectService, which stores this object in the static sProjectService; an
     * unknown name is logged as an error and the service still starts.
     */
    public void doStartService() 
        throws ServiceException
    {
        try {
            DynamicBeans.setPropertyValue(EPubServices.getServices(), getServiceName(), this);
        } 
        catch (PropertyNotFoundException e) {
            if (isLoggingError())
                logError(e);
        }
    }

    
    public void doStopService() 
        throws ServiceException
    {
        try {
            // Writing null into the same property clears it, so the holder does not keep returning
            // a stopped service.
            DynamicBeans.setPropertyValue(EPubServices.getServices(), getServiceName(), null);
        } 
        catch (PropertyNotFoundException e) {
            if (isLoggingError())
                logError(e);
        }
    }

    /**
     * Ensure that the license is the correct type (PublishingLicense).
     */
    public final void validateService() 
        throws ValidationException
    {
        PublishingLicense license = null;

        // Every exception from resolveName is swallowed, including a ClassCastException when the
        // component is not a PublishingLicense, so each failure ends with license still null.
        try {
            license = (PublishingLicense)resolveName(mLicenseFileName, true);
        } 
        catch (Exception e) {}

        if (license == null) {
            String[] args = new String[1];
            args[0] = mLicenseFileName;
            // The message names the license path that failed, for example "/PublishingLicense" by
            // default.
            throw new ValidationException
                (ResourceUtils.getMsgResource("notLicensed", LICENSE_RESOURCE_NAME, sLicenseResourceBundle, args));
        }
    }

    protected String getResource(String pResourceString) {
        // Same as calling the two-argument form with null arguments, which takes the no-argument
        // branch.
        return getResource(pResourceString, null);
    }

    protected String getResource(String pResourceString, String[] pMsgArgs) {
        // Null and zero-length argument arrays, such as new String[0], both take the plain lookup;
        // only a non-empty array is passed on for substitution into the message.
        if ((pMsgArgs == null) || (pMsgArgs.length == 0))
            return ResourceUtils.getUserMsgResource(pResourceString, mResource,
                                                    mResourceBundle);
        else
            return ResourceUtils.getUserMsgResource(pResourceString, mResource,
                                                    mResourceBundle, pMsgArgs);
    }  
}
