package atg.deployment.server.definitionfile;

/**
 * This class holds information about a Repository mapping.
 **/
@SuppressWarnings("all")
public class RepositoryMappingElem
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/definitionfile/RepositoryMappingElem.java#2 $"+
    "$Change: 532316 $";
  
  /**
   * Both repository names start null. The setters assign only when the reference differs, which
   * gives the same state as a plain assignment.
   */
  String mSourceRepository;

  /**
   * getter for source-repository - gets The source Repository of the mapping.
   **/
  public String getSourceRepository() {
    return mSourceRepository; 
  }
  
  /**
   * setter for source-repository - sets The source Repository of the mapping.
   * @param pSourceRepository the new value for the property
   **/
  public void setSourceRepository(String pSourceRepository) {
    if(mSourceRepository != pSourceRepository) {
      mSourceRepository = pSourceRepository; 
    }
  }

  String mDestinationRepository;

  /**
   * getter for destination-repository - gets The destination Repository of the mapping.
   **/
  public String getDestinationRepository() {
    return mDestinationRepository; 
  }
  
  /**
   * setter for destination-repository - sets The destination Repository of the mapping.
   * @param pDestinationRepository the new value for the property
   **/
  public void setDestinationRepository(String pDestinationRepository) {
    if(mDestinationRepository != pDestinationRepository) {
      mDestinationRepository = pDestinationRepository; 
    }
  }

  /**
   * Constructor with no args.
   **/
  public RepositoryMappingElem()
  {
  }

  /**
   * Constructor with full args.
   * @param pSourceRepository The source Repository of the mapping.
   * @param pDestinationRepository The destination Repository of the mapping.
   **/
  public RepositoryMappingElem(String pSourceRepository, 
                               String pDestinationRepository)
  {
    mSourceRepository = pSourceRepository;
    mDestinationRepository = pDestinationRepository;
  }

  /**
   * The copyPropertiesTo method copies the properties of this instance
   * to another instance of the same type.
   * @param pTarget The object to which the properties should be copied.
   **/
  public void copyPropertiesTo(RepositoryMappingElem pTarget)
  {
    // Only references are copied; a null pTarget throws NullPointerException.
    pTarget.setSourceRepository(this.getSourceRepository());
    pTarget.setDestinationRepository(this.getDestinationRepository());
  }

  /**
   * The toString method does what you would expect.
   **/
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(this.getClass().getName()).append("(");

    // For source "a" and a null destination, the output is the class name followed by
    // "(sourceRepository: a  destinationRepository: null  )".
    buf.append("sourceRepository: ").append(this.getSourceRepository()).append("  ");

    buf.append("destinationRepository: ").append(this.getDestinationRepository()).append("  ");
    buf.append(")");
    return buf.toString();
  }

  /**
   * The equals method does an implementation of the equality
   * comparison which seems reasonable to me.
   **/
  public boolean equals(Object pObj)
  {
    // instanceof rejects null, so equals(null) returns false.
    if (!(pObj instanceof RepositoryMappingElem)) return false;
    RepositoryMappingElem obj = (RepositoryMappingElem) pObj;

    // The reference test lets two nulls match, and a null on only one side fails before
    // String.equals is called.
    if (
      (this.getSourceRepository() != obj.getSourceRepository()) && 
      ((this.getSourceRepository() == null) || 
        (obj.getSourceRepository() == null) || 
        (!this.getSourceRepository().equals(obj.getSourceRepository()))))
      return false; 
    if (
      (this.getDestinationRepository() != obj.getDestinationRepository()) && 
      ((this.getDestinationRepository() == null) || 
        (obj.getDestinationRepository() == null) || 
        (!this.getDestinationRepository().equals(obj.getDestinationRepository()))))
      return false; 

    return true;
  }

  /**
   * The hashCode method does a hashcode implementation that seems reasonable to me.
   * Objects which are not null are summed in as part of the hashcode.
   **/
  public int hashCode()
  {
    // Source is folded in before destination, so swapping them changes the hash. ("a","b") gives
    // 97*29+98 = 2911, while ("b","a") gives 98*29+97 = 2939.
    int ret = 0;

    ret = 29*ret;
    if (this.getSourceRepository() != null) {
      ret += this.getSourceRepository().hashCode();
    }
    ret = 29*ret;
    if (this.getDestinationRepository() != null) {
      ret += this.getDestinationRepository().hashCode();
    }
    return ret;
  }
}
