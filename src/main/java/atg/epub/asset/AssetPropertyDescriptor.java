package atg.epub.asset;

import atg.nucleus.Nucleus;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.RepositoryItemImpl;
import atg.repository.RepositoryPropertyDescriptor;
import atg.versionmanager.VersionManager;
import atg.versionmanager.WorkingVersion;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.util.Collections;
import java.util.Set;

/**
 * Special property descriptor for the assets of a project.
 * The value is the set of working versions in the project's workspace.
 */
public class AssetPropertyDescriptor 
extends RepositoryPropertyDescriptor {
    public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/asset/AssetPropertyDescriptor.java#2 $$Change: 532316 $";
	
    static final String TYPE_NAME = "assets";

    static final String VERSION_MANAGER = "versionManager";

    static final String PROJECT_WORKSPACE_PROPERTY = "workspace";
    
    private String mVersionManagerName = null;
    
    /**
     * Not serialized. It is resolved lazily from mVersionManagerName, so a deserialized descriptor
     * looks it up again on first read.
     */
    private transient VersionManager mVersionManager = null;

	/**
	 * Empty constructor.
	 */
	public AssetPropertyDescriptor() {
		super();
	}
	
	/**
     * <p>Creates a new repository property descriptor with the name specified.
     */
    public AssetPropertyDescriptor(String pPropertyName) {
        super(pPropertyName);
    }
    
    /**
     * <p>Creates a new repository property descriptor with the name, type, and
     *    short description specified.</p>
     */
    public AssetPropertyDescriptor(String pPropertyName, 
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
     * Retrieves the workspace named by the item's workspace property and
     * returns its set of working versions, or an empty set if there is none.
	 */
	public Object getPropertyValue (RepositoryItemImpl pItem, Object pValue) {
		if (mVersionManager==null) {
			// Resolved on first read from the versionManager attribute. If resolution fails, an
			// empty set is returned and the lookup is retried on the next read. Once resolved, a
			// later change to the attribute has no effect.
			mVersionManager = (VersionManager) Nucleus.getGlobalNucleus ().resolveName (mVersionManagerName);
			if (mVersionManager==null) {
				return Collections.EMPTY_SET;
			}
		}
		
		// The item's workspace property holds the name passed to getWorkspaceByName.
		String workspaceId = (String) pItem.getPropertyValue (PROJECT_WORKSPACE_PROPERTY);

		Workspace wksp = null;
		try {
			wksp = mVersionManager.getWorkspaceByName (workspaceId);
		}
		catch (VersionException e) {
			throw new IllegalStateException ("unable to get workspace " + workspaceId, e);
		}
		if (wksp == null) {
			return Collections.EMPTY_SET;
		}

		Set workingVersions = wksp.getWorkingVersions ();
		if (workingVersions == null) {
			return Collections.EMPTY_SET;
		}
		else {
			// Returned as obtained from the workspace. Unlike the checkedInAssets descriptor, this
			// method makes no copy.
			return workingVersions;
		}
	}
	
	public void 
	setValue (String pAttributeName, Object pValue) 
	{
        super.setValue (pAttributeName, pValue);
        
        // The superclass always receives the attribute. Only a non-null value for the
        // versionManager attribute, matched case-insensitively, is kept locally.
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
        // Compared by identity, so only Set.class itself is accepted and implementation classes
        // such as HashSet are rejected.
        if (pClass != Set.class)
            {
                throw new IllegalArgumentException ("assets properties must be a java.util.Set");
            }
        
        super.setPropertyType (pClass);
    }
	
	
	public Class
	getComponentPropertyType () 
	{
		return WorkingVersion.class;
	}
 
    /**
     * Just makes sure it's null.
     */
    public void setComponentPropertyType (Class pClass)
    {
        // Only null is accepted and nothing is stored. getComponentPropertyType still reports
        // WorkingVersion.
        if (pClass != null)
            {
                throw new IllegalArgumentException ("assets properties must be scalars");
            }
    }
	
	public void 
	setPropertyItemDescriptor (RepositoryItemDescriptor pDesc) 
	{
		// An assets property cannot point at an item descriptor, so any non-null descriptor is
		// rejected.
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
