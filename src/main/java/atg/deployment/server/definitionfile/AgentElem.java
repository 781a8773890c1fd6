package atg.deployment.server.definitionfile;

/**
 * This class holds agent configuration.
 **/
@SuppressWarnings("all")
public class AgentElem
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/definitionfile/AgentElem.java#2 $"+
    "$Change: 532316 $";
  
  /**
   * Each property is a plain field with no default, so every field is null until a setter, the
   * full constructor or copyPropertiesTo assigns it.
   */
  String mAgentName;

  /**
   * getter for agent-name - gets The name of the agent.
   **/
  public String getAgentName() {
    return mAgentName; 
  }
  
  /**
   * setter for agent-name - sets The name of the agent.
   * @param pAgentName the new value for the property
   **/
  public void setAgentName(String pAgentName) {
    // The test is by reference, so an equal but distinct string is still assigned; the result is
    // the same as an unconditional assignment.
    if(mAgentName != pAgentName) {
      mAgentName = pAgentName; 
    }
  }

  String[] mPrincipalAsset;

  /**
   * getter for principal-asset - gets The primary repositories to be exported. This may be specified more than once.
   **/
  public String[] getPrincipalAsset() {
    return mPrincipalAsset; 
  }
  
  /**
   * setter for principal-asset - sets The primary repositories to be exported. This may be specified more than once.
   * @param pPrincipalAsset the new value for the property
   **/
  public void setPrincipalAsset(String[] pPrincipalAsset) {
    // The array is stored as given, not copied, so later changes the caller makes to its elements
    // show through the getter, equals and hashCode.
    if(mPrincipalAsset != pPrincipalAsset) {
      mPrincipalAsset = pPrincipalAsset; 
    }
  }

  String[] mIncludeAssetDestination;

  /**
   * getter for include-asset-destination - gets Included Destinations for Assets.
   **/
  public String[] getIncludeAssetDestination() {
    return mIncludeAssetDestination; 
  }
  
  /**
   * setter for include-asset-destination - sets Included Destinations for Assets.
   * @param pIncludeAssetDestination the new value for the property
   **/
  public void setIncludeAssetDestination(String[] pIncludeAssetDestination) {
    if(mIncludeAssetDestination != pIncludeAssetDestination) {
      mIncludeAssetDestination = pIncludeAssetDestination; 
    }
  }

  String[] mExcludeAssetDestination;

  /**
   * getter for exclude-asset-destination - gets Destinations of Asset that should be excluded.
   **/
  public String[] getExcludeAssetDestination() {
    return mExcludeAssetDestination; 
  }
  
  /**
   * setter for exclude-asset-destination - sets Destinations of Asset that should be excluded.
   * @param pExcludeAssetDestination the new value for the property
   **/
  public void setExcludeAssetDestination(String[] pExcludeAssetDestination) {
    if(mExcludeAssetDestination != pExcludeAssetDestination) {
      mExcludeAssetDestination = pExcludeAssetDestination; 
    }
  }

  DestinationMappingElem[] mVfsMappings;

  /**
   * getter for vfs-mapping - gets vfs-mappings
   **/
  public DestinationMappingElem[] getVfsMappings() {
    return mVfsMappings; 
  }
  
  /**
   * setter for vfs-mapping - sets vfs-mappings
   * @param pVfsMappings the new value for the property
   **/
  public void setVfsMappings(DestinationMappingElem[] pVfsMappings) {
    if(mVfsMappings != pVfsMappings) {
      mVfsMappings = pVfsMappings; 
    }
  }

  TransportElem mTransport;

  /**
   * getter for transport - gets Server Transport configuration.
   **/
  public TransportElem getTransport() {
    return mTransport; 
  }
  
  /**
   * setter for transport - sets Server Transport configuration.
   * @param pTransport the new value for the property
   **/
  public void setTransport(TransportElem pTransport) {
    if(mTransport != pTransport) {
      mTransport = pTransport; 
    }
  }

  /**
   * Constructor with no args.
   **/
  public AgentElem()
  {
  }

  /**
   * Constructor with full args.
   * @param pAgentName The name of the agent.
   * @param pPrincipalAsset The primary repositories to be exported. This may be specified more than once.
   * @param pIncludeAssetDestination Included Destinations for Assets.
   * @param pExcludeAssetDestination Destinations of Asset that should be excluded.
   * @param pVfsMappings vfs-mappings
   * @param pTransport Server Transport configuration.
   **/
  public AgentElem(String pAgentName, 
                   String[] pPrincipalAsset, 
                   String[] pIncludeAssetDestination, 
                   String[] pExcludeAssetDestination, 
                   DestinationMappingElem[] pVfsMappings, 
                   TransportElem pTransport)
  {
    // Arguments are stored as given, including nulls and shared arrays.
    mAgentName = pAgentName;
    mPrincipalAsset = pPrincipalAsset;
    mIncludeAssetDestination = pIncludeAssetDestination;
    mExcludeAssetDestination = pExcludeAssetDestination;
    mVfsMappings = pVfsMappings;
    mTransport = pTransport;
  }

  /**
   * The copyPropertiesTo method copies the properties of this instance
   * to another instance of the same type.
   * @param pTarget The object to which the properties should be copied.
   **/
  public void copyPropertiesTo(AgentElem pTarget)
  {
    // Only references are copied, so pTarget ends up sharing this object's arrays and transport. A
    // null pTarget throws NullPointerException before anything is copied.
    pTarget.setAgentName(this.getAgentName());
    pTarget.setPrincipalAsset(this.getPrincipalAsset());
    pTarget.setIncludeAssetDestination(this.getIncludeAssetDestination());
    pTarget.setExcludeAssetDestination(this.getExcludeAssetDestination());
    pTarget.setVfsMappings(this.getVfsMappings());
    pTarget.setTransport(this.getTransport());
  }

  /**
   * The toString method does what you would expect.
   **/
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    String[] array_elem;

    // Take agentName "a", no transport and principalAsset {"x","y"}. The output is the class name,
    // then "(agentName: a  transport: null  principalAsset: [x,y]", then the other arrays and ")".
    // Transport is printed before the arrays even though it is declared last.
    buf.append(this.getClass().getName()).append("(");

    buf.append("agentName: ").append(this.getAgentName()).append("  ");

    buf.append("transport: ").append(this.getTransport()).append("  ");

    buf.append("principalAsset: ");
    array_elem = this.getPrincipalAsset();
    // A null array prints as "null  ", while an empty one prints as "[]".
    if (array_elem == null)
      buf.append("null  ");
    else {
      buf.append("[");
      for(int i=0;i < array_elem.length;i++) {
        if(i>0) buf.append(",");
        buf.append(array_elem[i]);
      }
      buf.append("]");
    }

    buf.append("includeAssetDestination: ");
    array_elem = this.getIncludeAssetDestination();
    if (array_elem == null)
      buf.append("null  ");
    else {
      buf.append("[");
      for(int i=0;i < array_elem.length;i++) {
        if(i>0) buf.append(",");
        buf.append(array_elem[i]);
      }
      buf.append("]");
    }

    buf.append("excludeAssetDestination: ");
    array_elem = this.getExcludeAssetDestination();
    if (array_elem == null)
      buf.append("null  ");
    else {
      buf.append("[");
      for(int i=0;i < array_elem.length;i++) {
        if(i>0) buf.append(",");
        buf.append(array_elem[i]);
      }
      buf.append("]");
    }

    buf.append("vfsMappings: ");
    DestinationMappingElem[] array_elem5 = this.getVfsMappings();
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
    // instanceof also rejects null, so equals(null) is false, and a subclass instance can compare
    // equal.
    if (!(pObj instanceof AgentElem)) return false;
    AgentElem obj = (AgentElem) pObj;

    // The reference test covers the both-null and same-instance cases. Otherwise a null on either
    // side, or unequal strings, means not equal.
    if (
      (this.getAgentName() != obj.getAgentName()) && 
      ((this.getAgentName() == null) || 
        (obj.getAgentName() == null) || 
        (!this.getAgentName().equals(obj.getAgentName()))))
      return false; 
    // Transport is compared with TransportElem.equals, so that class decides how deep the
    // comparison goes.
    if (
      (this.getTransport() != obj.getTransport()) && 
      ((this.getTransport() == null) || 
        (obj.getTransport() == null) || 
        (!this.getTransport().equals(obj.getTransport()))))
      return false; 
    { 
      String[] thisPrincipalAssets = this.getPrincipalAsset();
      String[] otherPrincipalAssets = obj.getPrincipalAsset();
      // Two arrays are equal when both are null, when they are the same instance, or when they
      // have the same length and equal elements in the same order. Null and empty are not equal,
      // and reordering makes them differ.
      if (thisPrincipalAssets != otherPrincipalAssets) {
        if ((thisPrincipalAssets == null) || (otherPrincipalAssets == null)) { 
          return false; 
        }
        if (thisPrincipalAssets.length != otherPrincipalAssets.length) {
          return false; 
        }
        for (int i=0; i<thisPrincipalAssets.length; i++) {
          if ((thisPrincipalAssets[i] != otherPrincipalAssets[i])) {
            if (thisPrincipalAssets[i] == null || otherPrincipalAssets[i] == null) {
              return false; 
            }
            if (!thisPrincipalAssets[i].equals(otherPrincipalAssets[i])) {
              return false; 
            }
          }
        }
      } 
    } 
    { 
      String[] thisIncludeAssets = this.getIncludeAssetDestination();
      String[] otherIncludeAssets = obj.getIncludeAssetDestination();
      if (thisIncludeAssets != otherIncludeAssets) {
        if ((thisIncludeAssets == null) || (otherIncludeAssets == null)) { 
          return false; 
        }
        if (thisIncludeAssets.length != otherIncludeAssets.length) {
          return false; 
        }
        for (int i=0; i<thisIncludeAssets.length; i++) {
          if ((thisIncludeAssets[i] != otherIncludeAssets[i])) {
            if (thisIncludeAssets[i] == null || otherIncludeAssets[i] == null) {
              return false; 
            }
            if (!thisIncludeAssets[i].equals(otherIncludeAssets[i])) {
              return false; 
            }
          }
        }
      } 
    } 
    { 
      String[] thisExcludeAssets = this.getExcludeAssetDestination();
      String[] otherExcludeAssets = obj.getExcludeAssetDestination();
      if (thisExcludeAssets != otherExcludeAssets) {
        if ((thisExcludeAssets == null) || (otherExcludeAssets == null)) { 
          return false; 
        }
        if (thisExcludeAssets.length != otherExcludeAssets.length) {
          return false; 
        }
        for (int i=0; i<thisExcludeAssets.length; i++) {
          if ((thisExcludeAssets[i] != otherExcludeAssets[i])) {
            if (thisExcludeAssets[i] == null || otherExcludeAssets[i] == null) {
              return false; 
            }
            if (!thisExcludeAssets[i].equals(otherExcludeAssets[i])) {
              return false; 
            }
          }
        }
      } 
    } 
    { 
      DestinationMappingElem[] thisVfsMappings = this.getVfsMappings();
      DestinationMappingElem[] otherVfsMappings = obj.getVfsMappings();
      if (thisVfsMappings != otherVfsMappings) {
        if ((thisVfsMappings == null) || (otherVfsMappings == null)) { 
          return false; 
        }
        if (thisVfsMappings.length != otherVfsMappings.length) {
          return false; 
        }
        for (int i=0; i<thisVfsMappings.length; i++) {
          if ((thisVfsMappings[i] != otherVfsMappings[i])) {
            if (thisVfsMappings[i] == null || otherVfsMappings[i] == null) {
              return false; 
            }
            if (!thisVfsMappings[i].equals(otherVfsMappings[i])) {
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
    // Each field or array element is folded in as ret = 29*ret + hash, with a null adding 0; int
    // overflow wraps silently. Fields are folded in the same order equals checks them, so equal
    // objects hash alike as long as the element classes keep hashCode consistent with equals.
    // Example: agentName "a" (hash 97), no transport and principalAsset {"b"} (hash 98) give 97,
    // then 2813, then 81675.
    int ret = 0;
    String[] array_elem;

    ret = 29*ret;
    if (this.getAgentName() != null) {
      ret += this.getAgentName().hashCode();
    }
    ret = 29*ret;
    if (this.getTransport() != null) {
      ret += this.getTransport().hashCode();
    }

    // A null array adds no steps, while each element, even a null one, shifts the value by 29. So
    // null and empty arrays hash alike even though equals tells them apart.
    array_elem = this.getPrincipalAsset();
    if (array_elem != null) {
      for (int i=0; i<array_elem.length; i++) {
        ret = 29*ret;
        if (array_elem[i] != null) {
          ret += array_elem[i].hashCode();
        } 
      } 
    } 

    array_elem = this.getIncludeAssetDestination();
    if (array_elem != null) {
      for (int i=0; i<array_elem.length; i++) {
        ret = 29*ret;
        if (array_elem[i] != null) {
          ret += array_elem[i].hashCode();
        } 
      } 
    } 

    array_elem = this.getExcludeAssetDestination();
    if (array_elem != null) {
      for (int i=0; i<array_elem.length; i++) {
        ret = 29*ret;
        if (array_elem[i] != null) {
          ret += array_elem[i].hashCode();
        } 
      } 
    } 

    DestinationMappingElem[] array_elem5 = this.getVfsMappings();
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
