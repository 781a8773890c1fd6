package atg.epub.search.indexing;

import atg.adapter.version.VersionUtils;
import atg.core.util.StringUtils;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.event.DeploymentEvent;
import atg.deployment.common.event.DeploymentEventListener;
import atg.deployment.server.DeploymentServer;
import atg.deployment.server.Target;
import atg.nucleus.GenericService;
import atg.nucleus.Nucleus;
import atg.nucleus.PostStartupAction;
import atg.nucleus.ServiceException;
import atg.repository.Repository;
import atg.repository.RepositoryException;
import atg.repository.RepositoryItemDescriptor;
import atg.repository.search.indexing.IndexingOutputConfig;
import atg.repository.search.indexing.Utils;
import atg.search.SearchAdminException;
import atg.search.core.RemoteSynchronizationInvoker;
import atg.search.core.RemoteSynchronizationInvokerService;
import atg.search.core.SynchronizationInvoker;

import java.rmi.RemoteException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

/**
 * Listens for deployment events affecting content items that are indexed by an
 * {@link atg.repository.search.indexing.IndexingOutputConfig IndexingOutputConfig}
 * component and submits an indexing job to reindex those content items.
 * <p/>
 * At the beginning of synchronization the recording of incremental change
 * events may be suspended for the affected IndexingOutputConfigs; when the
 * deployment is complete recording is re-enabled and the indexing job is
 * submitted.
 *
 * @see atg.repository.search.indexing.IndexingOutputConfig
 */
public class IndexingDeploymentListener extends GenericService implements DeploymentEventListener,
        PostStartupAction {
    /**
     * Class Version string.
     */
    public static String CLASS_VERSION =
            "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/epub/search/indexing/IndexingDeploymentListener.java#2 $$Change: 532316 $";

    /**
     * A shared zero-length array returned while no components are configured.
     */
    private static final IndexingOutputConfig[] EMPTY_INDEXING_OUTPUT_CONFIG_LIST = {};


    // -----------------------------------------------------------------------------------
    // PROPERTIES

    //---------------------------------------------------------------------------------------------
    // property: deploymentServer
    private DeploymentServer mDeploymentServer;

    /**
     * The local deployment server component.
     *
     * @param pDeploymentServer the deployment server component
     */
    public void setDeploymentServer(DeploymentServer pDeploymentServer) {
        mDeploymentServer = pDeploymentServer;
    }

    /**
     * Returns the deployment server component.
     * @return the DeploymentServer component
     */
    public DeploymentServer getDeploymentServer() {
        return mDeploymentServer;
    }

    //---------------------------------------------------------------------------------------------
    // property: disableChangeEventRecording
    private boolean mDisableChangeEventRecording = true;

    /**
     * <p>If <code>true</code>, the incremental loaders of the affected
     * IndexingOutputConfig components stop recording incremental item change
     * events during deployment of deployment type 1. Change events are turned
     * off at the beginning of synchronization and reenabled when deployment
     * is complete.
     *
     * @param pDisable <code>true</code> to disable change event recording
     */
    public void setDisableChangeEventRecording(boolean pDisable) {
        mDisableChangeEventRecording = pDisable;
    }

    /**
     * Checks if change event recording is disabled.
     *
     * @return <code>true</code> if change event recording has been disabled
     *         on this listener
     *
     * @see #setDisableChangeEventRecording(boolean)
     */
    public boolean isDisableChangeEventRecording() {
        return mDisableChangeEventRecording;
    }

    //---------------------------------------------------------------------------------------------
    // property: remoteSynchronizationInvokerService
    private RemoteSynchronizationInvokerService mRemoteSynchronizationInvokerService;

    /**
     * Sets an {@link RemoteSynchronizationInvokerService} component which
     * resolves to a {@link RemoteSynchronizationInvoker} running on the
     * SearchAdmin server.
	 *
     * @param pService the remote synchronization invoker service
     * @beaninfo description: The RemoteSynchronizationInvokerService
     * component.
     */
    public void setRemoteSynchronizationInvokerService(
            RemoteSynchronizationInvokerService pService) {
        mRemoteSynchronizationInvokerService = pService;
    }

    /**
     * Returns the RemoteSynchronizationInvokerService component.
     *
     * @return the RemoteSynchronizationInvokerService component
     */
    public RemoteSynchronizationInvokerService getRemoteSynchronizationInvokerService() {
        return mRemoteSynchronizationInvokerService;
    }

    //---------------------------------------------------------------------------------------------
    // property: indexingOutputConfigs array
    private String[] mIndexingOutputConfigs;

    /**
     * Set the list of IndexingOutputConfig component paths/names to use for
     * processing incremental reindexing.  This list is is used to filter
     * which IndexingOutputConfig components should be processed for
     * deployment events that are received on this listener.
     *
     * @param pConfigs set of IndexingOutputConfig component paths.
     */
    public void setIndexingOutputConfigs(String[] pConfigs) {
        mIndexingOutputConfigs = pConfigs;
    }

    /**
     * Returns the list of IndexingOutputConfig component paths.
     *
     * @return the list of IndexingOutputConfig component paths.
     */
    public String[] getIndexingOutputConfigs() {
        return mIndexingOutputConfigs;
    }

    //---------------------------------------------------------------------------------------------
    // property: indexingOutputConfigComponents array
    private IndexingOutputConfig[] mIndexingOutputConfigComponents;

    /**
     * Set an array of IndexingOutputConfig components to use for processing
     * incremental reindexing. This list of components is used to filter which
     * IndexingOutputConfigs should be processed when a deployment event is
     * received.
     *
     * <p>The PostStartupAction resolves the
     * {@link #setIndexingOutputConfigs(String[]) IndexingOutputConfigs} array
     * and, if at least one component could be resolved, populates this field
     * with the resolved IndexingOutputConfig components.
     *
     * @param pConfigs set of IndexingOutputConfig components
     * @see #performAction()
     * @see #setIndexingOutputConfigs(String[])
     */
    public void setIndexingOutputConfigComponents(
            IndexingOutputConfig[] pConfigs) {
        mIndexingOutputConfigComponents = pConfigs;
    }

    /**
     * Returns the list of IndexingOutputConfig components.
     *
     * @return the list of IndexingOutputConfig components.
     */
    public IndexingOutputConfig[] getIndexingOutputConfigComponents() {
        // Never returns null, so callers can loop over the result without a check.
        return (mIndexingOutputConfigComponents == null)
                ? EMPTY_INDEXING_OUTPUT_CONFIG_LIST
                : mIndexingOutputConfigComponents;
    }

    // -----------------------------------------------------------------------------------
    // DEPLOYMENT EVENT HANDLERS

    //---------------------------------------------------------------------------------------------

    /**
     * Handle deployment event.
     *
     * @param pEvent the deployment event
     *
     * @see atg.deployment.common.event.DeploymentEvent
     */
    public void deploymentEvent(DeploymentEvent pEvent) {
        if (isLoggingDebug())
            logDebug("deploymentEvent() pEvent = " + pEvent);

        // Only state 402 and state 2 do anything; every other state is ignored. Recording that is
        // turned off at 402 stays off until a state 2 event for the same deployment arrives.
        switch (pEvent.getNewState()) {
            case 2: // deployment complete
                deploymentComplete(pEvent);
                break;

            case 402: // beginning of synchronization
                beginSynchronization(pEvent);
                break;

            default:
        }
    }

    // -----------------------------------------------------------------------------------
    // GENERIC SERVICE LIFECYCLE

    //---------------------------------------------------------------------------------------------
    // Registers this PostStartupAction instance with the global Nucleus.

    @Override
    public void doStartService() throws ServiceException {
        // Names are not resolved here. performAction runs after global Nucleus startup, and until
        // then getIndexingOutputConfigComponents returns the empty array, so events select no
        // IOCs.
        Nucleus.getGlobalNucleus().addPostStartupAction(this);
    }

    //---------------------------------------------------------------------------------------------
    // Convert IndexingOutputConfig component to their equivalent absolute names.

    public Set<String> getIndexingOutputConfigPaths(
            Set<IndexingOutputConfig> pOutputConfigs) {
        // The result is a set, so IOCs that share an absolute name collapse to one path.
        HashSet<String> result = new HashSet<String>();
        for (IndexingOutputConfig ioc : pOutputConfigs) {
            result.add(ioc.getAbsoluteName());
        }
        return result;
    }

    // -----------------------------------------------------------------------------------
    // POST STARTUP ACTION

    //---------------------------------------------------------------------------------------------
    // Resolve the component paths to IndexingOutputConfig instances.

    public void performAction() {
        LinkedList<IndexingOutputConfig> resolvedIocs =
                new LinkedList<IndexingOutputConfig>();

        if (getIndexingOutputConfigs() != null) {
            for (String iocPath : getIndexingOutputConfigs()) {
                Object obj = resolveName(iocPath);
                if (isLoggingDebug())
                    logDebug("IndexingOutputConfig: " + iocPath +
                            " is: " + obj);
                if (obj != null) {
                    // A path that resolves to a component of another type makes this cast throw
                    // ClassCastException, which escapes performAction and stops resolution of the
                    // remaining paths.
                    resolvedIocs.add((IndexingOutputConfig) obj);
                } else {
                    if (isLoggingError())
                        logError("Unable to resolve configured IndexingOutputConfig: " +
                                iocPath);
                }
            }
            // When no path resolves, the field is left as it was: either null or components set
            // directly. Directly set components are replaced only when at least one path resolves.
            if (resolvedIocs.size() > 0) {
                setIndexingOutputConfigComponents(resolvedIocs.toArray(
                            new IndexingOutputConfig[resolvedIocs.size()]));
            }
        }
    }


    // -----------------------------------------------------------------------------------
    // INTERNAL HELPERS

    //---------------------------------------------------------------------------------------------
    // Given a deployment target name and a versioned repository path, return
    // the repository path that the CA server is deploying to.

    protected String findTargetRepositoryPath(String pTargetName,
            String pRepositoryPath) {
        String result = null;

        // Returns null when the target is unknown, when the destinations map has no entry for the
        // path, or when reading the destinations fails. Callers treat null as "no destination".
        Target target = getDeploymentServer().getTargetByName(pTargetName);
        if (target != null) {
            try {
                // Map the sourceRepositoryPath to the equivalent DestinationRepository.
                result = (String) (target.getDestinations().get(pRepositoryPath));

                if (isLoggingDebug()) {
                    logDebug("For deployment target: " + pTargetName +
                            ", versioned repository: " + pRepositoryPath +
                            " maps to deployment target repository: " +
                            result);
                }
            } catch (DeploymentException de) {
                logError("Unable to get deployment destination for repository: " +
                        pRepositoryPath, de);
            }
        } else {
            logError("No DeploymentServer Target found for target name: " +
                pTargetName);
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    // Get the repository path from the IndexingOuputConfig

    protected String
        getIOCRepositoryPath(IndexingOutputConfig pIndexingOutputConfig) {
        // The path comes from the output item specifier, not from the synchronized repositories
        // map used for ancillary matching.
        String repositoryPath =
            pIndexingOutputConfig.getOutputItemSpecifier().getRepositoryPath();
        if (isLoggingDebug()) {
            logDebug("getIOCRepositoryPath() using configured repository path: " +
                repositoryPath);
        }
        return repositoryPath;
    }

    //---------------------------------------------------------------------------------------------
    // Test if the given IndexingOutputConfig should be selected for processing
    // for a given deployed repository and set of item descriptors

    protected boolean isIOCRelevant(String pRepositoryPath,
                                    Set pItemDescriptorNames,
                                    IndexingOutputConfig pIndexingOutputConfig) {
        // The target path is resolved as a Nucleus name relative to this component.
        Repository deployedRepository = (Repository) resolveName(pRepositoryPath);

        if (isLoggingDebug()) {
            logDebug("Testing IOC: " + pIndexingOutputConfig.getAbsoluteName());
            logDebug("  deployed repository path: " + pRepositoryPath);
            logDebug("  deployed repository = " + deployedRepository);
            logDebug("  IOC repository: " +
                    getIOCRepositoryPath(pIndexingOutputConfig));
            logDebug("  item descriptors: " + pItemDescriptorNames);
        }

        // With null names there is nothing to match, so the IOC is treated as not needing
        // reindexing.
        if (pItemDescriptorNames != null) {
            for (Iterator ii = pIndexingOutputConfig.getItemDescriptors().iterator();
                    ii.hasNext(); ) {
                RepositoryItemDescriptor iocItemDescriptor = (RepositoryItemDescriptor) ii.next();

                if (isLoggingDebug())
                    logDebug("testing IOC itemDescriptor: " +
                            iocItemDescriptor);

                // Iterate the deployment item descriptor names until we find
                // 1 that is a subtype of the IndexingOutputConfig item descriptor.
                for (Iterator yy = pItemDescriptorNames.iterator(); yy.hasNext(); ) {
                    String deploymentItemDescriptorName = (String) yy.next();

                    try {
                        RepositoryItemDescriptor deploymentItemDescriptor =
                                deployedRepository.getItemDescriptor(deploymentItemDescriptorName);

                        // Descriptors are compared by repository identity. A deployed descriptor
                        // whose repository is a different instance never matches, even if the
                        // names are equal.
                        if (deploymentItemDescriptor.getRepository() ==
                                iocItemDescriptor.getRepository()) {
                            // A match needs the deployed type to be a subtype of the IOC type as
                            // reported by Utils. The first match ends both loops and returns true.
                            if (Utils.isSubTypeOfItemDesc(deploymentItemDescriptor,
                                    iocItemDescriptor)) {
                                if (isLoggingDebug())
                                    logDebug("IOC item descriptor: " +
                                            iocItemDescriptor +
                                            " matches deployed item descriptor: " +
                                            deploymentItemDescriptor);

                                return true;
                            } else {
                                continue; // Test next deployment item descriptor
                            }
                        } else {
                            continue; // Test next deployment item descriptor
                        }
                    } catch (RepositoryException re) {
                        logError("Unable to get item descriptor: " +
                                deploymentItemDescriptorName +
                                ", from repository: " + pRepositoryPath);
                    }
                }
            }
        }

        return false; // No item descriptors matched, so no reindexing needed.
    }

    //---------------------------------------------------------------------------------------------
    // Given a deployment event, returns the set of IndexingOutputConfig
    // components that are configured to index the CA target repositories
    // designated as changed in the target system.

    protected Set<IndexingOutputConfig> getIndexingOutputConfigsForDeployment(
            DeploymentEvent pEvent) {
        Set<IndexingOutputConfig> result = new HashSet<IndexingOutputConfig>();

        if (pEvent.getAffectedRepositories() != null) {
            for (Iterator ii = pEvent.getAffectedRepositories().iterator(); ii.hasNext(); ) {
                String sourcePath = (String) ii.next();
                for (IndexingOutputConfig ioc : getIndexingOutputConfigComponents()) {
                    // The lookup depends only on the target and sourcePath but is repeated for
                    // each IOC. A missing target or destination therefore logs one error per
                    // configured IOC.
                    String targetPath = findTargetRepositoryPath(pEvent.getTarget(), sourcePath);
                    if (! StringUtils.isEmpty(targetPath)) {
                        // The item types entry may be absent. isIOCRelevant then receives null and
                        // returns false.
                        Set itemDescs = (Set)
                            pEvent.getAffectedItemTypes().get(getAffectedItemTypesKey(sourcePath));
                        if (isIOCRelevant(targetPath, itemDescs, ioc)) {
                            if (isLoggingDebug()) {
                                logDebug("IOC: " + ioc.getAbsoluteName() +
                                    " is relevant to repository: " + sourcePath +
                                    " and item descriptors: " + itemDescs);
                            }
                            result.add(ioc);
                        }
                    } else if (isLoggingDebug()) {
                        logDebug("No target repository path found for versioned repository: " +
                                    sourcePath);
                    }
                }
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    // Parse the ancillary item descriptor names from the comma delimitted
    // list or wildcard value and return a set of strings representing the
    // item types.

    protected Set<String> getAncillaryItemDescriptorNames(String pNames) {
        Set<String> result = null;

        if (! StringUtils.isEmpty(pNames)) {
            if ("*".equals(pNames.trim())) {
                // The whole value is trimmed for the wildcard test. "*" gives an empty set, which
                // callers read as "all item descriptors". A null result means no names were
                // configured.
                result = new HashSet<String>(); // Empty set means handle all item descriptors
            } else {
                // Entries are trimmed, so "a, b" yields "a" and "b". The input "," splits to an
                // empty array, so the method returns null, the same as an unset value.
                String[] names = pNames.split(",");
                for (String name : names) {
                    if (result == null)
                        result = new HashSet<String>();
                    result.add(name.trim());
                }
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    // Given a deployment event, returns the set of IndexingOutputConfig
    // components that are configured to index the ancillary repositories
    // in the target system.

    protected Set<IndexingOutputConfig>
        getIOCsWithAffectedAncillaryRepositories(String pTargetName,
            Set<String> pAffectedRepositories,
            Map<String, Set<String>> pAffectedItemTypes) {
        Set<IndexingOutputConfig> result = new HashSet<IndexingOutputConfig>();

        // Do nothing if we were not given any affectedItemTypes.
        // An IndexingOutputConfig is selected when one of its synchronized
        // repositories is the destination repository of an affected versioned
        // repository and its configured item descriptor names ('*' for all)
        // match at least 1 of the deployed item descriptor names.

        if (pAffectedItemTypes != null) {
            // Only pAffectedItemTypes is null-checked. pAffectedRepositories is iterated directly,
            // so it must be non-null whenever item types are given.
            for (String verRepositoryPath : pAffectedRepositories) {
                String targetRepository =
                    findTargetRepositoryPath(pTargetName, verRepositoryPath);

                if (isLoggingDebug()) {
                    logDebug("testing versioned repository: \"" +
                        verRepositoryPath +
                        "\", and target repository: \"" + targetRepository + "\"");
                }

                // isBlank also rejects a whitespace-only path. isEmpty, used in
                // getIndexingOutputConfigsForDeployment, does not.
                if (! StringUtils.isBlank(targetRepository)) {
                    for (IndexingOutputConfig ioc : getIndexingOutputConfigComponents()) {
                        Map ari = ioc.getSynchronizedRepositories();
                        if (ari != null) {
                            for (Iterator ii = ari.entrySet().iterator();
                                    ii.hasNext();) {
                                Map.Entry me = (Map.Entry) ii.next();
                                String iocRepositoryPath =
                                    (String) me.getKey();
    
                                // The keys of the synchronized repositories map must equal the
                                // destination repository path exactly. The map values hold the
                                // comma-delimited descriptor names or '*'.
                                if (targetRepository.equals(iocRepositoryPath)) {
                                    if (isLoggingDebug()) {
                                        logDebug("IOC: " + ioc.getAbsoluteName() +
                                            ", has repository: \"" + iocRepositoryPath +
                                            "\" which is the destination repository for the CA target: \"" +
                                            pTargetName + "\", of versioned repository: \"" +
                                            verRepositoryPath + "\"");
                                    }
                                    Set<String> deploymentItemDescriptorNames =
                                        pAffectedItemTypes.get(getAffectedItemTypesKey(verRepositoryPath));
    
                                    // When no item types were deployed for this repository, the
                                    // IOC is not added, even if it is configured with '*'.
                                    if (deploymentItemDescriptorNames != null &&
                                        deploymentItemDescriptorNames.size() > 0) {
                                        Set<String> aidn =
                                            getAncillaryItemDescriptorNames((String) me.getValue());
    
                                        // A null name set means the value was unset, empty or only
                                        // commas, and the IOC is not added.
                                        if (aidn != null) {
                                            if (aidn.isEmpty()) { // '*' handles all item descriptors
                                                if (isLoggingDebug()) {
                                                    logDebug("Adding IOC: " +
                                                        ioc.getAbsoluteName() +
                                                        " because repository: \"" + iocRepositoryPath +
                                                        "\" specifies all item descriptors");
                                                }
                                                result.add(ioc); // Add IOC if any item was deployed
                                            } else {
                                                for (String idn : aidn) {
                                                    // Names are compared exactly and case-sensitively
                                                    // against the deployed descriptor names.
                                                    if (deploymentItemDescriptorNames.contains(idn)) {
                                                        if (isLoggingDebug()) {
                                                            logDebug("Adding IOC: " +
                                                                ioc.getAbsoluteName() +
                                                                " because repository: \"" + iocRepositoryPath +
                                                                "\" specifies matching item descriptor: \""
                                                                + idn + "\"");
                                                        }
                                                        result.add(ioc);
                                                        break; // Add IOC if any 1 item_descriptor name matches
                                                    }
                                                }
                                            }
                                        }
                                    } // Deployment item descriptors null or none
                                }
                            }
                        }
                    }
                }
            }
        }

        return result;
    }

    //---------------------------------------------------------------------------------------------
    // Enable/disable incremental item change recording for the set of
    // IndexingOutputConfigs involved in the sync.

    protected void setChangeEventRecording(DeploymentEvent pEvent,
                                           boolean pRecord,
                                           Set<IndexingOutputConfig> pIOCs) {
        // With the property false, recording is never touched, neither at start nor at completion.
        if (! isDisableChangeEventRecording())
            return;

        // Both the disable at synchronization start and the re-enable at completion pass through
        // the same two gates, so they are only effective for deployment type 1 and only when
        // disableChangeEventRecording is true. The IOC set is recomputed from each event, so
        // recording comes back on only for the IOCs selected again at completion.
        if (1 != pEvent.getDeploymentType())
            return;

        for (IndexingOutputConfig ioc : pIOCs) {
            if (ioc.getIncrementalLoader() != null) {
                if (isLoggingDebug())
                    logDebug("" + (pRecord ? "Enabling" : "Disabling") +
                            " recording of incremental change events for IOC: " +
                            ioc.getAbsoluteName());
                ioc.getIncrementalLoader().setRecordChangeEvents(pRecord);
            }
        }
    }

    //---------------------------------------------------------------------------------------------

    protected void beginSynchronization(DeploymentEvent pEvent) {
        if (isLoggingDebug())
            logDebug("beginSynchronization() pEvent = " + pEvent);

        setChangeEventRecording(pEvent, false,
                getIndexingOutputConfigsForDeployment(pEvent));
    }

    protected void deploymentComplete(DeploymentEvent pEvent) {
        if (isLoggingDebug())
            logDebug("deploymentComplete() pEvent = " + pEvent);

        Set<IndexingOutputConfig> allIocs = getIndexingOutputConfigsForDeployment(pEvent);
        // Recording is re-enabled before the job is submitted and whether or not submission
        // succeeds.
        setChangeEventRecording(pEvent, true, allIocs);

        Set<IndexingOutputConfig> incrementalIocs = new HashSet<IndexingOutputConfig>();
        // This is the subset of allIocs whose incremental loading is enabled.
        for (IndexingOutputConfig ioc : allIocs) {
            if (ioc.isEnableIncrementalLoading()) {
                incrementalIocs.add(ioc);
            }
        }

        // This selection is independent of allIocs. An IOC can be chosen here through its
        // synchronized repositories even when its own item descriptors did not match.
        Set<IndexingOutputConfig> ancillaryIOCs =
            getIOCsWithAffectedAncillaryRepositories(pEvent.getTarget(),
                pEvent.getAffectedRepositories(), pEvent.getAffectedItemTypes());

        // Deployment type 2 submits an "incremental" job; every other type, including type 1,
        // submits a "bulk" job.
        indexThis(getTargetNameForSyncTaskDefinition(pEvent),
                  pEvent.getDeploymentType() == 2
                      ? "incremental" : "bulk",
                  pEvent.getAffectedItemTypes(),
                  getIndexingOutputConfigPaths(allIocs),
                  getIndexingOutputConfigPaths(incrementalIocs),
                  getIndexingOutputConfigPaths(ancillaryIOCs));
    }


    // -----------------------------------------------------------------------------------
    // CUSTOMIZATION HOOKS

    //---------------------------------------------------------------------------------------------
    // Hook to allow a subclass to dynamically specify the synchronization
    // task target.  By default, this simply returns the event's target.

    protected String getTargetNameForSyncTaskDefinition(DeploymentEvent pEvent) {
        // The value returned here is passed to the invoker as the CA target, while repository
        // lookups still use the event's own target.
        return pEvent.getTarget();
    }


    // -----------------------------------------------------------------------------------
    // INDEXING CODE

    //---------------------------------------------------------------------------------------------

    protected void indexThis(String pCATarget, String pIndexingType,
            Map pAffectedItemTypes,
            Set<String> pBulkIndexingOutputConfigPaths,
            Set<String> pIncrementalIndexingOutputConfigPaths,
            Set<String> pAncillaryIndexingOutputConfigPaths) {
        // No job is submitted when all three sets are empty. An empty allIocs also implies an
        // empty incremental set.
        if (pBulkIndexingOutputConfigPaths.size() == 0 &&
            pIncrementalIndexingOutputConfigPaths.size() == 0 &&
            pAncillaryIndexingOutputConfigPaths.size() == 0) {
            if (isLoggingDebug()) {
                logDebug("Nothing to index");
            }
            return;
        }

        if (isLoggingDebug()) {
            logDebug("Indexing repositories for IndexingOuputConfigs: " +
                pBulkIndexingOutputConfigPaths);
            logDebug("  Customizations only IndexingOuputConfigs: " +
                pAncillaryIndexingOutputConfigPaths);
        }

        RemoteSynchronizationInvokerService rsis = getRemoteSynchronizationInvokerService();
        RemoteSynchronizationInvoker rsi = null;
        Exception exception = null;

        // Without the service, neither a remote nor a local invoker is available, and the only
        // outcome is the warning below.
        if (rsis != null) {
            try {
                // If the remote lookup fails, rsi stays null and the local invoker is tried
                // instead.
                rsi = rsis.getRemoteInvoker();
            } catch (RemoteException re) {
                exception = re;
                if (isLoggingWarning())
                    logWarning("Unable to get RemoteSynchronizationInvoker", re);
            } catch (SearchAdminException sae) {
                exception = sae;
                if (isLoggingWarning())
                    logWarning("Unable to get RemoteSynchronizationInvoker", sae);
            }
        }

        if (isLoggingDebug()) {
            logDebug("RemoteSynchronizationInvoker: " + rsi);
        }

        SynchronizationInvoker si = (rsis != null) ? rsis.getLocalSynchronizationInvoker() : null;

        try {
            // The remote invoker takes precedence. At most one invoker receives the job.
            if (rsi != null) {
                if (isLoggingDebug())
                    logDebug("Using RemoteSynchronizationInvoker");
                rsi.executeIndexingJobsFor(pCATarget, pIndexingType, pAffectedItemTypes,
                                           pBulkIndexingOutputConfigPaths,
                                           pIncrementalIndexingOutputConfigPaths,
                                           pAncillaryIndexingOutputConfigPaths);
            } else if (si != null) {
                if (isLoggingDebug())
                    logDebug("Using local SynchronizationInvoker");
                si.executeIndexingJobsFor(pCATarget, pIndexingType, pAffectedItemTypes,
                                          pBulkIndexingOutputConfigPaths,
                                          pIncrementalIndexingOutputConfigPaths,
                                          pAncillaryIndexingOutputConfigPaths);
            } else if (isLoggingWarning()) {
                StringBuilder msg = new StringBuilder(
                        "No local or remote SynchronizationInvoker component " +
                        "available, unable to submit indexing job.");
                if (rsis != null) {
                    msg.append("  Tried to locate remote SynchronizationInvoker")
                            .append(" at rmi://").append(rsis.getHost()).append(":").append(rsis.getPort())
                            .append("/atg/searchadmin/core/RemoteSynchronizationInvoker.  ")
                            .append("Did you forget to configure the host and port")
                            .append(" of the RemoteSynchronizationInvoker component to")
                            .append(" reference the RMI port of the SearchAdmin server?");
                }
                logWarning(msg.toString());
            }
        } catch (RemoteException re) {
            logError("error submitting job", re);
        } catch (SearchAdminException sae) {
            logError("error submitting job", sae);
        }
    }

    //---------------------------------------------------------------------------------------------
    // Get the key to use for accessing objects in the affected item types map.
    // The absolute name of the unwrapped source repository is used as the key.

    private String getAffectedItemTypesKey(String pSourceRepositoryPath)
    {
        // The affected item types map is keyed by the absolute name of the unwrapped repository,
        // not by the path in the event. Two paths that reach the same underlying repository
        // therefore share one entry. If the resolved object, once unwrapped, is not a
        // GenericService, the cast throws ClassCastException.
        Repository sourceRepo = (Repository) Nucleus.getGlobalNucleus()
                .resolveName(pSourceRepositoryPath);
        sourceRepo = VersionUtils.unwrapSecuredRepository(sourceRepo);
        return ((GenericService) sourceRepo).getAbsoluteName();
    }

}
