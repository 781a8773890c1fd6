/*
 * Holds one reference between two projects as a value object: the referenced working version and
 * its project, and the referencing working version and its project. Instances compare and hash by
 * all four parts, so they can serve as set members or map keys. toString builds its text once and
 * reuses it.
 */
package atg.epub.project;

import atg.versionmanager.WorkingVersion;

public class VirtualCrossProjectReference {
  
  public static String CLASS_VERSION = 
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/project/VirtualCrossProjectReference.java#2 $$Change: 532316 $";
  
  private final WorkingVersion mReferencedVersion;
  private final Project        mReferencedProject;
  
  private final Project        mReferencingProject;
  private final WorkingVersion mReferencingVersion;
  
  /**
   * Arguments are stored as given, with no null check. The referenced and referencing arguments
   * share types, so swapping them compiles but yields a different, unequal reference.
   */
  public VirtualCrossProjectReference(WorkingVersion pReferencedVersion, Project pReferencedProject,
      WorkingVersion pReferencingVersion, Project pReferencingProject) {
    mReferencedVersion = pReferencedVersion;
    mReferencedProject = pReferencedProject;
    
    mReferencingVersion = pReferencingVersion;
    mReferencingProject = pReferencingProject;
  }
  
  public WorkingVersion getReferencedVersion() {
    return mReferencedVersion;
  }
  
  public Project getReferencedProject() {
    return mReferencedProject;
  }

  public WorkingVersion getReferencingVersion() {
    return mReferencingVersion;
  }
  
  public Project getReferencingProject() {
    return mReferencingProject;
  }
  
  @Override
  public int hashCode() {
    // Folds the four fields with a multiplier of 31, counting null as 0, and reads the same fields
    // that equals compares, so equal objects get equal hashes. With all four fields null the
    // result is 31^4 = 923521.
    final int PRIME = 31;
    int result = 1;
    result = PRIME * result + ((mReferencedProject == null) ? 0 : mReferencedProject.hashCode());
    result = PRIME
        * result
        + ((mReferencingProject == null) ? 0 : mReferencingProject.hashCode());
    result = PRIME * result
        + ((mReferencingVersion == null) ? 0 : mReferencingVersion.hashCode());
    result = PRIME * result
        + ((mReferencedVersion == null) ? 0 : mReferencedVersion.hashCode());
    return result;
  }
  
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Using getClass rather than instanceof means a subclass instance is never equal to an
    // instance of this class, which keeps equals symmetric.
    if (getClass() != obj.getClass())
      return false;
    final VirtualCrossProjectReference other = (VirtualCrossProjectReference)obj;
    if (mReferencedProject == null) {
      if (other.mReferencedProject != null)
        return false;
    } else if (!mReferencedProject.equals(other.mReferencedProject))
      return false;
    if (mReferencingProject == null) {
      if (other.mReferencingProject != null)
        return false;
    } else if (!mReferencingProject.equals(other.mReferencingProject))
      return false;
    if (mReferencingVersion == null) {
      if (other.mReferencingVersion != null)
        return false;
    } else if (!mReferencingVersion.equals(other.mReferencingVersion))
      return false;
    if (mReferencedVersion == null) {
      if (other.mReferencedVersion != null)
        return false;
    } else if (!mReferencedVersion.equals(other.mReferencedVersion))
      return false;
    return true;
  }
  
  /**
   * Caches the toString text; it can be kept because every field that toString reads is final and
   * never reassigned.
   */
  String mToString = null;
  
  @Override
  public String toString() {
    if (mToString == null) {
      StringBuffer buff = new StringBuffer();
      buff.append("Referenced Version: "+this.getReferencedVersion().getURI());
      buff.append(" Referenced Project: "+this.getReferencedProject());
      buff.append(" Referencing Version: "+this.getReferencingVersion().getURI());
      buff.append(" Referencing Project: "+this.getReferencingProject());
      mToString = buff.toString();
    }
    return mToString;
  }
}
