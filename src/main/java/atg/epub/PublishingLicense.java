package atg.epub;

import atg.adapter.version.VersionRepository;
import atg.core.util.ResourceUtils;
import atg.nucleus.Validateable;
import atg.nucleus.ValidationException;
import atg.nucleus.Validator;
import atg.service.dynamo.LangLicense;
import atg.service.dynamo.LicenseImpl;
import atg.versionmanager.VersionManager;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;

/*

  A license-checking class for Publishing.
  <p>
  Unless the customRepositories key is licensed, every versioned repository
  and each of its version types must be listed in the licensed repositories.

*/
public class PublishingLicense 
extends LicenseImpl
implements Validateable {
    public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/PublishingLicense.java#2 $$Change: 532316 $";
	/** Resource for user messages */
	static final String RESOURCE_NAME = 
        "atg.epub.PublishingLicenseResources";
	/**
	 * Resolved once when the class loads, using the locale from LangLicense.getLicensedDefault
	 * rather than the JVM default.
	 */
	static final ResourceBundle RESOURCES = 
	           ResourceBundle.getBundle (RESOURCE_NAME, LangLicense.getLicensedDefault ());
    
    /**
     * Stays null until getResourceBundle has run once. checkLicensedRepositories passes this field
     * directly, so validateService (or another getResourceBundle call) must come first for its
     * messages to use this bundle.
     */
    static ResourceBundle sResourceBundle = null;

    protected ResourceBundle getResourceBundle()
    {
        if(sResourceBundle == null) {
            sResourceBundle = RESOURCES;
        }
        return sResourceBundle;
    } // getResourceBundle

    /** True if license has been checked at least once.  */
	boolean mChecked = false;
	
    /**
     * Retrieve the name of the license file to read.
     * @return name of the license file to read
     */
    	public String getLicenseFileName(){
        return "/PublishingLicense.properties";
    	}

    /**
     * Key is a repository's absolute name and value is its comma-delimited item descriptor names.
     * checkLicensedRepositories matches keys against VersionRepository.getAbsoluteName.
     */
    private Map mLicensedRepositories = new HashMap();

    /**
     * Gets the set of licensed repositories.
     * @return Map where the key is the absolute name of the repository,
     * and the value is a string of comma delimited itemdescriptor types.
     */

    public Map getLicensedRepositories() {
        return mLicensedRepositories;
    }

    /**
     * Sets the licensed repositories.
     * @param map Map where the key is the absolute name of the repository,
     * and the value is a string of comma delimited itemdescriptor types.
     */

    public void setLicensedRepositories(Map map) {
        // The caller's map is kept as given and later calls to addLicensedRepository write into
        // it.
        mLicensedRepositories = map;
    }

    /**
     * Adds a licensed repository and associated list of repository item
     * descriptors.
     * @param pRepositoryPath the absolute name of the repository
     * @param pItemDescriptors list of repository item descriptor
     * names as strings
     */

    public void addLicensedRepository(String pRepositoryPath, Collection
	pItemDescriptors)
    {
        // Joins the names with commas and no trailing separator, so ["a","b"] gives "a,b" and an
        // empty collection gives "".
        StringBuffer buf = new StringBuffer();
        Iterator iter = pItemDescriptors.iterator();
        while (iter.hasNext()) {
            buf.append((String) iter.next());
            if (iter.hasNext()) {
                buf.append(",");
            }
        }

        addLicensedRepository(pRepositoryPath, buf.toString());
    }

    /**
     * Adds a licensed repository and associated list of repository item
     * descriptors.
     * @param pRepositoryPath the absolute name of the repository
     * @param pItemDescriptors type1,type2,type3
     */

    public void addLicensedRepository(String pRepositoryPath, String
                                      pItemDescriptors)
    {
        // A second call for the same repository appends instead of replacing, so "a" then "a,b"
        // gives "a,a,b". Duplicates are harmless because the check only tests membership.
        String existing = (String) mLicensedRepositories.get(pRepositoryPath);
        if (existing != null) {
            pItemDescriptors = existing + "," + pItemDescriptors;
        }
        mLicensedRepositories.put(pRepositoryPath, pItemDescriptors);
    }

    /*  Verify the validity of this licensing security-module. */

    public void 
	validateService()
	throws ValidationException
    {
	ResourceBundle rs = getResourceBundle();
	if(rs == null) {
	    throw new ValidationException ("Can't find license key resource: atg.epub.PublishingLicenseResources.PublishingLicenseKey");
	}	
	// The signed properties must match their signature under the bundled public key before
	// anything else is checked. A mismatch throws with the notLicensed message.
	Validator.validateProperties
	    (this, getSignedPropertyList(), getSignedPropertySignature(),
	     Validator.deserializePublicKey(rs.getString("publicKey")),
	     rs.getString("notLicensed"));
	
	// Runs only after the signature check has passed.
	super.validateService();

	// The licensee is logged at most once per instance, and only after both validations above have
	// passed, because a failure throws before reaching here.
	if (!mChecked) {
	    mChecked = true;
	    if (super.getLicensedUser() != null) {
		if (isLoggingInfo())
		    {
			Object args[] = { super.getLicensedUser() };
			logInfo (MessageFormat.format (rs.getString ("licensedTo"), args));
		    }	
	    }
	}
    } /* validateService */

    /**
       Non-standard method called by other services to check if the repositories
       that they wish to expose are allowed to do so by this product licence.
    */
    public void checkLicensedRepositories() 
         throws ValidationException {
        
        // The customRepositories key skips every per-repository and per-type check.
        if (isLicensed("customRepositories")) {
            return;
        }

        VersionManager vm = null;
        // A lookup that throws and one that returns null both end in the same
        // versionManagerNotFound exception below.
        try {
            vm = (VersionManager)resolveName ("/atg/epub/version/VersionManagerService",true);
        }
        catch(Exception e) 
        {
            // a missing version manager is reported below
        }

        if (vm == null) {
            throw new ValidationException (ResourceUtils.getMsgResource("versionManagerNotFound", RESOURCE_NAME, sResourceBundle));
        }

        Set versionedRepositories = 
            vm.getVersionedRepositoriesOnlySet();

        Map licensedRepositories = getLicensedRepositories();

        Set unlicensedRepositories = 
            new HashSet(versionedRepositories.size());
        Map unlicensedTypes = new HashMap();
        
        Iterator iter = versionedRepositories.iterator();
        while (iter.hasNext()) {
            VersionRepository vr = (VersionRepository)iter.next();            

            // A versioned repository with no entry is reported as a whole, and its version types
            // are not examined.
            if (!licensedRepositories.containsKey(vr.getAbsoluteName())) {
                unlicensedRepositories.add(vr.getAbsoluteName());
            } else {

                String licensedTypesString = 
                    (String) licensedRepositories.get(vr.getAbsoluteName());

                // Tokens are trimmed and StringTokenizer skips empty tokens, so "a, b,,c" licenses
                // a, b and c, while an empty value licenses no type.
                StringTokenizer st = new StringTokenizer(licensedTypesString, ",", false);
                List licensedTypes = new ArrayList();
                while (st.hasMoreTokens()) {
                    licensedTypes.add(st.nextToken().trim());
                }

                List versionTypes = vr.getVersionTypeNames();

                // without a list of licensed types, all version types
                // of this repository are unlicensed
                if (versionTypes.size() > 0 &&
                    licensedTypes == null) {
                    unlicensedTypes.put(vr.getAbsoluteName(), versionTypes);
                }
                else {
                    // Each version type missing from the licensed list is collected into a
                    // per-repository set. A repository whose types are all licensed gets no entry.
                    Iterator itemTypeIter = versionTypes.iterator();
                    while (itemTypeIter.hasNext()) {
                        String typeName = (String) itemTypeIter.next();
                        if (!licensedTypes.contains(typeName)) {
                            if (!unlicensedTypes.containsKey(vr.getAbsoluteName())) {
                                unlicensedTypes.put(vr.getAbsoluteName(), new HashSet());
                            }
                            Collection c = (Collection) unlicensedTypes.get(vr.getAbsoluteName());
                            c.add(typeName);
                        }
                    }
                }
            } // if is licensed repository
        } // while (iter.hasNext())

        // Passes only when neither collection has entries. The log lists every key of the licensed
        // map, including repositories that are not versioned.
        if (unlicensedRepositories.isEmpty() &&
            unlicensedTypes.isEmpty()) {
            StringBuffer buf = new StringBuffer();

            for (Iterator i = licensedRepositories.keySet().iterator(); i.hasNext();) {
                buf.append((String) i.next());
                if (i.hasNext()) {
                    buf.append(", ");
                }
            }

            String [] args = { buf.toString() };
            logInfo(ResourceUtils.getMsgResource ("licensedRepositories", RESOURCE_NAME, sResourceBundle, args));
            
            return;
        }
        else { // unlicensed repositories or types

            // The message key depends on which collections are non-empty. Order within each list
            // follows HashSet/HashMap iteration and is unspecified.
            Iterator i;

            StringBuffer buf = new StringBuffer();
            
            if (unlicensedRepositories.isEmpty() && !unlicensedTypes.isEmpty()) {
                
                // Builds entries such as "t1, t2 <inRepository> /repoA, t3 <inRepository> /repoB".
                for (i = unlicensedTypes.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    
                    for (Iterator it = ((Collection) e.getValue()).iterator(); it.hasNext();) {
                        buf.append((String) it.next());
                        if (it.hasNext()) {
                            buf.append(", ");
                        }
                    }
                    buf.append(" ");
                    buf.append(ResourceUtils.getMsgResource("inRepository", RESOURCE_NAME, sResourceBundle));
                    buf.append(" ");
                    buf.append((String) e.getKey());
                    if (i.hasNext()) {
                        buf.append(", ");
                    }
                }
                
                throw new ValidationException(ResourceUtils.getMsgResource("unlicensedTypes", RESOURCE_NAME,sResourceBundle, new String[] { buf.toString() }));
            }
            else if (!unlicensedRepositories.isEmpty() && unlicensedTypes.isEmpty()) {
                for (i = unlicensedRepositories.iterator(); i.hasNext();) {
                    buf.append((String) i.next());
                    if (i.hasNext()) {
                        buf.append(", ");
                    }
                }

                throw new ValidationException(ResourceUtils.getMsgResource("unlicensedRepositories", RESOURCE_NAME, sResourceBundle,
                                 new String[] { buf.toString() }));
            } else {
                for (i = unlicensedRepositories.iterator(); i.hasNext();) {
                    buf.append((String) i.next());
                    if (i.hasNext()) {
                        buf.append(", ");
                    }
                }
                // " -- " separates the unlicensed repository names from the per-repository type
                // list in the combined message.
                buf.append(" -- ");
                
                for (i = unlicensedTypes.entrySet().iterator(); i.hasNext();) {
                    Map.Entry e = (Map.Entry) i.next();
                    
                    for (Iterator it = ((Collection) e.getValue()).iterator(); it.hasNext();) {
                        buf.append((String) it.next());
                        if (it.hasNext()) {
                            buf.append(", ");
                        }
                    }
                    buf.append(" ");
                    buf.append(ResourceUtils.getMsgResource("inRepository", RESOURCE_NAME, sResourceBundle));
                    buf.append(" ");
                    buf.append((String) e.getKey());
                    if (i.hasNext()) {
                        buf.append(", ");
                    }
                }
                
                throw new ValidationException(ResourceUtils.getMsgResource("unlicensedTypesAndRepositories", RESOURCE_NAME, sResourceBundle,
                                 new String[] { buf.toString() }));
            }

        } // unlicensed repositories or types
            
    } // checkLicensedRepositories

} /* PublishingLicense */
