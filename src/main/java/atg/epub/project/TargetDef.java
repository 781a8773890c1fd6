/*
 * Declares the local EJB view of a deployment target definition: display fields, a creation time,
 * agents, destinations, an initial snapshot name, flag-agents and halted flags, a target type and
 * an optional surrogate target. It also extends the deployment topology's TargetDef, so one object
 * serves both contracts. A default method works out whether the target is one-off from its target
 * type.
 */
package atg.epub.project;

import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalObject;

/**
 * The parent interface has the same simple name, so it is written fully qualified; inside this
 * body, TargetDef means this package's interface, as in getSurrogateFor and copyTo.
 */
public abstract interface TargetDef
  extends EJBLocalObject, atg.deployment.server.topology.TargetDef
{
  /** One-off targets are those of target type one-off. */
  default boolean isOneOffTarget() { return getTargetType() == TargetDefTargetType.getOneOff(); }

  public abstract Set getAgents()
    throws EJBException;
  
  public abstract void setAgents(Set agents)
    throws EJBException;
  
  public abstract Timestamp getCreationTime()
    throws EJBException;
  
  public abstract void setCreationTime(Timestamp creationTime)
    throws EJBException;
  
  public abstract String getDescription()
    throws EJBException;
  
  public abstract void setDescription(String description)
    throws EJBException;
  
  public abstract Map getDestinations()
    throws EJBException;
  
  public abstract void setDestinations(Map destinations)
    throws EJBException;
  
  public abstract String getDisplayName()
    throws EJBException;
  
  public abstract void setDisplayName(String displayName)
    throws EJBException;
  
  /**
   * The flag-agents and halted flags each have four methods, a value getter and setter plus a
   * getHas and setHas pair.
   */
  public abstract boolean isFlagAgents()
    throws EJBException;
  
  public abstract boolean getHasFlagAgents()
    throws EJBException;
  
  public abstract void setFlagAgents(boolean flagAgents)
    throws EJBException;
  
  public abstract void setHasFlagAgents(boolean hasFlagAgents)
    throws EJBException;
  
  public abstract boolean isHalted()
    throws EJBException;
  
  public abstract boolean getHasHalted()
    throws EJBException;
  
  public abstract void setHalted(boolean halted)
    throws EJBException;
  
  public abstract void setHasHalted(boolean hasHalted)
    throws EJBException;
  
  public abstract String getId()
    throws EJBException;
  
  public abstract void setId(String id)
    throws EJBException;
  
  public abstract String getInitialSnapshotName()
    throws EJBException;
  
  public abstract void setInitialSnapshotName(String initialSnapshotName)
    throws EJBException;
  
  /**
   * The surrogate is another TargetDef of this same package type.
   */
  public abstract TargetDef getSurrogateFor()
    throws EJBException;
  
  public abstract void setSurrogateFor(TargetDef surrogateFor)
    throws EJBException;
  
  /**
   * isOneOffTarget compares this value with TargetDefTargetType.getOneOff() using ==, so it
   * returns true only when the very same instance comes back.
   */
  public abstract TargetDefTargetType getTargetType()
    throws EJBException;
  
  public abstract void setTargetType(TargetDefTargetType targetType)
    throws EJBException;
  
  /**
   * Version can only be read here; there is no setter, only the getHasVersion flag.
   */
  public abstract int getVersion()
    throws EJBException;
  
  public abstract boolean getHasVersion()
    throws EJBException;
  
  public abstract boolean isRemoved()
    throws EJBException;
  
  public abstract void copyTo(TargetDef target)
    throws EJBException;
  
  public abstract void writeInstance()
    throws EJBException;
  
  public abstract void prepareInstanceForWrite()
    throws EJBException;
  
  public abstract boolean _isMutable();
}
