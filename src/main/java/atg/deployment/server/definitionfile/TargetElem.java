package atg.deployment.server.definitionfile;

/**
 * This class holds deploy target configuration.
 **/
@SuppressWarnings("all")
public class TargetElem
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/definitionfile/TargetElem.java#2 $"+
    "$Change: 532316 $";
  
  String mTargetName;

  /**
   * getter for target-name - gets The name of the target.
   **/
  public String getTargetName() {
    return mTargetName; 
  }
  
  /**
   * setter for target-name - sets The name of the target.
   * @param pTargetName the new value for the property
   **/
  public void setTargetName(String pTargetName) {
    if(mTargetName != pTargetName) {
      mTargetName = pTargetName; 
    }
  }

  /**
   * description is set only through setDescription. The full constructor, copyPropertiesTo,
   * toString, equals and hashCode all leave it out, so two targets that differ only in description
   * are equal.
   */
  String mDescription;

  /**
   * getter for description - gets The description of the target.
   **/
  public String getDescription() {
    return mDescription; 
  }
  
  /**
   * setter for description - sets The description of the target.
   * @param pDescription the new value for the property
   **/
  public void setDescription(String pDescription) {
    if(mDescription != pDescription) {
      mDescription = pDescription; 
    }
  }

  /**
   * Holds the text chosen by the target-deploy-type enum handler, such as "ONE-OFF". The setter
   * itself accepts any string or null.
   */
  String mDeployType;

  /**
   * getter for target-deploy-type - gets The deployed type of the target. Can be ONE-OFF or WORKFLOW. 
   **/
  public String getDeployType() {
    return mDeployType; 
  }
  
  /**
   * setter for target-deploy-type - sets The deployed type of the target. Can be ONE-OFF or WORKFLOW. 
   * @param pDeployType the new value for the property
   **/
  public void setDeployType(String pDeployType) {
    if(mDeployType != pDeployType) {
      mDeployType = pDeployType; 
    }
  }

  /**
   * Arrays are kept by reference, not copied, so changes to their elements show through equals and
   * hashCode.
   */
  AgentElem[] mAgents;

  /**
   * getter for agent - gets The Deployment Agent definitions.
   **/
  public AgentElem[] getAgents() {
    return mAgents; 
  }
  
  /**
   * setter for agent - sets The Deployment Agent definitions.
   * @param pAgents the new value for the property
   **/
  public void setAgents(AgentElem[] pAgents) {
    // The comparison is by reference only. An equal but distinct array is still assigned, with the
    // same result as a plain assignment.
    if(mAgents != pAgents) {
      mAgents = pAgents; 
    }
  }

  RepositoryMappingElem[] mRepositoryMappings;

  /**
   * getter for repository-mapping - gets The Repository Mapping definitions.
   **/
  public RepositoryMappingElem[] getRepositoryMappings() {
    return mRepositoryMappings; 
  }
  
  /**
   * setter for repository-mapping - sets The Repository Mapping definitions.
   * @param pRepositoryMappings the new value for the property
   **/
  public void setRepositoryMappings(RepositoryMappingElem[] pRepositoryMappings) {
    if(mRepositoryMappings != pRepositoryMappings) {
      mRepositoryMappings = pRepositoryMappings; 
    }
  }

  /**
   * Constructor with no args.
   **/
  public TargetElem()
  {
  }

  /**
   * Constructor with full args.
   * @param pTargetName The name of the target.
   * @param pDeployType The deployed type of the target. Can be ONE-OFF or WORKFLOW. 
   * @param pAgents The Deployment Agent definitions.
   * @param pRepositoryMappings The Repository Mapping definitions.
   **/
  public TargetElem(String pTargetName, 
                    String pDeployType, 
                    AgentElem[] pAgents, 
                    RepositoryMappingElem[] pRepositoryMappings)
  {
    // With this constructor, description stays null.
    mTargetName = pTargetName;
    mDeployType = pDeployType;
    mAgents = pAgents;
    mRepositoryMappings = pRepositoryMappings;
  }

  /**
   * The copyPropertiesTo method copies the properties of this instance
   * to another instance of the same type.
   * @param pTarget The object to which the properties should be copied.
   **/
  public void copyPropertiesTo(TargetElem pTarget)
  {
    // Only references are copied, so pTarget shares the agent and mapping arrays, and description
    // is not copied. A null pTarget throws NullPointerException.
    pTarget.setTargetName(this.getTargetName());
    pTarget.setDeployType(this.getDeployType());
    pTarget.setAgents(this.getAgents());
    pTarget.setRepositoryMappings(this.getRepositoryMappings());
  }

  /**
   * The toString method does what you would expect.
   **/
  public String toString()
  {
    StringBuffer buf = new StringBuffer();

    buf.append(this.getClass().getName()).append("(");

    // Take name "t", type "WORKFLOW", null agents and an empty mapping array. The output is the
    // class name, then "(targetName: t  deployType: WORKFLOW  agents: null  repositoryMappings:
    // [])".
    buf.append("targetName: ").append(this.getTargetName()).append("  ");

    buf.append("deployType: ").append(this.getDeployType()).append("  ");

    buf.append("agents: ");
    AgentElem[] array_elem4 = this.getAgents();
    if (array_elem4 == null)
      buf.append("null  ");
    else {
      buf.append("[");
      for(int i=0;i < array_elem4.length;i++) {
        if(i>0) buf.append(",");
        buf.append(array_elem4[i]);
      }
      buf.append("]");
    }

    buf.append("repositoryMappings: ");
    RepositoryMappingElem[] array_elem5 = this.getRepositoryMappings();
    if (array_elem5 == null)
      buf.append("null  ");
    else {
      buf.append("[");
      for(int i=0;i < array_elem5.length;i++) {
        if(i>0) buf.append(",");
        buf.append(array_elem5[i]);
      }
      buf.append("]");
    }
    buf.append(")");
    return buf.toString();
  }

  /**
   * The equals method does an implementation of the equality
   * comparison which seems reasonable to me.
   **/
  public boolean equals(Object pObj)
  {
    // instanceof rejects null and other types, and subclasses can compare equal.
    if (!(pObj instanceof TargetElem)) return false;
    TargetElem obj = (TargetElem) pObj;

    if (
      (this.getTargetName() != obj.getTargetName()) && 
      ((this.getTargetName() == null) || 
        (obj.getTargetName() == null) || 
        (!this.getTargetName().equals(obj.getTargetName()))))
      return false; 
    if (
      (this.getDeployType() != obj.getDeployType()) && 
      ((this.getDeployType() == null) || 
        (obj.getDeployType() == null) || 
        (!this.getDeployType().equals(obj.getDeployType()))))
      return false; 
    { 
      AgentElem[] thisAgents = this.getAgents();
      AgentElem[] otherAgents = obj.getAgents();
      // Agents are compared deeply through AgentElem.equals, element by element in order. Null and
      // empty arrays differ, and a length mismatch fails before any element is checked.
      if (thisAgents != otherAgents) {
        if ((thisAgents == null) || (otherAgents == null)) { 
          return false; 
        }
        if (thisAgents.length != otherAgents.length) {
          return false; 
        }
        for (int i=0; i<thisAgents.length; i++) {
          if ((thisAgents[i] != otherAgents[i])) {
            if (thisAgents[i] == null || otherAgents[i] == null) {
              return false; 
            }
            if (!thisAgents[i].equals(otherAgents[i])) {
              return false; 
            }
          }
        }
      } 
    } 
    { 
      RepositoryMappingElem[] thisRepositoryMappings = this.getRepositoryMappings();
      RepositoryMappingElem[] otherRepositoryMappings = obj.getRepositoryMappings();
      if (thisRepositoryMappings != otherRepositoryMappings) {
        if ((thisRepositoryMappings == null) || (otherRepositoryMappings == null)) { 
          return false; 
        }
        if (thisRepositoryMappings.length != otherRepositoryMappings.length) {
          return false; 
        }
        for (int i=0; i<thisRepositoryMappings.length; i++) {
          if ((thisRepositoryMappings[i] != otherRepositoryMappings[i])) {
            if (thisRepositoryMappings[i] == null || otherRepositoryMappings[i] == null) {
              return false; 
            }
            if (!thisRepositoryMappings[i].equals(otherRepositoryMappings[i])) {
              return false; 
            }
          }
        }
      } 
    } 

    return true;
  }

  /**
   * The hashCode method does a hashcode implementation that seems reasonable to me.
   * Objects which are not null are summed in as part of the hashcode.
   **/
  public int hashCode()
  {
    // Fields are folded in the same order equals checks them, as ret = 29*ret + hash, with nulls
    // adding 0. Agent hashes come from AgentElem.hashCode, so each agent's full contents
    // contribute. Example: name "t" (hash 116), a null type and no arrays give 116*29 = 3364.
    int ret = 0;

    ret = 29*ret;
    if (this.getTargetName() != null) {
      ret += this.getTargetName().hashCode();
    }
    ret = 29*ret;
    if (this.getDeployType() != null) {
      ret += this.getDeployType().hashCode();
    }

    // A null array skips the loop entirely, so null and empty arrays hash the same. int overflow
    // wraps silently.
    AgentElem[] array_elem4 = this.getAgents();
    if (array_elem4 != null) {
      for (int i=0; i<array_elem4.length; i++) {
        ret = 29*ret;
        if (array_elem4[i] != null) {
          ret += array_elem4[i].hashCode();
        } 
      } 
    } 

    RepositoryMappingElem[] array_elem5 = this.getRepositoryMappings();
    if (array_elem5 != null) {
      for (int i=0; i<array_elem5.length; i++) {
        ret = 29*ret;
        if (array_elem5[i] != null) {
          ret += array_elem5[i].hashCode();
        } 
      } 
    } 
    return ret;
  }
}
