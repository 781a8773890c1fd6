package atg.deployment.server;

import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.topology.AgentDef;
import atg.deployment.server.topology.TargetDef;
import atg.deployment.server.topology.TopologyDef;
import atg.deployment.server.topology.TransportDef;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 *  Topology instances hold the definition of the deployment topology as understood by the deployment server.
 *  Targets can be retrieved all at once with getTargets(), or individually
 *  by name or by ID.
 */
class Topology implements Constants
{

  //-------------------------------------
  /**
   * Class version string
   */
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/Topology.java#2 $$Change: 532316 $";

  //-------------------------------------
  static TargetDef[] sTargetDefArray = new TargetDef[0];


  /**
   * Zero-length arrays passed to toArray only to fix the element type of the result. Having no
   * slots, they can be shared by every call.
   */
  static AgentDef[] sAgentDefArray = new AgentDef[0];


  //-------------------------------------
  DeploymentServer mServer;

  /**
   * Null until a primary topology with at least one target has been instantiated. getTargets hands
   * out this array directly.
   */
  Target[] mTargets;

  TopologyDef mTopologyElement;

  int mVersion;


  //-------------------------------------
  /**
   *  Default constructor
   */
  Topology ()
  {
  }


  //-------------------------------------
  /**
   *  Constructor.
   *
   *  @param pServer   A DeploymentServer instance.
   *  @exception DeploymentException  Error instantiating the Topology
   *                                     object from its definition.
   */
  Topology (DeploymentServer pServer)
    throws DeploymentException
  {
    mServer = pServer;
    // All instantiation runs inside the constructor, so a DeploymentException leaves the caller
    // with no Topology object.
    instantiate ();
  }

  //-------------------------------------
  /**
   *  Instantiates all the objects in the topology, including targets
   *  and agents.  This is called by the constructor
   */
  public void instantiate ()
    throws DeploymentException
  {
    // A server without a topology manager is reported as NO_TOPOLOGY_MANAGER before the primary
    // topology is requested.
    if (mServer.getTopologyManager () == null) {
      ResourceUtil.exception ("NO_TOPOLOGY_MANAGER");
    }

    TopologyDef element = mServer.getTopologyManager().getPrimaryTopology();

    // With no primary topology, the element, version and targets keep their earlier values, which
    // are null, 0 and null on a fresh instance.
    if (element == null)
      return;

    mTopologyElement = element;
    // Element and version are stored before the targets are built. If createTargets fails, they
    // already describe the new definition while mTargets still holds the previous array.
    setVersion (element.getVersion ());
    mTargets = createTargets (element);
  }


  //-------------------------------------
  /**
   *  Returns the version of this Topology as an integer.
   *
   *  @return  The version as an int
   */
  public int getVersion ()
  {
    return mVersion;
  }


  //-------------------------------------
  /*
   *  Sets the version of this Topology instance
   *
   *  @param  pVersion  The version of the topology definition.
   */
  private void setVersion (int pVersion)
  {
    mVersion = pVersion;
  }


  //-------------------------------------
  /**
   *  Returns the set of Targets in this Topology instance.
   */
  public Target[] getTargets ()
  {
    return mTargets;
  }

  //-------------------------------------
  /**
   *  Returns the Target of the given name if one exists.
   *
   *  @param pTargetName  The name of the target of interest.
   *
   *  @return  The target if one exists, or null
   */
  public Target getTargetByName (String pTargetName)
  {
    Target[] targets = getTargets ();

    // A null array means nothing was instantiated. A null name never matches, and with duplicate
    // names the first in array order wins.
    for (int tIdx=0; targets != null && tIdx < targets.length; tIdx++)
      if (targets[tIdx].getName ().equals (pTargetName))
        return targets[tIdx];

    return null;
  }


  //-------------------------------------
  /**
   *  Returns the Target of the given id if one exists.
   *
   *  @param pTargetID  The id of the target of interest.
   *
   *  @return  The target if one exists, or null
   */
  public Target getTargetByID (String pTargetID)
  {
    Target[] targets = getTargets ();

    // Same lookup by ID; the first match in array order wins.
    for (int tIdx=0; targets != null && tIdx < targets.length; tIdx++)
      if (targets[tIdx].getID ().equals (pTargetID))
        return targets[tIdx];

    return null;
  }


  //-------------------------------------
  /**
   *  Creates all the targets in this Topology instance.
   *
   *  @param pTopologyElement  The Topology element so this method
   *                           can support pre-instantiation logic.
   *
   *  @return An array of target objects.
   *
   *  @exception DeploymentException
   */
  Target[] createTargets (TopologyDef pTopologyElement)
    throws DeploymentException
  {
    //---------------------------------
    // Create the targets array now
    //---------------------------------
    TargetDef[] targets = getTargetElements (pTopologyElement);

    // No targets are defined, so the caller stores null rather than an empty array.
    if (targets == null)
      return null;

    Target[] returnTargets = new Target [targets.length];

    //---------------------------------
    // Create all the targets now
    //---------------------------------
    for (int tIdx=0; tIdx < targets.length; tIdx++) {
      String targetName = targets[tIdx].getDisplayName();
      Vector targetAgents = new Vector ();
      // The AgentDef array follows the iteration order of the target's agent set, and the AgentRef
      // array built below keeps that order.
      AgentDef[] agents = getAgentElements (targetName, targets[tIdx]);

      //---------------------------------
      // Hook for validating the target's principal agent
      //---------------------------------
      insurePrincipal(targetName, agents);

      //---------------------------------
      // Create all the agents for this target
      //---------------------------------
      for (int aIdx=0; aIdx < agents.length; aIdx++) {
        AgentRef ref;
        ref = createAgentRef (targetName, agents[aIdx]);
        targetAgents.add (ref);
      }

      AgentRef[] agentRefs = new AgentRef[targetAgents.size()];
      targetAgents.copyInto (agentRefs);

      //---------------------------------------------------------------
      // When DAF deployment is used, the agents' deployment
      // responsibilities are not validated.
      //---------------------------------------------------------------
      if (! mServer.isUseDafDeployment()) {
        //---------------------------------
        // At least one agent should have a deployment responsibility in
        // the target; if not, then there is no way to deploy so we should bail.
        //---------------------------------
        for (int aIdx=0; aIdx < agentRefs.length; aIdx++) {
          // Stops at the first agent with deployment responsibilities. The error is raised only
          // when the last index is reached without one: with three agents and none responsible, it
          // is raised at aIdx 2. An empty array skips the loop, so no error comes from here.
          if (agentRefs[aIdx].hasDeploymentResponsibilities())
            break;

          if (aIdx == agentRefs.length - 1)
            ResourceUtil.exception("NO_RESPONSIBLE_AGENTS", targetName);
        }
      }

      returnTargets[tIdx] = new Target (mServer, targets[tIdx], agentRefs);
    }

    return returnTargets;
  }


  //-------------------------------------
  /*
   *  Invoked by createTargets before it iterates through elements in the
   *  Targets[] so subclasses can support any pre-creation handling.
   *
   *  @param pTopologyElement  The topology definition.
   *  @return The array of TargetDef elements for a standard topology,
   *          or null if no targets are defined.
   *
   *  @exception DeploymentException
   */
  TargetDef[] getTargetElements (TopologyDef pTopologyElement)
    throws DeploymentException
  {
    List targets = pTopologyElement.getTargets();

    // An absent or empty target list is only logged and yields null, unlike an empty agent set,
    // which is reported as an error.
    if (targets == null || targets.size() <= 0) {
      if (mServer.isLoggingInfo ()) {
        mServer.logInfo (RConstants.NO_TARGETS_DEFINED);
      }
      return null;
    } 

    // Copy targets into the array
    return (TargetDef[]) targets.toArray(sTargetDefArray);
  }


  //-------------------------------------
  /*
   *  Invoked by createTargets before it iterates through elements in the
   *  Agents[] so subclasses can support any pre-creation handling.
   *
   *    @param  pTargetName     The name of the target.
   *    @param  pTargetElement  The TargetDef object.
   *
   *    @return The array of AgentDef objects defined in a standard topology.
   *
   *  @exception DeploymentException
   */
  AgentDef[] getAgentElements (String pTargetName, TargetDef pTargetElement)
    throws DeploymentException
  {
    Set agents = pTargetElement.getAgents ();

    if (agents == null || agents.size() <= 0) {
      ResourceUtil.exception("NO_AGENTS_DEFINED", pTargetName);
    }

    return (AgentDef[]) agents.toArray(sAgentDefArray);
  }


  /*
   *  Hook for validating the principal agent of a target; performs
   *  no checks here.
   *
   *  @param pTarget      The name of the target.
   *  @param pAgents      The agent definitions of the target.
   *
   *  @exception DeploymentException
   */
  void insurePrincipal (String pTarget, AgentDef[] pAgents)
    throws DeploymentException
  {
  }

  //-------------------------------------
  /*
   *  Creates an AgentRef object for the agent definition.
   *
   *  @param  pTargetName    The target to which this agent belongs.
   *  @param  pAgentElement  The agent definition.
   *
   *  @return An AgentRef instance.
   *
   *  @exception DeploymentException
   */
  AgentRef createAgentRef (String pTargetName, AgentDef pAgentElement)
    throws DeploymentException
  {
    // The reference is created without a transport; createAgentTransport is a separate step.
    AgentRef agent = new AgentRef (mServer, pAgentElement, null);
    return agent;
  }

  //-------------------------------------
  /*
   *  Creates the AgentTransport object for the AgentRef.
   *
   *  @param  pAgentElement  The agent definition.
   *
   *  @return An instance of AgentTransport.
   *
   *  @exception DeploymentException
   */
  AgentTransport createAgentTransport (
    AgentDef pAgentElement,
    boolean pThrowInstantiationErrors)
    throws DeploymentException
  {
    TransportDef transport = pAgentElement.getTransport();
    if (transport == null)
      ResourceUtil.exception("NO_TRANSPORT_DEFINED",
                             pAgentElement.getDisplayName());

    String transportType = transport.getTransportTypeAsConstant();
    if (transportType == null)
      ResourceUtil.exception("NO_TRANSPORT_TYPE_DEFINED",
                             pAgentElement.getDisplayName());

    // Compared by reference, so the type must be the very string instance used in these literals.
    // Any other value, even one with equal text, goes to UNKNOWN_TRANSPORT_TYPE.
    if (transportType == "JNDI")
      return createJNDIAgentTransport (
        pAgentElement, transport, pThrowInstantiationErrors);
    else if (transportType == "RMI")
      return createRMIAgentTransport (
        pAgentElement, transport, pThrowInstantiationErrors);
    else
      ResourceUtil.exception("UNKNOWN_TRANSPORT_TYPE", transportType);

    // Result when the type matched neither branch.
    return null;
  }


  //-------------------------------------
  /*
   *  Creates the AgentTransport object for a JNDI transport implementation.
   *
   *  @param  pAgentElement     The agent definition.
   *  @param  pTransportElement The transport definition.
   *
   *  @return An instance of AgentTransport.
   *
   *  @exception DeploymentException
   */
  AgentTransport createJNDIAgentTransport (
    AgentDef pAgentElement,
    TransportDef pTransportElement,
    boolean pThrowErrors)
    throws DeploymentException
  {
    AgentTransport transport = null;
    String jndiName = pTransportElement.getJndiName();

    if (jndiName == null)
      ResourceUtil.exception("MISSING_JNDI_TRANSPORT",
                             pAgentElement.getDisplayName());

    try {
      InitialContext ctx = new InitialContext ();
      transport = (AgentTransport) ctx.lookup (jndiName);
      // A lookup that finds a null binding is only logged, even when pThrowErrors is set, and null
      // is returned.
      if ((transport == null) && mServer.isLoggingError()) {
        mServer.logError(ResourceUtil.format (RConstants.JNDI_TRANSPORT_NOT_FOUND, jndiName));
      }
    } catch (NamingException ne) {
      // pThrowErrors chooses between raising JNDI_TRANSPORT_LOOKUP with the cause, or logging it
      // and returning null.
      if (pThrowErrors)
        ResourceUtil.exception (ne, "JNDI_TRANSPORT_LOOKUP", jndiName);
      else {
        if(mServer.isLoggingError()) {
          mServer.logError(ResourceUtil.format (RConstants.JNDI_TRANSPORT_LOOKUP, jndiName),ne);
        }
      }
    }

    return transport;
  }


  //-------------------------------------
  /*
   *  Creates the remote AgentTransport which will wrap the RMI remote
   *  agent.
   *
   *  @param  pAgentElement        The agent definition for the transport.
   *
   *  @return An instance of AgentTransport.
   *
   *  @exception DeploymentException
   */
  AgentTransport createRMIAgentTransport (
    AgentDef pAgentElement,
    TransportDef pTransportElement,
    boolean pThrowInstantiationErrors)
    throws DeploymentException
  {
    String uri = pTransportElement.getRmiURI();

    if (uri == null)
      ResourceUtil.exception("NO_URI_DEFINED", pAgentElement.getDisplayName());

    try {
      // Any exception from constructing the transport is caught here, checked or unchecked.
      return new RMIServerAgentTransport (mServer, pAgentElement.getDisplayName(), uri);
    }
    catch (Exception e) {
      // Same choice as the JNDI path: raise RMI_INSTANTIATION with the cause, or log it and return
      // null.
      if (pThrowInstantiationErrors)
        ResourceUtil.exception (e, "RMI_INSTANTIATION", uri);
      else {
        if(mServer.isLoggingError()) {
          mServer.logError(ResourceUtil.format (RConstants.RMI_INSTANTIATION, uri), e);
        }
      }
    }

    return null;
  }
}
