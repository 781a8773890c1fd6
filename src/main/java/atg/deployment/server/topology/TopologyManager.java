package atg.deployment.server.topology;

import atg.deployment.common.DeploymentException;
import atg.deployment.common.ResourceUtil;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.definitionfile.AgentElem;
import atg.deployment.server.definitionfile.DeploymentTopologyTagProcessor;
import atg.deployment.server.definitionfile.DestinationMappingElem;
import atg.deployment.server.definitionfile.RepositoryMappingElem;
import atg.deployment.server.definitionfile.TargetElem;
import atg.deployment.server.definitionfile.TopologyElem;
import atg.deployment.server.definitionfile.TransportElem;
import atg.dtm.TransactionDemarcation;
import atg.dtm.TransactionDemarcationException;
import atg.epub.project.EPubHomes;
import atg.epub.project.EPubServices;
import atg.epub.project.ProjectConstants;
import atg.epub.project.TargetDefTargetType;
import atg.epub.project.TransportDefEnumTransportType;
import atg.nucleus.GenericService;
import atg.xml.XMLFileException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.ejb.RemoveException;
import javax.transaction.TransactionManager;

/**
 * Keeps the deployment topology in the publishing repository: the primary TopologyDef with its
 * targets, their agents and the agents' transports. It imports the topology from a definition
 * file (read with the DeploymentTopologyTagProcessor), exports it back to one, and has the
 * deployment server rebuild its Topology from it.
 *
 * <p>An import keeps the stored targets and agents whose names it finds again, so their IDs (the
 * keys of the projects' deployment markers) and their settings (halted, initial snapshot) stay.
 */
public class TopologyManager extends GenericService
{
  DeploymentServer mDeploymentServer;

  /** The deployment server whose topology this manager keeps. */
  public DeploymentServer getDeploymentServer() {
    return mDeploymentServer;
  }

  public void setDeploymentServer(DeploymentServer pDeploymentServer) {
    mDeploymentServer = pDeploymentServer;
  }

  TransactionManager mTransactionManager;

  /** The transaction manager of the publishing repository; the server's one when not set. */
  public TransactionManager getTransactionManager() {
    if (mTransactionManager == null && mDeploymentServer != null) {
      return mDeploymentServer.getTransactionManager();
    }
    return mTransactionManager;
  }

  public void setTransactionManager(TransactionManager pTransactionManager) {
    mTransactionManager = pTransactionManager;
  }

  EPubServices mEPubServices;

  /**
   * The data model's services, which keep the stored topology: setting them makes the container
   * start the data model before this manager.
   */
  public EPubServices getEpubServices() {
    return mEPubServices;
  }

  public void setEpubServices(EPubServices pEPubServices) {
    mEPubServices = pEPubServices;
  }

  /** True once the stored topology changed after the server last built its Topology from it. */
  volatile boolean mPrimaryChanged;

  //-------------------------------------
  // Reading

  static EPubHomes getHomes() {
    // The homes exist only once the data model has started: this throws until then.
    EPubServices.getServices();
    return ProjectConstants.getPersistentHomes();
  }

  /** The primary (live) topology, or null when none is stored. */
  public TopologyDef getPrimaryTopology() throws DeploymentException {
    return findPrimary();
  }

  atg.epub.project.TopologyDef findPrimary() throws DeploymentException {
    try {
      return getHomes().getTopologyDefHome().findPrimary();
    } catch (ObjectNotFoundException onfe) {
      return null;
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  /** The stored target of the given ID, or null. */
  public TargetDef getTargetByID(String pTargetID) throws DeploymentException {
    if (pTargetID == null) {
      return null;
    }
    try {
      return getHomes().getTargetDefHome().findByPrimaryKey(pTargetID);
    } catch (ObjectNotFoundException onfe) {
      return null;
    } catch (FinderException fe) {
      throw new DeploymentException(fe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  /** The stored target of the given name in the primary topology, or null. */
  public TargetDef getTargetByName(String pTargetName) throws DeploymentException {
    TopologyDef primary = getPrimaryTopology();
    List targets = (primary == null) ? null : primary.getTargets();
    for (int i = 0; targets != null && i < targets.size(); i++) {
      TargetDef t = (TargetDef) targets.get(i);
      if (t.getDisplayName() != null && t.getDisplayName().equals(pTargetName)) {
        return t;
      }
    }
    return null;
  }

  /**
   * True if the stored primary topology differs from the one the deployment server runs: it was
   * changed since the server last built its Topology, or its version is another one.
   */
  public boolean isPrimaryOutOfDate() throws DeploymentException {
    TopologyDef primary = getPrimaryTopology();
    if (primary == null) {
      return false;
    }
    return mPrimaryChanged ||
      (mDeploymentServer != null && primary.getVersion() != mDeploymentServer.getTopologyVersion());
  }

  /** Has the deployment server rebuild its Topology from the stored primary topology. */
  public void reinitializeTopology() throws DeploymentException {
    if (mDeploymentServer == null) {
      ResourceUtil.exception("NO_DEPLOYMENT_SERVER");
    }
    mDeploymentServer.reinitializeTopology();
    mPrimaryChanged = false;
  }

  //-------------------------------------
  // Import

  /**
   * Reads a topology definition file and stores it as the primary topology. The deployment
   * server keeps running on its current Topology until reinitializeTopology.
   *
   * @param pDefinitionStream the definition file; it is closed
   * @throws DeploymentException if the file cannot be read or the topology cannot be stored
   */
  public void importTopology(InputStream pDefinitionStream) throws DeploymentException {
    Object root;
    try {
      root = DeploymentTopologyTagProcessor.SINGLETON.readObject(pDefinitionStream);
    } catch (XMLFileException xfe) {
      throw new DeploymentException(xfe);
    }
    if (!(root instanceof TopologyElem)) {
      ResourceUtil.exception("ERR_TOPOLOGY_FILE_ROOT", root == null ? null : root.getClass().getName());
    }
    TransactionDemarcation td = new TransactionDemarcation();
    boolean rollback = true;
    try {
      td.begin(getTransactionManager(), TransactionDemarcation.REQUIRED);
      store((TopologyElem) root);
      rollback = false;
    } catch (TransactionDemarcationException tde) {
      throw new DeploymentException(tde);
    } catch (CreateException ce) {
      throw new DeploymentException(ce);
    } catch (RemoveException re) {
      throw new DeploymentException(re);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException() == null ? ejbe
                                    : ejbe.getCausedByException());
    } finally {
      try {
        td.end(rollback);
      } catch (TransactionDemarcationException tde) {
        if (!rollback) {
          throw new DeploymentException(tde);
        }
        if (isLoggingError()) {
          logError(tde);
        }
      }
    }
    mPrimaryChanged = true;
    if (isLoggingInfo()) {
      TargetElem[] targets = ((TopologyElem) root).getTargets();
      logInfo("Imported a topology of " + (targets == null ? 0 : targets.length) + " target(s)");
    }
  }

  /** Stores the topology as the primary one, reusing the stored targets and agents by name. */
  void store(TopologyElem pTopology)
    throws DeploymentException, CreateException, RemoveException
  {
    EPubHomes homes = getHomes();
    atg.epub.project.TopologyDef primary = findPrimary();
    Map oldTargets = byName(primary == null ? null : primary.getTargets());
    List targets = new ArrayList();
    TargetElem[] elems = pTopology.getTargets();
    for (int i = 0; elems != null && i < elems.length; i++) {
      TargetElem te = elems[i];
      if (te.getTargetName() == null) {
        ResourceUtil.exception("ERR_TOPOLOGY_UNNAMED_TARGET");
      }
      atg.epub.project.TargetDef target = (atg.epub.project.TargetDef) oldTargets.remove(te.getTargetName());
      if (target == null) {
        target = homes.getTargetDefHome().create();
      }
      target.setDisplayName(te.getTargetName());
      target.setDescription(te.getDescription());
      target.setTargetType("ONE-OFF".equalsIgnoreCase(te.getDeployType())
                           ? TargetDefTargetType.getOneOff() : TargetDefTargetType.getWorkflow());
      Map destinations = new LinkedHashMap();
      RepositoryMappingElem[] mappings = te.getRepositoryMappings();
      for (int m = 0; mappings != null && m < mappings.length; m++) {
        destinations.put(mappings[m].getSourceRepository(), mappings[m].getDestinationRepository());
      }
      target.setDestinations(destinations);
      Map oldAgents = byName(target.getAgents());
      Set agents = new LinkedHashSet();
      AgentElem[] agentElems = te.getAgents();
      for (int a = 0; agentElems != null && a < agentElems.length; a++) {
        agents.add(storeAgent(agentElems[a], (atg.epub.project.AgentDef)
                              oldAgents.remove(agentElems[a].getAgentName())));
      }
      target.setAgents(agents);
      target.writeInstance();
      for (Iterator o = oldAgents.values().iterator(); o.hasNext();) {
        removeAgent((atg.epub.project.AgentDef) o.next());
      }
      targets.add(target);
    }
    if (primary == null) {
      primary = homes.getTopologyDefHome().create();
      primary.setPrimary(true);
    }
    primary.setTargets(targets);
    primary.writeInstance();
    for (Iterator o = oldTargets.values().iterator(); o.hasNext();) {
      atg.epub.project.TargetDef old = (atg.epub.project.TargetDef) o.next();
      Set oldAgents = old.getAgents();
      old.remove();
      for (Iterator a = (oldAgents == null) ? null : oldAgents.iterator(); a != null && a.hasNext();) {
        removeAgent((atg.epub.project.AgentDef) a.next());
      }
    }
  }

  atg.epub.project.AgentDef storeAgent(AgentElem pElem, atg.epub.project.AgentDef pAgent)
    throws DeploymentException, CreateException
  {
    if (pElem.getAgentName() == null) {
      ResourceUtil.exception("ERR_TOPOLOGY_UNNAMED_AGENT");
    }
    atg.epub.project.AgentDef agent =
      (pAgent == null) ? getHomes().getAgentDefHome().create() : pAgent;
    agent.setDisplayName(pElem.getAgentName());
    agent.setPrincipalAssets(toSet(pElem.getPrincipalAsset()));
    agent.setIncludeAssetDestinations(toSet(pElem.getIncludeAssetDestination()));
    agent.setExcludeAssetDestinations(toSet(pElem.getExcludeAssetDestination()));
    Map destinationMap = new LinkedHashMap();
    DestinationMappingElem[] mappings = pElem.getVfsMappings();
    for (int m = 0; mappings != null && m < mappings.length; m++) {
      destinationMap.put(mappings[m].getSourceVFS(), mappings[m].getDestinationVFS());
    }
    agent.setDestinationMap(destinationMap);
    TransportElem te = pElem.getTransport();
    if (te == null) {
      ResourceUtil.exception("NO_TRANSPORT_DEFINED", pElem.getAgentName());
    }
    atg.epub.project.TransportDef transport = agent.getTransport();
    if (transport == null) {
      transport = getHomes().getTransportDefHome().create();
    }
    transport.setTransportType("JNDI".equalsIgnoreCase(te.getTransportType())
                               ? TransportDefEnumTransportType.getJNDI()
                               : TransportDefEnumTransportType.getRMI());
    transport.setJndiName(te.getJndiName());
    transport.setRmiURI(te.getRmiURI());
    transport.writeInstance();
    agent.setTransport(transport);
    agent.writeInstance();
    return agent;
  }

  void removeAgent(atg.epub.project.AgentDef pAgent) throws RemoveException {
    atg.epub.project.TransportDef transport = pAgent.getTransport();
    pAgent.remove();
    if (transport != null) {
      transport.remove();
    }
  }

  /** The targets or agents of a collection, by display name. */
  static Map byName(java.util.Collection pDefs) {
    Map byName = new HashMap();
    for (Iterator i = (pDefs == null) ? null : pDefs.iterator(); i != null && i.hasNext();) {
      Object def = i.next();
      String name = (def instanceof TargetDef) ? ((TargetDef) def).getDisplayName()
        : ((AgentDef) def).getDisplayName();
      if (name != null && !byName.containsKey(name)) {
        byName.put(name, def);
      }
    }
    return byName;
  }

  static Set toSet(String[] pValues) {
    return (pValues == null) ? new LinkedHashSet() : new LinkedHashSet(Arrays.asList(pValues));
  }

  //-------------------------------------
  // Export

  /**
   * Writes the primary topology as a definition file, which importTopology reads back.
   *
   * @param pOut where to write; it is flushed, not closed
   */
  public void exportTopology(OutputStream pOut) throws DeploymentException {
    TopologyDef primary = getPrimaryTopology();
    try {
      Writer w = new OutputStreamWriter(pOut, StandardCharsets.UTF_8);
      w.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<publishing-deployment-topology>\n");
      List targets = (primary == null) ? null : primary.getTargets();
      for (int i = 0; targets != null && i < targets.size(); i++) {
        writeTarget(w, (TargetDef) targets.get(i));
      }
      w.write("</publishing-deployment-topology>\n");
      w.flush();
    } catch (IOException ioe) {
      throw new DeploymentException(ioe);
    } catch (EJBException ejbe) {
      throw new DeploymentException(ejbe.getCausedByException());
    }
  }

  void writeTarget(Writer pOut, TargetDef pTarget) throws IOException {
    pOut.write("  <target>\n");
    element(pOut, "    ", "target-name", pTarget.getDisplayName());
    element(pOut, "    ", "description", pTarget.getDescription());
    element(pOut, "    ", "target-deploy-type", pTarget.isOneOffTarget() ? "ONE-OFF" : "WORKFLOW");
    Set agents = pTarget.getAgents();
    for (Iterator a = (agents == null) ? null : agents.iterator(); a != null && a.hasNext();) {
      writeAgent(pOut, (AgentDef) a.next());
    }
    Map destinations = pTarget.getDestinations();
    for (Iterator d = (destinations == null) ? null : destinations.entrySet().iterator();
         d != null && d.hasNext();) {
      Map.Entry e = (Map.Entry) d.next();
      pOut.write("    <repository-mapping>\n");
      element(pOut, "      ", "source-repository", e.getKey());
      element(pOut, "      ", "destination-repository", e.getValue());
      pOut.write("    </repository-mapping>\n");
    }
    pOut.write("  </target>\n");
  }

  void writeAgent(Writer pOut, AgentDef pAgent) throws IOException {
    pOut.write("    <agent>\n");
    element(pOut, "      ", "agent-name", pAgent.getDisplayName());
    elements(pOut, "principal-asset", pAgent.getPrincipalAssets());
    elements(pOut, "include-asset-destination", pAgent.getIncludeAssetDestinations());
    elements(pOut, "exclude-asset-destination", pAgent.getExcludeAssetDestinations());
    Map map = pAgent.getDestinationMap();
    for (Iterator d = (map == null) ? null : map.entrySet().iterator(); d != null && d.hasNext();) {
      Map.Entry e = (Map.Entry) d.next();
      pOut.write("      <vfs-mapping>\n");
      element(pOut, "        ", "source-vfs", e.getKey());
      element(pOut, "        ", "destination-vfs", e.getValue());
      pOut.write("      </vfs-mapping>\n");
    }
    TransportDef transport = pAgent.getTransport();
    if (transport != null) {
      pOut.write("      <transport>\n");
      element(pOut, "        ", "transport-type", transport.getTransportTypeAsConstant());
      element(pOut, "        ", "jndi-name", transport.getJndiName());
      element(pOut, "        ", "rmi-uri", transport.getRmiURI());
      pOut.write("      </transport>\n");
    }
    pOut.write("    </agent>\n");
  }

  static void elements(Writer pOut, String pName, Set pValues) throws IOException {
    for (Iterator i = (pValues == null) ? null : pValues.iterator(); i != null && i.hasNext();) {
      element(pOut, "      ", pName, i.next());
    }
  }

  /** Writes one element with text content; a null value writes nothing. */
  static void element(Writer pOut, String pIndent, String pName, Object pValue) throws IOException {
    if (pValue == null) {
      return;
    }
    String text = pValue.toString();
    StringBuilder b = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '<': b.append("&lt;"); break;
        case '>': b.append("&gt;"); break;
        case '&': b.append("&amp;"); break;
        default: b.append(c);
      }
    }
    pOut.write(pIndent + "<" + pName + ">" + b + "</" + pName + ">\n");
  }
}
