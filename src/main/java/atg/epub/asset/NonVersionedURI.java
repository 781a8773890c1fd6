package atg.epub.asset;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * URI for referencing a non-versioned item in the Publishing application.  This URI
 * class works only for non-versioned URI's.  This class should not be used for
 * versioned URI's.
 */
public class NonVersionedURI 
implements Serializable {
    public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/asset/NonVersionedURI.java#2 $$Change: 532316 $";
	
	/** Set this to true to print the NonVersionedURI class verbose output to System.out */

    static boolean DEBUG = false;
	
    /** 
     * Constant indicating the list index that holds the repository name in 
     * repository item URI's.
     */
    public static final int REPOSITORY_NAME = 0;
	
    /** 
     * Constant indicating the list index that holds the repository item name in 
     * repository item URI's.
     */
    public static final int REPOSITORY_ITEM_NAME = 1;
	
    /** 
     * Constant indicating the list index that holds the repository item id in 
     * repository item URI's.
     */

    public static final int REPOSITORY_ITEM_ID = 2;
	
    /** This is an internal representation of this URI */
    private String m_uri;
    /** This list holds the parts of the URI */
    private ArrayList m_uriParts;
	
    /** Factory method for this class.  Pass in a URI and get back an instance or null if
     *  the URI is null or empty.
     *
     *  @param stringFormOfURI A String representing the full Publishing URI of an object.
     *  @return The created NonVersionedURI instance, or null if there was a problem.
     */
	
    public static NonVersionedURI getURI(String stringFormOfURI) {
        // Null and "" yield null. Any other string is accepted and is not parsed until a part is
        // requested.
        NonVersionedURI uri = new NonVersionedURI();
        boolean success = uri.setFullURI(stringFormOfURI);
		
        if (success) {
            return uri;
        }
		
        return null;
    }
	
    /** Factory method to create a non versioned repository item URI.
     *  Accepts three strings that correspond to each of the parts of
     *  a non-versioned repository item URI.
     * 
     *  @param repositoryName The repository name (i.e., "/atg/epub/file/PublishingFileRepository")
     *  @param itemName The repository item descriptor name (i.e., "PublishingFile")
     *  @param itemId The repository item id (i.e., "repository-512345.jpg")
     * 
     *  @return A newly created instance of NonVersionedURI or null if there was a problem.
     */

    public static NonVersionedURI getURI(String repositoryName, String itemName, String itemId) {
        NonVersionedURI uri = new NonVersionedURI();		
        // Builds "//" + repository + "/" + item + "/" + id. For example, ("repo", "Item", "id-1")
        // gives "//repo/Item/id-1".
        StringBuffer createdURI = new StringBuffer("//");
		
        createdURI.append(repositoryName);
        createdURI.append("/");
        createdURI.append(itemName);
        createdURI.append("/");
        createdURI.append(itemId);
		
        boolean success = uri.setFullURI(createdURI.toString());
		
        if (success) {
            return uri;
        }
		
        return null;
    }
	
    /** Sets the full part of the uri for this NonVersionedURI object.  
     *  
     *  @param stringFormOfURI the String version of the URI
     *
     *  @return false if there was a problem in creating the internal
     *  representation of this URI.
     */
	
    public boolean setFullURI(String stringFormOfURI) {
        if ((stringFormOfURI == null) || (stringFormOfURI.equals("")))
            return false;
		
        m_uri = stringFormOfURI;			
        // Dropping the cached parts forces the next getURIPart or isValid call to split the new
        // string.
        m_uriParts = null; // remove cached index values
        return true;
    }
	
    /** This method returns true when the URI looks like a
     *  complete URI of this type.
     */
	
    public boolean isValid() {
		
        if (m_uriParts == null || m_uriParts.isEmpty())
            splitIntoParts();
		
        // Rule: once a null part appears, no non-null part may follow it, and a complete URI has
        // its item id.
        for (int i = 0; i < m_uriParts.size(); i++) {
            if (m_uriParts.get(i) != null) {
                continue;
            }
            else {
                // the first null encountered in the list must be the
                // last thing in the list.  There must not be any other
                // non-null values after the null
                for (int j = i+1; j < m_uriParts.size(); j++) {
                    if (m_uriParts.get(j) != null) {
                        return false; // all non-null should appear sequentially
                    }
                }
                break; // we're done
            }
        }
        return m_uriParts.get(REPOSITORY_ITEM_ID) != null;
    }
	
    /** This method returns one of the indexed parts of the URI.
     *
     *  @param part the part of the URI that should be returned.  Supported values
     *	are REPOSITORY_NAME, REPOSITORY_ITEM_NAME, and REPOSITORY_ITEM_ID.
     *
     *  @return the String contents of the requested part.
     */
	
    public String getURIPart(int part) {
        if (m_uriParts == null || m_uriParts.isEmpty())
            splitIntoParts();			
		
        // A part the string does not hold is null.
        return (String) m_uriParts.get(part);
		
    }
	
    /** Override of toString method.  Returns the string form of this URI.
     */
	
    public String toString() {
        return m_uri;
    }
	
    /** Checks to see if this object is equal in all aspects to another object
     */

    public boolean equals(Object obj) {
        if (obj instanceof NonVersionedURI) {
            // Equality depends only on the string form, so two instances built from the same
            // string are equal.
            return (m_uri.equals(((NonVersionedURI) obj).toString()));
        }
        else {
            return false;
        }
    }

    /** Returns a hash code consistent with equals, based on the string form of this URI.
     */

    public int hashCode() {
        return (m_uri == null) ? 0 : m_uri.hashCode();
    }
	
    /** This method takes the URI and splits it into its various parts.
     */
	
    private void splitIntoParts() {				
        splitRepositoryItemURI();								
    }
	
    /** Splits the m_uri field up into its pieces:
     *  repository name, repository item name, and repository item id
     */
   
    private void splitRepositoryItemURI() {
        m_uriParts = new ArrayList(3);
		
        // Offset is 1, so the scan starts at index 2, just past the two leading characters, which
        // are not checked to be slashes.
        int offset = (new String("//")).length() - 1; 

        // A repository name may hold '/' (as "/atg/epub/file/PublishingFileRepository" does), so it
        // ends at the second '/' from the end. Example: in "//repo/Item/id-1", that '/' is at 6, so
        // the repository part is "repo". The next '/' is at 11, giving "Item", and the id is "id-1".
        int endOfRepositoryName = m_uri.lastIndexOf('/', m_uri.lastIndexOf('/') - 1);
        if (endOfRepositoryName <= offset)
            endOfRepositoryName = m_uri.indexOf('/',offset+1);
		
        // Without a '/' after index 2, all three parts are null. Without a second '/', only the
        // repository part is set.
        if (endOfRepositoryName != -1) {
            //we found the end of the repository name, add it to the index 0
            m_uriParts.add(0, m_uri.substring(offset+1,endOfRepositoryName));
			
            int endOfItemDescriptorName = m_uri.indexOf('/',endOfRepositoryName+1);
			
            if (endOfItemDescriptorName != -1) {
                // we found the end of the item descriptor name, add it to the index 1
                m_uriParts.add(1, m_uri.substring(endOfRepositoryName+1, endOfItemDescriptorName));
				
                // add the rest to the index 2
                m_uriParts.add(2, m_uri.substring(endOfItemDescriptorName+1));
            }
        }
        while (m_uriParts.size() < 3)
            m_uriParts.add(null); // the parts the string does not hold
		
        if (DEBUG) {
            System.out.println("repository name is " + m_uriParts.get(0));
            System.out.println("repository item descriptor name is " + m_uriParts.get(1));
            System.out.println("repository id is " + m_uriParts.get(2));
        }
    }
}
