package atg.deployment.server.definitionfile;

import java.util.Arrays;

/**
 * This class holds the deployment topology: the root element
 * (publishing-deployment-topology) of a topology definition file.
 **/
public class TopologyElem
{
  TargetElem[] mTargets;

  /**
   * getter for target - gets The deploy targets of the topology.
   **/
  public TargetElem[] getTargets() {
    return mTargets;
  }

  /**
   * setter for target - sets The deploy targets of the topology.
   * @param pTargets the new value for the property
   **/
  public void setTargets(TargetElem[] pTargets) {
    mTargets = pTargets;
  }

  /**
   * Constructor with no args.
   **/
  public TopologyElem()
  {
  }

  /**
   * Constructor with full args.
   * @param pTargets The deploy targets of the topology.
   **/
  public TopologyElem(TargetElem[] pTargets)
  {
    mTargets = pTargets;
  }

  /**
   * The copyPropertiesTo method copies the properties of this instance
   * to another instance of the same type.
   * @param pTarget The object to which the properties should be copied.
   **/
  public void copyPropertiesTo(TopologyElem pTarget)
  {
    pTarget.setTargets(this.getTargets());
  }

  public String toString()
  {
    return getClass().getName() + "(targets: " +
      (mTargets == null ? "null" : Arrays.asList(mTargets).toString()) + ")";
  }

  public boolean equals(Object pObj)
  {
    return (pObj instanceof TopologyElem) &&
      Arrays.equals(mTargets, ((TopologyElem) pObj).getTargets());
  }

  public int hashCode()
  {
    return Arrays.hashCode(mTargets);
  }
}
