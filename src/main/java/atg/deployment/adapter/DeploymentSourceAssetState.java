package atg.deployment.adapter;

import atg.core.util.StringUtils;
import atg.nucleus.logging.TraceApplicationLogging;
import atg.versionmanager.DevelopmentLine;
import atg.versionmanager.Snapshot;
import atg.versionmanager.VersionManager;
import atg.versionmanager.VersionManagerURI;
import atg.versionmanager.Workspace;
import atg.versionmanager.exceptions.VersionException;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * <p>
 * This class encapsulates all the information of the state of an asset on the source. This information is used by the create deployment step, to figure out the Deployment data that should get created for an asset.
 *
 * <ul>
 * <li>Each instance represents a File or Repository asset, that is involved in a deployment.
 * <li>Every instance will have a URI and its Diff and Workspace operation. These would be the first level inputs.
 * <li>{@link #getURI()}
 * <li>{@link #getDiffOperation()}
 * <li>{@link #getLineOperation()}
 * <li>The Snapshots and Workspace form the second level inputs which would allow determining the result of the URI operation on them.
 * <li>Once all these are available each instance would be able to determine the presence of a Source Asset in each of these lines and allows a TargetOperation to be resolved.
 * <li>The output of resolving the TargetOpeation is the fnal deployment operation for the source, based on the what need to be done on the Target System.
 * </ul>
 */
public class DeploymentSourceAssetState {

  public static String CLASS_VERSION =
      "$Id: //product/Publishing/version/9.1/pws/classes.jar/src/atg/deployment/adapter/DeploymentSourceAssetState.java#2 $$Change: 532316 $";

  /**
   * The Operation that was captured from the Diff at the SourceAsset level. The following enumerated values are allowed {@link atg.deployment.adapter.Operation#ADD}, {@link atg.deployment.adapter.Operation#DELETE},
   * {@link atg.deployment.adapter.Operation#UPDATE} {@link atg.deployment.adapter.Operation#NOOP}, {@link atg.deployment.adapter.Operation#NONE}. A null value is treated as {@link atg.deployment.adapter.Operation#NONE}.
   *
   */
  private Operation mDiffOperation;

  /**
   * The Operation the Source Asset would have been involved with on its Workspace. The following enumerated values are allowed {@link atg.deployment.adapter.Operation#ADD}, {@link atg.deployment.adapter.Operation#DELETE},
   * {@link atg.deployment.adapter.Operation#UPDATE} {@link atg.deployment.adapter.Operation#NOOP}, {@link atg.deployment.adapter.Operation#NONE}. A null value is treated as {@link atg.deployment.adapter.Operation#NONE}.
   *
   *
   */
  private Operation mWorkspaceOperation;

  /**
   * The URI for this source asset.
   *
   *
   */
  private VersionManagerURI mURI;

  /**
   * The Snapshot that represents the feeder for this deployment. Consectuively, this the FROM to the deployment. This could be null, in case of the workspace
   *
   * @see #getFromSnapshot()
   */
  private final Snapshot mFromSnapshot;

  /**
   * The Snapshot that represents the feeder for this deployment. Consectuively, this the TO for the deployment.
   *
   * @see #getToSnapshot()
   *
   */
  private final Snapshot mToSnapshot;

  /**
   * The current WorkSpace that whose changes need to be deployed.
   *
   * @see #getWorkspace()
   *
   */
  private final Workspace mWorkspace;

  /**
   * The result of Target Operations, cached.
   *
   * @see #getTargetOperation()
   *
   */
  private TargetDeploymentOperation mCachedTargetOperation = null;

  private VersionManager mVersionManager;

  /**
   * The logger set by the user
   *
   *
   */
  private final TraceApplicationLogging mLogger;



  /**
   * String representation of the Source Asset.
   *
   *
   */
  private String mStringRep;


  /**
   * Delimiter string used for making strings.
   *
   *
   */
  static String sDelimiter = ".";

  /**
   * This map specifies the mapping between the Source Data Generation State and the output of the Algorithm for the target state.
   *
   *
   * Key: DiffOperation.LineOperation.DeploymentType indicators; Value: SourceLine.Operation indicators
   */
  static Map<String, String> sSourceStateToTargetOperationMap = null;

  static {
    // Load the Map of Source State to Intermediate Target State Information.
    try {
      // The resource path comes from the package name with dots turned into slashes, so the
      // properties file must sit in the same package as this class on the classpath.
      InputStream is = DeploymentSourceAssetState.class.getClassLoader().getResourceAsStream(StringUtils.replace(DeploymentSourceAssetState.class.getPackage().getName(), '.', "/") + "/" + "DeploymentDataGenerationSpecifications.properties");
      Properties prop = new Properties();
      prop.load(is);
      is.close();
      // Properties keys and values loaded from a file are Strings, which makes the raw cast
      // usable. The copy is wrapped as unmodifiable so callers cannot change this shared static
      // table.
      sSourceStateToTargetOperationMap = Collections.unmodifiableMap(new HashMap<String, String>((Map)prop));
    }
    catch (Exception e) {
      e.printStackTrace();
    }

  }


  /**
   * Initialize the Source Asset of a particular deployment. Each Asset contains information about its URI, current SourceState and its Source Operation.
   *
   * @param pURI the Asset URI. Should not be null.
   * @param pDiffOperation the Asset Diff Operation. Can be null indicating {@link atg.deployment.adapter.Operation#NONE} value.
   * @param pWorkspaceOperation the Asset Workspace Operation. Can be null indicating {@link atg.deployment.adapter.Operation#NONE} value.
   * @param pFromSnapshot the Asset Source Snapshot. Can hold null value in certain cases.
   * @param pToSnapshot the Asset Target Snapshot. Can hold null value in certain cases.
   * @param pWorkspace the Asset Workspace. Can hold null value in certain cases.
   * @param pVersionManager the Asset Versionmanager. Should not be null.
   * @param pLogger the Algorithm Logger. Should not be null.
   */

  public DeploymentSourceAssetState(VersionManagerURI pURI, Operation pDiffOperation, Operation pWorkspaceOperation, Snapshot pFromSnapshot, Snapshot pToSnapshot, Workspace pWorkspace, VersionManager pVersionManager, TraceApplicationLogging pLogger) {
    // URI, version manager and logger are checked here because getTargetOperation, hashCode and
    // equals use them without null checks. Operations, snapshots and workspace may be null.
    if (pURI == null)
      throw new IllegalArgumentException("pURI cannot be null.");
    if (pVersionManager == null)
      throw new IllegalArgumentException("pVersionManager cannot be null.");
    if (pLogger == null)
      throw new IllegalArgumentException("pLogger cannot be null.");

    mLogger = pLogger;
    mURI = pURI;
    mDiffOperation = pDiffOperation;
    mWorkspaceOperation = pWorkspaceOperation;
    mFromSnapshot = pFromSnapshot;
    mToSnapshot = pToSnapshot;
    mWorkspace = pWorkspace;
    mVersionManager = pVersionManager;
  }

  /**
   * The Source Asset contains a Diff Operation from the Source Asset Snapshot to the Workspace.
   *
   *
   * @return the Asset Diff Operation. Will be null if the source operation was null.
   */
  public Operation getDiffOperation() {
    return mDiffOperation;
  }

  /**
   * The Source Asset contains a Line Operation for the deployment(s) this asset is involved in.
   *
   *
   * @return the Asset deployment Operation. Will be null if the source operation was null.
   */

  public Operation getLineOperation() {
    return mWorkspaceOperation;
  }

  /**
   * The Source Asset From Snapshot.
   *
   *
   * @return the From Asset Snapshot. Will be NOT null for a forward (2-line) deployment. for 1-line case, it can be null.
   */
  public Snapshot getFromSnapshot() {
    return mFromSnapshot;
  }

  /**
   * The Source Asset Workspace .
   *
   *
   * @return the Workspace. Will be NOT null for a forward (2-line) deployment. for 1-line case, it can be null.
   */
  public Workspace getWorkspace() {
    return mWorkspace;
  }

  /**
   * The Source Asset To Snapshot.
   *
   *
   * @return the To Asset Snapshot. Will be NOT null for a forward (2-line) deployment. for 1-line case, it can be null.
   */
  public Snapshot getToSnapshot() {
    return mToSnapshot;
  }

  /**
   * The Source Asset Version Manager
   *
   *
   * @return the Versionmanager, irrespective. Will be NOT null in any deploymetn along with all its snapshots and workpsaces, which will be non null.
   *
   */
  public VersionManager getVersionManager() {
    return mVersionManager;
  }


  /**
   * The Source Asset contains an URI that is persistent.
   *
   *
   * @return the Asset URI. Will be NOT null/ The URI is created and validated at object creation time.
   */
  public VersionManagerURI getURI() {
    return mURI;
  }


  /**
   * Each representation of the Source Asset would have a resulting Deployment Operation. This is asserted correct based on the URI, DiffOperation, LineOperation and SourceState. It's the final part of the Data Generation Algorithm.
   *
   * @return the TargetOperation for this asset that should be persisted and carried over to the agent.
   * @throws VersionException in cases where URI resolution failed
   *
   */
  public TargetDeploymentOperation getTargetOperation() throws VersionException {

    // Computed once and then reused. The inputs are set only in the constructor, so the cached
    // result stays valid.
    if (mCachedTargetOperation == null) {
      VersionManagerURI input_URI = this.getURI();

      // A null operation is read as NONE, so a key is always built, for example "UPDATE.NONE."
      // followed by the deployment type indicator.
      String input_diffOperation_indicator =
      this.getDiffOperation() == null ? Operation.NONE.getIndicator() : this.getDiffOperation().getIndicator();

      String input_lineOp_indicator =
      this.getLineOperation() == null ? Operation.NONE.getIndicator() : this.getLineOperation().getIndicator();

      String input_forward_deploymentType = DeploymentType.FORWARD.getIndicator();
      String input_reverse_deploymentType = DeploymentType.REVERSE.getIndicator();

      // The key is diff indicator, delimiter, line indicator, delimiter, deployment type
      // indicator. It must match the keys in the specifications properties file exactly.
      String sourceStateString_forward =
      input_diffOperation_indicator + sDelimiter + input_lineOp_indicator + sDelimiter + input_forward_deploymentType;
      String sourceStateString_reverse =
      input_diffOperation_indicator + sDelimiter + input_lineOp_indicator + sDelimiter + input_reverse_deploymentType;

      //			get the output mapped to the input
      String outputStringForward = sSourceStateToTargetOperationMap.get(sourceStateString_forward);
      // The same source state is looked up once per direction. The forward result gives both the
      // source line and the operation; the reverse result gives only the rollback source line.
      String outputStringReverse = sSourceStateToTargetOperationMap.get(sourceStateString_reverse);

      DevelopmentLine sourceLine = parseOperationDevelopmentLine(outputStringForward);
      DevelopmentLine rollbackSourceLine = parseOperationDevelopmentLine(outputStringReverse);

      // Only the forward mapping decides the operation. The operation part of the reverse mapping
      // is never read.
      Operation deploymentForwardOperation = parseOperationType(outputStringForward);

      // Snapshots and version manager are passed on as given, so a null FROM or TO snapshot
      // reaches TargetDeploymentOperation unchanged.
      mCachedTargetOperation =
          new TargetDeploymentOperation(input_URI, deploymentForwardOperation, sourceLine, rollbackSourceLine, this
          .getFromSnapshot(), this.getToSnapshot(), this.getVersionManager(), mLogger);
    }
    return mCachedTargetOperation;
  }

  /**
   * Reads the first token of a mapped value such as "WORKSPACE.ADD" and returns the development
   * line it names.
   */
  DevelopmentLine parseOperationDevelopmentLine(String pOperationString) throws VersionException {
    //resolve string
    StringTokenizer tokenizer = new StringTokenizer(pOperationString, DeploymentSourceAssetState.sDelimiter);
    // Expects a non-empty value with at least one token. A null value makes the tokenizer throw
    // NullPointerException, and an empty one makes nextElement throw NoSuchElementException.
    String outputFirstPart = (String)tokenizer.nextElement();
    tokenizer.hasMoreElements();

    DevelopmentLine sourceLine = null;

    // The line is chosen by name, and whichever member is picked may be null here. For example,
    // the workspace is null in some deployments.
    if (outputFirstPart.equals("WORKSPACE"))
      sourceLine = this.getWorkspace();
    else if (outputFirstPart.equals("FROM_SNAPSHOT"))
      sourceLine = this.getFromSnapshot();
    else if (outputFirstPart.equals("TO_SNAPSHOT"))
      sourceLine = this.getToSnapshot();
    else if (outputFirstPart.equals("MAIN_LINE"))
      sourceLine = this.getFromSnapshot().getVersionManager().getMainBranch();
    else {
      new AssertionError("Not a valid source devline indicator:" + outputFirstPart + " Only " +
                         "'WORKSPACE', 'FROM_SNAPSHOT', 'TO_SNAPSHOT' and 'MAIN_LINE' are understood.");
    }

    return sourceLine;

  }

  /**
   * Reads the second token of a mapped value such as "WORKSPACE.ADD" and returns Operation.ADD.
   * The value must have at least two tokens.
   */
  Operation parseOperationType(String pOperationString) throws VersionException {
    //resolve string, skipping the development line part
    StringTokenizer tokenizer = new StringTokenizer(pOperationString, DeploymentSourceAssetState.sDelimiter);
    // The first token is the development line, which parseOperationDevelopmentLine handles, so it
    // is skipped here.
    tokenizer.nextElement();
    String outputSecondPart = (String)tokenizer.nextElement();

    Operation operation = null;

    // Only the four listed names are mapped. NONE is never produced as a target operation.
    if (outputSecondPart.equals("ADD")) {
      operation = Operation.ADD;
    }
    else if (outputSecondPart.equals("UPDATE")) {
      operation = Operation.UPDATE;
    }
    else if (outputSecondPart.equals("DELETE")) {
      operation = Operation.DELETE;
    }
    else if (outputSecondPart.equals("NOOP")) {
      operation = Operation.NOOP;
    }
    else {
      new AssertionError("Not a valid source operation indicator:" + outputSecondPart + " Only " +
                         "'ADD', 'UPDATE', 'DELETE' and 'NOOP' are understood.");
    }

    return operation;

  }

  /**
   * For the DeploymentSource Asset, equality is defined by equality of its versionmanager URI. The Version Manager URI is guarenteed unique within a version manager and unique across the Source System.
   *
   */
  @Override
  public int hashCode() {
    // Hash and equality depend on the URI alone, so two states for the same URI with different
    // operations count as duplicates in sets and maps.
    return mURI.hashCode();
  }

  /**
   * For the DeploymentSource Asset, equality is defined by equality of its versionmanager URI. The Version Manager URI is guarenteed unique within a version manager and unique across the Source System.
   *
   */
  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    // Compares exact classes, not instanceof, so a subclass instance is never equal to a base
    // instance with the same URI.
    if (getClass() != obj.getClass())
      return false;
    DeploymentSourceAssetState other = (DeploymentSourceAssetState)obj;
    if (mURI == null) {
      if (other.mURI != null)
        return false;
    }
    else if (!mURI.equals(other.mURI))
      return false;
    return true;
  }

  /**
   * Builds and caches a multi-line description of the URI, operations, snapshots and workspace of this asset.
   */
  @Override
  public String toString() {
    // Safe to cache because every field shown in the text is fixed after construction.
    if (mStringRep == null) {
      StringBuffer buff = new StringBuffer();

      buff.append("URI :" + this.getURI());
      buff.append("\n");
      buff.append("Diff Operation :" + this.getDiffOperation());
      buff.append("\n");
      buff.append("Workspace Operation :" + this.getLineOperation());
      buff.append("\n");
      buff.append("From Snapshot :" + this.getFromSnapshot());
      buff.append("\n");
      buff.append("To Snapshot :" + this.getToSnapshot());
      buff.append("\n");
      buff.append("Workspace :" + this.getWorkspace());
      buff.append("\n");

      mStringRep = buff.toString();
    }
    return mStringRep;
  }

}
