/*
 * Builds the table of element handlers that the inherited tag processor uses to turn a deployment
 * topology definition file into beans. Atom handlers read string values, enum handlers accept only
 * the listed words, and bean handlers name a class and map each child element to a bean property.
 * The beans nest as publishing-deployment-topology, then target, which holds agent and
 * repository-mapping; each agent holds vfs-mapping and transport.
 */
package atg.deployment.server.definitionfile;

import atg.deployment.common.Constants;
import atg.xml.beans.ElemHandler;
import atg.xml.beans.ElemHandlerTagProcessor;
import atg.xml.beans.ElemToAtom;
import atg.xml.beans.ElemToBean;
import atg.xml.beans.ElemToEnum;
import atg.xml.beans.ElemToProperty;

import java.beans.IntrospectionException;

/**
 * Maps the elements of a deployment topology definition file to beans.
 **/
@SuppressWarnings("all")
public class DeploymentTopologyTagProcessor extends ElemHandlerTagProcessor 
  implements Constants
{
  public static String CLASS_VERSION =
    "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/definitionfile/DeploymentTopologyTagProcessor.java#2 $"+
    "$Change: 532316 $";

  /**
   * Created when the class loads, so the handler table is built then and shared by every caller of
   * this instance.
   */
  public static final DeploymentTopologyTagProcessor SINGLETON = new DeploymentTopologyTagProcessor();

  public DeploymentTopologyTagProcessor()
  {
    // Java forbids instance members in the argument to super, so the handler array comes from a
    // static method.
    super(createElemHandlers());
  }	

  static ElemHandler[] createElemHandlers()
  {
    // At least one handler constructor declares IntrospectionException, presumably the bean
    // handlers, which inspect their target class for the named properties.
    try {
      // In each ElemToProperty the first name is the child element and the second the bean
      // property it sets; for example agent-name sets AgentElem.agentName. Properties such as
      // targets, agents and principalAsset are array typed in the beans, so a repeated child
      // element fills one array.
      return new ElemHandler[] {
        new ElemToAtom("target-name",String.class),
        new ElemToAtom("description",String.class),
        new ElemToAtom("agent-name",String.class),
        new ElemToAtom("principal-asset",String.class),
        new ElemToAtom("include-asset-destination",String.class),
        new ElemToAtom("exclude-asset-destination",String.class),
        new ElemToAtom("source-vfs",String.class),
        new ElemToAtom("destination-vfs",String.class),
        new ElemToAtom("jndi-name",String.class),
        new ElemToAtom("rmi-uri",String.class),
        new ElemToAtom("source-repository",String.class),
        new ElemToAtom("destination-repository",String.class),
        new ElemToEnum("principal-asset", new String[] {"ALL","REPOSITORY","VFS","NONE"},
          new Object[] {"ALL","REPOSITORY","VFS","NONE"}),
        new ElemToEnum("target-deploy-type", new String[] {"ONE-OFF","WORKFLOW"},
          new Object[] {"ONE-OFF","WORKFLOW"}),
        new ElemToEnum("transport-type", new String[] {"JNDI","RMI"},
          new Object[] {"JNDI","RMI"}),
        new ElemToBean("publishing-deployment-topology", TopologyElem.class, 
          new ElemToProperty[] {
            new ElemToProperty("target","targets"),
          }
        ),
        new ElemToBean("target", TargetElem.class, 
          new ElemToProperty[] {
            new ElemToProperty("target-name","targetName"),
            new ElemToProperty("description","description"),
            new ElemToProperty("target-deploy-type","deployType"),
            new ElemToProperty("agent","agents"),
            new ElemToProperty("repository-mapping","repositoryMappings"),
          }
        ),
        new ElemToBean("repository-mapping", RepositoryMappingElem.class, 
          new ElemToProperty[] {
            new ElemToProperty("source-repository","sourceRepository"),
            new ElemToProperty("destination-repository","destinationRepository"),
          }
        ),
        new ElemToBean("agent", AgentElem.class, 
          new ElemToProperty[] {
            new ElemToProperty("agent-name","agentName"),
            new ElemToProperty("principal-asset","principalAsset"),
            new ElemToProperty("include-asset-destination","includeAssetDestination"),
            new ElemToProperty("exclude-asset-destination","excludeAssetDestination"),
            new ElemToProperty("vfs-mapping","vfsMappings"),
            new ElemToProperty("transport","transport"),
          }
        ),
        new ElemToBean("vfs-mapping", DestinationMappingElem.class, 
          new ElemToProperty[] {
            new ElemToProperty("source-vfs","sourceVFS"),
            new ElemToProperty("destination-vfs","destinationVFS"),
          }
        ),
        new ElemToBean("transport", TransportElem.class, 
          new ElemToProperty[] {
            new ElemToProperty("transport-type","transportType"),
            new ElemToProperty("jndi-name","jndiName"),
            new ElemToProperty("rmi-uri","rmiURI"),
          }
        ),
      };
    } catch (IntrospectionException ie) {
      // The failure is only printed; the caller gets null, and the constructor passes that null to
      // the superclass.
      ie.printStackTrace();
      return null;
    }
  }
}
