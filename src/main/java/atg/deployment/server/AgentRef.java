package atg.deployment.server;

import atg.deployment.common.Constants;
import atg.deployment.common.DeploymentException;
import atg.deployment.common.RConstants;
import atg.deployment.common.ResourceUtil;
import atg.deployment.common.Status;
import atg.deployment.common.StatusUtil;
import atg.deployment.common.Utils;
import atg.deployment.manifest.Manifest;
import atg.deployment.manifest.ManifestException;
import atg.deployment.manifest.ManifestManager;
import atg.deployment.server.topology.AgentDef;
import atg.service.perfmonitor.PerformanceMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * This is the primary class used to reference a deployment agent and connect to
 * it.
 */
public class AgentRef implements Constants {
	/** Class version string * */
	public static String CLASS_VERSION = "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/server/AgentRef.java#4 $$Change: 537020 $";

	// -------------------------------------
	// member variables

	DeploymentServer mServer;

	AgentDef mAgentElement;

	AgentTransport mTransport;

	/**
	 * A zero-length array passed to toArray only fixes the result type as String[]. It is never
	 * written, so one shared instance is enough.
	 */
	static String[] sStringArray = new String[0];

	/* Stores the results of getHostnameAndLocalPort for each Agent. */
	public Map mAgentHostLocalPortCache = new Hashtable();

	private Map mRepositoryDestinationMappings = new HashMap();

	String mId;

	String mName;

	/**
	 * The following value is one of here constants (or some combination of
	 * them): NONE, ALL, REPOSITORY, VFS.
	 */
	String[] mPrincipalAssets;

	/**
	 * A list of asset destinations that should be included during the
	 * deployment.
	 */
	String[] mIncludeAssetDestinations;

	/**
	 * A list of asset destinations that should be excluded during the
	 * deployment.
	 */
	String[] mExcludeAssetDestinations;

	Map mDestinationMap = new HashMap();

	int mTransactionSize;

	String mClusterID;

	// -------------------------------------
	// accessors

	public String getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Get the assets that this agent is principal for (NONE, ALL, REPOSITORY or
	 * VFS).
	 */
	public String[] getPrincipalAssets() {
		// A new {"NONE"} array is returned on each call, so callers may change it without touching
		// this agent.
		if (mPrincipalAssets == null) {
			String[] repAssets = { "NONE" };
			return repAssets;
		} else {
			return mPrincipalAssets;
		}
	}

	/**
	 * Get the asset destinations that should not be deployed to the agent.
	 * 
	 */
	public String[] getExcludeAssetDestinations() {
		return mExcludeAssetDestinations;
	}

	/**
	 * Get the asset destinations that are to be deployed to the agent.
	 * 
	 */
	public String[] getIncludeAssetDestinations() {
		return mIncludeAssetDestinations;
	}

	/**
	 * Get the destination map defined for this agent.
	 */
	public Map getDestinationMap() {
		return mDestinationMap;
	}

	/**
	 * Gets the type of transport used to communicate with this agent. Returns
	 * bad if the transport is null.
	 */
	public String getTransportType() {
		// With no transport this returns the BAD constant instead of throwing, so it can be called
		// at any time.
		if (mTransport == null) {
			return RConstants.BAD;
		}
		return mTransport.getTransportType();
	}

	/**
	 * Set transaction size for this agent.
	 */
	public void setTransactionSize(int pTransactionSize) {
		mTransactionSize = pTransactionSize;
	}

	/**
	 * Get transaction size for this agent.
	 */
	public int getTransactionSize() {
		return mTransactionSize;
	}

	public void setClusterID(String pClusterID) {
		mClusterID = pClusterID;
	}

	public String getClusterID() {
		return mClusterID;
	}

	// -------------------------------------
	/** Creates a new instance of AgentRef */
	AgentRef(DeploymentServer pServer, AgentDef pAgentElement,
			AgentTransport pTransport) throws DeploymentException {
		mServer = pServer;
		mAgentElement = pAgentElement;
		mTransport = pTransport;
		mId = pAgentElement.getID();
		mName = pAgentElement.getDisplayName();

		// Set the asset destinations
		String[] repAssets = { "NONE" };
		// When the definition gives no principal assets, the agent defaults to NONE, the same
		// value getPrincipalAssets reports.
		mPrincipalAssets = pAgentElement.getPrincipalAssets() == null ? repAssets
				: Utils.getPrincipalAssetsAsConstants(pAgentElement);
		mExcludeAssetDestinations = pAgentElement
				.getExcludeAssetDestinations() == null ? null
				: (String[]) pAgentElement
						.getExcludeAssetDestinations().toArray(sStringArray);
		mIncludeAssetDestinations = pAgentElement
				.getIncludeAssetDestinations() == null ? null
				: (String[]) pAgentElement
						.getIncludeAssetDestinations().toArray(sStringArray);

		mDestinationMap = pAgentElement.getDestinationMap();

		// Keeping the initial empty HashMap when the server gives no mappings lets mapDestinations
		// look up without a null check.
		if (mServer.getRepositoryDestinationMappings() != null) {
			mRepositoryDestinationMappings = mServer
					.getRepositoryDestinationMappings();
		}

		mTransactionSize = mServer.getApplyTransactionBatchSize();

		mClusterID = mServer.clusterName();
	}

	/**
	 * Constructor for subclasses.
	 */
	protected AgentRef() {
	}

	// -------------------------------------
	/** Attempt to initialize the agent transport */
	public boolean initializeTransport() {
		// initialize transport if necessary
		if (mTransport == null) {
			// create AgentTransport
			try {
				mTransport = mServer.mTopology.createAgentTransport(
						mAgentElement, true);
			} catch (Exception de) {
				if (mServer.isLoggingWarning()) {
					mServer.logWarning(getTransportErrorMessage());
				}
				if (mServer.isLoggingDebug()) {
					mServer.logDebug(de);
				}
			}
			// createAgentTransport can fail by throwing, which is logged and swallowed above, so
			// this null check is what reports the failure to the caller.
			if (mTransport == null) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uninitialize the agent transport and initialize it again.
	 * 
	 * @see #reinitializeTransport(Status)
	 */
	public boolean reinitializeTransport() {
		return reinitializeTransport(null);
	}

	/**
	 * Uninitialize the agent transport and initialize it again. If
	 * <code>pErrorStatus</code> is non-<code>null</code> and warnings are
	 * enabled in the server, then error message details in the status are
	 * logged.
	 * 
	 * @see #uninitializeTransport(Status)
	 */
	public boolean reinitializeTransport(Status pErrorStatus) {
		uninitializeTransport(pErrorStatus);
		return initializeTransport();
	}

	/**
	 * Returns true if the Deployment server has responsibilities relating to
	 * this Deployment agent.
	 */
	public boolean hasDeploymentResponsibilities() {
		// An agent with principal assets NONE and no include destinations has no responsibilities.
		// getTransportErrorMessage then may call it non-essential.
		String[] principals = getPrincipalAssets();
		for (int i = 0; principals != null && i < principals.length; i++) {
			if (principals[i].equals("REPOSITORY")) {
				return true;
			}
			if (principals[i].equals("VFS")) {
				return true;
			}
			if (principals[i].equals("ALL")) {
				return true;
			}
		}

		if (mIncludeAssetDestinations != null
				&& mIncludeAssetDestinations.length > 0) {
			return true;
		}

		return false;
	}

	// -------------------------------------
	/** Get the state of this agent */
	public int getState() {
		// use transport if initialized
		if (!isTransportInitialized()) {
			return Status.ERROR_TRANSPORT_UNINSTANTIATED;
		}

		// get agent state from transport
		int agentState = mTransport.getState();

		// states 4 and 5 mean the connection is broken
		if (agentState != Status.ERROR_TRANSPORT && agentState != Status.ERROR_TRANSPORT_UNINSTANTIATED) {
			return agentState;
		}

		// busted connection, reinitialize
		uninitializeTransport(null);
		return Status.ERROR_TRANSPORT_UNINSTANTIATED;
	}

	/**
	 * Gets the status of this agent, using the status cache, if it has been
	 * set.
	 */
	public Status getStatus() {
		return getStatus(true);
	}

	/**
	 * Get the status of this agent by either returning it from the cache (if
	 * {@code pUseCache} is true and the cache holds a status) or by getting
	 * the status from the transport. A status obtained from the transport is
	 * put into the cache.
	 */
	public Status getStatus(boolean pUseCache) {
		// use transport if initialized
		if (!isTransportInitialized()) {
			return statusTransportUninitialized();
		}

		AgentStatusCache cache = mServer.getAgentStatusCache();
		if (cache != null && pUseCache) {
			Status cachedStatus = cache.getStatus(this);
			if (cachedStatus != null) {
				return cachedStatus;
			}
		}

		// get agent state from transport
		Status agentStatus = mTransport.getStatus(getClusterID());

		// Only a usable status is cached. A broken-connection status closes the transport and is
		// replaced by the uninitialized status, whose state is also 5.
		if (agentStatus.getState() != Status.ERROR_TRANSPORT && agentStatus.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED) {
			// Add the status to the cache
			if (cache != null && agentStatus != null) {
				cache.putStatus(this, agentStatus);
			}
			return agentStatus;
		}

		// busted connection, reinitialize
		uninitializeTransport(agentStatus);
		return statusTransportUninitialized();
	}

	/**
	 * Get the agent status directly from the transport.
	 */
	public Status getCurrentStatus() {
		// use transport if initialized
		if (!isTransportInitialized()) {
			return statusTransportUninitialized();
		}

		// get agent state from transport
		Status agentStatus = mTransport.getStatus();

		if (agentStatus.getState() != Status.ERROR_TRANSPORT && agentStatus.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED) {
			return agentStatus;
		}

		// busted connection, reinitialize
		uninitializeTransport(agentStatus);
		return statusTransportUninitialized();
	}

	/**
	 * Get the status for every agent in the clusters this agent is a part of.
	 * 
	 * @return a Collection of Status objects or <code>null</code> if the
	 *         transport has not been initialized.
	 */
	public Collection getAllClusterStatus() {
		if (!isTransportInitialized()) {
			// Null, not an empty collection, signals that there is no transport; callers must tell
			// the two apart.
			return null;
		}

		// get agent states
		return mTransport.getAllClusterStatus();
	}

	// -------------------------------------
	/**
	 * Returns the uri specified in the agent's Transport element.
	 */
	public String getTransportURI() throws DeploymentException {
		return mAgentElement.getTransport().getRmiURI();
	}

	/**
	 * Get a formatted error message indicating a transport error
	 */
	String getTransportErrorMessage() {
		String msg = ResourceUtil.format(RConstants.TRANSPORT_INIT_FAILED,
				mName);
		// An agent counts as non-essential only when the server allows missing non-essential
		// agents and this agent has no deployment responsibilities.
		if (mServer.getAllowMissingNonEssentialAgents()
				&& !hasDeploymentResponsibilities()) {
			// this is a non-essential agent
			msg += "  " + RConstants.NONESSENTIAL_AGENT_TRANSPORT;
		} else {
			// this is an essential agent
			msg += "  " + RConstants.ESSENTIAL_AGENT_TRANSPORT;
		}
		msg += "  " + RConstants.CONTINUE_CONNECTION_ATTEMPT;
		msg += "  " + RConstants.DEBUG_FOR_STACKTRACE;
		return msg;
	}

	/**
	 * Get whether the agent transport is initialized.
	 */
	boolean isTransportInitialized() {
		if (mTransport == null) {
			return false;
		}
		return true;
	}

	/**
	 * Uninitialize the transport, and invalidate the cached status for this
	 * agent if a cache is being used. If <code>pErrorStatus</code> is given,
	 * it is logged as the reason.
	 */
	void uninitializeTransport(Status pErrorStatus) {
		AgentStatusCache cache = mServer.getAgentStatusCache();
		if (cache != null) {
			cache.invalidate(this);
		}

		// The cache entry is invalidated even when there is no transport. close() failures are
		// ignored so that mTransport is always cleared and the next initializeTransport creates a
		// fresh one.
		if (mTransport != null) {
			if (pErrorStatus != null && mServer.isLoggingWarning()) {
				String msg = ResourceUtil.format(RConstants.TRANSPORT_REINIT,
						getName(), pErrorStatus.getErrorMessage());
				mServer.logWarning(msg);
			}
			// ignore any exception thrown by close()
			try {
				mTransport.close();
			} catch (DeploymentException de) {
			}
			mTransport = null;
		}
	}

	/**
	 * Create a status to be returned when we don't have an open transport.
	 */
	Status statusTransportUninitialized() {
		// State 5 matches the broken-connection state, so callers handle "no transport" and
		// "connection lost" the same way.
		Status s = StatusUtil.newStatus(Status.ERROR_TRANSPORT_UNINSTANTIATED);
		s.setErrorMsgResourceKey("UNINITIALIZED_TRANSPORT");
		s.setClusterStatus(StatusUtil.newClusterStatus(mServer.clusterName()));
		return s;
	}

	// -------------------------------------
	// -------------------------------------

	// General operations

	/**
	 * Get a map representing a command packet.
	 */
	Map getCommandPacket(int pCommandStateCode) {
		// A TreeMap keeps the keys sorted. Callers add command-specific keys after this, and a
		// later put of the same key, such as DPLY_CMD_SERVER_NAME in reset and lockAgent, replaces
		// the default server name.
		Map cmd = new TreeMap();
		cmd.put("DPLY_CMD_PROTOCOL_VERSION", "Hydra");
		cmd.put("DPLY_CMD_SERVER_NAME", mServer.getServerNameService()
				.serverName());
		cmd.put("DPLY_CMD_COMMAND", new Integer(pCommandStateCode));
		// caller to add remaining elements
		return cmd;
	}

	/**
	 * Utility method to send a command to the agent. Initializes the transport
	 * if necessary. If the connection is broken, the transport is
	 * reinitialized and the command is sent once more.
	 */
	Status sendCommand(Map pCommandPacket) {
		if (!initializeTransport()) {
			return statusTransportUninitialized();
		}
		pCommandPacket.put("DPLY_CMD_CLUSTER_ID", getClusterID());
		Status s = mTransport.sendCommand(pCommandPacket);
		// if connection is busted, retry
		if (s.getState() == Status.ERROR_TRANSPORT && reinitializeTransport(s)) {
			s = mTransport.sendCommand(pCommandPacket);
		}

		AgentStatusCache cache = mServer.getAgentStatusCache();
		if (cache != null) {
			// Update the cache if it's not a connection error
			if (s.getState() != Status.ERROR_TRANSPORT && s.getState() != Status.ERROR_TRANSPORT_UNINSTANTIATED) {
				cache.putStatus(this, s);
			} else {
				// The connection could be busted, so we remove it
				cache.invalidate(this);
			}
		}

		return s;
	}

	/**
	 * Initialize a snapshot on the agent.
	 */
	Status initializeSnapshot(String pSnapshot) {
		// Command methods do not create a transport; they return the uninitialized status. Only
		// sendCommand, when called directly or after a broken connection, creates a new one.
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(101);
		cmd.put("DPLY_CMD_SNAPSHOT", pSnapshot);
		return sendCommand(cmd);
	}

	/**
	 * Reset the agent and give it the specified server name and reset id.
	 */
	Status reset(String pServerName, String pResetID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(1);
		cmd.put("DPLY_CMD_SERVER_NAME", pServerName);
		cmd.put("DPLY_CMD_USER_ID", pResetID);
		return sendCommand(cmd);
	}

	// -------------------------------------
	// -------------------------------------

	// Deployment critical section

	/**
	 * Lock the agent.
	 */
	Status lockAgent(String pDeploymentID, String pServerName,
			String pCreateInitiator, boolean pRecovering) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(201);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_SERVER_NAME", pServerName);
		cmd.put("DPLY_CMD_USER_ID", pCreateInitiator);
		cmd.put("DPLY_CMD_RECOVERING", pRecovering ? Boolean.TRUE
				: Boolean.FALSE);
		// The start time comes from this server's clock, like the end time sent in
		// activateDeployment.
		cmd.put("DPLY_CMD_DEPLOYMENT_START_TIME", System
				.currentTimeMillis());
		return sendCommand(cmd);
	}

	/**
	 * Prepare agent for deployment.
	 */
	Status prepareDeployment(String pDeploymentID, Map pDeploymentInfo) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(301);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		// Entries in pDeploymentInfo are added last, so any key they share with the packet,
		// including the command code, overrides what was set above.
		cmd.putAll(pDeploymentInfo);
		return sendCommand(cmd);
	}

	/**
	 * Notify the agent that creation is done, passing the affected types.
	 */
	public Status doneCreate(String pDeploymentID, Map pAffectedTypes) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(402);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_AFFECTED_TYPES", pAffectedTypes);
		return sendCommand(cmd);
	}

	/**
	 * Load a manifest already transferred to the agent.
	 */
	public Status loadManifest(String pDeploymentID, String pManifestID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(601);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_MANIFEST_ID", pManifestID);
		return sendCommand(cmd);
	}

	/**
	 * Send manifest to agent.
	 */
	public Status installManifest(String pDeploymentID, Manifest pManifest) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		// send begin install command
		Map cmd = getCommandPacket(501);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_MANIFEST_ID", pManifest.getId());
		Status s = sendCommand(cmd);
		// Chunks are sent only after the agent accepts the begin command with state 501. Any other
		// state is returned unchanged.
		if (s.getState() != Status.ACTIVE_INSTALL) {
			// uh oh
			return s;
		}

		// send install bytes commands
		InputStream is = null;
		try {
			if (mServer.isLoggingDebug()) {
				mServer
						.logDebug("install: getting manifest jar stream for manifest "
								+ pManifest.getId());
			}
			ManifestManager md = pManifest.getManager();
			is = md.getManifestJarInputStream(pManifest.getId());
			// A missing manifest stream is reported as a 503 status before any chunk is sent.
			if (is == null) {
				// uh oh
				Status errStatus = StatusUtil
						.newStatus(Status.ERROR_INSTALL);
				errStatus.setErrorMsgResourceKey("SERVER_MANIFEST_STREAM_NULL");
				errStatus.setErrorMsgResourceArguments(new Object[] { mName,
						pManifest.getId() });
				return errStatus;
			}
			byte[] bytes = new byte[mServer.getInstallBufferSize()];
			long count = 0;
			int numRead;
			try {
				if (PerformanceMonitor.isEnabled()) {
					PerformanceMonitor.startOperation(
							"Deployment", "Send Manifest To Agent: "
									+ getName());
				}
				numRead = is.read(bytes, 0, mServer.getInstallBufferSize());
				// The same cmd map is resent for every chunk, so the deployment and manifest ids
				// travel with each one. The shared buffer is overwritten on each read, and
				// DPLY_CMD_INSTALL_NUM_BYTES tells the agent how much of it is valid. The loop
				// ends at end of stream (-1) or as soon as the agent answers anything but 501. A
				// read of 0 bytes still sends a chunk. An empty stream sends no chunks and goes
				// straight to the end install command.
				while (numRead > -1 && s.getState() == Status.ACTIVE_INSTALL) {
					cmd.put("DPLY_CMD_INSTALL_NUM_BYTES", new Integer(
							numRead));
					cmd.put("DPLY_CMD_INSTALL_BYTES", bytes);
					s = sendCommand(cmd);
					count += numRead;
					// This reads up to the full array length, which equals getInstallBufferSize()
					// as allocated above, so every chunk has the same upper bound as the first.
					numRead = is.read(bytes);
				}
			} finally {
				if (PerformanceMonitor.isEnabled()) {
					PerformanceMonitor.endOperation();
				}
			}

			// A chunk that was not accepted ends the install here, and no end install command is
			// sent.
			if (s.getState() != Status.ACTIVE_INSTALL) {
				// uh oh
				return s;
			}
			if (mServer.isLoggingDebug()) {
				mServer
						.logDebug("read (and presumably wrote) a total of "
								+ count + " bytes from the manifest stream");
			}
		} catch (IOException ioe) {
			if (mServer.isLoggingError()) {
				mServer.logError(ResourceUtil.format(
						RConstants.ERROR_READING_STREAM, pManifest.getId(),
						mName), ioe);
			}
			Status errStatus = StatusUtil
					.newStatus(Status.ERROR_INSTALL);
			errStatus.setErrorMsgResourceKey("ERROR_READING_STREAM");
			errStatus.setErrorMsgResourceArguments(new Object[] {
					pManifest.getId(), mName });
			errStatus.setErrorCausedByException(ioe);
			return errStatus;
		} catch (ManifestException me) {
			if (mServer.isLoggingError()) {
				mServer.logError(ResourceUtil.format(
						RConstants.TRANSPORT_ERROR_INSTALLING_MANIFEST, mName),
						me);
			}
			Status errStatus = StatusUtil
					.newStatus(Status.ERROR_INSTALL);
			errStatus
					.setErrorMsgResourceKey("TRANSPORT_ERROR_INSTALLING_MANIFEST");
			errStatus.setErrorMsgResourceArguments(new Object[] { mName });
			errStatus.setErrorCausedByException(me);
			return errStatus;
		} catch (Throwable t) {
			// ThreadDeath is rethrown so that stopping the thread is not turned into an error
			// status; every other Throwable becomes a 503 status.
			if (t instanceof ThreadDeath) {
				throw (ThreadDeath) t;
			}
			if (mServer.isLoggingError()) {
				mServer.logError(ResourceUtil.format(
						RConstants.TRANSPORT_ERROR_INSTALLING_MANIFEST, mName),
						t);
			}
			Status errStatus = StatusUtil
					.newStatus(Status.ERROR_INSTALL);
			errStatus
					.setErrorMsgResourceKey("TRANSPORT_ERROR_INSTALLING_MANIFEST");
			errStatus.setErrorMsgResourceArguments(new Object[] { mName });
			errStatus.setErrorCausedByException(t);
			return errStatus;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				if (mServer.isLoggingError()) {
					mServer.logError(ResourceUtil.format(
							RConstants.ERROR_CLOSING_STREAM,
							pManifest.getId(), mName), e);
				}
			}
		}

		// come to this point only from successful
		// install bytes command; send end install command
		cmd = getCommandPacket(502);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_MANIFEST_ID", pManifest.getId());
		return sendCommand(cmd);
	}

	/**
	 * Apply manifest to agent.
	 */
	public Status applyManifest(String pDeploymentID, boolean pFirstApply,
			Map pAssetDestinations) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(701);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_FIRST_APPLY", pFirstApply ? Boolean.TRUE
				: Boolean.FALSE);
		cmd.put("DPLY_CMD_ASSET_DESTINATIONS", pAssetDestinations);
		return sendCommand(cmd);
	}

	/**
	 * Abort the deployment while it is applying.
	 */
	public Status abortApply(String pDeploymentID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(704);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		return sendCommand(cmd);
	}

	/**
	 * Prepare deployment for switch.
	 */
	Status prepareSwitch(String pDeploymentID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(802);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		return sendCommand(cmd);
	}

	/**
	 * Abort deployment switch.
	 */
	Status abortSwitch(String pDeploymentID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(804);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		return sendCommand(cmd);
	}

	/**
	 * Send notice to agent to activate the given deployment.
	 */
	Status activateDeployment(String pDeploymentID,
			String[] pVFSUpdateOrder, Map pAssetDestinations,
			boolean pRefreshAffectedRepositoryCaches) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}

		Map cmd = getCommandPacket(801);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_VFS_ORDER", pVFSUpdateOrder);
		// Destinations are mapped through this agent's mappings here. applyManifest sends its
		// destinations as given.
		cmd.put("DPLY_CMD_ASSET_DESTINATIONS",
				mapDestinations(pAssetDestinations));
		cmd.put("DPLY_CMD_REFRESH_REPOSITORIES",
				pRefreshAffectedRepositoryCaches);
		cmd.put("DPLY_CMD_DEPLOYMENT_END_TIME", System
				.currentTimeMillis());
		return sendCommand(cmd);
	}

	/**
	 * Unlock the agent for the given deployment.
	 */
	Status unlockAgent(String pDeploymentID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(2);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		return sendCommand(cmd);
	}

	/**
	 * Stop a busted deployment (completely) on this agent.
	 */
	Status stopDeployment(String pDeploymentID, String pStopInitiator) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}

		Map cmd = getCommandPacket(901);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		cmd.put("DPLY_CMD_USER_ID", pStopInitiator);
		return sendCommand(cmd);
	}

	/**
	 * Cancel the specified deployment on this agent (if it's in-progress).
	 */
	public Status cancelDeployment(String pDeploymentID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(1201);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		return sendCommand(cmd);
	}

	/**
	 * Recover a busted deployment (completely) on this agent.
	 */
	public Status recoverAgent(String pDeploymentID, Map pRecoverInfo) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(4);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		// As in prepareDeployment, pRecoverInfo is added last and wins over the packet's own keys.
		cmd.putAll(pRecoverInfo);
		return sendCommand(cmd);
	}

	/**
	 * Delete the manifest identified by pManifestID from this agent.
	 */
	public Status deleteManifest(String pManifestID) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(102);
		cmd.put("DPLY_CMD_MANIFEST_ID", pManifestID);
		return sendCommand(cmd);
	}

	// -------------------------------------
	// -------------------------------------
	// Admin operations

	/**
	 * Set the status of the agent in the middle of deployment.
	 */
	public Status setAgentStatus(String pDeploymentID, Map pToStatus) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(1001);
		cmd.put("DPLY_CMD_DEPLOYMENT_ID", pDeploymentID);
		// pToStatus is added last and wins over the packet's own keys.
		cmd.putAll(pToStatus);
		return sendCommand(cmd);
	}

	public Status setClusterDestination(Set pClusterDestinations) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(1002);
		cmd.put("DPLY_CMD_ASSET_DESTINATIONS", pClusterDestinations);
		return sendCommand(cmd);
	}

	public Status switchDatastores(List pDatastores) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(1003);
		cmd.put("DPLY_CMD_DATASTORES_TO_SWITCH", pDatastores);
		return sendCommand(cmd);
	}

	// -------------------------------------
	// -------------------------------------

	// Destination mapping

	/**
	 * Return a copy of the input destination Map in which the VFS and
	 * REPOSITORY destination lists are mapped through this agent's
	 * destination mappings.
	 */
	public Map mapDestinations(Map pDestinations) {
		if (pDestinations == null) {
			return null;
		}

		List vfss = (List) pDestinations.get("VFS");
		List reps = (List) pDestinations.get("REPOSITORY");
		// This is a shallow copy, so pDestinations itself is not changed. Keys other than VFS and
		// REPOSITORY are passed through unchanged.
		Map destinations = new HashMap(pDestinations);

		if (vfss != null) {
			destinations.put("VFS", mapDestinations(vfss));
		}
		if (reps != null) {
			destinations.put("REPOSITORY", mapDestinations(reps));
		}
		return destinations;
	}

	/**
	 * Verify a file on an agent and retrieve the checksum.
	 * 
	 * @param pComponentPath
	 * @param pFilePath
	 * @param pChecksum
	 * @param pFileSize
	 * @param pLastModified
	 * @return the status returned by the agent
	 */
	public Status verifyFile(String pComponentPath, String pFilePath,
			long pChecksum, long pFileSize, long pLastModified) {
		if (mTransport == null) {
			return statusTransportUninitialized();
		}
		Map cmd = getCommandPacket(1401);
		cmd.put("DPLY_CMD_VERIFY_FILE_CHECKSUM_COMPONENT_PATH",
				pComponentPath);
		cmd.put("DPLY_CMD_VERIFY_FILE_PATH", pFilePath);
		cmd.put("DPLY_CMD_VERIFY_FILE_CHECKSUM", new Long(pChecksum));
		cmd.put("DPLY_CMD_VERIFY_FILE_SIZE", new Long(pFileSize));
		cmd.put("DPLY_CMD_VERIFY_FILE_LAST_MODIFIED", new Long(
				pLastModified));
		return sendCommand(cmd);
	}

	/**
	 * 
	 * @param pSeperator -
	 *            key under which the result is cached
	 * @return the hostname and local port combination of this agent in the format hostname:localport
	 * @throws DeploymentException
	 */
	public String getHostnameAndLocalPort(String pSeperator)
			throws DeploymentException {
		// Results are cached per pSeperator value, and nothing in this class removes entries, so a
		// later change of host or port is not seen for a key already stored.
		String agentHostAndPort = (String) mAgentHostLocalPortCache
				.get(pSeperator);

		if (agentHostAndPort == null) {

			// Make sure we have a transport.
			// This also forces the status to be updated.
			initializeTransport();
			Status s = getStatus();

			// Get the name of the host that the agent is running on.
			String transportURI = getTransportURI();

			// Get the port that the agent is listening on (for jdbc).
			int localPort = s.getDeploymentAgentLocalPort();

			// Parse the transportURI to retrieve the hostname.
			URI uri = null;
			String agentHostname = null;

			try {
				uri = new URI(transportURI);
				agentHostname = uri.getHost();
			} catch (URISyntaxException e) {
				throw new DeploymentException(e);
			}

			// combine the two
			agentHostAndPort = agentHostname + ":"
					+ Integer.toString(localPort);

			// Cache the result only when the status came from a live transport
			if (isTransportInitialized()) {
				mAgentHostLocalPortCache.put(pSeperator, agentHostAndPort);
			}
		}

		return agentHostAndPort;
	}

	public String[] mapDestinations(String[] pDestinations) {
		if (pDestinations == null) {
			return null;
		}
		List dests = new ArrayList(pDestinations.length);
		for (int i = 0; i < pDestinations.length; i++) {
			dests.add(pDestinations[i]);
		}
		List mapped = mapDestinations(dests);
		return (String[]) mapped.toArray(new String[mapped.size()]);
	}

	/**
	 * Walk down the list of input destinations and map any underlying
	 * destination to the corresponding destinations in mDestinationMap and
	 * mRepositoryDestinationMappings.
	 */
	public List mapDestinations(List pDestinations) {
		// make local copies of maps
		Map vvfsDestinationMap = mDestinationMap;
		Map repsDestinationMap = mRepositoryDestinationMappings;

		// Each input entry yields one or two outputs. If neither map knows it, it is kept as is.
		// Each map that maps it adds its value, so a name in both maps yields two entries. Null
		// entries are dropped. Example: with mDestinationMap {a=x} and repository mappings {b=y},
		// [a, b, c, null] becomes [x, y, c].
		List mappedDests = new ArrayList(pDestinations.size());

		// Walk down the list of destinations and add the mapped
		// values where it applies
		for (int i = 0; i < pDestinations.size(); i++) {
			String dest = (String) pDestinations.get(i);
			if (dest != null) {
				// Both maps are read without a null check, so both must be set. The constructor
				// keeps the empty repository map when the server has none.
				String mappedVFSDest = (String) vvfsDestinationMap.get(dest);
				String mappedRepDest = (String) repsDestinationMap.get(dest);

				if (mappedVFSDest != null) {
					mappedDests.add(mappedVFSDest);
				}
				if (mappedRepDest != null) {
					mappedDests.add(mappedRepDest);
				}

				if (mappedVFSDest == null && mappedRepDest == null) {
					mappedDests.add(dest);
				}

				if (mappedVFSDest != null && mappedRepDest != null) {
					if (mServer.isLoggingWarning()) {
						mServer
								.logWarning("A VFS is specified in /atg/epub/DeploymentServer.repositoryDestinationMappings property. This can have undesirable consequences. Only repositories should be mapped using this property.");
					}
				}

			}
		}

		return mappedDests;
	}

}
