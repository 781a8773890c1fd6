package atg.epub.project;

import atg.core.util.ResourceUtils;
import atg.datamodel.DataModelException;
import atg.epub.PublishingLicense;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.nucleus.Validateable;
import atg.nucleus.ValidationException;
import atg.service.dynamo.LangLicense;

import java.util.ResourceBundle;

/**
 * This class serves as a holder for all the other EPubService objects.
 */
public class EPubServices
  extends GenericService
  implements Validateable
{
  public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/EPubServices.java#2 $$Change: 532316 $";

   /////////////////////////////////////////////////////
   // License Validation support
   /////////////////////////////////////////////////////

   static final String RESOURCE_NAME =
      "atg.epub.PublishingLicenseResources";

   protected static ResourceBundle sResourceBundle = ResourceBundle.getBundle(RESOURCE_NAME,
                                                                              LangLicense.
                                                                             getLicensedDefault());

  /**
   * Nucleus path that getServices resolves to create the holder on first use.
   */
  private static final String COMPONENT_NAME = "/atg/epub/project/EPubServices";
   
  /**
  * Shared reference to the singleton instance of the {@link EPubServices} object.
  */
  protected static EPubServices sEPubServices = null;

  /**
   * Flag telling whether this class has been initialized.
   */
  private static boolean mInitialized = false;

  /**
   * The EPubService for Project related requests.
   */
   public static EPubService sProjectService  = null;

   /**
    * The EPubService for Process related requests.
    */
   public static EPubService sProcessService  = null;

   /**
    * The EPubService for History related requests.
    */
   public static EPubService sHistoryService  = null;


  ////////////////////////////////////////////////////////////////////////////
  /** Empty constructor for instantiation.
   */
  public EPubServices() 
    {
      // register this instance as the shared services object
      setServices(this);
    }

    /** Returns a reference to the shared instance of the services object.
     * @return An instance of {@link EPubServices}.
     */
    public static EPubServices getServices()
    {
      // Resolving the path makes Nucleus create the component if needed, and the constructor then
      // stores it in sEPubServices.
      if (sEPubServices == null) {
        Nucleus nucleus = Nucleus.getGlobalNucleus();
        nucleus.resolveName(COMPONENT_NAME);
      }
      
      // Having an instance is not enough. The holder is usable only between a successful
      // doStartService and doStopService.
      if (mInitialized == false) {
        throw new RuntimeException("EPubServices has not been initialized");
      }
    
      return sEPubServices;
    }


  //-------------------------------------
  /** Sets the shared instance of the services object.
   * 
   * @param pServices The EPubServices that will be used
   * 	for the services.
   */
  public void setServices(EPubServices pServices) {
    // Every constructed instance calls this, so the most recently created instance becomes the
    // shared reference.
    sEPubServices = pServices;
  }

  String mLicenseFileName = "/PublishingLicense";
  public void setLicenseFileName(String pLicenseFileName) { mLicenseFileName = pLicenseFileName; }
  public String getLicenseFileName() { return mLicenseFileName; }

  
  /** Initializes the data model and marks the services as initialized.
   * 
   * @exception ServiceException
   */
  public void doStartService()
    throws ServiceException
  {
    // A data model failure aborts the start and leaves the flag false, so getServices keeps
    // throwing.
    try { InitializeDataModel.initialize(); }
    catch (DataModelException e) {
          throw new ServiceException(e);
    }

    // The flag is set only after the data model has been initialized.
    mInitialized = true;
  }
  

  
  /**
   * Marks the services as no longer initialized.
   * 
   * @exception ServiceException
   */
  public void doStopService()
    throws ServiceException
  {
    // Only the flag is cleared; the shared reference and the service references are kept.
    mInitialized = false;
  }

  /**
   * Ensure that the license is the correct type (PublishingLicense).
   */
  public final void validateService() throws ValidationException {
    PublishingLicense license = null;

    try {
      // As in EPubService, a failed lookup or a component of the wrong type yields null and fails
      // validation.
      license = (PublishingLicense)resolveName(mLicenseFileName, true);
    } catch (Exception e) {}

    if (license == null) {
      String[] args = new String[1];
      args[0] = mLicenseFileName;
      throw new ValidationException
        (ResourceUtils.getMsgResource("notLicensed", RESOURCE_NAME, sResourceBundle, args));
    }
  }


   /**
    * {@link EPubService} to handle Project related requests.
    */
  public EPubService getProjectService()
    {
      return sProjectService;
    }

  /**
   * The service references are static, so they are shared across instances.
   * EPubService.doStartService sets them through these setters by property name.
   */
  public void setProjectService( EPubService svc )
    {
      sProjectService = svc;
    }
  
   /**
    * {@link EPubService} to handle Process related requests.
    */
  public EPubService getProcessService()
    {
      return sProcessService;
    }


  public void setProcessService( EPubService svc )
    {
      sProcessService = svc;
    }
  
   /**
    * {@link EPubService} to handle History related requests.
    */
  public EPubService getHistoryService()
    {
      return sHistoryService;
    }

  public void setHistoryService( EPubService svc )
    {
      sHistoryService = svc;
    }

}    // end of EPubServices class
