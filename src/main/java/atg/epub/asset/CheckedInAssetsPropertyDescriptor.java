package atg.epub.asset;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.AssetVersion;
import atg.versionmanager.VersionManager;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Special property descriptor for the checked in assets property.
 * Once the project's workspace is checked in, the value is the set of
 * assets changed in it; otherwise it is an empty set.
 */
public class CheckedInAssetsPropertyDescriptor 
extends RepositoryPropertyDescriptor {
    public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/asset/CheckedInAssetsPropertyDescriptor.java#2 $$Change: 532316 $";
	
    static final String TYPE_NAME = "checkedInAssets";

    static final String VERSION_MANAGER = "versionManager";

    static final String PROJECT_WORKSPACE_PROPERTY = "workspace";
    
    private String mVersionManagerName = null;
    
    /**
     * Not serialized and resolved lazily from mVersionManagerName, so it is looked up again after
     * deserialization.
     */
    private transient VersionManager mVersionManager = null;

	/**
	 * Empty constructor.
	 */
	public CheckedInAssetsPropertyDescriptor() {
		super();
	}
	
	/**
     * <p>Creates a new repository property descriptor with the name specified.
     */
    public CheckedInAssetsPropertyDescriptor(String pPropertyName) {
        super(pPropertyName);
    }
    
    /**
     * <p>Creates a new repository property descriptor with the name, type, and
     *    short description specified.</p>
     */
    public CheckedInAssetsPropertyDescriptor(String pPropertyName, 
                              Class pPropertyType, 
                              String pShortDescription) {
        super(pPropertyName,pPropertyType,pShortDescription);
    }
    
	/**
	 * @return false.
	 */
	public boolean isQueryable() {
		return false;
    }
	/**
	 * @return false.
	 */
	public boolean isWritable() {
		return false;
    }
    
	/**
     * Retrieves the workspace named by the item's workspace property and,
     * if it is checked in, returns a copy of the set of assets changed in it.
	 */
	public Object getPropertyValue (RepositoryItemImpl pItem, Object pValue) {
		if (mVersionManager==null) {
			// Resolved on first read. A failed resolution yields an empty set and is retried on
			// the next read. Later changes to the attribute are ignored once a manager is cached.
			mVersionManager = (VersionManager) Nucleus.getGlobalNucleus ().resolveName (mVersionManagerName);
			if (mVersionManager==null) {
				return Collections.EMPTY_SET;
			}
		}
		
		String workspaceId = (String) pItem.getPropertyValue (PROJECT_WORKSPACE_PROPERTY);

		Workspace wksp = null;
		try {
			wksp = mVersionManager.getWorkspaceByName (workspaceId);
		}
		catch (VersionException e) {
			throw new IllegalStateException (e);
		}
		if (wksp == null) {
			return Collections.EMPTY_SET;
		}

		Set versions = null;
		// A workspace that is not yet checked in contributes no assets, even if it has changes.
		if (wksp.isCheckedIn ()) {
			try {
				versions = wksp.getAssetsChanged ();
			}
			catch (VersionException e) {
				throw new IllegalStateException (e);
			}
		}
		// Collections.EMPTY_SET is immutable, so callers must not add to a result obtained on any
		// empty path.
		Set assets = Collections.EMPTY_SET;
		if (versions != null) {
			// Copied into a new HashSet, so changes by callers do not reach the workspace's own
			// set.
			assets = new HashSet (versions);	
		}
	
        return assets;		
	}
	
	public void 
	setValue (String pAttributeName, Object pValue) 
	{
        super.setValue (pAttributeName, pValue);
        
        // Only a non-null versionManager attribute, matched case-insensitively, is stored after
        // the superclass has received it.
        if (pValue == null || pAttributeName == null) {
            return;
        }
        	if (pAttributeName.equalsIgnoreCase (VERSION_MANAGER))
			mVersionManagerName = pValue.toString ();
    }
	
	/**
	 * Get the type name that matches the class returned by this property.
	 */
	public String 
	getTypeName() 
	{
		return TYPE_NAME;
	}
	
	public Class
	getPropertyType () 
	{
		return Set.class;
	}
 
    /**
     * Just makes sure it's a java.util.Set.
     */
    public void setPropertyType (Class pClass)
    {
        // Identity comparison, so only Set.class itself passes.
        if (pClass != Set.class)
            {
                throw new IllegalArgumentException ("assets properties must be a java.util.Set");
            }
        
        super.setPropertyType (pClass);
    }
	
	
	public Class
	getComponentPropertyType () 
	{
		return AssetVersion.class;
	}
 
    /**
     * Just makes sure it's null.
     */
    public void setComponentPropertyType (Class pClass)
    {
        // Only null is accepted and nothing is stored. getComponentPropertyType still reports
        // AssetVersion.
        if (pClass != null)
            {
                throw new IllegalArgumentException ("assets properties must be scalars");
            }
    }
	
	public void 
	setPropertyItemDescriptor (RepositoryItemDescriptor pDesc) 
	{
		// Any non-null descriptor is rejected.
		if (pDesc != null) {
			throw new IllegalArgumentException ("assets properties must be a java.util.Set");
		}
	}
	
	public void 
	setComponentItemDescriptor (RepositoryItemDescriptor pDesc) 
	{
		if (pDesc != null) {
			throw new IllegalArgumentException ("assets properties must be scalars");
		}
	}

}
