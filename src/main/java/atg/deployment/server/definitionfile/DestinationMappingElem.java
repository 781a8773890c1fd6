package atg.deployment.server.definitionfile;

/**
 * This class holds information about VFS mapping.
 **/
@SuppressWarnings("all")
public class DestinationMappingElem
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/definitionfile/DestinationMappingElem.java#2 $"+
    "$Change: 532316 $";
  
  /**
   * Both VFS names start null. The setters store whatever they are given, null included, and
   * assign only when the reference differs.
   */
  String mSourceVFS;

  /**
   * getter for source-vfs - gets The source part of the VFS.
   **/
  public String getSourceVFS() {
    return mSourceVFS; 
  }
  
  /**
   * setter for source-vfs - sets The source part of the VFS.
   * @param pSourceVFS the new value for the property
   **/
  public void setSourceVFS(String pSourceVFS) {
    if(mSourceVFS != pSourceVFS) {
      mSourceVFS = pSourceVFS; 
    }
  }

  String mDestinationVFS;

  /**
   * getter for destination-vfs - gets The destination part of the VFS.
   **/
  public String getDestinationVFS() {
    return mDestinationVFS; 
  }
  
  /**
   * setter for destination-vfs - sets The destination part of the VFS.
   * @param pDestinationVFS the new value for the property
   **/
  public void setDestinationVFS(String pDestinationVFS) {
    if(mDestinationVFS != pDestinationVFS) {
      mDestinationVFS = pDestinationVFS; 
    }
  }

  /**
   * Constructor with no args.
   **/
  public DestinationMappingElem()
  {
  }

  /**
   * Constructor with full args.
   * @param pSourceVFS The source part of the VFS.
   * @param pDestinationVFS The destination part of the VFS.
   **/
  public DestinationMappingElem(String pSourceVFS, 
                                String pDestinationVFS)
  {
    mSourceVFS = pSourceVFS;
    mDestinationVFS = pDestinationVFS;
  }

  /**
   * The copyPropertiesTo method copies the properties of this instance
   * to another instance of the same type.
   * @param pTarget The object to which the properties should be copied.
   **/
  public void copyPropertiesTo(DestinationMappingElem pTarget)
  {
    // Only references are copied; a null pTarget throws NullPointerException.
    pTarget.setSourceVFS(this.getSourceVFS());
    pTarget.setDestinationVFS(this.getDestinationVFS());
  }

  /**
   * The toString method does what you would expect.
   **/
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(this.getClass().getName()).append("(");

    buf.append("sourceVFS: ").append(this.getSourceVFS()).append("  ");

    buf.append("destinationVFS: ").append(this.getDestinationVFS()).append("  ");
    buf.append(")");
    return buf.toString();
  }

  /**
   * The equals method does an implementation of the equality
   * comparison which seems reasonable to me.
   **/
  public boolean equals(Object pObj)
  {
    // A null argument, or one that is not a DestinationMappingElem, gives false.
    if (!(pObj instanceof DestinationMappingElem)) return false;
    DestinationMappingElem obj = (DestinationMappingElem) pObj;

    // Each field matches when both sides are null or the strings are equal. A null on only one
    // side means not equal.
    if (
      (this.getSourceVFS() != obj.getSourceVFS()) && 
      ((this.getSourceVFS() == null) || 
        (obj.getSourceVFS() == null) || 
        (!this.getSourceVFS().equals(obj.getSourceVFS()))))
      return false; 
    if (
      (this.getDestinationVFS() != obj.getDestinationVFS()) && 
      ((this.getDestinationVFS() == null) || 
        (obj.getDestinationVFS() == null) || 
        (!this.getDestinationVFS().equals(obj.getDestinationVFS()))))
      return false; 

    return true;
  }

  /**
   * The hashCode method does a hashcode implementation that seems reasonable to me.
   * Objects which are not null are summed in as part of the hashcode.
   **/
  public int hashCode()
  {
    // Order matters here. Source "a" (hash 97) with a null destination gives 97*29 = 2813, while
    // the swapped mapping gives 97. Both null gives 0.
    int ret = 0;

    ret = 29*ret;
    if (this.getSourceVFS() != null) {
      ret += this.getSourceVFS().hashCode();
    }
    ret = 29*ret;
    if (this.getDestinationVFS() != null) {
      ret += this.getDestinationVFS().hashCode();
    }
    return ret;
  }
}
