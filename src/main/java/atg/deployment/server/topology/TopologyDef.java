package atg.deployment.server.topology;

import java.util.List;

/**
 * The deployment server's view of a topology definition: its targets, in order, and the version
 * the Topology was built from. The stored topology (atg.epub.project.TopologyDef, found through
 * TopologyDefHome.findPrimary) is this definition; the XML file (definitionfile.TopologyElem) is
 * read into it by the TopologyManager.
 */
public interface TopologyDef
{
  /** The TargetDef elements of this topology, in definition order. */
  public List getTargets();

  /** The version of this definition. */
  public int getVersion();
}
