package atg.deployment.server;

import atg.core.util.StringUtils;
import atg.deployment.DeploymentManager;
import atg.deployment.DeploymentProgress;
import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.EventInterruptException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.common.event.DeploymentEventSender;
import atg.deployment.common.event.TargetInitializationEventListener;
import atg.deployment.common.event.TopologyChangeEventListener;
import atg.deployment.manifest.ManifestManager;
import atg.deployment.server.queue.DeploymentFulfiller;
import atg.deployment.server.queue.DeploymentQueueManager;
import atg.deployment.server.topology.TopologyManager;
import atg.epub.project.PendingDeployment;
import atg.epub.project.PendingDeploymentHome;
import atg.epub.project.Project;
import atg.epub.project.ProjectConstants;
import atg.epub.project.ProjectHome;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.ServiceException;
import atg.security.User;
import atg.server.rmi.RmiServer;
import atg.service.ServerName;
import atg.service.clustername.ClusterName;
import atg.versionmanager.ManagedElement;
import atg.versionmanager.VersionManager;
import atg.xml.XMLFile;
import atg.xml.XMLFileException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.FinderException;
import javax.ejb.ObjectNotFoundException;
import javax.servlet.Servlet;
import javax.transaction.TransactionManager;

/**
 * The root deployment service.
 * This object represents the head of the chain for deployment functionality.  It
 * hands out actual interactions with deployments.
 *
 * <p>Exporting topology to and importing topology to XML
 * <PRE>
 *      DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/deployment/DeploymentServer");
 *      ByteArrayOutputStream baos = new ByteArrayOutputStream(1000);
 *      server.exportTopologyToXML(baos);
 *      String xml = baos.toString();
 *      baos.close();
 *      ByteArrayInputStream bais = new ByteArrayInputStream(xml.getBytes());
 *      server.importTopologyFromXML(bais);
 *      bais.close();
 * </PRE>
 *
 * <p>Initializing a new topology</p>
 * <PRE>
 *      DeploymentServer server = (DeploymentServer) nucleus.resolveName("/atg/deployment/DeploymentServer");
 *      server.reinitializeTopology();
 * </PRE>
 *
 */
public class DeploymentServer extends GenericService
        implements Constants, DeploymentEventSender
{
    //-------------------------------------
    /** Class version string **/
    public static String CLASS_VERSION =
        "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/DeploymentServer.java#4 $$Change: 537020 $";


    //-------------------------------------
    // Static and member vars
    //-------------------------------------
    /** Represents a null array of deployments **/
    static Deployment[] sDeploymentArray = new Deployment[0];

    /** Use super user for deployment specific functions **/
    private User mSuperUser;

    //-------------------------------------
    /**
     * Clean startup flag
     **/
    boolean mCleanStart = false;

    /**
     * The Topology object that describes all the targets organization and agent refs.
     **/
    Topology mTopology;

    /**
     * List of deployment event listeners
     **/
    LinkedList mEventListeners = new LinkedList();

    /**
     * List of event listeners for TargetInitializationEvents.
     */
    LinkedList mTargetInitializationEventListeners = new LinkedList();

    /**
     * List of listeners interested in topology changes
     */
    ArrayList mToplogyChangeEventListeners = new ArrayList();


    /**
     * Template array used in event listener notification
     **/
    DeploymentEventListener[] mTemplateListeners = new DeploymentEventListener[0];

    /**
     * Template array used in event listener notification
     **/
    TargetInitializationEventListener[] mTargetInitializationTemplateListeners = new TargetInitializationEventListener[0];

    /**
     * Store the event listeners in an array
     **/
    DeploymentEventListener[] mEventListenersArray = mTemplateListeners;

    /**
     * Store the TargetInitializationEventListeners in an array
     **/
    TargetInitializationEventListener[] mTargetInitializationEventListenersArray = mTargetInitializationTemplateListeners;

    
    /* whether DAF deployment is used */
    private boolean mUseDafDeployment = false;

    public boolean isUseDafDeployment() {
      return mUseDafDeployment;
    }

    public void setUseDafDeployment(boolean pUseDafDeployment) {
      this.mUseDafDeployment = pUseDafDeployment;
    }
    
    public int getTopologyVersion()
    {
        // Returns -1 until a topology has been built.
        if(mTopology != null)
            return mTopology.getVersion();
        else
            return -1;
    }

    /** In order to keep track of deployments we maintain our own map of percentage complete (by deployment id). */

    DeploymentProgressMap mDeploymentProgress =
            new DeploymentProgressMap(10);
    public DeploymentProgressMap getDeploymentProgress() {
      return this.mDeploymentProgress;
    }

    public void setDeploymentProgress(DeploymentProgressMap pDeploymentProgress) {
      this.mDeploymentProgress = pDeploymentProgress;
    }

    /** Set by the administrators to determine how long to sleep between calls to DAF for progress update */
    private int mProgressUpdatePollSleepTime = 12;

    public int getProgressUpdatePollSleepTime() {
      return mProgressUpdatePollSleepTime;
    }

    public void setProgressUpdatePollSleepTime(int pProgressUpdatePollSleepTime) {
      this.mProgressUpdatePollSleepTime = pProgressUpdatePollSleepTime;
    }

    /**
     * Set by administrators to know whether to rollback a deployment on failure automatically
     **/
    private boolean mAutoRollbackDeploymentOnFailure = true;

    /**
     * Returns true if an automatic rollback of failed deployments is necessary
     **/
    public boolean isAutoRollbackDeploymentOnFailure() {
        return mAutoRollbackDeploymentOnFailure;
    }

    /**
     * Sets whether to automatically rollback deployments on failure.
     *
     * @param pAutoRollbackDeploymentOnFailure
     *      True if an automatic rollback of failed deployments is necessary
     */
    public void setAutoRollbackDeploymentOnFailure(boolean pAutoRollbackDeploymentOnFailure) {
        this.mAutoRollbackDeploymentOnFailure = pAutoRollbackDeploymentOnFailure;
    }

    /**
     * Set by administrators to know whether rolling back a deployment becomes prohibitively expensive
     * because the deployment contained more than a specified number of nodes that were successfully committed
     * (activated).
     **/
    private int mAutoRollbackCommittedThresholdCount = 50000;

    /**
     * When automatically rolling back deployments that failed, do not rollback the deployment if it
     * has more than the number of nodes that have been successfully activated (so that we can choose
     * to attempt a re-deployment instead).
     *
     * @return the number of important manifest entries that can allow an automatic rollback
     */
    public int getAutoRollbackCommittedThresholdCount() {
        return mAutoRollbackCommittedThresholdCount;
    }

    /**
     * Sets the committed threshold that determines whether the deployment may be rolled back automatically.
     * @param pAutoRollbackCommittedThresholdCount the number of committed nodes that will deter an automatic rollback
     */
    public void setAutoRollbackCommittedThresholdCount(int pAutoRollbackCommittedThresholdCount) {
        this.mAutoRollbackCommittedThresholdCount = pAutoRollbackCommittedThresholdCount;
    }

    /**
     * Set the value of the cleanStart property
     *
     * @param pCleanStart
     *      Set to true if doStartService() has executed cleanly and without
     *      exception or false if not
     **/
    public void setCleanStart(boolean pCleanStart)
    {
        mCleanStart = pCleanStart;
    }

    /**
     * Returns the value of the cleanStart property
     **/
    public boolean isCleanStart()
    {
        return mCleanStart;
    }

    //-------------------------------------
    // Component properties
    //-------------------------------------

    /**
     * <p>The ServerNameService nucleus service
     **/
    ServerName mServerNameService;

    /** Publishing transaction manager **/
    TransactionManager mTransactionManager;

    /** Version management system **/
    VersionManager mVersionManager;

    /** The RMI server used in publishing/deployment **/
    RmiServer mRmiServer;

    /** File processing interface **/
    ManifestManager mManifestManager;

    /** Cache of beteen deployments status values **/
    AgentStatusCache mAgentStatusCache;

    /** Deployment data storage **/
    File mDataDirectory;

    /**
     * Sets the agent status cache
     *
     * @param pAgentStatusCache
     *     The Agent Status Cache
     **/
    public void setAgentStatusCache(AgentStatusCache pAgentStatusCache)
    {
        mAgentStatusCache = pAgentStatusCache;
    }

    /**
     * Gets the Agent Status Cache
     *
     * @return Returns the AgentStatusCache object
     **/
    public AgentStatusCache getAgentStatusCache()
    {
        return mAgentStatusCache;
    }

    /**
     * Sets the directory for all data files used by the deployment server
     *
     * @param pDataDirectory
     *     The directory for all data files used by the deployment server
     **/
    public void setDataDirectory(File pDataDirectory)
    {
        mDataDirectory = pDataDirectory;
    }

    /**
     * Gets the directory for all data files used by the deployment server
     *
     * @return Returns the DataDirectory object
     **/
    public File getDataDirectory()
    {
        return mDataDirectory;
    }

    /**
     * Sets the ServerName service reference
     *
     * @param pServerNameService The ServerName service reference
     **/
    public void setServerNameService(ServerName pServerNameService)
    {
        mServerNameService = pServerNameService;
    }

    /**
     * Returns the ServerName service reference
     *
     * @return Returns the ServerNameService object
     **/
    public ServerName getServerNameService()
    {
        return mServerNameService;
    }

    /**
     * Sets the PTM transaction manager reference
     *
     * @param pTransactionManager the PTM transaction manager
     **/
    public void setTransactionManager(TransactionManager pTransactionManager)
    {
        mTransactionManager = pTransactionManager;
    }

    /**
     * Returns the PTM transaction manager reference
     *
     * @return the PTM TransactionManager object
     **/
    public TransactionManager getTransactionManager()
    {
        return mTransactionManager;
    }

    /**
     * Sets the version manager reference
     *
     * @param pVersionManager the version manager instance
     **/
    public void setVersionManager(VersionManager pVersionManager)
    {
        mVersionManager = pVersionManager;
    }

    /**
     * Returns the version manager reference
     *
     * @return the VersionManager object
     **/
    public VersionManager getVersionManager()
    {
        return mVersionManager;
    }

    /**
     * Sets the ATG RMIServer reference
     *
     * @param pRmiServer The ATG RMIServer instance
     **/
    public void setRmiServer(RmiServer pRmiServer)
    {
        mRmiServer = pRmiServer;
    }

    /**
     * Gets the RmiServer instance
     *
     * @return The RmiServer object
     **/
    public RmiServer getRmiServer()
    {
        return mRmiServer;
    }

    /**
     * Sets the ManifestManager instance
     *
     * @param pManifestManager the manager to set
     **/
    public void setManifestManager(ManifestManager pManifestManager)
    {
        mManifestManager = pManifestManager;
    }

    /**
     * Gets the ManifestManager instance
     *
     * @return ManifestManager object
     **/
    public ManifestManager getManifestManager()
    {
        return mManifestManager;
    }

    /**
     * The Publishing repository name used to find the right repository when resolving projects.
     **/
    String mPublishingRepositoryServiceName =
        "/atg/epub/PublishingRepository";

    /**
     * Set's the publishing repository name used to find the right repository
     * when resolving projects.
     *
     * @param pPubRepName the publishing repository name
     **/
    public void setPublishingRepositoryServiceName(String pPubRepName)
    {
        mPublishingRepositoryServiceName = pPubRepName;
    }

    /**
     * Gets the publishing repository name used to find the right repository
     * when resolving projects.
     *
     * @return the publishing repository name
     **/
    public String getPublishingRepositoryServiceName()
    {
        return mPublishingRepositoryServiceName;
    }

    /**
     * <p>The TopologyManager that controls persistence and
     * provides the quick fetch store.
     **/
    TopologyManager mTopologyManager;


    /**
     * The definition of the topology in an XML file
     **/
    XMLFile mTopologyDefinitionFile;

    /**
     * Set to true if the Server should import and initialize the
     * Topology on start up.
     **/
    boolean mImportAndInitializeTopologyOnStartup;
    public TopologyManager getTopologyManager() { return mTopologyManager; }
    public void setTopologyManager(TopologyManager pTopologyManager) { mTopologyManager = pTopologyManager; }
    public XMLFile getTopologyDefinitionFile() { return mTopologyDefinitionFile; }
    public void setTopologyDefinitionFile(XMLFile pTopologyDefinitionFile) { mTopologyDefinitionFile = pTopologyDefinitionFile; }
    public boolean isImportAndInitializeTopologyOnStartup() { return mImportAndInitializeTopologyOnStartup; }
    public void setImportAndInitializeTopologyOnStartup(boolean pImport) { mImportAndInitializeTopologyOnStartup = pImport; }


    /**
     * The DeploymentQueueManager, it contains and controls deployments which are "in the front line"
     **/
    DeploymentQueueManager mDeploymentQueueManager;


    /**
     * A component that upevery now and then checks to see if there is something to do
     **/
    DeploymentFulfiller mDeploymentFulfiller;

    /**
     * The priority delta (+-) that the Deployment Fulfiller will run at.
     **/
    int mDeploymentThreadPriorityDelta;

    /**
     * The number of seconds to sleep in between polls
     **/
    int mDeploymentPollSleepTime = 5;

    /**
     * The size of the streaming buffer used to send data to an agent
     * <p>Default is 1024 bytes
     **/
    int mInstallBufferSize = 1024;

    /**
     * The maximum size of a batch to be processed for a transactional report
     **/
    int mApplyTransactionBatchSize = 200;

    /**
     * The repository destination mappings is a set of key/value with keys
     * as repository ids that exist in the repository service and values as
     * the desired effective path contained in an agentRef.  This lets you
     * alter the effective name of the repository baseline directory on
     * a per-repostiory basis instead of across the entire topology.
     **/
    Map mRepositoryDestinationMappings;

    /**
     * The number of manfiest entries per transaction used total transaction count
     **/
    int mCreateManifestTransactionBatchSize = 1000;

    /**
     * Whether to allow missing non essential agents
     **/
    boolean mAllowMissingNonEssentialAgents;


    /**
     * An array of strings representing agent type activation order
     **/
    String[] mActivateVFSOrder;

    /**
     * Reuses full deployment manifests for transfer
     **/
    boolean mReuseFullDeploymentManifests;

    /**
     * On deletion of deployment, the manifests are deleted if this flag is true.
     **/
    boolean mDeleteManifests = true;

    /**
     * Autmatically upgrades newer incremental deployments to full ones when
     * queued deployments are processed ignoring the mode in which each was queued for
     * deployment.
     */
    boolean mAutoUpgradeIncrementalDeployments = false;


    /**
     * It tells to clear the internal cache of defunct references (targets and services).
     */
    private boolean mClearDefunctReferences = true;

    /**
     * Whether expert administration is enabled.
     **/
    boolean mExpertAdmin = true;
    
    /**
     * Boolean to check if we need to skip the undeployables repositories
     */
    private boolean mSkipUndeployableRepositories = true;
    
    /**
     * ClusterName
     */
    private ClusterName mClusterName;

    //-------------------------------------
    // Class methods
    //-------------------------------------
    /**
     * Sets the ClusterName property
     *
     * @param pClusterName
     *            the ClusterName service
     **/
    public void setClusterName(ClusterName pClusterName)
    {
        this.mClusterName = pClusterName;
    }

    /**
     * Returns the ClusterName property
     *
     * @return the ClusterName object
     **/
    public ClusterName getClusterName()
    {
        return this.mClusterName;
    }
    
    /**
     * Setter for the skip repositories
     * @param pSkipUndeployableRepositories
     */
    public void setSkipUndeployableRepositories(boolean pSkipUndeployableRepositories) {
        this.mSkipUndeployableRepositories = pSkipUndeployableRepositories;
    }
    
    /**
     * Getter for the skip repositories
     * @return mSkipUndeployableRepositories
     */
    public boolean isSkipUndeployableRepositories() {
        return this.mSkipUndeployableRepositories;
    }

    /**
     * Set the reference to the Deployment Queue Manager instance to use
     *
     * @param pDeploymentQueueManager The DeploymentQueueManager
     **/
    public void setDeploymentQueueManager(DeploymentQueueManager pDeploymentQueueManager)
    {
        mDeploymentQueueManager = pDeploymentQueueManager;
    }


    /**
     * Returns the Deployment Queue Manager instance
     *
     * @return the DeploymentQueueManager object
     **/
    public DeploymentQueueManager getDeploymentQueueManager()
    {
        return mDeploymentQueueManager;
    }


    /**
     * Returns the Deployment Fulfiller instance
     *
     * @return the DeploymentFulfiller object
     **/
    public DeploymentFulfiller getDeploymentFulfiller()
    {
        return mDeploymentFulfiller;
    }

    /**
     * Set the deployment fulfiller reference
     *
     * @param pDeploymentFulfiller
     *      The DeploymentFulfiller
     **/
    public void setDeploymentFulfiller(DeploymentFulfiller pDeploymentFulfiller)
    {
        mDeploymentFulfiller = pDeploymentFulfiller;
    }


    /**
     * Sets the deployment thread priority delta.
     *
     * @param pDeploymentThreadPriorityDelta The priority +- for the fulfiller task
     **/
    public void setDeploymentThreadPriorityDelta(int pDeploymentThreadPriorityDelta)
    {
        mDeploymentThreadPriorityDelta = pDeploymentThreadPriorityDelta;
    }

    /**
     * Returns the deployment thread priority delta in integer format
     *
     * @return the priority delta
     **/
    public int getDeploymentThreadPriorityDelta()
    {
        return mDeploymentThreadPriorityDelta;
    }


    /**
     * Sets the number of seconds between polling the deployment queue.
     *
     * @param pSleepTime number of seconds to sleep between polls
     **/
    public void setDeploymentPollSleepTime(int pSleepTime)
    {
        mDeploymentPollSleepTime = pSleepTime;
    }


    /**
     * Gets the number of seconds between polling the deployment queue
     *
     * @return The number of seconds between deployment queue polling
     **/
    public int getDeploymentPollSleepTime()
    {
        return mDeploymentPollSleepTime;
    }

    /**
     * Sets the buffer size used by the installation transport
     *
     * @param pBufferSize Sets the streaming buffer transport size
     **/
    public void setInstallBufferSize(int pBufferSize)
    {
        mInstallBufferSize = pBufferSize;
    }

    /**
     * Gets the buffer size used by the installation transport
     *
     * @return The streaming buffer transport size
     **/
    public int getInstallBufferSize()
    {
        return mInstallBufferSize;
    }


    /**
     * Sets the apply transation batch size
     *
     * @param pBatchSize Sets the apply transation batch size
     **/
    public void setApplyTransactionBatchSize(int pBatchSize)
    {
        mApplyTransactionBatchSize = pBatchSize;
    }

    /**
     * Gets the apply transation batch size
     *
     * @return The apply transation batch size
     **/
    public int getApplyTransactionBatchSize()
    {
        return mApplyTransactionBatchSize;
    }


    /**
     * Gets the repository destination mappings
     *
     * @return The repository destination mappings
     **/
    public Map getRepositoryDestinationMappings()
    {
        return mRepositoryDestinationMappings;
    }

    /**
     * Sets the repository destination mappings
     *
     * @param pMappings The repository destination mappings
     **/
    public void setRepositoryDestinationMappings(Map pMappings)
    {
        mRepositoryDestinationMappings = pMappings;
    }

    /**
     * Sets the create manifest transaction batch size
     *
     * @param pBatchSize Sets the create manifest transaction batch size
     **/
    public void setCreateManifestTransactionBatchSize(int pBatchSize)
    {
        mCreateManifestTransactionBatchSize = pBatchSize;
    }


    /**
     * Gets the create manifest transaction batch size
     *
     * @return Gets the create manifest transaction batch size
     **/
    public int getCreateManifestTransactionBatchSize()
    {
        return mCreateManifestTransactionBatchSize;
    }

    /**
     * Sets the flag that permits or does not permit missing non-essential
     * agents
     *
     * @param pAllowMissingNonEssentialAgents Sets the flag for missing
     *      non-essential agents
     **/
    public void setAllowMissingNonEssentialAgents(boolean pAllowMissingNonEssentialAgents)
    {
        mAllowMissingNonEssentialAgents = pAllowMissingNonEssentialAgents;
    }

    /**
     * Returns whether missing non-essential agents are permitted
     *
     * @return A flag indicating whether we are allowing missing non-essential agents
     *
     * @see #setAllowMissingNonEssentialAgents(boolean)
     **/
    public boolean getAllowMissingNonEssentialAgents()
    {
        return mAllowMissingNonEssentialAgents;
    }

    /**
     * Sets the vfs activation order
     *
     * @param pVFSOrder The ordered array representing the activation order
     *      for vfs.  Items are string names from the agent type
     **/
    public void setActivateVFSOrder(String[] pVFSOrder)
    {
        mActivateVFSOrder = pVFSOrder;
    }


    /**
     * Return the order in which to activate the VFS
     *
     * @return The VFS activation order
     **/
    public String[] getActivateVFSOrder()
    {
        return mActivateVFSOrder;
    }

    /**
     *  Sets whether to reuse the vfs full deployment manifests
     *
     * @param pReuseFullDeploymentManifests Whether to use full deployment manifests
     **/
    public void setReuseFullDeploymentManifests(boolean pReuseFullDeploymentManifests)
    {
        mReuseFullDeploymentManifests = pReuseFullDeploymentManifests;
    }

    /**
     *  Gets whether to reuse the vfs full deployment manifests
     *
     * @return Whether to use full deployment manifests
     **/
    public boolean getReuseFullDeploymentManifests()
    {
        return mReuseFullDeploymentManifests;
    }


    /**
     * Set to true will throw away the deployment's manifests immediately after
     * finishing the activation step.
     * value: true
     *
     * @param pDeleteManifests
     *     Flag for whether to delete manifests or not
     **/
    public void setDeleteManifests(boolean pDeleteManifests)
    {
        mDeleteManifests = pDeleteManifests;
    }

    /**
     * Returns the flag for whether to delete manifests
     *
     * @return The flag to tell if we are deleting manifests or not
     **/
    public boolean isDeleteManifests()
    {
        return mDeleteManifests;
    }


    /**
     * Set to true will treat newer incremental deployments as full
     * when they are processed off of queue.
     * value: false default.
     *
     * @param pAutoUpgradeIncrementalDeployments Flag value for auto upgrading incremental deployments
     *     are full ones
     **/
    public void setAutoUpgradeIncrementalDeployments(boolean pAutoUpgradeIncrementalDeployments)
    {
        mAutoUpgradeIncrementalDeployments = pAutoUpgradeIncrementalDeployments;
    }

    /**
     * Returns for value for whether we will auto upgrade incremental deployments
     *
     * @return value for auto upgrading incremental to full deployments when processing queue.
     **/
    public boolean getAutoUpgradeIncrementalDeployments()
    {
        return mAutoUpgradeIncrementalDeployments;
    }

    /**
     * Sets the clear defunct references.
     *
     * @param pClearCache tells to clear the internal cache of defunct references
     **/
    public void setClearDefunctReferences(boolean pClearCache)
    {
        mClearDefunctReferences = pClearCache;
    }

    /**
     * Returns the clear defunct references flag.
     *
     * @return true if it clears the internal cache of defunct references, otherwise false.
     **/
    public boolean isClearDefunctReferences()
    {
        return mClearDefunctReferences;
    }

    /**
     * Sets the expert admin flag.
     * value: true
     *
     * @param pExpertAdmin   the expert admin flag
     **/
    public void setExpertAdmin(boolean pExpertAdmin)
    {
        mExpertAdmin = pExpertAdmin;
    }

    /**
     * Returns the expert admin flag.
     *
     * @return The value determining if you are allowed to do expert admin or not.
     **/
    public boolean isExpertAdmin()
    {
        return mExpertAdmin;
    }


    /**
     * Whether automatic rollback failures are written to the status details.
     **/
    boolean mDisplayAutoRollbackFailures = false;

    /**
     * Return the flag for whether automatic rollback failure should be written to the status details.
     *
     * @return true if the DeploymentServer will write the automatic rollback failure
     *  message to the status details, false otherwise.
     */
    public boolean isDisplayAutoRollbackFailures() {
        return mDisplayAutoRollbackFailures;
    }

    /**
     * Set whether the automatic rollback failure should be written to the status details.
     *
     * @param pDisplayAutoRollbackFailures true to write automatic rollback failures to the status details
     */
    public void setDisplayAutoRollbackFailures(boolean pDisplayAutoRollbackFailures) {
        this.mDisplayAutoRollbackFailures = pDisplayAutoRollbackFailures;
    }

    //-------------------------------------
    // Property: DeploymentFactory
    //-------------------------------------

    DeploymentFactory mDeploymentFactory = new DeploymentFactoryImpl();

    /**
     * Gets the deployment factory object
     *
     * @return deployment factory
     **/
    public DeploymentFactory getDeploymentFactory()
    {
        return mDeploymentFactory;
    }

    /**
     * Sets the deployment factory
     *
     * @param pFactory deployment factory
     **/
    public void setDeploymentFactory(DeploymentFactory pFactory)
    {
        mDeploymentFactory = pFactory;
    }


    String mCurrentDeploymentURI;

      /**
       * Provides the administration servlet that manages this DeploymentServer
       *
       * @return The admin servlet
       **/
      protected Servlet createAdminServlet()
      {
          // The servlet receives this server and its Nucleus.
          return new DeploymentServerAdminServlet(this, getNucleus());
      }

    //-------------------------------------------------------------------------
    // ServiceListener implementation

    public void doStartService() throws ServiceException
    {
        // Each required service is checked before any other work. A missing one raises
        // ServiceException, which leaves mCleanStart false, so insureCleanStartup refuses later
        // calls.
        if( mServerNameService == null ){
        	throw new ServiceException( RConstants.NO_SERVER_NAME_SERVICE );
        }
        
        if( mVersionManager == null ){
        	throw new ServiceException( RConstants.NO_VERSION_MANAGER );
        }
		if (mManifestManager == null) {
			throw new ServiceException(RConstants.NO_MANIFEST_MANAGER);
		}
        if( mTransactionManager == null ){
        	throw new ServiceException( RConstants.NO_TRANSACTION_MANAGER );
        }
        if( mRmiServer == null ){
        	throw new ServiceException( RConstants.NO_RMI_SERVER );
        }
        if( mTopologyManager == null ){
        	throw new ServiceException( RConstants.NO_TOPOLOGY_MANAGER );
        }        
        if( mDeploymentQueueManager == null ){
        	throw new ServiceException( RConstants.NO_DEPLOYMENT_QUEUE_MANAGER );
        }
        
        if( mDataDirectory == null ){
            // With no data directory configured, deployment status files are kept in the manifest
            // manager's directory.
            mDataDirectory = mManifestManager.getDirectory();
        }

        try {
            // Every becomeTheSuperDood call in this class is paired with becomeNOTTheSuperDood in
            // a finally block, so the switch back runs even when the work in between throws.
            SecurityManager.becomeTheSuperDood();

            if (isImportAndInitializeTopologyOnStartup() &&
                getTopologyDefinitionFile() != null) {

                if (isLoggingDebug()) {
                    logDebug("Importing and Initializing Topology from configured location.");
                }
                InputStream definitionStream = null;
                try {
                    definitionStream = getTopologyDefinitionFile().getAsStream();
                    getTopologyManager().
                       importTopology(definitionStream);
                } catch (XMLFileException exp) {
                    // A topology file that fails to parse is only logged. The reinitialization
                    // below still runs on whatever the topology manager already holds.
                    if (isLoggingWarning()) {
                        logWarning(exp);
                    }
                } finally {
                    if (definitionStream != null) {
                        try {
                            definitionStream.close();
                        } catch (IOException ioe) {
                            if (isLoggingWarning()) {
                                logWarning(ioe);
                            }
                        }
                    }
                }
                getTopologyManager().reinitializeTopology();
            } else {
                // Without a configured definition file, or with import on startup turned off, the
                // topology is rebuilt from the stored topology. Because no topology exists yet,
                // this also recovers deployments.
                reinitializeTopology();
            }
        } catch (DeploymentException de) {
            // A DeploymentException during topology setup is only logged. The start still counts
            // as clean, and the server runs without an initialized topology. Any other exception
            // leaves mCleanStart false.
            if (isLoggingWarning()) {
                logWarning(RConstants.SERVER_STARTING_UNINITIALIZED, de);
            }
        } finally {
            SecurityManager.becomeNOTTheSuperDood();
        }

        // If we made it to the end then we have had a clean start
        mCleanStart = true;
    }


    public void doStopService() throws ServiceException
    {
        // mCleanStart is cleared before anything else, so calls guarded by insureCleanStartup are
        // refused while the server shuts down.
        mCleanStart = false;

        // Get a copy of the targets currently in the topology
        Target[] targets = getTargets();

        // First pass - stop the running local deployments
        for( int tIdx=0; targets != null && tIdx<targets.length; tIdx++ ){
            // Local deployments are stopped before the transports are closed in the second pass.
            // Remote deployments and those that cannot be stopped are left alone. Errors are
            // ignored per target so every target is visited.
            try {
                Target t = targets[tIdx];
                Deployment d = t.getCurrentDeployment();
                if( d != null && ! (d instanceof RemoteDeployment)){
                    if( d.isStoppable() ){
                        d.stop("DeploymentServer.doStopService()");
                    }
                }
            } catch (DeploymentException de){
                // Nothin to do here
            }
        }

        // Second pass - try to close the transports
        for( int tIdx=0; targets != null && tIdx<targets.length; tIdx++ ){
            Target t = targets[tIdx];

            // Get a copy of the agent refs in the current target
            AgentRef[] agents = t.getAgents();
            for( int aIdx=0; agents != null && aIdx<agents.length; aIdx++ ){
                AgentRef a = agents[aIdx];
                try {
                    // Close the transport for the agent if there is one created
                    if( a.mTransport != null ){
                        // Only transports that were actually created are closed. A close failure
                        // is ignored so the rest still close.
                        a.mTransport.close();
                    }
                } catch (DeploymentException de){
                    // Nothin to do here
                }
            }
        }
    }


    //-------------------------------------------------------------------------
    // Event listener registry

    /**
     * Returns the array of registered DeploymentEventListeners
     *
     * @return Returns the array of DeploymentEventListeners
     *
     * @see #fireDeploymentEvent(DeploymentEvent)
     **/
    public DeploymentEventListener[] getDeploymentEventListeners(){
        return mEventListenersArray;
    }



    /**
     * Adds a DeploymentEventListener
     *
     * @param pListener The DeploymentEventListener to add
     *
     * @see #removeDeploymentEventListener(DeploymentEventListener)
     **/
    public void setDeploymentEventListeners(DeploymentEventListener[] pListeners){
        for (int i = 0; i < pListeners.length; i++) addDeploymentEventListener(pListeners[i]);
    }

    public void addDeploymentEventListener(DeploymentEventListener pListener){
        synchronized(mEventListeners){
            // A listener already present is ignored, so each listener receives an event once. The
            // array is rebuilt on every change so readers can use it without locking.
            if( ! mEventListeners.contains(pListener) ){
                mEventListeners.add(pListener);
                // The zero-length template makes toArray return a correctly typed array. With an
                // empty list it returns the template itself.
                mEventListenersArray =
                    (DeploymentEventListener[])mEventListeners.toArray(mTemplateListeners);
            }
        }
    }

    /**
     * Removes a DeploymentEvent listener
     *
     * @param pListener The DeploymentEventListener to remove
     *
     * @see #addDeploymentEventListener(DeploymentEventListener)
     **/
    public void removeDeploymentEventListener(DeploymentEventListener pListener){
        synchronized(mEventListeners){
            if( mEventListeners.contains(pListener) ){
                mEventListeners.remove(pListener);
                mEventListenersArray =
                    (DeploymentEventListener[])mEventListeners.toArray(mTemplateListeners);
            }
        }
    }

    /**
     * Gets the array of registered TargetInitializationEvent listeners
     *
     * @return  The array of TargetInitializationEvent listeners
     **/
    public TargetInitializationEventListener[] getTargetInitializationEventListeners(){
        return mTargetInitializationEventListenersArray;
    }

    /**
     * Adds a target initialization event listener
     *
     * @param pListener The TargetInitializationEventListener to add
     *
     * @see #removeTargetInitializationEventListener(TargetInitializationEventListener)
     **/
    public void addTargetInitializationEventListener(TargetInitializationEventListener pListener){
        synchronized(mTargetInitializationEventListeners){
            // Same copy-on-change rule as the deployment listeners: duplicates are ignored and the
            // array is rebuilt under the list's lock.
            if( ! mTargetInitializationEventListeners.contains(pListener) ){
                mTargetInitializationEventListeners.add(pListener);
                mTargetInitializationEventListenersArray =
                    (TargetInitializationEventListener[])mTargetInitializationEventListeners.toArray(mTargetInitializationTemplateListeners);
            }
        }
    }

    /**
     * Removes a target initialization event listener
     *
     * @param pListener The TargetInitializationEventListener to remove
     *
     * @see #addTargetInitializationEventListener(TargetInitializationEventListener)
     **/
    public void removeTargetInitializationEventListener(TargetInitializationEventListener pListener){
        synchronized(mTargetInitializationEventListeners){
            if( mTargetInitializationEventListeners.contains(pListener) ){
                mTargetInitializationEventListeners.remove(pListener);
                mTargetInitializationEventListenersArray =
                    (TargetInitializationEventListener[])mTargetInitializationEventListeners.toArray(mTargetInitializationTemplateListeners);
            }
        }
    }

    public TopologyChangeEventListener[] getTopologyChangeEventListeners()
    {
        // A fresh array is built on every call, so callers may iterate it while listeners change.
        synchronized(mToplogyChangeEventListeners){
            return (TopologyChangeEventListener[])
            mToplogyChangeEventListeners.toArray(new TopologyChangeEventListener[mToplogyChangeEventListeners.size()]);
        }
    }

    public void addTopologyChangeEventListener(TopologyChangeEventListener pListener)
    {
        synchronized(mToplogyChangeEventListeners){
            // Duplicates are ignored, so topologyChanged is called once per listener per event.
            if( ! mToplogyChangeEventListeners.contains(pListener) ){
                mToplogyChangeEventListeners.add(pListener);
            }
        }
    }

    public void removeTopologyChangeEventListener(TopologyChangeEventListener pListener)
    {
        synchronized(mToplogyChangeEventListeners){
            if( mToplogyChangeEventListeners.contains(pListener) ){
                mToplogyChangeEventListeners.remove(pListener);
            }
        }
    }

    public void fireTopologyChangedEvent()
    {
        TopologyChangeEventListener[] listeners = getTopologyChangeEventListeners();
        if( listeners != null && listeners.length > 0 ){
            for( int i=0; i<listeners.length; i++ ){
                TopologyChangeEventListener listener = listeners[i];
                try {
                    // A RuntimeException from one listener is logged and the remaining listeners
                    // are still notified. Topology events have no interrupt check.
                    listener.topologyChanged();
                } catch (RuntimeException re){
                    if( isLoggingError() ){
                        logError(RConstants.EVENT_RUNTIME, re);
                    }
                }
            }
        }
    }


    /**
     * Fires a deployment event on to all the listeners
     *
     * @param pEvent The deployment event to dispatch
     *
     * @see #addDeploymentEventListener(DeploymentEventListener)
     * @see #getDeploymentEventListeners()
     * @see DeploymentEventListener#deploymentEvent(DeploymentEvent)
     **/
    public void fireDeploymentEvent(DeploymentEvent pEvent){
        // Listeners are dispatched from the current snapshot array, so they may add or remove
        // listeners during dispatch without affecting this loop.
        DeploymentEventListener[] listeners = getDeploymentEventListeners();
        if( listeners != null && listeners.length > 0 ){
            for( int i=0; i<listeners.length; i++ ){
                DeploymentEventListener listener = listeners[i];
                try {
                    // A RuntimeException from one listener is logged and does not stop delivery to
                    // the others.
                    listener.deploymentEvent(pEvent);
                } catch (RuntimeException re){
                    if( isLoggingError() ){
                        logError(RConstants.EVENT_RUNTIME, re);
                    }
                }
                // Interruption is checked after every listener, including one that threw. Later
                // listeners are skipped, and EventInterruptException reaches the caller of
                // fireDeploymentEvent.
                if( pEvent.isInterrupted() ){
                    throw new EventInterruptException(pEvent);
                }
            }
        }
    }



    //-------------------------------------------------------------------------
    // Topology management

    /**
     * Imports the topology from an XML representation.
     *
     * @param pDefinitionStream The xml stream to import
     *
     * @throws DeploymentException is thrown if there is an error
     **/
    public void importTopologyFromXML(InputStream pDefinitionStream)
        throws DeploymentException
    {
        try {
            SecurityManager.becomeTheSuperDood();
            // The null check sits inside the try, so the finally block still runs when it throws.
            if( pDefinitionStream == null ){
                throw new IllegalArgumentException("pDefinitionStream can not be null");
            }
            getTopologyManager().importTopology(pDefinitionStream);
        } finally {
            SecurityManager.becomeNOTTheSuperDood();
        }
    }


    /**
     * Exports the topology as XML on to the passed outstream
     *
     * @param pOutStream The output stream to write the xml to
     *
     * @throws DeploymentException is thrown if there is an error
     **/
    public void exportTopologyToXML(OutputStream pOutStream)
        throws DeploymentException
    {
        try {
            SecurityManager.becomeTheSuperDood();
            // The null check sits inside the try, so the finally block still runs when it throws.
            if( pOutStream == null ){
                throw new IllegalArgumentException("pOutStream can not be null");
            }
            getTopologyManager().exportTopology(pOutStream);
        } finally {
            SecurityManager.becomeNOTTheSuperDood();
        }
    }


    /**
     * Generates the internal structure of the topology
     * based on the stored Topology store.  Discovers all
     * active Targets And AgentRefs
     *
     * @throws DeploymentException if any error state is discovered
     **/
    public void reinitializeTopology() throws DeploymentException
    {
        try {
            SecurityManager.becomeTheSuperDood();
            // The lock on this server is held while the topology is torn down and rebuilt, so two
            // reinitializations cannot interleave. The recover flag is taken before mTopology is
            // replaced: deployments are recovered only when no topology existed yet. That is the
            // first initialization after start, not a later reinitialization.
            synchronized( this ){
                // If there were no targets prior to calling initialize - we are recovering
                boolean recover = mTopology == null;


                Target[] targets = getTargets();

                // First pass - Remove all running deployments
                for( int tIdx=0; targets != null && tIdx<targets.length; tIdx++ ){
                    // Running deployments are removed before transports are closed and before the
                    // topology is replaced, so none keeps working against agents of the old
                    // topology.
                    Target t = targets[tIdx];
                    Deployment d = t.getCurrentDeployment();
                    if( d != null ){
                        Status s = d.getStatus();
                        // state 2: running
                        if( s.getState() == Status.DEPLOYMENT_COMPLETE ){
                            try {
                                t.removeCurrent();
                            }
                            catch (DeploymentException de){
                                ResourceUtil.exception(de, "REINIT_DEPLOYMENT_REMOVAL", d.getDeploymentID(), t.getName());
                            }
                        }
                    }
                }

                // Clean up all the trailing transports before this guy goes down
                for( int tIdx=0; targets != null && tIdx<targets.length; tIdx++ ){
                    Target t = targets[tIdx];
                    AgentRef[] agents = t.getAgents();

                    // Just close the trailing transports
                    for( int aIdx=0; agents != null && aIdx<agents.length; aIdx++ ){
                        AgentRef a = agents[aIdx];
                        try {
                            // A failure to close one agent's transport is only logged, so the
                            // remaining agents and targets are still cleaned up.
                            if( a.mTransport != null ){
                                a.mTransport.close();
                            }
                        } catch (DeploymentException de){
                            if( isLoggingError() ){
                                logError(ResourceUtil.format(RConstants.ERROR_CLOSING_TRANSPORT, t.getName(), a.getName()));
                            }
                        }
                    }
                }

                // Clean up the cache
                if( getAgentStatusCache() != null ){
                    // Agent status from before the rebuild is dropped so the new topology does not
                    // report stale values.
                    getAgentStatusCache().invalidateAll();
                }

                Topology tempTop = new Topology(this);
                mTopology = tempTop;

                // Second pass - Once uninterupted by deployment initialize member targets
                targets = getTargets();
                // targets is read again here because the old array still holds the previous
                // topology's targets.
                for( int tIdx=0; targets != null && tIdx<targets.length; tIdx++ ){
                    Target t = targets[tIdx];
                    t.initializeAgents();
                }

                // This will get everything well on its way to where all
                // deployments get recovered and reporting resumes.
                if( mTopology != null && recover ){
                    // recoverDeployments runs only after the new targets have initialized their
                    // agents, because it hands each recovered status to a target looked up by
                    // name.
                    recoverDeployments();
                }
            }

            // The topology change event is fired after the lock is released, so listeners run
            // without holding this server's monitor.
            fireTopologyChangedEvent();
        } finally {
            SecurityManager.becomeNOTTheSuperDood();
        }
    }


    /**
     * Gets all the targets currently in the topology
     *
     * @return An array of the Targets that are currently in the system
     * or null if the topology has not been initialized
     **/
    public Target[] getTargets()
    {
        // Returns null before the first topology is built, so every caller must check for null
        // before iterating.
        if( mTopology == null ){
            return null;
        } else {
            return (Target[])mTopology.getTargets();
        }
    }
    
    /**
     * Gets all the deployment targets currently in the topology
     *
     * @return An array of the Targets that are currently in the system
     * or null if the topology has not been initialized
     **/
    public Target[] getDeploymentTargets()
    {
        // Same array as getTargets, including null before the topology exists.
        return getTargets();
    }

    /**
     * Returns all of the targets in the system that are of the same type.
     */
    public Target[] getTargets(int pTargetType) {
        Target[] result = null;
        Target[] allTargets = getTargets();
        // Returns null when there is no topology or it is empty, but an empty array when targets
        // exist and none has this type ordinal.
        if (allTargets != null && allTargets.length != 0) {
            List<Target> targets = new ArrayList<Target>();
            for (int tItr = 0; tItr < allTargets.length; tItr++) {
                int type = allTargets[tItr].getType().getOrdinalValue();
                if (type == pTargetType) {
                    targets.add(allTargets[tItr]);
                }
            }

            result = targets.toArray(new Target[targets.size()]);
        }
        return result;
    }

    /**
     * Returns all of the Targets in the system
     * that are One Off Targets.
     */
    public List getOneOffTargets() {
        Target[] targets = getTargets();
        // Returns null without a topology, otherwise a list that may be empty.
        if (targets == null) {
            return null;
        }

        List oneOffTargets = new ArrayList();

        for (int tItr = 0; tItr < targets.length; tItr++) {
            if (targets[tItr].isOneOff()) {
                oneOffTargets.add(targets[tItr]);
            }
        }

        return oneOffTargets;
    }


    /**
     * Finds a target by name in the topology
     *
     * @param pTargetName The name of the Target to find
     * @return the target if one was found
     **/
    public Target getTargetByName(String pTargetName)
    {
        // Returns null before the topology exists, as well as for an unknown name.
        if( mTopology == null ){
            return null;
        } else {
            return mTopology.getTargetByName(pTargetName);
        }
    }


    /**
     * Finds a target by id in the topology
     *
     * @param pTargetID The ID of the Target to find
     * @return the target if one was found
     **/
    public Target getTargetByID(String pTargetID)
    {
        // Returns null before the topology exists, as well as for an unknown id.
        if( mTopology == null ){
            return null;
        } else {
            return mTopology.getTargetByID(pTargetID);
        }
    }


    /**
     * Gets a reference to a Deployment by its deployment id.
     * Returns the target's current deployment if it matches,
     * otherwise a deployment created from the pending deployment.
     *
     * @param pDeploymentID A Deployment ID
     * @return The Deployment if found
     * @throws DeploymentException thrown if there is an incosistency
     *                            in the data state or if there is a repository problem
     **/
    public Deployment getDeploymentByID(String pDeploymentID)
        throws DeploymentException
    {
        // insureCleanStartup is called before any lookup, so nothing is read until doStartService
        // has finished.
        this.insureCleanStartup();

        PendingDeploymentHome pendingHome =
            ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

        PendingDeployment pd = null;
        try {
            pd = pendingHome.findById(pDeploymentID);
            // A pending record whose target is not in the current topology yields null, the same
            // result as an unknown id.
            Target t = getTargetByID(pd.getTargetID());
            if( t == null ){
                return null;
            }

            Deployment current = t.getCurrentDeployment();
            // When the target is running this deployment, the live object is returned so its
            // status reflects current progress. Otherwise a new object is built from the pending
            // record.
            if( current != null && current.getDeploymentID().equals(pd.getId()) ){
                return current;
            } else {
                return getDeploymentFactory().createDeployment(t.mServer, pd);
            }
        } catch (ObjectNotFoundException onfe){
            // An unknown id returns null. Other finder errors are wrapped in DeploymentException,
            // and an EJBException is unwrapped to its cause.
            return null;
        } catch (FinderException fe){
            throw new DeploymentException(fe);
        } catch (EJBException ejbe) {
            throw new DeploymentException(ejbe.getCausedByException());
        }
    }

    
    /**
     * Gets all deployments (running and pending) associated with the passed in
     * project objects.
     *
     * @param pProjects An array of projects to see if there are any deployments
     *        which match the passed in project ids.
     * @return Returns all of the deployments which match the incoming projects,
     *        could be null or of mixed status and mode.
     * @throws DeploymentException is thrown if there is an PersistenceException of a Data Store problem.
     *
     * @see #getDeploymentsForProjects(java.lang.String[])
     **/
    public Deployment[] getDeploymentsForProjects(Project[] pProjects)
        throws DeploymentException
    {
        this.insureCleanStartup();

        // A null project array returns null. Otherwise the IDs are passed to the private String[]
        // overload.
        if( pProjects == null ){
            return null;
        } else {
            String[] projectIDs = getProjectIDs(pProjects);
            return getDeploymentsForProjects(projectIDs);
        }
    }


     /**
     * Gets all deployments (running and pending) associated with the passed in project.
     *
     * @param pProject The projects to see if there are any deployments
     *        which match the passed in project ids.
     * @return Returns all of the deployments which match the incoming projects,
     *        could be null or of mixed status and mode.
     * @throws DeploymentException is thrown if there is an PersistenceException of a Data Store problem.
     *
     */
     public Deployment[] getDeploymentsForProject(Project pProject)
         throws DeploymentException {
         this.insureCleanStartup();

         // A single project is wrapped in a one-element array so it follows the same lookup as the
         // array form.
         if (pProject == null) {
             return null;
         } else {
             Project[] projectArr = new Project[]{pProject};
             String[] projectIDs = getProjectIDs(projectArr);
             return this.getDeploymentsForProjects(projectIDs);
         }
     }
     
     
     
    public void updateDeploymentProgress(String pDafDeploymentId, int pDeploymentMode,
    		boolean pIsDeploymentFirstPass) {
        // Progress is scaled to at most 90%.
    	DeploymentManager dm = (DeploymentManager) Nucleus.getGlobalNucleus().resolveName("/atg/deployment/DeploymentManager");
    	// A deployment that is no longer running leaves its last stored percentage unchanged.
    	if (!dm.isDeploymentRunning(pDafDeploymentId)) {
			return;
		}
    	DeploymentProgress dp = dm.getDeploymentProgress(pDafDeploymentId);
    	double pctDone = 0;
    	if (dp != null) {
    	    // Math.round returns a whole number, so pctDone starts as a whole percent between 0
    	    // and 90. For example, 30 of 60 units of work gives 0.5 * 90 = 45.
    	    pctDone = Math.round(( (double) dp.getWorkCompleted() / (double) dp.getTotalWork()) * 90);
    	    // In mode 11 each pass covers half of the scale; the second pass is
    	    // recognized by the -switch suffix on the DAF id.
    	    if (pDeploymentMode == 11) {
    	        // In mode 11 the two passes split the scale. The first pass shows half the scaled
    	        // value: 45 becomes 22.5. A DAF id containing "-switch" adds 50 to that: 22.5
    	        // becomes 72.5. So the first pass covers 0 to 45 and the second covers 50 to 95.
    	        pctDone = pctDone / 2;
    	        if (pDafDeploymentId.indexOf("-switch") != -1) {
    	            pctDone += 50;
    	        }
    	    }
    	} else if (dp == null && !pIsDeploymentFirstPass){
    		// No progress object after the first pass means the first pass has finished, so 50 is
    		// reported. During the first pass a missing progress object leaves 0.
    		pctDone = 50;
    	}
    	// This drops the fraction by splitting on the decimal point, with no rounding. 72.5 prints
    	// as "72.5" and is stored as "72"; 50.0 is stored as "50".
    	String[] pctDoneTrunc = StringUtils.splitStringAtString(Double.toString(pctDone), ".");
    	// Progress is stored under the part of the DAF id before its first "-". Both passes of the
    	// same deployment, with and without "-switch", therefore write to one entry.
    	String[] deployIdParts = StringUtils.splitStringAtString(pDafDeploymentId, "-");
    	setDeploymentPercentageComplete(deployIdParts[0], pctDoneTrunc[0]);
    }

    /**
     * Sets the Deployment Percentage complete. The param {@code pPubDeploymentId} is the Deployment ID Human version.
     *
     * @param pPubDeploymentId Publishing deployment Human
     * @param pPercentageComplete Percentage complete set for a deployment
     */
	public void setDeploymentPercentageComplete(String pPubDeploymentId, String pPercentageComplete) {
		// Keys are the part of the deployment id before the first "-". Values are whole
		// percentages held as strings, such as "72".
		this.mDeploymentProgress.put(pPubDeploymentId, pPercentageComplete);
    }
	
	/**
     * Retrieve the current deployment percentage complete for a deployment. The param {@code pPubDeploymentId} is the Deployment ID Human version.
     * @param pPubDeploymentId the deployment id
     * @return the percentage complete or null if not available
     */
	public String getDeploymentPercentageComplete(String pPubDeploymentId) {
		// Returns null for a deployment whose progress has not been recorded.
		return (String) this.mDeploymentProgress.get(pPubDeploymentId);
	}

    public String generateManifest(String pProjectID)
          throws DeploymentException
    {
    	return null;
     
	}

    /**
     * Gets the cluster name.
     *
     * @return the cluster name
     */
    public String clusterName() {
            // The clusterName property must be set before this is called.
            return this.mClusterName.getClusterName();
    }


    /**
     * Ensures that the server has started up cleanly before continuing
     *
     * @throws DeploymentException
     *      if the server is in an unknown state or doStart() failed
     **/
    void insureCleanStartup()
        throws DeploymentException
    {
        // mCleanStart is set only at the end of doStartService and cleared first in doStopService,
        // so calls made before start completes or after stop begins are refused.
        if( ! mCleanStart ){
            ResourceUtil.exception("SVR_ERR_FAILED_STARTUP");
        }
    }


    /**
     * Returns the RMI URI of the CurrentDeployment service,
     * or null if that service is not available.
     **/
    String getCurrentDeploymentURI()
    {
        // The URI is built once and cached. While the CurrentDeployment service cannot be
        // resolved, it stays null and the lookup is retried on each call.
        if( mCurrentDeploymentURI == null ){
            // If the service has not been created for some reason then null out
            if( getNucleus().resolveName("/atg/epub/deployment/CurrentDeployment", true) != null ){
                mCurrentDeploymentURI = "rmi://" + getRmiServer().getHostName() +
                    ":" + getRmiServer().getPort() +
                    "/atg/epub/deployment/CurrentDeployment";
            }
        }
        return mCurrentDeploymentURI;
    }


    /**
     * Recovers on-going or pending deployments for this server.  This is called only on
     * initial startup or reinitialization of the topology.
     **/
    void recoverDeployments(){
        // Runs only from reinitializeTopology when no topology existed before, after the new
        // targets are initialized.
        Status[] ss = StatusUtil.read(this, mDataDirectory, this);
        for( int i=0; ss != null && i<ss.length; i++ ){
            // Only status records written by this server name, and whose target still exists, are
            // recovered. The rest are logged and left alone.
            if( ss[i].getDeploymentServer() != null &&
                ss[i].getDeploymentServer().equals(mServerNameService.serverName()) &&
                getTargetByName(ss[i].getTarget()) != null ){
                Target t = getTargetByName(ss[i].getTarget());
                t.recoverDeployment(ss[i]);
            } else if( isLoggingWarning() ){
                logWarning(ResourceUtil.format(RConstants.UNKNOWN_RECOVERED_STATUS, ss[i]));
            }
        }
    }


    /**
     * Retrieves a single project from the persistent store.
     *
     * @param pProjectID The project id to fetch
     * @return The Project definition
     * @throws DeploymentException if there is a repository error or if the
     *   projectID does not exist
     **/
    Project fetchProject(String pProjectID)
        throws DeploymentException
    {
        try {

            ProjectHome home =
                (ProjectHome)
                ProjectConstants.getPersistentHomes().getProjectHome();

            // A null result and ObjectNotFoundException both go to ERR_PROJECT_NOT_FOUND. Other
            // finder errors use ERR_SYSTEM_FINDING_PROJECT, with an EJBException unwrapped to its
            // cause.
            Project p = home.findById(pProjectID);
            if( p == null ){
                ResourceUtil.exception("ERR_PROJECT_NOT_FOUND", pProjectID);
            }
            return p;
        } catch (ObjectNotFoundException onfe){
            ResourceUtil.exception(onfe, "ERR_PROJECT_NOT_FOUND", pProjectID);
        } catch (FinderException fe){
            ResourceUtil.exception(fe, "ERR_SYSTEM_FINDING_PROJECT", pProjectID);
        } catch (EJBException ejbe) {
            ResourceUtil.exception(ejbe.getCausedByException(), "ERR_SYSTEM_FINDING_PROJECT", pProjectID);
        }
        return null;
    }

    /**
     * Calls fetchProject for each provided id in the array.
     * The resulting array will echo the incoming order with the inclusion of nulls
     *
     * @param pProjectIDs the Array of Project ID to fetch
     * @return the array of corresponding Projects
     * @throws DeploymentException if any project can not be found as a result of
     * calling fetchProject.
     *
     * @see #fetchProject(java.lang.String)
     **/
    Project[] fetchProjects(String[] pProjectIDs)
        throws DeploymentException
    {
        // A null or empty id array returns null. Otherwise every id is fetched in order, and a
        // missing project goes to ResourceUtil.exception through fetchProject.
        if( pProjectIDs == null || pProjectIDs.length == 0 ){
            return null;
        } else {
            Project[] projects = new Project[pProjectIDs.length];
            for( int i=0; i<pProjectIDs.length; i++ ){
                projects[i] = fetchProject(pProjectIDs[i]);
            }
            return projects;
        }
    }


    public int getCountOfPendingDeployments() throws DeploymentException
    {
        try {
            PendingDeploymentHome pendingHome =
                ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

            // With no topology there are no target ids, so the count is 0 and the store is not
            // queried.
            String[] targetIDs = getTargetIDs();
            if( targetIDs == null ){
                return 0;
            }

           int countOfQueued = pendingHome.countOfQueuedDeployments(targetIDs);
           int countOfScheduled = pendingHome.countOfScheduledDeployments(targetIDs);
            // Pending means queued plus scheduled across every target in the topology.
            return countOfQueued + countOfScheduled;

        } catch (EJBException exp){
            throw new DeploymentException(exp.getCausedByException());
        } catch (FinderException exp){
            throw new DeploymentException(exp);
        }
    }


    /**
     * Returns the pending deployments (queued and scheduled) for the targets of this deployment server.
     * QUEUED has precedence over SCHEDULED and therefore queued for the topology is returned before scheduled.
     *
     * @param pStartIndex The offset into the pending entries
     * @param pCount The number of entries to return or all by specifying -1
     * @return Entries known to be pending for this server
     * @throws DeploymentException if there is an error reading the pending/queuedDeployments table
     **/
    public Deployment[] getPendingDeployments(int pStartIndex, int pCount)
        throws DeploymentException
    {
        // A count of 0 returns null before any lookup. A count of -1 means no limit.
        if (pCount == (int) 0) {
            return null;
        }
        try {
            String[] targetIDs = getTargetIDs();
            if (targetIDs == null) {
                return null;
            }

            Collection scheduled = Collections.EMPTY_LIST;
            Collection queued = Collections.EMPTY_LIST;
            PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
            int countOfQueued = pendingHome.countOfQueuedDeployments(targetIDs);
            int countOfScheduled = pendingHome.countOfScheduledDeployments(targetIDs);
            if (isLoggingDebug()) {
                logDebug("Target.getPendingDeployments(): Count of QUEUED: " + countOfQueued + " Count of SCHEDULED: " + countOfScheduled);
            }
            // Start 0 with count -1 means every pending entry. It skips the counting arithmetic
            // below and returns all queued entries followed by all scheduled ones.
            if ((pStartIndex == 0) &&
                (pCount == -1)) {
                if (isLoggingDebug()) {
                    logDebug("Target.getPendingDeployments(): get all QUEUED and SCHEDULED ones. pStartIndex: " + pStartIndex + " pCount:" + pCount + " queued size:" + countOfQueued);
                }
                Deployment[] queuedDeployments = getQueuedDeployments(0, -1);
                if (queuedDeployments != null) {
                    queued = Arrays.asList(queuedDeployments);
                }
                Deployment[] scheduledDeployments = getScheduledDeployments(0, -1);
                if (scheduledDeployments != null) {
                    scheduled = Arrays.asList(scheduledDeployments);
                }
                Collection allDeployments = new ArrayList(queued);
                allDeployments.addAll(scheduled);
                if (allDeployments.size() == (int) 0) {
                    return null;
                } else {
                    return(Deployment[]) allDeployments.toArray(new Deployment[0]);
                }
            }
            // Start index beyond queued
            if ((pStartIndex + 1) > countOfQueued) {
                if (isLoggingDebug()) {
                    logDebug("Target.getPendingDeployments(): start index is beyond queued, looking at SCHEDULED ones only. pStartIndex: " + pStartIndex + " pCount:" + pCount + " queued size:" + countOfQueued);
                }
                // The start index lies past every queued entry, so only scheduled entries can be
                // returned. The index is moved into the scheduled range by subtracting the queued
                // count. With 3 queued, start 5 and count 4, this asks for scheduled entries from
                // index 2, count 4.
                Deployment[] scheduledDeployments = getScheduledDeployments(pStartIndex - countOfQueued, pCount);
                return scheduledDeployments;
            }
            // Start index within queued
            if (isLoggingDebug()) {
                logDebug("Target.getPendingDeployments(): start index is within queued, looking at both SCHEDULED (perhaps) and QUEUED ones. pStartIndex: " + pStartIndex + " pCount:" + pCount + " queued size:" + countOfQueued);
            }
            // Get all of the queued ones
            Deployment[] queuedDeployments = getQueuedDeployments(0, -1);
            if (queuedDeployments != null) {
                queued = Arrays.asList(queuedDeployments);
            }
            // Do we ALSO need scheduled ones?
            if ((pStartIndex + 1 + pCount) > countOfQueued) {
                // This is how many scheduled entries are needed after the queued entries left from
                // pStartIndex. With 3 queued, start 1 and count 4, two queued entries remain, so 4
                // - 2 = 2 scheduled entries are fetched from index 0. With start 0 and count 3 the
                // result is 0, and getScheduledDeployments returns null for that, so no scheduled
                // entries are added.
                int howManyMore = pCount - (countOfQueued - pStartIndex);
                if (isLoggingDebug()) {
                    logDebug("Target.getPendingDeployments(): querying for scheduled ones. howManyMore: " + howManyMore);
                }
                Deployment[] scheduledDeployments = getScheduledDeployments(0, howManyMore);
                if (scheduledDeployments != null) {
                    scheduled = Arrays.asList(scheduledDeployments);
                }
            } else {
                if (isLoggingDebug()) {
                    logDebug("Target.getPendingDeployments(): start index and count do not take us beyond QUEUED deployments. Not querying for scheduled ones. pStartIndex: " + pStartIndex + " pCount:" + pCount + " queued size:" + countOfQueued);
                }
            }
            Collection allDeployments = new ArrayList(queued);

            allDeployments.addAll(scheduled);

            // The combined list begins at queued index 0, so the caller's original start and count
            // apply to it unchanged.
            Collection subset = Utils.subset(allDeployments, pStartIndex, pCount);
            if (subset.size() == (int) 0) {
                return null;
            } else {
                return(Deployment[]) subset.toArray(new Deployment[0]);
            }

        } catch (EJBException e) {
            throw new DeploymentException(e.getCausedByException());
        } catch (ObjectNotFoundException e) {
            return null;
        } catch (FinderException e) {
            throw new DeploymentException(e);
        }

    }

    public int getCountOfQueuedDeployments() throws DeploymentException
    {
        try {
            PendingDeploymentHome pendingHome =
                ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

            String[] targetIDs = getTargetIDs();
            if( targetIDs == null ){
                return 0;
            }

           int countOfQueued = pendingHome.countOfQueuedDeployments(targetIDs);
            return countOfQueued;

        } catch (EJBException exp){
            throw new DeploymentException(exp.getCausedByException());
        } catch (FinderException exp){
            throw new DeploymentException(exp);
        }
    }

    public Deployment[] getQueuedDeployments(int pStartIndex, int pCount)
            throws DeploymentException {
         if (pCount == (int) 0) {
            return null;
        }
        ArrayList deployments = new ArrayList();
        

        Target[] targets = getTargets();
        if (targets == null) {
            return null;
        }

        for (int i = 0; i < targets.length; i++) {
            // Every queued entry is collected from each target in topology order. The window is
            // applied only once the full list is assembled, so the start index counts across all
            // targets.
            Deployment[] deploymentsForTarget = targets[i].getQueuedDeployments(0, -1);
            if (deploymentsForTarget != null) 
            {
                deployments.addAll(Arrays.asList(deploymentsForTarget));
            }
        }

        // An empty window returns null, never an empty array.
        Collection subset = Utils.subset(deployments, pStartIndex, pCount);
        if (subset.size() == (int) 0) {
            return null;
        } else {
            return(Deployment[]) subset.toArray(new Deployment[0]);
        }
    }

    public int getCountOfScheduledDeployments() throws DeploymentException
    {
        try {
            PendingDeploymentHome pendingHome =
                ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

            String[] targetIDs = getTargetIDs();
            if( targetIDs == null ){
                return 0;
            }

           int countOfScheduled = pendingHome.countOfScheduledDeployments(targetIDs);
            return countOfScheduled;

        } catch (EJBException exp){
            throw new DeploymentException(exp.getCausedByException());
        } catch (FinderException exp){
            throw new DeploymentException(exp);
        }
    }

    public Deployment[] getScheduledDeployments(int pStartIndex, int pCount)
            throws DeploymentException {
        if (pCount == (int) 0) {
            return null;
        }

        PendingDeploymentHome pendingHome =
            ProjectConstants.getPersistentHomes().getPendingDeploymentHome();

        String[] targetIDs = getTargetIDs();
        if (targetIDs == null) {
            return null;
        }

        try {
            // Paging is passed to the finder, so only the requested window is turned into
            // Deployment objects.
            Collection scheduledDeps = pendingHome.findScheduledDeployments(targetIDs, pStartIndex, pCount);
            ArrayList deployments = new ArrayList(scheduledDeps.size());
            Iterator iter = scheduledDeps.iterator();
            while (iter.hasNext()) {
                PendingDeployment pending = (PendingDeployment) iter.next();
                deployments.add(getDeploymentFactory().createDeployment(this, pending));
            }
            // No scheduled entries returns null, never an empty array. An ObjectNotFoundException
            // is treated the same way.
            if (deployments.size() == (int) 0) {
                return null;
            } else {
                return(Deployment[]) deployments.toArray(new Deployment[0]);
            }

        } catch (EJBException exp) {
            throw new DeploymentException(exp.getCausedByException());
        } catch (ObjectNotFoundException e) {
            return null;
        } catch (FinderException exp) {
            throw new DeploymentException(exp);
        }
    }

    

 /**
     * Given a Project, returns the set of targets to which this project
     * has been successfully deployed.
     *
     * @param pProject - The project to inspect.
     * @return - A set of targets, empty if the project is not deployed to any target
     * @throws FinderException  any underlying error
     */
    public Set<Target> getDeployedTargets(Project pProject)
     throws FinderException {
      Set<Target> deployedTargets = new HashSet<Target>();
      Target[] targets = getTargets();
      // An empty set, never null, is returned when no topology exists or it has no targets.
      if (targets == null || targets.length == 0) {
     	    return deployedTargets;
	  }
      for (int t = 0; t < targets.length; t++) {
        Map statuses = pProject.getDeploymentStatuses();
        if (statuses != null) {
            statuses.get(targets[t].getID());
            // A target is included only when the project has a deployment status map and
            // Utils.isMarkedDeployed accepts that target.
            if (Utils.isMarkedDeployed(pProject, targets[t])) {
                deployedTargets.add(targets[t]);
            }
        }
      }

       
       return deployedTargets;
    }

    public Set<ManagedElement> getLockedAssets(String pCurrentProjectId, String pLockingProjectId) throws DeploymentException {
        Project currentProject = fetchProject(pCurrentProjectId);
        Project lockingProject = fetchProject(pLockingProjectId);
        // Get current project assets
        Set<ManagedElement> projectAssets = (Set)currentProject.getAssets();
        // Assets are compared by versionless URI, so different versions of the same asset count as
        // one.
        Set currentProjectAssetURIs = new HashSet();
        for ( ManagedElement asset: projectAssets)
        {
            currentProjectAssetURIs.add(asset.getURI().getVersionlessURI());
        }
        // Get locking project assets
        Set<ManagedElement> lockingProjectAssets = (Set)lockingProject.getAssets();
        // Return the intersection of them
        Set<ManagedElement> intersectingAssets = new HashSet<ManagedElement>();
        // The returned elements are the locking project's versions of the shared assets.
        for (ManagedElement lockingProjectAsset : lockingProjectAssets) {
           if(currentProjectAssetURIs.contains(lockingProjectAsset.getURI().getVersionlessURI()))
           {
               intersectingAssets.add(lockingProjectAsset);
           }
        }
       
       return intersectingAssets;
    }

    private Deployment[] getDeploymentsForProjects(String[] pProjectIDs)
        throws DeploymentException
    {


        // Pending matches come from the persistent store; running ones come from each target's
        // current deployment below.
        Deployment[] pendingDeps = getPendingDeploymentsForProjects(pProjectIDs);

    	List outputDeployments = new ArrayList(0);
        if( pendingDeps != null ){
            outputDeployments.addAll(Arrays.asList(pendingDeps));
        }

        // Get all running deployments associated with each target in the topology
        Target[] targets = getTargets();

		// Each running deployment that covers any requested project is inserted at index 0, so
		// running deployments come before pending ones. The contains check keeps one entry even
		// when a deployment matches several projects or is already in the pending list.
		String[] pids = null;

		for( int tIdx=0; targets != null && tIdx<targets.length; tIdx++ ){
            Deployment cd = targets[tIdx].getCurrentDeployment();

            if( cd != null ){
                pids = cd.getProjectIDs();
				for( int pIdx=0; pids != null && pIdx<pids.length; pIdx++ ){
                    for( int pInIdx=0; pProjectIDs != null && pInIdx<pProjectIDs.length; pInIdx++ ){
						if( pids[pIdx].equals(pProjectIDs[pInIdx]) && ! outputDeployments.contains(cd) ){
                            outputDeployments.add(0,cd);
                        }
                    }
                }
            }
        }

        // The result is never null here. With no matches it is the shared zero-length array.
        return (Deployment[]) outputDeployments.toArray(sDeploymentArray);
    }

    /**
     * <p>
     * Retrieves all deployments pending for the specified projects.
     * </p>
     *
     * @param pProjectIDs
     *            the project IDs
     * @return the pending deployments
     * @throws DeploymentException
     *             if an error occurs while querying persistent store
     */
    public Deployment[] getPendingDeploymentsForProjects(String[] pProjectIDs)
        throws DeploymentException {
        // A null id array returns null. An empty match returns an empty array, and an
        // ObjectNotFoundException returns null.
        if (pProjectIDs == null) {
            return null;
        } else {
            try {
                PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
                // Start 0 with count -1 asks the finder for every pending deployment of these
                // projects.
                Collection pendingDeps = pendingHome.findAllPendingDeploymentsForProjects(pProjectIDs, 0, -1);
                ArrayList deployments = new ArrayList(pendingDeps.size());
                Iterator iter = pendingDeps.iterator();
                while (iter.hasNext()) {
                    PendingDeployment pending = (PendingDeployment) iter.next();
                    deployments.add(getDeploymentFactory().createDeployment(this, pending));
                }
                return(Deployment[]) deployments.toArray(new Deployment[0]);
            } catch (EJBException exp) {
                throw new DeploymentException(exp.getCausedByException());
            } catch (ObjectNotFoundException e) {
                return null;
            } catch (FinderException exp) {
                throw new DeploymentException(exp);
            }
        }
    }


    /**
     * <p>
     * Counts all deployments pending for the specified projects.
     * </p>
     *
     * @param pProjectIDs
     *            the project IDs
     * @return the number of pending deployments
     * @throws DeploymentException
     *             if an error occurs while querying persistent store
     */
    public int getCountOfPendingDeploymentsForProjects(String[] pProjectIDs)
        throws DeploymentException {
        // A null id array counts as 0 without querying the store.
        if (pProjectIDs == null) {
            return 0;
        } else {
            try {
                PendingDeploymentHome pendingHome = ProjectConstants.getPersistentHomes().getPendingDeploymentHome();
                int pendingDeps = pendingHome.countOfAllPendingDeploymentsForProjects(pProjectIDs);
                return pendingDeps;
            } catch (EJBException exp) {
                throw new DeploymentException(exp.getCausedByException());
            } catch (FinderException exp) {
                throw new DeploymentException(exp);
            }
        }
    }

    /**
     * <p>
     * Retrieves all deployments pending for the specified project.
     * </p>
     *
     * @param pProjectId
     *            the project ID
     * @return the pending deployments
     * @throws DeploymentException
     *             if an error occurs while querying persistent store
     */
    public Deployment[] getPendingDeploymentsForProject(String pProjectId)
        throws DeploymentException {
        // The single id is wrapped in a one-element array and follows the same path as the array
        // form.
        String[] projectIDs = new String[]{pProjectId};
        return this.getPendingDeploymentsForProjects(projectIDs);
    }


    /**
     * Gets the target id's of the existing set of targets.
     *
     * @return The target id's, or null if the topology has not been initialized
     **/
    private String[] getTargetIDs()
    {
        Target[] targets = getTargets();
        if( targets == null ){
            return null;
        }
        // The id array has the same order and length as getTargets, so index i here is target i.
        String[] targetIDs = new String[targets.length];
        for( int i=0; i<targets.length; i++ ){
            targetIDs[i] = targets[i].getID();
        }

        return targetIDs;
    }


    /**
     * Gets the corresponding IDs from the passed in project set.
     *
     * @param pProjects The projects to get ID's for from post persistence.
     * @return the project ID's of the passed in collection of projects
     **/
    public static String[] getProjectIDs(Project[] pProjects)
    {
        if( pProjects == null ){
            return null;
        } else {
            // The returned IDs keep the input order and length.
            String[] projectIDs = new String[pProjects.length];
            for( int i=0; i<pProjects.length; i++ ){
                projectIDs[i] = pProjects[i].getId();
            }
            return projectIDs;
        }
    }

}
